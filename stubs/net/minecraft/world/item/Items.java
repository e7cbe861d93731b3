// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod, its data and the host name: each block's item under the block's id, then plain items. */
public class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item BIRCH_PLANKS = block(Blocks.BIRCH_PLANKS);
    public static final Item DARK_OAK_PLANKS = block(Blocks.DARK_OAK_PLANKS);
    public static final Item DARK_OAK_LOG = block(Blocks.DARK_OAK_LOG);
    public static final Item DARK_OAK_SLAB = block(Blocks.DARK_OAK_SLAB);
    public static final Item DARK_OAK_STAIRS = block(Blocks.DARK_OAK_STAIRS);
    public static final Item DARK_OAK_FENCE = block(Blocks.DARK_OAK_FENCE);
    public static final Item DARK_OAK_DOOR = block(Blocks.DARK_OAK_DOOR);
    public static final Item IRON_DOOR = block(Blocks.IRON_DOOR);
    public static final Item STONE_BRICKS = block(Blocks.STONE_BRICKS);
    public static final Item MOSSY_STONE_BRICKS = block(Blocks.MOSSY_STONE_BRICKS);
    public static final Item DEEPSLATE_BRICKS = block(Blocks.DEEPSLATE_BRICKS);
    public static final Item COPPER_BLOCK = block(Blocks.COPPER_BLOCK);
    public static final Item BOOKSHELF = block(Blocks.BOOKSHELF);
    public static final Item GLASS_PANE = block(Blocks.GLASS_PANE);
    public static final Item BLUE_STAINED_GLASS = block(Blocks.BLUE_STAINED_GLASS);
    public static final Item IRON_BARS = block(Blocks.IRON_BARS);
    public static final Item RED_CARPET = block(Blocks.RED_CARPET);
    public static final Item BLUE_CARPET = block(Blocks.BLUE_CARPET);
    public static final Item LANTERN = block(Blocks.LANTERN);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item TRAPPED_CHEST = block(Blocks.TRAPPED_CHEST);
    public static final Item ENDER_CHEST = block(Blocks.ENDER_CHEST);
    public static final Item BARREL = block(Blocks.BARREL);
    public static final Item DECORATED_POT = block(Blocks.DECORATED_POT);
    public static final Item SPAWNER = block(Blocks.SPAWNER);
    public static final Item DISPENSER = block(Blocks.DISPENSER);
    public static final Item PISTON = block(Blocks.PISTON);
    public static final Item REDSTONE_LAMP = block(Blocks.REDSTONE_LAMP);
    public static final Item OAK_PRESSURE_PLATE = block(Blocks.OAK_PRESSURE_PLATE);
    public static final Item STONE_BUTTON = block(Blocks.STONE_BUTTON);
    public static final Item TRIPWIRE_HOOK = block(Blocks.TRIPWIRE_HOOK);
    public static final Item REDSTONE = block("redstone", Blocks.REDSTONE_WIRE);
    public static final Item STRING = block("string", Blocks.TRIPWIRE);
    public static final Item ARROW = item("arrow", 64);
    public static final Item IRON_INGOT = item("iron_ingot", 64);
    public static final Item GOLD_INGOT = item("gold_ingot", 64);
    public static final Item COPPER_INGOT = item("copper_ingot", 64);
    public static final Item IRON_NUGGET = item("iron_nugget", 64);
    public static final Item GOLD_NUGGET = item("gold_nugget", 64);
    public static final Item DIAMOND = item("diamond", 64);
    public static final Item EMERALD = item("emerald", 64);
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", 64);
    public static final Item COAL = item("coal", 64);
    public static final Item QUARTZ = item("quartz", 64);
    public static final Item AMETHYST_SHARD = item("amethyst_shard", 64);
    public static final Item NETHERITE_SCRAP = item("netherite_scrap", 64);
    public static final Item NETHERITE_INGOT = item("netherite_ingot", 64);
    public static final Item GLOWSTONE_DUST = item("glowstone_dust", 64);
    public static final Item BLAZE_ROD = item("blaze_rod", 64);
    public static final Item GHAST_TEAR = item("ghast_tear", 64);
    public static final Item NETHER_STAR = item("nether_star", 64);
    public static final Item SHULKER_SHELL = item("shulker_shell", 64);
    public static final Item CHORUS_FRUIT = item("chorus_fruit", 64);
    public static final Item DRAGON_BREATH = item("dragon_breath", 64);
    public static final Item ECHO_SHARD = item("echo_shard", 64);
    public static final Item PRISMARINE_SHARD = item("prismarine_shard", 64);
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", 64);
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane", 64);
    /**
     * These food items have no food properties here, while in the real game they can be eaten.
     */
    public static final Item APPLE = item("apple", 64);
    public static final Item BREAD = item("bread", 64);
    public static final Item COOKED_BEEF = item("cooked_beef", 64);
    /**
     * Rarity stays common here, while the real golden apples have a higher rarity.
     */
    public static final Item GOLDEN_APPLE = item("golden_apple", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple", 64);
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle", 64);
    public static final Item BOOK = item("book", 64);
    public static final Item PAPER = item("paper", 64);
    public static final Item ROTTEN_FLESH = item("rotten_flesh", 64);
    public static final Item BONE = item("bone", 64);
    public static final Item GUNPOWDER = item("gunpowder", 64);
    public static final Item SPIDER_EYE = item("spider_eye", 64);
    public static final Item ENDER_PEARL = item("ender_pearl", 16);
    /**
     * This stacks to 16 here, while the real eye of ender stacks to 64.
     */
    public static final Item ENDER_EYE = item("ender_eye", 16);
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", 1);
    /**
     * This stacks to 1 here, while the real name tag stacks to 64.
     */
    public static final Item NAME_TAG = item("name_tag", 1);
    public static final Item SADDLE = item("saddle", 1);
    public static final Item BUNDLE = item("bundle", 1);
    /**
     * This is a plain item here, while the real shulker box is the item of a placeable block.
     */
    public static final Item SHULKER_BOX = item("shulker_box", 1);
    /**
     * These weapons and tools are plain items stacking to one, with no durability or attack
     * attributes, unlike the real ones.
     */
    public static final Item IRON_SWORD = item("iron_sword", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item BOW = item("bow", 1);
    public static final Item CROSSBOW = item("crossbow", 1);
    public static final Item SHIELD = item("shield", 1);

    private static Item block(Block block) {
        return block(BuiltInRegistries.BLOCK.getKey(block).getPath(), block);
    }

    private static Item block(String id, Block block) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id),
                new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String id, int maxStackSize) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id),
                new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
