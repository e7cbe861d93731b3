// Stand-in for the host (Minecraft client): not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Draws nothing; keeps what was drawn so a run can print it. */
public class GuiGraphics {
    /** Host-side: a drawn text with its position and colour. */
    public record Text(String text, int x, int y, int colour) {}

    /** Host-side: a filled rectangle. */
    public record Fill(int x1, int y1, int x2, int y2, int colour) {}

    /** Host-side records, in draw order. */
    public final List<String> texts = new ArrayList<>();
    public final List<Text> drawn = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public final List<String> tooltip = new ArrayList<>();
    private final int width;
    private final int height;

    /** Host-side ctor (the real one takes the Minecraft instance and a buffer source). */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        texts.add(text);
        drawn.add(new Text(text, x, y, colour));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        String plain = text.getString();
        drawString(font, plain, x - font.width(plain) / 2, y, colour);
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        fills.add(new Fill(x1, y1, x2, y2, colour));
    }

    public void blit(ResourceLocation atlas, int x, int y, int u, int v, int width, int height) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    /**
     * Only the line texts are kept; the game also draws the image and places the box by the mouse.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        lines.forEach(line -> tooltip.add(line.getString()));
    }
}
