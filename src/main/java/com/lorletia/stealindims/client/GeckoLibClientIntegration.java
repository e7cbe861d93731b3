package com.lorletia.stealindims.client;

import com.lorletia.stealindims.entity.ModEntities;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

final class GeckoLibClientIntegration {

    private GeckoLibClientIntegration() {}

    static void registerBossRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.OVERWORLD_WATCHER.get(), TopEvokerGeoRenderer::new);
    }
}
