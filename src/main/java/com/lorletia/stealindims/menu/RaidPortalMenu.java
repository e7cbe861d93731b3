/*
 * Menu over the portal stash and the player inventory, used on both sides: the server wraps the
 * real RaidStash, while the client builds an empty one that sync fills. Slots are added stash
 * first, at indices 0–26 for 27 slots, then the main inventory at 27–53 and the hotbar at 54–62.
 * quickMoveStack relies on this order to tell the two ranges apart.
 */
package com.lorletia.stealindims.menu;

import com.lorletia.stealindims.ModMenus;
import com.lorletia.stealindims.raid.RaidStash;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The host stash opened from a raid portal: the stash rows, then the player inventory. */
public class RaidPortalMenu extends AbstractContainerMenu {

    private final RaidStash stash;

    // Client side: the slots are filled by the server's sync, a local stash of the same size holds them.
    public RaidPortalMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The buffer is not read; the client's stash takes the default size, which must equal the
        // server's for slot indices to line up.
        this(containerId, inventory, new RaidStash());
    }

    public RaidPortalMenu(int containerId, Inventory inventory, RaidStash stash) {
        super(ModMenus.RAID_PORTAL.get(), containerId);
        this.stash = stash;
        // 27 / 9 = 3 rows; slots past the last full row would get no Slot.
        int rows = stash.getContainerSize() / 9;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(stash, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        // 31 + 3 × 18 = 85, so the main grid starts at y 85 and the hotbar at 85 + 58 = 143.
        addPlayerInventory(inventory, 31 + rows * 18);
    }

    private void addPlayerInventory(Inventory inventory, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main grid; the hotbar, 0–8, is added after it.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, top + 58));
        }
    }

    // Shift-click: stash to inventory (hotbar last), inventory to stash.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        int stashSlots = stash.getContainerSize();
        if (index < stashSlots) {
            // With reverse set to true, moveItemStackTo walks the player range from its end, so
            // the hotbar slots, added last, are tried before the main grid.
            if (!moveItemStackTo(stack, stashSlots, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, stashSlots, false)) {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks stack in place: an emptied slot is cleared, a leftover is marked
        // changed, and the copy taken before the move is returned.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return stash.stillValid(player);
    }
}
