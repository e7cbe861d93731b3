/*
 * Sends the data for the raid select terminal from server to client: the host dimension, the
 * highest unlocked difficulty, the map list and an optional lobby snapshot. Maps are written as a
 * count followed by that many fixed six-field entries, and the lobby as a presence flag followed
 * by its fields, so decode can rebuild both without any other framing.
 */
package com.lorletia.stealindims.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C: the select terminal's data.
 *
 * <p>{@code highestUnlocked}: the ordinal of the highest difficulty unlocked so far.
 * {@code maps}: the map list, each entry with its lock flag.
 * {@code lobby}: a snapshot of the current lobby (null if none).
 */
public record RaidSelectInfoPayload(
        ResourceLocation hostDimension,
        int highestUnlocked,
        List<MapEntry> maps,
        LobbyInfo lobby
) implements CustomPacketPayload {

    public static final Type<RaidSelectInfoPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stealindims", "raid_select_info"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RaidSelectInfoPayload> STREAM_CODEC = StreamCodec.of(
            RaidSelectInfoPayload::encode, RaidSelectInfoPayload::decode);

    public record MapEntry(String id, String name, String layout, String form, String size, boolean locked) {

        /** A locked map can't be selected. */
        public boolean selectable() {
            // Simply the inverse of locked.
            return !locked;
        }
    }

    public record LobbyInfo(int difficultyOrdinal, String mapId, int memberCount) {
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RaidSelectInfoPayload payload) {
        buffer.writeResourceLocation(payload.hostDimension);
        buffer.writeVarInt(payload.highestUnlocked);
        // The count tells decode how many entries follow; with two maps the buffer holds 2, then
        // twice five strings and a boolean.
        buffer.writeVarInt(payload.maps.size());
        for (MapEntry map : payload.maps) {
            buffer.writeUtf(map.id());
            buffer.writeUtf(map.name());
            buffer.writeUtf(map.layout());
            buffer.writeUtf(map.form());
            buffer.writeUtf(map.size());
            buffer.writeBoolean(map.locked());
        }
        // A presence flag lets lobby be null: false is written alone, and true is followed by the
        // three lobby fields.
        buffer.writeBoolean(payload.lobby != null);
        if (payload.lobby != null) {
            buffer.writeVarInt(payload.lobby.difficultyOrdinal());
            buffer.writeUtf(payload.lobby.mapId());
            buffer.writeVarInt(payload.lobby.memberCount());
        }
    }

    private static RaidSelectInfoPayload decode(RegistryFriendlyByteBuf buffer) {
        ResourceLocation hostDimension = buffer.readResourceLocation();
        int highestUnlocked = buffer.readVarInt();
        int count = buffer.readVarInt();
        List<MapEntry> maps = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the five reads fill id, name, layout,
            // form and size in the order encode wrote them.
            maps.add(new MapEntry(buffer.readUtf(), buffer.readUtf(), buffer.readUtf(),
                    buffer.readUtf(), buffer.readUtf(), buffer.readBoolean()));
        }
        // The flag is read first; the three lobby reads happen only when it is true, matching the
        // write side.
        LobbyInfo lobby = buffer.readBoolean()
                ? new LobbyInfo(buffer.readVarInt(), buffer.readUtf(), buffer.readVarInt()) : null;
        // List.copyOf makes the decoded map list unmodifiable.
        return new RaidSelectInfoPayload(hostDimension, highestUnlocked, List.copyOf(maps), lobby);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
