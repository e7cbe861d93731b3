/*
 * Turns a grown organic plan into a finished mansion layout, using the seed both to grow the plan
 * and to drive the piece generator. build does the work in order: it finds the walkable envelope
 * over all storeys and generates pieces from the entrance, then crops one floor plane per storey.
 * It then lists the rooms, marks the statue room and the submission rooms, reserves cells and
 * checks each floor's connectivity. The statue scoring reads the generated pieces for nearby
 * stairs, and doorways reads them again for door pieces. Submission picking reads the plan's room
 * plane and cell grid directly.
 */
package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;

/**
 * Builds a {@link MansionLayout} from an {@link OrganicMansionPlan}: grows the plan,
 * generates the mansion pieces for it, and derives floors, rooms, the statue,
 * submission points and doorways.
 */
public final class MansionLayoutBuilder {
    /** The size of one grid cell in blocks. */
    public static final int CELL = 8;

    /** The door opening: three blocks wide and two blocks tall. */
    public static final int DOOR_SPAN = 3;
    public static final int DOOR_HEIGHT = 2;

    /** The Y the generator places its pieces at. */
    public static final int TEMPLATE_Y = 63;

    private static final int ROOM_TYPE_MASK = 983040;
    private static final int ROOM_ID_MASK = 65535;
    /** Room plane flag marking a cell that may hold a door. */
    private static final int ROOM_DOOR_FLAG = OrganicMansionPlan.FLAG_DOOR;

    private MansionLayoutBuilder() {}

    /** One grid covers every difficulty. */
    public static int gridSizeFor(RaidDifficulty difficulty) {
        return OrganicMansionPlan.GRID;
    }

    /** How many rooms the difficulty grows. */
    public static int roomTargetFor(RaidDifficulty difficulty) {
        return OrganicMansionPlan.roomTarget(difficulty);
    }

