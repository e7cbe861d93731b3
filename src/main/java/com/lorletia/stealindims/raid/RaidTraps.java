package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;

/**
 * Deploys the raid's traps over the built map layout. Three kinds:
 * <ul>
 *   <li><b>Alarms</b> - a tripwire strung across a doorway, with a redstone
 *       lamp in the wall behind each hook.</li>
 *   <li><b>Arrow traps</b> - pressure plates in a doorway over upward-facing
 *       dispensers loaded with arrows.</li>
 *   <li><b>Rockfalls</b> - a pressure plate powering a piston that pushes a
 *       stone block out from under a column of sand or gravel.</li>
 * </ul>
 * Placement is deterministic per session seed.
 */
public final class RaidTraps {

    /** Added to the session seed for the trap random stream. */
    private static final long TRAP_SALT = 2048358935L;

    /** Roulette odds for decorating a doorway at all. */
    private static final int DOOR_TRAP_PERCENT = 40;
    /** ...and, given a trap, odds it is a tripwire alarm rather than an arrow trap. */
    private static final int ALARM_PERCENT = 60;
    /** Dispenser slots filled with arrows. */
    private static final int ARROW_SLOTS = 9;
    /**
     * Nine slots of 16 give each dispenser 144 arrows.
     */
    private static final int ARROWS_PER_SLOT = 16;

    /**
     * Rockfall attempts per region. A failed attempt is not retried in another room, so a region
     * can end up with fewer.
     */
    private static final int ROCKFALLS_PER_REGION = 2;
    /**
     * Random sites tried for one rockfall before it is given up.
     */
    private static final int ROCKFALL_ATTEMPTS = 12;
    /** Blocks along x, from the pressure plate to the end of the run. */
    private static final int ROCKFALL_LENGTH = 5;
    /** Sand or gravel blocks stacked on the rockfall's stone carrier. */
    private static final int ROCKFALL_SAND = 2;
    /** Keep-out radius around a vault centre. */
    private static final int VAULT_RESERVE_RADIUS = 5;
    /** Length of the corridor kept clear west of a vault. */
    private static final int VAULT_APPROACH_LENGTH = 3;

    /**
     * If any column of a rockfall run is this close to a door, by Door.distance, the whole run is
     * rejected.
     */
    private static final int DOOR_CLEARANCE = 2;
    /** Narrowest doorway that fits two hooks and a wire. */
    private static final int MIN_ALARM_WIDTH = 3;

    private RaidTraps() {
    }

    /**
     * Grid maps draw from one random stream in a fixed order: regions, then layers with the main
     * layer first, then doors, then rockfalls. Adding or reordering a draw shifts every later trap
     * for the same seed.
     */
    public static void deploy(ServerLevel level, RaidSession session) {
        RaidGeometry geometry = session.geometry();
        if (geometry instanceof MansionGeometry mansion) {
            deployMansion(level, session, mansion);
            return;
        }
        String size = session.map().size();
        String layoutId = session.map().layout();
        // The same seed plus salt gives the same stream, so identical built blocks get identical
        // traps. Mansions use the same salt.
        RandomSource rng = RandomSource.create(session.seed() + TRAP_SALT);
        int alarms = 0;
        int arrowTraps = 0;
        int rockfalls = 0;

        for (int region = 0; region < geometry.regionCount(); region++) {
            // Rebuilds the same seeded base layout the arena was built from.
            RaidLayoutBuilder.RaidLayout base = RaidLayoutBuilder
                    .build(geometry.regionBounds(region), layoutId, RaidArenaBuilder.seedFor(session.seed(), region));
            BlockPos vault = geometry.vaultCenter(region);
            for (int layerY : geometry.layerYs()) {
                RaidLayoutBuilder.RaidLayout layout = base.withLayer(layerY);
                for (RaidLayoutBuilder.Door door : layout.doors()) {
                    // 40% of doors get a trap. The alarm roll is drawn only for those doors.
                    if (rng.nextInt(100) >= DOOR_TRAP_PERCENT) {
                        continue;
                    }
                    boolean alarm = rng.nextInt(100) < ALARM_PERCENT;
                    // An alarm that does not fit falls back to an arrow trap on the same door.
                    if (alarm && placeAlarm(level, door, geometry)) {
                        alarms++;
                    } else if (placeArrowTrap(level, door, geometry)) {
                        arrowTraps++;
                    }
                }
                // Rockfalls only go on the main layer, in the rooms around the vault.
                if (layerY == RegionGeometry.MAIN_LAYER_Y) {
                    // Rockfalls draw after this layer's doors, so any change to the door draws
                    // moves them too.
                    rockfalls += placeRockfalls(level, layout, vault, geometry, rng);
                }
            }
        }
        StealInDimsMod.LOGGER.info("Raid traps for a {} map: {} alarms, {} arrow traps, {} rockfalls",
                size, alarms, arrowTraps, rockfalls);
    }

