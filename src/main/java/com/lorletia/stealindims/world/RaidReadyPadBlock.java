/*
 * Toggles the clicking player's ready state through RaidSessionManager.toggleReady; the block
 * makes no checks of its own before the call.
 */
package com.lorletia.stealindims.world;

import com.lorletia.stealindims.raid.RaidSessionManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The ready pad: click = get ready / cancel. */
public class RaidReadyPadBlock extends Block {

    public RaidReadyPadBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(RaidReadyPadBlock::new);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // A client-side call returns SUCCESS without toggling, so each click reaches toggleReady
        // once, from the server side.
        if (player instanceof ServerPlayer serverPlayer) {
            RaidSessionManager.toggleReady(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}
