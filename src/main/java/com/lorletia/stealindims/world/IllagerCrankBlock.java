/*
 * Defines a crank block that faces one of four horizontal directions and gets an
 * IllagerCrankBlockEntity for each placed block; the block state itself holds only the facing,
 * while the stage lives in the entity.
 */
package com.lorletia.stealindims.world;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A facing illager crank, whose stage is kept by its block entity. */
public class IllagerCrankBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public IllagerCrankBlock(Properties properties) {
        super(properties);
        // FACING is added in createBlockStateDefinition, which the Block constructor runs before
        // this line; without it setValue would throw.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(IllagerCrankBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Turns the crank back toward the placer: a player looking north places a crank facing
        // south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IllagerCrankBlockEntity(pos, state);
    }
}
