/*
 * Keeps one integer stage per crank, which advance steps through a cycle and which is written to
 * and read from the block entity's NBT under the Stage key.
 */
package com.lorletia.stealindims.world;

import com.lorletia.stealindims.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The illager crank's saved state. */
public class IllagerCrankBlockEntity extends BlockEntity {

    private static final String TAG_STAGE = "Stage";

    private int stage;

    public IllagerCrankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ILLAGER_CRANK.get(), pos, state);
    }

    public int stage() {
        return stage;
    }

    public int advance(int stops) {
        // Wraps around the cycle: with 4 stops the stage goes 0, 1, 2, 3, 0. A stops of zero or
        // below counts as 1, which leaves the stage at 0.
        stage = Math.floorMod(stage + 1, Math.max(1, stops));
        // Marks the block entity as changed so the new stage is saved with the chunk.
        setChanged();
        return stage;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt(TAG_STAGE, stage);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stage = tag.getInt(TAG_STAGE);
    }
}
