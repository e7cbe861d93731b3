package com.lorletia.stealindims.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Timings of the Top Evoker boss fight, read out of the classpath copy of
 * {@code top_evoker.animation.json}. Durations and release frames are measured from the
 * clips; a clip that is missing or a file that is malformed fails with an
 * {@link IllegalStateException}.
 *
 * <p>This reader understands only a subset of animation.json: per-animation {@code loop},
 * {@code animation_length}, and per-bone per-channel keyframes whose values are
 * {@code {"vector": [x, y, z]}} with numeric-string timestamps. Other clip-level entries are
 * skipped.
 */
public final class TopEvokerSkillTiming {

    public static final String RESOURCE = "/assets/stealindims/animations/entity/top_evoker.animation.json";

    /** {@code animation_length} is seconds; a tick is 1/20 s. */
    public static final double TICKS_PER_SECOND = 20.0;

    /** Bolt locator bones, named {@code bolt_<n>_<n>}. */
    private static final Pattern BOLT_BONE = Pattern.compile("bolt_\\d+_\\d+");

    private static final Map<String, Clip> CLIPS = load();

    /** An authored joint frame: seconds plus the {@code vector} triple of one channel. */
    public record Key(double time, double x, double y, double z) {
    }

    /** One animation block: loop mode, length and per-bone keyframes. */
    public static final class Clip {

        private final String name;
        private final String loop;
        private final double lengthSeconds;
        private final Map<String, Map<String, List<Key>>> bones;

        Clip(String name, String loop, double lengthSeconds,
                Map<String, Map<String, List<Key>>> bones) {
            this.name = name;
            this.loop = loop;
            this.lengthSeconds = lengthSeconds;
            this.bones = bones;
        }

        public String name() {
            return name;
        }

        public String loop() {
            return loop;
        }

        public double lengthSeconds() {
            return lengthSeconds;
        }

        public int lengthTicks() {
            return ticks(lengthSeconds);
        }

        public Map<String, Map<String, List<Key>>> bones() {
            return bones;
        }

        /** The keys of one joint channel, sorted by time; empty when never keyed. */
        public List<Key> keys(String bone, String channel) {
            Map<String, List<Key>> channels = bones.get(bone);
            if (channels == null) {
                return List.of();
            }
            return channels.getOrDefault(channel, List.of());
        }
    }

    @FunctionalInterface
    public interface Selector {
        /** The selected keyframe instant, in seconds from the clip start. */
        double time(Clip clip);
    }

    private TopEvokerSkillTiming() {
    }

    public static Map<String, Clip> clips() {
        return CLIPS;
    }

    /** Fails as {@link IllegalStateException} when the animation is missing. */
    public static Clip clip(String animation) {
        Clip clip = CLIPS.get(animation);
        if (clip == null) {
            throw new IllegalStateException("top_evoker.animation.json has no animation "
                    + animation + "; it only has " + CLIPS.keySet());
        }
        return clip;
    }

    public static int lengthTicks(String animation) {
        return ticks(clip(animation).lengthSeconds());
    }

    public static int ticks(double seconds) {
        return (int) Math.round(seconds * TICKS_PER_SECOND);
    }

    /** The launch instant a skill's selector picks on its own clip. */
    public static int releaseTicks(String animation, Selector selector) {
        return ticks(selector.time(clip(animation)));
    }

    /** The keyframe where the channel is lowest. */
    public static Selector minOf(String bone, String channel, int axis) {
        return clip -> extreme(clip, bone, channel, axis, true);
    }

    public static Selector maxOf(String bone, String channel, int axis) {
        return clip -> extreme(clip, bone, channel, axis, false);
    }

    /**
     * One keyframe AFTER the channel's peak (clamped to the last key).
     */
    public static Selector afterPeakOf(String bone, String channel, int axis) {
        return clip -> {
            List<Key> keys = clip.keys(bone, channel);
            if (keys.isEmpty()) {
                throw new IllegalStateException(clip.name() + ": " + bone + "." + channel
                        + " is empty");
            }
            int peak = 0;
            for (int i = 1; i < keys.size(); i++) {
                if (component(keys.get(i), axis) > component(keys.get(peak), axis)) {
                    peak = i;
                }
            }
            return keys.get(Math.min(peak + 1, keys.size() - 1)).time();
        };
    }

