// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = Set.copyOf(loaded);
    }

    /** Null until the host calls {@link #setLoaded}, as early in loading. */
    public static ModList get() {
        return instance;
    }

    /** Host-side: the ids of the loaded mods (null: back to no list, as early in loading). */
    public static void setLoaded(Set<String> modIds) {
        instance = modIds == null ? null : new ModList(modIds);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
