/*
 * Holds the eighteen block ids that a mansion is built and furnished from, grouped as floor, wall,
 * roof and detail materials. A palette comes either from defaults, a fixed dark oak and
 * cobblestone set, or from from, which spreads a raid palette's three blocks over every slot. Each
 * literal id passes through id, which parses it into a ResourceLocation.
 */
package com.lorletia.stealindims.raid;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The materials a mansion is furnished from.
 */
public record MansionPalette(
        // Floor
        ResourceLocation floor,
        ResourceLocation floorAlt,
        // Wall
        ResourceLocation plank,
        ResourceLocation log,
        ResourceLocation base,
        ResourceLocation plaster,
        ResourceLocation trim,
        // Roof
        ResourceLocation roof,
        ResourceLocation roofSlab,
        // Details
        ResourceLocation window,
        ResourceLocation carpet,
        ResourceLocation shelf,
        ResourceLocation banner,
        ResourceLocation fence,
        ResourceLocation bars,
        ResourceLocation lantern,
        ResourceLocation door,
        ResourceLocation nose
) {
    public static MansionPalette defaults() {
        // The arguments are positional and must follow the record's component order; here floor
        // and nose share dark oak planks, and floorAlt and base share cobblestone.
        return new MansionPalette(
                id("minecraft:dark_oak_planks"),
                id("minecraft:cobblestone"),
                id("minecraft:dark_oak_planks"),
                id("minecraft:dark_oak_log"),
                id("minecraft:cobblestone"),
                id("minecraft:birch_planks"),
                id("minecraft:mossy_stone_bricks"),
                id("minecraft:dark_oak_stairs"),
                id("minecraft:dark_oak_slab"),
                id("minecraft:glass_pane"),
                id("minecraft:red_carpet"),
                id("minecraft:bookshelf"),
                id("minecraft:white_wall_banner"),
                id("minecraft:dark_oak_fence"),
                id("minecraft:iron_bars"),
                id("minecraft:lantern"),
                id("minecraft:dark_oak_door"),
                id("minecraft:dark_oak_planks")
        );
    }

    /**
     * The mansion dressed in a raid's own palette: floors from its floor block,
     * structure from its wall block and details from its accent block.
     */
    public static MansionPalette from(RaidTheme.RaidPalette palette) {
        // Each slot takes one of three blocks: floor and floorAlt take the floor block; plank,
        // log, base, plaster, roof, shelf, fence, bars and door take the wall block; trim,
        // roofSlab, window, carpet, banner, lantern and nose take the accent block. Some detail
        // slots therefore use the wall block, not the accent block.
        return new MansionPalette(
                palette.floor(),
                palette.floor(),
                palette.wall(),
                palette.wall(),
                palette.wall(),
                palette.wall(),
                palette.accent(),
                palette.wall(),
                palette.accent(),
                palette.accent(),
                palette.accent(),
                palette.wall(),
                palette.accent(),
                palette.wall(),
                palette.wall(),
                palette.accent(),
                palette.wall(),
                palette.accent());
    }

    /**
     * The blocks that give the default mansion its look.
     */
    public static List<ResourceLocation> IDENTITY = List.of(
            id("minecraft:dark_oak_log"),
            id("minecraft:cobblestone"),
            id("minecraft:birch_planks"),
            id("minecraft:glass_pane"));

    /**
     * Parsing goes through ResourceLocation.parse, which throws on a malformed id, so a bad
     * literal fails when this is first called, or during class initialisation for IDENTITY.
     */
    private static ResourceLocation id(String value) {
        return ResourceLocation.parse(value);
    }
}
