/*
 * Registers the two menu types, for the raid portal and the transfer crate, through a deferred
 * register that the mod constructor attaches to the mod bus.
 */
package com.lorletia.stealindims;

import com.lorletia.stealindims.menu.RaidPortalMenu;
import com.lorletia.stealindims.menu.TransferCrateMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, StealInDimsMod.MODID);

    /**
     * IMenuTypeExtension.create makes a type whose client constructor also receives a buffer, so
     * the server can send extra data when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RaidPortalMenu>> RAID_PORTAL =
            MENUS.register("raid_portal", () -> IMenuTypeExtension.create(RaidPortalMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TransferCrateMenu>> TRANSFER_CRATE =
            MENUS.register("transfer_crate", () -> IMenuTypeExtension.create(TransferCrateMenu::new));

    private ModMenus() {}
}
