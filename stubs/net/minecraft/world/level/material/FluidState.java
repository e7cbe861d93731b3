// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.material;

/** No fluids in the stand-in: every state is empty. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() {
        return true;
    }
}