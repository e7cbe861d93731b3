/*
 * Round-trips each network payload through its stream codec and checks that decoding reads exactly
 * the bytes encoding wrote. The sample values include negative ints, large longs, UUID and
 * item-stack lists, booleans and a payload with no fields.
 */
package com.lorletia.stealindims.net;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorletia.stealindims.TestHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    private static final MinecraftServer SERVER = TestHost.server();

    /**
     * The buffer wraps the server's registry access because RegistryFriendlyByteBuf carries it for
     * registry-backed values such as item stacks. The decoded value is thrown away; only the
     * leftover bytes are checked.
     */
    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(SERVER.registryAccess());
        codec.encode(buffer, payload);
        codec.decode(buffer);
        // Reading one more byte must throw, which proves decode reached the end of what encode
        // wrote.
        assertThrows(IndexOutOfBoundsException.class, buffer::readByte, "bytes left over by " + payload);
    }

    // The job tests read back every field of each payload; none checks that decoding reads all that encoding wrote.
    @Test
    void everyPayloadIsReadToItsLastByte() {
        roundTrip(RaidStatusPayload.STREAM_CODEC, new RaidStatusPayload(-17, 123_456_789_012L, 6_450L, 3, 1, 12, 4,
                List.of(UUID.randomUUID(), UUID.randomUUID()), true));
        roundTrip(RaidSelectInfoPayload.STREAM_CODEC, new RaidSelectInfoPayload(ResourceLocation.parse("minecraft:the_nether"), 2,
                List.of(new RaidSelectInfoPayload.MapEntry("sky_halls", "Sky Halls", "sky_islands", "tower", "large", true)),
                new RaidSelectInfoPayload.LobbyInfo(3, "sky_halls", 5)));
        roundTrip(RaidResultPayload.STREAM_CODEC, new RaidResultPayload(ResourceLocation.parse("minecraft:the_end"),
                "Woodland Mansion", 3, 601, -42, 17_000L, 17_965L, List.of(new ItemStack(Items.DIAMOND, 3)),
                List.of(new ItemStack(Items.BREAD, 7)), List.of(new ItemStack(Items.IRON_INGOT, 2)), 5, 250L, false, -1));
        roundTrip(StartRaidPayload.STREAM_CODEC, new StartRaidPayload(2, "mossy_labyrinth"));
        // A payload with no fields passes only if its encoding leaves nothing that its decoding
        // does not read.
        roundTrip(TransferCratePayload.STREAM_CODEC, new TransferCratePayload());
    }
}
