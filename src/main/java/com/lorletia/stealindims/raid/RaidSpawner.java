/*
 * Populates a prepared raid map with mobs from its weighted mob table, and sweeps raid-tagged
 * mobs, item drops and loose super glue out of the map area. spawn sweeps stale drops and mobs
 * first. It then either hands off to the mansion path or rebuilds each region's room layout with
 * the arena builder's per-region seed, ranks the rooms by nearness to the vault, and on every
 * layer spawns squads plus one to three elite-tagged mobs. Both paths draw every roll from one
 * RandomSource seeded from the session seed plus a salt, so the same seed and world state give the
 * same spawns. Each spawned mob is made persistent and given RAID_MOB_TAG, which is what sweepMobs
 * later matches, and clear runs all three sweeps. Each sweep loads the chunks under its boxes
 * before scanning them for entities.
 */
package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

/** Populates a prepared raid map with mobs from its mob table. */
public final class RaidSpawner {

    /**
     * Added to every mob this class spawns, and it is the only thing sweepMobs matches on, so any
     * entity carrying this tag inside the sweep boxes is discarded too.
     */
    public static final String RAID_MOB_TAG = "stealindims_raid_mob";

    /** Tag marking a raid mob as an elite. */
    public static final String ELITE_TAG = "stealindims_raid_elite";

    /** Create's glue entity; glue tagged {@link #STATUE_GLUE_TAG} is spared by the leftover sweep. */
    private static final ResourceLocation SUPER_GLUE = ResourceLocation.fromNamespaceAndPath("create", "super_glue");
    /**
     * The check is on the entity's own tag set, so glue that must survive clear or a mansion spawn
     * needs this tag before the sweep runs.
     */
    public static final String STATUE_GLUE_TAG = "stealindims_statue_glue";

    /** Rooms per squad. */
    private static final int ROOMS_PER_SQUAD = 3;

    /** Max veteran-tagged mobs per layer. */
    private static final int MAX_ELITES_PER_LAYER = 3;

    /** Upper bound on a squad's size. */
    private static final int MAX_SQUAD_SIZE = 5;

    /** Random spawn-spot attempts per mob before giving up on it. */
    private static final int SPOT_ATTEMPTS = 8;

    /** Mixed into the raid seed so spawn rolls don't mirror the arena build rolls. */
    private static final long SPAWN_SALT = 0x5eed_5eedL;

    /** Blocks added to the map radius when sweeping. */
    private static final int SWEEP_RADIUS_PAD = 8;

    private RaidSpawner() {
    }

