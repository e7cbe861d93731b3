/*
 * Declares the mod's deferred entity-type register under the "stealindims" namespace and its
 * overworld_watcher monster entry, which uses TopEvokerFactory::create as its spawn factory.
 */
package com.lorletia.stealindims.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "stealindims");

    /**
     * The hitbox is 2.7 wide by 2.9 tall with eyes at 2.0; the id passed to build matches the
     * registered name in the same namespace.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OverworldWatcher>> OVERWORLD_WATCHER =
            ENTITY_TYPES.register("overworld_watcher", () -> EntityType.Builder
                    .of(TopEvokerFactory::create, MobCategory.MONSTER)
                    .sized(2.7F, 2.9F)
                    .eyeHeight(2.0F)
                    .clientTrackingRange(12) // in chunks (~192 blocks)
                    .build("stealindims:overworld_watcher"));

    private ModEntities() {}
}
