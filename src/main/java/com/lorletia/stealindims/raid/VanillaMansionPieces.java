package com.lorletia.stealindims.raid;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Turns an {@link OrganicMansionPlan} into placements of the game's woodland-mansion
 * templates: the entrance, one template per room (a stair room where a staircase rises to
 * the storey above), a floor under every other walkable cell, outer walls, inner walls
 * between rooms and corridors, and a door wall at each room's doorway.
 *
 * <p>Data only: {@link MansionArenaBuilder} stamps the pieces. Cell (cx, cz) of storey s
 * starts at {@code start + (8 (cx - entranceX - 1), STOREY_BASE[s], 8 (cz - entranceZ))},
 * turned about the start by the rotation; a cell's last row and column are the wall it
 * shares with the next cell.
 */
public final class VanillaMansionPieces {
    private static final int CELL = MansionLayoutBuilder.CELL;
    private static final int GRID = OrganicMansionPlan.GRID;
    /** The room id bits of a room plane value. */
    private static final int ROOM_ID = 0xFFFF;

    /**
     * East, south, west, north, in that order; EDGE_X, EDGE_Z and EDGE_ROTATION use the same
     * index.
     */
    private static final int[] DX = {1, 0, -1, 0};
    private static final int[] DZ = {0, 1, 0, -1};
    /** A wall piece on each side of a cell (east, south, west, north): its corner and its turn. */
    private static final int[] EDGE_X = {CELL - 1, CELL - 2, -1, 0};
    private static final int[] EDGE_Z = {0, CELL - 1, CELL - 2, -1};
    private static final Rotation[] EDGE_ROTATION = {
        Rotation.NONE, Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90
    };

    private VanillaMansionPieces() {}

    /** One template to stamp: its name under {@code woodland_mansion/}, corner, rotation and mirror. */
    public static class Piece {
        public final String name;
        public final BlockPos pos;
        public final Rotation rotation;
        public final Mirror mirror;

        Piece(String name, BlockPos pos, Rotation rotation, Mirror mirror) {
            this.name = name;
            this.pos = pos;
            this.rotation = rotation;
            this.mirror = mirror;
        }

        public String templateId() {
            return "minecraft:woodland_mansion/" + name;
        }
    }

