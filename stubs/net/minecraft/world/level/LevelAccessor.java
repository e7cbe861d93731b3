// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}