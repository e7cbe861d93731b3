package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsMod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * The shape of one raid map, as seen by the systems that need anchors but should not know which
 * generator built the blocks. Two flavors back it: {@link RegionGeometry} and
 * {@link MansionGeometry}.
 */
public interface RaidGeometry {

    int mapRadius();

    int mapCenterX();

    BlockPos mapSpawn();

    BlockPos mapAnchor();

    boolean isInMap(BlockPos pos);

    boolean isInsideArena(BlockPos pos);

    BlockPos mapEntryPoint();

    BlockPos safeRoomSpawn();

    boolean isInSafeZone(BlockPos pos);

    /** How many regions this map carries. */
    int regionCount();

    RaidArena.Bounds regionBounds(int index);

    /** Center of a region. */
    BlockPos regionCenter(int index);

    BlockPos vaultCenter(int index);

    BlockPos vaultAnchor(int index);

    /** The crate location in one region's vault. */
    BlockPos vaultCrate(int region);

    /** Every build area's footprint. */
    List<RaidArena.Bounds> buildAreas();

    /** The raid Y layer(s). */
    int[] layerYs();

    /** The map's submission points. */
    List<BlockPos> submissionPoints();

    /** The map's anchor points. */
    List<BlockPos> anchorPoints();

    /** Where the boss spawns, or {@code null} for geometries without a boss chamber. */
    default @Nullable BlockPos bossChamberSpawn() {
        return null;
    }

    /**
     * Build the geometry a raid map declares. A missing map or an unknown geometry falls back to
     * the region layout.
     */
    static RaidGeometry of(RaidTheme.RaidMap map, RaidDifficulty difficulty, long seed) {
        if (map == null) {
            return new RegionGeometry(null, difficulty);
        }
        if ("region".equals(map.geometry())) {
            return new RegionGeometry(map.size(), difficulty);
        }
        if ("mansion".equals(map.geometry())) {
            return MansionGeometry.of(map, difficulty, seed);
        }
        StealInDimsMod.LOGGER.warn("Raid map '{}' asks for unknown geometry '{}', falling back to region", map.id(), map.geometry());
        return new RegionGeometry(map.size(), difficulty);
    }

    /** Same as {@link #of(RaidTheme.RaidMap, RaidDifficulty, long)} with seed 0. */
    static RaidGeometry of(RaidTheme.RaidMap map, RaidDifficulty difficulty) {
        return of(map, difficulty, 0L);
    }
}