    /**
     * The table comes from the map's non-empty override or else the theme default. An empty table
     * logs and returns before any sweep, so leftovers from an earlier run stay in place.
     */
    public static void spawn(ServerLevel level, RaidSession session) {
        List<RaidTheme.MobEntry> table = session.map().mobTable(session.theme());
        if (table.isEmpty()) {
            StealInDimsMod.LOGGER.warn("Raid spawner: theme '{}' has no mob table, nothing spawned",
                    session.theme().dimension());
            return;
        }
        RaidGeometry geometry = session.geometry();
        // The mansion path does its own sweeps, and it also sweeps super glue, which the region
        // path below does not.
        if (geometry instanceof MansionGeometry mansionGeometry) {
            spawnMansion(level, session, mansionGeometry, table);
            return;
        }
        String size = session.map().size();
        String layoutId = session.map().layout();
        // Adding SPAWN_SALT keeps this stream apart from the arena builder's. Keep the order of
        // pickMob and nextInt calls below fixed, or the same seed will place different mobs.
        RandomSource random = RandomSource.create(session.seed() + SPAWN_SALT);
        // Ids already warned about land here, so a bad table entry is logged once per spawn call
        // however many squads roll it.
        Set<ResourceLocation> unknown = new HashSet<>();

        // An earlier run may have left rebuild drops behind.
        int staleDrops = sweepItems(level, geometry);
        if (staleDrops > 0) {
            StealInDimsMod.LOGGER.info("Raid spawner: swept {} rebuild drops before populating a {} map",
                    staleDrops, size);
        }
        int swept = sweepMobs(level, geometry);
        if (swept > 0) {
            StealInDimsMod.LOGGER.info("Raid spawner: swept {} leftover raid mobs before populating a {} map", swept, size);
        }
        int squads = 0;
        int elites = 0;
        int total = 0;
        // Each region gets its own vault and room list; the random stream carries on across
        // regions rather than restarting.
        for (int i = 0; i < geometry.regionCount(); i++) {
            // Same seed the arena builder used for each region → identical room maps.
            RaidLayoutBuilder.RaidLayout layout = RaidLayoutBuilder.build(geometry.regionBounds(i), layoutId,
                    RaidArenaBuilder.seedFor(session.seed(), i));
            BlockPos center = geometry.vaultCenter(i);
            // The vault's own room is dropped, and the rooms sharing a wall with it come first.
            List<RaidRoom> rooms = spawnableRooms(layout, center);
            // A region made only of the vault room gets no squads and no elites.
            if (rooms.isEmpty()) continue;
            // The rooms list is ordered near-vault-first, so squads fill the vault's neighbours first.
            for (int layer : geometry.layerYs()) {
                // This flag only widens the vault keep-out square in pickSpot; squad and elite
                // counts are the same on every layer.
                boolean vaultLayer = layer == RaidArena.MAIN_LAYER_Y;
                // One squad per three rooms, at least one: 7 rooms give 2 squads, 2 rooms give 0
                // and then clamp to 1.
                int forces = Math.max(1, rooms.size() / ROOMS_PER_SQUAD);
                for (int f = 0; f < forces; f++) {
                    // Squads take rooms from the front of the list, so the vault's wall-neighbours
                    // are filled first.
                    RaidRoom room = rooms.get(f % rooms.size());
                    RaidTheme.MobEntry force = pickMob(table, random);
                    // Squad size rolls in the entry's min..max range, clamped to 1..MAX_SQUAD_SIZE.
                    int squadSize = Mth.clamp(
                            force.min() + random.nextInt(Math.max(1, force.max() - force.min() + 1)),
                            1, MAX_SQUAD_SIZE);
                    // Example: min 2, max 4 gives 2 + nextInt(3), so 2 to 4 mobs; min 3, max 1
                    // gives nextInt(1) = 0, so 3. A mob with no free spot is skipped and not
                    // retried, so fewer than squadSize may appear.
                    for (int n = 0; n < squadSize; n++) {
                        if (spawnMob(level, room, layer, force.id(), center, vaultLayer, random, unknown, false, geometry)) {
                            total++;
                        }
                    }
                    // Counted even when none of the squad's mobs found a spot.
                    squads++;
                }
                // One to three elites per layer. With 2 rooms and 3 elites they go to rooms 0, 1,
                // then 0 again.
                int elitesThisLayer = 1 + random.nextInt(MAX_ELITES_PER_LAYER);
                for (int e = 0; e < elitesThisLayer; e++) {
                    RaidRoom room = rooms.get(e % rooms.size());
                    RaidTheme.MobEntry force = pickMob(table, random);
                    // Only a successful spawn counts as an elite; a failed roll is not replaced.
                    if (spawnMob(level, room, layer, force.id(), center, vaultLayer, random, unknown, true, geometry)) {
                        elites++;
                        total++;
                    }
                }
            }
        }
        StealInDimsMod.LOGGER.info("Raid spawned {} squads and {} veteran-tagged mobs ({} mobs) for a {} map",
                squads, elites, total, size);
    }

    /** Rooms fit for spawns: everything except the room the vault sits in. Ordered with the
     *  vault's wall-neighbors first. */
    private static List<RaidRoom> spawnableRooms(RaidLayoutBuilder.RaidLayout layout, BlockPos center) {
        // Only the first room whose footprint holds the vault's x and z is taken. If none does,
        // vaultRoom stays null and every room goes to farAfter in layout order.
        RaidRoom vaultRoom = null;
        for (RaidRoom room : layout.rooms()) {
            if (room.contains(center.getX(), center.getZ())) {
                vaultRoom = room;
                break;
            }
        }
        List<RaidRoom> nearFirst = new ArrayList<>();
        List<RaidRoom> farAfter = new ArrayList<>();
        for (RaidRoom room : layout.rooms()) {
            if (room == vaultRoom) continue;
            // With no vault room, sharesWall is never called, so no room is ranked as near.
            if (vaultRoom != null && sharesWall(room, vaultRoom)) {
                nearFirst.add(room);
            } else {
                farAfter.add(room);
            }
        }
        // Within each group the layout's own room order is kept.
        List<RaidRoom> rooms = new ArrayList<>(nearFirst.size() + farAfter.size());
        rooms.addAll(nearFirst);
        rooms.addAll(farAfter);
        return rooms;
    }

