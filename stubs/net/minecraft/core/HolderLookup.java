// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

/** Registry lookups; only the Provider is named (handed to save/load of block entities and data). */
public interface HolderLookup<T> {
    /** Access to the registries (implemented by RegistryAccess). */
    interface Provider {
    }
}
