// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** The block's name, unless the item has an id of its own (string, redstone). */
    @Override
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null || !id.equals(BuiltInRegistries.ITEM.getKey(this)) ? super.getDescriptionId() : id.toLanguageKey("block");
    }
}
