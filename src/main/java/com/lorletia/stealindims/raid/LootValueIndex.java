package com.lorletia.stealindims.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorletia.stealindims.StealInDimsMod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * The money table. Item prices are read from the JSON files in the
 * {@code loot_value} data folder; all files are merged into one table.
 *
 * Format, either wrapped or bare:
 *   {@code { "values": { "namespace:item": 50 } }}
 *   {@code { "namespace:item": 50 }}
 */
public class LootValueIndex extends SimpleJsonResourceReloadListener {

    public static final String DIRECTORY = "loot_value";
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    private static volatile Map<ResourceLocation, Long> values = Map.of();
    private static volatile boolean warnedAboutMissing = false;

    public LootValueIndex() {
        super(GSON, DIRECTORY);
    }

    /** Hook this to AddReloadListenerEvent to track data pack reloads. */
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new LootValueIndex());
    }

    /** Price of one item, or 0 if the table does not list it. */
    public static long valueOf(Item item) {
        if (item == null) {
            return 0L;
        }
        Long price = values.get(BuiltInRegistries.ITEM.getKey(item));
        if (price == null) {
            warnOnce(item);
            return 0L;
        }
        return price;
    }

    /** Price of a whole stack: price times count. */
    public static long valueOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0L;
        }
        return valueOf(stack.getItem()) * stack.getCount();
    }

    /** Total price of a list of stacks. */
    public static long totalValue(List<ItemStack> stacks) {
        long total = 0;
        for (ItemStack stack : stacks) {
            total += valueOf(stack);
        }
        return total;
    }

    /** A hole in the table prices at 0; it is reported once per reload. */
    private static void warnOnce(Item item) {
        if (!warnedAboutMissing) {
            warnedAboutMissing = true;
            StealInDimsMod.LOGGER.warn("Items missing from the loot value table appraise as 0, first one seen: {}",
                    BuiltInRegistries.ITEM.getKey(item));
        }
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, Long> parsed = new HashMap<>();
        warnedAboutMissing = false;
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            ResourceLocation file = entry.getKey();
            try {
                JsonObject json = GsonHelper.convertToJsonObject(entry.getValue(), "loot value");
                JsonObject table = json.has("values") ? GsonHelper.getAsJsonObject(json, "values") : json;
                for (Map.Entry<String, JsonElement> value : table.entrySet()) {
                    ResourceLocation item = ResourceLocation.tryParse(value.getKey());
                    if (item == null) {
                        StealInDimsMod.LOGGER.warn("Skipping malformed item id '{}' in {}", value.getKey(), file);
                        continue;
                    }
                    parsed.put(item, value.getValue().getAsLong());
                }
            } catch (Exception exception) {
                StealInDimsMod.LOGGER.error("Couldn't parse loot value table {}", file, exception);
            }
        }

        // swap in the merged table
        values = Map.copyOf(parsed);
        StealInDimsMod.LOGGER.info("Loaded {} loot value entr(ies)", values.size());
    }

}
