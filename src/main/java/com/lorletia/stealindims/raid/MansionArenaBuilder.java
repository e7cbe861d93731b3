/*
 * Builds a raid map from vanilla mansion templates, spread over several server ticks. start builds
 * the extraction room at once and computes every mod block write up front as a list of placements.
 * It then queues a Job under the level's dimension in the static JOBS map and runs the first step.
 * tick then calls step once per server tick for each queued job: stamp up to PIECES_PER_TICK
 * templates and, after the last one, turn their recorded loot blocks to air; then apply up to
 * BLOCKS_PER_TICK queued placements. The finishing step removes the job, stamps the statue, places
 * the containers and runs any callback registered with whenDone, while clear tears a previous map
 * down.
 */
package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.StealInDimsMod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;

/**
 * Builds a raid map out of vanilla mansion templates.
 *
 * The layout ({@link MansionLayout}) decides which template goes where. The templates are
 * stamped over several ticks, their vanilla loot blocks are wiped, and then the mod's own
 * blocks (foundation, statue room, crates, portals, boss chamber) are written. Finally the
 * statue template is stamped and the containers are placed with {@link RaidArenaBuilder}.
 * A template id missing from the structure manager is skipped and logged.
 */
public final class MansionArenaBuilder {

    /** Templates stamped per server tick, and mod block states set per server tick. */
    public static final int PIECES_PER_TICK = 24;
    /**
     * The placement phase applies queued writes in this many per tick; for example 10,000
     * placements take three ticks, writing 4096, 4096 and then 1808.
     */
    public static final int BLOCKS_PER_TICK = 4096;

    /** Blocks that hold the loot frozen into the vanilla templates. */
    private static final List<Block> VANILLA_LOOT =
            List.of(Blocks.CHEST, Blocks.TRAPPED_CHEST, Blocks.BARREL, Blocks.SPAWNER);

    /**
     * Read with get rather than getOrCreate in stampStatue, and an absent or zero-sized result
     * leaves the statue room empty with an error logged.
     */
    private static final ResourceLocation STATUE_TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("stealindims", "illager_statue");

    /** The glue entity type baked into the statue template. */
    private static final ResourceLocation SUPER_GLUE =
            ResourceLocation.fromNamespaceAndPath("create", "super_glue");

    /** Salt the treasure seed so it is independent from the container mapping. */
    private static final long TREASURE_SALT = 2047572491L;

    /** Containers keep at least this distance from a door rectangle. */
    private static final int DOOR_CLEARANCE = 2;

    /**
     * With a chamber center at y=100 the wall courses fill y=100..105, the log cap sits at 106 and
     * the ceiling at 107.
     */
    private static final int BOSS_CHAMBER_WALL_HEIGHT = 6;

    /**
     * One job per dimension; starting a new build for the same dimension replaces the earlier job,
     * which tick then no longer steps. The insertion order decides the order in which tick steps
     * the jobs.
     */
    private static final Map<ResourceKey<Level>, Job> JOBS = new LinkedHashMap<>();

    /** One queued block state write. */
    private record Placement(int x, int y, int z, BlockState state, boolean update) {
    }

    /** The mod block writes of a build and the containers reserved for given positions. */
    private record Plan(List<Placement> placements, Map<BlockPos, RaidLootGenerator.Kind> reserved) {
    }

    /**
     * Mutable progress of one build: pieceCursor walks the template list and cursor walks the
     * placement list, and both only move forward.
     */
    private static final class Job {
        final ServerLevel level;
        final MansionGeometry geometry;
        final RaidTheme theme;
        final RaidDifficulty difficulty;
        final RaidTheme.RaidMap map;
        final long seed;
        final RandomSource random;
        final List<VanillaMansionPieces.Piece> pieces;
        final List<Placement> placements;
        final Map<BlockPos, RaidLootGenerator.Kind> reserved;
        /**
         * Filled by stamp with the world positions of vanilla loot blocks and emptied to air by
         * wipeVanillaLoot once all templates are stamped.
         */
        final List<BlockPos> vanillaLoot = new ArrayList<>();
        /**
         * Counts skipped templates by piece name; the TreeMap keeps the logged names sorted.
         */
        final Map<String, Integer> missing = new TreeMap<>();
        /**
         * Taken when the job is created, so the logged build time includes the first step that
         * start runs.
         */
        final long startedAt = System.nanoTime();
        int pieceCursor;
        int cursor;
        /**
         * Only the last callback given to whenDone is kept, and it runs once when the build
         * finishes.
         */
        @Nullable Runnable onDone;

        Job(ServerLevel level, MansionGeometry geometry, RaidTheme theme,
                RaidDifficulty difficulty, RaidTheme.RaidMap map, long seed, Plan plan) {
            this.level = level;
            this.geometry = geometry;
            this.theme = theme;
            this.difficulty = difficulty;
            this.map = map;
            this.seed = seed;
            // Seeded from the build seed and passed to every template placement; placeContainers
            // makes its own generator from the same seed, so the container layout does not depend
            // on how many draws the templates used.
            this.random = RandomSource.create(seed);
            this.pieces = geometry.layout().pieces();
            this.placements = plan.placements();
            this.reserved = plan.reserved();
        }
    }

