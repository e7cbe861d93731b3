/*
 * Declares the mod's items: a block item for each of six blocks, two plain items with raised
 * rarity, and a spawn egg for the watcher entity. All of them go through one items register that
 * the mod constructor attaches to the mod bus. The creative tab listener reads these holders
 * later.
 */
package com.lorletia.stealindims;

import com.lorletia.stealindims.entity.ModEntities;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(StealInDimsMod.MODID);

    /**
     * registerSimpleBlockItem takes its id from the block holder, so each block item has its
     * block's registry name.
     */
    public static final DeferredItem<BlockItem> RAID_PORTAL = ITEMS.registerSimpleBlockItem(ModBlocks.RAID_PORTAL);

    public static final DeferredItem<BlockItem> TRANSFER_CRATE = ITEMS.registerSimpleBlockItem(ModBlocks.TRANSFER_CRATE);

    public static final DeferredItem<BlockItem> RAID_READY_PAD = ITEMS.registerSimpleBlockItem(ModBlocks.RAID_READY_PAD);

    public static final DeferredItem<BlockItem> RAID_EXIT_PORTAL = ITEMS.registerSimpleBlockItem(ModBlocks.RAID_EXIT_PORTAL);

    public static final DeferredItem<BlockItem> ILLAGER_CRANK = ITEMS.registerSimpleBlockItem(ModBlocks.ILLAGER_CRANK);

    public static final DeferredItem<BlockItem> BOSS_PORTAL = ITEMS.registerSimpleBlockItem(ModBlocks.BOSS_PORTAL);

    /**
     * This is a plain Item with no class of its own, and the rarity only sets the colour of its
     * displayed name.
     */
    public static final DeferredItem<Item> THIEF_MARK = ITEMS.registerSimpleItem("thief_mark",
            new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * RARE gives the name a different colour from THIEF_MARK's UNCOMMON, and the item has no other
     * behaviour here.
     */
    public static final DeferredItem<Item> MASTER_KEY = ITEMS.registerSimpleItem("master_key",
            new Item.Properties().rarity(Rarity.RARE));

    /** Spawns the overworld watcher. */
    public static final DeferredItem<DeferredSpawnEggItem> TOP_EVOKER_SPAWN_EGG = ITEMS.register("top_evoker_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.OVERWORLD_WATCHER, 0x3E4A63, 0xE0B23C,
                    new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * The private constructor blocks instances, because the class only holds static registrations.
     */
    private ModItems() {}
}
