/*
 * Opens a two-part menu for a player in a raid session: one side is the player's personal zone in
 * that session, keyed by their UUID, and the other is the session's public storage. A player
 * without a session gets the no-raid message on the action bar and no menu.
 */
package com.lorletia.stealindims.world;

import com.lorletia.stealindims.menu.TransferCrateMenu;
import com.lorletia.stealindims.raid.RaidSession;
import com.lorletia.stealindims.raid.RaidSessionManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The transfer crate: joins the player's personal zone and the session's shared storage. */
public class TransferCrateBlock extends Block {

    public TransferCrateBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(TransferCrateBlock::new);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Clients stop here; the menu is opened from the server, which syncs it to the client.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        RaidSession session = RaidSessionManager.sessionOf(serverPlayer);
        if (session == null) {
            serverPlayer.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
            return InteractionResult.SUCCESS;
        }

        // The lambda captures this session, so the menu is bound to the session found at click
        // time; personalZone and publicStorage are looked up when the menu is built.
        serverPlayer.openMenu(new SimpleMenuProvider(
                (containerId, inventory, opener) -> new TransferCrateMenu(containerId, inventory,
                        session.personalZone(serverPlayer.getUUID()), session.publicStorage()),
                Component.translatable("container.stealindims.transfer_crate")));
        return InteractionResult.SUCCESS;
    }
}
