package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * Generates the room layout of a raid arena: recursive binary split of the arena region, with
 * doorways cut where two rooms share a wall. Connectivity is checked with union-find before the
 * layout is returned, and unconnected room groups are logged.
 */
public final class RaidLayoutBuilder {
    /** Smallest room side in blocks. */
    public static final int MIN_ROOM = 7;
    /** Largest room side in blocks a split may produce. */
    public static final int MAX_ROOM = 23;
    /** Target room count; small regions simply produce fewer. */
    public static final int TARGET_ROOMS = 7;

    private static final int DOOR_NARROW = 1;
    private static final int DOOR_WIDE = 3;

    private RaidLayoutBuilder() {}

    /**
     * Door roomA/roomB are indices into rooms, so the two lists must stay in the same order.
     */
    public record RaidLayout(List<RaidRoom> rooms, List<Door> doors) {
        /** Moves all rooms and doors to one layer. */
        public RaidLayout withLayer(int layer) {
            // This layout's lists are not modified; the result holds immutable copies.
            List<RaidRoom> movedRooms = new ArrayList<>(rooms.size());
            for (RaidRoom room : rooms) {
                movedRooms.add(room.withLayer(layer));
            }
            List<Door> movedDoors = new ArrayList<>(doors.size());
            for (Door door : doors) {
                movedDoors.add(door.withLayer(layer));
            }
            return new RaidLayout(List.copyOf(movedRooms), List.copyOf(movedDoors));
        }

        /** The room with the largest area. */
        public RaidRoom largestRoom() {
            // Throws on an empty room list; build always leaves at least one room. Ties keep the
            // earlier room.
            RaidRoom best = rooms.get(0);
            for (RaidRoom room : rooms) {
                if (room.area() > best.area()) best = room;
            }
            return best;
        }
    }

    /** A doorway in the wall shared by two rooms. */
    public record Door(int roomA, int roomB, int layer, int minX, int maxX, int minZ, int maxZ) {
        public boolean covers(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }

        /** Chebyshev distance from a point to this opening (zero or less inside it). */
        public int distance(int x, int z) {
            // Per axis this is the gap outside the span, or minus the depth inside it. Example:
            // span x 2..4 and point x=6 give dx=2.
            int dx = Math.max(minX - x, x - maxX);
            int dz = Math.max(minZ - z, z - maxZ);
            return Math.max(dx, dz);
        }

        public Door withLayer(int newLayer) {
            return new Door(roomA, roomB, newLayer, minX, maxX, minZ, maxZ);
        }
    }

    /** Splits the region down to {@link #TARGET_ROOMS} rooms and cuts the doorways. */
    public static RaidLayout build(RaidArena.Bounds bounds, String layout, long seed) {
        Style style = styleFor(layout);
        // Hall aims one room higher and the last split is undone below, so a full run ends at
        // TARGET_ROOMS rooms.
        int target = style == Style.HALL ? TARGET_ROOMS + 1 : TARGET_ROOMS;
        // The same seed gives the same layout; only maze cuts draw from it.
        RandomSource random = RandomSource.create(seed);
        List<RaidRoom> rooms = new ArrayList<>();
        rooms.add(new RaidRoom(bounds.minX(), bounds.minZ(), bounds.maxX(), bounds.maxZ(), RegionGeometry.MAIN_LAYER_Y));

        RaidRoom lastParent = null;
        RaidRoom[] lastHalves = null;
        while (rooms.size() < target) {
            int index = pickSplitCandidate(rooms);
            if (index < 0) {
                // No room can be split into two legal rooms: accept fewer rooms.
                StealInDimsMod.LOGGER.warn("Raid layout '{}' stopped at {} rooms for a {}x{} region",
                        layout, rooms.size(),
                        bounds.maxX() - bounds.minX() + 1, bounds.maxZ() - bounds.minZ() + 1);
                break;
            }
            RaidRoom room = rooms.get(index);
            RaidRoom[] halves = split(room, style, random);
            // The first half takes the parent's slot and the second goes to the end, so earlier
            // indices stay put.
            rooms.set(index, halves[0]);
            rooms.add(halves[1]);
            lastParent = room;
            lastHalves = halves;
        }

        // Hall mode built one extra room: merge the last split back into its parent room.
        if (style == Style.HALL && lastParent != null && lastHalves != null && rooms.size() == target) {
            rooms.remove(lastHalves[0]);
            rooms.remove(lastHalves[1]);
            rooms.add(lastParent);
        }

        // Doors are derived after the merge because they record indices in the final room order.
        List<Door> doors = deriveDoors(rooms, style);
        // This only logs; a disconnected layout is still returned.
        checkConnectivity(rooms, doors, layout);
        return new RaidLayout(List.copyOf(rooms), List.copyOf(doors));
    }

