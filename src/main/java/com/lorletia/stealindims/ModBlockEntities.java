/*
 * Registers the block entity types for the raid portal and the illager crank in one deferred
 * register, which the mod constructor attaches to the mod event bus. Each supplier runs at
 * registration time and reads its block holder, so it relies on NeoForge filling the block
 * registry before block entity types.
 */
package com.lorletia.stealindims;

import com.lorletia.stealindims.world.IllagerCrankBlockEntity;
import com.lorletia.stealindims.world.RaidPortalBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, StealInDimsMod.MODID);

    /**
     * The builder ties the type to the one block whose placement may create this entity, and
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RaidPortalBlockEntity>> RAID_PORTAL =
            BLOCK_ENTITIES.register("raid_portal",
                    () -> BlockEntityType.Builder.of(RaidPortalBlockEntity::new, ModBlocks.RAID_PORTAL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IllagerCrankBlockEntity>> ILLAGER_CRANK =
            BLOCK_ENTITIES.register("illager_crank",
                    () -> BlockEntityType.Builder.of(IllagerCrankBlockEntity::new, ModBlocks.ILLAGER_CRANK.get()).build(null));

    private ModBlockEntities() {}
}
