package com.lorletia.stealindims.raid;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * One raid dimension's theme: its palette, its loot, its mobs and the maps you can raid there.
 */
public record RaidTheme(
        // the dimension this theme belongs to
        ResourceLocation dimension,
        // reward yield multiplier
        float yieldMultiplier,
        RaidTheme.RaidPalette palette,
        // the tiered loot pool
        RaidTheme.LootPool lootPool,
        // special loot entries
        List<RaidTheme.LootDrop> specialLoot,
        // the dimension-default raid mob table
        List<RaidTheme.MobEntry> mobTable,
        // the maps a player can raid here
        List<RaidTheme.RaidMap> maps,
        // the boss entity id; null means no boss
        @Nullable ResourceLocation boss
) {

    /**
     * Block ids for a raid map's floor, walls and accents.
     */
    public record RaidPalette(ResourceLocation floor, ResourceLocation wall, ResourceLocation accent) {
    }

    /** A weighted loot entry with a count range. */
    public record LootDrop(ResourceLocation item, int weight, int min, int max) {

        public int rollCount(RandomSource random, float multiplier) {
            int base = min + random.nextInt(Math.max(1, max - min + 1));
            // never less than one
            return Math.max(1, Math.round(base * multiplier));
        }
    }

    /**
     * A weighted mob entry with its squad-size range.
     */
    public record MobEntry(ResourceLocation id, int weight, int min, int max) {
    }

    /**
     * Loot entries split into four rarity tiers.
     */
    public record LootPool(List<LootDrop> common, List<LootDrop> uncommon, List<LootDrop> rare, List<LootDrop> epic) {

        public static final List<String> TIERS = List.of("common", "uncommon", "rare", "epic");

        /** The pool for tier {@code lootTier}; any index past rare gives epic. */
        public List<LootDrop> tier(int lootTier) {
            return switch (lootTier) {
                case 0 -> common;
                case 1 -> uncommon;
                case 2 -> rare;
                default -> epic;
            };
        }

        public boolean isEmpty() {
            return common.isEmpty() && uncommon.isEmpty() && rare.isEmpty() && epic.isEmpty();
        }
    }

    /** Whether this theme has a boss. */
    public boolean hasBoss() {
        return boss != null;
    }

    /** The map with {@code mapId}, or null. */
    @Nullable
    public RaidMap map(String mapId) {
        for (RaidMap map : maps) {
            if (map.id().equals(mapId)) return map;
        }
        return null;
    }

    /** One raidable map of this theme. */
    public record RaidMap(
            // the map's id
            String id,
            String name,
            // layout builder id
            String layout,
            // world form
            String form,
            // map size
            String size,
            // whether the map is locked
            boolean locked,
            // geometry id
            String geometry,
            // mob table override for this map; null means the theme's dimension default
            @Nullable List<RaidTheme.MobEntry> mobTableOverride,
            // mansion interior palette override; null means derive from the theme palette
            @Nullable MansionPalette mansionPalette
    ) {

        /** Creates a map without a mansion palette override. */
        public RaidMap(String id, String name, String layout, String form, String size, boolean locked,
                       String geometry, @Nullable List<RaidTheme.MobEntry> mobTableOverride) {
            this(id, name, layout, form, size, locked, geometry, mobTableOverride, null);
        }

        /** This map's interior palette, derived from its theme when not overridden. */
        public MansionPalette palette(RaidTheme theme) {
            return mansionPalette != null ? mansionPalette : MansionPalette.from(theme.palette());
        }

        /** This map's mob table, falling back to the theme's dimension default. */
        public List<RaidTheme.MobEntry> mobTable(@Nullable RaidTheme theme) {
            if (mobTableOverride != null && !mobTableOverride.isEmpty()) return mobTableOverride;
            return theme == null ? List.of() : theme.mobTable();
        }
    }

}
