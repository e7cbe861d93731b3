/*
 * Builds a panel of coloured lines from the client raid state on every frame and draws it centred
 * at the top. The phase picks the lines: a ready count while waiting, a countdown, and otherwise
 * the clock, the value progress and an optional tax count. Every phase except STARTED also adds a
 * hint line. The panel is sized to the widest line and the number of lines, and the background is
 * filled before each line is drawn with a shadow.
 */
package com.lorletia.stealindims.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The in-raid HUD: a live clock and the submitted value against the required value, drawn
 * centred at the top of the screen. Hidden with the rest of the UI (F1), behind any open
 * screen, and outside a raid.
 */
public final class RaidHudOverlay {

    /**
     * At 16 seconds or fewer remaining, and this includes negative overrun values, the clock turns
     * red.
     */
    private static final int URGENT_SECONDS = 16;
    /**
     * ARGB with alpha 0x80, so the panel is half-transparent black.
     */
    private static final int BACKGROUND = 0x80000000;
    private static final int PADDING = 4;
    private static final int LINE_HEIGHT = 10;
    private static final int TOP_MARGIN = 4;

    private RaidHudOverlay() {}

    public static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.screen != null || !RaidClientState.isActive()) {
            return;
        }
        Font font = mc.font;

        // The clock + threshold lines are dropped during lobby and countdown
        // (the raid hasn't started) — only the phase-appropriate line shows.
        List<Line> lines = new ArrayList<>(3);
        // The default branch covers STARTED and any other phase value not matched above, and those
        // other values also get the hint line below.
        switch (RaidClientState.phase()) {
            case RaidClientState.WAITING -> lines.add(new Line(
                    Component.translatable("gui.stealindims.hud.lobby",
                            RaidClientState.readyCount(), RaidClientState.memberCount()),
                    ChatFormatting.YELLOW.getColor()));
            case RaidClientState.COUNTDOWN -> lines.add(new Line(
                    Component.translatable("gui.stealindims.hud.countdown", RaidClientState.countdownSeconds()),
                    ChatFormatting.GREEN.getColor()));
            default -> {
                lines.add(new Line(clockLine(), clockColor()));
                lines.add(new Line(thresholdLine(), thresholdColor()));
                // The tax line only appears once the count is above zero, so a raid with no
                // teleport tax shows two lines.
                if (RaidClientState.teleportTaxCount() > 0) {
                    lines.add(new Line(
                            Component.translatable("gui.stealindims.hud.tax", RaidClientState.teleportTaxCount()),
                            ChatFormatting.GOLD.getColor()));
                }
            }
        }
        // Every phase before the start gets the lobby hint line.
        if (RaidClientState.phase() != RaidClientState.STARTED) {
            lines.add(new Line(Component.translatable("gui.stealindims.hud.lobby_hint"),
                    ChatFormatting.GRAY.getColor()));
        }

        int panelWidth = 0;
        for (Line line : lines) {
            panelWidth = Math.max(panelWidth, font.width(line.text()));
        }
        panelWidth += PADDING * 2;
        int panelHeight = lines.size() * LINE_HEIGHT + PADDING * 2;
        int left = (guiGraphics.guiWidth() - panelWidth) / 2;
        int top = TOP_MARGIN;

        // The fill comes first so the text drawn after it sits on top of the background.
        guiGraphics.fill(left, top, left + panelWidth, top + panelHeight, BACKGROUND);
        int textY = top + PADDING;
        int textX = left + PADDING;
        for (Line line : lines) {
            guiGraphics.drawString(font, line.text(), textX, textY, line.colour(), true);
            textY += LINE_HEIGHT;
        }
    }

    private static Component clockLine() {
        // Negative seconds select the overrun translation key, and the same number is formatted in
        // either case.
        int seconds = RaidClientState.remainingSeconds();
        return Component.translatable(
                seconds < 0 ? "gui.stealindims.hud.clock_overrun" : "gui.stealindims.hud.clock",
                RaidClientState.formatClock(seconds));
    }

    private static Component thresholdLine() {
        String value = RaidClientState.formatValue(RaidClientState.submittedValue());
        String threshold = RaidClientState.formatValue(RaidClientState.requiredValue());
        // A single member, or a count of zero, uses the short key, while a party's key also
        // receives the member count and the party factor.
        if (RaidClientState.memberCount() <= 1) {
            return Component.translatable("gui.stealindims.hud.value", value, threshold);
        }
        return Component.translatable("gui.stealindims.hud.value_party",
                value, threshold, RaidClientState.memberCount(), RaidClientState.partyFactor());
    }

    private static int clockColor() {
        ChatFormatting colour = RaidClientState.remainingSeconds() <= URGENT_SECONDS
                ? ChatFormatting.RED
                : ChatFormatting.WHITE;
        return colour.getColor();
    }

    private static int thresholdColor() {
        // The line is green once the submitted value reaches the requirement, including when the
        // two are equal, and aqua while it is below.
        ChatFormatting colour = RaidClientState.submittedValue() >= RaidClientState.requiredValue()
                ? ChatFormatting.GREEN
                : ChatFormatting.AQUA;
        return colour.getColor();
    }

    private record Line(Component text, int colour) {}
}
