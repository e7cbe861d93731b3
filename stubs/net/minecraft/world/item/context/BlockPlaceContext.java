// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player placing a block at the hit position (real: a UseOnContext). */
public class BlockPlaceContext {
    private final Player player;
    private final BlockHitResult hitResult;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hitResult = hitResult;
    }

    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }

    public Level getLevel() { return player.level(); }

    public Player getPlayer() { return player; }

    public Direction getHorizontalDirection() { return player.getDirection(); }
}
