package com.lorletia.stealindims.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** One zone of a transfer crate: a player's personal zone or the session's public storage. */
public class RaidCrateZone extends SimpleContainer {

    public RaidCrateZone(int size) {
        super(size);
    }

    /**
     * Takes the whole stack, merging into matching stacks first, then into free slots. When it
     * does not fit entirely nothing is moved and false is returned. The given stack is left as is.
     */
    public boolean insert(ItemStack stack) {
        int limit = stack.getMaxStackSize();
        int room = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack held = getItem(slot);
            if (held.isEmpty()) {
                room += limit;
            } else if (ItemStack.isSameItemSameComponents(held, stack)) {
                room += Math.max(0, limit - held.getCount());
            }
        }
        if (room < stack.getCount()) {
            return false;
        }

        ItemStack rest = stack.copy();
        for (int slot = 0; slot < getContainerSize() && !rest.isEmpty(); slot++) {
            ItemStack held = getItem(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, rest)) {
                int moved = Math.min(rest.getCount(), limit - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    rest.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < getContainerSize() && !rest.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, rest.split(limit));
            }
        }
        setChanged();
        return true;
    }

    /** Copies of the non-empty stacks, in slot order. */
    public List<ItemStack> snapshot() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) {
                stacks.add(stack.copy());
            }
        }
        return stacks;
    }
}
