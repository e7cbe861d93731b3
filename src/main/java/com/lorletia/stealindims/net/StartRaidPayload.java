/*
 * Sends an int and a string as a custom packet: STREAM_CODEC joins encode and decode, and type()
 * returns TYPE, whose "stealindims:start_raid" id tells this payload apart from others.
 */
package com.lorletia.stealindims.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: "begin a raid with this difficulty and map".
 */
public record StartRaidPayload(int difficultyOrdinal, String mapId) implements CustomPacketPayload {

    public static final Type<StartRaidPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stealindims", "start_raid"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StartRaidPayload> STREAM_CODEC =
            StreamCodec.of(StartRaidPayload::encode, StartRaidPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buf, StartRaidPayload p) {
        // Write order must match the read order in decode, since neither value is tagged; as a
        // VarInt, a small value like 2 takes one byte.
        buf.writeVarInt(p.difficultyOrdinal);
        buf.writeUtf(p.mapId);
    }

    private static StartRaidPayload decode(RegistryFriendlyByteBuf buf) {
        return new StartRaidPayload(buf.readVarInt(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
