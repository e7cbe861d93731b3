package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.entity.OverworldWatcher;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EnderChestBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server events that drive StealInDims' raid mode:
 * <ul>
 *   <li>in a raid dimension blocks are neither broken nor placed; raid resources break through the session manager;</li>
 *   <li>explosions in a raid dimension destroy no blocks;</li>
 *   <li>raid mobs' drops are marked as raid loot;</li>
 *   <li>session ticks, player death/respawn/login/logout and dimension changes are handed to the manager.</li>
 * </ul>
 */
public final class RaidServerEvents
{
    private RaidServerEvents() {}

    /** In a raid dimension only raid resources may be broken (through the session manager); anything else is cancelled. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event)
    {
        if (!isRaidLevel(event.getLevel())) return;
        // A raid resource is handed to the manager only when all four hold: a server level, a
        // server player, a breakable state and a player in a raid. Anything else falls through to
        // the cancel below.
        if (event.getLevel() instanceof ServerLevel serverLevel
                && event.getPlayer() instanceof ServerPlayer player
                && RaidBreakable.isBreakable(event.getState())
                && RaidSessionManager.isInRaid(player))
        {
            // The vanilla break is cancelled even for a raid resource, so the block is removed
            // only through breakPot.
            event.setCanceled(true);
            RaidSessionManager.breakPot(serverLevel, event.getPos());
            return;
        }
        // Everything else in a raid dimension is cancelled, including breaks with no server player
        // behind them.
        event.setCanceled(true);
    }

    /** Explosions in a raid dimension destroy no blocks. */
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event)
    {
        if (RaidDimensions.isRaidDimension(event.getLevel().dimension()))
        {
            // Only the block list is emptied, so the explosion still affects entities.
            event.getAffectedBlocks().clear();
        }
    }

    /** Building in a raid dimension is not allowed. */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event)
    {
        if (isRaidLevel(event.getLevel()))
        {
            event.setCanceled(true);
        }
    }

    /** A spawn point can't be set in a raid dimension. */
    @SubscribeEvent
    public static void onSetSpawn(PlayerSetSpawnEvent event)
    {
        if (RaidDimensions.isRaidDimension(event.getSpawnLevel()))
        {
            event.setCanceled(true);
        }
    }

    /** In a raid dimension the ender chest is locked for a member of a session past the waiting phase. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        // Only server-side clicks by a server player are handled; the client event passes through
        // untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!RaidDimensions.isRaidDimension(event.getLevel().dimension())) return;
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof EnderChestBlock)) return;
        RaidSession session = RaidSessionManager.sessionOf(player);
        // With no session, or in the waiting phase, the chest opens as usual.
        boolean mayOpen = session == null || session.phase() == RaidSession.Phase.WAITING;
        if (!mayOpen)
        {
            event.setCanceled(true);
            // The true flag shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable("message.stealindims.ender_chest_locked"), true);
        }
    }

    /** Whether the level is a raid dimension. */
    private static boolean isRaidLevel(Object levelAccessor)
    {
        // Block events give a level accessor that may not be a Level; anything that isn't a Level
        // counts as not a raid dimension.
        return levelAccessor instanceof Level level && RaidDimensions.isRaidDimension(level.dimension());
    }

    /** Raid mobs' drops in a raid dimension are marked as raid loot. */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event)
    {
        LivingEntity entity = event.getEntity();
        // Both checks must pass: a mob without the stealindims_raid_mob tag, or one outside a raid
        // dimension, drops unmarked loot.
        if (!RaidDimensions.isRaidDimension(entity.level().dimension())
                || !entity.getTags().contains("stealindims_raid_mob")) return;
        for (ItemEntity drop : event.getDrops())
        {
            RaidLootMark.mark(drop.getItem());
        }
    }

    /** Ticks the arena build and every session. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event)
    {
        // This runs on Post, once at the end of every server tick, and the arena build is ticked
        // before the sessions.
        MansionArenaBuilder.tick(event.getServer());
        RaidSessionManager.tick(event.getServer());
    }

    /** A player's death goes to the session manager; the boss's death counts as its defeat. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onDeath(player);
        }
        else if (event.getEntity() instanceof OverworldWatcher boss)
        {
            RaidSessionManager.onBossDefeated(boss);
        }
    }

    /** A player's respawn goes to the session manager. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onRespawn(player);
        }
    }

    /** A player's logout goes to the session manager. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onLogout(player);
        }
    }

    /** A player's login goes to the session manager. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onLogin(player);
        }
    }

    /** A dimension change goes to the session manager. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onDimensionChanged(player, event.getFrom(), event.getTo());
        }
    }
}