    /**
     * The statue must be chosen before submissions, because pickSubmissions drops the statue
     * room's cells from its candidates. The layout passed to the constructor is the rooms list
     * after both retyping passes.
     */
    public static MansionLayout build(RaidDifficulty difficulty, long seed, int mapCenterX) {
        OrganicMansionPlan.Plan plan = OrganicMansionPlan.grow(difficulty, seed);
        int floors = plan.storeyCount;

        List<MansionLayout.Floor> layoutFloors = new ArrayList<>(floors);
        List<MansionLayout.Room> rooms = new ArrayList<>(plan.roomCount() + 1);

        // The bounds are a union over every storey, so each floor plane shares one envelope even
        // when an upper storey is smaller than the ground floor.
        int minCX = Integer.MAX_VALUE;
        int maxCX = Integer.MIN_VALUE;
        int minCZ = Integer.MAX_VALUE;
        int maxCZ = Integer.MIN_VALUE;
        for (int s = 0; s < floors; s++) {
            int[][] cells = plan.cells(s);
            for (int cx = 0; cx < OrganicMansionPlan.GRID; cx++) {
                for (int cz = 0; cz < OrganicMansionPlan.GRID; cz++) {
                    if (!OrganicMansionPlan.walkable(cells, cx, cz)) {
                        continue;
                    }
                    minCX = Math.min(minCX, cx);
                    maxCX = Math.max(maxCX, cx);
                    minCZ = Math.min(minCZ, cz);
                    maxCZ = Math.max(maxCZ, cz);
                }
            }
        }
        // Both minima stay at MAX_VALUE only when no cell on any storey is walkable, so this check
        // catches an empty growth before any envelope or plane is sized from it.
        if (minCX > maxCX || minCZ > maxCZ) {
            throw new IllegalStateException("the organic growth produced no walkable cells");
        }

        MansionLayout.Cells envelope = new MansionLayout.Cells(minCX, minCZ, maxCX, maxCZ);
        int originX = MansionLayout.originX(mapCenterX, envelope);
        int originZ = MansionLayout.originZ(envelope);

        // The generator's start position, taken from the entrance cells.
        int startX = plan.entranceX + 1;
        int startZ = plan.entranceZ + 1;
        // The generator starts at the entrance's second cell column and second cell row, moved
        // back one cell in Z. For example, an entrance at cells (10, 12) gives X = originX + 88
        // and Z = originZ + 96.
        BlockPos pos = new BlockPos(originX + startX * CELL, TEMPLATE_Y, originZ + startZ * CELL - CELL);
        List<VanillaMansionPieces.Piece> pieces = new ArrayList<>(4096);
        VanillaMansionPieces.generateOrganic(pos, Rotation.NONE, pieces, RandomSource.create(seed), plan);

        // One plane per storey, cropped to the envelope.
        for (int s = 0; s < floors; s++) {
            int width = envelope.width();
            int depth = envelope.depth();
            // Planes are stored row by row with Z as the row. With a width of 5, the cell (minCX +
            // 2, minCZ + 1) lands at index 1 * 5 + 2 = 7.
            int[] plane = new int[width * depth];
            for (int x = envelope.minCX(); x <= envelope.maxCX(); x++) {
                for (int z = envelope.minCZ(); z <= envelope.maxCZ(); z++) {
                    plane[(z - envelope.minCZ()) * width + (x - envelope.minCX())] =
                            planeValue(plan.cells(s)[x][z]);
                }
            }
            layoutFloors.add(
                    new MansionLayout.Floor(MansionLayout.layerY(s), envelope.minCX(), envelope.minCZ(), width, depth, plane));
        }

        // The entrance is always the first room and covers a fixed two-by-two block of cells on
        // the ground layer, whatever the plan's own room boxes hold.
        rooms.add(new MansionLayout.Room(
                new MansionLayout.Cells(plan.entranceX, plan.entranceZ, plan.entranceX + 1, plan.entranceZ + 1),
                MansionLayout.layerY(0),
                MansionLayout.RoomType.ENTRANCE));
        for (int s = 0; s < floors; s++) {
            for (OrganicMansionPlan.RoomBox box : plan.rooms(s)) {
                rooms.add(new MansionLayout.Room(cells(box), MansionLayout.layerY(s), ordinaryType(box.id, s)));
            }
        }

        MansionLayout.Room statueRoom = null;
        // A null result leaves every room with its hashed type and statueRoom null. Otherwise the
        // first room with the same cells and layer is retyped in place, keeping its list position.
        MansionLayout.Statue statue = pickStatue(rooms, layoutFloors, pieces, originX, originZ);
        if (statue != null) {
            for (int index = 0; index < rooms.size(); index++) {
                MansionLayout.Room room = rooms.get(index);
                if (room.cells().equals(statue.room()) && room.layerY() == statue.layerY()) {
                    statueRoom = room.withType(MansionLayout.RoomType.STATUE);
                    rooms.set(index, statueRoom);
                    break;
                }
            }
        }

        // When perFloor exceeds a storey's candidate count, the same room can be picked more than
        // once. The set below then keeps one copy of its cells, and the retype loop simply marks
        // the same room again.
        List<MansionLayout.Submission> submissions = pickSubmissions(rooms, plan, statueRoom, difficulty);
        
        // The entrance cells and every submission room are reserved.
        Set<Long> reserved = new HashSet<>();
        // Cell keys carry only X and Z, so a reserved cell counts on every storey, not just the
        // layer its submission sits on.
        for (int cx = plan.entranceX; cx <= plan.entranceX + 1; cx++) {
            for (int cz = plan.entranceZ; cz <= plan.entranceZ + 1; cz++) {
                reserved.add(MansionLayout.cellKey(cx, cz));
            }
        }
        for (MansionLayout.Submission submission : submissions) {
            addCells(reserved, submission.cells());
            for (int index = 0; index < rooms.size(); index++) {
                MansionLayout.Room room = rooms.get(index);
                if (room.cells().equals(submission.cells()) && room.layerY() == submission.layerY()) {
                    rooms.set(index, room.withType(MansionLayout.RoomType.SUBMISSION));
                    break;
                }
            }
        }

        // Both maps are keyed by layer Y. A floor with no walkable cells counts zero components,
        // so it is recorded as false and logged too.
        Map<Integer, Boolean> floorsOneComponent = new HashMap<>();
        Map<Integer, Boolean> floorsRepaired = new HashMap<>();
        for (MansionLayout.Floor floor : layoutFloors) {
            boolean ok = components(floor) == 1;
            floorsOneComponent.put(floor.layerY(), ok);
            // No repair pass runs, so no floor is ever marked repaired.
            floorsRepaired.put(floor.layerY(), false);
            if (!ok) {
                StealInDimsMod.LOGGER.warn("Mansion layer y={} is not one connected component", floor.layerY());
            }
        }

        List<Integer> flooredLayers = new ArrayList<>(floors);
        for (int s = 0; s < floors; s++) {
            flooredLayers.add(MansionLayout.layerY(s));
        }
        // The spawn point beside the start position on the ground layer.
        BlockPos entrySpawn = new BlockPos(pos.getX() + 1, MansionLayout.layerY(0), pos.getZ() + 7);
        // The anchor, offset from the spawn point.
        BlockPos anchor = entrySpawn.offset(-3, 0, -4);
        // The doorway list is rebuilt here from the generated pieces, so it matches exactly the
        // door pieces the generator placed for this seed.
        return new MansionLayout(
                mapCenterX,
                difficulty,
                seed,
                flooredLayers,
                layoutFloors,
                rooms,
                doorways(pieces),
                List.of(),
                submissions,
                envelope,
                floorsOneComponent,
                reserved,
                statue,
                floorsRepaired,
                pieces,
                OrganicMansionPlan.GRID,
                plan.deadEnds,
                plan.lots.size(),
                entrySpawn,
                anchor);
    }

