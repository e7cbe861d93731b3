/*
 * Client view of RaidPortalMenu. It sizes the panel for three stash rows and draws the vanilla
 * 54-slot chest texture in two cuts: the title and top rows, then the player inventory strip. This
 * places the inventory directly under the third row.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.menu.RaidPortalMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** Client screen for the raid portal stash, drawn with the vanilla container look. */
public class RaidPortalScreen extends AbstractContainerScreen<RaidPortalMenu> {

    private static final ResourceLocation CONTAINER_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int ROWS = 3;
    private static final int TITLE_HEIGHT = 17;
    private static final int ROW_HEIGHT = 18;

    public RaidPortalScreen(RaidPortalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 114 + 3 × 18 = 168: a fixed part for the title and inventory, plus 18 pixels per stash
        // row. Three rows match RaidStash's 27 slots.
        this.imageHeight = 114 + ROWS * ROW_HEIGHT;
        // 168 − 94 = 74, where the inventory label is drawn.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The first cut is 3 × 18 + 17 = 71 pixels from the texture's top. The second takes 96
        // pixels from texture row 126 and draws them at y + 71.
        guiGraphics.blit(CONTAINER_BACKGROUND, x, y, 0, 0, this.imageWidth, ROWS * ROW_HEIGHT + TITLE_HEIGHT);
        guiGraphics.blit(CONTAINER_BACKGROUND, x, y + ROWS * ROW_HEIGHT + TITLE_HEIGHT,
                0, 126, this.imageWidth, 96);
    }
}
