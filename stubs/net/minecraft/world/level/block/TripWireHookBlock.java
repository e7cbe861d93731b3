// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class TripWireHookBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public TripWireHookBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<TripWireHookBlock> codec() {
        return simpleCodec(TripWireHookBlock::new);
    }

    /**
     * Only facing; Minecraft's hook also has powered and attached.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
