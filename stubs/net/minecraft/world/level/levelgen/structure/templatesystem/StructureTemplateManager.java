// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Holds no templates: the game's structure files are not part of the stand-in. */
public class StructureTemplateManager {
    /** No template is known, so this gives a new empty one (size zero). */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        return new StructureTemplate();
    }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.empty();
    }
}
