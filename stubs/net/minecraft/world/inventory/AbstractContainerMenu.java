// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    /** Host-side: the client's copy of this menu, kept in step by broadcastChanges (the game sends packets). */
    public void setRemote(@Nullable AbstractContainerMenu remote) {
        this.remote = remote;
        broadcastChanges();
    }

    /** Copies the slots that differ, and the carried stack, to the client's menu. */
    public void broadcastChanges() {
        if (remote == null) return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            Slot theirs = remote.slots.get(i);
            ItemStack mine = slots.get(i).getItem();
            if (!ItemStack.matches(theirs.getItem(), mine)) theirs.container.setItem(theirs.getContainerSlot(), mine.copy());
        }
        remote.carried = carried.copy();
    }

    /** Host-side clicks: PICKUP swaps or merges the carried stack with the slot, QUICK_MOVE shift-clicks. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Outside clicks, such as the game's -999 that drops the carried stack, are ignored here,
        // and click types other than PICKUP and QUICK_MOVE do nothing, unlike the game.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP) {
            // The button is ignored, so a right click, which in the game takes half the slot or
            // places one item, acts here as a left click.
            ItemStack inSlot = slot.getItem();
            if (carried.isEmpty()) {
                if (slot.mayPickup(player)) carried = slot.remove(inSlot.getCount());
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int move = Math.min(carried.getCount(), slot.getMaxStackSize(carried) - inSlot.getCount());
                    inSlot.grow(move);
                    carried.shrink(move);
                    slot.setChanged();
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    carried = inSlot;
                }
            }
        }
    }

    /** Merges the stack into slots [start, end) (into matching stacks first, then empty slots). */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                ItemStack here = slot.getItem();
                if (pass == 0 && stack.isStackable() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int move = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (move > 0) {
                        here.grow(move);
                        stack.shrink(move);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Closing: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            if (!carried.isEmpty()) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }
}
