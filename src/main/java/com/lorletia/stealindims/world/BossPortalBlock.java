/*
 * Sends a server-side player who clicks this block into the boss chamber of their current raid
 * session, through RaidSessionManager.enterBossChamber. The click is refused with an action-bar
 * message when the player has no session, or when the session's difficulty reports no boss.
 */
package com.lorletia.stealindims.world;

import com.lorletia.stealindims.raid.RaidSession;
import com.lorletia.stealindims.raid.RaidSessionManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Portal to the boss room. */
public class BossPortalBlock extends Block {

    public BossPortalBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // simpleCodec builds the block codec from the properties-only constructor, so any added
        // constructor argument would need a matching codec.
        return simpleCodec(BossPortalBlock::new);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // This hook runs on both client and server. Only the server side does any work, and every
        // path returns SUCCESS, so the click is consumed even when it is refused.
        if (player instanceof ServerPlayer serverPlayer) {
            RaidSession session = RaidSessionManager.sessionOf(serverPlayer);
            if (session == null) {
                serverPlayer.displayClientMessage(Component.translatable("message.stealindims.no_raid"), true);
                return InteractionResult.SUCCESS;
            }
            if (!session.difficulty().hasBoss()) {
                serverPlayer.displayClientMessage(Component.translatable("message.stealindims.boss_portal_refused"), true);
                return InteractionResult.SUCCESS;
            }
            RaidSessionManager.enterBossChamber(serverPlayer, session);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }
}
