package com.lorletia.stealindims.raid;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Maps host levels onto the raid dimensions this mod owns, and back. */
public final class RaidDimensions {

    public static final ResourceKey<Level> OVERWORLD_RAID = raid("raid_overworld");
    public static final ResourceKey<Level> NETHER_RAID = raid("raid_nether");
    public static final ResourceKey<Level> END_RAID = raid("raid_end");
    public static final ResourceKey<Level> TWILIGHT_RAID = raid("raid_twilight");
    public static final ResourceKey<Level> AETHER_RAID = raid("raid_aether");

    public static final ResourceKey<Level> TWILIGHT_FOREST = host("twilightforest", "twilight_forest");
    public static final ResourceKey<Level> THE_AETHER = host("aether", "the_aether");

    private static final Map<ResourceKey<Level>, ResourceKey<Level>> HOST_TO_RAID = Map.of(
        Level.OVERWORLD, OVERWORLD_RAID,
        Level.NETHER, NETHER_RAID,
        Level.END, END_RAID,
        RaidDimensions.TWILIGHT_FOREST, TWILIGHT_RAID,
        RaidDimensions.THE_AETHER, AETHER_RAID
    );

    private RaidDimensions() {
    }

    /** The raid level for a host level, or null if that host has no raid dimension. */
    public static @Nullable ResourceKey<Level> raidDimension(ResourceKey<Level> host) {
        return HOST_TO_RAID.get(host);
    }

    /** The host level for a raid level, or null if it isn't one of this mod's raid levels. */
    public static @Nullable ResourceKey<Level> hostDimension(ResourceKey<Level> raid) {
        for (var entry : HOST_TO_RAID.entrySet()) {
            if (entry.getValue().equals(raid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** True for any level this mod's raid maps run in. */
    public static boolean isRaidDimension(ResourceKey<Level> dimension) {
        return HOST_TO_RAID.containsValue(dimension);
    }

    /** Every raid level. */
    public static List<ResourceKey<Level>> all() {
        return List.of(OVERWORLD_RAID, NETHER_RAID, END_RAID, TWILIGHT_RAID, AETHER_RAID);
    }

    private static ResourceKey<Level> raid(String path) {
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("stealindims", path));
    }

    private static ResourceKey<Level> host(String namespace, String path) {
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
