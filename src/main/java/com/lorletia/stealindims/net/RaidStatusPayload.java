/*
 * Sends one status snapshot from server to client that serves both the in-raid HUD and the lobby
 * panel, with inRaid telling the receiver which view it is for. Every field is written in both
 * cases, so the layout never depends on inRaid. Ready members are sent as a count followed by that
 * many UUIDs, and encode and decode must keep the same field order.
 */
package com.lorletia.stealindims.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C: the HUD's data and the lobby panel's data ({@code inRaid} tells them apart).
 *
 * <p>{@code readyMembers}: the uuids of the members who are ready.
 */
public record RaidStatusPayload(
        int remainingSeconds,
        long submittedValue,
        long requiredValue,
        int teleportTaxCount,
        int phase,
        int countdownSeconds,
        int memberCount,
        List<UUID> readyMembers,
        boolean inRaid
) implements CustomPacketPayload {

    public static final Type<RaidStatusPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stealindims", "raid_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RaidStatusPayload> STREAM_CODEC = StreamCodec.of(
            RaidStatusPayload::encode, RaidStatusPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buffer, RaidStatusPayload payload) {
        buffer.writeVarInt(payload.remainingSeconds);
        buffer.writeLong(payload.submittedValue);
        buffer.writeLong(payload.requiredValue);
        buffer.writeVarInt(payload.teleportTaxCount);
        buffer.writeVarInt(payload.phase);
        buffer.writeVarInt(payload.countdownSeconds);
        buffer.writeVarInt(payload.memberCount);
        // The size prefix tells decode how many UUIDs to read; an empty list writes just 0.
        buffer.writeVarInt(payload.readyMembers.size());
        for (UUID uuid : payload.readyMembers) {
            buffer.writeUUID(uuid);
        }
        // inRaid comes last, so the receiver knows which view the data is for only after every
        // other field has been read.
        buffer.writeBoolean(payload.inRaid);
    }

    private static RaidStatusPayload decode(RegistryFriendlyByteBuf buffer) {
        int remainingSeconds = buffer.readVarInt();
        long submittedValue = buffer.readLong();
        long requiredValue = buffer.readLong();
        int teleportTaxCount = buffer.readVarInt();
        int phase = buffer.readVarInt();
        int countdownSeconds = buffer.readVarInt();
        int memberCount = buffer.readVarInt();
        // This count only sizes the loop below and is not stored; memberCount is a separate field.
        int readyCount = buffer.readVarInt();
        List<UUID> readyMembers = new ArrayList<>(readyCount);
        for (int i = 0; i < readyCount; i++) {
            readyMembers.add(buffer.readUUID());
        }
        boolean inRaid = buffer.readBoolean();
        // List.copyOf makes the ready list unmodifiable, and the argument order must match the
        // record components.
        return new RaidStatusPayload(remainingSeconds, submittedValue, requiredValue, teleportTaxCount,
                phase, countdownSeconds, memberCount, List.copyOf(readyMembers), inRaid);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
