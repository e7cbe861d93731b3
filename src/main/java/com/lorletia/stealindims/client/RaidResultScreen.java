/*
 * Shows the outcome of one raid from a RaidResultPayload in a centered 348x190 panel that is
 * redrawn every frame from that payload. init fixes the panel origin and places a Done button, and
 * render depends on that origin having been set first. render draws the header, then a text
 * summary with a progress bar on the left, then up to three item grids. The stack under the mouse
 * is passed through each grid call in turn, and the last matching cell wins. Its tooltip is drawn
 * at the end so that it sits on top of everything else drawn that frame.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.net.RaidResultPayload;
import com.lorletia.stealindims.raid.LootValueIndex;
import com.lorletia.stealindims.raid.RaidDifficulty;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Raid report card. It is a one-shot server push (not a menu), so it is a client
 * {@link Screen}: submitted value vs the required value, what was brought out, and
 * the lost equipment, with item tooltips.
 */
public class RaidResultScreen extends Screen {

    private static final int PANEL_WIDTH = 348;
    private static final int PANEL_HEIGHT = 190;
    /**
     * Each grid draws 18-pixel cells, 9 per row and at most 3 rows, so at most 27 stacks are shown
     * and the rest are only counted.
     */
    private static final int CELL = 18;
    private static final int COLUMNS = 9;
    private static final int MAX_ROWS = 3;
    /**
     * Vertical step between consecutive text rows.
     */
    private static final int LINE = 11;
    private static final int BAR_WIDTH = 150;
    private static final int BAR_HEIGHT = 8;

    private final RaidResultPayload payload;
    /**
     * Top-left corner of the panel, computed in init and read by every draw helper.
     */
    private int panelLeft;
    private int panelTop;

