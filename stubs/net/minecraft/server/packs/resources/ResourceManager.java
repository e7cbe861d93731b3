// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.server.packs.resources;

/** The data packs' resources; the mod only passes it on (the stand-in reads the class path instead). */
public interface ResourceManager {
    ResourceManager EMPTY = new ResourceManager() {};
}
