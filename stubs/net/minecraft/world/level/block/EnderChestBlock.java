// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * No block entity or waterlogged state here, unlike Minecraft's ender chest.
 */
public class EnderChestBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public EnderChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<EnderChestBlock> codec() {
        return simpleCodec(EnderChestBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
