// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/** The player's slots: 0-35 main (0-8 hotbar), 36-39 armour (feet to head), 40 offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        return true;
    }

    private List<ItemStack> compartment(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public ItemStack getItem(int slot) {
        List<ItemStack> list = slot < 0 ? null : compartment(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        List<ItemStack> list = slot < 0 ? null : compartment(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        List<ItemStack> list = slot < 0 ? null : compartment(slot);
        return list == null ? ItemStack.EMPTY : ContainerHelper.removeItem(list, indexIn(slot), amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        List<ItemStack> list = slot < 0 ? null : compartment(slot);
        return list == null ? ItemStack.EMPTY : ContainerHelper.takeItem(list, indexIn(slot));
    }

    /**
     * Puts the stack into the main slots: onto matching stacks first, then into free slots. The given stack
     * shrinks by what was taken; true when any of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Only the 36 main slots are tried, in index order, unlike the game, which tries the
        // selected hotbar slot and the offhand first.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack here = items.get(i);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int move = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                    if (move > 0) {
                        here.grow(move);
                        stack.shrink(move);
                    }
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(i, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
                }
            }
        }
        return stack.getCount() < before;
    }

    /**
     * The body is empty here, while the game's inventory counts each change.
     */
    @Override
    public void setChanged() {}

    /**
     * Only the owning player passes here, while the game checks instead that the player is within
     * reach of the owner.
     */
    @Override
    public boolean stillValid(Player player) { return player == this.player; }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments) list.clear();
    }
}
