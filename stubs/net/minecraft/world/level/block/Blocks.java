// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks the mod and its data name, registered under their real ids (AIR first). */
public class Blocks {
    /**
     * Most blocks here are plain Blocks with no state properties, such as stairs, slabs and
     * fences, whose Minecraft classes carry facing, shape or waterlogged states.
     */
    public static final Block AIR = register("air", Block::new, false);
    public static final Block STONE = register("stone");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block SAND = register("sand");
    public static final Block GRAVEL = register("gravel");
    public static final Block BIRCH_PLANKS = register("birch_planks");
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks");
    public static final Block DARK_OAK_LOG = register("dark_oak_log");
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab");
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs");
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence");
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", DoorBlock::new, true);
    public static final Block IRON_DOOR = register("iron_door", DoorBlock::new, true);
    public static final Block STONE_BRICKS = register("stone_bricks");
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks");
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks");
    public static final Block COPPER_BLOCK = register("copper_block");
    public static final Block BOOKSHELF = register("bookshelf");
    public static final Block GLASS_PANE = register("glass_pane");
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass");
    public static final Block IRON_BARS = register("iron_bars");
    public static final Block RED_CARPET = register("red_carpet");
    public static final Block BLUE_CARPET = register("blue_carpet");
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", Block::new, false);
    public static final Block LANTERN = register("lantern", LanternBlock::new, true);
    public static final Block CHEST = register("chest", ChestBlock::new, true);
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, true);
    public static final Block ENDER_CHEST = register("ender_chest", EnderChestBlock::new, true);
    public static final Block BARREL = register("barrel", BarrelBlock::new, true);
    public static final Block DECORATED_POT = register("decorated_pot");
    public static final Block SPAWNER = register("spawner");
    public static final Block DISPENSER = register("dispenser", DispenserBlock::new, true);
    public static final Block PISTON = register("piston", PistonBaseBlock::new, true);
    public static final Block REDSTONE_WIRE = register("redstone_wire", Block::new, false);
    public static final Block REDSTONE_LAMP = register("redstone_lamp");
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", Block::new, false);
    public static final Block STONE_BUTTON = register("stone_button", ButtonBlock::new, false);
    public static final Block TRIPWIRE = register("tripwire", Block::new, false);
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", TripWireHookBlock::new, false);

    private static Block register(String id) {
        return register(id, Block::new, true);
    }

    /**
     * Only collision is set; Minecraft gives each block its own strength, sound, light and other
     * properties.
     */
    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory, boolean collision) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of();
        if (!collision) {
            properties.noCollission();
        }
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), factory.apply(properties));
    }
}
