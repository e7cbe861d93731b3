// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Host-side: loads this listener's data from the class path (the real one reloads through a ResourceManager). */
    void reloadFromClasspath();

    default String getName() {
        return getClass().getSimpleName();
    }
}