    /** Two rooms touch along a wall when they abut across one axis and overlap along the other. */
    static boolean sharesWall(RaidRoom a, RaidRoom b) {
        // Abutting means an edge coordinate is equal, and the overlap test is inclusive. So a at x
        // 0..10, z 0..10 and b at x 10..20, z 10..20 count as sharing a wall even though they meet
        // only at a corner.
        boolean abutsX = a.maxX() == b.minX() || b.maxX() == a.minX();
        boolean abutsZ = a.maxZ() == b.minZ() || b.maxZ() == a.minZ();
        boolean overlapsX = a.minX() <= b.maxX() && b.minX() <= a.maxX();
        boolean overlapsZ = a.minZ() <= b.maxZ() && b.minZ() <= a.maxZ();
        return (abutsX && overlapsZ) || (abutsZ && overlapsX);
    }

    /**
     * Same squad and elite scheme as the region path, over the mansion's layers. Rooms come in
     * roomsAt order with no vault ranking, and pickMansionSpot keeps the safe zone clear instead.
     */
    private static void spawnMansion(ServerLevel level, RaidSession session,
                                     MansionGeometry geometry, List<RaidTheme.MobEntry> table) {
        MansionLayout layout = geometry.layout();
        // Same salted seed as the region path, so a mansion session's rolls start from the same
        // point.
        RandomSource random = RandomSource.create(session.seed() + SPAWN_SALT);
        Set<ResourceLocation> unknown = new HashSet<>();
        int staleDrops = sweepItems(level, geometry);
        if (staleDrops > 0) {
            StealInDimsMod.LOGGER.info("Raid spawner: swept {} rebuild drops before populating a {} map",
                    staleDrops, session.map().size());
        }
        int swept = sweepMobs(level, geometry);
        if (swept > 0) {
            StealInDimsMod.LOGGER.info("Raid spawner: swept {} leftover raid mobs before populating a {} map",
                    swept, session.map().size());
        }
        // Sweep super glue left over from earlier runs before populating.
        int sweptGlue = sweepGlue(level, geometry);
        if (sweptGlue > 0) {
            StealInDimsMod.LOGGER.info("Raid spawner: swept {} leftover super glue before populating a {} map",
                    sweptGlue, session.map().size());
        }
        int squads = 0;
        int elites = 0;
        int total = 0;
        for (int layer : geometry.layerYs()) {
            List<MansionLayout.Room> rooms = new ArrayList<>();
            for (MansionLayout.Room room : layout.roomsAt(layer)) {
                if (room.type() == MansionLayout.RoomType.STAIRWELL
                        || room.type() == MansionLayout.RoomType.SUBMISSION
                        || room.type() == MansionLayout.RoomType.ENTRANCE) continue;   // these rooms spawn nothing
                rooms.add(room);
            }
            // A layer holding only stairwell, submission or entrance rooms gets nothing, elites
            // included.
            if (rooms.isEmpty()) continue;
            int forces = Math.max(1, rooms.size() / ROOMS_PER_SQUAD);
            for (int f = 0; f < forces; f++) {
                MansionLayout.Room room = rooms.get(f % rooms.size());
                RaidTheme.MobEntry force = pickMob(table, random);
                // Squad size rolls in the entry's min..max range, clamped to 1..MAX_SQUAD_SIZE.
                int squadSize = Mth.clamp(
                        force.min() + random.nextInt(Math.max(1, force.max() - force.min() + 1)),
                        1, MAX_SQUAD_SIZE);
                for (int n = 0; n < squadSize; n++) {
                    if (spawnMansionMob(level, layout, room, force.id(), random, unknown, false, geometry)) {
                        total++;
                    }
                }
                squads++;
            }
            int elitesThisLayer = 1 + random.nextInt(MAX_ELITES_PER_LAYER);
            for (int e = 0; e < elitesThisLayer; e++) {
                MansionLayout.Room room = rooms.get(e % rooms.size());
                RaidTheme.MobEntry force = pickMob(table, random);
                if (spawnMansionMob(level, layout, room, force.id(), random, unknown, true, geometry)) {
                    elites++;
                    total++;
                }
            }
        }
        StealInDimsMod.LOGGER.info("Raid spawned {} squads and {} veteran-tagged mobs ({} mobs) for a {} map",
                squads, elites, total, session.map().size());
    }

