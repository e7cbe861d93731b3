/*
 * Tests the raid portal block's three uses through the shared server and an in-process client: a
 * right-click opens the raid select screen, a shift right-click opens the stash menu, and inside a
 * raid portals move the player between the safe room and the map. atPortal joins a player, moves
 * them to the wanted level and places a portal at PORTAL if one is not already there. button finds
 * a widget on the client's current screen by part of its label. The client's screen and player are
 * shared across tests, so screens are cleared after each test and the player is switched by hand
 * where a test uses two.
 */
package com.lorletia.stealindims.world;

import static com.lorletia.stealindims.example.StealInDimsExample.nearest;
import static com.lorletia.stealindims.example.StealInDimsExample.press;
import static com.lorletia.stealindims.example.StealInDimsExample.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.client.RaidPortalScreen;
import com.lorletia.stealindims.client.RaidSelectScreen;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.menu.RaidPortalMenu;
import com.lorletia.stealindims.raid.RaidArena;
import com.lorletia.stealindims.raid.RaidDifficulty;
import com.lorletia.stealindims.raid.RaidGeometry;
import com.lorletia.stealindims.raid.RaidSessionManager;
import com.lorletia.stealindims.raid.RaidStashData;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

class RaidPortalTest {

    /**
     * One fixed portal spot serves every level and test; atPortal only places a block if the
     * portal is missing.
     */
    private static final BlockPos PORTAL = new BlockPos(2, 64, 2);

    private final MinecraftServer server = TestHost.server();
    private final Minecraft client = Minecraft.getInstance();

