/*
 * Writes a raid map into a server level and returns the seed it was given. Mansion geometries go
 * to their own builder. Every other geometry is handled in steps: the footprint is cleared, the
 * extraction room is built, and each region's layout is built on every layer. Corridors, the entry
 * way, stairwells, vaults and containers follow. The per-region layout, palette and stair-centre
 * arrays are filled in the first pass and read by the later steps. That makes the order matter:
 * containers are placed last because the placement tests the blocks already set and keeps away
 * from stairwells, vaults and doors. Containers come from a seeded shuffle of floor tiles, and
 * chests are filled through reflection with a barrel fallback.
 */
package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.StealInDimsMod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Writes a raid arena ({@link RaidGeometry} from {@link RaidArena}) into the level, with palettes drawn
 * from the run's {@link RaidTheme}.
 *
 * <p>Each region gets its own {@link RaidLayoutBuilder} layout, built on every layer of that region.
 * Regions are joined by corridors on the main layer; each region also gets a stairwell and a vault.
 */
public final class RaidArenaBuilder {
    /** Below-floor course laid under every floor. */
    private static final int FOUNDATION_DEPTH = 1;

    /** Height of door and corridor openings. */
    private static final int DOOR_HEIGHT = 2;

    private static final int INNER_STUB = 2;

    /** Corridor width and half-width. */
    private static final int CORRIDOR_WIDTH = 5;
    /**
     * The carved span runs from the centre line minus this to the centre line plus this, so 2
     * gives 5 cells, matching CORRIDOR_WIDTH. Vault approaches use one less, giving 3 cells.
     */
    private static final int CORRIDOR_HALF = 2;

    /** The dug stairwell shaft and the rail ring around it. */
    private static final int STAIR_SHAFT_HALF = 2;
    /**
     * One ring outside the shaft half of 2, so the rail ring is the perimeter of a 7x7 square
     * around the stair centre. It is also why stairCenter keeps candidates at least 4 cells from
     * each room edge.
     */
    private static final int STAIR_RAIL_HALF = 3;

    /** Containers on the main layer keep more than this distance from a vault centre. */
    private static final int VAULT_RESERVE_RADIUS = 5;

    /** Clear span in front of every vault door. */
    private static final int VAULT_APPROACH_LENGTH = 3;

    /** Containers inside this distance of a stairwell shaft stay clear of the flight. */
    private static final int STAIR_CLEARANCE = 5;

    /** Containers keep this many blocks of open floor around a doorway. */
    private static final int DOOR_CLEARANCE = 2;

    /** Chest tints per container kind. */
    private static final int TINT_ACCENT = 0x4A4A4A;
    /**
     * 0xRRGGBB colours passed to the chest's setColors as the main colour. TINT_ACCENT is also the
     * second colour for every chest.
     */
    private static final int TINT_BLUE = 0x3A46C8;
    private static final int TINT_PURPLE = 0x8B2FC9;
    private static final int TINT_GOLD = 0xE0A800;

    /**
     * Registry id of the chest block. When no block is registered under it, chestState returns
     * null and chest kinds are placed as barrels.
     */
    private static final ResourceLocation SOPHISTICATED_CHEST = ResourceLocation.fromNamespaceAndPath("sophisticatedstorage", "chest");

    /**
     * Only static helpers; no instances.
     */
    private RaidArenaBuilder() {
    }

    /** Floor, wall and accent blocks of one region. */
    private record RegionPalette(BlockState floor, BlockState wall, BlockState accent) {
    }

