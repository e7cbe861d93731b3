package com.lorletia.stealindims.raid;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Item tags driving the raid's rules.
 */
public final class RaidTags {

    /** Items banned from raids. */
    public static final TagKey<Item> BANNED =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("stealindims", "raid_banned"));

    /**
     * Storage items allowed into raids.
     */
    public static final TagKey<Item> ALLOWED_STORAGE =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("stealindims", "allowed_storage"));

    private RaidTags() {
    }
}
