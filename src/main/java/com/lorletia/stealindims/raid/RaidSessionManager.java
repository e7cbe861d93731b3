/*
 * Keeps every raid's server-side state in static maps: sessions by raid dimension and by player,
 * remembered portals, deferred returns and death refunds. A player reaches a lobby through
 * startRaid and enterLobby, and toggleReady moves the lobby from WAITING to COUNTDOWN. Each
 * second, tick turns an elapsed countdown into STARTED, spawns the raid, warns about time, applies
 * overtime damage and pushes status packets. Extraction, death, logout and dimension changes end a
 * seat through settle or exitLobby, which either teleport the player home at once or park the
 * return in PENDING_RETURN until respawn or login. A once-a-second guard sends home players left
 * in a raid dimension without a session.
 */
package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.ModAttachments;
import com.lorletia.stealindims.StealInDimsMod;
import com.lorletia.stealindims.entity.ModEntities;
import com.lorletia.stealindims.entity.OverworldWatcher;
import com.lorletia.stealindims.menu.TransferCrateMenu;
import com.lorletia.stealindims.net.RaidResultPayload;
import com.lorletia.stealindims.net.RaidSelectInfoPayload;
import com.lorletia.stealindims.net.RaidStatusPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server-side owner of every raid session and of the players seated in them.
 * Clients only see the state that arrives over {@code RaidStatusPayload}.
 */
