// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A byte buffer that knows the registries (payloads are encoded into it). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    /** Host-side: an empty buffer. */
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
}
