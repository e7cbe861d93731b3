/*
 * Carries the end-of-raid summary from server to client: elapsed and remaining time, submitted
 * against required value, three item lists, the teleport tax and the outcome. The buffer holds no
 * field names, so encode and decode must write and read the same fields in the same order and with
 * the same width (var-int, long, boolean, item list). A field added to one side must be added at
 * the matching position in the other.
 */
package com.lorletia.stealindims.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * S→C: the result screen's data.
 */
public record RaidResultPayload(
        ResourceLocation hostDimension,
        String mapName,
        int difficultyOrdinal,
        int elapsedSeconds,
        int remainingSeconds,
        long submittedValue,
        long requiredValue,
        List<ItemStack> submitted,
        List<ItemStack> broughtOut,
        List<ItemStack> equipmentLost,
        int teleportTaxCount,
        long teleportTaxValue,
        boolean success,
        int unlockedOrdinal
) implements CustomPacketPayload {

    public static final Type<RaidResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stealindims", "raid_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RaidResultPayload> STREAM_CODEC = StreamCodec.of(
            RaidResultPayload::encode, RaidResultPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buffer, RaidResultPayload payload) {
        // The host dimension goes first, and decode reads it first.
        buffer.writeResourceLocation(payload.hostDimension);
        buffer.writeUtf(payload.mapName);
        buffer.writeVarInt(payload.difficultyOrdinal);
        buffer.writeVarInt(payload.elapsedSeconds);
        buffer.writeVarInt(payload.remainingSeconds);
        // Values are written as fixed 8-byte longs, while counts and seconds use var-ints.
        buffer.writeLong(payload.submittedValue);
        buffer.writeLong(payload.requiredValue);
        // The optional list codec accepts empty stacks, so empty slots in a list are sent as empty
        // stacks and do not fail encoding.
        ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buffer, payload.submitted);
        ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buffer, payload.broughtOut);
        ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buffer, payload.equipmentLost);
        buffer.writeVarInt(payload.teleportTaxCount);
        buffer.writeLong(payload.teleportTaxValue);
        buffer.writeBoolean(payload.success);
        buffer.writeVarInt(payload.unlockedOrdinal);
    }

    private static RaidResultPayload decode(RegistryFriendlyByteBuf buffer) {
        ResourceLocation host = buffer.readResourceLocation();
        String mapName = buffer.readUtf();
        int difficulty = buffer.readVarInt();
        int elapsed = buffer.readVarInt();
        int remaining = buffer.readVarInt();
        long submittedValue = buffer.readLong();
        long requiredValue = buffer.readLong();
        // Each decoded list is copied into an ArrayList, so the client-side record holds mutable
        // lists.
        List<ItemStack> submitted = new ArrayList<>(ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buffer));
        List<ItemStack> broughtOut = new ArrayList<>(ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buffer));
        List<ItemStack> equipmentLost = new ArrayList<>(ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buffer));
        int taxCount = buffer.readVarInt();
        long taxValue = buffer.readLong();
        boolean success = buffer.readBoolean();
        int unlockedOrdinal = buffer.readVarInt();
        // Argument order follows the record components, which differs from nothing but must stay
        // in step with the reads above.
        return new RaidResultPayload(host, mapName, difficulty, elapsed, remaining, submittedValue,
                requiredValue, submitted, broughtOut, equipmentLost, taxCount, taxValue, success, unlockedOrdinal);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
