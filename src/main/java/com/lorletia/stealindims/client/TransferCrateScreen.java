/*
 * Draws the crate's container menu as a nine-row chest panel above the player inventory, adds a
 * button that sends a transfer payload to the server, labels crate slots as personal or public in
 * tooltips, and scrolls the panel with the mouse wheel. Scrolling works by moving topPos: init and
 * mouseScrolled both go through applyScroll, and render re-places the button from leftPos and
 * topPos every frame so it stays on the panel.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.menu.TransferCrateMenu;
import com.lorletia.stealindims.net.TransferCratePayload;
import com.lorletia.stealindims.raid.RaidSession;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client screen for the transfer crate. It reuses the vanilla 9-row container layout and adds a
 * top-right "transfer all" button that sends a payload to the server.
 */
public class TransferCrateScreen extends AbstractContainerScreen<TransferCrateMenu> {

    private static final ResourceLocation CONTAINER_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int ROWS = 9;
    private static final int TITLE_HEIGHT = 17;
    private static final int ROW_HEIGHT = 18;
    private static final int BUTTON_WIDTH = 44;
    private static final int BUTTON_HEIGHT = 12;

    private Button transferButton;
    private int scrollOffset;

    public TransferCrateScreen(TransferCrateMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // With nine rows this gives 114 + 162 = 276 pixels, where 114 covers the title strip and
        // the player inventory section.
        this.imageHeight = 114 + ROWS * ROW_HEIGHT;
        // Places the inventory label 94 pixels above the bottom edge, at 182 for a 276-pixel
        // panel.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        this.transferButton = Button.builder(
                        Component.translatable("gui.stealindims.crate.transfer_all"),
                        b -> PacketDistributor.sendToServer(new TransferCratePayload()))
                .bounds(this.leftPos + 128, this.topPos + 3,
                        BUTTON_WIDTH, BUTTON_HEIGHT)
                .build();
        this.addRenderableWidget(this.transferButton);
        // Runs after super.init, which recentres topPos, so the kept scrollOffset is reapplied
        // after a resize.
        applyScroll();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Pin the button to the top-right corner even as the screen scrolls vertically
        this.transferButton.setX(this.leftPos + 128);
        this.transferButton.setY(this.topPos + 3);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after the screen so they appear above slots and widgets.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        int titleY = y + TITLE_HEIGHT;
        // The first strip covers the title plus three slot rows, 17 + 54 = 71 pixels from the top
        // of the texture.
        guiGraphics.blit(CONTAINER_BACKGROUND, x, y, 0, 0, this.imageWidth, ROW_HEIGHT * 3 + TITLE_HEIGHT);
        for (int row = 3; row < ROWS; ++row) {
            // Rows 3 to 8 reuse the single row strip that starts at texture v 17, each drawn 18
            // pixels below the previous one.
            guiGraphics.blit(CONTAINER_BACKGROUND, x, titleY + row * ROW_HEIGHT, 0, TITLE_HEIGHT,
                    this.imageWidth, ROW_HEIGHT);
        }
        // The bottom 96 pixels of the texture, from v 126, hold the player inventory frame, drawn
        // below all nine rows.
        guiGraphics.blit(CONTAINER_BACKGROUND, x, titleY + ROW_HEIGHT * ROWS,
                0, 126, this.imageWidth, 96);
        // Separator line between the personal rows (first three) and the public rows
        guiGraphics.fill(x + 7, titleY + ROW_HEIGHT * 3, x + 7 + 9 * ROW_HEIGHT, titleY + ROW_HEIGHT * 3 + 1, 0xFF373737);
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> tooltip = super.getTooltipFromContainerItem(stack);
        if (this.hoveredSlot != null) {
            // Slot indices are read as crate zones: personal slots first, then public storage;
            // higher indices get no extra line.
            if (this.hoveredSlot.index < RaidSession.PERSONAL_ZONE_SIZE) {
                tooltip.add(Component.translatable("gui.stealindims.crate.personal").withStyle(ChatFormatting.GRAY));
            } else if (this.hoveredSlot.index < RaidSession.PERSONAL_ZONE_SIZE + RaidSession.PUBLIC_STORAGE_SIZE) {
                tooltip.add(Component.translatable("gui.stealindims.crate.public").withStyle(ChatFormatting.GRAY));
            }
        }
        return tooltip;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling only happens when the panel is taller than the window and no stack is carried
        // or being drag-placed; otherwise false lets default handling run.
        if (this.imageHeight > this.height && !this.isQuickCrafting && this.menu.getCarried().isEmpty()) {
            // Each wheel notch moves the panel 18 pixels, and a positive scrollY moves it down.
            this.scrollOffset += (int) (scrollY * ROW_HEIGHT);
            applyScroll();
            return true;
        }
        return false;
    }

    /**
     * Vertically scrolls the whole screen (background and slots alike) by moving {@code topPos},
     * and keeps it clamped so the panel never floats off the window.
     */
    private void applyScroll() {
        int centred = (this.height - this.imageHeight) / 2;
        if (this.imageHeight <= this.height) {
            this.topPos = centred;
            this.scrollOffset = 0;
        } else {
            // Example: window height 200 and panel height 276 give centred -38 and a range from
            // -76 to 0; an offset of 60 clamps topPos to 0, so scrollOffset becomes 38.
            this.topPos = Mth.clamp(centred + this.scrollOffset, this.height - this.imageHeight, 0);
            // Keep the offset within the clamped range so scrolling back responds immediately
            this.scrollOffset = this.topPos - centred;
        }
    }
}
