package com.lorletia.stealindims.raid;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** The host stash behind a raid portal; every change is reported to a listener. */
public class RaidStash extends SimpleContainer {

    private static final int SIZE = 27;

    private Runnable changedListener = () -> {};

    public RaidStash() {
        super(SIZE);
    }

    public void setChangedListener(Runnable listener) {
        this.changedListener = listener;
    }

    /** The backing slot list, for saving and loading. */
    public NonNullList<ItemStack> items() {
        return getItems();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        changedListener.run();
    }
}
