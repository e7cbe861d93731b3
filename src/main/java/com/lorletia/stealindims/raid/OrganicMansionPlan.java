package com.lorletia.stealindims.raid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * Pure cell-grid plan for one organic raid mansion, with no block writes.
 *
 * <p>The ground storey is grown from the entrance: new rooms attach through short corridors,
 * sometimes continuing from the latest room, sometimes from any room cell, until the room
 * count for the difficulty is met. Upper storeys stack over part of the floor below. Each
 * storey then gets dead-end stubs, enclosed voids filled, diagonal pinches opened, and its
 * rooms numbered.
 */
final class OrganicMansionPlan {
    /** Cells per side of one field grid. */
    static final int GRID = 26;
    /** Outer ring of cells that growth never uses. */
    static final int BORDER = 1;

    /** Grid X of the entrance block's lower corner. */
    static final int ENTRANCE_X = 21;
    /** Grid Z of the entrance block's lower corner. */
    static final int ENTRANCE_Z = 13;
    /** Per-storey base offsets. */
    static final int[] STOREY_BASE = {0, 8, 19};
    /**
     * storeysFor never exceeds this. Difficulty S uses all three storeys.
     */
    static final int MAX_STOREYS = STOREY_BASE.length;

    // ---- cell state ----
    static final int VOID = 0;
    static final int CORRIDOR = 1;
    static final int ROOM = 2;
    /** Entrance cells and stair landings. */
    static final int START = 3;

    // ---- per-cell flags, OR'd with the room id in the roomPlane ----
    /** A one-cell room. */
    static final int TYPE_1X1 = 0x10000;
    /** A two-cell room. */
    static final int TYPE_1X2 = 0x20000;
    /** A room of four or more cells. */
    static final int TYPE_2X2 = 0x40000;
    static final int FLAG_ORIGIN = 0x100000;
    static final int FLAG_DOOR = 0x200000;
    /** A cell of a room that a staircase from the storey above lands on. */
    static final int FLAG_STAIRS = 0x400000;
    /** A start cell. */
    static final int FLAG_START = 0x800000;

    /**
     * Direction 0 is +x, 1 is +z, 2 is -x, 3 is -z; directions d and (d + 2) % 4 are opposite.
     */
    private static final int[] DX = {1, 0, -1, 0};
    private static final int[] DZ = {0, 1, 0, -1};

    /**
     * Share of the rooms on the storey below that an upper storey claims.
     */
    private static final float STACK_RATIO = 0.15f;

    /**
     * Chance that a growth step continues from the latest room instead of a random room or
     * entrance cell.
     */
    private static final float CHAIN_SHARE = 0.60f;
    /** Share of corridor cells that get a dead-end offshoot attached. */
    private static final float DEAD_END_SHARE = 0.12f;
    /** Most cells a corridor to a newly grown room may have. */
    private static final int MAX_CORRIDOR_CELLS = 4;
    /** Share of the plan's walkable cells spawned as loot lots. */
    private static final float LOT_SHARE = 0.07f;

    /** Ground growth attempts before keeping the largest. */
    private static final int MAX_ATTEMPTS = 12;

    private OrganicMansionPlan() {
    }

    /** Rooms grown into a field for {@code difficulty}. */
    static int roomTarget(RaidDifficulty difficulty) {
        return switch (difficulty) {
            case C -> 30;
            case B -> 45;
            case A -> 60;
            case S -> 80;
        };
    }

    /** Storeys grown into a field, by difficulty. */
    static int storeysFor(RaidDifficulty difficulty) {
        return switch (difficulty) {
            case C -> 1;
            case B, A -> 2;
            case S -> 3;
        };
    }

    /** One room: an axis-aligned run of cells, numbered and opened by rules in {@link #numberRooms}. */
    static final class RoomBox {
        final int minCX;
        final int minCZ;
        final int maxCX;
        final int maxCZ;
        int id;
        int doorCX = -1;
        int doorCZ = -1;
        /** A staircase from the storey above lands in this room. */
        boolean stairs;

        RoomBox(int minCX, int minCZ, int maxCX, int maxCZ) {
            this.minCX = minCX;
            this.minCZ = minCZ;
            this.maxCX = maxCX;
            this.maxCZ = maxCZ;
        }

        int width() {
            return maxCX - minCX + 1;
        }

        int depth() {
            return maxCZ - minCZ + 1;
        }

        int area() {
            return width() * depth();
        }

        boolean contains(int cx, int cz) {
            return cx >= minCX && cx <= maxCX && cz >= minCZ && cz <= maxCZ;
        }

        int centerCX() {
            // Rounds toward the lower cell: a room spanning 3..4 has centre 3.
            return (minCX + maxCX) / 2;
        }

