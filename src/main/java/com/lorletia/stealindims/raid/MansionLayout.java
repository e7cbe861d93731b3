package com.lorletia.stealindims.raid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * One built mansion plan, immutable: its storeys, rooms, doorways, submission rooms, the
 * statue and the template pieces. Built by {@link MansionLayoutBuilder}.
 *
 * <p>Cell (cx, cz) covers the eight blocks from (originX + 8cx, originZ + 8cz) on each
 * axis; its last row and column are the wall it shares with the next cell. The envelope
 * ({@link #bounds}) is centred on (mapCenterX, 0).
 */
public record MansionLayout(
        int mapCenterX,
        RaidDifficulty difficulty,
        long seed,
        List<Integer> layerYs,
        List<Floor> floors,
        List<Room> rooms,
        List<Door> doors,
        List<Shaft> shafts,
        List<Submission> submissions,
        Cells bounds,
        Map<Integer, Boolean> floorOneComponent,
        Set<Long> reserved,
        @Nullable Statue statue,
        Map<Integer, Boolean> floorRepaired,
        List<VanillaMansionPieces.Piece> pieces,
        int gridSize,
        int deadEnds,
        int lots,
        BlockPos spawn,
        BlockPos anchor) {

    /** Storeys a mansion can have. */
    public static final int PHYSICAL_FLOORS = OrganicMansionPlan.MAX_STOREYS;

    /**
     * Same cell size as the builder, so block and cell coordinates agree between the two.
     */
    private static final int CELL = MansionLayoutBuilder.CELL;
    /** A storey's blocks from its floor level up to below its ceiling. */
    private static final int STOREY_HEIGHT = 7;

    /**
     * Every collection becomes an unmodifiable copy, so a built layout can't change. List.copyOf,
     * Set.copyOf and Map.copyOf throw on a null element, key or value.
     */
    public MansionLayout {
        layerYs = List.copyOf(layerYs);
        floors = List.copyOf(floors);
        rooms = List.copyOf(rooms);
        doors = List.copyOf(doors);
        shafts = List.copyOf(shafts);
        submissions = List.copyOf(submissions);
        floorOneComponent = Map.copyOf(floorOneComponent);
        reserved = Set.copyOf(reserved);
        floorRepaired = Map.copyOf(floorRepaired);
        pieces = List.copyOf(pieces);
    }

    /** The floor level of a storey: one above the Y its pieces are placed at. */
    public static int layerY(int storey) {
        // storey must be a valid index into STOREY_BASE.
        return MansionLayoutBuilder.TEMPLATE_Y + 1 + OrganicMansionPlan.STOREY_BASE[storey];
    }

    /** The block X of cell column 0 that centres the envelope on {@code mapCenterX}. */
    public static int originX(int mapCenterX, Cells envelope) {
        // CELL / 2 is taken first, so the offset is exact only for an even cell size. With
        // eight-block cells and columns 0 to 3, the origin is mapCenterX - 4 * 4 = mapCenterX -
        // 16. The 32 blocks then run from 16 west of the centre to 15 east of it.
        return mapCenterX - CELL / 2 * (envelope.minCX() + envelope.maxCX() + 1);
    }

    /** The block Z of cell row 0 that centres the envelope on z = 0. */
    public static int originZ(Cells envelope) {
        // Same rule as originX on the z axis, with the centre at z = 0.
        return -CELL / 2 * (envelope.minCZ() + envelope.maxCZ() + 1);
    }

    public static long cellKey(int cx, int cz) {
        // cx fills the high 32 bits and cz the low 32. The mask stops a negative cz from
        // sign-extending over cx: cellKey(1, -1) is 0x00000001FFFFFFFF, and cellKey(0, -1) is
        // 0x00000000FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /** Submission rooms per storey: two on the one-storey tier, one above it. */
    public static int submissionsPerFloor(RaidDifficulty difficulty) {
        // Compared by identity, so only C gets two; every other tier, and null, gets one.
        return difficulty == RaidDifficulty.C ? 2 : 1;
    }

    public int originX() {
        return originX(mapCenterX, bounds);
    }

    public int originZ() {
        return originZ(bounds);
    }

    /** Half-width of the map square around (mapCenterX, 0): the envelope plus one cell of foundation. */
    public int mapRadius() {
        // A 5 by 3 envelope with eight-block cells gives 4 * 5 + 8 = 28 blocks.
        return CELL / 2 * Math.max(bounds.width(), bounds.depth()) + CELL;
    }

    public int blockMinX(Cells cells) {
        return originX() + cells.minCX() * CELL;
    }

    public int blockMaxX(Cells cells) {
        // Includes the last column, the wall shared with the next cell. With origin 0, maxCX 2 and
        // eight-block cells: 16 + 8 - 1 = 23.
        return originX() + cells.maxCX() * CELL + CELL - 1;
    }

    public int blockMinZ(Cells cells) {
        return originZ() + cells.minCZ() * CELL;
    }

    public int blockMaxZ(Cells cells) {
        return originZ() + cells.maxCZ() * CELL + CELL - 1;
    }

    /** Two blocks east of the centre of submission room {@code index}, on its floor. */
    public BlockPos submissionCrate(int index) {
        // The crate and the anchor sit four blocks apart on the same row and floor.
        return centre(submissions.get(index)).offset(2, 0, 0);
    }

    /** Two blocks west of the centre of submission room {@code index}, on its floor. */
    public BlockPos submissionAnchor(int index) {
        return centre(submissions.get(index)).offset(-2, 0, 0);
    }

    /** The submission crates. */
    public List<BlockPos> submissionPoints() {
        List<BlockPos> points = new ArrayList<>(submissions.size());
        for (int i = 0; i < submissions.size(); i++) {
            points.add(submissionCrate(i));
        }
        // Index i here matches index i of submissions and of anchorPoints.
        return List.copyOf(points);
    }

    public List<BlockPos> anchorPoints() {
        List<BlockPos> points = new ArrayList<>(submissions.size());
        for (int i = 0; i < submissions.size(); i++) {
            points.add(submissionAnchor(i));
        }
        return List.copyOf(points);
    }

    /** Inside a submission room, from its floor level up to below its ceiling. */
    public boolean isInSafeZone(BlockPos pos) {
        for (Submission submission : submissions) {
            Cells cells = submission.cells();
            // The top bound is exclusive, so the seven blocks from layerY up count. The footprint
            // includes the shared wall row and column, as blockMaxX and blockMaxZ do.
            if (pos.getY() >= submission.layerY() && pos.getY() < submission.layerY() + STOREY_HEIGHT
                    && pos.getX() >= blockMinX(cells) && pos.getX() <= blockMaxX(cells)
                    && pos.getZ() >= blockMinZ(cells) && pos.getZ() <= blockMaxZ(cells)) {
                return true;
            }
        }
        return false;
    }

    public List<Door> doorsAt(int layerY) {
        // Only an exact Y matches; a Y with no storey gives an empty, unmodifiable list.
        return doors.stream().filter(door -> door.layerY() == layerY).toList();
    }

    public List<Room> roomsAt(int layerY) {
        return rooms.stream().filter(room -> room.layerY() == layerY).toList();
    }

    /** The middle of a submission room's inside, its shared walls left out. */
    private BlockPos centre(Submission submission) {
        Cells cells = submission.cells();
        // blockMax is the shared wall, so subtracting one before halving leaves it out. For a
        // single cell from 0 to 7, (0 + 7 - 1) / 2 = 3, the middle of the inside 0 to 6.
        return new BlockPos((blockMinX(cells) + blockMaxX(cells) - 1) / 2, submission.layerY(),
                (blockMinZ(cells) + blockMaxZ(cells) - 1) / 2);
    }

    /** A rectangle of cells, bounds inclusive. */
    public record Cells(int minCX, int minCZ, int maxCX, int maxCZ) {
        public int width() {
            // Bounds are inclusive, so a one-cell rectangle has width 1.
            return maxCX - minCX + 1;
        }

        public int depth() {
            return maxCZ - minCZ + 1;
        }
    }

    /** One storey's cell plane, cropped to the envelope; {@code plane} is row-major by z. */
    public record Floor(int layerY, int minCX, int minCZ, int width, int depth, int[] plane) {
        public int maxCX() {
            return minCX + width - 1;
        }

        public int maxCZ() {
            return minCZ + depth - 1;
        }

        /** Corridor, room and start cells (1-3) are walkable; cells off the plane are not. */
        public boolean isWalkable(int cx, int cz) {
            // Cells off the plane must be rejected here; the flat index below would otherwise land
            // in a neighbouring row or outside the array.
            if (cx < minCX || cz < minCZ || cx > maxCX() || cz > maxCZ()) {
                return false;
            }
            // Row-major by z: row (cz - minCZ), then column (cx - minCX).
            int value = plane[(cz - minCZ) * width + (cx - minCX)];
            return value >= 1 && value <= 3;
        }
    }

    public record Room(Cells cells, int layerY, RoomType type) {
        /** Cells covered. */
        public int area() {
            return cells.width() * cells.depth();
        }

        /** Width in cells. */
        public int width() {
            return cells.width();
        }

        /**
         * Records are immutable, so a changed type means a new Room.
         */
        public Room withType(RoomType type) {
            return new Room(cells, layerY, type);
        }
    }

    /** A room holding a transfer crate and a portal, safe from mobs and traps. */
    public record Submission(Cells cells, int layerY) {
    }

    /** A doorway opening on a storey, in blocks. */
    public record Door(int layerY, int minX, int maxX, int minZ, int maxZ) {
        /** Chebyshev distance from a point to this opening (zero or less inside it). */
        public int distance(int x, int z) {
            // Positive outside the opening, zero or less inside. For an opening from x 10 to 12, x
            // = 14 gives max(-4, 2) = 2 and x = 11 gives -1.
            int dx = Math.max(minX - x, x - maxX);
            int dz = Math.max(minZ - z, z - maxZ);
            return Math.max(dx, dz);
        }
    }

    /** A vertical shaft through the storeys. */
    public record Shaft(Cells cells) {
    }

    /**
     * The illager statue against the statue room's north wall, and the dark room behind it.
     *
     * <p>The statue template is six blocks wide (centerX - 2 to centerX + 3), six tall from the
     * floor level and three deep, its back against the wall and its face at faceZ. The wall
     * (wallZ) is the room's north wall, the last row of the closed cell north of the room.
     * The dark room's shell runs from wallZ eight blocks north into that closed cell, five
     * blocks wide around centerX, from the floor below the storey to seven blocks above it;
     * the chamber is its inside. The tunnel mouth is an opening in the wall behind the statue.
     */
    public record Statue(Cells room, int layerY, int centerX, int eyeY, int faceZ) {
        public int templateMinX() {
            // Six blocks can't centre on centerX; the extra column is on the east side.
            return centerX - 2;
        }

        public int templateMaxX() {
            return centerX + 3;
        }

        public int templateMinY() {
            return layerY;
        }

        public int templateMaxY() {
            return layerY + 5;
        }

        public int templateMinZ() {
            // Three deep, from faceZ - 2 to faceZ.
            return faceZ - 2;
        }

        public int templateMaxZ() {
            return faceZ;
        }

        /** Where the statue template is stamped, unrotated: its low corner. */
        public BlockPos templateOrigin() {
            return new BlockPos(templateMinX(), templateMinY(), templateMinZ());
        }

        /** The shell face shared with the statue room: the wall right behind the statue. */
        public int wallZ() {
            // With faceZ = 20, wallZ is 17.
            return templateMinZ() - 1;
        }

        public BlockPos chamberShellMin() {
            // With faceZ = 20, the shell runs from z 10 to 17. The chamber runs z 11 to 16, x
            // centerX - 1 to centerX + 1, and y layerY to layerY + 5.
            return new BlockPos(centerX - 2, layerY - 1, wallZ() - 7);
        }

        public BlockPos chamberShellMax() {
            return new BlockPos(centerX + 2, layerY + 6, wallZ());
        }

        public int chamberMinX() {
            return chamberShellMin().getX() + 1;
        }

        public int chamberMinY() {
            return chamberShellMin().getY() + 1;
        }

        public int chamberMinZ() {
            return chamberShellMin().getZ() + 1;
        }

        public int chamberMaxX() {
            return chamberShellMax().getX() - 1;
        }

        public int chamberMaxY() {
            return chamberShellMax().getY() - 1;
        }

        public int chamberMaxZ() {
            return chamberShellMax().getZ() - 1;
        }

        /** The crank: east side of the chamber, two blocks in from the tunnel. */
        public BlockPos crankPos() {
            // The chamber is three blocks wide, so chamberMaxX is centerX + 1, its east column.
            return new BlockPos(chamberMaxX(), layerY, wallZ() - 2);
        }

        /** The dark-room chest: west side of the chamber, three blocks in from the tunnel. */
        public BlockPos treasure() {
            return new BlockPos(chamberMinX(), layerY, wallZ() - 3);
        }

        /** The boss portal: against the chamber's far (north) wall, on its centre line. */
        public BlockPos bossPortal() {
            // chamberMinZ is the row just inside the shell's north face: wallZ - 6.
            return new BlockPos(centerX, layerY, chamberMinZ());
        }

        /** The opening in the wall behind the statue: the chamber's width, three blocks tall. */
        public boolean isTunnelMouth(int x, int y, int z) {
            // Only the wall row opens: the chamber's three columns, from the floor level up three
            // blocks.
            return z == wallZ() && x >= chamberMinX() && x <= chamberMaxX()
                    && y >= layerY && y <= layerY + 2;
        }
    }

    public enum RoomType {
        ENTRANCE,
        HALL,
        CORRIDOR,
        GUEST,
        LIBRARY,
        DINING,
        COUNCIL,
        CELL,
        STORAGE,
        COURTYARD,
        STAIRWELL,
        STATUE,
        SUBMISSION;

        /** The type with the given lower-case name, or {@code null} if there is none. */
        public static @Nullable RoomType byId(String id) {
            for (RoomType type : values()) {
                // Matches only the exact lower-case name, so "Hall" finds nothing and a null id
                // returns null. Locale.ROOT keeps the lowering the same under every default
                // locale.
                if (type.name().toLowerCase(Locale.ROOT).equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }
}
