/*
 * Drives the client side of a raid through network payloads and checks what the HUD draws and what
 * the result screen shows. Each step sends a status payload to the player, renders a frame and
 * compares its text lines and colours; name tags are read by posting the render event on the game
 * bus. The second test sends result payloads and checks the report's lines, tooltip and item list
 * for a success and a failure. Both tests share one server and the client singleton, so each sets
 * the client's player and clears the screen itself.
 */
package com.lorletia.stealindims.client;

import static com.lorletia.stealindims.example.StealInDimsExample.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.RaidResultPayload;
import com.lorletia.stealindims.net.RaidStatusPayload;

import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class RaidClientTest {

    /**
     * Started once for the class; TestHost loads the mod only once per JVM.
     */
    private static final MinecraftServer SERVER = TestHost.server();
    private static final Minecraft CLIENT = Minecraft.getInstance();

    /**
     * Always lists only the player's own UUID as ready, so that player's tag gets a tick and
     * others' do not. It returns the frame rendered right after the payload arrives.
     */
    private static GuiGraphics status(ServerPlayer player, int remaining, long submitted, long required, int tax,
            int phase, int countdown, int members, boolean inRaid) {
        PacketDistributor.sendToPlayer(player, new RaidStatusPayload(remaining, submitted, required, tax, phase,
                countdown, members, List.of(player.getUUID()), inRaid));
        return CLIENT.renderFrame(-1, -1);
    }

    /**
     * Compares the colour of every drawn text in order, so the formats given must match the number
     * of lines drawn.
     */
    private static void assertColours(GuiGraphics frame, ChatFormatting... formats) {
        assertEquals(List.of(formats).stream().map(ChatFormatting::getColor).toList(),
                frame.drawn.stream().map(GuiGraphics.Text::colour).toList());
    }

    private static String nameTag(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new RenderNameTagEvent(player, player.getName())).getContent().getString();
    }

    // Status payloads drive the HUD lines of each phase and the ready tick; it hides off-raid, under a screen, on F1.
    @Test
    void statusPayloadsDriveTheHudAndNameTags() {
        ServerPlayer player = TestHost.join(SERVER, "Raider");
        ServerPlayer friend = TestHost.join(SERVER, "Friend");
        // Set again because joining the friend made the friend the client's player.
        CLIENT.player = player;
        CLIENT.setScreen(null);
        String hint = text("gui.stealindims.hud.lobby_hint");

        // Two members with only the player ready gives 1/2; the lobby hint follows in gray.
        GuiGraphics lobby = status(player, 1500, 0, 3950, 0, RaidClientState.WAITING, 0, 2, true);
        assertEquals(List.of("Lobby: 1/2 ready", hint), lobby.texts);
        assertColours(lobby, ChatFormatting.YELLOW, ChatFormatting.GRAY);
        assertEquals(player.getName().getString() + " \u2714", nameTag(player));
        assertEquals(friend.getName().getString(), nameTag(friend));

        assertEquals(List.of("Raid starts in 12", hint),
                status(player, 1500, 0, 3950, 0, RaidClientState.COUNTDOWN, 12, 2, true).texts);

        // 125 seconds left formats as 02:05, and values get thousands separators.
        GuiGraphics clock = status(player, 125, 1500, 3950, 0, RaidClientState.STARTED, 0, 1, true);
        assertEquals(List.of("Time left: 02:05", "Value: 1,500 / 3,950"), clock.texts);
        assertColours(clock, ChatFormatting.WHITE, ChatFormatting.AQUA);

        // Negative time switches to an overtime line: -17 shows as -00:17 in red. With 3 members
        // the value line adds a player count and multiplier, turns green once 20,000 meets 17,965,
        // and a nonzero tax adds a gold line.
        GuiGraphics overrun = status(player, -17, 20000, 17965, 2, RaidClientState.STARTED, 0, 3, true);
        assertEquals(List.of("Overtime: -00:17", "Value: 20,000 / 17,965 (3 players, x1.6)", "Teleport tax paid: 2"),
                overrun.texts);
        assertColours(overrun, ChatFormatting.RED, ChatFormatting.GREEN, ChatFormatting.GOLD);
        // The clock is red at 16 seconds left and white at 17, so the threshold lies between them.
        assertEquals(ChatFormatting.RED.getColor(), status(player, 16, 0, 1, 0, 2, 0, 1, true).drawn.get(0).colour());
        assertEquals(ChatFormatting.WHITE.getColor(), status(player, 17, 0, 1, 0, 2, 0, 1, true).drawn.get(0).colour());

        CLIENT.options.hideGui = true;
        assertTrue(CLIENT.renderFrame(-1, -1).texts.isEmpty());
        CLIENT.options.hideGui = false;
        // With a screen open the clock from the last status, 17 seconds, must not be drawn.
        CLIENT.setScreen(new RaidResultScreen(result()));
        assertFalse(CLIENT.renderFrame(-1, -1).texts.contains("Time left: 00:17"));
        CLIENT.setScreen(null);

        // With the in-raid flag false nothing is drawn, and the tick goes even though the player
        // is still in the ready list.
        assertTrue(status(player, 100, 0, 3950, 0, RaidClientState.WAITING, 0, 1, false).texts.isEmpty());
        assertEquals(player.getName().getString(), nameTag(player));
    }

    // The result payload clears the HUD state and opens the report: success and failure, unknown dimension and tier.
    @Test
    void resultPayloadOpensTheReport() {
        ServerPlayer player = TestHost.join(SERVER, "Reporter");
        CLIENT.player = player;
        // An active status is set first so that the result's clearing of it can be seen.
        status(player, 100, 0, 3950, 0, RaidClientState.STARTED, 0, 1, true);

        PacketDistributor.sendToPlayer(player, result());
        assertFalse(RaidClientState.isActive());
        assertInstanceOf(RaidResultScreen.class, CLIENT.screen);
        assertEquals(text("gui.stealindims.result.title"), CLIENT.screen.getTitle().getString());
        // Rendered at (216, 86), unlike the other frames, so that a tooltip appears; 7,000 of
        // 6,450 shows as 109%, tier 1 as B, and 600 and 900 seconds as 10:00 and 15:00.
        GuiGraphics success = CLIENT.renderFrame(216, 86);
        assertTrue(success.texts.containsAll(List.of("Extraction successful", "Overworld - Old Vaults - B",
                "Time: 10:00 (left 15:00)", "Submitted value: 7,000 / 6,450", "Quota: 109%", "You kept all your loot",
                "Equipment lost: 0", "Teleport tax: 2 (value 1,500)", "Unlocked difficulty A", "None")), success.texts.toString());
        assertEquals("Count 3, value 600", success.tooltip.get(1));
        StealInDimsExample.press(CLIENT, "gui.done");
        assertNull(CLIENT.screen);

        // Thirty lost stacks: the failure screen lays out 27 of them and sums up the rest as "+3
        // more".
        List<ItemStack> lost = Collections.nCopies(30, new ItemStack(Items.BONE));
        // An unknown dimension shows its raw id and tier 9 shows as a number; 75 and -30 seconds
        // give 01:15 and -00:30, and 0 of 3,950 gives 0%.
        PacketDistributor.sendToPlayer(player, new RaidResultPayload(ResourceLocation.parse("othermod:void"), "Pit", 9,
                75, -30, 0, 3950, List.of(), List.of(), lost, 0, 0, false, 4));
        GuiGraphics failure = CLIENT.renderFrame(-1, -1);
        assertTrue(failure.texts.containsAll(List.of("Extraction failed", "othermod:void - Pit - 9",
                "Time: 01:15 (left -00:30)", "Submitted value: 0 / 3,950", "Quota: 0%", "The raid loot was lost",
                "Equipment lost: 30", "+3 more", "No new difficulty unlocked")), failure.texts.toString());
        assertEquals(27, failure.items.size());
        CLIENT.setScreen(null);
    }

    private static RaidResultPayload result() {
        return new RaidResultPayload(ResourceLocation.parse("minecraft:overworld"), "Old Vaults", 1, 600, 900, 7000,
                6450, List.of(new ItemStack(Items.DIAMOND, 3)), List.of(new ItemStack(Items.BREAD, 2)), List.of(), 2, 1500,
                true, 2);
    }
}
