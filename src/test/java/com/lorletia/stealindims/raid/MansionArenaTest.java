/*
 * Checks the woodland mansion raid arena on the test server and the mansion layout generated for
 * each difficulty. The first test requests a mansion raid through the start payload and paves
 * every walkable cell. It then readies the player with a zero-second countdown and ticks until the
 * arena builder stops. It asserts that the raid stays in COUNTDOWN with no traps until then, and
 * that portals, crates, marked barrels and traps are present afterwards; census supplies those
 * counts. The second test builds a layout per difficulty from seed 5 and runs it through the room,
 * plan-numbering, statue and submission checks, passing the difficulty name as the failure label.
 */
package com.lorletia.stealindims.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.StartRaidPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MansionArenaTest {

    /**
     * Scans only the layout's layer Y values, not the blocks between them, over the block
     * rectangle of its bounds. It returns a two-element array: index 0 counts barrels whose first
     * slot holds a marked stack, and index 1 counts traps.
     */
    private static int[] census(ServerLevel level, MansionGeometry geometry) {
        int[] found = new int[2];
        MansionLayout layout = geometry.layout();
        for (int y : layout.layerYs()) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    new BlockPos(layout.blockMinX(layout.bounds()), y, layout.blockMinZ(layout.bounds())),
                    new BlockPos(layout.blockMaxX(layout.bounds()), y, layout.blockMaxZ(layout.bounds())))) {
                if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel && RaidLootMark.isMarked(barrel.getItem(0))) {
                    found[0]++;
                }
                // Java binds && tighter than ||, so any piston counts as a trap on its own. An oak
                // pressure plate counts only with a dispenser directly below whose first slot
                // holds arrows.
                if (level.getBlockState(pos).is(Blocks.PISTON) || level.getBlockState(pos).is(Blocks.OAK_PRESSURE_PLATE)
                        && level.getBlockEntity(pos.below()) instanceof DispenserBlockEntity dispenser
                        && dispenser.getItem(0).is(Items.ARROW)) {
                    found[1]++;
                }
            }
        }
        return found;
    }

    /** Job 8: a mansion raid builds over ticks (floors laid for the templates the stand-in lacks); traps and the start wait for it. */
    @Test
    void mansionBuildsOverTicksAndTheRaidWaitsForIt() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Mara");
        // The raid request goes through the same payload type a client sends, carrying difficulty
        // C as its ordinal and the woodland_mansion map id.
        PacketDistributor.sendToServer(new StartRaidPayload(RaidDifficulty.C.ordinal(), "woodland_mansion"));
        RaidSession session = RaidSessionManager.sessionOf(player);
        // The session must exist right after the send, before any server tick has run.
        assertNotNull(session);
        ServerLevel raid = player.serverLevel();
        MansionGeometry geometry = (MansionGeometry) session.geometry();
        MansionLayout layout = geometry.layout();
        // Straight after creation the builder is still running and the first submission crate spot
        // is still air, so the arena is not placed in a single step.
        assertTrue(MansionArenaBuilder.isBuilding(raid.dimension()));
        assertTrue(raid.getBlockState(layout.submissionCrate(0)).isAir());
        // Puts stone one block below each storey's layer under every walkable 8x8 cell. The cell
        // corner is the origin plus 8 times the cell index, so cell (2, -1) starts at originX +
        // 16, originZ - 8, and offset(7, 0, 7) spans its 64 blocks. UPDATE_CLIENTS only sends the
        // change to clients and does not notify neighbours.
        for (MansionLayout.Floor floor : layout.floors()) {
            for (int cx = floor.minCX(); cx <= floor.maxCX(); cx++) {
                for (int cz = floor.minCZ(); cz <= floor.maxCZ(); cz++) {
                    if (floor.isWalkable(cx, cz)) {
                        var corner = new BlockPos(layout.originX() + 8 * cx, floor.layerY() - 1, layout.originZ() + 8 * cz);
                        for (var pos : BlockPos.betweenClosed(corner, corner.offset(7, 0, 7))) {
                            raid.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
        player.useBlock(RaidArena.safeRoomReadyPad());
        assertEquals(RaidSession.Phase.COUNTDOWN, session.phase());
        // A zero-second countdown from the current game time is over at once, so the next tick
        // would start the raid if nothing held it back.
        session.beginCountdown(server.overworld().getGameTime(), 0);
        server.tick();
        // Still COUNTDOWN after that tick, and census finds no trap, which shows both the start
        // and the traps wait for the builder.
        assertEquals(RaidSession.Phase.COUNTDOWN, session.phase(), "the start waits for the build");
        assertEquals(0, census(raid, geometry)[1], "no trap before the build is done");
        // The counter starts at 1 for the tick already run. The 400-tick cap turns a builder that
        // never finishes into a failed assertion instead of an endless loop.
        int ticks = 1;
        while (MansionArenaBuilder.isBuilding(raid.dimension()) && ticks < 400) {
            server.tick();
            ticks++;
        }
        assertFalse(MansionArenaBuilder.isBuilding(raid.dimension()));
        // The whole build must take at least three server ticks.
        assertTrue(ticks > 2, "built in one go");
        assertEquals(RaidSession.Phase.STARTED, session.phase());
        assertTrue(player.messages.stream().anyMatch(m -> m.contains(StealInDimsExample.text("message.stealindims.raid_started"))));
        // Each submission gets a transfer crate and a raid portal at its anchor. The main anchor,
        // the statue's boss portal, and a raid portal two blocks along +X from the boss chamber
        // spawn are also checked.
        for (int i = 0; i < layout.submissions().size(); i++) {
            assertTrue(raid.getBlockState(layout.submissionCrate(i)).is(ModBlocks.TRANSFER_CRATE.get()));
            assertTrue(raid.getBlockState(layout.submissionAnchor(i)).is(ModBlocks.RAID_PORTAL.get()));
        }
        assertTrue(raid.getBlockState(layout.anchor()).is(ModBlocks.RAID_PORTAL.get()));
        assertTrue(raid.getBlockState(layout.statue().bossPortal()).is(ModBlocks.BOSS_PORTAL.get()));
        assertTrue(raid.getBlockState(geometry.bossChamberSpawn().offset(2, 0, 0)).is(ModBlocks.RAID_PORTAL.get()));
        int[] found = census(raid, geometry);
        assertTrue(found[0] > 0, "marked barrels");
        assertTrue(found[1] > 0, "traps");
    }

    /** For every difficulty: storeys, a statue room with its dark room and boss portal, submission rooms, doors, all in the envelope. */
    @Test
    void layoutsHoldTheirRoomsForEveryDifficulty() {
        // Expected storey counts, indexed by difficulty ordinal.
        int[] storeys = {1, 2, 2, 3};
        for (RaidDifficulty difficulty : RaidDifficulty.values()) {
            MansionLayout layout = MansionLayoutBuilder.build(difficulty, 5L, MansionGeometry.MANSION_OFFSET_X);
            String where = difficulty.toString();
            // Building again from the same difficulty, seed and offset must give an equal room
            // list, so the layout is deterministic for its inputs.
            assertEquals(layout.rooms(), MansionLayoutBuilder.build(difficulty, 5L, MansionGeometry.MANSION_OFFSET_X).rooms(), where);
            assertEquals(storeys[difficulty.ordinal()], layout.floors().size(), where);
            assertTrue(layout.floorOneComponent().values().stream().allMatch(Boolean::booleanValue), where);
            checkRooms(layout, where);
            // The plan is grown separately from the same difficulty and seed, so its numbering is
            // checked apart from the layout built on it.
            checkPlanNumbering(OrganicMansionPlan.grow(difficulty, 5L), where);
            checkStatue(layout, where);
            checkSubmissions(layout, difficulty, where);
        }
    }

    /**
     * For each room, checks that it lies in the envelope, sits on a known layer and overlaps no
     * other room on that layer. Any room other than ENTRANCE must also have a door on its layer
     * touching it. Each door's size and layer are then checked.
     */
    private static void checkRooms(MansionLayout layout, String where) {
        MansionLayout.Cells env = layout.bounds();
        for (MansionLayout.Room room : layout.rooms()) {
            MansionLayout.Cells c = room.cells();
            assertTrue(c.minCX() >= env.minCX() && c.maxCX() <= env.maxCX() && c.minCZ() >= env.minCZ() && c.maxCZ() <= env.maxCZ(), where);
            assertTrue(layout.layerYs().contains(room.layerY()), where);
            for (MansionLayout.Room other : layout.roomsAt(room.layerY())) {
                // Cell ranges are inclusive, so two ranges meet when each minimum is at most the
                // other's maximum, on both axes. Rooms that share even one cell count as
                // overlapping, and the identity check skips the room itself.
                boolean overlap = other != room && c.minCX() <= other.cells().maxCX() && other.cells().minCX() <= c.maxCX()
                        && c.minCZ() <= other.cells().maxCZ() && other.cells().minCZ() <= c.maxCZ();
                assertFalse(overlap, where + room + other);
            }
            // A door counts when its block box meets the room's block box grown by one block on
            // every side, so a door in the wall just outside the room qualifies.
            boolean doored = layout.doorsAt(room.layerY()).stream().anyMatch(door -> door.maxX() >= layout.blockMinX(c) - 1
                    && door.minX() <= layout.blockMaxX(c) + 1 && door.maxZ() >= layout.blockMinZ(c) - 1 && door.minZ() <= layout.blockMaxZ(c) + 1);
            assertTrue(room.type() == MansionLayout.RoomType.ENTRANCE || doored, where + room);
        }
        for (MansionLayout.Door door : layout.doors()) {
            int width = door.maxX() - door.minX() + 1;
            int depth = door.maxZ() - door.minZ() + 1;
            // Together, width*depth == DOOR_SPAN and width + depth == DOOR_SPAN + 1 allow only a 1
            // by DOOR_SPAN strip. With a span of 3, 1x3 gives 3 and 4 and passes, while 3x3 gives
            // 9 and 6 and fails.
            assertTrue(width * depth == MansionLayoutBuilder.DOOR_SPAN && width + depth == MansionLayoutBuilder.DOOR_SPAN + 1
                    && layout.layerYs().contains(door.layerY()), where + " " + door);
        }
    }

    /** Each storey's rooms keep the id and door that storey's room plane holds for them. */
    private static void checkPlanNumbering(OrganicMansionPlan.Plan plan, String where) {
        // The mask keeps the low 16 bits and the door flag, so other flag bits in a plane cell are
        // ignored. A box with id 12 must read back as 12 | FLAG_DOOR at its door cell.
        int mask = 0xFFFF | OrganicMansionPlan.FLAG_DOOR;
        for (int s = 0; s < plan.storeyCount; s++) {
            for (OrganicMansionPlan.RoomBox box : plan.rooms(s)) {
                assertEquals(box.id | OrganicMansionPlan.FLAG_DOOR, plan.roomPlane(s)[box.doorCX][box.doorCZ] & mask, where + " storey " + s);
            }
        }
    }

    private static void checkStatue(MansionLayout layout, String where) {
        MansionLayout.Statue statue = layout.statue();
        assertNotNull(statue, where);
        // Exactly one STATUE room must exist, and it must equal a room rebuilt from the statue's
        // own cells and layer.
        assertEquals(List.of(new MansionLayout.Room(statue.room(), statue.layerY(), MansionLayout.RoomType.STATUE)),
                layout.rooms().stream().filter(room -> room.type() == MansionLayout.RoomType.STATUE).toList(), where);
        MansionLayout.Cells room = statue.room();
        // The template may touch the room's low block edge but must end before its high edge on
        // both axes.
        assertTrue(statue.templateMinX() >= layout.blockMinX(room) && statue.templateMaxX() < layout.blockMaxX(room), where);
        assertTrue(statue.templateMinZ() >= layout.blockMinZ(room) && statue.templateMaxZ() < layout.blockMaxZ(room), where);
        // The wall sits one block below the room's lowest block Z.
        assertEquals(layout.blockMinZ(room) - 1, statue.wallZ(), where);
        BlockPos min = statue.chamberShellMin();
        BlockPos max = statue.chamberShellMax();
        BlockPos portal = statue.bossPortal();
        assertTrue(portal.getX() > min.getX() && portal.getX() < max.getX() && portal.getY() > min.getY()
                && portal.getY() < max.getY() && portal.getZ() > min.getZ() && portal.getZ() < max.getZ(), where);
        MansionLayout.Floor floor = layout.floors().stream().filter(f -> f.layerY() == statue.layerY()).findFirst().orElseThrow();
        // Every column of the chamber shell must fall on a non-walkable cell of the statue's
        // storey. floorDiv maps negative offsets downward, so an offset of -1 gives cell -1, where
        // plain division would give 0.
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                assertFalse(floor.isWalkable(Math.floorDiv(x - layout.originX(), 8), Math.floorDiv(z - layout.originZ(), 8)),
                        where + " dark room at " + x + "," + z);
            }
        }
    }

    private static void checkSubmissions(MansionLayout layout, RaidDifficulty difficulty, String where) {
        // The total is the per-floor count times the number of storeys.
        assertEquals(MansionLayout.submissionsPerFloor(difficulty) * layout.floors().size(), layout.submissions().size(), where);
        for (int i = 0; i < layout.submissions().size(); i++) {
            MansionLayout.Submission submission = layout.submissions().get(i);
            // Each submission's cells must match a room on its layer exactly; orElseThrow fails
            // the test when none matches, and the matched room must be typed SUBMISSION.
            MansionLayout.Room room = layout.roomsAt(submission.layerY()).stream()
                    .filter(r -> r.cells().equals(submission.cells())).findFirst().orElseThrow();
            assertEquals(MansionLayout.RoomType.SUBMISSION, room.type(), where);
            for (BlockPos point : List.of(layout.submissionCrate(i), layout.submissionAnchor(i))) {
                // Crate and anchor lie strictly inside the room's block box, off its walls, and
                // inside the safe zone.
                assertTrue(point.getX() > layout.blockMinX(room.cells()) && point.getX() < layout.blockMaxX(room.cells())
                        && point.getZ() > layout.blockMinZ(room.cells()) && point.getZ() < layout.blockMaxZ(room.cells()),
                        where + point);
                assertTrue(layout.isInSafeZone(point), where);
            }
        }
    }
}
