package com.lorletia.stealindims.raid;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Raid progression: the highest difficulty the player has unlocked.
 */
public class RaidProgress implements INBTSerializable<CompoundTag> {
    private static final String TAG_UNLOCKED = "HighestUnlocked";

    private RaidDifficulty highestUnlocked = RaidDifficulty.C;

    public RaidProgress() {}

    public RaidDifficulty highestUnlocked() {
        return highestUnlocked;
    }

    public boolean isUnlocked(RaidDifficulty difficulty) {
        return difficulty.ordinal() <= highestUnlocked.ordinal();
    }

    /** Clearing a level unlocks the next one; returns the new ceiling, or null when nothing changed. */
    @Nullable
    public RaidDifficulty unlockAfter(RaidDifficulty cleared) {
        RaidDifficulty[] ladder = RaidDifficulty.values();
        int next = cleared.ordinal() + 1;
        if (next < ladder.length && ladder[next].ordinal() > highestUnlocked.ordinal()) {
            highestUnlocked = ladder[next];
            return highestUnlocked;
        }
        return null;
    }

    /** Raises the ceiling to the target; returns it, or null when it was already unlocked. */
    @Nullable
    public RaidDifficulty unlockUpTo(RaidDifficulty target) {
        if (target.ordinal() <= highestUnlocked.ordinal()) return null;
        highestUnlocked = target;
        return highestUnlocked;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_UNLOCKED, highestUnlocked.name());
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        highestUnlocked = parse(tag.getString(TAG_UNLOCKED));
    }

    private static RaidDifficulty parse(String name) {
        for (RaidDifficulty difficulty : RaidDifficulty.values()) {
            if (difficulty.name().equals(name)) return difficulty;
        }
        return RaidDifficulty.C;
    }
}