    // -------- mansions ----------

    /**
     * Mansion traps: an arrow trap at one door of some rooms, and a rockfall in
     * rooms of at least two cells. Stairwells, the submission room and the
     * entrance get none.
     */
    private static void deployMansion(ServerLevel level, RaidSession session, MansionGeometry geometry) {
        MansionLayout layout = geometry.layout();
        RandomSource rng = RandomSource.create(session.seed() + TRAP_SALT);
        int arrowTraps = 0;
        int rockfalls = 0;
        // Excluded rooms draw nothing from the stream.
        for (MansionLayout.Room room : layout.rooms()) {
            if (room.type() == MansionLayout.RoomType.STAIRWELL
                    || room.type() == MansionLayout.RoomType.SUBMISSION
                    || room.type() == MansionLayout.RoomType.ENTRANCE) {
                continue;
            }
            List<MansionLayout.Door> doors = mansionDoors(layout, room);
            // Checking for doors first also keeps nextInt from getting a zero bound, which throws.
            if (!doors.isEmpty() && rng.nextInt(100) < DOOR_TRAP_PERCENT) {
                MansionLayout.Door door = doors.get(rng.nextInt(doors.size()));
                if (placeMansionArrowTrap(level, door, geometry)) {
                    arrowTraps++;
                }
            }
            // The check short-circuits, so rooms with an area below 2 make no rockfall draws.
            if (room.area() >= 2 && placeMansionRockfall(level, layout, room, geometry, rng)) {
                rockfalls++;
            }
        }
        StealInDimsMod.LOGGER.info("Raid traps for a {} map: 0 alarms, {} arrow traps, {} rockfalls",
                session.map().size(), arrowTraps, rockfalls);
    }

    /** Doors on the room's layer within one block of its bounds. */
    private static List<MansionLayout.Door> mansionDoors(MansionLayout layout, MansionLayout.Room room) {
        List<MansionLayout.Door> out = new ArrayList<>();
        // Bounds are widened by one so that doors set just outside the room's blocks still count.
        // Only a door's min corner is tested.
        int minX = layout.blockMinX(room.cells()) - 1;
        int maxX = layout.blockMaxX(room.cells()) + 1;
        int minZ = layout.blockMinZ(room.cells()) - 1;
        int maxZ = layout.blockMaxZ(room.cells()) + 1;
        for (MansionLayout.Door door : layout.doorsAt(room.layerY())) {
            if (door.minX() >= minX && door.minX() <= maxX && door.minZ() >= minZ && door.minZ() <= maxZ) {
                out.add(door);
            }
        }
        return out;
    }

