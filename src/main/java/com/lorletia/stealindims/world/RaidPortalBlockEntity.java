/*
 * Binds the extraction portal to the RAID_PORTAL block entity type; it holds no fields and
 * overrides no saving, so nothing extra is persisted.
 */
package com.lorletia.stealindims.world;

import com.lorletia.stealindims.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The extraction portal's block entity. */
public class RaidPortalBlockEntity extends BlockEntity {

    public RaidPortalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RAID_PORTAL.get(), pos, state);
    }
}