    /** The growth's room box, in cells. */
    private static MansionLayout.Cells cells(OrganicMansionPlan.RoomBox box) {
        return new MansionLayout.Cells(box.minCX, box.minCZ, box.maxCX, box.maxCZ);
    }

    /** The per-cell value stored in a floor plane. */
    private static int planeValue(int vanilla) {
        // Values 0 to 3 pass through unchanged, and every other cell value, such as 4 or 7, is
        // stored as 5.
        return switch (vanilla) {
            case 0 -> 0;
            case 1 -> 1;
            case 2 -> 2;
            case 3 -> 3;
            default -> 5;
        };
    }

    /**
     * The type comes from a hash of the growth's room id and storey, so the same seed always gives
     * the same types. For example, id 2 on storey 1 gives 62 + 7 = 69, and 69 mod 7 = 6, which is
     * HALL.
     */
    private static MansionLayout.RoomType ordinaryType(int id, int storey) {
        return ORDINARY[Math.floorMod(id * 31 + storey * 7, ORDINARY.length)];
    }

    /**
     * The order of this array decides which type each hash index yields, so reordering it changes
     * the room types of existing seeds.
     */
    private static final MansionLayout.RoomType[] ORDINARY = {
        MansionLayout.RoomType.GUEST,
        MansionLayout.RoomType.LIBRARY,
        MansionLayout.RoomType.DINING,
        MansionLayout.RoomType.COUNCIL,
        MansionLayout.RoomType.CELL,
        MansionLayout.RoomType.STORAGE,
        MansionLayout.RoomType.HALL,
    };

