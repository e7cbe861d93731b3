/*
 * Gives every TopEvokerAnimatable the same three fixed resources in the stealindims namespace. The
 * animatable argument is ignored, so all instances share one geometry, one texture and one
 * animation set.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.entity.TopEvokerAnimatable;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model wiring for the top evoker boss: model, texture and animation
 * resources.
 */
public final class TopEvokerGeoModel extends GeoModel<TopEvokerAnimatable> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "stealindims", "geo/entity/top_evoker.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "stealindims", "textures/entity/top_evoker.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "stealindims", "animations/entity/top_evoker.animation.json");

    @Override
    public ResourceLocation getModelResource(TopEvokerAnimatable animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TopEvokerAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TopEvokerAnimatable animatable) {
        return ANIMATION;
    }
}