    /**
     * Mirrors spawnMob, but the spot comes from pickMansionSpot. Returns true only when a Mob was
     * spawned and tagged.
     */
    private static boolean spawnMansionMob(ServerLevel level, MansionLayout layout, MansionLayout.Room room,
                                           ResourceLocation id, RandomSource random,
                                           Set<ResourceLocation> unknown, boolean elite,
                                           MansionGeometry geometry) {
        // An unregistered id returns before any spot is picked, so it uses no spot rolls from the
        // shared stream.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            if (unknown.add(id)) {
                StealInDimsMod.LOGGER.warn("Raid spawner: mob table entry '{}' is not a known entity, skipped", id);
            }
            return false;
        }
        BlockPos pos = pickMansionSpot(level, layout, room, random, geometry);
        if (pos == null) return false;
        // STRUCTURE is passed as the spawn reason; spawn may return null, and that case falls into
        // the branch below.
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).spawn(level, pos, MobSpawnType.STRUCTURE);
        if (!(entity instanceof Mob mob)) {
            // A spawned entity that is not a Mob is removed straight away, so only tagged raid
            // mobs are left behind.
            if (entity != null) entity.discard();
            if (unknown.add(id)) {
                StealInDimsMod.LOGGER.warn("Raid spawner: mob table entry '{}' is not a mob, skipped", id);
            }
            return false;
        }
        // Random yaw, with the head set to match the body.
        mob.setYRot(random.nextFloat() * 360.0F);
        mob.setYHeadRot(mob.getYRot());
        // Persistence keeps the mob from despawning, so it stays until a sweep or combat removes
        // it.
        mob.setPersistenceRequired();
        mob.addTag(RAID_MOB_TAG);
        if (elite) markElite(mob);
        return true;
    }

    @Nullable
    private static BlockPos pickMansionSpot(ServerLevel level, MansionLayout layout, MansionLayout.Room room,
                                            RandomSource random, MansionGeometry geometry) {
        // Only the min edge is trimmed by one: block bounds 0..9 give x 1..9 and a span of 9.
        int minX = layout.blockMinX(room.cells()) + 1;
        int maxX = layout.blockMaxX(room.cells());
        int minZ = layout.blockMinZ(room.cells()) + 1;
        int maxZ = layout.blockMaxZ(room.cells());
        int spanX = maxX - minX + 1;
        int spanZ = maxZ - minZ + 1;
        // A room too narrow to trim gives no spot and no rolls are spent.
        if (spanX <= 0 || spanZ <= 0) return null;
        for (int attempt = 0; attempt < SPOT_ATTEMPTS; attempt++) {
            int x = minX + random.nextInt(spanX);
            int z = minZ + random.nextInt(spanZ);
            BlockPos pos = new BlockPos(x, room.layerY(), z);
            // A spot in the safe zone still uses up one of the SPOT_ATTEMPTS tries.
            if (geometry.isInSafeZone(pos)) continue;   // no spawns in the safe zone
            // Feet and head must be air, the block below must not be air, and the four side
            // columns must be open.
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && !level.getBlockState(pos.below()).isAir()
                    && hasClearance(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Returns true only when a Mob was spawned, tagged and counted; every failure path returns
     * false without retrying.
     */
    private static boolean spawnMob(ServerLevel level, RaidRoom room, int layerY, ResourceLocation id,
                                    BlockPos center, boolean vaultLayer, RandomSource random,
                                    Set<ResourceLocation> unknown, boolean elite,
                                    RaidGeometry geometry) {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            if (unknown.add(id)) {
                StealInDimsMod.LOGGER.warn("Raid spawner: mob table entry '{}' is not a known entity, skipped", id);
            }
            return false;
        }
        // Null means all SPOT_ATTEMPTS tries failed, and the mob is simply skipped.
        BlockPos pos = pickSpot(level, room, layerY, center, vaultLayer, random, geometry);
        if (pos == null) return false;

        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).spawn(level, pos, MobSpawnType.STRUCTURE);
        if (!(entity instanceof Mob mob)) {
            // the entity isn't a mob, or it failed to spawn
            if (entity != null) entity.discard();
            if (unknown.add(id)) {
                StealInDimsMod.LOGGER.warn("Raid spawner: mob table entry '{}' is not a mob, skipped", id);
            }
            return false;
        }
        mob.setYRot(random.nextFloat() * 360.0F);
        mob.setYHeadRot(mob.getYRot());
        mob.setPersistenceRequired();   // no mid-raid despawning
        mob.addTag(RAID_MOB_TAG);
        if (elite) markElite(mob);
        return true;
    }

    @Nullable
    private static BlockPos pickSpot(ServerLevel level, RaidRoom room, int layerY, BlockPos center, boolean vaultLayer,
                                     RandomSource random, RaidGeometry geometry) {
        // Walkable interior is everything one in from the room's walls.
        int spanX = room.maxX() - room.minX() - 1;
        int spanZ = room.maxZ() - room.minZ() - 1;
        if (spanX <= 0 || spanZ <= 0) return null;
        for (int attempt = 0; attempt < SPOT_ATTEMPTS; attempt++) {
            // Both walls are excluded: minX 0, maxX 10 gives a span of 9 and x from 1 to 9.
            int x = room.minX() + 1 + random.nextInt(spanX);
            int z = room.minZ() + 1 + random.nextInt(spanZ);
            // On the main layer, a 9 by 9 square centred on the vault is refused. A refused try
            // still counts toward SPOT_ATTEMPTS.
            if (vaultLayer && Math.abs(x - center.getX()) <= 4 && Math.abs(z - center.getZ()) <= 4) {
                continue;   // keep the area around the vault clear on the main layer
            }
            BlockPos pos = new BlockPos(x, layerY, z);
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && !level.getBlockState(pos.below()).isAir()
                    && hasClearance(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    /** The four neighboring columns must be open too, at feet and head height. */
    private static boolean hasClearance(ServerLevel level, BlockPos pos) {
        // Only the four straight sides are checked, not the diagonals, so a spot needs an open
        // plus shape two blocks high.
        BlockPos head = pos.above();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (!level.getBlockState(pos.relative(side)).isAir()) return false;
            if (!level.getBlockState(head.relative(side)).isAir()) return false;
        }
        return true;
    }

    /**
     * Only a tag is added here; nothing else about the mob is changed.
     */
    private static void markElite(Mob mob) {
        mob.addTag(ELITE_TAG);
    }

    /**
     * A weight below 1 counts as 1. With weights 5, 0 and 2 the total is 8: rolls 0..4 give the
     * first entry, 5 gives the second, and 6..7 give the third. The table must not be empty,
     * because nextInt(0) throws; both callers only reach here with a non-empty table.
     */
    private static RaidTheme.MobEntry pickMob(List<RaidTheme.MobEntry> table, RandomSource random) {
        int totalWeight = 0;
        for (RaidTheme.MobEntry entry : table) totalWeight += Math.max(1, entry.weight());
        int roll = random.nextInt(totalWeight);
        for (RaidTheme.MobEntry entry : table) {
            roll -= Math.max(1, entry.weight());
            if (roll < 0) return entry;
        }
        // Unreachable given the weights, but keeps the compiler happy.
        return table.get(table.size() - 1);
    }

    /** Removes raid mobs, item drops and loose super glue from the map. */
    public static void clear(ServerLevel level, RaidGeometry geometry) {
        // Mobs go first, then drops, then glue. The log total adds up all three counts.
        int mobs = sweepMobs(level, geometry);
        int drops = sweepItems(level, geometry);
        int glue = sweepGlue(level, geometry);
        if (mobs > 0 || drops > 0 || glue > 0) {
            StealInDimsMod.LOGGER.info("Raid spawner: cleared {} leftovers ({} loot drops, {} super glue)",
                    mobs + drops + glue, drops, glue);
        }
    }

    /** Discards Create super-glue entities in the sweep boxes. Glue tagged {@link #STATUE_GLUE_TAG}
     *  is spared. Returns how many were discarded. */
    public static int sweepGlue(ServerLevel level, RaidGeometry geometry) {
        // Glue is matched by its registry key, so the check needs no reference to the glue
        // entity's own class.
        List<AABB> boxes = sweepBoxes(level, geometry);
        loadSweepChunks(level, boxes);
        List<Entity> targets = new ArrayList<>();
        for (AABB box : boxes) {
            // Matches from every box are gathered before any discard, so no entity is removed
            // while a scan is still running.
            targets.addAll(level.getEntities((Entity) null, box,
                    entity -> !entity.getTags().contains(STATUE_GLUE_TAG)
                            && SUPER_GLUE.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))));
        }
        for (Entity entity : targets) entity.discard();
        return targets.size();
    }

    /** Discards tagged raid mobs in the sweep boxes. Returns how many were discarded. */
    public static int sweepMobs(ServerLevel level, RaidGeometry geometry) {
        List<AABB> boxes = sweepBoxes(level, geometry);
        loadSweepChunks(level, boxes);
        List<Entity> targets = new ArrayList<>();
        for (AABB box : boxes) {
            targets.addAll(level.getEntities((Entity) null, box,
                    entity -> entity.getTags().contains(RAID_MOB_TAG)));
        }
        // The count returned is the size of the gathered list.
        for (Entity entity : targets) entity.discard();
        return targets.size();
    }

    /** Discards item drops lying in the sweep boxes. Returns how many were discarded. */
    public static int sweepItems(ServerLevel level, RaidGeometry geometry) {
        List<AABB> boxes = sweepBoxes(level, geometry);
        // Load the covered chunks first so the scan also sees entities in chunks that weren't loaded.
        loadSweepChunks(level, boxes);
        int discarded = 0;
        for (AABB box : boxes) {
            // Every item entity in the boxes is discarded, whoever dropped it.
            for (Entity entity : level.getEntities((Entity) null, box, e -> e instanceof ItemEntity)) {
                entity.discard();
                discarded++;
            }
        }
        return discarded;
    }

    /** The map bounds padded past the walls over the full build height, plus a small box around the origin. */
    private static List<AABB> sweepBoxes(ServerLevel level, RaidGeometry geometry) {
        // The X range is centred on mapCenterX but the Z range is centred on 0. For example,
        // radius 40 and centre X 1000 give x 952..1048 and z -48..48, over the full build height.
        int pad = geometry.mapRadius() + SWEEP_RADIUS_PAD;
        // The second box is fixed around the origin, x and z -6..6 and y 62..69, whatever the
        // map's position.
        int stairwayPad = 6;
        return List.of(
                new AABB(geometry.mapCenterX() - pad, level.getMinBuildHeight(), -pad,
                        geometry.mapCenterX() + pad, level.getMaxBuildHeight(), pad),
                new AABB(-stairwayPad, 62.0, -stairwayPad,
                        stairwayPad, 69.0, stairwayPad));
    }

    /** Loads every chunk the sweep boxes cover so the entity scans can't miss unloaded spans. */
    private static void loadSweepChunks(ServerLevel level, List<AABB> boxes) {
        for (AABB box : boxes) {
            // Flooring before the shift maps negative blocks to the right chunk: -48 gives chunk
            // -3, and 1048 gives chunk 65.
            int minCx = Mth.floor(box.minX) >> 4;
            int maxCx = Mth.floor(box.maxX) >> 4;
            int minCz = Mth.floor(box.minZ) >> 4;
            int maxCz = Mth.floor(box.maxZ) >> 4;
            for (int cx = minCx; cx <= maxCx; cx++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    // Each covered chunk is loaded in turn, so a wide map loads many chunks during
                    // every sweep.
                    level.getChunk(cx, cz);
                }
            }
        }
    }
}