    /**
     * Picks where the statue stands. Candidates need a closed north side; the score
     * prefers the ground floor, rooms without stairs, larger rooms, the first centre
     * of a wide room and a well-enclosed north side.
     */
    @Nullable
    private static MansionLayout.Statue pickStatue(List<MansionLayout.Room> rooms,
            List<MansionLayout.Floor> floors,
            List<VanillaMansionPieces.Piece> pieces, int originX, int originZ) {
        // Only a strictly higher score replaces the best, so on a tie the earliest room in list
        // order and its earliest centre win. If every centre is rejected, the result is null.
        MansionLayout.Statue best = null;
        int bestScore = Integer.MIN_VALUE;
        for (MansionLayout.Room room : rooms) {
            if (room.type() != MansionLayout.RoomType.ENTRANCE) {
                // A room whose layer has no matching floor is skipped rather than failing.
                MansionLayout.Floor floor = floors.stream().filter(f -> f.layerY() == room.layerY()).findFirst().orElse(null);
                if (floor == null) continue;
                // These are the room's block bounds. Each cell spans CELL blocks, so maxX is the
                // last block of the last cell column.
                int minX = originX + room.cells().minCX() * CELL;
                int maxX = originX + room.cells().maxCX() * CELL + CELL - 1;
                int minZ = originZ + room.cells().minCZ() * CELL;
                int maxZ = originZ + room.cells().maxCZ() * CELL + CELL - 1;
                int interiorMaxX = maxX - 1;

                // This is the cell row just north of the room. A centre is rejected if any cell it
                // spans in that row is walkable.
                int closedNorth = room.cells().minCZ() - 1;

                // A stairs piece on this layer within two blocks of the room.
                boolean stairs = false;
                for (VanillaMansionPieces.Piece piece : pieces) {
                    // Pieces sit one block below the layer they serve, which is why their Y is
                    // compared with layerY - 1.
                    if (piece.name.endsWith("_stairs")
                            && piece.pos.getY() == room.layerY() - 1
                            && piece.pos.getX() >= minX - 2 && piece.pos.getX() <= maxX + 2
                            && piece.pos.getZ() >= minZ - 2 && piece.pos.getZ() <= maxZ + 2) {
                        stairs = true;
                        break;
                    }
                }

                // The six-block template must fit inside the room.
                for (int centreX : statueCentres(room, minX)) {
                    // The template needs two blocks left and three right of its centre, short of
                    // the last block. In a one-cell room, maxX is minX + 7 and interiorMaxX is
                    // minX + 6, so the centre minX + 3 just fits.
                    if (centreX - 2 < minX || centreX + 3 > interiorMaxX) continue;
                    // These are the cell columns covered by the five blocks around the centre. For
                    // centre minX + 7 in cell column c, the columns are c and c + 1.
                    int leftCX = Math.floorDiv(centreX - 2 - originX, CELL);
                    int rightCX = Math.floorDiv(centreX + 2 - originX, CELL);
                    boolean exposed = false;
                    int surroundings = 0;
                    int columns = 0;
                    // Surroundings counts walkable cells in the three-by-three block around each
                    // column's north cell, leaving out that cell itself. A neighbour shared by two
                    // columns is counted once for each column.
                    for (int cx = leftCX; cx <= rightCX; cx++) {
                        columns++;
                        if (floor.isWalkable(cx, closedNorth)) exposed = true;
                        for (int oz = -1; oz <= 1; oz++) {
                            for (int ox = -1; ox <= 1; ox++) {
                                if ((ox != 0 || oz != 0) && floor.isWalkable(cx + ox, closedNorth + oz)) surroundings++;
                            }
                        }
                    }
                    if (exposed) continue;

                    // The weights make the ground floor outrank everything else, then having no
                    // stairs, then area. For example, a ground-floor room with no stairs, area 2,
                    // the first centre and 4 surroundings over 2 columns scores 1,000,000 +
                    // 200,000 + 10,000 + 1,000 - 100 = 1,210,900.
                    int score = (room.layerY() == MansionLayout.layerY(0) ? 1_000_000 : 0)
                            + (stairs ? 0 : 200_000)
                            + Math.min(room.area(), 4) * 5_000
                            + (centreX == minX + CELL - 1 ? 1_000 : 0)
                            - (surroundings * 10 / columns) * 5;
                    if (score > bestScore) {
                        bestScore = score;
                        best = statueOf(room, originX, originZ, centreX);
                    }
                }
            }
        }
        return best;
    }

