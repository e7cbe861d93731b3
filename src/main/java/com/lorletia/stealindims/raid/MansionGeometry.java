package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * The generated mansion as game geometry. Given a map, a difficulty and the
 * raid seed, this builds the layout with {@link MansionLayoutBuilder} and
 * exposes it through the {@link RaidGeometry} accessors.
 *
 * Built mansions are cached by (map, difficulty, seed, room registry revision),
 * so repeated queries for one raid cost one build.
 */
public final class MansionGeometry implements RaidGeometry {

    /** The disc centre sits this far out on +X. */
    public static final int MANSION_OFFSET_X = 200;

    /** Half-width of the boss chamber. */
    public static final int BOSS_CHAMBER_HALF = 12;
    /** Gap between the mansion's edge and the boss chamber. */
    public static final int BOSS_CHAMBER_GAP = 6;

    /** How many built mansions keep cached across raids. */
    private static final int CACHE_LIMIT = 6;
    private static final Map<String, MansionGeometry> CACHE = new LinkedHashMap<>();

    private final RaidTheme.RaidMap map;
    private final RaidDifficulty difficulty;
    private final long seed;
    private final MansionLayout layout;

    private MansionGeometry(RaidTheme.RaidMap map, RaidDifficulty difficulty, long seed, MansionLayout layout) {
        this.map = map;
        this.difficulty = difficulty;
        this.seed = seed;
        this.layout = layout;
    }

    /** The mansion for a (map, difficulty, seed), built once and then served from the cache. */
    public static MansionGeometry of(RaidTheme.RaidMap map, RaidDifficulty difficulty, long seed) {
        String key = (map == null ? "?" : map.id())
                + "|" + difficulty.name() + "|" + seed + "|" + MansionRoomRegistry.revision();
        synchronized (CACHE) {
            MansionGeometry hit = CACHE.get(key);
            if (hit != null) {
                return hit;
            }
        }

        // build outside the lock
        MansionLayout layout = MansionLayoutBuilder.build(difficulty, seed, MANSION_OFFSET_X);
        MansionGeometry geo = new MansionGeometry(map, difficulty, seed, layout);
        StealInDimsMod.LOGGER.info("Mansion layout: grid={}x{} templates={} rooms={} storeys={} cells={}x{} radius={} deadends={} lots={} submissions={} seed={}",
                layout.gridSize(), layout.gridSize(), layout.pieces().size(), layout.rooms().size(),
                layout.floors().size(), layout.bounds().width(), layout.bounds().depth(),
                layout.mapRadius(), layout.deadEnds(), layout.lots(), layout.submissions().size(), seed);
        StealInDimsMod.LOGGER.info(
                "Mansion landmarks: spawn={} anchor={} submissions={} templates={}",
                format(layout.spawn()), format(layout.anchor()),
                format(layout.submissionPoints()), layout.pieces().size());
        MansionLayout.Statue statue = layout.statue();
        if (statue == null) {
            StealInDimsMod.LOGGER.warn("Mansion has no statue room; the boss portal will be unreachable");
        } else {
            StealInDimsMod.LOGGER.info(
                    "Mansion statue: layer={} centreX={} eyeY={} faceZ={} backPlaneZ={} wallZ={} room={}..{} vault={}..{} chamber={}..{} crank={} treasure={} portal={}",
                    statue.layerY(), statue.centerX(), statue.eyeY(), statue.faceZ(),
                    statue.templateMinZ(), statue.wallZ(),
                    format(new BlockPos(layout.blockMinX(statue.room()), statue.layerY(), layout.blockMinZ(statue.room()))),
                    format(new BlockPos(layout.blockMaxX(statue.room()), statue.layerY(), layout.blockMaxZ(statue.room()))),
                    format(statue.chamberShellMin()), format(statue.chamberShellMax()),
                    format(new BlockPos(statue.chamberMinX(), statue.chamberMinY(), statue.chamberMinZ())),
                    format(new BlockPos(statue.chamberMaxX(), statue.chamberMaxY(), statue.chamberMaxZ())),
                    format(statue.crankPos()), format(statue.treasure()), format(statue.bossPortal()));
        }

        synchronized (CACHE) {
            while (CACHE.size() >= CACHE_LIMIT) {
                Iterator<String> oldest = CACHE.keySet().iterator();
                if (!oldest.hasNext()) {
                    break;
                }
                oldest.next();
                oldest.remove();
            }
            CACHE.put(key, geo);
            return geo;
        }
    }

