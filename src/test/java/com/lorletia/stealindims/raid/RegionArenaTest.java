/*
 * Checks the arena a raid builds across its regions. One test departs through a real
 * StartRaidPayload; another calls RaidArenaBuilder and RaidTraps directly with a fixed seed; both
 * scan the built blocks and compare them with layouts rebuilt from RaidLayoutBuilder using the
 * same per-region seeds. scan walks each floor layer of the map square and sorts what it finds
 * into containers, armed pressure plates, tripwire hooks and pistons, while checking that barrel
 * loot is marked. layoutOf and regionOf match a found block to its region's rooms and doors. A
 * third test checks the layout builder alone for tiling, room sizes, door widths and connectivity,
 * tracking joined rooms with a small union-find.
 */
package com.lorletia.stealindims.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.net.StartRaidPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class RegionArenaTest {

    /**
     * Found positions grouped by kind, plus whether every barrel's loot passed the mark check.
     */
    private record Scan(List<BlockPos> containers, List<BlockPos> plates, List<BlockPos> hooks, List<BlockPos> pistons,
            boolean lootMarked) {
    }

    private static Scan scan(ServerLevel level, RaidGeometry geometry) {
        // Records are immutable, so this one only gathers the lists; the mark result is kept in a
        // local and put into a new record at the end.
        Scan scan = new Scan(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true);
        boolean marked = true;
        int radius = geometry.mapRadius();
        for (int layer : geometry.layerYs()) {
            // x spans mapCenterX ± radius, but z spans -radius to radius, so the map square is
            // taken to be centred on z 0.
            for (BlockPos at : BlockPos.betweenClosed(new BlockPos(geometry.mapCenterX() - radius, layer, -radius),
                    new BlockPos(geometry.mapCenterX() + radius, layer, radius))) {
                // betweenClosed hands out one mutable position that changes on each step, so it is
                // copied before being stored in a list.
                BlockPos pos = at.immutable();
                var state = level.getBlockState(pos);
                if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) {
                    // Slot 0 must hold something, so an empty barrel fails the check just as an
                    // unmarked stack does.
                    marked &= !barrel.getItem(0).isEmpty();
                    for (int slot = 0; slot < barrel.getContainerSize(); slot++) {
                        ItemStack stack = barrel.getItem(slot);
                        marked &= stack.isEmpty() || RaidLootMark.isMarked(stack);
                    }
                }
                if (state.is(Blocks.BARREL) || state.is(Blocks.DECORATED_POT)) {
                    scan.containers().add(pos);
                } else if (state.is(Blocks.TRIPWIRE_HOOK)) {
                    scan.hooks().add(pos);
                } else if (state.is(Blocks.PISTON)) {
                    scan.pistons().add(pos);
                } else if (state.is(Blocks.OAK_PRESSURE_PLATE) && level.getBlockEntity(pos.below()) instanceof DispenserBlockEntity d
                        && d.getItem(0).is(Items.ARROW)) {
                    scan.plates().add(pos);
                }
            }
        }
        return new Scan(scan.containers(), scan.plates(), scan.hooks(), scan.pistons(), marked);
    }

    private static RaidLayoutBuilder.RaidLayout layoutOf(RaidGeometry geometry, RaidTheme.RaidMap map, long seed, int region) {
        // seedFor derives the region's seed from the raid seed and region index, so this rebuild
        // must reproduce the layout the arena builder used.
        return RaidLayoutBuilder.build(geometry.regionBounds(region), map.layout(), RaidArenaBuilder.seedFor(seed, region));
    }

    private static int regionOf(RaidGeometry geometry, BlockPos pos) {
        for (int region = 0; region < geometry.regionCount(); region++) {
            if (geometry.regionBounds(region).contains(pos.getX(), pos.getZ())) {
                return region;
            }
        }
        // A position outside every region fails the test, with the position as the message.
        throw new AssertionError(pos);
    }

    /** Job 7: departing for Old Vaults builds vaults, portals, walls with open doorways, marked loot and traps. */
    @Test
    void departingBuildsTheRegionArena() {
        ServerPlayer player = TestHost.join(TestHost.server(), "Vera");
        PacketDistributor.sendToServer(new StartRaidPayload(RaidDifficulty.C.ordinal(), "old_vaults"));
        RaidSession session = RaidSessionManager.sessionOf(player);
        ServerLevel raid = player.serverLevel();
        RaidGeometry geometry = session.geometry();
        // The map portal stands two blocks toward negative z from the map anchor.
        assertTrue(raid.getBlockState(geometry.mapAnchor().offset(0, 0, -2)).is(ModBlocks.RAID_PORTAL.get()));
        for (int region = 0; region < geometry.regionCount(); region++) {
            BlockPos vault = geometry.vaultCenter(region);
            assertTrue(raid.getBlockState(geometry.vaultCrate(region)).is(ModBlocks.TRANSFER_CRATE.get()));
            assertTrue(raid.getBlockState(geometry.vaultAnchor(region)).is(ModBlocks.RAID_PORTAL.get()));
            assertTrue(raid.getBlockState(vault.offset(-4, 0, 0)).is(Blocks.IRON_DOOR));
            RaidArena.Bounds bounds = geometry.regionBounds(region);
            for (int layer : geometry.layerYs()) {
                // Opposite corners of the region, one block above each layer, must be solid, so
                // the boundary wall stands at both ends.
                assertFalse(raid.getBlockState(new BlockPos(bounds.minX(), layer + 1, bounds.minZ())).isAir());
                assertFalse(raid.getBlockState(new BlockPos(bounds.maxX(), layer + 1, bounds.maxZ())).isAir());
                for (RaidLayoutBuilder.Door door : layoutOf(geometry, session.map(), session.seed(), region).doors()) {
                    // The doorway's middle comes from integer halves of its extents; a door
                    // spanning x 10 to 12 and z 5 to 5 is checked at x 11, z 5.
                    BlockPos middle = new BlockPos((door.minX() + door.maxX()) / 2, layer + 1, (door.minZ() + door.maxZ()) / 2);
                    // Doors within distance 4 of the vault centre need not be open; every other
                    // doorway must be air at its middle on each layer.
                    assertTrue(door.distance(vault.getX(), vault.getZ()) <= 4 || raid.getBlockState(middle).isAir(), "doorway " + door);
                }
            }
        }
        Scan scan = scan(raid, geometry);
        int requested = 0;
        // The expected total is the sum of difficulty C's counts; if they were {4, 2}, the scan
        // would have to find exactly six barrels and pots.
        for (int count : RaidDifficulty.C.containerCounts()) {
            requested += count;
        }
        assertEquals(requested, scan.containers().size());
        assertTrue(scan.lootMarked());
        assertFalse(scan.plates().isEmpty() || scan.hooks().isEmpty() || scan.pistons().isEmpty());
    }

    /** Containers keep off doorways and vaults; stairwells open outside the vaults; maze doors get arrow traps only; rockfalls are wired; a rebuild repeats. */
    @Test
    void containersAndTrapsKeepTheirPlaces() {
        // The arena is built straight into a level without a player or departure, so the checks
        // depend only on theme, map, difficulty S and seed.
        ServerLevel level = TestHost.server().getLevel(RaidDimensions.NETHER_RAID);
        RaidTheme theme = RaidThemeRegistry.themeFor(Level.OVERWORLD);
        RaidTheme.RaidMap map = theme.map("mossy_labyrinth");
        long seed = 66L; // the largest rooms of regions 2 and 3 have no stairwell cell outside the vault
        RaidArenaBuilder.build(level, theme, map, RaidDifficulty.S, seed);
        // The session is made by hand so RaidTraps.deploy and geometry() get the same theme, map,
        // difficulty and seed used for the build.
        RaidSession session = new RaidSession(UUID.randomUUID(), Level.OVERWORLD, RaidDimensions.NETHER_RAID, theme, map,
                RaidDifficulty.S, seed, GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO));
        RaidTraps.deploy(level, session);
        RaidGeometry geometry = session.geometry();
        Scan scan = scan(level, geometry);
        assertFalse(scan.containers().isEmpty() || scan.plates().isEmpty() || scan.pistons().isEmpty());
        assertTrue(scan.hooks().isEmpty(), "no tripwire in one-wide doorways");
        for (BlockPos pos : scan.containers()) {
            RaidLayoutBuilder.RaidLayout layout = layoutOf(geometry, map, seed, regionOf(geometry, pos));
            BlockPos vault = geometry.vaultCenter(regionOf(geometry, pos));
            // Every container must stand on a solid block.
            assertFalse(level.getBlockState(pos.below()).isAir());
            // On layer y 64 a container must lie more than 5 blocks from the vault centre,
            // measured as the larger of the x and z gaps; other layers are not limited.
            assertTrue(pos.getY() != 64 || Math.max(Math.abs(pos.getX() - vault.getX()), Math.abs(pos.getZ() - vault.getZ())) > 5, "vault " + pos);
            // Each container must lie more than distance 2 from every door of its region.
            assertTrue(layout.doors().stream().allMatch(door -> door.distance(pos.getX(), pos.getZ()) > 2), "doorway " + pos);
            // It must sit inside some room's interior, not on a wall line.
            assertTrue(layout.rooms().stream().anyMatch(r -> r.containsInterior(pos.getX(), pos.getZ())));
        }
        for (int region = 0; region < geometry.regionCount(); region++) {
            RaidArena.Bounds bounds = geometry.regionBounds(region);
            boolean shaft = false;
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(bounds.minX(), 63, bounds.minZ()), new BlockPos(bounds.maxX(), 63, bounds.maxZ()))) {
                // One air block at y 63 whose block above lies outside the safe zone is enough to
                // count as a stairwell for the region.
                shaft |= level.getBlockState(pos).isAir() && !geometry.isInSafeZone(pos.above());
            }
            assertTrue(shaft, "stairwell of region " + region);
        }
        for (BlockPos plate : scan.plates()) {
            // Each armed plate must lie on a doorway of the region that holds it.
            assertTrue(layoutOf(geometry, map, seed, regionOf(geometry, plate)).doors().stream()
                    .anyMatch(door -> door.covers(plate.getX(), plate.getZ())), "plate " + plate);
        }
        for (BlockPos piston : scan.pistons()) {
            // From west to east a rockfall reads: plate, redstone wire, an east-facing piston,
            // then stone topped with sand or gravel.
            assertEquals(Direction.EAST, level.getBlockState(piston).getValue(DirectionalBlock.FACING));
            assertTrue(level.getBlockState(piston.offset(1, 0, 0)).is(Blocks.STONE));
            var load = level.getBlockState(piston.offset(1, 1, 0));
            assertTrue(load.is(Blocks.SAND) || load.is(Blocks.GRAVEL));
            assertTrue(level.getBlockState(piston.offset(-1, 0, 0)).is(Blocks.REDSTONE_WIRE));
            assertTrue(level.getBlockState(piston.offset(-2, 0, 0)).is(Blocks.OAK_PRESSURE_PLATE));
        }
        // The same seed is built again and must yield the same container positions in the same
        // scan order; traps are not deployed again, so only containers are compared.
        RaidArenaBuilder.build(level, theme, map, RaidDifficulty.S, seed);
        assertEquals(scan.containers(), scan(level, geometry).containers());
    }

    /** Grid, maze and hall layouts tile the region with legal rooms, one door per shared wall, all rooms connected. */
    @Test
    void layoutsTileTheRegionWithConnectedRooms() {
        for (String size : List.of("small", "medium", "large")) {
            // Region 1 of a difficulty B geometry is used for each map size.
            RaidArena.Bounds bounds = new RegionGeometry(size, RaidDifficulty.B).regionBounds(1);
            for (String style : List.of("grid", "forest_labyrinth", "sky_islands")) {
                // Seed 4: a maze room too short to split outsizes a splittable one, and the split passes it over.
                RaidLayoutBuilder.RaidLayout layout = RaidLayoutBuilder.build(bounds, style, 4);
                String where = size + "/" + style;
                // Building twice with the same bounds, style and seed must give an equal layout.
                assertEquals(layout, RaidLayoutBuilder.build(bounds, style, 4), where);
                // forest_labyrinth doors must be one block wide; the other styles must be three.
                checkLayout(layout, bounds, style.equals("forest_labyrinth") ? 1 : 3, where);
            }
            // Two seeds must give different maze rooms for every size.
            assertNotEquals(RaidLayoutBuilder.build(bounds, "forest_labyrinth", 1).rooms(),
                    RaidLayoutBuilder.build(bounds, "forest_labyrinth", 2).rooms(), size);
        }
    }

    private static void checkLayout(RaidLayoutBuilder.RaidLayout layout, RaidArena.Bounds bounds, int doorWidth, String where) {
        List<RaidRoom> rooms = layout.rooms();
        assertEquals(RaidLayoutBuilder.TARGET_ROOMS, rooms.size(), where);
        for (RaidRoom room : rooms) {
            assertTrue(bounds.contains(room.minX(), room.minZ()) && bounds.contains(room.maxX(), room.maxZ()), where);
            // A room's shorter side must be at least MIN_ROOM and its longer side at most
            // MAX_ROOM.
            assertTrue(Math.min(room.width(), room.depth()) >= RaidLayoutBuilder.MIN_ROOM
                    && Math.max(room.width(), room.depth()) <= RaidLayoutBuilder.MAX_ROOM, where + " " + room);
        }
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                int holders = 0;
                int interiors = 0;
                for (RaidRoom room : rooms) {
                    holders += room.contains(x, z) ? 1 : 0;
                    interiors += room.containsInterior(x, z) ? 1 : 0;
                }
                // Every cell must belong to some room, and a cell in any room's interior must
                // belong to exactly one, so rooms touch only along their walls.
                assertTrue(holders >= 1 && (interiors == 0 || holders == 1), where + " at " + x + "," + z);
            }
        }
        // Union-find array: each room starts as its own group, and each door joins two groups.
        int[] group = new int[rooms.size()];
        for (int i = 0; i < group.length; i++) {
            group[i] = i;
        }
        for (RaidLayoutBuilder.Door door : layout.doors()) {
            RaidRoom a = rooms.get(door.roomA());
            RaidRoom b = rooms.get(door.roomB());
            // A door runs along x if it spans more than one x, or if it lies on room a's minimum
            // or maximum z wall; its width is then measured along that run.
            boolean inX = door.minX() != door.maxX() || a.maxZ() == door.minZ() || a.minZ() == door.minZ();
            assertEquals(doorWidth, inX ? door.maxX() - door.minX() + 1 : door.maxZ() - door.minZ() + 1, where + " " + door);
            // dx and dz step across the wall, at right angles to the door's run.
            int dx = inX ? 0 : 1;
            int dz = inX ? 1 : 0;
            for (BlockPos cell : BlockPos.betweenClosed(new BlockPos(door.minX(), 0, door.minZ()), new BlockPos(door.maxX(), 0, door.maxZ()))) {
                int x = cell.getX();
                int z = cell.getZ();
                assertTrue(a.contains(x, z) && b.contains(x, z), where + " " + door);
                // Each door cell must sit on both rooms' walls, with one room's interior on each
                // side of it.
                assertTrue(a.containsInterior(x - dx, z - dz) && b.containsInterior(x + dx, z + dz)
                        || b.containsInterior(x - dx, z - dz) && a.containsInterior(x + dx, z + dz), where + " " + door);
            }
            group[root(group, door.roomA())] = root(group, door.roomB());
        }
        for (int i = 0; i < group.length; i++) {
            // Every room must share room 0's root, so all rooms are connected through doors.
            assertEquals(root(group, 0), root(group, i), where + i);
            for (int j = i + 1; j < rooms.size(); j++) {
                RaidRoom a = rooms.get(i);
                RaidRoom b = rooms.get(j);
                // Two rooms share a wall when their edges line up and their overlap along the
                // other axis is at least 2; z spans 0–8 and 6–12 overlap by 8 − 6 = 2, which
                // leaves a cell between the corners.
                boolean shared = (a.maxX() == b.minX() || b.maxX() == a.minX()) && Math.min(a.maxZ(), b.maxZ()) - Math.max(a.minZ(), b.minZ()) >= 2
                        || (a.maxZ() == b.minZ() || b.maxZ() == a.minZ()) && Math.min(a.maxX(), b.maxX()) - Math.max(a.minX(), b.minX()) >= 2;
                // The key i × 100 + j stays unique while there are fewer than 100 rooms; a door
                // must exist for a pair exactly when the pair shares a wall.
                int pair = i * 100 + j;
                assertEquals(shared, layout.doors().stream().anyMatch(d -> Math.min(d.roomA(), d.roomB()) * 100
                        + Math.max(d.roomA(), d.roomB()) == pair), where + a + b);
            }
        }
    }

    private static int root(int[] group, int i) {
        // Follows parent links until a room points to itself; with no path compression the depth
        // is at most the number of rooms.
        return group[i] == i ? i : root(group, group[i]);
    }
}