    /**
     * Only static members; never instantiated.
     */
    private MansionArenaBuilder() {
    }

    /** Plans synchronously, then queues the job and runs its first step. */
    public static void start(ServerLevel level, RaidTheme theme, RaidTheme.RaidMap map,
            RaidDifficulty difficulty, long seed, MansionGeometry geometry) {
        // Palette materials are resolved once and shared by the extraction room and the plan.
        Materials m = materials(map, theme);
        // The extraction room is written right away instead of going through the tick queue.
        RaidArenaBuilder.buildExtractionRoom(level, m.floor(), m.base(), m.plank());
        // The whole plan is computed before the job is queued, so later ticks only replay writes.
        Plan plan = plan(level, theme, map, geometry, m);

        Job job = new Job(level, geometry, theme, difficulty, map, seed, plan);
        // Replaces any job already queued for this dimension.
        JOBS.put(level.dimension(), job);
        StealInDimsMod.LOGGER.info(
                "Mansion build queued: {} vanilla templates + {} mod blocks, {} pieces/tick, {} blocks/tick",
                job.pieces.size(), plan.placements().size(), PIECES_PER_TICK, BLOCKS_PER_TICK);

        // Log which templates the build will paste.
        Map<String, Integer> census = new TreeMap<>();
        // Counts how many times each template name occurs in the layout, for the log only.
        for (VanillaMansionPieces.Piece piece : job.pieces) {
            census.merge(piece.name, 1, Integer::sum);
        }
        int rooms = 0;
        for (String name : census.keySet()) {
            // Room templates are recognised by name prefix; for a census of {1x1_a=3, 2x2_b=1,
            // entrance=1} this gives 4 rooms.
            if (name.startsWith("1x1_") || name.startsWith("1x2_") || name.startsWith("2x2_")) {
                rooms += census.get(name);
            }
        }
        StealInDimsMod.LOGGER.info("Mansion templates: {} distinct ids, {} room templates, {}",
                census.size(), rooms, census);
        for (MansionLayout.Door door : geometry.layout().doors()) {
            StealInDimsMod.LOGGER.info("Mansion door: layer={} x={}..{} z={}..{}",
                    door.layerY(), door.minX(), door.maxX(), door.minZ(), door.maxZ());
        }

        // The first step runs inside this call, so up to PIECES_PER_TICK templates are stamped
        // before start returns.
        step(job);
    }

    /**
     * True from start until the finishing step removes the job, which happens before the onDone
     * callback runs.
     */
    public static boolean isBuilding(ResourceKey<Level> dimension) {
        return JOBS.containsKey(dimension);
    }

    /** Runs once the build is complete, immediately when none is queued. */
    public static void whenDone(ResourceKey<Level> dimension, Runnable action) {
        // With no job queued the action runs at once on the caller's thread. Otherwise it replaces
        // any earlier callback and runs at the end of the build.
        Job job = JOBS.get(dimension);
        if (job == null) {
            action.run();
            return;
        }
        job.onDone = action;
    }

    public static void tick(MinecraftServer server) {
        // Returns early so idle ticks do no allocation.
        if (JOBS.isEmpty()) {
            return;
        }
        // Iterate a copy, finished jobs remove themselves from the map.
        List<Job> jobs = new ArrayList<>(JOBS.values());
        for (Job job : jobs) {
            // A job whose level is no longer loaded is dropped without finishing and without
            // running its callback.
            if (server.getLevel(job.level.dimension()) == null) {
                JOBS.remove(job.level.dimension());
                continue;
            }
            step(job);
        }
    }

