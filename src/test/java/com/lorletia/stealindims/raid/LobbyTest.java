/*
 * Walks the path from the overworld raid portal to a started raid: the terminal screen's depart
 * and join buttons, the server's checks on StartRaidPayload, the ready-pad countdown and the
 * config switch that closes S difficulty. atTerminal makes sure the portal block stands at PORTAL
 * and right-clicks it, which opens the screen that press then clicks. The server and the portal
 * block persist between tests, so the AfterEach hook logs everyone out and clears the client
 * screen, leaving no session or screen behind for the next test.
 */
package com.lorletia.stealindims.raid;

import static com.lorletia.stealindims.example.StealInDimsExample.nearest;
import static com.lorletia.stealindims.example.StealInDimsExample.press;
import static com.lorletia.stealindims.example.StealInDimsExample.text;
import static com.lorletia.stealindims.example.StealInDimsExample.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.client.RaidClientState;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.StartRaidPayload;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.PacketDistributor;

class LobbyTest {

    /**
     * The portal is placed at this spot on first need and reused by later tests.
     */
    private static final BlockPos PORTAL = new BlockPos(2, 64, 2);

    private final MinecraftServer server = TestHost.server();
    private final Minecraft client = Minecraft.getInstance();

    @AfterEach
    void logoutAll() {
        // The list is copied first because each logout removes a player from the list being
        // walked.
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server::logout);
        // Clearing the screen stops the next test's press from acting on a screen left open here.
        client.setScreen(null);
    }

    /** A player who joined and right-clicked the overworld raid portal. */
    private ServerPlayer atTerminal(String name) {
        ServerPlayer player = TestHost.join(server, name);
        // The block survives between tests, so it is placed only when it is not there yet.
        if (!server.overworld().getBlockState(PORTAL).is(ModBlocks.RAID_PORTAL.get())) {
            player.placeBlock(PORTAL, ModBlocks.RAID_PORTAL.get().defaultBlockState());
        }
        player.useBlock(PORTAL);
        return player;
    }

    private void send(ServerPlayer player, RaidDifficulty difficulty, String mapId) {
        // sendToServer takes no player, so the client player is switched first to make the packet
        // act for this one.
        client.player = player;
        PacketDistributor.sendToServer(new StartRaidPayload(difficulty.ordinal(), mapId));
    }

    private static String message(String key, Object... args) {
        return Component.translatable("message.stealindims." + key, args).getString();
    }

    @Test // depart: arena built, session opened, traps deployed, player in the safe room; a second player joins the open lobby
    void departOpensLobbyAndSecondPlayerJoins() {
        ServerPlayer first = atTerminal("Ada");
        // Departing with the screen's defaults gives difficulty C on the old_vaults map.
        press(client, "gui.stealindims.depart");
        ServerLevel raid = server.getLevel(RaidDimensions.OVERWORLD_RAID);
        RaidSession session = RaidSessionManager.sessionOf(first);
        assertSame(raid, first.serverLevel());
        assertEquals(RaidArena.safeRoomSpawn(), first.blockPosition());
        assertEquals(RaidSession.Phase.WAITING, session.phase());
        assertEquals(RaidDifficulty.C, session.difficulty());
        assertEquals("old_vaults", session.map().id());
        assertTrue(raid.getBlockState(RaidArena.safeRoomReadyPad()).is(ModBlocks.RAID_READY_PAD.get()));
        assertTrue(raid.getBlockState(session.geometry().vaultCrate(0)).is(ModBlocks.TRANSFER_CRATE.get()));
        // A trap shows up as an oak pressure plate within 96 blocks of the map spawn.
        assertNotNull(nearest(raid, session.geometry().mapSpawn(), Blocks.OAK_PRESSURE_PLATE, 96), "no trap deployed");

        ServerPlayer second = atTerminal("Ben");
        // A second player at the terminal presses join, which seats them in the lobby already open
        // rather than in a new session.
        press(client, "gui.stealindims.join");
        assertSame(session, RaidSessionManager.sessionOf(second));
        assertEquals(2, session.playerCount());
        assertSame(raid, second.serverLevel());
    }

    @Test // the server refuses a locked tier, an unknown map id and an out-of-range tier; the player stays home
    void startRefusesLockedTierAndUnknownMap() {
        ServerPlayer player = TestHost.join(server, "Cid");
        send(player, RaidDifficulty.A, "old_vaults");
        // A new player has only the lowest tier, so A is refused with its display name in the
        // message.
        assertEquals(message("difficulty_locked", RaidDifficulty.A.displayName()), TestHost.lastMessage(player));
        send(player, RaidDifficulty.C, "no_such_map");
        assertEquals(message("unknown_map"), TestHost.lastMessage(player));
        int shown = player.messages.size();
        // Tier ordinal 7 is out of range and is dropped without any message, so the message count
        // is unchanged.
        PacketDistributor.sendToServer(new StartRaidPayload(7, "old_vaults"));
        assertEquals(shown, player.messages.size());
        assertFalse(RaidSessionManager.isInRaid(player));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
    }

    @Test // ready pad: banned items refuse, all ready starts 16 s, a toggle cancels, the end starts the raid; then already_in_raid, lobby_closed
    void readyPadCountsDownAndStartsRaid() {
        ServerPlayer dora = atTerminal("Dora");
        press(client, "gui.stealindims.depart");
        ServerPlayer eli = atTerminal("Eli");
        press(client, "gui.stealindims.join");
        RaidSession session = RaidSessionManager.sessionOf(dora);
        ServerLevel raid = dora.serverLevel();
        BlockPos pad = RaidArena.safeRoomReadyPad();

        // A shulker box anywhere in the inventory, here slot 5, makes the pad refuse to mark the
        // player ready.
        eli.getInventory().setItem(5, new ItemStack(Items.SHULKER_BOX));
        eli.useBlock(pad);
        assertEquals(message("ready_banned"), TestHost.lastMessage(eli));
        assertFalse(session.isReady(eli.getUUID()));
        eli.getInventory().setItem(5, ItemStack.EMPTY);

        // One of two players ready keeps the lobby WAITING; the second ready starts the 16 s
        // countdown, pressing again cancels it and names who did, and a third press starts it
        // again.
        dora.useBlock(pad);
        assertEquals(RaidSession.Phase.WAITING, session.phase());
        eli.useBlock(pad);
        assertEquals(message("countdown_started", 16), TestHost.lastMessage(dora));
        eli.useBlock(pad);
        assertEquals(RaidSession.Phase.WAITING, session.phase());
        assertEquals(message("countdown_cancelled", eli.getDisplayName()), TestHost.lastMessage(dora));
        eli.useBlock(pad);
        assertEquals(RaidSession.Phase.COUNTDOWN, session.phase());

        // After 15 s the raid has not started and the client mirrors the COUNTDOWN phase; 2 s more
        // make 17 s, past the 16 s countdown.
        tick(server, 15 * 20);
        assertEquals(RaidSession.Phase.COUNTDOWN, session.phase());
        assertEquals(RaidClientState.COUNTDOWN, RaidClientState.phase());
        tick(server, 2 * 20);
        assertEquals(RaidSession.Phase.STARTED, session.phase());
        assertEquals(message("raid_started"), TestHost.lastMessage(eli));
        assertTrue(raid.getAllEntities().stream().anyMatch(e -> e instanceof Mob && e.getTags().contains(RaidSpawner.RAID_MOB_TAG)));
        assertEquals(RaidClientState.STARTED, RaidClientState.phase());
        assertEquals(2, RaidClientState.memberCount());

        // Once started, a seated player gets already_in_raid and a newcomer gets lobby_closed and
        // stays out.
        send(dora, RaidDifficulty.C, "old_vaults");
        assertEquals(message("already_in_raid"), TestHost.lastMessage(dora));
        ServerPlayer late = TestHost.join(server, "Fay");
        send(late, RaidDifficulty.C, "old_vaults");
        assertEquals(message("lobby_closed"), TestHost.lastMessage(late));
        assertFalse(RaidSessionManager.isInRaid(late));
    }

    @Test // sDifficultyPlayable=false: S refused by the server and shown under construction, inactive, on the select screen
    void sDifficultyClosedByConfig() {
        ModContainer container = StealInDimsExample.load();
        // The finally block reloads with no overrides, so the other tests run with the default
        // config.
        container.loadConfigs(Map.of("sDifficultyPlayable", false));
        try {
            ServerPlayer player = TestHost.join(server, "Gus");
            // S is unlocked for this player first, so the refusals below come from the config
            // switch and not from a locked tier.
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 2), "/mojinunlock s");
            player.placeBlock(PORTAL, ModBlocks.RAID_PORTAL.get().defaultBlockState());
            player.useBlock(PORTAL);
            // The S button is found by its label; it is shown but inactive, with the
            // under-construction text at the end of its label.
            Button s = client.screen.renderables.stream().filter(w -> w instanceof Button b
                    && b.getMessage().getString().contains("S  time")).map(Button.class::cast).findFirst().orElseThrow();
            assertFalse(s.active);
            assertTrue(s.getMessage().getString().endsWith(text("gui.stealindims.select.under_construction")));
            // Sending the packet directly, past the inactive button, is still refused by the
            // server.
            send(player, RaidDifficulty.S, "old_vaults");
            assertEquals(message("difficulty_not_playable", RaidDifficulty.S.displayName()), TestHost.lastMessage(player));
            assertFalse(RaidSessionManager.isInRaid(player));
        } finally {
            container.loadConfigs(Map.of());
        }
    }
}
