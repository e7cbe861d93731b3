/*
 * Reads each JSON file under the raid_theme data directory into a RaidTheme keyed by the dimension
 * it names, filling optional fields with defaults. On each reload, apply parses every file through
 * parse and its helpers into a fresh local map. A file that fails to parse is logged and skipped.
 * The finished map then replaces the shared volatile field in a single write, which the static
 * lookups read. onAddReloadListeners registers this listener with three others on each reload
 * event.
 */
package com.lorletia.stealindims.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Loads raid dimensions as a single {@link RaidTheme} each, from
 * {@code data/<namespace>/raid_theme/<path>.json}, keyed by the dimension they
 * describe.
 */
public class RaidThemeRegistry extends SimpleJsonResourceReloadListener {

    /**
     * Passed to the superclass as the folder name, so files are read from
     * data/<namespace>/raid_theme/.
     */
    public static final String DIRECTORY = "raid_theme";

    /**
     * Lenient parsing tolerates some non-strict JSON syntax in theme files.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    /**
     * Kept as strings because parsePalette uses them both when the palette object is absent and as
     * per-key fallbacks inside it.
     */
    private static final String DEFAULT_FLOOR = "minecraft:stone_bricks";
    private static final String DEFAULT_WALL = "minecraft:deepslate_bricks";
    private static final String DEFAULT_ACCENT = "minecraft:copper_block";

    /** Used when a theme declares no loot pool at all. */
    private static final RaidTheme.LootPool EMPTY_POOL = new RaidTheme.LootPool(
            List.of(), List.of(), List.of(), List.of()
    );

    /** Fallback wave roster for a theme that declares none of its own. */
    private static final List<RaidTheme.MobEntry> DEFAULT_MOB_TABLE = List.of(
            new RaidTheme.MobEntry(ResourceLocation.parse("minecraft:zombie"), 10, 2, 4),
            new RaidTheme.MobEntry(ResourceLocation.parse("minecraft:skeleton"), 8, 2, 4)
    );

    /**
     * Replaced whole by apply and never mutated, and volatile so other threads see the new map
     * after a reload. It starts empty, so lookups before the first reload return null and all()
     * returns an empty list.
     */
    private static volatile Map<ResourceLocation, RaidTheme> themes = Map.of();

    public RaidThemeRegistry() {
        super(GSON, DIRECTORY);
    }