    public RaidResultScreen(RaidResultPayload payload) {
        super(Component.translatable("gui.stealindims.result.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // Centers the panel on screen, for example a 480-wide screen gives (480 - 348) / 2 = 66.
        this.panelLeft = (this.width - PANEL_WIDTH) / 2;
        this.panelTop = (this.height - PANEL_HEIGHT) / 2;
        // The 100x20 button is centered horizontally and starts 24 px above the panel bottom, so
        // it ends 4 px inside the panel.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(this.width / 2 - 50, this.panelTop + PANEL_HEIGHT - 24, 100, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderPanel(graphics);
        renderSummary(graphics);
        // renderColumn returns the stack under the mouse, or null if the mouse is over no filled
        // cell.
        ItemStack hovered = renderColumn(graphics, mouseX, mouseY);
        if (hovered != null) {
            graphics.renderTooltip(this.font, tooltip(hovered), Optional.empty(), mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void renderPanel(GuiGraphics graphics) {
        // Translucent dark background (alpha C0), with a 1 px light line along the top edge.
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + PANEL_WIDTH,
                this.panelTop + PANEL_HEIGHT, 0xC0101010);
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + PANEL_WIDTH, this.panelTop + 1, 0xFFAAAAAA);
        Component title = Component.translatable(payload.success()
                ? "gui.stealindims.result.success" : "gui.stealindims.result.failure");
        graphics.drawCenteredString(this.font, title, this.width / 2, this.panelTop + 7,
                payload.success() ? ChatFormatting.GREEN.getColor() : ChatFormatting.RED.getColor());
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.stealindims.result.route",
                        RaidClientState.dimensionName(payload.hostDimension()),
                        payload.mapName(), difficultyName()),
                this.width / 2, this.panelTop + 20, 0xFFFFFF);
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.stealindims.result.time",
                        RaidClientState.formatClock(payload.elapsedSeconds()),
                        RaidClientState.formatClock(payload.remainingSeconds())),
                this.width / 2, this.panelTop + 31, ChatFormatting.GRAY.getColor());
        // Thin divider at +43 separates the header text from the content, which starts at +50.
        graphics.fill(this.panelLeft + 6, this.panelTop + 43,
                this.panelLeft + PANEL_WIDTH - 6, this.panelTop + 44, 0x66AAAAAA);
    }

    private void renderSummary(GuiGraphics graphics) {
        // The summary uses the left half of the panel, and the item grids start at +177.
        int x = this.panelLeft + 9;
        int y = this.panelTop + 50;
        graphics.drawString(this.font,
                Component.translatable("gui.stealindims.result.submitted_value",
                        RaidClientState.formatValue(payload.submittedValue()),
                        RaidClientState.formatValue(payload.requiredValue())),
                x, y, ChatFormatting.AQUA.getColor(), true);
        y += LINE;
        // The bar width clamps the ratio to 1 and scales it to 150 px, with at least 1 px for any
        // positive progress. For example, 300/1000 gives 45 px, 2500/1000 gives 150 px, and 1/1000
        // rounds to 0 and is raised to 1.
        int filled = ratio() <= 0 ? 0
                : Math.max(1, Math.round(BAR_WIDTH * Math.min(1f, ratio())));
        graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xFF202020);
        graphics.fill(x, y, x + filled, y + BAR_HEIGHT, payload.success() ? 0xFF3FBF3F : 0xFFBF3F3F);
        y += BAR_HEIGHT + 9;
        // The percentage uses the unclamped ratio, so it can go above 100, for example 250 for
        // 2500/1000.
        graphics.drawString(this.font, Component.translatable("gui.stealindims.result.progress",
                Math.round(ratio() * 100)), x, y, 0xFFFFFF, true);
        y += LINE;
        graphics.drawString(this.font,
                Component.translatable(payload.success()
                        ? "gui.stealindims.result.kept_all" : "gui.stealindims.result.lost_pool"),
                x, y, payload.success() ? ChatFormatting.GREEN.getColor() : ChatFormatting.RED.getColor(), true);
        y += LINE;
        graphics.drawString(this.font,
                Component.translatable("gui.stealindims.result.equipment_lost",
                        payload.equipmentLost().size()),
                x, y, ChatFormatting.RED.getColor(), true);
        y += LINE;
        graphics.drawString(this.font,
                Component.translatable("gui.stealindims.result.tax",
                        payload.teleportTaxCount(),
                        RaidClientState.formatValue(payload.teleportTaxValue())),
                x, y, ChatFormatting.GOLD.getColor(), true);
        y += LINE;
        graphics.drawString(this.font, unlockLabel(), x, y, ChatFormatting.YELLOW.getColor(), true);
    }

    @Nullable
    private ItemStack renderColumn(GuiGraphics graphics, int mouseX, int mouseY) {
        int colX = this.panelLeft + 177;
        int y = this.panelTop + 50;
        ItemStack hovered = null;
        hovered = grid(graphics, Component.translatable("gui.stealindims.result.detail"),
                payload.submitted(), colX, y, mouseX, mouseY, hovered);
        // Skips the label line, three cell rows and a 4 px gap (11 + 54 + 4 = 69), so the second
        // grid's label lands at +119.
        y += LINE + MAX_ROWS * CELL + 4;
        hovered = grid(graphics, Component.translatable("gui.stealindims.result.brought_out"),
                payload.broughtOut(), colX, y, mouseX, mouseY, hovered);
        // The lost-equipment grid sits on the left under the summary at a fixed offset. Its label
        // is drawn here, so the grid overload without a label is used.
        int eqY = this.panelTop + 132;
        graphics.drawString(this.font, Component.translatable("gui.stealindims.result.lost_equipment"),
                this.panelLeft + 9, eqY, ChatFormatting.RED.getColor(), true);
        hovered = grid(graphics, payload.equipmentLost(),
                this.panelLeft + 9, eqY + LINE, mouseX, mouseY, hovered);
        return hovered;
    }

    /**
     * Draws a yellow label and starts the cells one text row below it.
     */
    private ItemStack grid(GuiGraphics graphics, Component label, List<ItemStack> stacks,
                           int left, int top, int mouseX, int mouseY, @Nullable ItemStack hovered) {
        graphics.drawString(this.font, label, left, top, ChatFormatting.YELLOW.getColor(), true);
        return grid(graphics, stacks, left, top + LINE, mouseX, mouseY, hovered);
    }

    private ItemStack grid(GuiGraphics graphics, List<ItemStack> stacks, int left, int top,
                           int mouseX, int mouseY, @Nullable ItemStack hovered) {
        // An empty list shows a "none" line and passes the incoming hovered stack through
        // unchanged.
        if (stacks.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("gui.stealindims.result.none"),
                    left, top, ChatFormatting.DARK_GRAY.getColor(), true);
            return hovered;
        }
        int capacity = COLUMNS * MAX_ROWS;
        int shown = Math.min(stacks.size(), capacity);
        for (int i = 0; i < shown; i++) {
            ItemStack stack = stacks.get(i);
            // Empty stacks are skipped but keep their index, which leaves a blank cell.
            if (stack.isEmpty()) {
                continue;
            }
            // Maps the list index to a cell. For example, i = 10 gives column 1 and row 1, so the
            // cell is at (left + 18, top + 18).
            int cellX = left + i % COLUMNS * CELL;
            int cellY = top + i / COLUMNS * CELL;
            graphics.renderItem(stack, cellX, cellY);
            graphics.renderItemDecorations(this.font, stack, cellX, cellY);
            // The half-open bounds mean a point on a shared edge matches only one cell.
            if (mouseX >= cellX && mouseX < cellX + CELL && mouseY >= cellY && mouseY < cellY + CELL) {
                hovered = stack;
            }
        }
        if (stacks.size() > shown) {
            // The overflow count is drawn just below the third row. For example, 30 stacks show 27
            // cells and report 3 more.
            graphics.drawString(this.font, Component.translatable("gui.stealindims.result.more",
                    stacks.size() - shown), left, top + MAX_ROWS * CELL, ChatFormatting.GRAY.getColor(), true);
        }
        return hovered;
    }

    /**
     * Two tooltip lines: the item name, then its count with the value that LootValueIndex computes
     * for the stack.
     */
    private List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(2);
        lines.add(stack.getHoverName());
        lines.add(Component.translatable("gui.stealindims.result.entry",
                stack.getCount(), RaidClientState.formatValue(LootValueIndex.valueOf(stack))));
        return lines;
    }

    private float ratio() {
        // A required value of zero or less counts as fully met (ratio 1) and avoids dividing by
        // zero. Otherwise 300 submitted of 1000 required gives 0.3.
        return payload.requiredValue() <= 0 ? 1f : (float) payload.submittedValue() / payload.requiredValue();
    }

    private Component difficultyName() {
        // The ordinal selects a RaidDifficulty tier. Out-of-range values such as 7 are shown as
        // the raw number.
        RaidDifficulty[] tiers = RaidDifficulty.values();
        int ordinal = payload.difficultyOrdinal();
        return ordinal >= 0 && ordinal < tiers.length
                ? tiers[ordinal].displayName() : Component.literal(String.valueOf(ordinal));
    }

    /**
     * An in-range unlocked ordinal names the newly unlocked tier. Any other value, such as -1,
     * shows the no-unlock message.
     */
    private Component unlockLabel() {
        RaidDifficulty[] tiers = RaidDifficulty.values();
        int unlocked = payload.unlockedOrdinal();
        if (unlocked >= 0 && unlocked < tiers.length) {
            return Component.translatable("gui.stealindims.result.unlock", tiers[unlocked].displayName());
        }
        return Component.translatable("gui.stealindims.result.no_unlock");
    }
}
