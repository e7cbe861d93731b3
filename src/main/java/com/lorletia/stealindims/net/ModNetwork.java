/*
 * Registers the raid network payloads under one protocol version: two client-to-server requests
 * that act on the sending player through RaidSessionManager, and three server-to-client payloads
 * passed to RaidClientPayloadHandler. Every handler wraps its work in enqueueWork, so the session
 * or screen code runs on the main game thread and not on the network thread that decoded the
 * payload.
 */
package com.lorletia.stealindims.net;

import com.lorletia.stealindims.client.RaidClientPayloadHandler;
import com.lorletia.stealindims.raid.RaidSessionManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Payload registration and dispatch. */
public final class ModNetwork {

    /**
     * The registrar is opened with this version, which NeoForge compares between the two sides, so
     * a change to any payload's wire layout goes together with a new value here.
     */
    private static final String VERSION = "1";

    private ModNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);

        // Difficulty ordinal and map id are forwarded to startRaid exactly as the client sent
        // them.
        registrar.playToServer(StartRaidPayload.TYPE, StartRaidPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The pattern match ignores the request when the context has no ServerPlayer,
                    // so nothing is started without one.
                    if (context.player() instanceof ServerPlayer player) {
                        RaidSessionManager.startRaid(player, payload.difficultyOrdinal(), payload.mapId());
                    }
                }));

        registrar.playToServer(TransferCratePayload.TYPE, TransferCratePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // Acts only on the sending player; the payload carries no other data.
                        RaidSessionManager.transferAllMarked(player);
                    }
                }));

        registrar.playToClient(RaidSelectInfoPayload.TYPE, RaidSelectInfoPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> RaidClientPayloadHandler.onSelectInfo(payload)));

        registrar.playToClient(RaidStatusPayload.TYPE, RaidStatusPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> RaidClientPayloadHandler.onStatus(payload)));

        registrar.playToClient(RaidResultPayload.TYPE, RaidResultPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> RaidClientPayloadHandler.onResult(payload)));
    }
}