    /**
     * Creates fresh listener instances on every reload event.
     */
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new RaidThemeRegistry());
        event.addListener(new LootValueIndex());
        event.addListener(new RaidBreakable());
        event.addListener(new MansionRoomRegistry());
    }

    /** The theme loaded for a dimension, or null if it has none. */
    @Nullable
    public static RaidTheme themeFor(ResourceKey<Level> dimension) {
        // Looks up by the key's location, so this gives the same result as
        // byDimension(dimension.location()).
        return themes.get(dimension.location());
    }

    @Nullable
    public static RaidTheme byDimension(ResourceLocation dimension) {
        return themes.get(dimension);
    }

    /** Every loaded theme. */
    public static List<RaidTheme> all() {
        // Returns an unmodifiable snapshot of the map read at call time, so a later reload does
        // not change the returned list.
        return List.copyOf(themes.values());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Builds into a local map so readers never see a partly loaded set of themes.
        Map<ResourceLocation, RaidTheme> loaded = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            ResourceLocation source = entry.getKey();
            try {
                // Throws if the file's top level is not a JSON object, which the catch below
                // handles.
                RaidTheme theme = parse(source, GsonHelper.convertToJsonObject(entry.getValue(), "raid theme"));
                // put returns the theme already stored for this dimension, and the newly parsed
                // one replaces it. The earlier file is the one logged as ignored.
                RaidTheme existing = loaded.put(theme.dimension(), theme);
                if (existing != null) {
                    StealInDimsMod.LOGGER.error(
                            "Duplicate raid theme for {} in {}, ignoring {}", theme.dimension(), source, existing);
                }
            } catch (Exception e) {
                // Catching any exception per file means one bad file drops only its own theme.
                StealInDimsMod.LOGGER.error("Couldn't parse raid theme {}", source, e);
            }
        }

        // Copying into an immutable map and assigning once publishes the whole reload atomically
        // to readers.
        themes = Map.copyOf(loaded);
        StealInDimsMod.LOGGER.info("Loaded {} raid theme(s)", themes.size());
    }

    private static RaidTheme parse(ResourceLocation source, JsonObject json) {
        // The dimension field is required; a missing field or invalid id throws and drops the
        // theme.
        ResourceLocation dimension = ResourceLocation.parse(GsonHelper.getAsString(json, "dimension"));
        // A theme with no yield_multiplier gets 1.0.
        float yieldMultiplier = GsonHelper.getAsFloat(json, "yield_multiplier", 1.0f);

        List<RaidTheme.RaidMap> maps = new ArrayList<>();
        // The maps array is required; if it is absent, getAsJsonArray throws.
        JsonArray rawMaps = GsonHelper.getAsJsonArray(json, "maps");
        for (JsonElement element : rawMaps) {
            JsonObject raw = GsonHelper.convertToJsonObject(element, "map");
            // The id, name, layout and form fields are required. If omitted, size becomes
            // "medium", locked becomes false and geometry becomes "region".
            maps.add(new RaidTheme.RaidMap(
                    GsonHelper.getAsString(raw, "id"),
                    GsonHelper.getAsString(raw, "name"),
                    GsonHelper.getAsString(raw, "layout"),
                    GsonHelper.getAsString(raw, "form"),
                    GsonHelper.getAsString(raw, "size", "medium"),
                    GsonHelper.getAsBoolean(raw, "locked", false),
                    GsonHelper.getAsString(raw, "geometry", "region"),
                    parseMapMobTable(raw),
                    parseMansionPalette(raw)
            ));
        }
        // A present but empty maps array rejects the whole theme.
        if (maps.isEmpty()) {
            throw new IllegalArgumentException("Raid theme " + source + " declares no maps");
        }

        // Boss is optional and stays null when the key is absent.
        ResourceLocation boss = json.has("boss")
                ? ResourceLocation.parse(GsonHelper.getAsString(json, "boss"))
                : null;

        // Top-level special_loot uses the same drop format as the loot pool tiers and is empty
        // when absent.
        return new RaidTheme(
                dimension,
                yieldMultiplier,
                parsePalette(json),
                parseLootPool(json),
                parseDrops(json, "special_loot"),
                parseMobTable(json),
                List.copyOf(maps),
                boss
        );
    }

    /** The theme-level wave pool, or the default roster if none is declared. */
    private static List<RaidTheme.MobEntry> parseMobTable(JsonObject json) {
        // Only absence falls back to the default roster. An explicit empty array yields an empty
        // list.
        if (!json.has("mob_table")) {
            return DEFAULT_MOB_TABLE;
        }
        return parseMobEntries(json, "mob_table");
    }

    /**
     * A map's wave-pool override, or null to fall back to the theme's.
     */
    @Nullable
    private static List<RaidTheme.MobEntry> parseMapMobTable(JsonObject raw) {
        // A map with no mob_table returns null so the theme's table is used.
        if (!raw.has("mob_table")) {
            return null;
        }
        List<RaidTheme.MobEntry> entries = parseMobEntries(raw, "mob_table");
        // An empty array is treated the same as absence and also yields null, unlike the
        // theme-level table.
        return entries.isEmpty() ? null : entries;
    }

    /**
     * Each entry needs an id. Weight, min and max each default to 1, so {"id":"minecraft:husk"}
     * becomes weight 1 with a count range of 1 to 1.
     */
    private static List<RaidTheme.MobEntry> parseMobEntries(JsonObject json, String key) {
        List<RaidTheme.MobEntry> entries = new ArrayList<>();
        for (JsonElement element : GsonHelper.getAsJsonArray(json, key)) {
            JsonObject raw = GsonHelper.convertToJsonObject(element, key);
            entries.add(new RaidTheme.MobEntry(
                    ResourceLocation.parse(GsonHelper.getAsString(raw, "id")),
                    GsonHelper.getAsInt(raw, "weight", 1),
                    GsonHelper.getAsInt(raw, "min", 1),
                    GsonHelper.getAsInt(raw, "max", 1)
            ));
        }
        // Returned as an immutable list.
        return List.copyOf(entries);
    }

    @Nullable
    private static MansionPalette parseMansionPalette(JsonObject raw) {
        // Without a palette object the map carries null rather than the defaults.
        if (!raw.has("palette")) {
            return null;
        }
        JsonObject palette = GsonHelper.getAsJsonObject(raw, "palette");
        // Each key missing from the object falls back to the matching field of the defaults. For
        // example, a palette with only "floor" set overrides the floor and keeps every other block
        // at its default.
        MansionPalette fallback = MansionPalette.defaults();
        return new MansionPalette(
                paletteId(palette, "floor", fallback.floor()),
                paletteId(palette, "floor_alt", fallback.floorAlt()),
                paletteId(palette, "plank", fallback.plank()),
                paletteId(palette, "log", fallback.log()),
                paletteId(palette, "base", fallback.base()),
                paletteId(palette, "plaster", fallback.plaster()),
                paletteId(palette, "trim", fallback.trim()),
                paletteId(palette, "roof", fallback.roof()),
                paletteId(palette, "roof_slab", fallback.roofSlab()),
                paletteId(palette, "window", fallback.window()),
                paletteId(palette, "carpet", fallback.carpet()),
                paletteId(palette, "shelf", fallback.shelf()),
                paletteId(palette, "banner", fallback.banner()),
                paletteId(palette, "fence", fallback.fence()),
                paletteId(palette, "bars", fallback.bars()),
                paletteId(palette, "lantern", fallback.lantern()),
                paletteId(palette, "door", fallback.door()),
                paletteId(palette, "nose", fallback.nose())
        );
    }

    private static ResourceLocation paletteId(
            JsonObject json, String key, ResourceLocation fallback
    ) {
        // The fallback is turned into a string and parsed back, so given and default values take
        // the same path. A malformed id in the file throws and drops the theme.
        return ResourceLocation.parse(
                GsonHelper.getAsString(json, key, fallback.toString()));
    }

    private static RaidTheme.RaidPalette parsePalette(JsonObject json) {
        // With no palette object, all three blocks use the defaults.
        if (!json.has("palette")) {
            return new RaidTheme.RaidPalette(
                    ResourceLocation.parse(DEFAULT_FLOOR),
                    ResourceLocation.parse(DEFAULT_WALL),
                    ResourceLocation.parse(DEFAULT_ACCENT)
            );
        }
        // When present, each of floor, wall and accent falls back to its default on its own.
        JsonObject palette = GsonHelper.getAsJsonObject(json, "palette");
        return new RaidTheme.RaidPalette(
                ResourceLocation.parse(GsonHelper.getAsString(palette, "floor", DEFAULT_FLOOR)),
                ResourceLocation.parse(GsonHelper.getAsString(palette, "wall", DEFAULT_WALL)),
                ResourceLocation.parse(GsonHelper.getAsString(palette, "accent", DEFAULT_ACCENT))
        );
    }

    private static RaidTheme.LootPool parseLootPool(JsonObject json) {
        if (!json.has("loot_pool")) {
            // Themes without a loot pool share this single empty instance.
            return EMPTY_POOL;
        }
        JsonObject pool = GsonHelper.getAsJsonObject(json, "loot_pool");
        // Each rarity tier is optional and becomes an empty list when absent.
        return new RaidTheme.LootPool(
                parseDrops(pool, "common"),
                parseDrops(pool, "uncommon"),
                parseDrops(pool, "rare"),
                parseDrops(pool, "epic")
        );
    }

    private static List<RaidTheme.LootDrop> parseDrops(JsonObject json, String key) {
        // A missing key gives an empty list, but a present key must hold an array of objects or
        // parsing throws.
        if (!json.has(key)) {
            return List.of();
        }
        List<RaidTheme.LootDrop> drops = new ArrayList<>();
        for (JsonElement element : GsonHelper.getAsJsonArray(json, key)) {
            JsonObject drop = GsonHelper.convertToJsonObject(element, key);
            // Each drop requires an item id. Weight, min and max each default to 1.
            drops.add(new RaidTheme.LootDrop(
                    ResourceLocation.parse(GsonHelper.getAsString(drop, "item")),
                    GsonHelper.getAsInt(drop, "weight", 1),
                    GsonHelper.getAsInt(drop, "min", 1),
                    GsonHelper.getAsInt(drop, "max", 1)
            ));
        }
        // An immutable copy, like the mob entry lists.
        return List.copyOf(drops);
    }
}