public final class RaidSessionManager {
    /** Hotbar, armour and offhand slots: the equipment that can be lost or refunded. */
    private static final int[] EQUIPMENT_SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 36, 37, 38, 39, 40};
    /**
     * Seconds handed to beginCountdown and shown in the countdown_started message.
     */
    private static final int COUNTDOWN_SECONDS = 16;
    /**
     * At most one session per raid dimension. Removals use the two-argument remove, so only the
     * same session instance is dropped.
     */
    private static final Map<ResourceKey<Level>, RaidSession> BY_DIMENSION = new HashMap<>();
    /**
     * A player's seat. It is added only in enterLobby and removed in exitLobby, settle and
     * onLogin, and must stay in step with the session's own member set.
     */
    private static final Map<UUID, RaidSession> BY_PLAYER = new HashMap<>();
    /**
     * The most recent host portal per player. Each call overwrites it, and returnPoint uses it
     * only when it lies in the host dimension.
     */
    private static final Map<UUID, GlobalPos> PORTAL_MEMORY = new HashMap<>();
    /**
     * Return targets that could not be used at once because the player was still inside the raid
     * dimension. They are consumed on respawn or login and dropped by returnReloadedRaider.
     */
    private static final Map<UUID, GlobalPos> PENDING_RETURN = new HashMap<>();
    /**
     * Kept equipment per player, index-aligned with EQUIPMENT_SLOTS, with EMPTY for lost or empty
     * slots. It is filled by settle on DIED and consumed once by onRespawn.
     */
    private static final Map<UUID, List<ItemStack>> DEATH_REFUND = new HashMap<>();
    /**
     * 100 game ticks. The guard checks only every 20 server ticks, so a player first seen at game
     * time 1000 is returned at the first check at or after 1100.
     */
    private static final int STRANDED_GRACE_TICKS = 100;

    /**
     * Holds only static state and methods; the class is never instantiated.
     */
    private RaidSessionManager() {
    }

    // ------------------------------------------------------------------ queries

    @Nullable
    public static RaidSession sessionOf(ServerPlayer player) {
        // Null means the player holds no seat in either a lobby or a started run.
        return BY_PLAYER.get(player.getUUID());
    }

    public static boolean isInRaid(ServerPlayer player) {
        return sessionOf(player) != null;
    }

    /** Whether a session currently occupies this raid dimension. */
    public static boolean isDimensionBusy(ResourceKey<Level> dimension) {
        return BY_DIMENSION.containsKey(dimension);
    }

    // ---------------------------------------------------------------- portal memory

    /** Record the host portal this player is using, as the candidate return point. */
    public static void rememberPortal(ServerPlayer player, BlockPos pos) {
        // Stored with the player's current dimension so that returnPoint can reject a portal from
        // another dimension.
        PORTAL_MEMORY.put(player.getUUID(), GlobalPos.of(player.level().dimension(), pos));
    }

    // ------------------------------------------------------------------ select-info handshake

    /**
     * Describe this host dimension's raid to the player who asked: its maps, the highest
     * unlocked difficulty and the lobby that is open to join, if any.
     */
    public static void sendSelectInfo(ServerPlayer player) {
        // The player's current dimension is taken as the host. themeFor returning null means no
        // raid is offered here.
        var host = player.serverLevel().dimension();
        var theme = RaidThemeRegistry.themeFor(host);
        if (theme == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return;
        }
        // Each theme map is copied field by field into a payload entry, keeping the theme's map
        // order.
        List<RaidSelectInfoPayload.MapEntry> maps = new ArrayList<>(theme.maps().size());
        for (RaidTheme.RaidMap map : theme.maps()) {
            maps.add(new RaidSelectInfoPayload.MapEntry(
                    map.id(), map.name(), map.layout(), map.form(), map.size(), map.locked()));
        }
        // The highest unlocked difficulty is sent as an ordinal, so the client must index the same
        // RaidDifficulty ladder.
        var progress = player.getData(ModAttachments.RAID_PROGRESS);
        PacketDistributor.sendToPlayer(player, new RaidSelectInfoPayload(
                host.location(), progress.highestUnlocked().ordinal(),
                List.copyOf(maps), lobbyInfo(host)));
    }

    /** The lobby of this host dimension's raid, if one exists and has not started yet. */
    @Nullable
    private static RaidSelectInfoPayload.LobbyInfo lobbyInfo(ResourceKey<Level> hostDimension) {
        // No raid dimension, or no session in it, gives no lobby info.
        var raidDimension = RaidDimensions.raidDimension(hostDimension);
        var session = raidDimension == null ? null : BY_DIMENSION.get(raidDimension);
        // A run that has already started is not offered as joinable, and null tells the client
        // that no lobby is open.
        if (session == null || session.phase() == RaidSession.Phase.STARTED) {
            return null;
        }
        return new RaidSelectInfoPayload.LobbyInfo(
                session.difficulty().ordinal(), session.map().id(), session.playerCount());
    }

    // ------------------------------------------------------------------ start

    /**
     * Open the lobby for the raid of the player's host dimension, or join the one that is
     * already open there. The difficulty and map come from the client and are checked here.
     */
    public static void startRaid(ServerPlayer player, int difficultyOrdinal, String mapId) {
        // An existing seat wins over the requested difficulty and map. A seated player in a
        // WAITING lobby is simply re-teleported into it, and the arguments are ignored.
        var seat = BY_PLAYER.get(player.getUUID());
        if (seat != null) {
            if (seat.phase() == RaidSession.Phase.STARTED) {
                player.displayClientMessage(Component.translatable("message.stealindims.already_in_raid"), true);
                return;
            }
            // The seat's raid level can be absent from the server, in which case nothing changes
            // and the player gets the no_raid message.
            var seatRaid = player.server.getLevel(seat.raidDimension());
            if (seatRaid == null) {
                player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
                return;
            }
            enterLobby(player, seat, seatRaid);
            return;
        }
        var hostDimension = player.serverLevel().dimension();
        var theme = RaidThemeRegistry.themeFor(hostDimension);
        if (theme == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return;
        }
        var raidDimension = RaidDimensions.raidDimension(hostDimension);
        var raidLevel = raidDimension == null ? null : player.server.getLevel(raidDimension);
        if (raidLevel == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return;
        }
        // An open session in this raid dimension is joined whatever the client chose. enterLobby
        // refuses it unless it is still WAITING.
        var lobby = BY_DIMENSION.get(raidDimension);
        if (lobby != null) {
            enterLobby(player, lobby, raidLevel);
            return;
        }
        // An out-of-range ordinal from the packet is dropped silently, without a message.
        var difficulty = difficultyOf(difficultyOrdinal);
        if (difficulty == null) {
            return;
        }
        // Checked before the lock, so an unplayable difficulty is refused even when unlocked.
        if (!difficulty.playable()) {
            player.displayClientMessage(Component.translatable(
                    "message.stealindims.difficulty_not_playable", difficulty.displayName()), true);
            return;
        }
        var progress = player.getData(ModAttachments.RAID_PROGRESS);
        if (!progress.isUnlocked(difficulty)) {
            player.displayClientMessage(Component.translatable(
                    "message.stealindims.difficulty_locked", difficulty.displayName()), true);
            return;
        }
        var map = theme.map(mapId);
        if (map == null) {
            // The mapId came from a packet; a stale id must not build a nonexistent layout.
            player.displayClientMessage(Component.translatable("message.stealindims.unknown_map"), true);
            return;
        }
        // Fixed now and stored in the session, so every later member returns to the opener's point
        // rather than their own.
        var returnPoint = returnPoint(player, hostDimension);
        // A fresh seed per lobby: loot and pot contents therefore vary between runs.
        long seed = raidLevel.getRandom().nextLong();
        // The arena is built from the seed. A mansion layout may still be building after this
        // returns, which the isBuilding checks here and in tick account for.
        RaidArenaBuilder.build(raidLevel, theme, map, difficulty, seed);
        var session = new RaidSession(player.getUUID(), hostDimension, raidDimension, theme, map, difficulty,
                seed, returnPoint);
        // Registered before traps and enterLobby, so isDimensionBusy and lobbyInfo see the lobby
        // immediately.
        BY_DIMENSION.put(raidDimension, session);
        // Traps go in only once a mansion arena has finished building.
        if (MansionArenaBuilder.isBuilding(raidDimension)) {
            MansionArenaBuilder.whenDone(raidDimension,
                    () -> RaidTraps.deploy(raidLevel, session));
        } else {
            RaidTraps.deploy(raidLevel, session);
        }
        enterLobby(player, session, raidLevel);
    }

    /** Seat the player in a waiting lobby and put them in the safe room. */
    private static void enterLobby(ServerPlayer player, RaidSession session, ServerLevel raidLevel) {
        // Only WAITING accepts new members. COUNTDOWN and STARTED both give lobby_closed.
        if (session.phase() != RaidSession.Phase.WAITING) {
            player.displayClientMessage(
                    Component.translatable("message.stealindims.lobby_closed"), true);
            return;
        }
        // The seat is recorded in both the session and BY_PLAYER before the teleport, so
        // dimension-change handling triggered by the teleport already sees the session.
        session.addMember(player.getUUID());
        BY_PLAYER.put(player.getUUID(), session);
        // Written to persistent data so a relogging player can still be sent home when the static
        // maps have lost them.
        rememberReturnPoint(player, session.returnPoint());
        teleportToLobby(player, raidLevel);
        // Sent to every online member so the others see the new party size.
        sendStatuses(player.server, session);
    }

    private static void teleportToLobby(ServerPlayer player, ServerLevel raidLevel) {
        // The + 0.5 offsets centre the player on the block.
        var spawn = RaidArena.safeRoomSpawn();
        player.teleportTo(raidLevel, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
    }

    /** Toggling Ready is also how a countdown is cancelled. */
    public static void toggleReady(ServerPlayer player) {
        var session = sessionOf(player);
        if (session == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return;
        }
        switch (session.phase()) {
            case STARTED -> {
                player.displayClientMessage(Component.translatable("message.stealindims.ready_locked"), true);
                return;
            }
            case COUNTDOWN -> {
                // Any member toggling during the countdown cancels it. They are unreadied whatever
                // their state, and the whole session returns to WAITING.
                session.setReady(player.getUUID(), false);
                session.backToWaiting();
                broadcast(player.server, session, Component.translatable(
                        "message.stealindims.countdown_cancelled", player.getDisplayName()));
            }
            case WAITING -> {
                // Readying while carrying banned items is refused; unreadying stays open.
                if (!session.isReady(player.getUUID()) && hasBannedItems(player)) {
                    player.displayClientMessage(Component.translatable("message.stealindims.ready_banned"), true);
                    return;
                }
                boolean nowReady = !session.isReady(player.getUUID());
                session.setReady(player.getUUID(), nowReady);
                // allReady is only tested when someone readies. For example, with three members
                // and two ready, the third readying starts the countdown at the current overworld
                // game time.
                if (nowReady && session.allReady()) {
                    session.beginCountdown(player.server.overworld().getGameTime(), COUNTDOWN_SECONDS);
                    broadcast(player.server, session, Component.translatable(
                            "message.stealindims.countdown_started", COUNTDOWN_SECONDS));
                }
            }
            default -> {
            }
        }
        // Reached by COUNTDOWN and WAITING, except for a refused banned-item ready, which returns
        // early.
        sendStatuses(player.server, session);
    }

    /** Whether anything in the player's inventory may not be taken into a raid. */
    public static boolean hasBannedItems(ServerPlayer player) {
        // Scans every slot the inventory reports, including armour and offhand, not only
        // EQUIPMENT_SLOTS.
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (isBanned(inventory.getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    public static void leaveLobby(ServerPlayer player) {
        var session = sessionOf(player);
        if (session == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return;
        }
        // true: the player is messaged and teleported to the session's return point.
        exitLobby(player, session, true);
    }

    /**
     * Remove a player from a lobby.
     *
     * <p>{@code teleportToReturnPoint} is {@code false} on the logout and dimension-change
     * paths, where the return is deferred or dropped instead.
     */
    private static void exitLobby(ServerPlayer player, RaidSession session, boolean teleportToReturnPoint) {
        // Read before removeMember. A departure during the countdown sends the remaining party
        // back to WAITING, so everyone must ready again.
        boolean wasCountingDown = session.phase() == RaidSession.Phase.COUNTDOWN;
        session.removeMember(player.getUUID());
        BY_PLAYER.remove(player.getUUID());
        if (wasCountingDown) {
            session.backToWaiting();
        }
        // The departing player's HUD is hidden whichever path this is.
        clearStatus(player);
        if (teleportToReturnPoint) {
            player.displayClientMessage(Component.translatable("message.stealindims.left_lobby"), true);
        } else if (player.level().dimension().equals(session.raidDimension())) {
            // Still inside the raid dimension: send them home on their next respawn or login.
            PENDING_RETURN.put(player.getUUID(), session.returnPoint());
        } else {
            // Already outside the raid dimension; there is nothing to return from.
            forgetReturnPoint(player);
        }
        // The last member leaving deletes the lobby. The arena itself is left as it is.
        if (session.isEmpty()) {
            BY_DIMENSION.remove(session.raidDimension(), session);
        } else {
            broadcast(player.server, session,
                    Component.translatable("message.stealindims.lobby_left", player.getDisplayName()));
            sendStatuses(player.server, session);
        }
        // The teleport comes last, after all bookkeeping and broadcasts have used the session.
        if (teleportToReturnPoint) {
            teleportTo(player, session.returnPoint());
        }
    }

    /** The exit portal was used: extraction during a run, leaving the lobby before it. */
    public static void useExitPortal(ServerPlayer player) {
        // Without a seat the portal only produces the no_raid message.
        var session = sessionOf(player);
        if (session == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return;
        }
        // During a run the portal means extraction, settled against the quota. Before the start it
        // means leaving the lobby.
        if (session.phase() == RaidSession.Phase.STARTED) {
            requestExtraction(player);
            return;
        }
        leaveLobby(player);
    }

    // ------------------------------------------------------------------ banned items

    /** Banned items, unless the allowed-storage tag overrides them. */
    private static boolean isBanned(ItemStack stack) {
        // ALLOWED_STORAGE overrides BANNED, so a stack carrying both tags is allowed.
        return stack.is(RaidTags.BANNED) && !stack.is(RaidTags.ALLOWED_STORAGE);
    }

    /** Resolve and range-check the ladder position a client sent; {@code null} when out of range. */
    @Nullable
    private static RaidDifficulty difficultyOf(int ordinal) {
        var ladder = RaidDifficulty.values();
        // With a ladder of four difficulties, ordinals 0 to 3 resolve, while 4 or -1 give null.
        return ordinal >= 0 && ordinal < ladder.length ? ladder[ordinal] : null;
    }

    /**
     * Where the run being entered will drop the player out: the remembered portal if it
     * lies in the host dimension, otherwise the player's current position.
     */
    private static GlobalPos returnPoint(ServerPlayer player, ResourceKey<Level> hostDimension) {
        // A portal remembered in another dimension is ignored, and the player's current block
        // position is used instead.
        var remembered = PORTAL_MEMORY.get(player.getUUID());
        if (remembered != null && remembered.dimension().equals(hostDimension)) {
            return remembered;
        }
        return GlobalPos.of(hostDimension, player.blockPosition());
    }

    // ------------------------------------------------------------------ extraction

    /**
     * Move every marked stack out of the inventory into the personal crate zone, spilling
     * into the public storage when it is full. Highest value first.
     */
    public static void transferAllMarked(ServerPlayer player) {
        // No message when the player has no seat.
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        var inventory = player.getInventory();
        // Slot indices are collected first, so the stacks can be sorted by value before any are
        // moved.
        List<Integer> marked = new ArrayList<>();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (RaidLootMark.isMarked(inventory.getItem(slot))) {
                marked.add(slot);
            }
        }
        if (marked.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.stealindims.nothing_to_submit"), true);
            return;
        }
        // Descending by value, because the comparator compares second against first. Values 5, 40
        // and 12 are processed as 40, 12, 5, so the most valuable stacks claim the personal zone
        // first.
        marked.sort((first, second) -> Long.compare(
                LootValueIndex.valueOf(inventory.getItem(second)),
                LootValueIndex.valueOf(inventory.getItem(first))));
        var personal = session.personalZone(player.getUUID());
        var shared = session.publicStorage();
        int personalMoved = 0;
        int sharedMoved = 0;
        int rejected = 0;
        List<Integer> moving = new ArrayList<>();
        for (int slot : marked) {
            ItemStack stack = inventory.getItem(slot);
            // Each stack is offered to the personal zone, then to public storage. It is only noted
            // for clearing here, and its slot is emptied after the loop.
            if (personal.insert(stack)) {
                personalMoved++;
                moving.add(slot);
            } else if (shared.insert(stack)) {
                sharedMoved++;
                moving.add(slot);
            } else {
                // Both zones full: the stack stays in the inventory.
                rejected++;
            }
        }
        // Slots are emptied only after every insert, so the slot indices used during the loop stay
        // meaningful.
        for (int slot : moving) {
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        // Marks the inventory dirty and pushes the slot changes to the client's open menu.
        inventory.setChanged();
        player.containerMenu.broadcastChanges();
        // The personal count always goes to the action bar, even when it is 0. Spill-over and
        // rejections go to chat.
        player.displayClientMessage(
                Component.translatable("message.stealindims.transferred", personalMoved), true);
        if (sharedMoved > 0) {
            player.displayClientMessage(
                    Component.translatable("message.stealindims.transferred_public", sharedMoved), false);
        }
        if (rejected > 0) {
            player.displayClientMessage(
                    Component.translatable("message.stealindims.transferred_rejected", rejected), false);
        }
        // Only this player's HUD is refreshed with the new submitted value. Others see it at the
        // next once-a-second broadcast.
        sendStatus(player, session, player.server.overworld().getGameTime());
    }

    /** Leave the run: extracted if the quota is met, under quota otherwise. */
    public static void requestExtraction(ServerPlayer player) {
        // The quota is judged against the current party size, so members leaving earlier changes
        // the threshold.
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        settle(player, session.meetsThreshold(session.partySize())
                ? RaidSession.Outcome.EXTRACTED
                : RaidSession.Outcome.UNDER_QUOTA);
    }

    /** Break a pot and drop the loot derived from the session seed and its position. */
    public static void breakPot(ServerLevel level, BlockPos pos) {
        // The block is removed before the session lookup, so a pot broken without a session
        // disappears without dropping loot.
        level.removeBlock(pos, false);
        var session = BY_DIMENSION.get(level.dimension());
        if (session == null) {
            return;
        }
        // Loot depends only on theme, difficulty, session seed and position, so the same pot gives
        // the same drops within one run.
        for (ItemStack stack : RaidLootGenerator.forPot(session.theme(), session.difficulty(), session.seed(), pos)) {
            Block.popResource(level, pos, stack);
        }
    }

    /**
     * Does nothing without a seat or a loaded raid level.
     */
    public static void teleportToMap(ServerPlayer player) {
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        var level = player.server.getLevel(session.raidDimension());
        if (level == null) {
            return;
        }
        // The map spawn comes from the session's arena geometry, not from the safe room.
        var pos = session.geometry().mapSpawn();
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    // ------------------------------------------------------------------ boss

    public static void enterBossChamber(ServerPlayer player, RaidSession session) {
        // Only a mansion geometry with a boss chamber spawn has a boss chamber. Any other geometry
        // gets the pending message.
        if (session.geometry() instanceof MansionGeometry mansion && mansion.bossChamberSpawn() != null) {
            var level = player.server.getLevel(session.raidDimension());
            if (level == null) {
                player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
                return;
            }
            var pos = mansion.bossChamberSpawn();
            // The boss is ensured before the player arrives. The player is placed facing yaw 180
            // with a level pitch.
            spawnBossIfMissing(level, mansion);
            player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
            return;
        }
        player.displayClientMessage(Component.translatable("message.stealindims.boss_portal_pending"), true);
    }

    private static void spawnBossIfMissing(ServerLevel level, MansionGeometry mansion) {
        var center = mansion.bossChamberCenter();
        // half = 12 gives a box from center - 12 to center + 13 on X and Z, 25 blocks wide,
        // covering the whole build height.
        int half = 12;
        var chamber = new AABB(center.getX() - half, level.getMinBuildHeight(), center.getZ() - half,
                center.getX() + half + 1.0, level.getMaxBuildHeight(), center.getZ() + half + 1.0);
        // Any watcher already inside the box blocks a second spawn, so repeated chamber entries do
        // not multiply bosses.
        if (!level.getEntitiesOfClass(OverworldWatcher.class, chamber).isEmpty()) {
            return;
        }
        var boss = ModEntities.OVERWORLD_WATCHER.get()
                .spawn(level, center, MobSpawnType.STRUCTURE);
        // spawn can return null, in which case the failure is only logged.
        if (boss == null) {
            StealInDimsMod.LOGGER.warn("Could not spawn the boss at {}", center);
            return;
        }
        // Tagged as a raid mob and as the boss, and made persistent so it is not despawned.
        boss.addTag("stealindims_raid_mob");
        boss.addTag(OverworldWatcher.BOSS_TAG);
        boss.setPersistenceRequired();
        StealInDimsMod.LOGGER.info("Boss spawned in {} at {}", level.dimension().location(), center);
    }

    public static void onBossDefeated(OverworldWatcher boss) {
        // Only a server-side level can hold a session.
        if (!(boss.level() instanceof ServerLevel level)) {
            return;
        }
        var session = BY_DIMENSION.get(level.dimension());
        StealInDimsMod.LOGGER.info("Boss defeated in {}", level.dimension().location());
        // The defeat is always logged, but only announced when a session owns the dimension.
        if (session != null && boss.getServer() != null) {
            broadcast(boss.getServer(), session,
                    Component.translatable("message.stealindims.boss_defeated", boss.getDisplayName()));
        }
    }

    /**
     * Uses the fixed safe-room spawn, the same one lobby entry uses.
     */
    public static void teleportToSafeRoom(ServerPlayer player) {
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        var level = player.server.getLevel(session.raidDimension());
        if (level == null) {
            return;
        }
        var pos = RaidArena.safeRoomSpawn();
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    // ------------------------------------------------------------------ settlement

    public static void settle(ServerPlayer player, RaidSession.Outcome outcome) {
        // Public callers always teleport home at once.
        settle(player, outcome, true);
    }

    /** End the run for one player, apply the outcome and send the result screen. */
    private static void settle(ServerPlayer player, RaidSession.Outcome outcome, boolean teleport) {
        // No seat means the run was already settled, so repeated calls do nothing.
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        // Both snapshots are taken before removeMember, since the loot pool and this player's zone
        // feed the result screen.
        List<ItemStack> poolSnapshot = session.allLootStacks();
        List<ItemStack> ownZone = session.personalZone(player.getUUID()).snapshot();
        session.removeMember(player.getUUID());
        BY_PLAYER.remove(player.getUUID());
        // An open crate menu is closed so it cannot keep editing a zone that is about to be
        // removed.
        if (player.containerMenu instanceof TransferCrateMenu) {
            player.closeContainer();
        }
        var inventory = player.getInventory();
        List<ItemStack> broughtOut = List.of();
        List<ItemStack> equipmentLost = List.of();
        boolean success = false;
        // -1 tells the result screen that no difficulty was newly unlocked.
        int unlockedOrdinal = -1;
        switch (outcome) {
            case EXTRACTED -> {
                success = true;
                // The whole inventory is unmarked, so marked loot still carried is kept, and the
                // personal zone's contents are then handed over.
                broughtOut = ownZone;
                unmarkInventory(player, inventory);
                giveLoot(player, inventory, broughtOut);
                var progress = player.getData(ModAttachments.RAID_PROGRESS);
                // setData is only called when unlockAfter reports a newly unlocked difficulty.
                var unlocked = progress.unlockAfter(session.difficulty());
                if (unlocked != null) {
                    player.setData(ModAttachments.RAID_PROGRESS, progress);
                    unlockedOrdinal = unlocked.ordinal();
                }
            }
            case UNDER_QUOTA -> {
                // Marked loot is destroyed, and each equipment slot is rolled for loss.
                discardMarked(player, inventory);
                equipmentLost = rollEquipmentLoss(player, session.difficulty());
            }
            // An abandoned run loses marked loot but leaves equipment untouched.
            case ABANDONED -> discardMarked(player, inventory);
            case DIED -> {
                // Each equipment stack saved at death is kept with the difficulty's keep ratio.
                List<ItemStack> survivors = new ArrayList<>();
                List<ItemStack> lost = new ArrayList<>();
                float keep = session.difficulty().equipmentKeepRatio();
                for (ItemStack stack : session.deathSnapshot()) {
                    // Empty stacks always survive. Otherwise a stack is kept when nextFloat, which
                    // lies in [0, 1), falls below the keep ratio; with a ratio of 0.75 each stack
                    // has a 75% chance.
                    if (stack.isEmpty() || player.getRandom().nextFloat() < keep) {
                        survivors.add(stack);
                    } else {
                        lost.add(stack);
                        // EMPTY keeps the index aligned with EQUIPMENT_SLOTS, which onRespawn
                        // relies on.
                        survivors.add(ItemStack.EMPTY);
                    }
                }
                equipmentLost = List.copyOf(lost);
                // Empty only when the death snapshot was empty.
                if (!survivors.isEmpty()) {
                    DEATH_REFUND.put(player.getUUID(), survivors);
                }
            }
            default -> {
            }
        }
        // The personal zone is dropped for every outcome, after its snapshot was already used for
        // EXTRACTED.
        session.removePersonalZone(player.getUUID());
        // Immediate teleport, else a deferred return if still in the raid dimension, else the
        // stored return point is cleared, as in exitLobby.
        if (teleport) {
            teleportTo(player, session.returnPoint());
        } else if (player.level().dimension().equals(session.raidDimension())) {
            PENDING_RETURN.put(player.getUUID(), session.returnPoint());
        } else {
            forgetReturnPoint(player);
        }
        // sendResult also hides the HUD.
        sendResult(player, session, outcome, poolSnapshot, broughtOut, equipmentLost, success, unlockedOrdinal);
        if (session.isEmpty()) {
            BY_DIMENSION.remove(session.raidDimension(), session);
        }
    }

    /**
     * Whole marked stacks are deleted, and the client is synced only if something changed.
     */
    private static void discardMarked(ServerPlayer player, Inventory inventory) {
        boolean changed = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (RaidLootMark.isMarked(inventory.getItem(slot))) {
                inventory.setItem(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        if (changed) {
            inventory.setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Clears the mark on every slot and always syncs, even when nothing was marked.
     */
    private static void unmarkInventory(ServerPlayer player, Inventory inventory) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            RaidLootMark.clear(inventory.getItem(slot));
        }
        inventory.setChanged();
        player.containerMenu.broadcastChanges();
    }

    /** Hand the stacks to the player, dropping what does not fit. */
    private static void giveLoot(ServerPlayer player, Inventory inventory, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            RaidLootMark.clear(stack);
            var remaining = stack.copy();
            // Inventory.add shrinks the stack it is given by what it placed, so whatever is left
            // is dropped at the player.
            inventory.add(remaining);
            if (!remaining.isEmpty()) {
                player.drop(remaining, false);
            }
        }
        inventory.setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * Each occupied equipment slot is lost independently with probability 1 - keep. For example,
     * keep 0.6 loses each stack 40% of the time. Copies of the lost stacks are returned for the
     * result screen.
     */
    private static List<ItemStack> rollEquipmentLoss(ServerPlayer player, RaidDifficulty difficulty) {
        var inventory = player.getInventory();
        List<ItemStack> lost = new ArrayList<>();
        float keep = difficulty.equipmentKeepRatio();
        for (int slot : EQUIPMENT_SLOTS) {
            ItemStack stack = inventory.getItem(slot);
            // !(x < keep) means x >= keep, the complement of the keep test used in settle.
            if (!stack.isEmpty() && !(player.getRandom().nextFloat() < keep)) {
                lost.add(stack.copy());
                inventory.setItem(slot, ItemStack.EMPTY);
            }
        }
        if (!lost.isEmpty()) {
            inventory.setChanged();
            player.containerMenu.broadcastChanges();
        }
        return List.copyOf(lost);
    }

    // ------------------------------------------------------------------ death, respawn, relog

    /** Snapshot the equipment, empty the inventory and settle the run as a death. */
    public static void onDeath(ServerPlayer player) {
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        var inventory = player.getInventory();
        // One entry per equipment slot, including empty ones.
        List<ItemStack> snapshot = new ArrayList<>(EQUIPMENT_SLOTS.length);
        for (int slot : EQUIPMENT_SLOTS) {
            // Empty slots stay as empty stacks, so each stack keeps the place of its slot.
            snapshot.add(inventory.getItem(slot).copy());
        }
        session.setDeathSnapshot(snapshot);
        // The whole inventory, marked loot included, is emptied here. Only the snapshot can come
        // back, through the refund.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        inventory.setChanged();
        // teleport is false because the player is dead. The return is deferred to respawn when
        // they died in the raid dimension.
        settle(player, RaidSession.Outcome.DIED, false);
    }

    /** Put the kept equipment back into its own equipment slots where empty, then finish any pending return. */
    public static void onRespawn(ServerPlayer player) {
        // Removed from the map, so the refund is applied at most once.
        var refund = DEATH_REFUND.remove(player.getUUID());
        if (refund != null && !refund.isEmpty()) {
            var inventory = player.getInventory();
            int index = 0;
            for (ItemStack stack : refund) {
                // index walks alongside EQUIPMENT_SLOTS. A refunded stack is placed only if its
                // slot is empty, and otherwise it is not placed.
                if (inventory.getItem(EQUIPMENT_SLOTS[index]).isEmpty()) {
                    inventory.setItem(EQUIPMENT_SLOTS[index], stack.copy());
                }
                index++;
            }
            inventory.setChanged();
            player.containerMenu.broadcastChanges();
        }
        // Runs after the refund, so the kept equipment travels with the player.
        consumePendingReturn(player);
    }

    /**
     * A started run is settled as ABANDONED, and a lobby seat is dropped. Neither teleports,
     * because the player is leaving, and a return still due from the raid dimension is parked for
     * login.
     */
    public static void onLogout(ServerPlayer player) {
        var session = sessionOf(player);
        if (session == null) {
            return;
        }
        if (session.phase() == RaidSession.Phase.STARTED) {
            settle(player, RaidSession.Outcome.ABANDONED, false);
        } else {
            exitLobby(player, session, false);
        }
    }

    public static void onLogin(ServerPlayer player) {
        // A seat that is still mapped at login is stale. It is removed, and its session is deleted
        // if this leaves it empty.
        var stale = BY_PLAYER.remove(player.getUUID());
        if (stale != null) {
            stale.removeMember(player.getUUID());
            if (stale.isEmpty()) {
                BY_DIMENSION.remove(stale.raidDimension(), stale);
            }
        }
        // A player found in a raid dimension without a session is sent home. When that happened,
        // the usual login cleanup is skipped.
        if (RaidDimensions.isRaidDimension(player.level().dimension()) && returnReloadedRaider(player)) {
            return;
        }
        // Any leftover loot marks are cleared before a pending return is carried out.
        unmarkInventory(player, player.getInventory());
        consumePendingReturn(player);
    }

    /** Leaving the raid dimension ends the lobby seat, or abandons a started run. */
    public static void onDimensionChanged(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
        // Entering a raid dimension without a seat is handed to the stranded-player check.
        var session = sessionOf(player);
        if (session == null) {
            if (RaidDimensions.isRaidDimension(to)) {
                returnReloadedRaider(player);
            }
            return;
        }
        // Only leaving the session's own raid dimension matters. Other dimension changes are
        // ignored.
        if (!from.equals(session.raidDimension())) {
            return;
        }
        if (session.phase() != RaidSession.Phase.STARTED) {
            exitLobby(player, session, false);
            return;
        }
        player.displayClientMessage(Component.translatable("message.stealindims.raid_abandoned"), true);
        settle(player, RaidSession.Outcome.ABANDONED, false);
    }

    /**
     * The entry is removed before teleporting, so each pending return is used at most once.
     */
    private static void consumePendingReturn(ServerPlayer player) {
        var pending = PENDING_RETURN.remove(player.getUUID());
        if (pending != null) {
            teleportTo(player, pending);
        }
    }

    /**
     * The game time at which each player was first seen stranded. The entry is removed once they
     * are no longer stranded or have been returned.
     */
    private static final Map<UUID, Long> STRANDED_SINCE = new HashMap<>();
    /**
     * The number of heights, starting at the given one, that standable tries upward.
     */
    private static final int STANDABLE_SCAN = 8;

    /** The return point is kept in the player's persistent data so that it survives a relog. */
    private static void rememberReturnPoint(ServerPlayer player, GlobalPos point) {
        // Stored in persistent data, unlike the static maps.
        RaidReturnPolicy.write(player.getPersistentData(), point);
    }

    private static void forgetReturnPoint(ServerPlayer player) {
        RaidReturnPolicy.clear(player.getPersistentData());
    }

    /** @see #rememberReturnPoint */
    @Nullable
    private static GlobalPos storedReturnPoint(ServerPlayer player) {
        // Null when nothing is recorded.
        return RaidReturnPolicy.read(player.getPersistentData());
    }

    /** The bed or anchor position, if one is set. */
    @Nullable
    private static GlobalPos respawnPoint(ServerPlayer player) {
        // Null when no bed or anchor is set.
        var position = player.getRespawnPosition();
        return position == null ? null : GlobalPos.of(player.getRespawnDimension(), position);
    }

    /** World spawn: the final fallback. */
    private static GlobalPos sharedSpawn(ServerPlayer player) {
        // Always the overworld's shared spawn.
        return GlobalPos.of(Level.OVERWORLD,
                player.server.overworld().getSharedSpawnPos());
    }

    /**
     * Send a player found in a raid dimension without a session back home, failing the run.
     * Returns whether anything was done.
     */
    private static boolean returnReloadedRaider(ServerPlayer player) {
        // The policy decides from three facts: whether the player is in a raid dimension, whether
        // they hold a seat, and the recorded return point.
        var recorded = storedReturnPoint(player);
        var decision = RaidReturnPolicy.decide(RaidDimensions.isRaidDimension(player.level().dimension()),
                sessionOf(player) != null, recorded);
        if (decision == RaidReturnPolicy.Decision.LEAVE_ALONE) {
            return false;
        }
        // Any deferred return is dropped, because this method performs its own.
        PENDING_RETURN.remove(player.getUUID());
        discardMarked(player, player.getInventory());
        clearStatus(player);
        player.displayClientMessage(Component.translatable("message.stealindims.raid_relog_failed"), false);
        // The policy picks among the recorded point, the respawn point and world spawn, and it may
        // yield null.
        var target = RaidReturnPolicy.target(decision, recorded, respawnPoint(player), sharedSpawn(player));
        boolean moved = target != null && teleportHome(player, target);
        // If the first target failed, or still left the player in a raid dimension, world spawn is
        // tried as the final fallback.
        if (!moved || RaidDimensions.isRaidDimension(player.level().dimension())) {
            target = sharedSpawn(player);
            moved = teleportHome(player, target);
        }
        if (moved && !RaidDimensions.isRaidDimension(player.level().dimension())) {
            StealInDimsMod.LOGGER.info("Judged the run failed and returned {} to {}",
                    player.getGameProfile().getName(), target);
        } else {
            StealInDimsMod.LOGGER.error("{} is still inside {} after the return attempt",
                    player.getGameProfile().getName(), player.level().dimension().location());
        }
        // Returns true even when both attempts failed, since the run was still judged failed.
        return true;
    }

    /** Return players who have stayed in a raid dimension without a session for the grace period. */
    private static void guardStrandedPlayers(MinecraftServer server) {
        // With nobody online, every stranded timer is reset.
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        if (online.isEmpty()) {
            STRANDED_SINCE.clear();
            return;
        }
        long gameTime = server.overworld().getGameTime();
        for (ServerPlayer player : online) {
            // Dead players are not counted, so a respawn screen in a raid dimension does not start
            // the timer.
            boolean stranded = player.isAlive() && RaidDimensions.isRaidDimension(player.level().dimension())
                    && sessionOf(player) == null;
            if (!stranded) {
                STRANDED_SINCE.remove(player.getUUID());
                continue;
            }
            // Records the first time seen. Later checks keep that value.
            long since = STRANDED_SINCE.computeIfAbsent(player.getUUID(), id -> gameTime);
            if (gameTime - since >= STRANDED_GRACE_TICKS) {
                STRANDED_SINCE.remove(player.getUUID());
                returnReloadedRaider(player);
            }
        }
    }

    /**
     * Unlike teleportTo, this searches for a standable spot starting one block above the target,
     * then clears the stored return point.
     */
    private static boolean teleportHome(ServerPlayer player, GlobalPos target) {
        var level = player.server.getLevel(target.dimension());
        if (level == null) {
            return false;
        }
        var pos = standable(level, target.pos().above());
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        forgetReturnPoint(player);
        return true;
    }

    /** The first position at or above {@code pos} where a player can stand, or {@code pos} itself. */
    private static BlockPos standable(ServerLevel level, BlockPos pos) {
        // The cursor is mutated while scanning, so a match is returned as an immutable copy.
        var cursor = pos.mutable();
        for (int i = 0; i < STANDABLE_SCAN; i++) {
            if (canStand(level, cursor)) {
                return cursor.immutable();
            }
            cursor.setY(cursor.getY() + 1);
        }
        // If none of the 8 heights fits, the starting position, already one above the target, is
        // used anyway.
        return pos;
    }

    private static boolean canStand(ServerLevel level, BlockPos pos) {
        // Heights at the build limits are rejected, so the floor block below is always inside the
        // world.
        if (pos.getY() > level.getMinBuildHeight() && pos.getY() < level.getMaxBuildHeight()) {
            BlockState feet = level.getBlockState(pos);
            BlockState head = level.getBlockState(pos.above());
            BlockState floor = level.getBlockState(pos.below());
            // Feet and head must be passable and free of fluid, and the floor must block motion.
            return !feet.blocksMotion() && !head.blocksMotion() && floor.blocksMotion()
                    && feet.getFluidState().isEmpty() && head.getFluidState().isEmpty();
        }
        return false;
    }

    // ------------------------------------------------------------------ tick

    public static void tick(MinecraftServer server) {
        // Once every 20 server ticks, about once a second.
        if (server.getTickCount() % 20 == 0) {
            guardStrandedPlayers(server);
        }
        // The stranded guard has already run, so the loop below can be skipped when nobody holds a
        // seat.
        if (BY_PLAYER.isEmpty()) {
            return;
        }
        long gameTime = server.overworld().getGameTime();
        boolean broadcast = server.getTickCount() % 20 == 0;
        // A set removes duplicates, since several players share a session. Iterating this copy
        // means changes to BY_PLAYER during the loop do not affect the iteration.
        Set<RaidSession> sessions = new LinkedHashSet<>(BY_PLAYER.values());
        for (RaidSession session : sessions) {
            // While a mansion is still building, continue skips the whole session for this tick,
            // including its warnings, bleed and status broadcast.
            if (session.isCountdownOver(gameTime)) {
                // The start waits until a mansion arena has finished building.
                if (MansionArenaBuilder.isBuilding(session.raidDimension())) {
                    continue;
                }
                // The phase changes before spawning, so the raid counts as started even if the
                // raid level is missing.
                session.beginStart(gameTime);
                var raid = server.getLevel(session.raidDimension());
                if (raid != null) {
                    RaidSpawner.spawn(raid, session);
                }
                broadcast(server, session, Component.translatable("message.stealindims.raid_started"));
            }
            if (session.phase() == RaidSession.Phase.STARTED) {
                warnRemaining(server, session, gameTime);
            }
            // Bleed damage is applied at most once every 20 game ticks while the session reports
            // bleeding out.
            if (session.isBleedingOut(gameTime) && gameTime - session.lastBleedGameTime() >= 20L) {
                session.markBleed(gameTime);
                // At or past the deadline, every hit becomes lethal.
                boolean execute = gameTime >= session.bleedOutDeadline();
                for (ServerPlayer online : onlineMembers(server, session)) {
                    // Members who are outside the raid dimension are spared.
                    if (!online.level().dimension().equals(session.raidDimension())) {
                        continue;
                    }
                    bleed(online, execute);
                }
            }
            if (broadcast) {
                sendStatuses(server, session, gameTime);
            }
        }
    }

    private static void warnRemaining(MinecraftServer server, RaidSession session, long gameTime) {
        // Each threshold is announced once because markWarned gates it. With 170 seconds left and
        // nothing yet marked, the 8 and 3 minute warnings both fire in the same tick.
        int remaining = session.signedRemainingSeconds(gameTime);
        for (int minutes : new int[]{8, 3, 1}) {
            if (remaining <= minutes * 60 && session.markWarned(minutes)) {
                broadcast(server, session, Component.translatable("message.stealindims.time_warning",
                        Component.literal(String.valueOf(minutes))
                                .withStyle(minutes <= 1 ? ChatFormatting.RED : ChatFormatting.YELLOW)));
            }
        }
    }

    /**
     * The damage type is looked up by this key for each hit, and getHolderOrThrow throws if the
     * registry lacks it.
     */
    private static final ResourceKey<DamageType> RAID_TIMEOUT = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("stealindims", "raid_timeout"));

    private static DamageSource bleedSource(ServerPlayer player) {
        Holder<DamageType> holder = player.serverLevel().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(RAID_TIMEOUT);
        return new DamageSource(holder);
    }

    /** Overtime damage that ignores absorption; {@code execute} is lethal. */
    private static void bleed(ServerPlayer player, boolean execute) {
        // An execute hit is max health × 100, for example 2000 on 20 health. Otherwise a hit is
        // 25% of max health but at least 15, so 20 health takes 15 and 80 health takes 20.
        float amount = execute ? player.getMaxHealth() * 100.0F : Math.max(15.0F, player.getMaxHealth() * 0.25F);
        float absorption = player.getAbsorptionAmount();
        // Absorption is zeroed so it cannot soak the hit, and it is restored only if the player
        // survives.
        player.setAbsorptionAmount(0.0F);
        player.hurt(bleedSource(player), amount);
        if (player.isAlive()) {
            player.setAbsorptionAmount(absorption);
        }
    }

    // ------------------------------------------------------------------ networking

    private static List<ServerPlayer> onlineMembers(MinecraftServer server, RaidSession session) {
        // Members who are offline are skipped.
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID member : session.members()) {
            var player = server.getPlayerList().getPlayer(member);
            if (player != null) {
                online.add(player);
            }
        }
        return online;
    }

    private static void broadcast(MinecraftServer server, RaidSession session, Component message) {
        for (ServerPlayer player : onlineMembers(server, session)) {
            // Sent to chat, not the action bar.
            player.displayClientMessage(message, false);
        }
    }

    private static void sendStatuses(MinecraftServer server, RaidSession session) {
        // Uses the current overworld game time.
        sendStatuses(server, session, server.overworld().getGameTime());
    }

    private static void sendStatuses(MinecraftServer server, RaidSession session, long gameTime) {
        for (ServerPlayer player : onlineMembers(server, session)) {
            sendStatus(player, session, gameTime);
        }
    }

    private static void sendStatus(ServerPlayer player, RaidSession session, long gameTime) {
        // The quota is computed for the current party size. The trailing true makes the HUD
        // visible.
        PacketDistributor.sendToPlayer(player, new RaidStatusPayload(
                session.signedRemainingSeconds(gameTime), session.submittedValue(),
                session.requiredValue(session.partySize()), session.teleportTaxCount(), session.phase().ordinal(),
                session.countdownSeconds(gameTime), session.partySize(), List.copyOf(session.readyMembers()), true));
    }

    private static void sendResult(ServerPlayer player, RaidSession session, RaidSession.Outcome outcome,
                                   List<ItemStack> poolSnapshot, List<ItemStack> broughtOut,
                                   List<ItemStack> equipmentLost, boolean success, int unlockedOrdinal) {
        // The overworld game time is the same clock the session's elapsed and remaining times use.
        long gameTime = player.server.overworld().getGameTime();
        PacketDistributor.sendToPlayer(player, new RaidResultPayload(
                session.hostDimension().location(), session.map().name(),
                session.difficulty().ordinal(), session.elapsedSeconds(gameTime), session.remainingSeconds(gameTime),
                LootValueIndex.totalValue(poolSnapshot), session.requiredValue(session.partySize()), poolSnapshot,
                broughtOut, equipmentLost, session.teleportTaxCount(), session.teleportTaxValue(), success,
                unlockedOrdinal));
        clearStatus(player);
    }

    /** Hide the raid HUD. */
    private static void clearStatus(ServerPlayer player) {
        // All-zero values with false hide the HUD.
        PacketDistributor.sendToPlayer(player, new RaidStatusPayload(0, 0L, 0L, 0, 0, 0, 0, List.of(), false));
    }

    /**
     * Unlike teleportHome, this does no standability search. It lands exactly one block above the
     * target, then clears the stored return point.
     */
    private static boolean teleportTo(ServerPlayer player, GlobalPos target) {
        var level = player.server.getLevel(target.dimension());
        if (level == null) {
            return false;
        }
        var pos = target.pos();
        player.teleportTo(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, player.getYRot(),
                player.getXRot());
        forgetReturnPoint(player);
        return true;
    }
}
