/*
 * Loads mansion room archetypes from JSON data files on every data reload and publishes them in
 * static fields for the rest of the raid code. onAddReloadListeners registers an instance; the
 * game then reads each file in the directory and passes them all to apply. apply parses each file
 * into a MansionRoomSpec, skips any file that fails and logs it, then swaps in the new list and
 * bumps a revision counter. Readers use specs, find or revision at any time.
 */
package com.lorletia.stealindims.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Data-driven mansion room archetypes loaded from the {@value #DIRECTORY} data
 * directory: type, weight, size in cells, roofing, props and loot tier.
 * Falls back to the built-in set when nothing could be loaded.
 */
public class MansionRoomRegistry extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "mansion_room";

    private static final Gson GSON = new GsonBuilder().setLenient().create();

    /**
     * Volatile so that a list swapped in by apply is visible to threads that later call specs or
     * find; apply replaces the reference and never edits the list in place.
     */
    private static volatile List<MansionRoomSpec> specs = MansionRoomSpec.defaults();
    /**
     * Starts at 1 and goes up by one per reload, so after the first reload it reads 2; a caller
     * that stored an older value can tell the specs were replaced.
     */
    private static volatile int revision = 1;

    public MansionRoomRegistry() {
        super(GSON, DIRECTORY);
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new MansionRoomRegistry());
    }

    public static List<MansionRoomSpec> specs() {
        return specs;
    }

    /** Increases every time the specs are reloaded. */
    public static int revision() {
        return revision;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<MansionRoomSpec> parsed = new ArrayList<>();
        int bad = 0;
        // A failure in one file is caught and counted, so it drops only that file and the rest
        // still load.
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            try {
                parsed.add(parse(entry.getKey(), GsonHelper.convertToJsonObject(entry.getValue(), "mansion room")));
            } catch (Exception exception) {
                bad++;
                StealInDimsMod.LOGGER.error("Couldn't parse mansion room {}", entry.getKey(), exception);
            }
        }

        // A reload where no file parses restores the built-in set, even if an earlier reload had
        // loaded data files.
        if (parsed.isEmpty()) {
            StealInDimsMod.LOGGER.warn("Mansion room directory is empty or unreadable, keeping the built-in mix");
            specs = MansionRoomSpec.defaults();
        } else {
            specs = List.copyOf(parsed);
        }
        // The counter goes up in the fallback case too, because the list was still replaced.
        revision++;
        // With five good files and two bad ones this logs "Loaded 5 mansion room archetype(s),
        // skipped 2".
        StealInDimsMod.LOGGER.info("Loaded {} mansion room archetype(s){}", specs.size(), bad == 0 ? "" : ", skipped " + bad);
    }

    /**
     * type and the cells object are required, and a missing one throws into apply's catch. weight
     * and each cell bound default to 1, and nothing checks that a min is not above its max.
     */
    private static MansionRoomSpec parse(ResourceLocation file, JsonObject json) {
        String rawType = GsonHelper.getAsString(json, "type");
        // An unknown id gives null here, and the file is rejected rather than loaded with a
        // guessed type.
        MansionLayout.RoomType type = MansionLayout.RoomType.byId(rawType);
        if (type == null) {
            throw new IllegalArgumentException("Unknown mansion room type '" + rawType + "' in " + file);
        }
        JsonObject cells = GsonHelper.getAsJsonObject(json, "cells");
        return new MansionRoomSpec(
                type,
                GsonHelper.getAsInt(json, "weight", 1),
                GsonHelper.getAsInt(cells, "min_w", 1),
                GsonHelper.getAsInt(cells, "max_w", 1),
                GsonHelper.getAsInt(cells, "min_h", 1),
                GsonHelper.getAsInt(cells, "max_h", 1),
                // Courtyards default to unroofed, every other type to roofed.
                GsonHelper.getAsBoolean(json, "roofed", type != MansionLayout.RoomType.COURTYARD),
                parseProps(json, file),
                parseLootTier(json, file));
    }

    private static List<MansionRoomSpec.Prop> parseProps(JsonObject json, ResourceLocation file) {
        // A missing props key means no props; each prop needs a kind, with at defaulting to
        // "center" and height to 0.
        if (!json.has("props")) return List.of();
        List<MansionRoomSpec.Prop> props = new ArrayList<>();
        for (JsonElement element : GsonHelper.getAsJsonArray(json, "props")) {
            JsonObject prop = GsonHelper.convertToJsonObject(element, "prop");
            props.add(new MansionRoomSpec.Prop(
                    GsonHelper.getAsString(prop, "kind"),
                    GsonHelper.getAsString(prop, "at", "center"),
                    GsonHelper.getAsInt(prop, "height", 0)));
        }
        return List.copyOf(props);
    }

    private static MansionRoomSpec.LootTier parseLootTier(JsonObject json, ResourceLocation file) {
        // A missing key gives NONE, but a present key with an unknown value rejects the whole
        // file.
        if (!json.has("loot_tier")) return MansionRoomSpec.LootTier.NONE;
        String raw = GsonHelper.getAsString(json, "loot_tier");
        MansionRoomSpec.LootTier tier = MansionRoomSpec.LootTier.byId(raw);
        if (tier == null) {
            throw new IllegalArgumentException("Unknown loot tier '" + raw + "' in " + file);
        }
        return tier;
    }

    /** The spec for a type, or {@code null} when no loaded spec has that type. */
    @Nullable
    public static MansionRoomSpec find(MansionLayout.RoomType type) {
        // Returns the first spec in list order, so when two files share a type, only the earlier
        // one is ever found.
        for (MansionRoomSpec spec : specs) {
            if (spec.type() == type) return spec;
        }
        return null;
    }
}
