/*
 * Defines a custom packet with no fields, so its type alone carries the meaning: encode writes
 * nothing, decode builds a fresh empty record, and type() returns TYPE with the
 * "stealindims:transfer_crate" id.
 */
package com.lorletia.stealindims.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: "send me to the ending room, with my loot". Carries no data.
 */
public record TransferCratePayload() implements CustomPacketPayload {

    public static final Type<TransferCratePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stealindims", "transfer_crate"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransferCratePayload> STREAM_CODEC =
            StreamCodec.of(TransferCratePayload::encode, TransferCratePayload::decode);

    /**
     * Writing zero bytes is enough because the record has no components, and decode reads none
     * back.
     */
    private static void encode(RegistryFriendlyByteBuf buf, TransferCratePayload p) {}

    private static TransferCratePayload decode(RegistryFriendlyByteBuf buf) {
        return new TransferCratePayload();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
