/*
 * Builds the set of blocks raiders may break from JSON files under the raid_breakable data
 * directory and rebuilds it on every data reload. onAddReloadListeners registers a new instance
 * with the reload event, and the reload then hands every parsed file to apply. Ids from all files
 * are merged into one immutable set, which isBreakable reads. Malformed or unregistered ids are
 * skipped with a warning. A file that fails to parse is logged, but ids it added before the
 * failure are kept.
 */
package com.lorletia.stealindims.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorletia.stealindims.StealInDimsMod;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Which blocks a raider may break: a data-driven, reloadable table at
 * {@code data/<namespace>/raid_breakable/*.json}, each file holding a flat {@code "blocks"} list.
 */
public class RaidBreakable extends SimpleJsonResourceReloadListener {

    public static final String DIRECTORY = "raid_breakable";

    /**
     * Lenient parsing lets slightly malformed JSON files still load.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    /** Swapped in full on every reload. */
    private static volatile Set<Block> breakable = Set.of();

    public RaidBreakable() {
        super(GSON, DIRECTORY);
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new RaidBreakable());
    }

    /** Whether this state's block is in the breakable table; {@code null} never is. */
    public static boolean isBreakable(BlockState state) {
        return state != null && breakable.contains(state.getBlock());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resources, ProfilerFiller profiler) {
        // Builds into a local set so readers keep using the old table until the single assignment
        // below.
        Set<Block> parsed = new HashSet<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : jsons.entrySet()) {
            ResourceLocation file = entry.getKey();
            try {
                JsonObject json = GsonHelper.convertToJsonObject(entry.getValue(), "raid breakable");
                JsonArray blocks = GsonHelper.getAsJsonArray(json, "blocks");
                for (JsonElement idElement : blocks) {
                    ResourceLocation id = ResourceLocation.tryParse(idElement.getAsString());
                    // tryParse returns null for a malformed id; the containsKey check keeps
                    // unregistered ids from being looked up, so only known blocks enter the set.
                    if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                        StealInDimsMod.LOGGER.warn("Skipping unknown block '{}' in {}", idElement, file);
                        continue;
                    }
                    parsed.add(BuiltInRegistries.BLOCK.get(id));
                }
            } catch (Exception exception) {
                StealInDimsMod.LOGGER.error("Couldn't parse raid breakable table {}", file, exception);
            }
        }
        // The copy is immutable, and duplicate ids listed across several files collapse to one
        // entry.
        breakable = Set.copyOf(parsed);
        StealInDimsMod.LOGGER.info("Loaded {} breakable block(s) for raids", breakable.size());
    }
}