    /** Clears and rebuilds the arena for {@code difficulty} and {@code seed}; returns the seed used. */
    public static long build(ServerLevel level, RaidTheme theme, RaidTheme.RaidMap map, RaidDifficulty difficulty, long seed) {
        // Mansion maps are built by their own builder.
        RaidGeometry geometry = RaidArena.geometryOf(map, difficulty, seed);
        // A mansion is cleared and started by MansionArenaBuilder, and none of the steps below run
        // for it.
        if (geometry instanceof MansionGeometry mansion) {
            MansionArenaBuilder.clear(level, mansion);
            MansionArenaBuilder.start(level, theme, map, difficulty, seed, mansion);
            return seed;
        }
        RaidSpawner.clear(level, geometry);
        // Used only in the container log line.
        String size = map.size();
        clear(level, geometry);

        // Each theme id is looked up with a vanilla fallback, so a bad id still yields a solid
        // block.
        BlockState floor = resolve(theme.palette().floor(), Blocks.STONE_BRICKS.defaultBlockState());
        BlockState wall = resolve(theme.palette().wall(), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
        BlockState accent = resolve(theme.palette().accent(), Blocks.COPPER_BLOCK.defaultBlockState());
        // Null when the chest block is not registered; placeOne handles that case.
        BlockState chest = chestState();
        int formHeight = wallHeightFor(map.form());
        boolean ceiling = hasCeiling(map.form());

        // Built after clear, which empties the room's box from -6 to 6 on X and Z and from 62 to
        // 69 on Y.
        buildExtractionRoom(level, floor, wall, accent);

        // Indexed by region and filled in the loop below. connectRegions, buildEntryWay,
        // buildStairs, buildVaults and placeContainers all read these arrays.
        RaidLayoutBuilder.RaidLayout[] layouts = new RaidLayoutBuilder.RaidLayout[geometry.regionCount()];
        RegionPalette[] palettes = new RegionPalette[geometry.regionCount()];
        BlockPos[] stairs = new BlockPos[geometry.regionCount()];
        for (int region = 0; region < geometry.regionCount(); region++) {
            RaidArena.Bounds bounds = geometry.regionBounds(region);
            // Each region gets its own layout seed through seedFor, so two regions of one map do
            // not share a plan.
            RaidLayoutBuilder.RaidLayout layout = RaidLayoutBuilder.build(bounds, map.layout(), seedFor(seed, region));
            layouts[region] = layout;
            palettes[region] = regionPalette(region, palettes.length, floor, wall, accent);
            // The stair centre is picked from the layout before any blocks are set. The same X and
            // Z are later dug by buildStairs and kept clear by placeContainers.
            stairs[region] = stairCenter(geometry, region, layout);
            for (int layer : geometry.layerYs()) {
                // The same room plan is repeated at each layer height, so every storey of a region
                // has the same rooms and doors.
                buildLayer(level, bounds, layout.withLayer(layer), palettes[region], formHeight, ceiling);
            }
        }

        // Corridors run after the layers because they reach three cells into each region and must
        // cut through the rims already built there.
        connectRegions(level, geometry, palettes, formHeight);
        buildEntryWay(level, geometry, palettes, formHeight);
        // Stairs come after corridors and layers because the shaft digs through the floors they
        // laid.
        buildStairs(level, layouts, stairs, palettes);
        buildVaults(level, geometry, palettes);
        // Placed last: each tile is checked against the finished blocks for air, floor and
        // headroom.
        placeContainers(level, geometry, size, layouts, stairs, theme, difficulty, seed, chest);
        return seed;
    }

    /** The layout seed for one region; deterministic and stable across rebuilds of the same map. */
    public static long seedFor(long seed, int region) {
        // For example, seed 10 and region 3 give 313. Large seeds wrap on overflow, but the result
        // is still the same for the same inputs.
        return seed * 31L + region;
    }

    /** Clears the extraction room and the whole map footprint. */
    private static void clear(ServerLevel level, RaidGeometry geometry) {
        // Two cells of margin past the map radius. For example, radius 40 clears X from centre-42
        // to centre+42 and Z from -42 to 42. Z is centred on 0, not on a map centre.
        int radius = geometry.mapRadius() + 2;
        int centerX = geometry.mapCenterX();
        // The extraction room.
        clearBox(level, -6, 62, -6, 6, 69, 6);
        // The map footprint, from below the stairwells to above the walls.
        clearBox(level, centerX - radius, 46, -radius, centerX + radius, 76, radius);
    }

    /**
     * Sets the inclusive world box to air, section by section, skipping sections that hold only air.
     * Blocks are set without neighbour updates.
     */
    static void clearBox(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        BlockState air = Blocks.AIR.defaultBlockState();
        // Section indices can be negative. The sections array starts at this index, hence the
        // offset when indexing below.
        int minSectionY = level.getMinSection();
        int maxSectionY = level.getMaxSection();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The arithmetic shift floors negative coordinates. For example, minX -6 gives chunk -1,
        // which covers -16 to -1.
        for (int chunkX = minX >> 4; chunkX <= (maxX >> 4); chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= (maxZ >> 4); chunkZ++) {
                ChunkAccess chunk = level.getChunk(chunkX, chunkZ);
                LevelChunkSection[] sections = chunk.getSections();
                // Clamping to the level's section range keeps a box that reaches past the build
                // limits from indexing outside the sections array.
                int fromSection = Math.max(minSectionY, minY >> 4);
                int toSection = Math.min(maxSectionY, maxY >> 4);
                for (int sectionY = fromSection; sectionY <= toSection; sectionY++) {
                    LevelChunkSection section = sections[sectionY - minSectionY];
                    // All-air sections need no work, which makes clearing large boxes over empty
                    // sky cheap.
                    if (section == null || section.hasOnlyAir()) {
                        continue;
                    }
                    // World Y of the section's lowest row.
                    int baseY = sectionY << 4;
                    for (int localX = 0; localX < 16; localX++) {
                        int x = (chunkX << 4) + localX;
                        // Chunks at the box edge extend beyond it, so cells outside the box are
                        // skipped in each axis.
                        if (x < minX || x > maxX) {
                            continue;
                        }
                        for (int localZ = 0; localZ < 16; localZ++) {
                            int z = (chunkZ << 4) + localZ;
                            if (z < minZ || z > maxZ) {
                                continue;
                            }
                            for (int localY = 0; localY < 16; localY++) {
                                int y = baseY + localY;
                                if (y < minY || y > maxY) {
                                    continue;
                                }
                                // Only solid cells are written, so the number of block updates
                                // sent grows with the blocks present, not with the box volume.
                                if (!section.getBlockState(localX, localY, localZ).isAir()) {
                                    level.setBlock(cursor.set(x, y, z), air, Block.UPDATE_CLIENTS);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** The extraction room at the origin with its portal, transfer crate, ready pad, ender chest and exit portal. */
    static void buildExtractionRoom(ServerLevel level, BlockState floor, BlockState wall, BlockState accent) {
        // The room is a square of side 2*half+1 centred on the origin.
        int half = RaidArena.ROOM_HALF;
        int floorY = RaidArena.ROOM_FLOOR_Y;
        int ceilingY = RaidArena.ROOM_CEILING_Y;
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                // The rim cells get accent on the floor and ceiling plus a wall column. Interior
                // cells only get floor and ceiling, leaving air between them after the clear.
                boolean rim = Math.abs(x) == half || Math.abs(z) == half;
                level.setBlock(new BlockPos(x, floorY, z), rim ? accent : floor, Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, ceilingY, z), rim ? accent : wall, Block.UPDATE_ALL);
                for (int y = floorY + 1; y < ceilingY; y++) {
                    if (rim) {
                        level.setBlock(new BlockPos(x, y, z), wall, Block.UPDATE_ALL);
                    }
                }
            }
        }
        // These are set after the shell, so each replaces whatever the shell put at its position.
        level.setBlock(RaidArena.safeRoomAnchor(), ModBlocks.RAID_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(RaidArena.safeRoomCrate(), ModBlocks.TRANSFER_CRATE.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(RaidArena.safeRoomReadyPad(), ModBlocks.RAID_READY_PAD.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(RaidArena.safeRoomEnderChest(), Blocks.ENDER_CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(RaidArena.safeRoomExitPortal(), ModBlocks.RAID_EXIT_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Rows of wall above the floor for a map form; other forms get a single row. */
    static int wallHeightFor(@Nullable String form) {
        // A null form is mapped to the empty string because a switch on a null String throws. It
        // then takes the default branch.
        return switch (form == null ? "" : form) {
            case "enclosed_dungeon" -> 2;
            case "underground_cave" -> 6;
            default -> 1;
        };
    }

    /** Does this form get a ceiling over its rooms? */
    static boolean hasCeiling(@Nullable String form) {
        // Calling equals on the literals makes a null form simply false.
        return "enclosed_dungeon".equals(form) || "underground_cave".equals(form);
    }

    /** Gives region 0 the theme palette and rotates the roles for the others, so each region reads differently. */
    private static RegionPalette regionPalette(int region, int regionCount, BlockState floor, BlockState wall, BlockState accent) {
        // Region 2, for example, uses the theme accent as its floor, the floor as its wall and the
        // wall as its accent. Indices 4 and up take the default branch and reuse the theme
        // palette.
        return switch (Math.floorMod(region, regionCount)) {
            case 1 -> new RegionPalette(wall, accent, floor);
            case 2 -> new RegionPalette(accent, floor, wall);
            case 3 -> new RegionPalette(floor, accent, wall);
            default -> new RegionPalette(floor, wall, accent);
        };
    }

    /** Builds one storey of one region: floor and foundation, room walls, the optional ceiling and door openings. */
    private static void buildLayer(ServerLevel level, RaidArena.Bounds bounds, RaidLayoutBuilder.RaidLayout layout,
            RegionPalette palette, int formHeight, boolean ceiling) {
        // The layer Y is read from the first room, so a layout must hold at least one room. All
        // its rooms are assumed to share that layer.
        int layer = layout.rooms().get(0).layer();
        // Worked example: layer 64 with formHeight 2 gives wall rows 64 and 65, the accent cap at
        // 66 and, for ceiling forms, a ceiling at 67.
        int wallTop = layer + formHeight;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The floor and foundation cover the whole region bounds, not just the rooms, so the
        // ground between rooms is also paved.
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                level.setBlock(cursor.set(x, layer - 1, z), palette.floor(), Block.UPDATE_CLIENTS);
                for (int depth = 1; depth <= FOUNDATION_DEPTH; depth++) {
                    level.setBlock(cursor.set(x, layer - 1 - depth, z), palette.wall(), Block.UPDATE_CLIENTS);
                }
            }
        }
        for (RaidRoom room : layout.rooms()) {
            for (int x = room.minX(); x <= room.maxX(); x++) {
                for (int z = room.minZ(); z <= room.maxZ(); z++) {
                    // Only the rectangle's outline gets walls. Each room is an open box whose
                    // walls the doors are cut through afterwards.
                    boolean rim = x == room.minX() || x == room.maxX() || z == room.minZ() || z == room.maxZ();
                    if (rim) {
                        for (int y = layer; y < wallTop; y++) {
                            level.setBlock(cursor.set(x, y, z), palette.wall(), Block.UPDATE_CLIENTS);
                        }
                        level.setBlock(cursor.set(x, wallTop, z), palette.accent(), Block.UPDATE_CLIENTS);
                    }
                    // The ceiling covers every cell of the room, including the rim, one row above
                    // the accent cap.
                    if (ceiling) {
                        level.setBlock(cursor.set(x, wallTop + 1, z), palette.wall(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // Doors are cut after the walls so their air wins. They are DOOR_HEIGHT rows tall from the
        // floor, so any taller wall and the cap stay above the opening.
        for (RaidLayoutBuilder.Door door : layout.doors()) {
            for (int x = door.minX(); x <= door.maxX(); x++) {
                for (int z = door.minZ(); z <= door.maxZ(); z++) {
                    for (int y = layer; y < layer + DOOR_HEIGHT; y++) {
                        level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /** Links the four regions with corridors: 0-1 and 2-3 along X, 0-2 and 1-3 along Z. */
    private static void connectRegions(ServerLevel level, RaidGeometry geometry, RegionPalette[] palettes, int formHeight) {
        // Uses regions 0 to 3 and palettes 0 to 3, so the geometry must have at least four regions
        // laid out as a 2x2 grid. Each corridor takes the palette of its lower-numbered region.
        carveCorridor(level, geometry, true, 0, 1, palettes[0], formHeight);
        carveCorridor(level, geometry, true, 2, 3, palettes[2], formHeight);
        carveCorridor(level, geometry, false, 0, 2, palettes[0], formHeight);
        carveCorridor(level, geometry, false, 1, 3, palettes[1], formHeight);
    }

    /** Carves a corridor between two regions on the main layer, with rails and marked entrances at both ends. */
    private static void carveCorridor(ServerLevel level, RaidGeometry geometry, boolean alongX, int regionA, int regionB,
            RegionPalette palette, int formHeight) {
        // Corridors exist only on the main layer; other layers are joined through the stairwells.
        int layer = RegionGeometry.MAIN_LAYER_Y;
        int wallTop = layer + formHeight;
        RaidArena.Bounds boundsA = geometry.regionBounds(regionA);
        RaidArena.Bounds boundsB = geometry.regionBounds(regionB);
        BlockPos centerA = geometry.regionCenter(regionA);
        int minX;
        int maxX;
        int minZ;
        int maxZ;
        if (alongX) {
            // The corridor reaches two cells past each facing edge. For example, A's maxX 30 and
            // B's minX 40 give X from 28 to 42, three columns inside each region.
            minX = boundsA.maxX() - 2;
            maxX = boundsB.minX() + 2;
            // The cross-axis position follows region A's centre only. The corridor enters B along
            // A's centre line wherever that falls on B's edge.
            minZ = centerA.getZ() - CORRIDOR_HALF;
            maxZ = centerA.getZ() + CORRIDOR_HALF;
        } else {
            minX = centerA.getX() - CORRIDOR_HALF;
            maxX = centerA.getX() + CORRIDOR_HALF;
            minZ = boundsA.maxZ() - 2;
            maxZ = boundsB.minZ() + 2;
        }
        // The paving is one cell wider on each side across the corridor, so the rails stand on
        // floor.
        int paveMinX = alongX ? minX : minX - 1;
        int paveMaxX = alongX ? maxX : maxX + 1;
        int paveMinZ = alongX ? minZ - 1 : minZ;
        int paveMaxZ = alongX ? maxZ + 1 : maxZ;
        pave(level, palette, layer, paveMinX, paveMaxX, paveMinZ, paveMaxZ);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The air is DOOR_HEIGHT rows tall, cutting through any room rim in the overlap with each
        // region.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = layer; y < layer + DOOR_HEIGHT; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Rails line both paved edges. Cells inside any region are skipped so the rails never add
        // walls inside a region.
        if (alongX) {
            for (int x = minX; x <= maxX; x++) {
                rail(level, geometry, x, paveMinZ, layer, wallTop, palette);
                rail(level, geometry, x, paveMaxZ, layer, wallTop, palette);
            }
        } else {
            for (int z = minZ; z <= maxZ; z++) {
                rail(level, geometry, paveMinX, z, layer, wallTop, palette);
                rail(level, geometry, paveMaxX, z, layer, wallTop, palette);
            }
        }
        // The entrance at A's far edge uses inward -1, so its carpet lies back inside A. The one
        // at B's near edge uses +1. Both span three cells around A's centre line.
        markEntrance(level, alongX, alongX ? boundsA.maxX() : boundsA.maxZ(), (alongX ? centerA.getZ() : centerA.getX()) - 1,
                (alongX ? centerA.getZ() : centerA.getX()) + 1, -1, layer, wallTop);
        markEntrance(level, alongX, alongX ? boundsB.minX() : boundsB.minZ(), (alongX ? centerA.getZ() : centerA.getX()) - 1,
                (alongX ? centerA.getZ() : centerA.getX()) + 1, 1, layer, wallTop);
    }

    /**
     * Lays floor one row below the layer with the foundation under it, the same courses buildLayer
     * uses.
     */
    private static void pave(ServerLevel level, RegionPalette palette, int layer, int minX, int maxX, int minZ, int maxZ) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.setBlock(cursor.set(x, layer - 1, z), palette.floor(), Block.UPDATE_CLIENTS);
                for (int depth = 1; depth <= FOUNDATION_DEPTH; depth++) {
                    level.setBlock(cursor.set(x, layer - 1 - depth, z), palette.wall(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** One wall column along a corridor's side; cells that land inside a region are skipped. */
    private static void rail(ServerLevel level, RaidGeometry geometry, int x, int z, int layer, int wallTop, RegionPalette palette) {
        // Without this check, a rail along the part of a corridor that overlaps a region would
        // wall off the room cells there.
        if (insideAnyRegion(geometry, x, z)) {
            return;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = layer; y < wallTop; y++) {
            level.setBlock(cursor.set(x, y, z), palette.wall(), Block.UPDATE_CLIENTS);
        }
        level.setBlock(cursor.set(x, wallTop, z), palette.accent(), Block.UPDATE_CLIENTS);
    }

    /**
     * A linear scan over all regions; it is called once per rail cell.
     */
    private static boolean insideAnyRegion(RaidGeometry geometry, int x, int z) {
        for (int region = 0; region < geometry.regionCount(); region++) {
            if (geometry.regionBounds(region).contains(x, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frames a corridor opening with blue stained glass jambs and lintel, and lays two rows of blue carpet
     * on the {@code inward} side.
     */
    private static void markEntrance(ServerLevel level, boolean alongX, int wallCoord, int spanLow, int spanHigh, int inward,
            int layer, int wallTop) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The span runs one cell past each end, and those two outer cells are the jambs. With
        // spanLow 9 and spanHigh 11, the jambs at 8 and 12 run from layer to wallTop.
        for (int span = spanLow - 1; span <= spanHigh + 1; span++) {
            boolean jamb = span < spanLow || span > spanHigh;
            for (int y = layer; y <= wallTop; y++) {
                // The opening cells get glass only from layer+DOOR_HEIGHT up to wallTop, which
                // forms the lintel. With formHeight 1, wallTop is layer+1, so there is no lintel
                // and only the jambs appear.
                if (!jamb && y < layer + DOOR_HEIGHT) {
                    continue;
                }
                level.setBlock(cursor.set(alongX ? wallCoord : span, y, alongX ? span : wallCoord),
                        Blocks.BLUE_STAINED_GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Carpet sits on the floor row, one and two cells from the wall coordinate in the inward
        // direction, across the opening's width.
        for (int span = spanLow; span <= spanHigh; span++) {
            for (int step = 1; step <= 2; step++) {
                int coord = wallCoord + inward * step;
                level.setBlock(cursor.set(alongX ? coord : span, layer, alongX ? span : coord),
                        Blocks.BLUE_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** The way in from the map's west edge into region 0, with a portal near the map anchor. */
    private static void buildEntryWay(ServerLevel level, RaidGeometry geometry, RegionPalette[] palettes, int formHeight) {
        int layer = RegionGeometry.MAIN_LAYER_Y;
        int wallTop = layer + formHeight;
        RegionPalette palette = palettes[0];
        RaidArena.Bounds region = geometry.regionBounds(0);
        int centerZ = geometry.regionCenter(0).getZ();
        // The map's western edge, where the end wall is built.
        int westX = geometry.mapCenterX() - geometry.mapRadius();
        // The entry way extends three columns into region 0, the same overlap the corridors use.
        int eastX = region.minX() + 2;
        int minZ = centerZ - CORRIDOR_HALF;
        int maxZ = centerZ + CORRIDOR_HALF;

        pave(level, palette, layer, westX, eastX, minZ - 1, maxZ + 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = westX; x <= eastX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = layer; y < layer + DOOR_HEIGHT; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // The end wall spans the carved width plus both rail rows, closing the western end.
        for (int z = minZ - 1; z <= maxZ + 1; z++) {
            for (int y = layer; y < wallTop; y++) {
                level.setBlock(cursor.set(westX, y, z), palette.wall(), Block.UPDATE_CLIENTS);
            }
            level.setBlock(cursor.set(westX, wallTop, z), palette.accent(), Block.UPDATE_CLIENTS);
        }
        // Like the corridor rails, cells inside a region are skipped, so only the part outside
        // region 0 gets side walls.
        for (int x = westX; x <= eastX; x++) {
            rail(level, geometry, x, minZ - 1, layer, wallTop, palette);
            rail(level, geometry, x, maxZ + 1, layer, wallTop, palette);
        }
        // The marked opening into region 0.
        markEntrance(level, true, region.minX(), centerZ - 1, centerZ + 1, 1, layer, wallTop);
        // Two blocks toward -Z of the map anchor.
        BlockPos anchor = geometry.mapAnchor().offset(0, 0, -2);
        level.setBlock(anchor, ModBlocks.RAID_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Picks the stairwell centre in the region's largest room: the cell closest to the room's centre that
     * leaves room for the rail ring and lies more than 8 blocks from the region centre. When no cell of it
     * qualifies, the other rooms are tried, largest first; falls back to the largest room's centre.
     */
    private static BlockPos stairCenter(RaidGeometry geometry, int region, RaidLayoutBuilder.RaidLayout layout) {
        BlockPos regionCenter = geometry.regionCenter(region);
        List<RaidRoom> largestFirst = new ArrayList<>(layout.rooms());
        // A copy is sorted so the layout's own room order stays unchanged.
        largestFirst.sort(Comparator.comparingInt(RaidRoom::area).reversed());
        for (RaidRoom room : largestFirst) {
            BlockPos center = room.center();
            // For example, a room from X 10 to 30 gives candidates from 14 to 26. A 7x7 rail ring
            // around any of them then spans at most 11 to 29, inside the walls at 10 and 30.
            int loX = room.minX() + STAIR_RAIL_HALF + 1;
            int hiX = room.maxX() - STAIR_RAIL_HALF - 1;
            int loZ = room.minZ() + STAIR_RAIL_HALF + 1;
            int hiZ = room.maxZ() - STAIR_RAIL_HALF - 1;
            BlockPos best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int x = loX; x <= hiX; x++) {
                for (int z = loZ; z <= hiZ; z++) {
                    // Cells within Chebyshev distance 8 of the region centre are skipped.
                    if (Math.max(Math.abs(x - regionCenter.getX()), Math.abs(z - regionCenter.getZ())) <= 8) {
                        continue;
                    }
                    // Distance is Chebyshev to the room centre. The strict comparison keeps the
                    // first cell found on ties, which is the lowest X and then the lowest Z.
                    int distance = Math.max(Math.abs(x - center.getX()), Math.abs(z - center.getZ()));
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new BlockPos(x, RegionGeometry.MAIN_LAYER_Y, z);
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return layout.largestRoom().center();
    }

    /**
     * A spiral stairwell per region: an open shaft dug down from the main layer, a solid core, one step
     * per ring cell winding downwards, and a low wall around the top except at the entry and doorways.
     */
    private static void buildStairs(ServerLevel level, RaidLayoutBuilder.RaidLayout[] layouts, BlockPos[] stairs,
            RegionPalette[] palettes) {
        // The shaft reaches 16 rows below the main layer, one row for each of the 16 ring steps
        // with half 2.
        int top = RegionGeometry.MAIN_LAYER_Y;
        int bottom = top - 16;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // With half 2 the ring has 16 cells around the 5x5 shaft, so the steps sit in the cells
        // outside the 3x3 core.
        int[][] ring = stairRing(STAIR_SHAFT_HALF);
        for (int region = 0; region < layouts.length; region++) {
            BlockPos shaft = stairs[region];
            RegionPalette palette = palettes[region];
            int centerX = shaft.getX();
            int centerZ = shaft.getZ();
            // The 5x5 shaft is cleared from the bottom to one row above the main layer, which
            // removes the main floor and any floors of lower layers inside it.
            for (int x = centerX - STAIR_SHAFT_HALF; x <= centerX + STAIR_SHAFT_HALF; x++) {
                for (int z = centerZ - STAIR_SHAFT_HALF; z <= centerZ + STAIR_SHAFT_HALF; z++) {
                    for (int y = bottom; y <= top + 1; y++) {
                        level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            // A solid 3x3 core for the steps to wind around.
            for (int x = centerX - 1; x <= centerX + 1; x++) {
                for (int z = centerZ - 1; z <= centerZ + 1; z++) {
                    for (int y = bottom; y < top; y++) {
                        level.setBlock(cursor.set(x, y, z), palette.wall(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            // Step i goes to ring cell i at top-1-i. Step 0 is at offset (-2,-2) just below the
            // main layer, and step 15 is at the bottom. Consecutive steps are adjacent and each
            // one drops a row.
            for (int step = 0; step < ring.length; step++) {
                level.setBlock(cursor.set(centerX + ring[step][0], top - 1 - step, centerZ + ring[step][1]),
                        palette.accent(), Block.UPDATE_CLIENTS);
            }
            RaidLayoutBuilder.RaidLayout layout = layouts[region];
            for (int x = centerX - STAIR_RAIL_HALF; x <= centerX + STAIR_RAIL_HALF; x++) {
                for (int z = centerZ - STAIR_RAIL_HALF; z <= centerZ + STAIR_RAIL_HALF; z++) {
                    // Only cells on the 7x7 perimeter get rail. Those within one cell of the top
                    // step are left open as the entry. With ring[0] at (-2,-2), the gaps are
                    // (-3,-3), (-3,-2), (-3,-1), (-2,-3) and (-1,-3).
                    if (Math.max(Math.abs(x - centerX), Math.abs(z - centerZ)) != STAIR_RAIL_HALF
                            || Math.max(Math.abs(x - (centerX + ring[0][0])), Math.abs(z - (centerZ + ring[0][1]))) <= 1) {
                        continue;
                    }
                    // Rails are added only on air and away from doors, so existing room walls and
                    // door openings are left as they are.
                    if (!isDoorway(layout, x, z) && level.getBlockState(cursor.set(x, top, z)).isAir()) {
                        level.setBlock(cursor.set(x, top, z), palette.wall(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /** The perimeter of a (2*half+1)^2 square, ordered so consecutive cells are adjacent (a climbable ring). */
    private static int[][] stairRing(int half) {
        // The capacity matches the perimeter size: a side of 2h+1 gives 8h cells. Half 2 gives
        // 5+4+4+3 = 16.
        List<int[]> ring = new ArrayList<>(8 * half);
        for (int z = -half; z <= half; z++) {
            ring.add(new int[]{-half, z});
        }
        for (int x = -half + 1; x <= half; x++) {
            ring.add(new int[]{x, half});
        }
        for (int z = half - 1; z >= -half; z--) {
            ring.add(new int[]{half, z});
        }
        // The last run stops before -half so the starting corner is not repeated. Its final cell
        // sits next to the first, closing the ring.
        for (int x = half - 1; x > -half; x--) {
            ring.add(new int[]{x, -half});
        }
        return ring.toArray(new int[0][]);
    }

    /** A vault room per region: an iron door with buttons on both sides, a portal anchor and a transfer crate. */
    private static void buildVaults(ServerLevel level, RaidGeometry geometry, RegionPalette[] palettes) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int layer = RegionGeometry.MAIN_LAYER_Y;
        int floorY = layer - 1;
        // The interior is two rows tall. The ceiling row is also the top of the cleared volume.
        int ceilingY = layer + DOOR_HEIGHT;
        int half = RegionGeometry.VAULT_HALF;
        for (int region = 0; region < geometry.regionCount(); region++) {
            BlockPos center = geometry.vaultCenter(region);
            RegionPalette palette = palettes[region];
            int cx = center.getX();
            int cz = center.getZ();
            // The door sits in the middle of the west wall at (westX, cz).
            int westX = cx - half;
            // Clears the vault interior and a narrow approach west of the door.
            for (int x = westX - VAULT_APPROACH_LENGTH; x <= cx + half; x++) {
                int zSpan = x < westX ? CORRIDOR_HALF - 1 : half - 1;
                for (int z = cz - zSpan; z <= cz + zSpan; z++) {
                    for (int y = layer; y <= ceilingY; y++) {
                        level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            // Floor, ceiling and walls all round, leaving the door cell open.
            for (int x = westX; x <= cx + half; x++) {
                for (int z = cz - half; z <= cz + half; z++) {
                    level.setBlock(cursor.set(x, floorY, z), palette.floor(), Block.UPDATE_CLIENTS);
                    boolean rim = Math.max(Math.abs(x - cx), Math.abs(z - cz)) == half;
                    if (rim) {
                        for (int y = layer; y < ceilingY; y++) {
                            // The door cell is skipped so both door halves can be placed there.
                            if (x == westX && z == cz) {
                                continue;
                            }
                            level.setBlock(cursor.set(x, y, z), palette.wall(), Block.UPDATE_CLIENTS);
                        }
                    }
                    level.setBlock(cursor.set(x, ceilingY, z), palette.accent(), Block.UPDATE_CLIENTS);
                }
            }
            // An iron door does not open by hand, so the buttons placed beside it are what open
            // it.
            BlockState lowerDoor = Blocks.IRON_DOOR.defaultBlockState()
                    .setValue(DoorBlock.FACING, Direction.EAST)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
            level.setBlock(cursor.set(westX, layer, cz), lowerDoor, Block.UPDATE_ALL);
            level.setBlock(cursor.set(westX, layer + 1, cz), lowerDoor.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
            // Floor buttons on both sides of the door.
            BlockState button = Blocks.STONE_BUTTON.defaultBlockState()
                    .setValue(FaceAttachedHorizontalDirectionalBlock.FACE, AttachFace.FLOOR)
                    .setValue(FaceAttachedHorizontalDirectionalBlock.FACING, Direction.EAST);
            // One button stands in the approach outside and one inside the vault, so the door can
            // be opened from either side.
            level.setBlock(cursor.set(westX - 1, layer, cz), button, Block.UPDATE_ALL);
            level.setBlock(cursor.set(westX + 1, layer, cz), button, Block.UPDATE_ALL);
            // Placed last so they replace any floor or wall at their positions.
            level.setBlock(geometry.vaultAnchor(region), ModBlocks.RAID_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(geometry.vaultCrate(region), ModBlocks.TRANSFER_CRATE.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static boolean isDoorway(RaidLayoutBuilder.RaidLayout layout, int x, int z) {
        for (RaidLayoutBuilder.Door door : layout.doors()) {
            if (door.covers(x, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deterministic container placement: eligible room floor tiles are shuffled with {@code seed} and
     * filled in order with the containers {@link RaidDifficulty#containerCounts()} asks for. Requested,
     * placed and conflicting counts are logged.
     */
    private static void placeContainers(ServerLevel level, RaidGeometry geometry, String size, RaidLayoutBuilder.RaidLayout[] layouts,
            BlockPos[] stairs, RaidTheme theme, RaidDifficulty difficulty, long seed, @Nullable BlockState chest) {
        // On the main layer, tiles near a vault and in front of its door are skipped.
        List<BlockPos> pool = new ArrayList<>();
        // The pool collects interior room tiles from every layer of every region. The rim is
        // skipped so containers never replace walls.
        for (int region = 0; region < geometry.regionCount(); region++) {
            BlockPos vault = geometry.vaultCenter(region);
            BlockPos shaft = stairs[region];
            for (int layer : geometry.layerYs()) {
                RaidLayoutBuilder.RaidLayout layout = layouts[region].withLayer(layer);
                for (RaidRoom room : layout.rooms()) {
                    for (int x = room.minX() + 1; x <= room.maxX() - 1; x++) {
                        for (int z = room.minZ() + 1; z <= room.maxZ() - 1; z++) {
                            // On the main layer, tiles within Chebyshev distance
                            // VAULT_RESERVE_RADIUS of the vault centre are skipped.
                            if (layer == RegionGeometry.MAIN_LAYER_Y
                                    && Math.max(Math.abs(x - vault.getX()), Math.abs(z - vault.getZ())) <= VAULT_RESERVE_RADIUS) {
                                continue;
                            }
                            // This also skips the three-column strip in front of the vault door,
                            // three cells wide. With VAULT_HALF 4 and vault X 100, that is X 93 to
                            // 95. The radius check already covers 95, so this adds 93 and 94.
                            if (layer == RegionGeometry.MAIN_LAYER_Y && Math.abs(z - vault.getZ()) <= 1
                                    && x >= vault.getX() - RegionGeometry.VAULT_HALF - VAULT_APPROACH_LENGTH
                                    && x <= vault.getX() - RegionGeometry.VAULT_HALF - 1) {
                                continue;
                            }
                            // Stairwells and doorways stay clear.
                            if (Math.max(Math.abs(x - shaft.getX()), Math.abs(z - shaft.getZ())) <= STAIR_CLEARANCE
                                    || nearDoorway(layout, x, z)) {
                                continue;
                            }
                            pool.add(new BlockPos(x, layer, z));
                        }
                    }
                }
            }
        }
        // The same seed and the same pool order always give the same shuffled order, so rebuilds
        // place containers on the same tiles.
        Util.shuffle(pool, RandomSource.create(seed));

        // One queue entry per requested container, in kind order.
        List<RaidLootGenerator.Kind> queue = new ArrayList<>();
        // Counts are indexed by the Kind enum's ordinal, so containerCounts must have at least one
        // entry per kind. The queue lists all of one kind before the next.
        RaidLootGenerator.Kind[] kinds = RaidLootGenerator.Kind.values();
        int[] counts = difficulty.containerCounts();
        for (int tier = 0; tier < kinds.length; tier++) {
            for (int count = 0; count < counts[tier]; count++) {
                queue.add(kinds[tier]);
            }
        }
        List<BlockPos> placed = new ArrayList<>(queue.size());
        int index = 0;
        for (RaidLootGenerator.Kind kind : queue) {
            BlockPos target = null;
            // The pool index is shared across the whole queue, so each tile is tried at most once.
            // A rejected tile is never retried for a later kind.
            while (index < pool.size()) {
                BlockPos candidate = pool.get(index++);
                // A tile qualifies only with air at the tile, a non-air block below and air above.
                if (level.getBlockState(candidate).isAir()
                        && !level.getBlockState(candidate.below()).isAir()
                        && level.getBlockState(candidate.above()).isAir()) {
                    target = candidate;
                    break;
                }
            }
            // Once the pool runs out, the rest of the queue is dropped and appears in the log as
            // requested but not placed.
            if (target == null) {
                break;
            }
            // A false result still uses up the tile. Nothing is counted, and the next kind draws
            // the next tile.
            if (placeOne(level, target, kind, theme, difficulty, seed, chest)) {
                placed.add(target);
            }
        }
        // The air-above check looks at the state before each placement, so a later container can
        // land on top of an earlier one. The lower one then fails the headroom check and counts as
        // a conflict.
        int conflicts = 0;
        for (BlockPos pos : placed) {
            if (level.getBlockState(pos).isAir()
                    || level.getBlockState(pos.below()).isAir()
                    || !level.getBlockState(pos.above()).isAir()) {
                conflicts++;
            }
        }
        StealInDimsMod.LOGGER.info("Raid containers for a {} map: {} requested, {} placed, {} conflicts",
                size, queue.size(), placed.size(), conflicts);
    }

    /** Is the tile within {@link #DOOR_CLEARANCE} of any door? */
    private static boolean nearDoorway(RaidLayoutBuilder.RaidLayout layout, int x, int z) {
        // Proximity is whatever Door.distance reports, compared against DOOR_CLEARANCE.
        for (RaidLayoutBuilder.Door door : layout.doors()) {
            if (door.distance(x, z) <= DOOR_CLEARANCE) {
                return true;
            }
        }
        return false;
    }

    /** Places one container of {@code kind}, filled from loot seeded by the run seed and position. */
    static boolean placeOne(ServerLevel level, BlockPos pos, RaidLootGenerator.Kind kind, RaidTheme theme,
            RaidDifficulty difficulty, long seed, @Nullable BlockState chest) {
        // Forking by position makes each container's loot depend only on the seed and its
        // position, not on the order containers are placed.
        RandomSource random = RandomSource.create(seed).forkPositional().at(pos);
        List<ItemStack> contents = RaidLootGenerator.contents(theme, difficulty, kind, random);
        // Empty loot places nothing and returns false.
        if (contents.isEmpty()) {
            return false;
        }
        return switch (kind) {
            // The pot is placed without any of the generated contents.
            case POT -> {
                level.setBlock(pos, Blocks.DECORATED_POT.defaultBlockState(), Block.UPDATE_ALL);
                yield true;
            }
            case BARREL -> fillBarrel(level, pos, contents);
            // Any other kind tries a tinted chest. If the chest is unavailable or cannot be
            // filled, it becomes a barrel with the same contents at the same position.
            default -> (chest != null && fillChest(level, pos, chest, tintFor(kind), contents)) || fillBarrel(level, pos, contents);
        };
    }

    /**
     * Kinds without their own tint, and any added later, use TINT_ACCENT.
     */
    private static int tintFor(RaidLootGenerator.Kind kind) {
        return switch (kind) {
            case BLUE -> TINT_BLUE;
            case PURPLE -> TINT_PURPLE;
            case GOLD -> TINT_GOLD;
            default -> TINT_ACCENT;
        };
    }

    private static boolean fillBarrel(ServerLevel level, BlockPos pos, List<ItemStack> contents) {
        level.setBlock(pos, Blocks.BARREL.defaultBlockState(), Block.UPDATE_ALL);
        // If the block entity is missing or of another type, false is returned after the barrel
        // block is already placed.
        if (!(level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel)) {
            return false;
        }
        int slot = 0;
        for (ItemStack stack : contents) {
            // Stacks beyond the barrel's slot count are dropped.
            if (slot >= barrel.getContainerSize()) {
                break;
            }
            barrel.setItem(slot++, stack.copy());
        }
        // Marks the block entity changed so the new items are saved.
        barrel.setChanged();
        return true;
    }

    /** Fills a Sophisticated Storage chest through reflection, tinted so each kind is distinguishable. */
    private static boolean fillChest(ServerLevel level, BlockPos pos, BlockState state, int tint, List<ItemStack> contents) {
        // The block is set first so its block entity exists for the lookups below.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return false;
        }
        try {
            // Each method is looked up at runtime on the block entity's class. A missing method
            // makes invoke return null instead of throwing.
            Object wrapper = invoke(findMethod(blockEntity.getClass(), "getStorageWrapper"), blockEntity);
            if (wrapper != null) {
                invoke(findMethod(wrapper.getClass(), "getNumberOfInventorySlots"), wrapper);
            }
            // The null is wrapped in an Object array so varargs passes one null direction
            // argument, not a null argument array.
            Object handler = invoke(findMethod(blockEntity.getClass(), "getExternalItemHandler", Direction.class), blockEntity, new Object[] {null});
            if (handler == null) {
                return false;
            }
            var getSlots = findMethod(handler.getClass(), "getSlots");
            var insert = findMethod(handler.getClass(), "insertItem", int.class, ItemStack.class, boolean.class);
            if (getSlots == null || insert == null) {
                return false;
            }
            // The boxed result is unboxed to int. A null here would throw and fall into the catch
            // below.
            int size = (int) invoke(getSlots, handler);
            if (size <= 0) {
                return false;
            }
            int slot = 0;
            for (ItemStack stack : contents) {
                if (slot >= size) {
                    break;
                }
                // Inserts for real (simulate false). Any remainder the handler returns is not
                // used.
                insert.invoke(handler, slot++, stack.copy(), false);
            }
            // The chest's colours are set to the kind's tint and TINT_ACCENT after the items go
            // in.
            invoke(findMethod(wrapper.getClass(), "setColors", int.class, int.class), wrapper, tint, TINT_ACCENT);
            invoke(findMethod(blockEntity.getClass(), "setUpdateBlockRender"), blockEntity);
            // Sends the new render state to clients, so the tint shows without a reload.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            blockEntity.setChanged();
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // A missing or changed API leaves the caller to fall back to a barrel.
            StealInDimsMod.LOGGER.debug("Sophisticated Storage chest at {} stayed empty: {}", pos, exception.toString());
            return false;
        }
    }

    @Nullable
    static BlockState chestState() {
        // Null when the level's block registry has no block under the chest id.
        return BuiltInRegistries.BLOCK.getOptional(SOPHISTICATED_CHEST).map(Block::defaultBlockState).orElse(null);
    }

    private static @Nullable Method findMethod(Class<?> type, String name, Class<?>... parameters) {
        // getDeclaredMethod finds non-public methods, but only on the exact class, so the
        // superclass chain is walked.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name, parameters);
                makeAccessible(method);
                return method;
            } catch (NoSuchMethodException ignored) {
                // Continue through the superclass chain.
            }
        }
        // getMethod is the last attempt; it also finds public methods declared on interfaces.
        try {
            Method method = type.getMethod(name, parameters);
            makeAccessible(method);
            return method;
        } catch (NoSuchMethodException missing) {
            return null;
        }
    }

    private static void makeAccessible(Method method) {
        try {
            // setAccessible can throw a RuntimeException under module access rules. The method is
            // still returned, since a public method can be called without it.
            method.setAccessible(true);
        } catch (RuntimeException ignored) {
            // The method can still work when it is already accessible.
        }
    }

    /**
     * A null method gives a null result instead of an exception, so a missing optional method can
     * be skipped.
     */
    private static @Nullable Object invoke(@Nullable Method method, Object target, Object... arguments) throws ReflectiveOperationException {
        return method == null ? null : method.invoke(target, arguments);
    }

    /** Looks up a theme block id; unknown ids use the fallback rather than leaving holes in the arena. */
    static BlockState resolve(@Nullable ResourceLocation id, BlockState fallback) {
        // For example, a theme floor id that matches no block gives STONE_BRICKS for the floor.
        return BuiltInRegistries.BLOCK.getOptional(id).map(Block::defaultBlockState).orElse(fallback);
    }
}
