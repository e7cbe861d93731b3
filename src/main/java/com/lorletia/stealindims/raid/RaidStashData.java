package com.lorletia.stealindims.raid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level saved data holding the raid stash. Any change to the stash marks
 * the data dirty so it gets saved.
 */
public class RaidStashData extends SavedData {

    public static final String DATA_NAME = "stealindims_stash";

    private final RaidStash stash = new RaidStash();

    public RaidStashData() {
        stash.setChangedListener(this::setDirty);
    }

    public RaidStash stash() {
        return stash;
    }

    // Writes the stash contents into the tag.
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return ContainerHelper.saveAllItems(tag, stash.items(), registries);
    }

    public static RaidStashData load(CompoundTag tag, HolderLookup.Provider registries) {
        RaidStashData data = new RaidStashData();
        ContainerHelper.loadAllItems(tag, data.stash.items(), registries);
        return data;
    }

    // Loads the stash from the level's data storage, creating it if absent.
    public static RaidStashData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RaidStashData::new, RaidStashData::load),
                DATA_NAME);
    }
}
