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
 * Серверные события, управляющие рейд-режимом StealInDims:
 * <ul>
 *   <li>в рейд-измерении блоки не ломаются и не ставятся, рейд-ресурсы ломаются через менеджер сессий;</li>
 *   <li>взрывы в рейд-измерении не разрушают блоков;</li>
 *   <li>дроп рейд-мобов помечается как рейд-лут;</li>
 *   <li>тики сессий, смерть/респавн/вход/выход игроков и смена измерения передаются менеджеру.</li>
 * </ul>
 */
public final class RaidServerEvents
{
    private RaidServerEvents() {}

    /** В рейд-измерении ломать можно только рейд-ресурсы (через менеджер сессий); остальное отменяется. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event)
    {
        if (!isRaidLevel(event.getLevel())) return;
        if (event.getLevel() instanceof ServerLevel serverLevel
                && event.getPlayer() instanceof ServerPlayer player
                && RaidBreakable.isBreakable(event.getState())
                && RaidSessionManager.isInRaid(player))
        {
            event.setCanceled(true);
            RaidSessionManager.breakPot(serverLevel, event.getPos());
            return;
        }
        event.setCanceled(true);
    }

    /** Взрывы в рейд-измерении не разрушают блоков. */
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event)
    {
        if (RaidDimensions.isRaidDimension(event.getLevel().dimension()))
        {
            event.getAffectedBlocks().clear();
        }
    }

    /** Строительство в рейд-измерении запрещено. */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event)
    {
        if (isRaidLevel(event.getLevel()))
        {
            event.setCanceled(true);
        }
    }

    /** Точку спавна в рейд-измерении поставить нельзя. */
    @SubscribeEvent
    public static void onSetSpawn(PlayerSetSpawnEvent event)
    {
        if (RaidDimensions.isRaidDimension(event.getSpawnLevel()))
        {
            event.setCanceled(true);
        }
    }

    /** Ender-chest в рейд-измерении заблокирован для участника сессии, вышедшей из фазы ожидания. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!RaidDimensions.isRaidDimension(event.getLevel().dimension())) return;
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof EnderChestBlock)) return;
        RaidSession session = RaidSessionManager.sessionOf(player);
        // Без сессии или в фазе ожидания сундук открывается как обычно.
        boolean mayOpen = session == null || session.phase() == RaidSession.Phase.WAITING;
        if (!mayOpen)
        {
            event.setCanceled(true);
            player.displayClientMessage(Component.translatable("message.stealindims.ender_chest_locked"), true);
        }
    }

    /** Является ли уровень рейд-измерением. */
    private static boolean isRaidLevel(Object levelAccessor)
    {
        return levelAccessor instanceof Level level && RaidDimensions.isRaidDimension(level.dimension());
    }

    /** Дроп рейд-мобов в рейд-измерении помечается как рейд-лут. */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event)
    {
        LivingEntity entity = event.getEntity();
        if (!RaidDimensions.isRaidDimension(entity.level().dimension())
                || !entity.getTags().contains("stealindims_raid_mob")) return;
        for (ItemEntity drop : event.getDrops())
        {
            RaidLootMark.mark(drop.getItem());
        }
    }

    /** Тик построения арены и тик всех сессий. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event)
    {
        MansionArenaBuilder.tick(event.getServer());
        RaidSessionManager.tick(event.getServer());
    }

    /** Смерть игрока передаётся менеджеру сессий; смерть босса засчитывается как победа над ним. */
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

    /** Респавн игрока передаётся менеджеру сессий. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onRespawn(player);
        }
    }

    /** Выход игрока передаётся менеджеру сессий. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onLogout(player);
        }
    }

    /** Вход игрока передаётся менеджеру сессий. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onLogin(player);
        }
    }

    /** Смена измерения передаётся менеджеру сессий. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            RaidSessionManager.onDimensionChanged(player, event.getFrom(), event.getTo());
        }
    }
}
