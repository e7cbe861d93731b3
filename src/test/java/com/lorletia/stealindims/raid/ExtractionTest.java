/*
 * Checks the transfer crate and the exit portal, and supplies the raider and loot helpers that
 * DeathAndReturnTest also uses. raider drives the real flow (optional unlock command,
 * StartRaidPayload, ready pad, countdown ticks), so each test begins in a started session. loot
 * puts marked stacks in given slots and count totals an item split by its mark. The tests then
 * move loot through the crate screen or its payload, leave by the exit portal and read the outcome
 * from the inventory, the progress attachment and the rendered result screen.
 */
package com.lorletia.stealindims.raid;

import static com.lorletia.stealindims.TestHost.lastMessage;
import static com.lorletia.stealindims.example.StealInDimsExample.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.ModAttachments;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.client.RaidResultScreen;
import com.lorletia.stealindims.client.TransferCrateScreen;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.menu.TransferCrateMenu;
import com.lorletia.stealindims.net.StartRaidPayload;
import com.lorletia.stealindims.net.TransferCratePayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExtractionTest {

    private static MinecraftServer SERVER;

    @BeforeAll
    static void start() {
        SERVER = TestHost.server();
    }

    /** A player who opened a lobby of the given tier and readied up until the raid started. */
    static ServerPlayer raider(MinecraftServer server, String name, int tier) {
        ServerPlayer player = TestHost.join(server, name);
        if (tier > 0) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 2),
                    "/mojinunlock " + RaidDifficulty.values()[tier].name().toLowerCase());
        }
        // sendToServer takes no player argument, so the packet acts for the player the test client
        // currently holds, which here must be the one just joined.
        PacketDistributor.sendToServer(new StartRaidPayload(tier, "mossy_labyrinth"));
        player.useBlock(RaidArena.safeRoomReadyPad());
        // 330 ticks covers the 16 s countdown (320 ticks) with 10 to spare; one player readying
        // alone is enough to start it.
        StealInDimsExample.tick(server, 330);
        assertEquals(RaidSession.Phase.STARTED, RaidSessionManager.sessionOf(player).phase());
        return player;
    }

    /** Puts marked raid loot into the inventory slots [from, to). */
    static void loot(ServerPlayer player, int from, int to, Item item, int count) {
        for (int slot = from; slot < to; slot++) {
            ItemStack stack = new ItemStack(item, count);
            RaidLootMark.mark(stack);
            player.getInventory().setItem(slot, stack);
        }
    }

    private static int count(ServerPlayer player, Item item, boolean marked) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Only stacks whose mark state equals marked are counted, so marked and unmarked
            // totals of one item stay apart.
            total += stack.is(item) && RaidLootMark.isMarked(stack) == marked ? stack.getCount() : 0;
        }
        return total;
    }

    private static List<String> screenText() {
        // Renders the current screen once and returns the strings it drew.
        return Minecraft.getInstance().renderFrame(-1, -1).texts;
    }

    @Test // job 12: the crate's "transfer all" fills the personal zone highest value first, spills, rejects
    void transferAllFromTheCrateScreen() {
        ServerPlayer player = raider(SERVER, "Crate", 0);
        RaidSession session = RaidSessionManager.sessionOf(player);
        player.useBlock(RaidArena.safeRoomCrate());
        assertInstanceOf(TransferCrateMenu.class, player.containerMenu);
        assertInstanceOf(TransferCrateScreen.class, Minecraft.getInstance().screen);
        // With no marked loot the button only reports nothing_to_submit.
        StealInDimsExample.press(Minecraft.getInstance(), "gui.stealindims.crate.transfer_all");
        assertEquals(text("message.stealindims.nothing_to_submit"), lastMessage(player));

        loot(player, 0, 27, Items.COAL, 64);
        // 27 coal stacks and one netherite ingot make 28 stacks, one more than the personal zone
        // takes.
        loot(player, 27, 28, Items.NETHERITE_INGOT, 1);
        StealInDimsExample.press(Minecraft.getInstance(), "gui.stealindims.crate.transfer_all");
        // The netherite goes in first as the more valuable item, so 27 stacks fill the personal
        // zone and the one stack left over, a coal stack, spills into public storage.
        assertTrue(player.messages.contains("[action bar] "
                + Component.translatable("message.stealindims.transferred", 27).getString()));
        assertEquals(Component.translatable("message.stealindims.transferred_public", 1).getString(), lastMessage(player));
        assertTrue(session.personalZone(player.getUUID()).snapshot().stream().anyMatch(s -> s.is(Items.NETHERITE_INGOT)));
        assertEquals(1, session.publicStorage().snapshot().size());
        assertTrue(session.publicStorage().getItem(0).is(Items.COAL));
        assertEquals(0, count(player, Items.COAL, true) + count(player, Items.NETHERITE_INGOT, true));

        // 36 more coal stacks take public storage from 1 to 37 stacks; 18 bread stacks then fill
        // it to 54, and the one bread stack with no room is rejected and stays in the inventory
        // still marked.
        loot(player, 0, 36, Items.COAL, 64);
        StealInDimsExample.press(Minecraft.getInstance(), "gui.stealindims.crate.transfer_all");
        loot(player, 0, 18, Items.BREAD, 64);
        StealInDimsExample.press(Minecraft.getInstance(), "gui.stealindims.crate.transfer_all");
        assertEquals(Component.translatable("message.stealindims.transferred_rejected", 1).getString(), lastMessage(player));
        assertEquals(54, session.publicStorage().snapshot().size());
        assertEquals(64, count(player, Items.BREAD, true));

        player.useBlock(RaidArena.safeRoomExitPortal());
        assertFalse(RaidSessionManager.isInRaid(player));
    }

    @Test // job 13: quota met at the exit portal → loot handed back unmarked, next tier unlocked, result screen
    void extractionWithTheQuotaMet() {
        ServerPlayer player = raider(SERVER, "Winner", 0);
        loot(player, 9, 10, Items.NETHERITE_INGOT, 5);
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        // The payload moves all marked loot into storage without opening the crate screen.
        PacketDistributor.sendToServer(new TransferCratePayload());
        assertEquals(0, count(player, Items.NETHERITE_INGOT, true));
        // Room for 2 of the 5 ingots: the other 3 drop where the player stood.
        player.getInventory().setItem(1, new ItemStack(Items.NETHERITE_INGOT, 62));
        for (int slot = 2; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        // The box is taken before the portal moves the player out, because the drop lands in the
        // raid level where the player stood.
        AABB stood = player.getBoundingBox().inflate(1.0);
        player.useBlock(RaidArena.safeRoomExitPortal());

        assertFalse(RaidSessionManager.isInRaid(player));
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // 62 + 2 returned = 64 unmarked ingots; the returned loot comes back without its mark.
        assertEquals(64, count(player, Items.NETHERITE_INGOT, false));
        assertEquals(List.of(3), SERVER.getLevel(RaidDimensions.OVERWORLD_RAID).getEntitiesOfClass(ItemEntity.class, stood).stream()
                .map(drop -> drop.getItem().getCount()).toList());
        assertEquals(1, count(player, Items.IRON_SWORD, false));
        // Meeting the quota on tier C unlocks the next tier, B.
        assertEquals(RaidDifficulty.B, player.getData(ModAttachments.RAID_PROGRESS).highestUnlocked());
        assertInstanceOf(RaidResultScreen.class, Minecraft.getInstance().screen);
        List<String> shown = screenText();
        assertTrue(shown.contains(text("gui.stealindims.result.success")), shown::toString);
        assertTrue(shown.contains(Component.translatable("gui.stealindims.result.unlock",
                RaidDifficulty.B.displayName()).getString()), shown::toString);
    }

    @Test // job 13: under quota → marked loot discarded and equipment lost by the keep ratio (S keeps none)
    void extractionUnderQuota() {
        ServerPlayer player = raider(SERVER, "Loser", RaidDifficulty.S.ordinal());
        // Three marked diamonds are under the quota at S; the sword, bow and offhand shield are
        // equipment, while bread in slot 20 sits outside the equipment slots.
        loot(player, 9, 10, Items.DIAMOND, 3);
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        player.getInventory().setItem(1, new ItemStack(Items.BOW));
        player.getInventory().setItem(40, new ItemStack(Items.SHIELD));
        player.getInventory().setItem(20, new ItemStack(Items.BREAD, 5));
        player.useBlock(RaidArena.safeRoomExitPortal());

        assertFalse(RaidSessionManager.isInRaid(player));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // Under the quota the marked diamonds are removed without being handed back unmarked.
        assertEquals(0, count(player, Items.DIAMOND, true) + count(player, Items.DIAMOND, false));
        assertEquals(0, count(player, Items.IRON_SWORD, false) + count(player, Items.BOW, false)
                + count(player, Items.SHIELD, false));
        // Only the equipment is lost: 3 items at S, where the keep ratio keeps none, and the bread
        // stays.
        assertEquals(5, count(player, Items.BREAD, false));
        // S was already unlocked by the command, so a failed run leaves the highest tier where it
        // was.
        assertEquals(RaidDifficulty.S, player.getData(ModAttachments.RAID_PROGRESS).highestUnlocked());
        List<String> shown = screenText();
        assertTrue(shown.contains(text("gui.stealindims.result.failure")), shown::toString);
        assertTrue(shown.contains(Component.translatable("gui.stealindims.result.equipment_lost", 3).getString()),
                shown::toString);
    }

    @Test // job 13: before the start the exit portal only leaves the lobby
    void exitPortalBeforeTheStartLeavesTheLobby() {
        // The player joins and opens a lobby but never readies, so the session is still before its
        // start.
        ServerPlayer player = TestHost.join(SERVER, "Quitter");
        PacketDistributor.sendToServer(new StartRaidPayload(0, "mossy_labyrinth"));
        assertEquals(RaidDimensions.OVERWORLD_RAID, player.level().dimension());
        player.useBlock(RaidArena.safeRoomExitPortal());

        assertEquals(text("message.stealindims.left_lobby"), lastMessage(player));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertFalse(RaidSessionManager.isInRaid(player));
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
    }
}