    /** Split styles per template. Grid halves the axis; maze randomizes; hall splits like grid and undoes its last split. */
    private enum Style { MAZE, GRID, HALL }

    private static Style styleFor(@Nullable String layout) {
        // Null and unknown names fall back to grid.
        if (layout == null) return Style.GRID;
        return switch (layout) {
            case "mansion_maze", "forest_labyrinth" -> Style.MAZE;
            case "lava_ring", "void_spiral", "sky_islands" -> Style.HALL;
            default -> Style.GRID;
        };
    }

    /** Largest room still legal to split: its longer side must hold two rooms sharing a wall column. */
    private static int pickSplitCandidate(List<RaidRoom> rooms) {
        int best = -1;
        int bestArea = -1;
        for (int i = 0; i < rooms.size(); i++) {
            RaidRoom room = rooms.get(i);
            // The comparison is strict, so among equal areas the lowest index wins.
            if (room.area() > bestArea && canSplit(room)) {
                best = i;
                bestArea = room.area();
            }
        }
        return best;
    }

    private static boolean canSplit(RaidRoom room) {
        // Two MIN_ROOM rooms sharing one wall column need 2*7-1 = 13 blocks on the longer side.
        return Math.max(room.width(), room.depth()) >= 2 * MIN_ROOM - 1;
    }

    /** Splits a room across its longer axis; the wall column between the halves is the split line. */
    private static RaidRoom[] split(RaidRoom room, Style style, RandomSource random) {
        // Squares split along X.
        boolean alongX = room.width() >= room.depth();
        int span = alongX ? room.width() : room.depth();
        int origin = alongX ? room.minX() : room.minZ();
        // Legal split lines l: both halves share the wall at l; lower keeps [origin, l], upper keeps [l, origin+span).
        int lo = Math.max(origin + MIN_ROOM - 1, origin + span - MAX_ROOM);
        int hi = Math.min(origin + MAX_ROOM - 1, origin + span - MIN_ROOM);
        int cut;
        if (style == Style.MAZE) {
            // This draws one value per split, uniform in [lo, hi] inclusive.
            cut = lo + random.nextInt(hi - lo + 1);
        } else {
            // The midpoint is clamped into [lo, hi]. Span 20 at origin 0 gives cut 9, so the
            // halves are 10 and 11 wide.
            cut = Math.max(lo, Math.min(hi, origin + (span - 1) / 2));
        }
        RaidRoom low;
        RaidRoom high;
        if (alongX) {
            low = new RaidRoom(room.minX(), room.minZ(), cut, room.maxZ(), room.layer());
            high = new RaidRoom(cut, room.minZ(), room.maxX(), room.maxZ(), room.layer());
        } else {
            low = new RaidRoom(room.minX(), room.minZ(), room.maxX(), cut, room.layer());
            high = new RaidRoom(room.minX(), cut, room.maxX(), room.maxZ(), room.layer());
        }
        return new RaidRoom[] {low, high};
    }

