package com.lorletia.stealindims.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Raid map of four square regions in a 2x2 grid around {@link #MAP_OFFSET_X},
 * each with a vault at its centre, on a main and an underground layer.
 */
public final class RegionGeometry implements RaidGeometry {
    /** Y of the main raid layer. */
    public static final int MAIN_LAYER_Y = 64;
    /** Y of the underground layer. */
    public static final int UNDER_LAYER_Y = 48;
    /** Half-size of the safe zone around each vault. */
    public static final int VAULT_HALF = 4;
    /** Number of regions, one per quadrant. */
    public static final int REGIONS = 4;
    /** X of the map centre. */
    public static final int MAP_OFFSET_X = 80;

    /** Gap between the two columns of regions. */
    private static final int COLUMN_GAP = 16;
    /** Gap between the two rows of regions. */
    private static final int ROW_GAP = 4;

    /**
     * These only feed into mapRadius.
     */
    private static final int VESTIBULE_OFFSET = 8;
    private static final int VESTIBULE_HALF = 3;

    private final String size;
    private final RaidDifficulty difficulty;

    public RegionGeometry(String size, RaidDifficulty difficulty) {
        this.size = size;
        this.difficulty = difficulty;
    }

    public String size() {
        return size;
    }

    public RaidDifficulty difficulty() {
        return difficulty;
    }

    public int regionHalf() {
        // Null or unknown sizes fall back to medium. Regions are 2*half+1 wide: 31, 37 or 45
        // blocks.
        return switch (size == null ? "medium" : size) {
            case "small" -> 15;
            case "large" -> 22;
            default -> 18;
        };
    }

    @Override
    public int regionCount() {
        return REGIONS;
    }

    /** The two raid layers, main first. */
    @Override
    public int[] layerYs() {
        // A fresh array is returned on each call, so callers cannot alter the layers.
        return new int[]{MAIN_LAYER_Y, UNDER_LAYER_Y};
    }

    /** Region centre on the main layer. */
    @Override
    public BlockPos regionCenter(int region) {
        // Odd regions sit east of the map centre, and regions 2 and 3 sit south of z 0. For
        // medium, dx is 26 and dz is 20, so region 0 is centred at (54, 64, -20) and region 3 at
        // (106, 64, 20).
        int half = regionHalf();
        int dx = half + COLUMN_GAP / 2;
        int dz = half + ROW_GAP / 2;
        return new BlockPos(
                MAP_OFFSET_X + (region % 2 == 1 ? dx : -dx),
                MAIN_LAYER_Y,
                region >= 2 ? dz : -dz);
    }

    @Override
    public RaidArena.Bounds regionBounds(int region) {
        int half = regionHalf();
        BlockPos center = regionCenter(region);
        // Bounds are inclusive. Medium region 0 spans x 36..72 and z -38..-2.
        return new RaidArena.Bounds(center.getX() - half, center.getX() + half, center.getZ() - half, center.getZ() + half);
    }

    /** The bounds of every region. */
    @Override
    public List<RaidArena.Bounds> buildAreas() {
        List<RaidArena.Bounds> result = new ArrayList<>(REGIONS);
        for (int region = 0; region < REGIONS; region++) {
            result.add(regionBounds(region));
        }
        // List.copyOf returns an unmodifiable list.
        return List.copyOf(result);
    }

    @Override
    public BlockPos vaultCenter(int region) {
        return regionCenter(region);
    }

    /** Two blocks west of the vault centre. */
    @Override
    public BlockPos vaultAnchor(int region) {
        return vaultCenter(region).offset(-2, 0, 0);
    }

    /** Two blocks east of the vault centre. */
    @Override
    public BlockPos vaultCrate(int region) {
        return vaultCenter(region).offset(2, 0, 0);
    }

    /** The 9x9 around each vault centre, from the main layer up to four blocks above it. */
    @Override
    public boolean isInSafeZone(BlockPos pos) {
        for (int region = 0; region < REGIONS; region++) {
            BlockPos center = vaultCenter(region);
            // VAULT_HALF 4 gives a 9x9 square spanning y 64 to 68.
            if (Math.abs(pos.getX() - center.getX()) <= VAULT_HALF
                    && Math.abs(pos.getZ() - center.getZ()) <= VAULT_HALF
                    && pos.getY() >= MAIN_LAYER_Y && pos.getY() <= MAIN_LAYER_Y + 4) {
                return true;
            }
        }
        return false;
    }

    /** The vault crates. */
    @Override
    public List<BlockPos> submissionPoints() {
        List<BlockPos> points = new ArrayList<>(REGIONS);
        for (int region = 0; region < REGIONS; region++) {
            points.add(vaultCrate(region));
        }
        return List.copyOf(points);
    }

    @Override
    public List<BlockPos> anchorPoints() {
        List<BlockPos> points = new ArrayList<>(REGIONS);
        for (int region = 0; region < REGIONS; region++) {
            points.add(vaultAnchor(region));
        }
        return List.copyOf(points);
    }

    @Override
    public int mapRadius() {
        // This is the outer region edge, 2*half + COLUMN_GAP/2 from the centre, plus the
        // vestibule. For medium: 36+8+8+3 = 55.
        return 2 * regionHalf() + VESTIBULE_OFFSET + COLUMN_GAP / 2 + VESTIBULE_HALF;
    }

    @Override
    public int mapCenterX() {
        return MAP_OFFSET_X;
    }

    /** Three blocks inside the map's west edge, level with region 0's centre. */
    @Override
    public BlockPos mapEntryPoint() {
        int radius = mapRadius();
        // For medium: x = 80-55+3 = 28, and z = -20.
        return new BlockPos(MAP_OFFSET_X - radius + 3, MAIN_LAYER_Y, regionCenter(0).getZ());
    }

    @Override
    public BlockPos mapAnchor() {
        return mapEntryPoint();
    }

    /** Two blocks west of the entry point. */
    @Override
    public BlockPos mapSpawn() {
        return mapEntryPoint().offset(-2, 0, 0);
    }

    @Override
    public BlockPos safeRoomSpawn() {
        return RaidArena.safeRoomSpawn();
    }

    @Override
    public boolean isInMap(BlockPos pos) {
        int radius = mapRadius();
        // This allows one block of slack past the radius. The square is centred on x MAP_OFFSET_X
        // and z 0.
        return Math.abs(pos.getX() - MAP_OFFSET_X) <= radius + 1 && Math.abs(pos.getZ()) <= radius + 1;
    }

    @Override
    public boolean isInsideArena(BlockPos pos) {
        return RaidArena.isInSafeRoom(pos) || isInMap(pos);
    }
}
