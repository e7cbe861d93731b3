// Stand-in for the host (Minecraft client): not the real class.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

public class Minecraft {
    /** Host-side: the fixed GUI size screens are opened at. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    /** The real type is LocalPlayer; here the client's player is the server player itself. */
    public Player player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Host-side: draws one frame (the GUI layers registered by mods, then the open screen) and returns what was drawn. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        RegisterGuiLayersEvent.LAYERS.values().forEach(layer -> layer.render(graphics, DeltaTracker.ZERO));
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0F);
        }
        return graphics;
    }
}
