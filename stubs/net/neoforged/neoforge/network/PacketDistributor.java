// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * One process holds both sides: a payload is encoded with its codec, decoded again, and handed to the
 * handler registered for it, with the player of the receiving side's context.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(true, Minecraft.getInstance().player, payload);
        for (CustomPacketPayload p : payloads) deliver(true, Minecraft.getInstance().player, p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(false, player, payload);
        for (CustomPacketPayload p : payloads) deliver(false, player, p);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean toServer, Player player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (reg == null || reg.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + "bound payload registered for " + payload.type().id());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(player.registryAccess());
        reg.codec().encode(buf, payload);
        CustomPacketPayload received = (CustomPacketPayload) reg.codec().decode(buf);
        reg.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // The task runs at once on the calling thread, while NeoForge queues it to run on
                // the main game thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
