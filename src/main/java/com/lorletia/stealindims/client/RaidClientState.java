package com.lorletia.stealindims.client;

import com.lorletia.stealindims.net.RaidStatusPayload;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Raid status pushed to this client by the server, kept here for the HUD and name tags to read.
 */
public final class RaidClientState {

    public static final int WAITING = 0;
    public static final int COUNTDOWN = 1;
    public static final int STARTED = 2;

    private static boolean active;
    private static int remainingSeconds;
    private static long submittedValue;
    private static long requiredValue;
    private static int teleportTaxCount;
    private static int phase = STARTED;
    private static int countdownSeconds;
    private static int memberCount;
    private static Set<UUID> readyMembers = Set.of();

    private RaidClientState() {}

    public static void applyStatus(RaidStatusPayload payload) {
        active = payload.inRaid();
        remainingSeconds = payload.remainingSeconds();
        submittedValue = payload.submittedValue();
        requiredValue = payload.requiredValue();
        teleportTaxCount = payload.teleportTaxCount();
        phase = payload.phase();
        countdownSeconds = payload.countdownSeconds();
        memberCount = payload.memberCount();
        readyMembers = Set.copyOf(payload.readyMembers());
    }

    /** Resets to the out-of-raid state, hiding the in-raid HUD. */
    public static void clear() {
        active = false;
        remainingSeconds = 0;
        submittedValue = 0;
        requiredValue = 0;
        teleportTaxCount = 0;
        phase = STARTED;
        countdownSeconds = 0;
        memberCount = 0;
        readyMembers = Set.of();
    }

    public static boolean isActive() {
        return active;
    }

    public static int remainingSeconds() {
        return remainingSeconds;
    }

    public static long submittedValue() {
        return submittedValue;
    }

    public static long requiredValue() {
        return requiredValue;
    }

    public static int teleportTaxCount() {
        return teleportTaxCount;
    }

    public static int phase() {
        return phase;
    }

    public static int countdownSeconds() {
        return countdownSeconds;
    }

    public static int memberCount() {
        return memberCount;
    }

    /** The co-op factor for the current party size: 1.0 plus 0.3 per extra member. */
    public static String partyFactor() {
        double factor = 1.0 + 0.3 * (Math.max(1, memberCount) - 1);
        return String.format(Locale.ROOT, "%.1f", factor);
    }

    public static int readyCount() {
        return readyMembers.size();
    }

    public static boolean isReady(UUID playerId) {
        return active && readyMembers.contains(playerId);
    }

    /** Seconds as mm:ss — negative values render as an overrun clock ("-00:17"). */
    public static String formatClock(int seconds) {
        int magnitude = Math.abs(seconds);
        return String.format("%s%02d:%02d", seconds < 0 ? "-" : "", magnitude / 60, magnitude % 60);
    }

    /** A reward/threshold value, thousands-grouped for readability. */
    public static String formatValue(long value) {
        return String.format("%,d", value);
    }

    /** Localised dimension name, with a readable fallback for dimensions without a lang key. */
    public static Component dimensionName(ResourceLocation dimension) {
        String key = "gui.stealindims.dimension." + dimension.getNamespace() + "." + dimension.getPath();
        return Language.getInstance().has(key)
                ? Component.translatable(key)
                : Component.literal(dimension.toString());
    }
}