    /**
     * One keyframe AFTER the channel's trough (clamped to the last key).
     */
    public static Selector afterTroughOf(String bone, String channel, int axis) {
        return clip -> {
            List<Key> keys = clip.keys(bone, channel);
            if (keys.isEmpty()) {
                throw new IllegalStateException(clip.name() + ": " + bone + "." + channel
                        + " is empty");
            }
            int trough = 0;
            for (int i = 1; i < keys.size(); i++) {
                if (component(keys.get(i), axis) < component(keys.get(trough), axis)) {
                    trough = i;
                }
            }
            return keys.get(Math.min(trough + 1, keys.size() - 1)).time();
        };
    }

    private static double extreme(Clip clip, String bone, String channel, int axis,
            boolean lowest) {
        List<Key> keys = clip.keys(bone, channel);
        if (keys.isEmpty()) {
            throw new IllegalStateException(clip.name() + ": " + bone + "." + channel
                    + " is empty");
        }
        Key best = keys.get(0);
        for (Key key : keys) {
            double value = component(key, axis);
            if (lowest ? value < component(best, axis) : value > component(best, axis)) {
                best = key;
            }
        }
        return best.time();
    }

    private static double component(Key key, int axis) {
        return switch (axis) {
            case 0 -> key.x();
            case 1 -> key.y();
            default -> key.z();
        };
    }

    /**
     * Every distinct authored instant at which any {@code bolt_L_C} locator leaves
     * {@code (0,0,0)} on its position channel, in ascending order, as ticks.
     */
    public static int[] volleyTicks(String animation) {
        Clip clip = clip(animation);
        TreeSet<Double> instants = new TreeSet<>();
        for (String bone : clip.bones().keySet()) {
            if (!BOLT_BONE.matcher(bone).matches()) {
                continue;
            }
            List<Key> keys = clip.keys(bone, "position");
            for (int i = 0; i + 1 < keys.size(); i++) {
                if (atRest(keys.get(i)) && !atRest(keys.get(i + 1))) {
                    instants.add(keys.get(i).time());
                }
            }
        }
        int[] ticks = new int[instants.size()];
        int index = 0;
        for (double time : instants) {
            ticks[index++] = ticks(time);
        }
        return ticks;
    }

    private static boolean atRest(Key key) {
        return key.x() == 0 && key.y() == 0 && key.z() == 0;
    }

    private static Map<String, Clip> load() {
        try (InputStream stream = TopEvokerSkillTiming.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) {
                throw new IllegalStateException("missing classpath resource " + RESOURCE);
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");
            if (animations == null) {
                throw new IllegalStateException(RESOURCE + " has no \"animations\" object");
            }
            Map<String, Clip> clips = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                clips.put(entry.getKey(), readClip(entry.getKey(), entry.getValue().getAsJsonObject()));
            }
            if (clips.isEmpty()) {
                throw new IllegalStateException(RESOURCE + " declares no animations");
            }
            return Collections.unmodifiableMap(clips);
        } catch (IllegalStateException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("cannot read " + RESOURCE, failure);
        }
    }

    private static Clip readClip(String name, JsonObject json) {
        String loop = json.has("loop") ? json.get("loop").getAsString() : "play_once";
        double length = json.has("animation_length") ? json.get("animation_length").getAsDouble() : 0;

        Map<String, Map<String, List<Key>>> bones = new LinkedHashMap<>();
        JsonObject boneJson = json.getAsJsonObject("bones");
        if (boneJson != null) {
            for (Map.Entry<String, JsonElement> boneEntry : boneJson.entrySet()) {
                Map<String, List<Key>> channels = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> channelEntry
                        : boneEntry.getValue().getAsJsonObject().entrySet()) {
                    List<Key> keys = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> frameEntry
                            : channelEntry.getValue().getAsJsonObject().entrySet()) {
                        double time = Double.parseDouble(frameEntry.getKey());
                        JsonArray vector = frameEntry.getValue().getAsJsonObject()
                                .getAsJsonArray("vector");
                        keys.add(new Key(time, vector.get(0).getAsDouble(),
                                vector.get(1).getAsDouble(), vector.get(2).getAsDouble()));
                    }
                    keys.sort((left, right) -> Double.compare(left.time(), right.time()));
                    channels.put(channelEntry.getKey(), Collections.unmodifiableList(keys));
                }
                bones.put(boneEntry.getKey(), Collections.unmodifiableMap(channels));
            }
        }
        return new Clip(name, loop, length, Collections.unmodifiableMap(bones));
    }
}