    private static int[] statueCentres(MansionLayout.Room room, int minX) {
        // Wide rooms try the centre near the shared edge of their first two columns first, then
        // the middle of each column. One-cell rooms try two centres near the middle.
        return room.width() >= 2
                ? new int[] {minX + CELL - 1, minX + 3, minX + CELL + 3}
                : new int[] {minX + 3, minX + 2};
    }

    private static MansionLayout.Statue statueOf(MansionLayout.Room room, int originX,
            int originZ, int centreX) {
        int minZ = originZ + room.cells().minCZ() * CELL;
        // The statue stands two blocks south of the room's northern block edge, with its eye four
        // blocks above the layer.
        int centreZ = minZ + 2;
        int eyeY = room.layerY() + 4;

        return new MansionLayout.Statue(room.cells(), room.layerY(), centreX, eyeY, centreZ);
    }

    private static List<MansionLayout.Submission> pickSubmissions(List<MansionLayout.Room> rooms,
            OrganicMansionPlan.Plan plan, @Nullable MansionLayout.Room statueRoom,
            RaidDifficulty difficulty) {
        List<MansionLayout.Submission> submissions = new ArrayList<>();
        // Candidates are collected per storey in the plan's room order. Only room boxes that reach
        // a corridor through a door-flagged cell and that match a listed room on the same layer
        // are kept.
        int perFloor = MansionLayout.submissionsPerFloor(difficulty);
        for (int s = 0; s < plan.storeyCount; s++) {
            int layerY = MansionLayout.layerY(s);
            List<MansionLayout.Room> candidates = new ArrayList<>();
            for (OrganicMansionPlan.RoomBox box : plan.rooms(s)) {
                if (!hasDoorway(plan, s, box)) continue;
                MansionLayout.Room match = null;
                for (MansionLayout.Room room : rooms) {
                    if (room.cells().equals(cells(box)) && room.layerY() == layerY) {
                        match = room;
                        break;
                    }
                }
                // The entrance is not one of the plan's room boxes, so this check only matters if
                // a box happens to share the entrance's cells and layer.
                if (match != null
                        && match.type() != MansionLayout.RoomType.ENTRANCE
                        && (statueRoom == null || !match.cells().equals(statueRoom.cells()))) {
                    candidates.add(match);
                }
            }
            if (candidates.isEmpty()) {
                StealInDimsMod.LOGGER.warn("Mansion layer y={} has no doored room for a submission point", layerY);
                continue;
            }
            // Spread the picks evenly over the candidate list.
            for (int i = 0; i < perFloor; i++) {
                // The picks are spread evenly over the list: 3 picks over 7 candidates take
                // indexes 0, 2 and 4. The clamp keeps the index in range, and 3 picks over 2
                // candidates take 0, 0 and 1.
                int index = perFloor == 1 ? 0 : i * candidates.size() / perFloor;
                submissions.add(new MansionLayout.Submission(
                        candidates.get(Math.min(index, candidates.size() - 1)).cells(), layerY));
            }
        }
        return submissions;
    }