    public MansionLayout layout() {
        return layout;
    }

    public RaidTheme.RaidMap map() {
        return map;
    }

    public RaidDifficulty difficulty() {
        return difficulty;
    }

    public long seed() {
        return seed;
    }

    /** Half-width of the map square: the mansion, or the far edge of the boss chamber plus a margin if that reaches further. */
    @Override
    public int mapRadius() {
        return Math.max(layout.mapRadius(), bossChamberCenter().getZ() + BOSS_CHAMBER_HALF + 4);
    }

    /** The disc's center line. */
    @Override
    public int mapCenterX() {
        return MANSION_OFFSET_X;
    }

    @Override
    public BlockPos mapSpawn() {
        return layout.spawn();
    }

    @Override
    public BlockPos mapAnchor() {
        return layout.anchor();
    }

    /** The map square around the disc centre, one block wider on each side. */
    @Override
    public boolean isInMap(BlockPos pos) {
        int radius = mapRadius();
        return Math.abs(pos.getX() - MANSION_OFFSET_X) <= radius + 1
                && Math.abs(pos.getZ()) <= radius + 1;
    }

    /** The safe room or the map. */
    @Override
    public boolean isInsideArena(BlockPos pos) {
        return RaidArena.isInSafeRoom(pos) || isInMap(pos);
    }

    @Override
    public BlockPos mapEntryPoint() {
        return layout.spawn();
    }

    @Override
    public BlockPos safeRoomSpawn() {
        return RaidArena.safeRoomSpawn();
    }

    @Override
    public boolean isInSafeZone(BlockPos pos) {
        return layout.isInSafeZone(pos);
    }

    @Override
    public int regionCount() {
        return layout.submissions().size();
    }

    @Override
    public RaidArena.Bounds regionBounds(int index) {
        MansionLayout.Cells cells = layout.submissions().get(index).cells();
        return new RaidArena.Bounds(layout.blockMinX(cells), layout.blockMaxX(cells),
                layout.blockMinZ(cells), layout.blockMaxZ(cells));
    }

    @Override
    public BlockPos regionCenter(int index) {
        return layout.submissionCrate(index);
    }

    @Override
    public BlockPos vaultCenter(int index) {
        return layout.submissionCrate(index);
    }

    @Override
    public BlockPos vaultAnchor(int index) {
        return layout.submissionAnchor(index);
    }

    @Override
    public BlockPos vaultCrate(int index) {
        return layout.submissionCrate(index);
    }

    /** One build-space bound per room. */
    @Override
    public List<RaidArena.Bounds> buildAreas() {
        List<RaidArena.Bounds> areas = new ArrayList<>(layout.rooms().size());
        for (MansionLayout.Room room : layout.rooms()) {
            areas.add(new RaidArena.Bounds(layout.blockMinX(room.cells()),
                    layout.blockMaxX(room.cells()),
                    layout.blockMinZ(room.cells()),
                    layout.blockMaxZ(room.cells())));
        }
        return List.copyOf(areas);
    }

    /** The generated storey floor levels. */
    @Override
    public int[] layerYs() {
        List<Integer> ys = layout.layerYs();
        int[] out = new int[ys.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ys.get(i);
        }
        return out;
    }

    @Override
    public List<BlockPos> submissionPoints() {
        return layout.submissionPoints();
    }

    @Override
    public List<BlockPos> anchorPoints() {
        return layout.anchorPoints();
    }

    @Override
    public String toString() {
        return "MansionGeometry[" + (map == null ? "?" : map.id())
                + " " + difficulty + " seed=" + seed + " rooms=" + layout.rooms().size() + "]";
    }

    /** Centre of the boss chamber, south of the mansion past the gap. */
    public BlockPos bossChamberCenter() {
        return new BlockPos(MANSION_OFFSET_X, 64, layout.mapRadius() + BOSS_CHAMBER_GAP + BOSS_CHAMBER_HALF);
    }

    /** Spawn point inside the boss chamber, near its north side. */
    @Override
    @Nullable
    public BlockPos bossChamberSpawn() {
        return bossChamberCenter().offset(0, 0, -9);
    }

    /** The mansion spawn for a difficulty and seed, without a map. */
    public static BlockPos spawnFor(RaidDifficulty difficulty, long seed) {
        return of(null, difficulty, seed).mapSpawn();
    }

    private static String format(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static String format(List<BlockPos> points) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) {
                out.append(' ');
            }
            out.append(format(points.get(i)));
        }
        return out.append(']').toString();
    }
}
