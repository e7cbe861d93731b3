package com.lorletia.stealindims.raid;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * One room type's rules and decor: how big the room can be, what it carries and which loot it
 * rolls.
 *
 * @param type     which room this governs
 * @param weight   relative chance against the other drawable types; 0 means it is never drawn
 * @param minW     smallest width
 * @param maxW     largest width
 * @param minD     smallest depth
 * @param maxD     largest depth
 * @param roofed   whether the room has a roof
 * @param props    decoration placed in the room, in the rules {@link Prop} spells out
 * @param lootTier which loot table a loot container in this room rolls, if any
 */
public record MansionRoomSpec(MansionLayout.RoomType type, int weight, int minW, int maxW, int minD,
                              int maxD, boolean roofed, List<Prop> props, LootTier lootTier) {

    /**
     * One piece of decoration this room carries.
     *
     * @param kind   which piece it places
     * @param at     where it goes: {@code "center"}, {@code "walls"} or {@code "corner"}
     * @param height the piece's height value
     */
    public record Prop(String kind, String at, int height) {

        /** Placed in the room's middle. */
        public boolean atCenter() {
            return "center".equals(at);
        }

        /** Placed along the walls. */
        public boolean atWalls() {
            return "walls".equals(at);
        }

        /** Placed in a corner. */
        public boolean atCorner() {
            return "corner".equals(at);
        }
    }

    /** How loot-rich a loot container in the room is: which loot table it rolls. */
    public enum LootTier {
        /** No loot table. */
        NONE,
        /** Blue loot. */
        LOW,
        /** Purple loot. */
        MEDIUM,
        /** Gold loot. */
        HIGH;

        /** The tier's name, lowercase. */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The loot table a loot container in a room of this tier rolls; {@code null} for {@link #NONE}. */
        public @Nullable RaidLootGenerator.Kind kind() {
            return switch (this) {
                case NONE -> null;
                case LOW -> RaidLootGenerator.Kind.BLUE;
                case MEDIUM -> RaidLootGenerator.Kind.PURPLE;
                case HIGH -> RaidLootGenerator.Kind.GOLD;
            };
        }

        /** The tier with the given name, or {@code null} if there is no such tier. */
        public static @Nullable LootTier byId(String id) {
            for (LootTier tier : values()) {
                if (tier.id().equals(id)) {
                    return tier;
                }
            }
            return null;
        }
    }

    /** Whether a room of this size fits the spec's size range: {@code w} by width, {@code d} by depth. */
    public boolean contains(int w, int d) {
        return w >= minW && w <= maxW && d >= minD && d <= maxD;
    }

    /** The types drawn by weight for an ordinary room; the rest are placed by other rules. */
    public boolean drawable() {
        return weight > 0 && type != MansionLayout.RoomType.ENTRANCE
                && type != MansionLayout.RoomType.CORRIDOR
                && type != MansionLayout.RoomType.STAIRWELL
                && type != MansionLayout.RoomType.SUBMISSION
                && type != MansionLayout.RoomType.STATUE;
    }

    /** Whether the room carries a prop of this kind. */
    public boolean hasProp(String kind) {
        for (Prop prop : props) {
            if (prop.kind().equals(kind)) {
                return true;
            }
        }
        return false;
    }

    /** The built-in room table. */
    public static List<MansionRoomSpec> defaults() {
        return List.of(
            new MansionRoomSpec(MansionLayout.RoomType.ENTRANCE, 0, 1, 2, 1, 2, true, List.of(
                prop("chandelier", "center", 4),
                prop("carpet", "center", 0),
                prop("banner", "walls", 4)
            ), LootTier.NONE),
            new MansionRoomSpec(MansionLayout.RoomType.HALL, 5, 2, 4, 2, 3, true, List.of(
                prop("chandelier", "center", 4),
                prop("carpet", "center", 0),
                prop("banner", "walls", 4),
                prop("lantern", "walls", 0)
            ), LootTier.NONE),
            new MansionRoomSpec(MansionLayout.RoomType.CORRIDOR, 0, 1, 1, 1, 3, true, List.of(
                prop("carpet", "center", 0),
                prop("lantern", "walls", 0)
            ), LootTier.NONE),
            new MansionRoomSpec(MansionLayout.RoomType.GUEST, 8, 1, 2, 1, 2, true, List.of(
                prop("bed", "corner", 0),
                prop("wardrobe", "walls", 0),
                prop("carpet", "center", 0),
                prop("lantern", "center", 0)
            ), LootTier.LOW),
            new MansionRoomSpec(MansionLayout.RoomType.LIBRARY, 5, 2, 3, 1, 2, true, List.of(
                prop("bookshelf", "walls", 3),
                prop("enchanting_table", "center", 0),
                prop("hidden_chest", "corner", 0),
                prop("lantern", "center", 0)
            ), LootTier.MEDIUM),
            new MansionRoomSpec(MansionLayout.RoomType.DINING, 5, 1, 2, 2, 2, true, List.of(
                prop("table", "center", 0),
                prop("smoker", "corner", 0),
                prop("barrels", "walls", 0),
                prop("chandelier", "center", 4)
            ), LootTier.MEDIUM),
            new MansionRoomSpec(MansionLayout.RoomType.COUNCIL, 4, 2, 3, 2, 3, true, List.of(
                prop("cartography_table", "center", 0),
                prop("banner", "walls", 4),
                prop("locked_door", "walls", 0),
                prop("bookshelf", "walls", 2)
            ), LootTier.MEDIUM),
            new MansionRoomSpec(MansionLayout.RoomType.CELL, 5, 1, 1, 2, 3, true, List.of(
                prop("bars", "center", 2),
                prop("iron_door", "walls", 0),
                prop("carpet", "corner", 0)
            ), LootTier.LOW),
            new MansionRoomSpec(MansionLayout.RoomType.STORAGE, 7, 1, 2, 1, 1, true, List.of(
                prop("barrels", "walls", 0),
                prop("chest", "corner", 0),
                prop("lantern", "center", 0)
            ), LootTier.HIGH),
            // The courtyard is the one unroofed room.
            new MansionRoomSpec(MansionLayout.RoomType.COURTYARD, 3, 2, 3, 2, 3, false, List.of(
                prop("tree", "center", 5),
                prop("well", "corner", 0)
            ), LootTier.NONE),
            new MansionRoomSpec(MansionLayout.RoomType.STAIRWELL, 0, 1, 1, 1, 1, true, List.of(), LootTier.NONE),
            new MansionRoomSpec(MansionLayout.RoomType.STATUE, 0, 2, 3, 2, 3, true, List.of(
                prop("illager_statue", "center", 7)
            ), LootTier.NONE),
            new MansionRoomSpec(MansionLayout.RoomType.SUBMISSION, 0, 1, 1, 1, 1, true, List.of(), LootTier.NONE)
        );
    }

    private static Prop prop(String kind, String at, int height) {
        return new Prop(kind, at, height);
    }
}