    /** A pressure plate in a doorway over an upward-facing dispenser full of arrows. */
    private static boolean placeMansionArrowTrap(ServerLevel level, MansionLayout.Door door, MansionGeometry geometry) {
        BlockPos plate = new BlockPos(door.minX(), door.layerY(), door.minZ());
        // The plate spot must be air and the block below must be non-air. The dispenser replaces
        // that floor block.
        if (!isFree(level, plate) || isFree(level, plate.below()) || !isMansionTrapAllowed(plate, geometry)) {
            return false;
        }
        BlockPos dispenser = plate.below();
        // The dispenser goes in first, so its block entity exists to be filled and the plate has
        // it underneath.
        level.setBlock(dispenser, Blocks.DISPENSER.defaultBlockState()
                .setValue(DispenserBlock.FACING, Direction.UP), Block.UPDATE_ALL);
        // If no dispenser block entity is found, the trap stays empty but still counts as placed.
        if (level.getBlockEntity(dispenser) instanceof DispenserBlockEntity disp) {
            for (int slot = 0; slot < ARROW_SLOTS; slot++) {
                disp.setItem(slot, new ItemStack(Items.ARROW, ARROWS_PER_SLOT));
            }
        }
        level.setBlock(plate, Blocks.OAK_PRESSURE_PLATE.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Rockfall along x: pressure plate, redstone wire, an east-facing piston, and
     * a stone carrier with two blocks of sand or gravel on top. The piston pushes
     * the stone out and the column falls.
     */
    private static boolean placeMansionRockfall(ServerLevel level, MansionLayout layout, MansionLayout.Room room,
                                                MansionGeometry geometry, RandomSource rng) {
        int y = room.layerY();
        // The run covers px to px+4 and may reach the room's last x. For example, blocks at x
        // 10..20 give px 11..16, so the run ends at 20 at most.
        int xFrom = layout.blockMinX(room.cells()) + 1;
        int xTo = layout.blockMaxX(room.cells()) - ROCKFALL_LENGTH + 1;
        int zFrom = layout.blockMinZ(room.cells()) + 1;
        // z may reach the room's max z here, unlike in grid rooms.
        int zTo = layout.blockMaxZ(room.cells());
        // A room that is too narrow returns before any draw. This also keeps nextInt's bound
        // positive.
        if (xFrom > xTo || zFrom > zTo) {
            return false;
        }
        for (int attempt = 0; attempt < ROCKFALL_ATTEMPTS; attempt++) {
            int px = xFrom + rng.nextInt(xTo - xFrom + 1);
            int pz = zFrom + rng.nextInt(zTo - zFrom + 1);
            if (!mansionRockfallFits(level, layout, px, pz, y, geometry)) {
                continue;
            }
            // The run from west to east: plate at px, wire at px+1, piston at px+2, stone at px+3,
            // and air at px+4 for the stone to be pushed into.
            BlockPos stone = new BlockPos(px + 3, y, pz);
            // The stone goes in before the sand, so the column has support and does not fall at
            // once.
            level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // This pick also consumes a draw from the stream, like the site picks.
            Block heavy = rng.nextBoolean() ? Blocks.SAND : Blocks.GRAVEL;
            for (int i = 1; i <= ROCKFALL_SAND; i++) {
                level.setBlock(stone.above(i), heavy.defaultBlockState(), Block.UPDATE_ALL);
            }
            level.setBlock(new BlockPos(px + 2, y, pz), Blocks.PISTON.defaultBlockState()
                    .setValue(DirectionalBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(px + 1, y, pz), Blocks.REDSTONE_WIRE.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(px, y, pz), Blocks.OAK_PRESSURE_PLATE.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /**
     * Is this 5-long run clear of doors and free air with solid footing at every
     * column, with room above the carrier for the sand column?
     */
    private static boolean mansionRockfallFits(ServerLevel level, MansionLayout layout, int px, int pz, int y,
                                               MansionGeometry geometry) {
        // All five columns are checked, including the empty landing spot at px+4.
        for (int i = 0; i < ROCKFALL_LENGTH; i++) {
            if (mansionNearDoor(layout, px + i, pz)) {
                return false;
            }
            BlockPos pos = new BlockPos(px + i, y, pz);
            if (!isFree(level, pos) || isFree(level, pos.below()) || !isMansionTrapAllowed(pos, geometry)) {
                return false;
            }
        }
        // Only the two blocks above the carrier are checked for headroom.
        BlockPos stone = new BlockPos(px + 3, y, pz);
        for (int u = 1; u <= ROCKFALL_SAND; u++) {
            if (!isFree(level, stone.above(u))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the column is within DOOR_CLEARANCE of any door in the layout.
     */
    private static boolean mansionNearDoor(MansionLayout layout, int px, int pz) {
        for (MansionLayout.Door door : layout.doors()) {
            if (door.distance(px, pz) <= DOOR_CLEARANCE) {
                return true;
            }
        }
        return false;
    }

    /** No trap in the SafeRoom, a safe zone, the statue set piece, or next to a shaft. */
    private static boolean isMansionTrapAllowed(BlockPos pos, MansionGeometry geometry) {
        if (RaidArena.isInSafeRoom(pos) || geometry.isInSafeZone(pos)) {
            return false;
        }
        MansionLayout layout = geometry.layout();
        MansionLayout.Statue statue = layout.statue();
        if (statue != null && inStatueSetPiece(layout, statue, pos)) {
            return false;
        }
        // Each shaft plus a one-block margin, at any height.
        for (MansionLayout.Shaft shaft : layout.shafts()) {
            MansionLayout.Cells cells = shaft.cells();
            int minX = layout.blockMinX(cells);
            int maxX = layout.blockMaxX(cells);
            int minZ = layout.blockMinZ(cells);
            int maxZ = layout.blockMaxZ(cells);
            if (pos.getX() >= minX - 1 && pos.getX() <= maxX + 1
                    && pos.getZ() >= minZ - 1 && pos.getZ() <= maxZ + 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean inStatueSetPiece(MansionLayout layout, MansionLayout.Statue statue, BlockPos pos) {
        // The set piece spans from two blocks below the statue's layer to eight above, 11 levels.
        // Outside that range nothing is excluded.
        if (pos.getY() < statue.layerY() - 2 || pos.getY() > statue.layerY() + 8) {
            return false;
        }
        BlockPos shellMin = statue.chamberShellMin();
        BlockPos shellMax = statue.chamberShellMax();
        // The chamber shell plus a one-block margin.
        if (pos.getX() >= shellMin.getX() - 1 && pos.getX() <= shellMax.getX() + 1
                && pos.getZ() >= shellMin.getZ() - 1 && pos.getZ() <= shellMax.getZ() + 1) {
            return true;
        }
        // ...or the statue room plus a one-block margin.
        return pos.getX() >= layout.blockMinX(statue.room()) - 1
                && pos.getX() <= layout.blockMaxX(statue.room()) + 1
                && pos.getZ() >= layout.blockMinZ(statue.room()) - 1
                && pos.getZ() <= layout.blockMaxZ(statue.room()) + 1;
    }

    // ------------------------------------------------------------------ arrow traps

    /** Pressure plates across the whole doorway, each over a dispenser full of arrows. */
    private static boolean placeArrowTrap(ServerLevel level, RaidLayoutBuilder.Door door, RaidGeometry geometry) {
        // Every cell is checked before any block is placed, so a rejected door is left untouched.
        List<BlockPos> plates = new ArrayList<>();
        for (int x = door.minX(); x <= door.maxX(); x++) {
            for (int z = door.minZ(); z <= door.maxZ(); z++) {
                BlockPos p = new BlockPos(x, door.layer(), z);
                if (!isFree(level, p) || isFree(level, p.below()) || !isTrapAllowed(p, geometry)) {
                    return false;
                }
                plates.add(p);
            }
        }
        for (BlockPos plate : plates) {
            BlockPos dispenser = plate.below();
            level.setBlock(dispenser, Blocks.DISPENSER.defaultBlockState()
                    .setValue(DispenserBlock.FACING, Direction.UP), Block.UPDATE_ALL);
            if (level.getBlockEntity(dispenser) instanceof DispenserBlockEntity disp) {
                for (int slot = 0; slot < ARROW_SLOTS; slot++) {
                    disp.setItem(slot, new ItemStack(Items.ARROW, ARROWS_PER_SLOT));
                }
            }
            level.setBlock(plate, Blocks.OAK_PRESSURE_PLATE.defaultBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    // ------------------------------------------------------------------ tripwire alarms

    /**
     * Hooks at both ends of the doorway, tripwire between them, and a redstone
     * lamp in the wall behind each hook. Both lamp spots must already be solid.
     */
    private static boolean placeAlarm(ServerLevel level, RaidLayoutBuilder.Door door, RaidGeometry geometry) {
        // A door one block wide in x runs along z. Otherwise it is taken to run along x at its min
        // z.
        boolean alongZ = door.minX() == door.maxX();
        int from = alongZ ? door.minZ() : door.minX();
        int to = alongZ ? door.maxZ() : door.maxX();
        // A width of 3 is the least that fits two hooks with one tripwire block between them.
        if (to - from + 1 < MIN_ALARM_WIDTH) {
            return false;
        }
        // hookA is the low end and faces along, toward hookB. Its lamp sits one step the opposite
        // way, behind it.
        Direction along = alongZ ? Direction.SOUTH : Direction.EAST;
        List<BlockPos> opening = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            BlockPos p = alongZ
                    ? new BlockPos(door.minX(), door.layer(), i)
                    : new BlockPos(i, door.layer(), door.minZ());
            if (!isFree(level, p) || !isTrapAllowed(p, geometry)) {
                return false;
            }
            opening.add(p);
        }
        BlockPos hookA = opening.get(0);
        BlockPos hookB = opening.get(opening.size() - 1);
        BlockPos lampA = hookA.relative(along.getOpposite());
        BlockPos lampB = hookB.relative(along);
        // Both lamp spots must be non-air wall blocks, and each lamp replaces that block.
        if (!isFree(level, lampA) && !isFree(level, lampB) && isTrapAllowed(lampA, geometry) && isTrapAllowed(lampB, geometry)) {
            // Lamps go in before the hooks, so each hook has its wall block when it is placed.
            level.setBlock(lampA, Blocks.REDSTONE_LAMP.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(lampB, Blocks.REDSTONE_LAMP.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(hookA, Blocks.TRIPWIRE_HOOK.defaultBlockState()
                    .setValue(TripWireHookBlock.FACING, along), Block.UPDATE_ALL);
            level.setBlock(hookB, Blocks.TRIPWIRE_HOOK.defaultBlockState()
                    .setValue(TripWireHookBlock.FACING, along.getOpposite()), Block.UPDATE_ALL);
            // Only the inner cells get tripwire, because the two end cells hold the hooks.
            for (int i = 1; i < opening.size() - 1; i++) {
                level.setBlock(opening.get(i), Blocks.TRIPWIRE.defaultBlockState(), Block.UPDATE_ALL);
            }
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ rockfalls

    /**
     * Place up to {@link #ROCKFALLS_PER_REGION} in the rooms around the vault.
     * Each rockfall picks its room at random, so both may land in the same room.
     */
    private static int placeRockfalls(ServerLevel level, RaidLayoutBuilder.RaidLayout layout, BlockPos vault,
                                      RaidGeometry geometry, RandomSource rng) {
        List<RaidRoom> ring = vaultRing(layout, vault);
        // An empty ring makes no draws.
        if (ring.isEmpty()) {
            return 0;
        }
        int placed = 0;
        for (int i = 0; i < ROCKFALLS_PER_REGION; i++) {
            // Rooms are drawn with replacement.
            RaidRoom room = ring.get(rng.nextInt(ring.size()));
            if (placeRockfall(level, layout, room, geometry, rng)) {
                placed++;
            }
        }
        return placed;
    }

    /**
     * Try to place one rockfall inside {@code room}, with the pressure plate at
     * the west end of the run. Up to {@link #ROCKFALL_ATTEMPTS} random sites are tried.
     */
    private static boolean placeRockfall(ServerLevel level, RaidLayoutBuilder.RaidLayout layout, RaidRoom room,
                                         RaidGeometry geometry, RandomSource rng) {
        int y = room.layer();
        int xFrom = room.minX() + 1;
        // This keeps the five-long run off both walls. For example, blocks at x 0..12 give px
        // 1..7, with the run ending at 11 at most.
        int xTo = room.maxX() - 1 - (ROCKFALL_LENGTH - 1);
        int zFrom = room.minZ() + 1;
        int zTo = room.maxZ() - 1;
        if (xFrom > xTo || zFrom > zTo) {
            return false;
        }
        for (int attempt = 0; attempt < ROCKFALL_ATTEMPTS; attempt++) {
            int px = xFrom + rng.nextInt(xTo - xFrom + 1);
            int pz = zFrom + rng.nextInt(zTo - zFrom + 1);
            if (!rockfallFits(level, layout, room, px, pz, geometry)) {
                continue;
            }
            BlockPos stone = new BlockPos(px + 3, y, pz);
            level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            Block heavy = rng.nextBoolean() ? Blocks.SAND : Blocks.GRAVEL;
            for (int j = 1; j <= ROCKFALL_SAND; j++) {
                level.setBlock(stone.above(j), heavy.defaultBlockState(), Block.UPDATE_ALL);
            }
            level.setBlock(new BlockPos(px + 2, y, pz), Blocks.PISTON.defaultBlockState()
                    .setValue(DirectionalBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(px + 1, y, pz), Blocks.REDSTONE_WIRE.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(px, y, pz), Blocks.OAK_PRESSURE_PLATE.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /**
     * Is this run clear - all ROCKFALL_LENGTH columns interior, off every doorway,
     * free air with solid footing, and with space for the sand column?
     */
    private static boolean rockfallFits(ServerLevel level, RaidLayoutBuilder.RaidLayout layout, RaidRoom room,
                                        int px, int pz, RaidGeometry geometry) {
        int y = room.layer();
        for (int i = 0; i < ROCKFALL_LENGTH; i++) {
            // containsInterior repeats the wall margin for each column.
            if (!room.containsInterior(px + i, pz) || nearDoorway(layout, px + i, pz)) {
                return false;
            }
            BlockPos pos = new BlockPos(px + i, y, pz);
            if (!isFree(level, pos) || isFree(level, pos.below()) || !isTrapAllowed(pos, geometry)) {
                return false;
            }
        }
        BlockPos stone = new BlockPos(px + 3, y, pz);
        for (int j = 1; j <= ROCKFALL_SAND; j++) {
            if (!isFree(level, stone.above(j))) {
                return false;
            }
        }
        return true;
    }

    /** Rooms sharing a wall with the room that contains {@code vault}; empty if no room does. */
    private static List<RaidRoom> vaultRing(RaidLayoutBuilder.RaidLayout layout, BlockPos vault) {
        // The first room containing the vault's x and z wins.
        RaidRoom vaultRoom = null;
        for (RaidRoom room : layout.rooms()) {
            if (room.contains(vault.getX(), vault.getZ())) {
                vaultRoom = room;
                break;
            }
        }
        List<RaidRoom> ring = new ArrayList<>();
        for (RaidRoom room : layout.rooms()) {
            // When no room holds the vault, the list stays empty.
            if (room != vaultRoom && vaultRoom != null && RaidSpawner.sharesWall(room, vaultRoom)) {
                ring.add(room);
            }
        }
        return ring;
    }

    private static boolean nearDoorway(RaidLayoutBuilder.RaidLayout layout, int px, int pz) {
        for (RaidLayoutBuilder.Door door : layout.doors()) {
            if (door.distance(px, pz) <= DOOR_CLEARANCE) {
                return true;
            }
        }
        return false;
    }

    /** No trap in the SafeRoom, a safe zone, around a vault or on its western approach. */
    private static boolean isTrapAllowed(BlockPos pos, RaidGeometry geometry) {
        if (RaidArena.isInSafeRoom(pos) || geometry.isInSafeZone(pos)) {
            return false;
        }
        if (pos.getY() < RegionGeometry.MAIN_LAYER_Y) {
            return true; // vault restrictions only apply from the main layer up
        }
        for (int region = 0; region < geometry.regionCount(); region++) {
            BlockPos vault = geometry.vaultCenter(region);
            // Chebyshev distance gives an 11x11 square from the main layer up. It is checked
            // against every region's vault, not only the current one.
            if (Math.max(Math.abs(pos.getX() - vault.getX()), Math.abs(pos.getZ() - vault.getZ())) <= VAULT_RESERVE_RADIUS) {
                return false;
            }
            // The three-wide corridor running west from the vault.
            if (Math.abs(pos.getZ() - vault.getZ()) <= 1
                    && pos.getX() >= vault.getX() - RegionGeometry.VAULT_HALF - VAULT_APPROACH_LENGTH
                    && pos.getX() <= vault.getX() - RegionGeometry.VAULT_HALF - 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only air counts as free. Any other block, even a non-solid one, counts as footing or wall.
     */
    private static boolean isFree(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir();
    }
}