    /** Cuts a doorway into every wall two rooms share. */
    private static List<Door> deriveDoors(List<RaidRoom> rooms, Style style) {
        // Maze uses 1-wide openings; the other styles use 3-wide ones.
        int width = style == Style.MAZE ? DOOR_NARROW : DOOR_WIDE;
        List<Door> doors = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            // Each pair is visited once, so every door has roomA < roomB.
            for (int j = i + 1; j < rooms.size(); j++) {
                Door door = doorBetween(i, j, rooms.get(i), rooms.get(j), width);
                if (door != null) doors.add(door);
            }
        }
        return doors;
    }

    /** The doorway in the wall shared by two rooms, or null when they share no wall long enough for one. */
    @Nullable
    private static Door doorBetween(int roomA, int roomB, RaidRoom first, RaidRoom second, int width) {
        // Rooms touch when one's max edge equals the other's min edge, because split halves share
        // the wall line.
        if (first.maxX() == second.minX()) {
            return doorAlongZ(roomA, roomB, first, second, second.minX(), width);
        }
        if (second.maxX() == first.minX()) {
            return doorAlongZ(roomA, roomB, second, first, first.minX(), width);
        }
        if (first.maxZ() == second.minZ()) {
            return doorAlongX(roomA, roomB, first, second, second.minZ(), width);
        }
        if (second.maxZ() == first.minZ()) {
            return doorAlongX(roomA, roomB, second, first, first.minZ(), width);
        }
        return null;
    }

    /** Opening in the wall at x=wallX between two rooms side by side along X. */
    @Nullable
    private static Door doorAlongZ(int roomA, int roomB, RaidRoom west, RaidRoom east, int wallX, int width) {
        // The +1/-1 keep the opening off the end columns where perpendicular walls meet. Example:
        // overlap z 0..6 gives lo 1, hi 5.
        int lo = Math.max(west.minZ(), east.minZ()) + 1;
        int hi = Math.min(west.maxZ(), east.maxZ()) - 1;
        int[] span = opening(lo, hi, width);
        if (span == null) return null;
        return new Door(roomA, roomB, west.layer(), wallX, wallX, span[0], span[1]);
    }

    /** Opening in the wall at z=wallZ between two rooms side by side along Z. */
    @Nullable
    private static Door doorAlongX(int roomA, int roomB, RaidRoom north, RaidRoom south, int wallZ, int width) {
        int lo = Math.max(north.minX(), south.minX()) + 1;
        int hi = Math.min(north.maxX(), south.maxX()) - 1;
        int[] span = opening(lo, hi, width);
        if (span == null) return null;
        return new Door(roomA, roomB, north.layer(), span[0], span[1], wallZ, wallZ);
    }

    /** Centered span of up to {@code width} fitting in [lo, hi], or null when the range is empty. */
    @Nullable
    private static int[] opening(int lo, int hi, int width) {
        if (lo > hi) return null;
        int size = Math.min(width, hi - lo + 1);
        // Example: lo 1, hi 5, width 3 gives start 2, span [2,4]; width 1 gives [3,3]. A range
        // shorter than width opens fully: lo 1, hi 2 gives [1,2].
        int start = Math.max(lo, Math.min(hi - size + 1, (lo + hi - size + 1) / 2));
        return new int[] {start, start + size - 1};
    }

    private static void checkConnectivity(List<RaidRoom> rooms, List<Door> doors, String layout) {
        int[] parent = new int[rooms.size()];
        for (int i = 0; i < parent.length; i++) parent[i] = i;
        for (Door door : doors) {
            union(parent, door.roomA(), door.roomB());
        }
        Set<Integer> roots = new HashSet<>();
        for (int i = 0; i < parent.length; i++) {
            roots.add(find(parent, i));
        }
        if (roots.size() > 1) {
            StealInDimsMod.LOGGER.warn("Raid layout '{}' left {} unconnected room group(s) over {} rooms",
                    layout, roots.size(), rooms.size());
        }
    }

    /** Union-find root lookup with path compression. */
    private static int find(int[] parent, int index) {
        // The first pass finds the root; the second repoints every node on the path straight to
        // it.
        int root = index;
        while (parent[root] != root) root = parent[root];
        while (parent[index] != root) {
            int next = parent[index];
            parent[index] = root;
            index = next;
        }
        return root;
    }

    private static void union(int[] parent, int a, int b) {
        int rootA = find(parent, a);
        int rootB = find(parent, b);
        // There is no rank, so rootB's tree always hangs under rootA.
        if (rootA != rootB) parent[rootB] = rootA;
    }
}
