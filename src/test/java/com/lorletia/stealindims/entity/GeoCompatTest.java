/*
 * Checks how the boss follows GeckoLib's presence in the mod list. GeoCompat caches what it
 * detects until resetForTest, and both the client's renderer registration and the entity factory
 * choose the animated or plain boss from that answer. Each case swaps the test ModList's loaded
 * set, and the list with geckolib is put back after each test because the state is static and
 * other tests depend on it.
 */
package com.lorletia.stealindims.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.client.StealInDimsClient;
import com.lorletia.stealindims.client.TopEvokerGeoRenderer;

import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EvokerRenderer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GeoCompatTest {

    private static final ServerLevel LEVEL = TestHost.server().overworld();

    /**
     * Sets the loaded mods and clears GeoCompat's cached answer, so the next query reads the new
     * list.
     */
    private static void loaded(Set<String> mods) {
        ModList.setLoaded(mods);
        GeoCompat.resetForTest();
    }

    @AfterEach
    void restoreGeckoLib() {
        // Puts back the full mod list including geckolib after each test.
        loaded(Set.of("minecraft", "neoforge", "stealindims", "geckolib"));
    }

    // GeckoLib is detected from the mod list, absent without it or without a list, and cached until reset.
    @Test
    void detectsGeckoLibOnceUntilReset() {
        loaded(Set.of("minecraft", "neoforge", "stealindims"));
        assertFalse(GeoCompat.animationsAvailable());
        // Changing the list without a reset keeps the cached false.
        ModList.setLoaded(Set.of("geckolib"));
        assertFalse(GeoCompat.animationsAvailable());
        GeoCompat.resetForTest();
        assertTrue(GeoCompat.animationsAvailable());
        // A null list after a cached true still gives true; only after a reset does a missing list
        // count as no GeckoLib.
        ModList.setLoaded(null);
        assertTrue(GeoCompat.animationsAvailable());
        GeoCompat.resetForTest();
        assertFalse(GeoCompat.animationsAvailable());
    }

    // Without GeckoLib the boss is the plain watcher drawn by the Evoker renderer; with it, the animated one and its renderer.
    @Test
    void bossFallsBackWithoutGeckoLib() {
        loaded(Set.of("minecraft", "neoforge", "stealindims"));
        assertInstanceOf(EvokerRenderer.class, bossRenderer());
        OverworldWatcher plain = ModEntities.OVERWORLD_WATCHER.get().create(LEVEL);
        assertEquals(OverworldWatcher.class, plain.getClass());

        // A null mod list also falls back to the Evoker renderer.
        loaded(null);
        assertInstanceOf(EvokerRenderer.class, bossRenderer());

        loaded(Set.of("minecraft", "neoforge", "stealindims", "geckolib"));
        assertInstanceOf(TopEvokerGeoRenderer.class, bossRenderer());
        assertInstanceOf(TopEvokerAnimatable.class, ModEntities.OVERWORLD_WATCHER.get().create(LEVEL));
    }

    /**
     * Clears the recorded renderers, posts RegisterRenderers on a new bus with StealInDimsClient's
     * handlers registered, then builds whatever provider was recorded for the boss type using an
     * empty context.
     */
    private static EntityRenderer<?> bossRenderer() {
        EntityRenderersEvent.RENDERERS.clear();
        IEventBus modBus = BusBuilder.builder().build();
        modBus.register(StealInDimsClient.class);
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        return EntityRenderersEvent.RENDERERS.get(ModEntities.OVERWORLD_WATCHER.get()).create(new EntityRendererProvider.Context());
    }
}
