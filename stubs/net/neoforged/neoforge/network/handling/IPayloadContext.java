// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the client's own player on the client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
