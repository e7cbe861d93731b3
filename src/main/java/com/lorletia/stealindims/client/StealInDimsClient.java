/*
 * Registers the client-only pieces on the mod event bus: screen factories for two menu types, the
 * boss entity renderer and a raid HUD layer. The renderer registered for the boss depends on
 * GeoCompat.animationsAvailable(). When it is true, registration goes through
 * GeckoLibClientIntegration; otherwise the vanilla Evoker renderer is used.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.ModMenus;
import com.lorletia.stealindims.entity.GeoCompat;
import com.lorletia.stealindims.entity.ModEntities;

import net.minecraft.client.renderer.entity.EvokerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "stealindims", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StealInDimsClient {

    /**
     * Identifier under which the HUD layer is registered in onRegisterGuiLayers.
     */
    private static final ResourceLocation RAID_HUD =
            ResourceLocation.fromNamespaceAndPath("stealindims", "raid_hud");

    /**
     * Holds only static event handlers and is never instantiated.
     */
    private StealInDimsClient() {
    }

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Binds each menu type to a screen constructor, so opening that menu on the client builds
        // the matching screen.
        event.register(ModMenus.RAID_PORTAL.get(), RaidPortalScreen::new);
        event.register(ModMenus.TRANSFER_CRATE.get(), TransferCrateScreen::new);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        if (GeoCompat.animationsAvailable()) {
            GeckoLibClientIntegration.registerBossRenderer(event);
        } else {
            // Without GeckoLib animations the boss falls back to the vanilla Evoker renderer.
            event.registerEntityRenderer(ModEntities.OVERWORLD_WATCHER.get(),
                    EvokerRenderer::new);
        }
    }

    /** The raid HUD overlay is drawn above all other GUI layers. */
    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(RAID_HUD, RaidHudOverlay::render);
    }
}
