/*
 * Routes a click on the portal to one of several raid actions, depending on where the portal
 * stands. Inside a raid dimension, useInsideRaid picks a teleport by the clicked position's zone
 * in the player's session geometry. Elsewhere the dimension must have a raid theme; the portal
 * position is then recorded, and a shift-click opens the stash menu while a plain click sends
 * selection info. Every path returns SUCCESS.
 */
package com.lorletia.stealindims.world;

import com.lorletia.stealindims.menu.RaidPortalMenu;
import com.lorletia.stealindims.raid.RaidDimensions;
import com.lorletia.stealindims.raid.RaidSession;
import com.lorletia.stealindims.raid.RaidSessionManager;
import com.lorletia.stealindims.raid.RaidStashData;
import com.lorletia.stealindims.raid.RaidThemeRegistry;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The extraction portal. In the normal world: click = selection info,
 * shift+click = stash. In a raid dimension: its role depends on the zone.
 */
public class RaidPortalBlock extends Block implements EntityBlock {

    public RaidPortalBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(RaidPortalBlock::new);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each portal gets a RaidPortalBlockEntity, which carries no data of its own.
        return new RaidPortalBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The ServerLevel pattern is needed for RaidStashData.get below; on the client both checks
        // fail and the click is just consumed.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        // Raid dimensions are tested before the theme check, so a click in a raid dimension never
        // reaches the stash or selection branch.
        if (RaidDimensions.isRaidDimension(level.dimension())) {
            return useInsideRaid(serverPlayer, pos);
        }

        // Outside a raid, only a dimension with a raid theme lets it be used.
        if (RaidThemeRegistry.themeFor(level.dimension()) == null) {
            serverPlayer.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return InteractionResult.SUCCESS;
        }

        // Recorded before the shift test, so both the stash path and the selection info path
        // remember this portal.
        RaidSessionManager.rememberPortal(serverPlayer, pos);
        if (serverPlayer.isShiftKeyDown()) {
            // The stash container is fetched through RaidStashData for this ServerLevel when the
            // menu is built, not when the block is clicked.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, opener) -> new RaidPortalMenu(containerId, inventory,
                            RaidStashData.get(serverLevel).stash()),
                    Component.translatable("container.stealindims.raid_portal")));
        } else {
            RaidSessionManager.sendSelectInfo(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    private InteractionResult useInsideRaid(ServerPlayer player, BlockPos pos) {
        RaidSession session = RaidSessionManager.sessionOf(player);
        if (session == null) {
            player.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return InteractionResult.SUCCESS;
        }

        // The isInSafeZone test comes first, so a position that passes both zone tests shows the
        // vault anchor message and goes through teleportToSafeRoom.
        if (session.geometry().isInSafeZone(pos)) {
            player.displayClientMessage(Component.translatable("message.stealindims.vault_anchor"), true);
            RaidSessionManager.teleportToSafeRoom(player);
        } else if (session.geometry().isInMap(pos)) {
            RaidSessionManager.teleportToSafeRoom(player);
        } else if (session.phase() != RaidSession.Phase.STARTED) {
            // The way to the map opens only once the raid has started.
            player.displayClientMessage(Component.translatable("message.stealindims.ready_waiting"), true);
        } else {
            // Only a portal outside both zones, during the STARTED phase, leads to the map.
            RaidSessionManager.teleportToMap(player);
        }
        return InteractionResult.SUCCESS;
    }
}
