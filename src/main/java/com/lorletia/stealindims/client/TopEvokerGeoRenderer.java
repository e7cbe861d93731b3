/*
 * Builds a GeckoLib entity renderer for TopEvokerAnimatable that draws it with a new
 * TopEvokerGeoModel and its fixed resources.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.entity.TopEvokerAnimatable;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the top evoker boss.
 */
public final class TopEvokerGeoRenderer extends GeoEntityRenderer<TopEvokerAnimatable> {

    public TopEvokerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TopEvokerGeoModel());
    }
}
