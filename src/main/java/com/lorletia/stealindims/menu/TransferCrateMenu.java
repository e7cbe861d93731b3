/*
 * Menu over two crate zones and the player inventory, used on both sides. The server passes the
 * session's zones, while the client builds empty ones of the session sizes for sync to fill. The
 * zones are laid out in consecutive rows, personal first, and their slots take consecutive menu
 * indices, followed by the 27 main inventory slots and the 9 hotbar slots. quickMoveStack treats
 * every index before the inventory as crate.
 */
package com.lorletia.stealindims.menu;

import com.lorletia.stealindims.ModMenus;
import com.lorletia.stealindims.raid.RaidCrateZone;
import com.lorletia.stealindims.raid.RaidSession;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The transfer crate: the player's personal zone (first three rows), the session's public storage
 * (next six rows), then the player inventory.
 */
public class TransferCrateMenu extends AbstractContainerMenu {

    private final RaidCrateZone personal;
    private final RaidCrateZone publicStorage;

    // Client side: local zones of the session's sizes, filled by the server's sync.
    public TransferCrateMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The buffer is not read; both sides must use these RaidSession sizes for slot indices to
        // line up.
        this(containerId, inventory, new RaidCrateZone(RaidSession.PERSONAL_ZONE_SIZE),
                new RaidCrateZone(RaidSession.PUBLIC_STORAGE_SIZE));
    }

    public TransferCrateMenu(int containerId, Inventory inventory, RaidCrateZone personal, RaidCrateZone publicStorage) {
        super(ModMenus.TRANSFER_CRATE.get(), containerId);
        this.personal = personal;
        this.publicStorage = publicStorage;
        // The personal zone's row count becomes the public zone's first row, and the total sets
        // where the inventory goes.
        int rows = addZone(personal, 0);
        rows += addZone(publicStorage, rows);
        // For example, 3 + 6 rows give 31 + 9 × 18 = 193 for the main grid, with the hotbar at
        // 251.
        addPlayerInventory(inventory, 31 + rows * 18);
    }

    /** Adds a zone's slots from the given row on; returns its row count. */
    private int addZone(Container zone, int firstRow) {
        // Integer division: a size that is not a multiple of 9 leaves its partial last row without
        // slots.
        int rows = zone.getContainerSize() / 9;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                // Container indices restart at 0 in each zone; only the screen row is shifted by
                // firstRow. Example: firstRow 3, row 0, col 2 is zone slot 2, drawn at x 44, y 72.
                addSlot(new Slot(zone, col + row * 9, 8 + col * 18, 18 + (firstRow + row) * 18));
            }
        }
        return rows;
    }

    private void addPlayerInventory(Inventory inventory, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, top + 58));
        }
    }

    // Shift-click: crate to inventory (hotbar last), inventory to the personal zone, then the public storage.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Both zones form one target range. moveItemStackTo first tops up matching stacks anywhere
        // in it, public storage included, and then fills empty slots from the first personal slot
        // onward.
        int crateSlots = personal.getContainerSize() + publicStorage.getContainerSize();
        if (index < crateSlots) {
            if (!moveItemStackTo(stack, crateSlots, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, crateSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while both zones accept the player.
        return personal.stillValid(player) && publicStorage.stillValid(player);
    }
}
