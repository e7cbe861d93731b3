// Stand-in for the host (NeoForge client): not the real class.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** Host-side: the registered layers, bottom to top (Minecraft.renderFrame draws them). */
    public static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

    /** Host-side ctor. */
    public RegisterGuiLayersEvent() {
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        LAYERS.put(id, layer);
    }
}
