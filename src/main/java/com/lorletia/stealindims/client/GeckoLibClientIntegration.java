/*
 * Registers the renderer for the watcher entity type on the client.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.entity.ModEntities;
import com.lorletia.stealindims.entity.TopEvokerAnimatable;

import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

final class GeckoLibClientIntegration {

    private GeckoLibClientIntegration() {}

    static void registerBossRenderer(EntityRenderersEvent.RegisterRenderers event) {
        // The double cast through EntityType<?> is unchecked and only makes the type fit the
        // renderer's generic parameter, so it holds only if the registered type really creates
        // TopEvokerAnimatable instances.
        event.registerEntityRenderer((EntityType<TopEvokerAnimatable>) (EntityType<?>) ModEntities.OVERWORLD_WATCHER.get(),
                TopEvokerGeoRenderer::new);
    }
}
