// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.world.level.block.Block;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of());

    public BlockIgnoreProcessor(List<Block> toIgnore) {
    }
}