    @AfterEach
    void logoutAll() {
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server::logout);
        // Clearing the screen keeps a screen opened in one test from being seen by the next.
        client.setScreen(null);
    }

    private ServerPlayer atPortal(String name, ServerLevel level) {
        ServerPlayer player = TestHost.join(server, name);
        if (player.serverLevel() != level) {
            player.teleportTo(level, 0.5, 64, 0.5, 0F, 0F);
        }
        if (!level.getBlockState(PORTAL).is(ModBlocks.RAID_PORTAL.get())) {
            player.placeBlock(PORTAL, ModBlocks.RAID_PORTAL.get().defaultBlockState());
        }
        return player;
    }

    private Button button(String part) {
        // Returns the first button whose label contains the text, and fails the test naming the
        // text if none does.
        return client.screen.renderables.stream().filter(w -> w instanceof Button b && b.getMessage().getString().contains(part))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + part));
    }

    @Test // right-click in the overworld: the select screen with maps, locked map, unlocked tiers and the open lobby; the nether: no_raid
    void terminalShowsSelectScreen() {
        ServerPlayer host = atPortal("Hana", server.overworld());
        // Runs as the host with permission level 2; the checks below expect tiers C and B open and
        // A locked afterwards.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(host, 2), "/mojinunlock b");
        host.useBlock(PORTAL);
        assertInstanceOf(RaidSelectScreen.class, client.screen);
        assertTrue(button("Old Vaults").active && button("Mossy Labyrinth").active && button("Woodland Mansion").active);
        assertFalse(button("Sky Halls").active);
        assertTrue(button("Sky Halls").getMessage().getString().endsWith(text("gui.stealindims.select.locked_map")));
        // The labels are matched by substring, so the two spaces before "time" and the "▶ B" form
        // must match the screen's text exactly.
        assertTrue(button("C  time").active && button("B  time").active && button("▶ B").active);
        assertFalse(button("A  time").active);
        assertTrue(button("A  time").getMessage().getString().endsWith(text("gui.stealindims.select.locked")));

        ServerPlayer guest = atPortal("Ivo", server.overworld());
        guest.useBlock(PORTAL);
        press(client, "gui.stealindims.depart");
        assertTrue(RaidSessionManager.isInRaid(guest));
        // The client's player is set back to the host, so the reopened screen belongs to the host
        // and not the guest.
        client.player = host;
        host.useBlock(PORTAL);
        button(text("gui.stealindims.join"));
        // The lobby line is built from the same key and arguments: difficulty C, Old Vaults and
        // one player.
        String lobby = Component.translatable("gui.stealindims.select.lobby", RaidDifficulty.C.displayName(), "Old Vaults", 1).getString();
        // Rendering with the mouse at -1, -1 keeps it off every widget.
        assertTrue(client.renderFrame(-1, -1).texts.contains(lobby));

        client.setScreen(null);
        ServerPlayer nether = atPortal("Nell", server.getLevel(Level.NETHER));
        nether.useBlock(PORTAL);
        assertEquals(text("message.stealindims.no_raid"), TestHost.lastMessage(nether));
        assertNull(client.screen);
    }

    @Test // shift-right-click: RaidPortalMenu over the level's RaidStashData, RaidPortalScreen; stashed items survive save and load
    void shiftClickOpensSavedStash() {
        ServerPlayer player = atPortal("Sora", server.overworld());
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        player.setShiftKeyDown(true);
        player.useBlock(PORTAL);
        assertInstanceOf(RaidPortalScreen.class, client.screen);
        // Quick-moving menu slot 54 must take the three diamonds out of inventory slot 0, as the
        // next check shows.
        assertInstanceOf(RaidPortalMenu.class, player.containerMenu).clicked(54, 0, ClickType.QUICK_MOVE, player);
        assertTrue(player.getInventory().getItem(0).isEmpty());
        RaidStashData data = RaidStashData.get(server.overworld());
        // The dirty flag shows the move marked the stash data for saving.
        assertTrue(data.isDirty());
        // The stash goes through a save and load round trip, and the loaded copy must still hold
        // the diamonds in slot 0.
        RaidStashData loaded = RaidStashData.load(data.save(new CompoundTag(), server.registryAccess()), server.registryAccess());
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 3), loaded.stash().getItem(0)));
    }

    @Test // in a raid: the safe room portal waits for the start, then leads to the map; the map portal and a vault anchor lead back
    void raidPortalsLinkSafeRoomAndMap() {
        ServerPlayer player = atPortal("Remy", server.overworld());
        player.useBlock(PORTAL);
        press(client, "gui.stealindims.depart");
        ServerLevel raid = player.serverLevel();
        RaidGeometry geometry = RaidSessionManager.sessionOf(player).geometry();
        BlockPos safe = RaidArena.safeRoomSpawn();
        player.useBlock(RaidArena.safeRoomAnchor());
        assertEquals(text("message.stealindims.ready_waiting"), TestHost.lastMessage(player));
        // Before the start the anchor only replies with a message, and the player stays on the
        // safe room spawn.
        assertEquals(safe, player.blockPosition());

        player.useBlock(RaidArena.safeRoomReadyPad());
        // 17 × 20 = 340 ticks, 17 seconds at 20 ticks per second, pass before the anchor is used
        // again.
        StealInDimsExample.tick(server, 17 * 20);
        player.useBlock(RaidArena.safeRoomAnchor());
        // Once started, the safe room anchor sends the player to the map spawn.
        assertEquals(geometry.mapSpawn(), player.blockPosition());
        BlockPos vaultAnchor = geometry.vaultAnchor(0);
        assertTrue(raid.getBlockState(vaultAnchor).is(ModBlocks.RAID_PORTAL.get()));
        player.useBlock(vaultAnchor);
        assertEquals(text("message.stealindims.vault_anchor"), TestHost.lastMessage(player));
        assertEquals(safe, player.blockPosition());

        player.useBlock(RaidArena.safeRoomAnchor());
        // After travelling to the map again, the portal within 8 blocks of the player must return
        // them to the safe room in the same raid level.
        player.useBlock(nearest(raid, player.blockPosition(), ModBlocks.RAID_PORTAL.get(), 8));
        assertEquals(safe, player.blockPosition());
        assertSame(raid, player.serverLevel());
    }
}
