/*
 * Checks, in a single test, that starting the mod through the example entry point leaves every
 * registration in place. That covers blocks with their block items, plain items, block entities,
 * the boss entity and its health, menus, the progress attachment, creative-tab contents, payloads,
 * the dimension theme, the unlock command, the raid dimension's place guard and the client
 * screens, renderer, HUD and name tag. Two helpers build mod-namespaced ids and read back what the
 * mod adds to a creative tab. A player is joined first because the attachment, place-event, HUD
 * and name-tag checks all need one.
 */
package com.lorletia.stealindims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.client.TopEvokerGeoRenderer;
import com.lorletia.stealindims.entity.ModEntities;
import com.lorletia.stealindims.entity.OverworldWatcher;
import com.lorletia.stealindims.entity.TopEvokerAnimatable;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.RaidStatusPayload;
import com.lorletia.stealindims.raid.RaidDifficulty;
import com.lorletia.stealindims.raid.RaidDimensions;
import com.lorletia.stealindims.raid.RaidThemeRegistry;
import com.lorletia.stealindims.world.IllagerCrankBlockEntity;
import com.lorletia.stealindims.world.RaidPortalBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {

    /**
     * Every registry lookup below goes through this, so each check compares against the mod's own
     * namespace and not the game's.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(StealInDimsMod.MODID, path);
    }

    /**
     * Posts a fresh tab-building event for one tab key on the mod's own bus and maps the entries
     * to items. The result holds only what the mod's listeners added, in the order they added it.
     */
    private static List<Item> tab(ModContainer container, ResourceKey<CreativeModeTab> key) {
        return container.getEventBus().post(new BuildCreativeModeTabContentsEvent(key)).getEntries().stream()
                .map(ItemStack::getItem).toList();
    }

    // The mod's start fills the registries, tabs, payloads, config, data, command, server events and client hooks.
    @Test
    void startRegistersEverything() {
        // TestHost.join also makes this player the client's player, which the HUD and name-tag
        // checks at the end rely on.
        MinecraftServer server = StealInDimsExample.start();
        ModContainer container = StealInDimsExample.load();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Loader");

        // This list's order is also the expected order of the functional-blocks tab below, so a
        // new block must be added here at its tab position.
        List<String> blocks = List.of("raid_portal", "transfer_crate", "raid_ready_pad", "raid_exit_portal",
                "illager_crank", "boss_portal");
        // Each block must resolve to something other than AIR, and its same-named item must be a
        // BlockItem wrapping that very block instance; a plain item under the name fails the cast.
        for (String name : blocks) {
            Block block = BuiltInRegistries.BLOCK.get(id(name));
            assertFalse(block == Blocks.AIR, name);
            assertSame(block, ((BlockItem) BuiltInRegistries.ITEM.get(id(name))).getBlock(), name);
        }
        for (String name : List.of("thief_mark", "master_key", "top_evoker_spawn_egg")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(name)), name);
        }
        // Placing with flag 3 and reading back the same position checks that each block creates
        // its own block entity type.
        level.setBlock(new BlockPos(3, 64, 3), ModBlocks.RAID_PORTAL.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(5, 64, 3), ModBlocks.ILLAGER_CRANK.get().defaultBlockState(), 3);
        assertInstanceOf(RaidPortalBlockEntity.class, level.getBlockEntity(new BlockPos(3, 64, 3)));
        assertInstanceOf(IllagerCrankBlockEntity.class, level.getBlockEntity(new BlockPos(5, 64, 3)));
        assertSame(ModEntities.OVERWORLD_WATCHER.get(), BuiltInRegistries.ENTITY_TYPE.get(id("overworld_watcher")));
        // create(level) builds the boss without adding it to the world, which is enough to read
        // its 220 max health.
        OverworldWatcher boss = ModEntities.OVERWORLD_WATCHER.get().create(level);
        assertInstanceOf(TopEvokerAnimatable.class, boss);
        assertEquals(220.0F, boss.getMaxHealth());
        assertTrue(BuiltInRegistries.MENU.containsKey(id("raid_portal")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("transfer_crate")));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(id("raid_progress")));
        // A newly joined player's progress attachment reports tier C as the highest unlocked.
        assertEquals(RaidDifficulty.C, player.getData(ModAttachments.RAID_PROGRESS).highestUnlocked());

        // Tabs are compared as whole ordered lists, so an extra or reordered item fails, and the
        // combat tab must get nothing from the mod.
        assertEquals(blocks.stream().map(name -> BuiltInRegistries.ITEM.get(id(name))).toList(),
                tab(container, CreativeModeTabs.FUNCTIONAL_BLOCKS));
        assertEquals(List.of(ModItems.THIEF_MARK.get(), ModItems.MASTER_KEY.get()), tab(container, CreativeModeTabs.INGREDIENTS));
        assertEquals(List.of(ModItems.TOP_EVOKER_SPAWN_EGG.get()), tab(container, CreativeModeTabs.SPAWN_EGGS));
        assertEquals(List.of(), tab(container, CreativeModeTabs.COMBAT));

        for (String payload : List.of("start_raid", "transfer_crate", "raid_select_info", "raid_status", "raid_result")) {
            assertTrue(PayloadRegistrar.REGISTERED.containsKey(id(payload)), payload);
        }

        assertNotNull(RaidThemeRegistry.themeFor(Level.OVERWORLD));
        assertTrue(server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .anyMatch(node -> node.getName().equals("mojinunlock")));
        ServerLevel raid = server.getLevel(RaidDimensions.OVERWORLD_RAID);
        // Placing stone in the raid dimension as the player must come back cancelled, so building
        // there is blocked.
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(raid, BlockPos.ZERO.above(64),
                Blocks.STONE.defaultBlockState(), player)).isCanceled());

        assertTrue(MenuScreens.SCREENS.containsKey(ModMenus.RAID_PORTAL.get()));
        assertTrue(MenuScreens.SCREENS.containsKey(ModMenus.TRANSFER_CRATE.get()));
        assertInstanceOf(TopEvokerGeoRenderer.class, EntityRenderersEvent.RENDERERS.get(ModEntities.OVERWORLD_WATCHER.get())
                .create(new EntityRendererProvider.Context()));
        // Sends a status with phase 0, one member and the player's UUID as the ready list, then
        // checks the HUD's lobby line and the tick appended to the player's name tag.
        PacketDistributor.sendToPlayer(player, new RaidStatusPayload(0, 0, 0, 0, 0, 0, 1, List.of(player.getUUID()), true));
        assertEquals("Lobby: 1/1 ready", Minecraft.getInstance().renderFrame(-1, -1).texts.get(0));
        assertEquals("Loader \u2714",
                NeoForge.EVENT_BUS.post(new RenderNameTagEvent(player, player.getName())).getContent().getString());
    }
}
