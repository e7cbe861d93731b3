package com.lorletia.stealindims.raid;

import com.lorletia.stealindims.StealInDimsConfig;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** The four raid difficulty tiers. */
public enum RaidDifficulty {

    C(1_500,  0.50f, 6, 1,  3_950),
    B(1_500,  0.35f, 7, 1,  6_450),
    A(1_500,  0.25f, 8, 2, 13_065),
    S(1_800,  0.00f, 9, 2, 17_965);

    /** How long the raid timer runs, in seconds. */
    private final int timeLimitSeconds;

    /** Fraction of the player's equipment kept. */
    private final float equipmentKeepRatio;

    /** Multiplier for this tier's container counts. */
    private final int containerUnits;
    /** Gold container units for this tier. */
    private final int goldUnits;

    /** Minimum value required for this tier's extraction. */
    private final long requiredValue;

    RaidDifficulty(int timeLimitSeconds, float equipmentKeepRatio, int containerUnits, int goldUnits, long requiredValue) {
        this.timeLimitSeconds = timeLimitSeconds;
        this.equipmentKeepRatio = equipmentKeepRatio;
        this.containerUnits = containerUnits;
        this.goldUnits = goldUnits;
        this.requiredValue = requiredValue;
    }

    public int timeLimitSeconds() {
        return timeLimitSeconds;
    }

    public float equipmentKeepRatio() {
        return equipmentKeepRatio;
    }

    public int containerUnits() {
        return containerUnits;
    }

    public int goldUnits() {
        return goldUnits;
    }

    /** Per-category container counts, scaled by the tier's container units. */
    public int[] containerCounts() {
        int u = containerUnits;
        return new int[]{6 * u, 4 * u, 4 * u, 3 * u, goldUnits * u};
    }

    public long requiredValue() {
        return requiredValue;
    }

    /** Every tier but S is always playable; S only when the config allows it. */
    public boolean playable() {
        return this != S || StealInDimsConfig.sDifficultyPlayable();
    }

    /** Only the S tier has a boss. */
    public boolean hasBoss() {
        return this == S;
    }

    public Component displayName() {
        return Component.translatable("difficulty.stealindims." + name().toLowerCase(Locale.ROOT));
    }

    /** A short display tag ("C".."S") -- plain {@code name()}, named so callers don't sprinkle {@code .name()}. */
    public String shortName() {
        return name();
    }
}
