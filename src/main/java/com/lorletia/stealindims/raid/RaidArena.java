/*
 * Supplies fixed safe-room block positions around the origin at Y 64 and a box test for whether a
 * position is inside that room. It also keeps static accessors that build a new RegionGeometry on
 * every call from a map-size string (passing null as the second argument) and forward to it, and
 * two geometryOf overloads that forward to RaidGeometry.of. The safe-room values are constants, so
 * they are the same for every map size, while the forwarding accessors take their answers from the
 * geometry classes.
 */
package com.lorletia.stealindims.raid;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Fixed positions of the raid safe room, plus older static accessors that delegate to the
 * region geometry.
 */
public final class RaidArena {

    /** Y of the safe room's floor positions. */
    public static final int SAFE_ROOM_Y = 64;

    /** The main generation layer. */
    public static final int MAIN_LAYER_Y = 64;

    /** The under layer. */
    public static final int UNDER_LAYER_Y = 48;

    /** Horizontal half-size of the safe room. */
    public static final int ROOM_HALF = 5;

    /** Lowest Y counted as inside the safe room. */
    public static final int ROOM_FLOOR_Y = MAIN_LAYER_Y - 1;

    /** Highest Y counted as inside the safe room. */
    public static final int ROOM_CEILING_Y = ROOM_FLOOR_Y + 5;

    /** Horizontal X center of the map. */
    public static final int MAP_OFFSET_X = 80;

    /** Number of regions in the region layout. */
    public static final int REGIONS = 4;

    /** Half-size of one vault. */
    public static final int VAULT_HALF = 4;

    private RaidArena() {
    }

    /**
     * Forwards without a seed; the overload below passes a seed through unchanged.
     */
    public static RaidGeometry geometryOf(@Nullable RaidTheme.RaidMap map, RaidDifficulty difficulty) {
        return RaidGeometry.of(map, difficulty);
    }

    public static RaidGeometry geometryOf(@Nullable RaidTheme.RaidMap map, RaidDifficulty difficulty, long seed) {
        return RaidGeometry.of(map, difficulty, seed);
    }

    /**
     * Every safe-room fixture sits on Y 64 within 3 blocks of the origin on X and Z, so each lies
     * inside the box that isInSafeRoom tests.
     */
    public static BlockPos safeRoomAnchor() {
        return new BlockPos(-3, SAFE_ROOM_Y, 0);
    }

    public static BlockPos safeRoomCrate() {
        return new BlockPos(3, SAFE_ROOM_Y, 0);
    }

    public static BlockPos safeRoomSpawn() {
        return new BlockPos(0, SAFE_ROOM_Y, 0);
    }

    public static BlockPos safeRoomReadyPad() {
        return new BlockPos(0, SAFE_ROOM_Y, -3);
    }

    public static BlockPos safeRoomEnderChest() {
        return new BlockPos(0, SAFE_ROOM_Y, 3);
    }

    public static BlockPos safeRoomExitPortal() {
        return new BlockPos(-3, SAFE_ROOM_Y, 3);
    }

    /**
     * Inclusive box centered on X 0, Z 0: X and Z run from -5 to 5, and Y runs from 63 (one below
     * the main layer) to 68. For example, (5, 68, -5) is inside, while (6, 64, 0) and (0, 69, 0)
     * are not.
     */
    public static boolean isInSafeRoom(BlockPos pos) {
        return Math.abs(pos.getX()) <= ROOM_HALF && Math.abs(pos.getZ()) <= ROOM_HALF
                && pos.getY() >= ROOM_FLOOR_Y && pos.getY() <= ROOM_CEILING_Y;
    }

    @Deprecated
    public static int regionHalf(String mapSize) {
        // Each deprecated accessor constructs a fresh RegionGeometry from the map-size string and
        // null, so repeated calls repeat that construction.
        return new RegionGeometry(mapSize, null).regionHalf();
    }

    @Deprecated
    public static int[] layerYs() {
        return new RegionGeometry(null, null).layerYs();
    }

    @Deprecated
    public static BlockPos regionCenter(int index, String mapSize) {
        return new RegionGeometry(mapSize, null).regionCenter(index);
    }

    @Deprecated
    public static Bounds regionBounds(int index, String mapSize) {
        return new RegionGeometry(mapSize, null).regionBounds(index);
    }

    /** An inclusive column-wise box. */
    public record Bounds(int minX, int maxX, int minZ, int maxZ) {

        /** Column-wise containment; Y is not checked. */
        public boolean contains(int x, int z) {
            // Both ends are inclusive: Bounds(0, 9, 0, 9) contains (9, 9) but not (10, 0).
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }

    @Deprecated
    public static BlockPos vaultCenter(int index, String mapSize) {
        return new RegionGeometry(mapSize, null).vaultCenter(index);
    }

    @Deprecated
    public static BlockPos vaultAnchor(int index, String mapSize) {
        return new RegionGeometry(mapSize, null).vaultAnchor(index);
    }

    @Deprecated
    public static BlockPos vaultCrate(int index, String mapSize) {
        return new RegionGeometry(mapSize, null).vaultCrate(index);
    }

    @Deprecated
    public static boolean isInVault(BlockPos pos, String mapSize) {
        // Vault membership here is whatever RegionGeometry.isInSafeZone decides for this map size.
        return new RegionGeometry(mapSize, null).isInSafeZone(pos);
    }

    @Deprecated
    public static int mapRadius(String mapSize) {
        return new RegionGeometry(mapSize, null).mapRadius();
    }

    public static int mapCenterX() {
        // Returns the constant directly, so unlike the map-size accessors it does not vary with
        // map size.
        return MAP_OFFSET_X;
    }

    @Deprecated
    public static BlockPos mapEntryPoint(String mapSize) {
        return new RegionGeometry(mapSize, null).mapEntryPoint();
    }

    @Deprecated
    public static BlockPos mapAnchor(String mapSize) {
        return new RegionGeometry(mapSize, null).mapAnchor();
    }

    @Deprecated
    public static BlockPos mapSpawn(String mapSize) {
        return new RegionGeometry(mapSize, null).mapSpawn();
    }

    @Deprecated
    public static boolean isInMap(BlockPos pos, String mapSize) {
        return new RegionGeometry(mapSize, null).isInMap(pos);
    }

    @Deprecated
    public static boolean isInsideArena(BlockPos pos, String mapSize) {
        return new RegionGeometry(mapSize, null).isInsideArena(pos);
    }
}