    /** Adds the pieces of every storey of the plan to {@code out}. */
    static void generateOrganic(BlockPos start, Rotation rotation, List<Piece> out, RandomSource random,
            OrganicMansionPlan.Plan plan) {
        // Where cell (0, 0) starts, relative to the start position.
        int baseX = -(plan.entranceX + 1) * CELL;
        int baseZ = -plan.entranceZ * CELL;
        // The entrance takes the corner of cell (entranceX, entranceZ), which works out to (-CELL,
        // 0, 0) from the start.
        add(out, start, rotation, "entrance",
                baseX + plan.entranceX * CELL, 0, baseZ + plan.entranceZ * CELL, Rotation.NONE);

        for (int s = 0; s < plan.storeyCount; s++) {
            int y = OrganicMansionPlan.STOREY_BASE[s];
            int[][] cells = plan.cells(s);
            int[][] plane = plan.roomPlane(s);

            // One template per room; the two-cell ones run along x, turned when the room runs along z.
            for (OrganicMansionPlan.RoomBox box : plan.rooms(s)) {
                // The stairs flag is read from the room's low corner cell only.
                boolean stairs = (plane[box.minCX][box.minCZ] & OrganicMansionPlan.FLAG_STAIRS) != 0;
                // Random draws happen only here and for outer walls, in scan order. Reordering
                // rooms or cells changes every later pick from the same random. Area 4 or more
                // takes a 2x2, area 2 a 1x2, and any other area a 1x1.
                String name = box.area() >= 4 ? "2x2_a" + (1 + random.nextInt(4))
                        : box.area() == 2 ? (stairs ? "1x2_c_stairs" : "1x2_a" + (1 + random.nextInt(5)))
                        : "1x1_a" + (1 + random.nextInt(5));
                int x = baseX + box.minCX * CELL;
                int z = baseZ + box.minCZ * CELL;
                if (box.depth() > box.width()) {
                    // CLOCKWISE_90 turns the template's z extent to the west of its corner, so the
                    // corner moves CELL - 2 east to keep the piece on the room.
                    add(out, start, rotation, name, x + CELL - 2, y, z, Rotation.CLOCKWISE_90);
                } else {
                    add(out, start, rotation, name, x, y, z, Rotation.NONE);
                }
            }

            // A door wall between each room's door cell and the first corridor beside it.
            Set<Integer> doorways = new HashSet<>();
            for (int cx = 0; cx < GRID; cx++) {
                for (int cz = 0; cz < GRID; cz++) {
                    if ((plane[cx][cz] & OrganicMansionPlan.FLAG_DOOR) == 0) continue;
                    for (int d = 0; d < 4; d++) {
                        // Neighbours are read without a bounds check, so a door cell must not lie
                        // on the grid's outer ring.
                        if (cells[cx + DX[d]][cz + DZ[d]] != OrganicMansionPlan.CORRIDOR) continue;
                        add(out, start, rotation, "indoors_door_1", baseX + cx * CELL + EDGE_X[d], y,
                                baseZ + cz * CELL + EDGE_Z[d], EDGE_ROTATION[d]);
                        // A west or north door is stored as the east or south side of the
                        // neighbour. That way a shared side has one key, whichever cell records
                        // it.
                        doorways.add(d < 2 ? edge(cx, cz, d) : edge(cx + DX[d], cz + DZ[d], d - 2));
                        // Only the first corridor side, in east, south, west, north order, gets a
                        // door.
                        break;
                    }
                }
            }

            // Floors outside the rooms and stair landings, walls on the outside and between spaces.
            for (int cx = 0; cx < GRID; cx++) {
                for (int cz = 0; cz < GRID; cz++) {
                    if (!OrganicMansionPlan.walkable(cells, cx, cz)) continue;
                    int x = baseX + cx * CELL;
                    int z = baseZ + cz * CELL;
                    int id = plane[cx][cz] & ROOM_ID;
                    // Start cells get no corridor floor.
                    if (id == 0 && cells[cx][cz] != OrganicMansionPlan.START) {
                        add(out, start, rotation, "corridor_floor", x, y, z, Rotation.NONE);
                    }
                    for (int d = 0; d < 4; d++) {
                        int nx = cx + DX[d];
                        int nz = cz + DZ[d];
                        String wall = null;
                        if (!OrganicMansionPlan.walkable(cells, nx, nz)) {
                            wall = random.nextInt(3) == 0 ? "wall_window" : "wall_flat";
                        } else if (d < 2 && (plane[nx][nz] & ROOM_ID) != id && !doorways.contains(edge(cx, cz, d))) {
                            wall = "indoors_wall_1";
                        }
                        if (wall != null) {
                            add(out, start, rotation, wall, x + EDGE_X[d], y, z + EDGE_Z[d], EDGE_ROTATION[d]);
                        }
                    }
                }
            }
        }
    }

    /** The east (d = 0) or south (d = 1) side of a cell. */
    private static int edge(int cx, int cz, int d) {
        // Unique while 0 <= cz < GRID and d is 0 or 1.
        return (cx * GRID + cz) * 2 + d;
    }

    /** A piece at (x, y, z) from the start, turned with the whole mansion. */
    private static void add(List<Piece> out, BlockPos start, Rotation rotation, String name,
            int x, int y, int z, Rotation facing) {
        // The offset turns about the start with the mansion, and the piece's own turn is added to
        // the mansion's. No piece is mirrored.
        out.add(new Piece(name, start.offset(new BlockPos(x, y, z).rotate(rotation)),
                rotation.getRotated(facing), Mirror.NONE));
    }
}
