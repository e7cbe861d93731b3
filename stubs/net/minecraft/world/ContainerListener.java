// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
