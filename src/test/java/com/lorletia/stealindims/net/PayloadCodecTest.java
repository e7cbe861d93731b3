package com.lorletia.stealindims.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModItems;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.raid.RaidLootMark;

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

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(SERVER.registryAccess());
        codec.encode(buffer, payload);
        T decoded = codec.decode(buffer);
        assertThrows(IndexOutOfBoundsException.class, buffer::readByte, "bytes left over");
        return decoded;
    }

    // Status, select info (lobby null and set) and result payloads round-trip every field.
    @Test
    void clientBoundPayloadsKeepEveryField() {
        RaidStatusPayload status = new RaidStatusPayload(-17, 123_456_789_012L, 6_450L, 3, 1, 12, 4,
                List.of(UUID.randomUUID(), UUID.randomUUID()), true);
        assertEquals(status, roundTrip(RaidStatusPayload.STREAM_CODEC, status));
        RaidStatusPayload idle = new RaidStatusPayload(0, 0, 0, 0, 2, 0, 0, List.of(), false);
        assertEquals(idle, roundTrip(RaidStatusPayload.STREAM_CODEC, idle));

        List<RaidSelectInfoPayload.MapEntry> maps = List.of(
                new RaidSelectInfoPayload.MapEntry("old_vaults", "Old Vaults", "grid", "enclosed_dungeon", "medium", false),
                new RaidSelectInfoPayload.MapEntry("sky_halls", "Sky Halls", "sky_islands", "tower", "large", true));
        RaidSelectInfoPayload withLobby = new RaidSelectInfoPayload(ResourceLocation.parse("minecraft:the_nether"), 2,
                maps, new RaidSelectInfoPayload.LobbyInfo(3, "sky_halls", 5));
        assertEquals(withLobby, roundTrip(RaidSelectInfoPayload.STREAM_CODEC, withLobby));
        RaidSelectInfoPayload noLobby = new RaidSelectInfoPayload(ResourceLocation.parse("minecraft:overworld"), 0,
                List.of(), null);
        RaidSelectInfoPayload decodedNoLobby = roundTrip(RaidSelectInfoPayload.STREAM_CODEC, noLobby);
        assertNull(decodedNoLobby.lobby());
        assertEquals(noLobby, decodedNoLobby);

        ItemStack marked = new ItemStack(Items.DIAMOND, 3);
        RaidLootMark.mark(marked);
        RaidResultPayload result = new RaidResultPayload(ResourceLocation.parse("minecraft:the_end"), "Woodland Mansion",
                3, 601, -42, 17_000L, 17_965L, List.of(marked, new ItemStack(Items.BREAD, 7)),
                List.of(new ItemStack(ModItems.MASTER_KEY.get())), List.of(new ItemStack(Items.IRON_INGOT, 2)),
                5, 250L, false, -1);
        RaidResultPayload decoded = roundTrip(RaidResultPayload.STREAM_CODEC, result);
        assertEquals(List.of(result.hostDimension(), result.mapName(), 3, 601, -42, 17_000L, 17_965L, 5, 250L, false, -1),
                List.of(decoded.hostDimension(), decoded.mapName(), decoded.difficultyOrdinal(), decoded.elapsedSeconds(),
                        decoded.remainingSeconds(), decoded.submittedValue(), decoded.requiredValue(),
                        decoded.teleportTaxCount(), decoded.teleportTaxValue(), decoded.success(), decoded.unlockedOrdinal()));
        assertStacks(result.submitted(), decoded.submitted());
        assertStacks(result.broughtOut(), decoded.broughtOut());
        assertStacks(result.equipmentLost(), decoded.equipmentLost());
        assertTrue(RaidLootMark.isMarked(decoded.submitted().get(0)));
        RaidResultPayload success = new RaidResultPayload(ResourceLocation.parse("minecraft:overworld"), "", 0, 0, 0,
                0, 0, List.of(), List.of(), List.of(), 0, 0, true, 1);
        RaidResultPayload decodedSuccess = roundTrip(RaidResultPayload.STREAM_CODEC, success);
        assertTrue(decodedSuccess.success());
        assertEquals(1, decodedSuccess.unlockedOrdinal());
    }

    // Start-raid and transfer-crate payloads round-trip.
    @Test
    void serverBoundPayloadsKeepEveryField() {
        StartRaidPayload start = new StartRaidPayload(2, "mossy_labyrinth");
        assertEquals(start, roundTrip(StartRaidPayload.STREAM_CODEC, start));
        assertEquals(new TransferCratePayload(), roundTrip(TransferCratePayload.STREAM_CODEC, new TransferCratePayload()));
    }

    private static void assertStacks(List<ItemStack> expected, List<ItemStack> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(ItemStack.matches(expected.get(i), actual.get(i)), expected.get(i) + " vs " + actual.get(i));
        }
    }
}