        int centerCZ() {
            return (minCZ + maxCZ) / 2;
        }
    }

    /** A loot lot: a void cell beside the ground storey's walkable cells. */
    record Lot(int cx, int cz, boolean corner) {
    }

    /** A grown plan: per-storey cell grids, room boxes, and the entrance cell on the ground. */
    static final class Plan {
        /** Per storey, then grid-indexed {@code [cx][cz]} of {@link #VOID} / {@link #CORRIDOR} / {@link #ROOM} / {@link #START}. */
        final int[][][] cells = new int[MAX_STOREYS][][];
        /** Per storey, then {@code [cx][cz]} of flag|type|room-id; {@code 0} for unroomed cells. */
        final int[][][] roomPlane = new int[MAX_STOREYS][][];
        final List<List<RoomBox>> rooms = new ArrayList<>(MAX_STOREYS);
        final List<Lot> lots = new ArrayList<>();
        /**
         * Counts every storey grown, including an upper one left empty when no stair room was
         * found.
         */
        int storeyCount;
        int entranceX;
        int entranceZ;
        /** Dead-end stubs grown across all storeys. */
        int deadEnds;

        int[][] cells(int storey) {
            return cells[storey];
        }

        int[][] roomPlane(int storey) {
            return roomPlane[storey];
        }

        List<RoomBox> rooms(int storey) {
            return rooms.get(storey);
        }

        /** Rooms across every stacked storey. */
        int roomCount() {
            int total = 0;
            for (int storey = 0; storey < storeyCount; storey++) total += rooms.get(storey).size();
            return total;
        }

        /** Walkable cells across every stacked storey. */
        int walkableCells() {
            int total = 0;
            for (int storey = 0; storey < storeyCount; storey++) {
                for (int cx = 0; cx < GRID; cx++) {
                    for (int cz = 0; cz < GRID; cz++) {
                        if (walkable(cells[storey], cx, cz)) total++;
                    }
                }
            }
            return total;
        }
    }

    // ----------------------------------------------------------------- grow

    /**
     * Grows {@code difficulty}'s field plan from {@code seed}.
     *
     * <p>The ground grows first, retrying with fresh seeds up to a fixed bound and keeping the
     * plan with the most rooms; upper storeys then stack over it, each claiming about 15% of
     * the rooms below. Deterministic in every input.
     */
    static Plan grow(RaidDifficulty difficulty, long seed) {
        int target = roomTarget(difficulty);
        int storeys = storeysFor(difficulty);
        // Entrance cells are not stored as a room, so plan.rooms(0) holds at most target - 1
        // boxes.
        int wanted = target - 1; // the entrance cell is room #1

        Plan best = null;
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            // Attempt 0 uses the seed itself; each later attempt adds a further multiple of a
            // fixed constant, with long overflow wrapping. Adding, removing or reordering any
            // random call changes every plan grown from a given seed.
            RandomSource random = RandomSource.create(seed + attempt * -7046029254386353131L);
            Plan plan = newPlan(storeys);
            growGround(plan, random, wanted);
            // Only a strictly larger room count replaces the best plan, so ties keep the earlier
            // attempt.
            if (best == null || plan.rooms(0).size() > best.rooms(0).size()) best = plan;
            if (plan.rooms(0).size() >= wanted) break;
        }

