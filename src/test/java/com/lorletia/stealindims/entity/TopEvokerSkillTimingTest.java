/*
 * Checks that skill timings come from the animation clips. Each skill's length, looping, release
 * tick and crossbow volley ticks are read from the animation resource, and selectors turn a bone
 * channel's keyframes into a time. Broken resources are tested by loading a private copy of
 * TopEvokerSkillTiming in its own class loader, with a temp JSON file at its resource path, so its
 * static setup runs again against that file.
 */
package com.lorletia.stealindims.entity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TopEvokerSkillTimingTest {

    /**
     * One temp directory serves the whole class; each fresh loader writes its file into its own
     * subdirectory.
     */
    @TempDir
    static Path temp;

    /** Every skill has a clip of positive length; RING, LINE and VEX release inside theirs on the picked key; CROSSBOW fires ascending volleys. */
    @Test
    void shippedClipsGiveTheSkillTimings() {
        for (TopEvokerSkill skill : TopEvokerSkill.values()) {
            assertTrue(skill.lengthTicks() > 0, skill.name());
        }
        assertTrue(TopEvokerSkill.IDLE.loops());
        assertFalse(TopEvokerSkill.INTRO.loops());
        for (TopEvokerSkill skill : List.of(TopEvokerSkill.RING, TopEvokerSkill.LINE, TopEvokerSkill.VEX)) {
            assertTrue(skill.releaseTicks() > 0 && skill.releaseTicks() < skill.lengthTicks(), skill.name());
        }
        // RING must release on the tick of the first arm_right rotation key with the lowest z.
        List<TopEvokerSkillTiming.Key> ring = TopEvokerSkillTiming.clip(TopEvokerSkill.RING.animation()).keys("arm_right", "rotation");
        double lowest = ring.stream().mapToDouble(TopEvokerSkillTiming.Key::z).min().orElseThrow();
        assertEquals(TopEvokerSkillTiming.ticks(ring.stream().filter(k -> k.z() == lowest).findFirst().orElseThrow().time()),
                TopEvokerSkill.RING.releaseTicks());
        // LINE must release on the key right after the first arm_right rotation key with the
        // lowest x.
        List<TopEvokerSkillTiming.Key> line = TopEvokerSkillTiming.clip(TopEvokerSkill.LINE.animation()).keys("arm_right", "rotation");
        double trough = line.stream().mapToDouble(TopEvokerSkillTiming.Key::x).min().orElseThrow();
        int troughIndex = line.indexOf(line.stream().filter(k -> k.x() == trough).findFirst().orElseThrow());
        assertEquals(TopEvokerSkillTiming.ticks(line.get(troughIndex + 1).time()), TopEvokerSkill.LINE.releaseTicks());
        // Volley ticks must number at least one, lie inside the crossbow clip and rise strictly.
        int[] volleys = TopEvokerSkillTiming.volleyTicks(TopEvokerSkill.CROSSBOW.animation());
        assertTrue(volleys.length >= 1);
        for (int i = 0; i < volleys.length; i++) {
            assertTrue(volleys[i] >= 0 && volleys[i] < TopEvokerSkill.CROSSBOW.lengthTicks());
            assertTrue(i == 0 || volleys[i] > volleys[i - 1]);
        }
    }

    /** A volley is each instant a bolt locator leaves rest; other bones and moves between raised keys do not count. */
    @Test
    void volleysAreWhereBoltsLeaveRest() throws Exception {
        // The bolt rests at 0.0, moves at 0.5 and 1.0, rests again at 1.5 and moves at 2.0; only
        // the rest-to-move steps count, so the volleys fall at 0.0 s and 1.5 s. The arm bone's
        // move is ignored.
        String bolt = "{\"position\": {\"0.0\": {\"vector\": [0, 0, 0]}, \"0.5\": {\"vector\": [1, 0, 0]},"
                + " \"1.0\": {\"vector\": [2, 0, 0]}, \"1.5\": {\"vector\": [0, 0, 0]}, \"2.0\": {\"vector\": [0, 1, 0]}}}";
        String arm = "{\"position\": {\"0.2\": {\"vector\": [0, 0, 0]}, \"0.4\": {\"vector\": [1, 1, 1]}}}";
        Class<?> timing = freshTiming("{\"animations\": {\"c\": {\"animation_length\": 2.0,"
                + " \"bones\": {\"bolt_1_1\": " + bolt + ", \"arm\": " + arm + "}}}}");
        // At 20 ticks a second, 0.0 s and 1.5 s give ticks 0 and 30; the 2.0 s length gives 40.
        assertArrayEquals(new int[] {0, 30}, (int[]) timing.getMethod("volleyTicks", String.class).invoke(null, "c"));
        assertEquals(40, timing.getMethod("lengthTicks", String.class).invoke(null, "c"));
    }

    /** Selectors pick the extreme key, step one key past a peak or trough and clamp at the last key. */
    @Test
    void selectorsPickTheirKeys() {
        // Keys are (time, x, y, z) and the int argument picks the axis. The x peak of 9 is at 1.0,
        // so the key after it is at 1.5. The y trough of -9 is at 0.5, so the key after it is at
        // 1.0. The z peak is the last key, so afterPeakOf stays at 1.5.
        var keys = List.of(new TopEvokerSkillTiming.Key(0.0, 0, 0, 0), new TopEvokerSkillTiming.Key(0.5, 5, -9, 1),
                new TopEvokerSkillTiming.Key(1.0, 9, 3, 2), new TopEvokerSkillTiming.Key(1.5, 1, 2, 3));
        var clip = new TopEvokerSkillTiming.Clip("test", "play_once", 1.5, Map.of("arm", Map.of("rotation", keys)));
        assertEquals(1.0, TopEvokerSkillTiming.maxOf("arm", "rotation", 0).time(clip));
        assertEquals(0.5, TopEvokerSkillTiming.minOf("arm", "rotation", 1).time(clip));
        assertEquals(1.5, TopEvokerSkillTiming.afterPeakOf("arm", "rotation", 0).time(clip));
        assertEquals(1.0, TopEvokerSkillTiming.afterTroughOf("arm", "rotation", 1).time(clip));
        assertEquals(1.5, TopEvokerSkillTiming.afterPeakOf("arm", "rotation", 2).time(clip), "clamped to the last key");
        assertEquals(30, clip.lengthTicks());
    }

    /** A missing clip, a skill without a release, an unkeyed channel and a bad animation file all fail as IllegalStateException. */
    @Test
    void errorsAreReportedAsIllegalState() throws Exception {
        // The error for an unknown clip names the requested id and also lists IDLE's clip name.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> TopEvokerSkillTiming.clip("99_nope"));
        assertTrue(missing.getMessage().contains("99_nope") && missing.getMessage().contains(TopEvokerSkill.IDLE.animation()));
        assertThrows(IllegalStateException.class, TopEvokerSkill.INTRO::releaseTicks);
        // A clip with no bones at all, so any channel lookup finds no keys.
        var empty = new TopEvokerSkillTiming.Clip("empty", "loop", 1.0, Map.of());
        IllegalStateException unkeyed = assertThrows(IllegalStateException.class,
                () -> TopEvokerSkillTiming.minOf("arm", "rotation", 0).time(empty));
        assertTrue(unkeyed.getMessage().contains("arm.rotation"));
        assertThrows(IllegalStateException.class, () -> TopEvokerSkillTiming.afterTroughOf("arm", "rotation", 0).time(empty));
        // Each malformed file fails while the fresh class initialises: unparsable JSON, a missing
        // "animations" object and an empty one.
        assertTrue(loadFailure("{ not json").getMessage().startsWith("cannot read"));
        assertTrue(loadFailure("{}").getMessage().contains("no \"animations\""));
        assertTrue(loadFailure("{\"animations\": {}}").getMessage().contains("declares no animations"));
    }

    /**
     * Writes the JSON to RESOURCE with its leading slash stripped, relative to a new temp root. It
     * then builds a loader that searches that root before the compiled classes.
     */
    private static Class<?> freshTiming(String json) throws Exception {
        Path root = Files.createTempDirectory(temp, "anim");
        Path file = root.resolve(TopEvokerSkillTiming.RESOURCE.substring(1));
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        URL classes = TopEvokerSkillTiming.class.getProtectionDomain().getCodeSource().getLocation();
        String name = TopEvokerSkillTiming.class.getName();
        URLClassLoader loader = new URLClassLoader(new URL[] {root.toUri().toURL(), classes},
                TopEvokerSkillTiming.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                // Classes whose names start with the timing class's name, so the class and its
                // nested types, are defined here rather than by the parent, which gives them fresh
                // static state; all other classes are delegated.
                if (!className.startsWith(name)) {
                    return super.loadClass(className, resolve);
                }
                // Taking the class-loading lock and checking findLoadedClass first keeps a class
                // from being defined twice in this loader.
                synchronized (getClassLoadingLock(className)) {
                    Class<?> loaded = findLoadedClass(className);
                    return loaded != null ? loaded : findClass(className);
                }
            }

            @Override
            public URL getResource(String resource) {
                // Looks in this loader's own URLs first, so the temp JSON shadows the real
                // resource of the same path.
                URL own = findResource(resource);
                return own != null ? own : super.getResource(resource);
            }
        };
        // Initialising the class runs its static setup, which reads the resource through this
        // loader.
        return Class.forName(name, true, loader);
    }

    private static IllegalStateException loadFailure(String json) {
        // A failure in static setup arrives wrapped in ExceptionInInitializerError, and its cause
        // must be the IllegalStateException.
        ExceptionInInitializerError error = assertThrows(ExceptionInInitializerError.class, () -> freshTiming(json));
        return assertInstanceOf(IllegalStateException.class, error.getCause());
    }
}