    /** True when a door-flagged cell of the room borders a corridor cell. */
    private static boolean hasDoorway(OrganicMansionPlan.Plan plan, int storey,
            OrganicMansionPlan.RoomBox box) {
        // Both arrays are indexed [cx][cz] in full grid coordinates, not cropped to the envelope.
        int[][] plane = plan.roomPlane(storey);
        int[][] cells = plan.cells(storey);
        for (int cx = box.minCX; cx <= box.maxCX; cx++) {
            for (int cz = box.minCZ; cz <= box.maxCZ; cz++) {
                if ((plane[cx][cz] & ROOM_DOOR_FLAG) == 0) continue;
                int[] ox = {1, 0, -1, 0};
                int[] oz = {0, 1, 0, -1};
                for (int i = 0; i < 4; i++) {
                    // Neighbours are read without a bounds check, so a door-flagged cell on the
                    // grid's outer edge would raise ArrayIndexOutOfBoundsException.
                    if (cells[cx + ox[i]][cz + oz[i]] == OrganicMansionPlan.CORRIDOR) return true;
                }
            }
        }
        return false;
    }

    /** One doorway per {@code indoors_door*} piece, laid out by the piece's rotation. */
    private static List<MansionLayout.Door> doorways(List<VanillaMansionPieces.Piece> pieces) {
        List<MansionLayout.Door> doors = new ArrayList<>();
        for (VanillaMansionPieces.Piece piece : pieces) {
            // Only pieces whose name starts with indoors_door are read. Each rotation yields a
            // three-block opening offset two to four blocks from the piece position, one block
            // above it.
            if (!piece.name.startsWith("indoors_door")) continue;

            int x = piece.pos.getX();
            int z = piece.pos.getZ();
            int y = piece.pos.getY() + 1;
            // For example, a piece at (100, 63, 50) with rotation NONE gives a door at Y 64, X
            // 100, spanning Z 52 to 54. A rotation not listed adds nothing.
            switch (piece.rotation) {
                case CLOCKWISE_90 -> doors.add(new MansionLayout.Door(y, x - 4, x - 2, z, z));
                case COUNTERCLOCKWISE_90 -> doors.add(new MansionLayout.Door(y, x + 2, x + 4, z, z));
                case NONE -> doors.add(new MansionLayout.Door(y, x, x, z + 2, z + 4));
                case CLOCKWISE_180 -> doors.add(new MansionLayout.Door(y, x, x, z - 4, z - 2));
            }
        }
        return doors;
    }

    private static void addCells(Set<Long> cells, MansionLayout.Cells cellsRect) {
        for (int cx = cellsRect.minCX(); cx <= cellsRect.maxCX(); cx++) {
            for (int cz = cellsRect.minCZ(); cz <= cellsRect.maxCZ(); cz++) {
                cells.add(MansionLayout.cellKey(cx, cz));
            }
        }
    }

    /** Counts orthogonally connected walkable components on one floor. */
    private static int components(MansionLayout.Floor floor) {
        // This is a breadth-first flood fill over the floor's cell range. A cell is marked seen
        // when it is queued, so no cell enters the queue twice.
        Set<Long> seen = new HashSet<>();
        int count = 0;
        Deque<int[]> queue = new ArrayDeque<>();
        for (int cx = floor.minCX(); cx <= floor.maxCX(); cx++) {
            for (int cz = floor.minCZ(); cz <= floor.maxCZ(); cz++) {
                // Each walkable cell not reached by an earlier fill starts a new component.
                if (!floor.isWalkable(cx, cz) || !seen.add(MansionLayout.cellKey(cx, cz))) continue;
                count++;
                queue.add(new int[] {cx, cz});
                while (!queue.isEmpty()) {
                    int[] cell = queue.poll();
                    for (int[] step : new int[][] {
                        {1, 0},
                        {-1, 0},
                        {0, 1},
                        {0, -1}
                    }) {
                        int nx = cell[0] + step[0];
                        int nz = cell[1] + step[1];
                        // isWalkable is asked about cells outside the floor's range at the edges,
                        // so its result there decides whether the fill stops at the envelope
                        // border.
                        if (floor.isWalkable(nx, nz) && seen.add(MansionLayout.cellKey(nx, nz))) {
                            queue.add(new int[] {nx, nz});
                        }
                    }
                }
            }
        }
        return count;
    }

}