        // Seeded from the seed alone, so the stacking draws do not depend on which ground attempt
        // won.
        RandomSource random = RandomSource.create(seed ^ 0x5deece66dL);
        // The ground is finished (stubs, sealing, numbering) before any storey stacks on it.
        // Stacking then copies the sealed cells and picks stair rooms only from rooms that kept a
        // door.
        finishStorey(best, 0);
        for (int storey = 1; storey < storeys; storey++) {
            stackStorey(best, storey, random);
            finishStorey(best, storey);
        }
        scatterRuins(best);
        return best;
    }

    private static Plan newPlan(int storeys) {
        Plan plan = new Plan();
        plan.storeyCount = storeys;
        plan.entranceX = ENTRANCE_X;
        plan.entranceZ = ENTRANCE_Z;
        for (int storey = 0; storey < MAX_STOREYS; storey++) {
            plan.cells[storey] = new int[GRID][GRID];
            plan.roomPlane[storey] = new int[GRID][GRID];
            plan.rooms.add(new ArrayList<>());
        }
        return plan;
    }

    /** Connected-room growth: the entrance cell, its corridors, then rooms and their corridors. */
    private static void growGround(Plan plan, RandomSource random, int wanted) {
        int[][] cells = plan.cells(0);
        int ex = plan.entranceX;
        int ez = plan.entranceZ;

        // The 2x2 entrance block and the corridors wrapped around it.
        for (int x = ex; x <= ex + 1; x++) {
            for (int z = ez; z <= ez + 1; z++) {
                cells[x][z] = START;
            }
        }
        // Each pair of corridors forms a hook: out from column ex+1, along row ez-2 (or ez+3),
        // then one cell back at ex-1. Only the ex+1 cells touch the block.
        corridor(cells, ex + 1, ez - 2, ex + 1, ez - 1);
        corridor(cells, ex + 1, ez + 2, ex + 1, ez + 3);
        corridor(cells, ex, ez - 2, ex - 1, ez - 2);
        corridor(cells, ex, ez + 3, ex - 1, ez + 3);
        corridor(cells, ex - 1, ez - 1, ex - 1, ez - 1);
        corridor(cells, ex - 1, ez + 2, ex - 1, ez + 2);

        List<RoomBox> rooms = plan.rooms(0);
        List<int[]> roomCells = new ArrayList<>();
        for (int x = ex; x <= ex + 1; x++) {
            for (int z = ez; z <= ez + 1; z++) {
                roomCells.add(new int[]{x, z});
            }
        }

        RoomBox chain = null;
        int chainDir = -1;
        // Bounds the loop even when rooms keep failing. For C that is 29 * 30 = 870 iterations.
        int guard = wanted * 30;
        int sinceProgress = 0;
        while (rooms.size() < wanted && guard-- > 0) {
            // Chaining needs a placed room. Otherwise the parent is any room or entrance cell.
            boolean chaining = chain != null && random.nextFloat() < CHAIN_SHARE;
            int px;
            int pz;
            int[] order;
            if (chaining) {
                px = chain.minCX + random.nextInt(chain.width());
                pz = chain.minCZ + random.nextInt(chain.depth());
                // Chaining tries the previous growth direction first, so chains tend to run
                // straight.
                order = shuffledDirections(random, chainDir);
            } else {
                int[] cell = roomCells.get(random.nextInt(roomCells.size()));
                px = cell[0];
                pz = cell[1];
                order = shuffledDirections(random, -1);
            }

            Candidate placed = null;
            int placedDir = -1;
            // Relaxed placement starts after a run of failures. For difficulty C, wanted is 29, so
            // it starts once sinceProgress reaches 15.
            boolean relax = sinceProgress > Math.max(8, wanted / 2);
            for (int dir : order) {
                // Neighbour indices stay in range because every room and start cell lies at least
                // BORDER cells from the grid edge.
                if (dir < 0 || cells[px + DX[dir]][pz + DZ[dir]] != VOID) continue;
                // Both gaps are tried, in random order, before moving to the next direction.
                int firstGap = random.nextBoolean() ? 1 : 2;
                for (int gap : new int[]{firstGap, 3 - firstGap}) {
                    Candidate candidate = attempt(cells, random, px, pz, dir, gap, false);
                    if (candidate == null && relax) candidate = attempt(cells, random, px, pz, dir, gap, true);
                    if (candidate != null) {
                        placed = candidate;
                        placedDir = dir;
                        break;
                    }
                }
                if (placed != null) break;
            }
            if (placed == null) {
                if (++sinceProgress > wanted * 8) break; // pool exhausted — ship a smaller field
                continue;
            }

            sinceProgress = 0;
            // Path cells may already be corridor, so corridors to different rooms can merge.
            for (int[] cell : placed.path) cells[cell[0]][cell[1]] = CORRIDOR;
            for (int x = placed.box.minCX; x <= placed.box.maxCX; x++) {
                for (int z = placed.box.minCZ; z <= placed.box.maxCZ; z++) {
                    cells[x][z] = ROOM;
                    // Cells of the new room become parent candidates for later rooms.
                    roomCells.add(new int[]{x, z});
                }
            }
            rooms.add(placed.box);
            chain = placed.box;
            chainDir = placedDir;
        }
    }

    private record Candidate(RoomBox box, List<int[]> path) {
    }

    /** One probe in one direction with a random room shape, corridor length, and offset. */
    @Nullable
    private static Candidate attempt(int[][] cells, RandomSource random, int px, int pz, int dir, int gap, boolean relaxed) {
        int nearLen;
        int wideLen;
        int kind = random.nextInt(100);
        if (kind < 50) { // 1x1 room
            nearLen = 1;
            wideLen = 1;
        } else if (kind < 88) { // 1x2 room, either way round
            if (random.nextBoolean()) {
                nearLen = 2;
                wideLen = 1;
            } else {
                nearLen = 1;
                wideLen = 2;
            }
        } else { // 2x2 room
            nearLen = 2;
            wideLen = 2;
        }
        // The corridor holds gap cells along the facing plus |offset| across it. With gap 1 the
        // offsets run -3..3; with gap 2 they run -2..2. Either way the corridor stays within
        // MAX_CORRIDOR_CELLS.
        int budget = MAX_CORRIDOR_CELLS - gap;
        if (budget < 0) return null; // the gap alone exceeds the corridor limit
        List<Integer> offsets = new ArrayList<>(budget * 2 + 1);
        for (int offset = -budget; offset <= budget; offset++) offsets.add(offset);
        shuffle(offsets, random);
        for (int offset : offsets) {
            // The offset shifts the entry cell along the perpendicular and the room box
            // with it, so the entry cell stays next to the room's near edge.
            int entryX;
            int entryZ;
            int minX;
            int maxX;
            int minZ;
            int maxZ;
            if (dir == 0 || dir == 2) {
                entryZ = pz + offset;
                // Wide rooms may start one cell before the entry.
                int runStart = entryZ - random.nextInt(wideLen);
                minZ = runStart;
                maxZ = runStart + wideLen - 1;
                if (dir == 0) {
                    entryX = px + gap;
                    minX = entryX + 1;
                    maxX = minX + nearLen - 1;
                } else {
                    entryX = px - gap;
                    maxX = entryX - 1;
                    minX = maxX - nearLen + 1;
                }
            } else {
                entryX = px + offset;
                int runStart = entryX - random.nextInt(wideLen);
                minX = runStart;
                maxX = runStart + wideLen - 1;
                if (dir == 1) {
                    entryZ = pz + gap;
                    minZ = entryZ + 1;
                    maxZ = minZ + nearLen - 1;
                } else {
                    entryZ = pz - gap;
                    maxZ = entryZ - 1;
                    minZ = maxZ - nearLen + 1;
                }
            }
            if (minX < BORDER || minZ < BORDER || maxX > GRID - 1 - BORDER || maxZ > GRID - 1 - BORDER) continue;
            if (reserved(minX, minZ, maxX, maxZ)) continue;
            // The one-cell ring keeps new rooms from sharing an edge with another room or start
            // cell. The parent cell sits at distance gap, outside this ring.
            if (!roomIsClear(cells, minX - 1, minZ - 1, maxX + 1, maxZ + 1, relaxed)) continue;
            List<int[]> path = corridorPath(cells, px, pz, entryX, entryZ, dir);
            if (path == null) continue;
            return new Candidate(new RoomBox(minX, minZ, maxX, maxZ), path);
        }
        return null;
    }

    /** The box must hold no room or start cell; when relaxed, its outer ring is only checked away from the corners. */
    private static boolean roomIsClear(int[][] cells, int minX, int minZ, int maxX, int maxZ, boolean relaxed) {
        int x0 = Math.max(minX, 0);
        int z0 = Math.max(minZ, 0);
        int x1 = Math.min(maxX, GRID - 1);
        int z1 = Math.min(maxZ, GRID - 1);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Relaxed mode skips only the four corner cells of the one-cell ring, so a room
                // may touch another diagonally. openPinches later opens a seam cell at such a
                // touch.
                if (relaxed && (x < minX + 1 || x > maxX - 1) && (z < minZ + 1 || z > maxZ - 1)) continue;
                if (cells[x][z] == ROOM || cells[x][z] == START) return false;
            }
        }
        return true;
    }

    /**
     * The corridor from the cell next to ({@code px}, {@code pz}) in direction {@code dir} to the
     * entry cell: an L that first runs across the facing to the entry's offset, then along the
     * facing to the entry. Null when a cell on it is not free or it is longer than
     * {@link #MAX_CORRIDOR_CELLS}.
     */
    @Nullable
    private static List<int[]> corridorPath(int[][] cells, int px, int pz, int entryX, int entryZ, int dir) {
        List<int[]> path = new ArrayList<>(MAX_CORRIDOR_CELLS);
        int cx = px + DX[dir];
        int cz = pz + DZ[dir];
        if (dir == 0 || dir == 2) {
            // The first leg includes the start cell, so a zero offset yields a one-leg path.
            int step = entryZ >= cz ? 1 : -1;
            for (int z = cz; ; z += step) {
                if (!freeForCorridor(cells, cx, z)) return null;
                path.add(new int[]{cx, z});
                if (z == entryZ) break;
            }
            if (cx != entryX) {
                int stepX = entryX >= cx ? 1 : -1;
                for (int x = cx + stepX; ; x += stepX) {
                    if (!freeForCorridor(cells, x, entryZ)) return null;
                    path.add(new int[]{x, entryZ});
                    if (x == entryX) break;
                }
            }
        } else {
            int step = entryX >= cx ? 1 : -1;
            for (int x = cx; ; x += step) {
                if (!freeForCorridor(cells, x, cz)) return null;
                path.add(new int[]{x, cz});
                if (x == entryX) break;
            }
            if (cz != entryZ) {
                int stepZ = entryZ >= cz ? 1 : -1;
                for (int z = cz + stepZ; ; z += stepZ) {
                    if (!freeForCorridor(cells, entryX, z)) return null;
                    path.add(new int[]{entryX, z});
                    if (z == entryZ) break;
                }
            }
        }
        return path.size() <= MAX_CORRIDOR_CELLS ? path : null;
    }

    /** A corridor cell must lie inside the border, outside the reserved cells, and be void or corridor already. */
    private static boolean freeForCorridor(int[][] cells, int cx, int cz) {
        if (cx < BORDER || cz < BORDER || cx > GRID - 1 - BORDER || cz > GRID - 1 - BORDER) return false;
        if (reserved(cx, cz)) return false;
        int value = cells[cx][cz];
        return value == VOID || value == CORRIDOR;
    }

    /** Reserved ground cells east of the entrance, kept clear of growth. */
    private static boolean reserved(int cx, int cz) {
        if (cx > ENTRANCE_X + 1) return true;
        // With ENTRANCE_X 21 and ENTRANCE_Z 13, columns 23 and up are reserved, and column 22 is
        // open only for z 11..16: the entrance block and the corridors beside it.
        return cx == ENTRANCE_X + 1 && (cz < ENTRANCE_Z - 2 || cz > ENTRANCE_Z + 3);
    }

    private static boolean reserved(int minX, int minZ, int maxX, int maxZ) {
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                if (reserved(cx, cz)) return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------- stack up

    /**
     * Stacks {@code storey} over {@code storey - 1}: flooding out from the entrance (first upper
     * storey) or from a stair landing over a two-cell room (higher storeys), it copies walkable
     * cells up and claims rooms until {@link #STACK_RATIO} of the rooms below are taken.
     */
    private static void stackStorey(Plan plan, int storey, RandomSource random) {
        int[][] below = plan.cells(storey - 1);
        int[][] above = plan.cells(storey);
        int[][] belowPlane = plan.roomPlane(storey - 1);
        List<RoomBox> belowRooms = plan.rooms(storey - 1);
        List<RoomBox> taken = plan.rooms(storey);
        // For example, 44 rooms below give round(6.6) = 7 claims; 3 rooms give round(0.45) = 0,
        // raised to 1.
        int target = Math.max(1, Math.round(belowRooms.size() * STACK_RATIO));

        RoomBox landing = null;
        Deque<int[]> queue = new ArrayDeque<>();
        boolean[][] seen = new boolean[GRID][GRID];
        if (storey == 1) {
            for (int x = plan.entranceX; x <= plan.entranceX + 1; x++) {
                for (int z = plan.entranceZ; z <= plan.entranceZ + 1; z++) {
                    push(queue, seen, x, z);
                }
            }
            // Corridor cells around the entrance block.
            push(queue, seen, plan.entranceX + 1, plan.entranceZ - 2);
            push(queue, seen, plan.entranceX + 1, plan.entranceZ - 1);
            push(queue, seen, plan.entranceX + 1, plan.entranceZ + 2);
            push(queue, seen, plan.entranceX + 1, plan.entranceZ + 3);
            push(queue, seen, plan.entranceX - 1, plan.entranceZ - 2);
            push(queue, seen, plan.entranceX - 1, plan.entranceZ + 3);
        } else {
            // A staircase rises from a two-cell room below; its cells become this storey's start.
            landing = pickStairRoom(belowRooms, random);
            // If this returns early the storey stays empty but still counts in storeyCount.
            if (landing == null) return; // no two-cell room to stack on
            landing.stairs = true;
            for (int x = landing.minCX; x <= landing.maxCX; x++) {
                for (int z = landing.minCZ; z <= landing.maxCZ; z++) {
                    above[x][z] = START;
                    // The storey below was already numbered by finishStorey, so the stair flag is
                    // OR'd straight into its plane here; numberRooms will not run on it again.
                    belowPlane[x][z] |= FLAG_STAIRS;
                    push(queue, seen, x, z);
                }
            }
        }

        // Stops as soon as the target is claimed, so the upper storey is only the part of the
        // floor the flood reached by then.
        while (!queue.isEmpty() && taken.size() < target) {
            int[] at = queue.poll();
            int cx = at[0];
            int cz = at[1];
            // Non-walkable cells are dropped without spreading, so the flood stays on the floor
            // below and seed cells that are void are discarded.
            if (!walkable(below, cx, cz)) continue;
            // Only void cells are filled, so the stair START cells are never overwritten.
            if (above[cx][cz] == VOID) above[cx][cz] = below[cx][cz];
            if ((below[cx][cz] == ROOM || below[cx][cz] == START) && taken.size() < target) {
                RoomBox room = roomAt(belowRooms, cx, cz);
                // The landing room is skipped because its cells are already this storey's start.
                // Checking taken by coordinates keeps a room from being claimed twice.
                if (room != null && room != landing && roomAt(taken, cx, cz) == null) {
                    // The box is a fresh copy, so numbering this storey never changes the id, door
                    // or flags of the room below.
                    taken.add(new RoomBox(room.minCX, room.minCZ, room.maxCX, room.maxCZ));
                    for (int x = room.minCX; x <= room.maxCX; x++) {
                        for (int z = room.minCZ; z <= room.maxCZ; z++) {
                            above[x][z] = below[x][z];
                            push(queue, seen, x, z);
                        }
                    }
                }
            }
            for (int dir = 0; dir < 4; dir++) push(queue, seen, cx + DX[dir], cz + DZ[dir]);
        }
    }

    private static void push(Deque<int[]> queue, boolean[][] seen, int cx, int cz) {
        // The mark is set on push, so each cell is queued at most once.
        if (cx < 0 || cz < 0 || cx >= GRID || cz >= GRID || seen[cx][cz]) return;
        seen[cx][cz] = true;
        queue.add(new int[]{cx, cz});
    }

    @Nullable
    private static RoomBox pickStairRoom(List<RoomBox> rooms, RandomSource random) {
        List<RoomBox> candidates = new ArrayList<>();
        for (RoomBox room : rooms) {
            if (room.area() == 2 && !room.stairs) candidates.add(room);
        }
        if (candidates.isEmpty()) return null;
        return candidates.get(random.nextInt(candidates.size()));
    }

    @Nullable
    private static RoomBox roomAt(List<RoomBox> rooms, int cx, int cz) {
        for (RoomBox room : rooms) {
            if (room.contains(cx, cz)) return room;
        }
        return null;
    }

    // ------------------------------------------------------ seal up + rules

    /** Fill pockets and open pinches together until a pass changes nothing. */
    private static void seal(int[][] cells) {
        boolean changed = true;
        while (changed) {
            // Both run on every pass; each can create work for the other.
            changed = fillPockets(cells);
            changed |= openPinches(cells);
        }
    }

    /** Turns every non-walkable cell that cannot be reached from the grid edge through non-walkable cells into corridor. */
    private static boolean fillPockets(int[][] cells) {
        boolean[][] outside = new boolean[GRID][GRID];
        Deque<int[]> queue = new ArrayDeque<>();
        for (int cx = 0; cx < GRID; cx++) {
            for (int cz = 0; cz < GRID; cz++) {
                // The flood is seeded from every edge cell; walkable cells stop it when popped.
                if (cx == 0 || cz == 0 || cx == GRID - 1 || cz == GRID - 1) push(queue, outside, cx, cz);
            }
        }
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            if (walkable(cells, at[0], at[1])) continue;
            for (int dir = 0; dir < 4; dir++) push(queue, outside, at[0] + DX[dir], at[1] + DZ[dir]);
        }
        boolean changed = false;
        for (int cx = 0; cx < GRID; cx++) {
            for (int cz = 0; cz < GRID; cz++) {
                if (!walkable(cells, cx, cz) && !outside[cx][cz]) {
                    cells[cx][cz] = CORRIDOR;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** Opens one void seam cell per diagonal touch between open cells. */
    private static boolean openPinches(int[][] cells) {
        boolean changed = false;
        // Each step inspects the 2x2 window at (cx, cz), so both loops stop one short of GRID.
        for (int cx = 0; cx + 1 < GRID; cx++) {
            for (int cz = 0; cz + 1 < GRID; cz++) {
                if (walkable(cells, cx, cz) && walkable(cells, cx + 1, cz + 1)
                        && !walkable(cells, cx + 1, cz) && !walkable(cells, cx, cz + 1)) {
                    // Cells change in place, so later 2x2 windows in the same pass see the opened
                    // cell.
                    cells[cx + 1][cz] = CORRIDOR;
                    changed = true;
                } else if (walkable(cells, cx + 1, cz) && walkable(cells, cx, cz + 1)
                        && !walkable(cells, cx, cz) && !walkable(cells, cx + 1, cz + 1)) {
                    cells[cx][cz] = CORRIDOR;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** Grows a storey's dead-end stubs, seals it, and numbers what is left. */
    private static void finishStorey(Plan plan, int storey) {
        int[][] cells = plan.cells(storey);
        // This seed is built only from constants, the storey and its room count, not from the grow
        // seed. entranceX is always ENTRANCE_X here.
        plan.deadEnds += addDeadEnds(cells, RandomSource.create(0x51ED270BL + storey * 7919L
                + plan.entranceX * 31L + plan.rooms(storey).size()));
        // Stubs come before sealing so any void they enclose is filled. Numbering comes last so
        // doors see the final corridors.
        seal(cells);
        numberRooms(plan, storey);
    }

    /**
     * Dead-end stubs: {@link #DEAD_END_SHARE} of corridor cells get a straight 1-3 cell run
     * pushed into {@link #VOID} at a random facing. Never runs into a non-void cell, the reserved
     * cells, or the border. Returns how many stubs were grown.
     */
    private static int addDeadEnds(int[][] cells, RandomSource random) {
        List<int[]> corridors = new ArrayList<>();
        for (int cx = 0; cx < GRID; cx++) {
            for (int cz = 0; cz < GRID; cz++) {
                if (cells[cx][cz] == CORRIDOR) corridors.add(new int[]{cx, cz});
            }
        }
        if (corridors.isEmpty()) return 0;
        shuffle(corridors, random);
        // For example, 50 corridor cells ask for round(6.0) = 6 stubs. Fewer are made when cells
        // have no free direction.
        int wanted = Math.max(1, Math.round(corridors.size() * DEAD_END_SHARE));
        int made = 0;
        for (int[] cell : corridors) {
            if (made >= wanted) break;
            for (int dir : shuffledDirections(random, -1)) {
                // The length is rolled again for each direction tried.
                int length = 1 + random.nextInt(3);
                List<int[]> stub = new ArrayList<>(length);
                int cx = cell[0];
                int cz = cell[1];
                boolean ok = true;
                for (int i = 0; i < length; i++) {
                    cx += DX[dir];
                    cz += DZ[dir];
                    // One blocked cell rejects the whole stub in this direction rather than
                    // shortening it.
                    if (cx < BORDER || cz < BORDER || cx > GRID - 1 - BORDER || cz > GRID - 1 - BORDER
                            || reserved(cx, cz) || cells[cx][cz] != VOID) {
                        ok = false;
                        break;
                    }
                    stub.add(new int[]{cx, cz});
                }
                if (!ok || stub.isEmpty()) continue;
                for (int[] at : stub) cells[at[0]][at[1]] = CORRIDOR;
                made++;
                break;
            }
        }
        return made;
    }

    /**
     * Numbers the storey's rooms from 10, picks each one's door and writes type, id and flags
     * into the roomPlane. A room with no door is dropped and its cells become corridor. Start
     * cells get {@link #FLAG_START}.
     */
    private static void numberRooms(Plan plan, int storey) {
        int[][] cells = plan.cells(storey);
        int[][] plane = plan.roomPlane(storey);
        List<RoomBox> rooms = plan.rooms(storey);
        List<RoomBox> dropped = new ArrayList<>();
        // Ids start at 10, and only rooms that get a door take one. The ids stay well below the
        // type bits at 0x10000, since a field grows at most 80 rooms.
        int id = 10;
        for (RoomBox room : rooms) {
            int[] door = pickDoor(cells, room);
            if (door == null) {
                dropped.add(room);
                continue;
            }
            int type = room.area() >= 4 ? TYPE_2X2 : room.area() == 2 ? TYPE_1X2 : TYPE_1X1;
            room.id = id++;
            room.doorCX = door[0];
            room.doorCZ = door[1];
            for (int cx = room.minCX; cx <= room.maxCX; cx++) {
                for (int cz = room.minCZ; cz <= room.maxCZ; cz++) {
                    if (!walkable(cells, cx, cz)) continue;
                    int value = type | room.id;
                    // Only the door cell carries FLAG_ORIGIN and FLAG_DOOR, always together.
                    if (cx == room.doorCX && cz == room.doorCZ) value |= FLAG_ORIGIN | FLAG_DOOR;
                    if (room.stairs) value |= FLAG_STAIRS;
                    plane[cx][cz] = value;
                }
            }
        }
        // Dropped rooms are removed after the loop so the list is not changed while it is
        // iterated. Their cells become corridor and their plane entries stay 0.
        for (RoomBox room : dropped) {
            rooms.remove(room);
            for (int cx = room.minCX; cx <= room.maxCX; cx++) {
                for (int cz = room.minCZ; cz <= room.maxCZ; cz++) cells[cx][cz] = CORRIDOR;
            }
        }
        // Tag the start cells.
        for (int cx = 0; cx < GRID; cx++) {
            for (int cz = 0; cz < GRID; cz++) {
                // Start cells are never inside a room box, so apart from this flag their plane
                // entry is 0.
                if (cells[cx][cz] == START) plane[cx][cz] |= FLAG_START;
            }
        }
    }

    /**
     * The door cell of a room: the first cell touching exactly one corridor, else the first
     * touching several; null when none touches a corridor. Rooms of four or more cells only
     * consider their edge cells.
     */
    @Nullable
    private static int[] pickDoor(int[][] cells, RoomBox room) {
        List<int[]> one = new ArrayList<>();
        List<int[]> many = new ArrayList<>();
        for (int cx = room.minCX; cx <= room.maxCX; cx++) {
            for (int cz = room.minCZ; cz <= room.maxCZ; cz++) {
                if (room.area() >= 4 && cx != room.minCX && cx != room.maxCX && cz != room.minCZ && cz != room.maxCZ) {
                    continue; // interior cells of a 2x2-or-larger room stay sealed
                }
                int touching = 0;
                for (int dir = 0; dir < 4; dir++) {
                    // Safe indexing: room boxes always keep BORDER cells from the edge. START
                    // cells do not count as corridor here.
                    if (cells[cx + DX[dir]][cz + DZ[dir]] == CORRIDOR) touching++;
                }
                if (touching == 1) one.add(new int[]{cx, cz});
                else if (touching > 1) many.add(new int[]{cx, cz});
            }
        }
        // Both lists are filled scanning x then z, so ties go to the lowest x, then the lowest z.
        if (!one.isEmpty()) return one.get(0);
        if (!many.isEmpty()) return many.get(0);
        return null;
    }

    // ------------------------------------------------------------- scatter

    /**
     * Picks the plan's loot lots among void ground cells next to walkable ones, shuffled by a
     * seed derived from the plan itself; every third lot is marked as a corner lot.
     */
    private static void scatterRuins(Plan plan) {
        int[][] cells = plan.cells(0);
        List<int[]> edge = new ArrayList<>();
        for (int cx = BORDER; cx <= GRID - 1 - BORDER; cx++) {
            for (int cz = BORDER; cz <= GRID - 1 - BORDER; cz++) {
                if (cells[cx][cz] != VOID || reserved(cx, cz)) continue;
                boolean touches = false;
                for (int dir = 0; dir < 4 && !touches; dir++) {
                    touches = walkable(cells, cx + DX[dir], cz + DZ[dir]);
                }
                if (touches) edge.add(new int[]{cx, cz});
            }
        }
        if (edge.isEmpty()) return;
        // The seed is the walkable-cell count, so plans with equal counts shuffle the same way.
        RandomSource random = RandomSource.create(0x2545F4914F6CDD1DL ^ plan.walkableCells());
        shuffle(edge, random);
        // Counts walkable cells on every storey but places lots only on the ground. For example,
        // 300 walkable cells give 21 lots, capped by the number of candidates.
        int wanted = Math.max(1, Math.round(plan.walkableCells() * LOT_SHARE));
        int count = Math.min(wanted, edge.size());
        for (int index = 0; index < count; index++) {
            int[] cell = edge.get(index);
            // Indices 0, 3, 6 and so on are corner lots.
            plan.lots.add(new Lot(cell[0], cell[1], index % 3 == 0));
        }
    }

    // ---------------------------------------------------------------- utility

    private static void corridor(int[][] cells, int x0, int z0, int x1, int z1) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                // Only void cells are written, so the START block is never overwritten.
                if (cells[x][z] == VOID) cells[x][z] = CORRIDOR;
            }
        }
    }

    static boolean walkable(int[][] cells, int cx, int cz) {
        // Out-of-range cells count as not walkable, so neighbour checks at the grid edge are safe.
        if (cx < 0 || cz < 0 || cx >= GRID || cz >= GRID) return false;
        int value = cells[cx][cz];
        return value == CORRIDOR || value == ROOM || value == START;
    }

    /** Shuffled directions, with {@code first} (if non-negative) placed first. */
    private static int[] shuffledDirections(RandomSource random, int first) {
        List<Integer> all = new ArrayList<>(4);
        for (int dir = 0; dir < 4; dir++) {
            if (dir != first) all.add(dir);
        }
        shuffle(all, random);
        int[] order = new int[4];
        int index = 0;
        // With first set, it heads the order and the other three follow shuffled. Otherwise all
        // four are shuffled.
        if (first >= 0) order[index++] = first;
        for (Integer dir : all) order[index++] = dir;
        return order;
    }

    private static void shuffle(List<?> list, RandomSource random) {
        // Fisher-Yates driven by the plan's RandomSource, which keeps shuffles reproducible from
        // the seed.
        for (int index = list.size() - 1; index > 0; index--) {
            int other = random.nextInt(index + 1);
            Collections.swap(list, index, other);
        }
    }
}