    /**
     * One tick of work. Ticks spent on templates return early, so the placement phase starts on
     * the next tick at the earliest. Once the placements are exhausted the same call falls through
     * to the finish. For example, 50 pieces stamp 24, 24 and then 2 on the first three ticks,
     * wiping the loot on the third, and the placements start on the fourth.
     */
    private static void step(Job job) {
        if (job.pieceCursor < job.pieces.size()) {
            StructureTemplateManager manager = job.level.getStructureManager();
            int budget = PIECES_PER_TICK;
            while (budget-- > 0 && job.pieceCursor < job.pieces.size()) {
                stamp(job, manager, job.pieces.get(job.pieceCursor++));
            }
            if (job.pieceCursor >= job.pieces.size()) {
                // Runs in the tick that stamps the last template, and only once, because
                // pieceCursor never moves back below the list size. It must come before the
                // placement phase so the mod's writes land after the wipe.
                wipeVanillaLoot(job);
            }
            return;
        }
        if (job.cursor < job.placements.size()) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            int budget = BLOCKS_PER_TICK;
            while (budget-- > 0 && job.cursor < job.placements.size()) {
                Placement placement = job.placements.get(job.cursor++);
                // Placements flagged with update use UPDATE_ALL and notify neighbours; the rest
                // only send the change to clients.
                job.level.setBlock(cursor.set(placement.x(), placement.y(), placement.z()),
                        placement.state(), placement.update() ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS);
            }
            // Work left over means another tick; otherwise the build finishes in this same tick.
            if (job.cursor < job.placements.size()) {
                return;
            }
        }
        // Removed before finishing, so isBuilding already reports false inside the onDone callback
        // and tick cannot step the job again.
        JOBS.remove(job.level.dimension());
        if (!job.missing.isEmpty()) {
            StealInDimsMod.LOGGER.error(
                    "Mansion templates missing from the structure manager: {}", job.missing);
        }
        // The statue goes in after all queued writes so it lands in the hollowed statue room. The
        // containers come after it so clearForContainer sees the final blocks.
        stampStatue(job);
        placeContainers(job);
        long millis = (System.nanoTime() - job.startedAt) / 1_000_000L;
        StealInDimsMod.LOGGER.info("Mansion built: {} templates + {} blocks in {} ms",
                job.pieces.size(), job.placements.size(), millis);
        Runnable action = job.onDone;
        if (action != null) {
            action.run();
        }
    }

    /** Stamps one template and records where its vanilla loot blocks landed. */
    private static void stamp(Job job, StructureTemplateManager manager,
            VanillaMansionPieces.Piece piece) {
        // getOrCreate hands back an empty template for an unknown id, which is why a zero size
        // counts as missing.
        StructureTemplate template = manager.getOrCreate(ResourceLocation.parse(piece.templateId()));
        if (template.getSize().equals(Vec3i.ZERO)) {
            job.missing.merge(piece.name, 1, Integer::sum);
            return;
        }
        // Template entities are left out and structure blocks are dropped by the processor;
        // rotation and mirror come from the piece.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setIgnoreEntities(true)
                .setRotation(piece.rotation)
                .setMirror(piece.mirror)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);
        // Placed with UPDATE_CLIENTS only, so neighbouring blocks get no update events while the
        // templates go down.
        template.placeInWorld(job.level, piece.pos, piece.pos, settings, job.random, Block.UPDATE_CLIENTS);
        for (Block loot : VANILLA_LOOT) {
            // filterBlocks is given the same position and settings as the placement, so the
            // positions it returns follow the same rotation and mirror as the stamped blocks.
            for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(piece.pos, settings, loot)) {
                job.vanillaLoot.add(info.pos());
            }
        }
    }

    /** Replaces the recorded vanilla loot blocks with air so only the mod's containers stay. */
    private static void wipeVanillaLoot(Job job) {
        // No loot recorded, nothing to write or log.
        if (job.vanillaLoot.isEmpty()) {
            return;
        }
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (BlockPos pos : job.vanillaLoot) {
            // Wipes with UPDATE_CLIENTS, so neighbouring blocks get no update events.
            job.level.setBlock(at.set(pos), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        StealInDimsMod.LOGGER.info("Mansion wiped {} vanilla loot blocks from the templates",
                job.vanillaLoot.size());
    }

    // ---- materials ---------------------------------------------------------

    private record Materials(
            BlockState floor, BlockState floorAlt, BlockState plank, BlockState log,
            BlockState base, BlockState plaster, BlockState trim, BlockState roof,
            BlockState roofSlab, BlockState window, BlockState carpet, BlockState shelf,
            BlockState banner, BlockState fence, BlockState bars, BlockState lantern,
            BlockState door) {
    }

    /**
     * Each palette id is looked up in the block registry, and an id that is not registered falls
     * back to the vanilla block given beside it.
     */
    private static Materials materials(RaidTheme.RaidMap map, RaidTheme theme) {
        MansionPalette p = map.palette(theme);
        return new Materials(
                resolve(p.floor(), Blocks.DARK_OAK_PLANKS.defaultBlockState()),
                resolve(p.floorAlt(), Blocks.COBBLESTONE.defaultBlockState()),
                resolve(p.plank(), Blocks.DARK_OAK_PLANKS.defaultBlockState()),
                resolve(p.log(), Blocks.DARK_OAK_LOG.defaultBlockState()),
                resolve(p.base(), Blocks.COBBLESTONE.defaultBlockState()),
                resolve(p.plaster(), Blocks.BIRCH_PLANKS.defaultBlockState()),
                resolve(p.trim(), Blocks.MOSSY_STONE_BRICKS.defaultBlockState()),
                resolve(p.roof(), Blocks.DARK_OAK_STAIRS.defaultBlockState()),
                resolve(p.roofSlab(), Blocks.DARK_OAK_SLAB.defaultBlockState()),
                resolve(p.window(), Blocks.GLASS_PANE.defaultBlockState()),
                resolve(p.carpet(), Blocks.RED_CARPET.defaultBlockState()),
                resolve(p.shelf(), Blocks.BOOKSHELF.defaultBlockState()),
                resolve(p.banner(), Blocks.WHITE_WALL_BANNER.defaultBlockState()),
                resolve(p.fence(), Blocks.DARK_OAK_FENCE.defaultBlockState()),
                resolve(p.bars(), Blocks.IRON_BARS.defaultBlockState()),
                resolve(p.lantern(), Blocks.LANTERN.defaultBlockState()),
                resolve(p.door(), Blocks.DARK_OAK_DOOR.defaultBlockState()));
    }

    private static BlockState resolve(ResourceLocation id, BlockState fallback) {
        // Uses the block's default state, so any properties implied by the palette id are not
        // carried over.
        return BuiltInRegistries.BLOCK.getOptional(id).map(Block::defaultBlockState).orElse(fallback);
    }

    // ---- plan --------------------------------------------------------------

    private static Plan plan(ServerLevel level, RaidTheme theme, RaidTheme.RaidMap map,
            MansionGeometry geometry, Materials m) {
        // The plan only appends placements; they are applied later in list order, so a later entry
        // for the same position wins.
        MansionLayout layout = geometry.layout();
        // The initial capacity is only a sizing hint; the list grows as needed.
        List<Placement> out = new ArrayList<>(60_000);
        Map<BlockPos, RaidLootGenerator.Kind> reserved = new LinkedHashMap<>();

        // The foundation under the ground floor footprint.
        foundation(out, layout, m);

        // The statue room: hollowed and enclosed in the dark room shell with the boss portal.
        MansionLayout.Statue statue = layout.statue();
        // Without a statue room there is no hollowing, no dark room shell and no boss portal.
        if (statue != null) {
            clearInterior(out, layout, statue);
            buildDarkRoom(out, statue, m);
        } else {
            StealInDimsMod.LOGGER.warn("Mansion has no statue room, the boss portal will be unreachable");
        }

        // Transfer points with their portals.
        for (int i = 0; i < layout.submissions().size(); i++) {
            BlockPos crate = layout.submissionCrate(i);
            BlockPos anchor = layout.submissionAnchor(i);
            // The pocket is queued before the crate, so the crate overwrites the air the pocket
            // placed at the same position.
            digPocket(out, m, crate);
            put(out, crate.getX(), crate.getY(), crate.getZ(), ModBlocks.TRANSFER_CRATE.get().defaultBlockState(), true);
            digPocket(out, m, anchor);
            // Portals and crates are written with full updates, unlike the structural blocks.
            put(out, anchor.getX(), anchor.getY(), anchor.getZ(), ModBlocks.RAID_PORTAL.get().defaultBlockState(), true);
        }

        // Spawn point and the map anchor portal.
        BlockPos spawn = layout.spawn();
        BlockPos mapAnchor = layout.anchor();
        // The spawn gets only an air pocket with floor beneath it and no block of its own.
        digPocket(out, m, spawn);
        digPocket(out, m, mapAnchor);
        put(out, mapAnchor.getX(), mapAnchor.getY(), mapAnchor.getZ(),
                ModBlocks.RAID_PORTAL.get().defaultBlockState(), true);

        buildBossChamber(out, geometry, m);
        // Doorways are punched last so their air overrides anything queued earlier at the same
        // positions, including foundation, chamber or shell blocks.
        punchDoorways(out, layout);

        // Both collections are copied into unmodifiable ones before the job takes them.
        return new Plan(List.copyOf(out), Map.copyOf(reserved));
    }

    /** Clears every door rectangle with a one block margin, three blocks high. */
    private static void punchDoorways(List<Placement> out, MansionLayout layout) {
        // Three layers cleared upward from the door's layer.
        int height = 3;
        for (MansionLayout.Door door : layout.doors()) {
            for (int y = door.layerY(); y < door.layerY() + height; y++) {
                // The rectangle is widened by one block on every side; a door spanning x=10..11
                // clears x=9..12.
                for (int x = door.minX() - 1; x <= door.maxX() + 1; x++) {
                    for (int z = door.minZ() - 1; z <= door.maxZ() + 1; z++) {
                        clear(out, x, y, z);
                    }
                }
            }
        }
    }

    /** Lays two layers of the base material under every cell next to a walkable ground cell. */
    private static void foundation(List<Placement> out, MansionLayout layout, Materials m) {
        // Uses the first floor of the layout as the ground floor; a layout with no floors throws
        // here.
        MansionLayout.Floor ground = layout.floors().get(0);
        // Two base layers are written at y=62 and y=61.
        int top = 62;
        // Scans a ring of cells one wider than the floor's cell bounds, so cells beside the
        // outermost walkable ones also get a foundation.
        for (int cx = ground.minCX() - 1; cx <= ground.maxCX() + 1; cx++) {
            for (int cz = ground.minCZ() - 1; cz <= ground.maxCZ() + 1; cz++) {
                if (!nearWalkable(ground, cx, cz)) {
                    continue;
                }
                // Cell coordinates turn into block coordinates by scaling with CELL from the
                // layout origin.
                int baseX = layout.originX() + cx * MansionLayoutBuilder.CELL;
                int baseZ = layout.originZ() + cz * MansionLayoutBuilder.CELL;
                for (int dx = 0; dx < MansionLayoutBuilder.CELL; dx++) {
                    for (int dz = 0; dz < MansionLayoutBuilder.CELL; dz++) {
                        put(out, baseX + dx, top, baseZ + dz, m.base(), false);
                        put(out, baseX + dx, top - 1, baseZ + dz, m.base(), false);
                    }
                }
            }
        }
    }

    /**
     * Checks the 3x3 cell neighbourhood including the cell itself, so any walkable cell or
     * neighbour of one qualifies.
     */
    private static boolean nearWalkable(MansionLayout.Floor floor, int cx, int cz) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (floor.isWalkable(cx + dx, cz + dz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hollows the statue room above its floor. */
    private static void clearInterior(List<Placement> out, MansionLayout layout, MansionLayout.Statue statue) {
        // The maximum bounds are treated as exclusive, hence the minus one.
        int minX = layout.blockMinX(statue.room());
        int maxX = layout.blockMaxX(statue.room()) - 1;
        int minZ = layout.blockMinZ(statue.room());
        int maxZ = layout.blockMaxZ(statue.room()) - 1;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Clears seven layers, from layerY up to layerY+6.
                for (int y = statue.layerY(); y < statue.layerY() + 8 - 1; y++) {
                    clear(out, x, y, z);
                }
            }
        }
    }

    /**
     * Leaves two blocks of air at pos and above it with floor underneath, so what stands at pos
     * has footing and headroom.
     */
    private static void digPocket(List<Placement> out, Materials m, BlockPos pos) {
        clear(out, pos.getX(), pos.getY(), pos.getZ());
        clear(out, pos.getX(), pos.getY() + 1, pos.getZ());
        put(out, pos.getX(), pos.getY() - 1, pos.getZ(), m.floor(), false);
    }

    /** A walled 25x25 hall with floor, ceiling and hanging lanterns around the chamber center. */
    private static void buildBossChamber(List<Placement> out, MansionGeometry geometry, Materials m) {
        // A half width of 12 gives a 25x25 square from center-12 to center+12 on both axes.
        final int half = 12;
        BlockPos center = geometry.bossChamberCenter();
        int y = center.getY();
        int cx = center.getX();
        int cz = center.getZ();
        int top = y + BOSS_CHAMBER_WALL_HEIGHT;
        for (int x = cx - half; x <= cx + half; x++) {
            for (int z = cz - half; z <= cz + half; z++) {
                // Only the outer ring of the square is wall.
                boolean wall = Math.abs(x - cx) == half || Math.abs(z - cz) == half;
                // Every column gets floor at y-1 (base under the walls), a base layer at y-2 and a
                // ceiling at top+1 (logs over the walls, planks elsewhere).
                put(out, x, y - 1, z, wall ? m.base() : m.floor(), false);
                put(out, x, y - 2, z, m.base(), false);
                put(out, x, top + 1, z, wall ? m.log() : m.plank(), false);
                if (wall) {
                    for (int wy = y; wy < top; wy++) {
                        // The lowest wall course is the base material and the courses above are
                        // plaster, capped by a log course at top.
                        put(out, x, wy, z, wy == y ? m.base() : m.plaster(), false);
                    }
                    put(out, x, top, z, m.log(), false);
                }
            }
        }
        // A raid portal next to the chamber spawn.
        BlockPos spawn = geometry.bossChamberSpawn();
        // With no chamber spawn no portal is placed.
        if (spawn != null) {
            // The portal sits two blocks toward positive X from the spawn.
            put(out, spawn.getX() + 2, spawn.getY(), spawn.getZ(), ModBlocks.RAID_PORTAL.get().defaultBlockState(), true);
        }
        // Offsets run -8, -2 and +4 from the center on each axis, giving nine lanterns. They sit
        // on the top layer, directly under the ceiling at top+1.
        for (int x = cx - half + 4; x <= cx + half - 4; x += 6) {
            for (int z = cz - half + 4; z <= cz + half - 4; z += 6) {
                put(out, x, top, z, hanging(m.lantern()), false);
            }
        }
    }

    /** A closed shell around the statue chamber, open at the tunnel mouth, carrying the boss portal. */
    private static void buildDarkRoom(List<Placement> out, MansionLayout.Statue statue, Materials m) {
        BlockPos min = statue.chamberShellMin();
        BlockPos max = statue.chamberShellMax();
        // The shell row at wallZ is built from planks above the floor, the rest from the base material.
        int wallZ = statue.wallZ();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    // Interior means strictly inside the shell box on all three axes.
                    boolean interior = x > min.getX() && x < max.getX()
                            && y > min.getY() && y < max.getY()
                            && z > min.getZ() && z < max.getZ();
                    // Every position in the box is first queued as air, so the later put for a
                    // shell cell overwrites it and interior and tunnel-mouth cells end up air.
                    clear(out, x, y, z);
                    if (interior || statue.isTunnelMouth(x, y, z)) {
                        continue;
                    }
                    // Cells in the wallZ row from the statue layer upward become planks; every
                    // other shell cell, including that row below the layer, is the base material.
                    boolean wallCourse = z == wallZ && y > statue.layerY() - 1;
                    put(out, x, y, z, wallCourse ? m.plank() : m.base(), false);
                }
            }
        }
        BlockPos portal = statue.bossPortal();
        // Queued after the shell, so the portal replaces whatever shell block was planned at its
        // position.
        put(out, portal.getX(), portal.getY(), portal.getZ(), ModBlocks.BOSS_PORTAL.get().defaultBlockState(), true);
    }

    /**
     * Stamps the statue template into the statue room and tags the glue entities it brings.
     * Glue left over from an earlier stamp is discarded first.
     */
    private static void stampStatue(Job job) {
        MansionLayout.Statue statue = job.geometry.layout().statue();
        if (statue == null) {
            return;
        }
        StructureTemplateManager manager = job.level.getStructureManager();
        // get yields an empty Optional when the template cannot be loaded; that case and a
        // zero-sized template are both treated as missing.
        StructureTemplate template = manager.get(STATUE_TEMPLATE).orElse(null);
        if (template == null || template.getSize().equals(Vec3i.ZERO)) {
            StealInDimsMod.LOGGER.error("Statue template {} is missing from the structure manager, "
                    + "the statue room stays empty", STATUE_TEMPLATE);
            return;
        }
        BlockPos origin = statue.templateOrigin();
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setMirror(Mirror.NONE)
                .setKnownShape(true);
        // Discarding the glue already in the area first means a repeated stamp does not leave
        // duplicates, and the later count covers only the fresh entities.
        for (Entity stale : glueIn(job, statue)) {
            stale.discard();
        }
        // Placed with UPDATE_ALL, unlike the room templates, so neighbours receive updates.
        template.placeInWorld(job.level, origin, origin, settings, job.random, Block.UPDATE_ALL);
        int glued = 0;
        for (Entity glue : glueIn(job, statue)) {
            // Tags every glue entity found in the template box after stamping, whether or not it
            // came from this stamp.
            glue.addTag("stealindims_statue_glue");
            glued++;
        }
        StealInDimsMod.LOGGER.info("Mansion statue stamped from {} ({}x{}x{}) at {} rotation={} mirror={} knownShape={} entities={}",
                STATUE_TEMPLATE, template.getSize().getX(), template.getSize().getY(), template.getSize().getZ(),
                origin.toShortString(), settings.getRotation(), settings.getMirror(), settings.getKnownShape(), glued);
    }

    private static List<Entity> glueIn(Job job, MansionLayout.Statue statue) {
        // The maximum corner gets one added so the box covers the whole last block. Only entities
        // whose type id equals SUPER_GLUE pass the filter.
        return job.level.getEntities((Entity) null, new AABB(
                statue.templateMinX(), statue.templateMinY(), statue.templateMinZ(),
                statue.templateMaxX() + 1.0D, statue.templateMaxY() + 1.0D, statue.templateMaxZ() + 1.0D),
                entity -> SUPER_GLUE.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
    }

    // ---- loot placement ----------------------------------------------------

    /**
     * Places the containers in the rooms of the finished map.
     *
     * Each container first takes a reserved spot of its kind, then a spot in a room whose
     * loot tier matches its kind, then any free room spot. The statue room gets one
     * purple or gold chest.
     */
    private static void placeContainers(Job job) {
        MansionLayout layout = job.geometry.layout();
        // A fresh generator from the build seed, so the same seed yields the same shuffles and
        // container spots.
        RandomSource random = RandomSource.create(job.seed);
        Map<MansionRoomSpec.LootTier, List<BlockPos>> byTier = new EnumMap<>(MansionRoomSpec.LootTier.class);
        for (MansionRoomSpec.LootTier tier : MansionRoomSpec.LootTier.values()) {
            byTier.put(tier, new ArrayList<>());
        }
        List<BlockPos> anyRoom = new ArrayList<>();
        for (MansionLayout.Room room : layout.rooms()) {
            // Stairwell, submission and statue rooms never receive random containers.
            if (room.type() == MansionLayout.RoomType.STAIRWELL
                    || room.type() == MansionLayout.RoomType.SUBMISSION
                    || room.type() == MansionLayout.RoomType.STATUE) {
                continue;
            }
            // Rooms whose type has no registered spec are skipped.
            MansionRoomSpec spec = MansionRoomRegistry.find(room.type());
            if (spec == null) {
                continue;
            }
            // Candidates span blockMin+1 through blockMax inclusive on X and Z; a room covering
            // 100..108 on X offers x=101..108.
            int minX = layout.blockMinX(room.cells()) + 1;
            int maxX = layout.blockMaxX(room.cells());
            int minZ = layout.blockMinZ(room.cells()) + 1;
            int maxZ = layout.blockMaxZ(room.cells());
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, room.layerY(), z);
                    // Spots in the safe zone or within DOOR_CLEARANCE of a door are dropped.
                    if (job.geometry.isInSafeZone(pos) || nearDoor(layout, pos) || nearShaft(layout, pos)) {
                        continue;
                    }
                    // Each spot goes into both its tier pool and anyRoom. A spot taken from one
                    // list is later rejected by clearForContainer when offered from the other,
                    // because it is no longer air once a container occupies it.
                    byTier.get(spec.lootTier()).add(pos);
                    anyRoom.add(pos);
                }
            }
        }
        for (List<BlockPos> pool : byTier.values()) {
            // Each pool is shuffled with the seeded generator, so the order in which spots are
            // taken is random but repeatable.
            Util.shuffle(pool, random);
        }
        Util.shuffle(anyRoom, random);

        // The difficulty decides how many containers of each kind, the room types decide the spot.
        List<RaidLootGenerator.Kind> queue = new ArrayList<>();
        RaidLootGenerator.Kind[] kinds = RaidLootGenerator.Kind.values();
        int[] counts = job.difficulty.containerCounts();
        // counts is read by kind order; counts {3, 1} give a queue of three of the first kind
        // followed by one of the second. It must hold at least one entry per kind.
        for (int order = 0; order < kinds.length; order++) {
            for (int k = 0; k < counts[order]; k++) {
                queue.add(kinds[order]);
            }
        }

        BlockState chest = RaidArenaBuilder.chestState();
        List<BlockPos> placed = new ArrayList<>(queue.size());
        Map<MansionRoomSpec.LootTier, Integer> tierCursor = new EnumMap<>(MansionRoomSpec.LootTier.class);
        // A list of the reserved positions in map order with a parallel used flag, so each
        // reserved spot is handed out at most once.
        List<BlockPos> reserved = new ArrayList<>(job.reserved.keySet());
        boolean[] reservedUsed = new boolean[reserved.size()];
        int anyCursor = 0;

        for (RaidLootGenerator.Kind kind : queue) {
            BlockPos target = takeReserved(job, reserved, reservedUsed, kind);
            if (target == null) {
                target = takePool(job, byTier, tierCursor, kind);
            }
            if (target == null) {
                // The cursor is boxed so takeAny can advance it and the loop keeps the new value
                // for the next container.
                int[] advanced = new int[] {anyCursor};
                target = takeAny(job, anyRoom, advanced);
                anyCursor = advanced[0];
            }
            if (target == null) {
                // With no free spot anywhere the container is skipped; the log shows it as
                // requested but not placed.
                continue;
            }
            // Only containers that placeOne reports as placed are counted and checked afterwards.
            if (RaidArenaBuilder.placeOne(job.level, target, kind, job.theme, job.difficulty, job.seed, chest)) {
                placed.add(target);
            }
        }

        MansionLayout.Statue statue = layout.statue();
        if (statue != null) {
            BlockPos treasure = statue.treasure();
            // The salted seed makes the treasure kind an even choice, independent of the draws
            // used for the shuffles.
            RaidLootGenerator.Kind kind = RandomSource.create(job.seed + TREASURE_SALT).nextBoolean()
                    ? RaidLootGenerator.Kind.PURPLE : RaidLootGenerator.Kind.GOLD;
            if (RaidArenaBuilder.placeOne(job.level, treasure, kind, job.theme, job.difficulty, job.seed, chest)) {
                StealInDimsMod.LOGGER.info("Mansion dark room stocked with a {} chest at {}",
                        kind, treasure.toShortString());
            } else {
                StealInDimsMod.LOGGER.warn("Mansion dark room chest could not be placed at {}", treasure);
            }
        }

        // Each placed container is rechecked in the finished world and counted as a conflict when
        // its block is air, the block under it is air or the block over it is not air.
        int conflicts = 0;
        for (BlockPos pos : placed) {
            if (job.level.getBlockState(pos).isAir()
                    || job.level.getBlockState(pos.below()).isAir()
                    || !job.level.getBlockState(pos.above()).isAir()) {
                // The container is gone, floats, or is covered.
                conflicts++;
            }
        }
        StealInDimsMod.LOGGER.info("Mansion containers for a {} map: {} requested, {} placed, {} conflicts",
                job.map.size(), queue.size(), placed.size(), conflicts);
    }

    /**
     * Returns the first unused reserved position of the requested kind that is clear. Positions
     * that are not clear stay unused, so a later container may still try them.
     */
    @Nullable
    private static BlockPos takeReserved(Job job, List<BlockPos> order, boolean[] used,
            RaidLootGenerator.Kind kind) {
        for (int i = 0; i < order.size(); i++) {
            if (used[i] || job.reserved.get(order.get(i)) != kind) {
                continue;
            }
            BlockPos pos = order.get(i);
            if (clearForContainer(job, pos)) {
                used[i] = true;
                return pos;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos takePool(Job job, Map<MansionRoomSpec.LootTier, List<BlockPos>> byTier,
            Map<MansionRoomSpec.LootTier, Integer> cursors, RaidLootGenerator.Kind kind) {
        // Tries, in enum order, every tier that maps to the requested kind. The per-tier cursor
        // only moves forward, so a rejected candidate is never tried again. With cursor 2, a
        // blocked spot at 2 and a clear one at 3, it returns spot 3 and stores 4.
        for (MansionRoomSpec.LootTier tier : MansionRoomSpec.LootTier.values()) {
            if (tier.kind() != kind) {
                continue;
            }
            List<BlockPos> pool = byTier.get(tier);
            int cursor = cursors.getOrDefault(tier, 0);
            while (cursor < pool.size()) {
                BlockPos candidate = pool.get(cursor++);
                if (clearForContainer(job, candidate)) {
                    cursors.put(tier, cursor);
                    return candidate;
                }
            }
            cursors.put(tier, cursor);
        }
        return null;
    }

    @Nullable
    private static BlockPos takeAny(Job job, List<BlockPos> anyRoom, int[] cursor) {
        // Same forward-only walk over the mixed list; rejected spots are skipped for good.
        while (cursor[0] < anyRoom.size()) {
            BlockPos candidate = anyRoom.get(cursor[0]++);
            if (clearForContainer(job, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A spot qualifies when it is air, stands on a non-air block and has air above.
     */
    private static boolean clearForContainer(Job job, BlockPos pos) {
        return job.level.getBlockState(pos).isAir()
                && !job.level.getBlockState(pos.below()).isAir()
                && job.level.getBlockState(pos.above()).isAir();
    }

    private static boolean nearDoor(MansionLayout layout, BlockPos pos) {
        for (MansionLayout.Door door : layout.doors()) {
            // Door.distance decides the metric; any door within DOOR_CLEARANCE excludes the spot.
            if (door.distance(pos.getX(), pos.getZ()) <= DOOR_CLEARANCE) {
                return true;
            }
        }
        return false;
    }

    private static boolean nearShaft(MansionLayout layout, BlockPos pos) {
        // Mansion layouts have no shafts to keep containers away from.
        return false;
    }

    // ---- cleanup -----------------------------------------------------------

    /**
     * Removes the previous map from the dimension: the extraction room, the mansion bounds
     * widened by the footprint of the large region map centered at x=80, and the spawned mobs.
     */
    public static void clear(ServerLevel level, MansionGeometry geometry) {
        // Two blocks of margin are added to each radius.
        int radius = geometry.mapRadius() + 2;
        int centerX = geometry.mapCenterX();
        // The footprint of the large region map, measured with RegionGeometry's own radius.
        int legacyRadius = new RegionGeometry("large", null).mapRadius() + 2;
        // The X range covers both footprints; with centerX 0, radius 50 and legacyRadius 72 it
        // spans x=-50..152.
        int minX = Math.min(centerX - radius, 80 - legacyRadius);
        int maxX = Math.max(centerX + radius, 80 + legacyRadius);
        // The Z range is symmetric around zero and uses the larger of the two radii.
        int span = Math.max(radius, legacyRadius);
        // Reaches twelve blocks above the top physical floor's layer.
        int maxY = MansionLayout.layerY(MansionLayout.PHYSICAL_FLOORS - 1) + 12;

        // Clears the box from -6,62,-6 to 6,69,6 for the extraction room.
        RaidArenaBuilder.clearBox(level, -6, 62, -6, 6, 69, 6);
        // The main box runs from y=46 up to the computed top.
        RaidArenaBuilder.clearBox(level, minX, 46, -span, maxX, maxY, span);
        // Mobs tied to the map are removed last.
        RaidSpawner.clear(level, geometry);
    }

    // ---- placement primitives ----------------------------------------------

    private static void put(List<Placement> out, int x, int y, int z, BlockState state, boolean update) {
        // Only queues the write; nothing touches the world until step replays the list.
        out.add(new Placement(x, y, z, state, update));
    }

    private static void clear(List<Placement> out, int x, int y, int z) {
        out.add(new Placement(x, y, z, Blocks.AIR.defaultBlockState(), false));
    }

    /**
     * Sets the first direction property named facing; a state without one comes back unchanged.
     */
    private static BlockState facing(BlockState state, Direction direction) {
        for (Property<?> property : state.getProperties()) {
            if (property instanceof DirectionProperty directional && "facing".equals(directional.getName())) {
                return state.setValue(directional, direction);
            }
        }
        return state;
    }

    /**
     * A block without a hanging property keeps its state unchanged.
     */
    private static BlockState hanging(BlockState state) {
        return withProperty(state, "hanging", "true");
    }

    /** Sets a property only when the block actually carries it, otherwise keeps the state. */
    private static BlockState withProperty(BlockState state, String name, String value) {
        // Properties are matched by name, and values by their string form, so "true" selects
        // Boolean.TRUE. An unknown name or value leaves the state unchanged.
        for (Property<?> property : state.getProperties()) {
            if (!property.getName().equals(name)) {
                continue;
            }
            for (Object candidate : property.getPossibleValues()) {
                if (String.valueOf(candidate).equals(value)) {
                    // The raw casts are needed because the property's value type is not known at
                    // compile time.
                    return state.setValue((Property) property, (Comparable) candidate);
                }
            }
        }
        return state;
    }

}
