/*
 * Checks the ways a raid ends other than extraction: death, logout, a fresh login that finds an
 * old seat, walking out of the raid level, and sitting in the raid level with no raid. Raiders
 * come from ExtractionTest.raider, which runs the real lobby and countdown, and carry marked loot
 * from ExtractionTest.loot. After each ending a test checks that the player has no session, that
 * the overworld raid dimension is free again and that no marked loot is left on them. All tests
 * share one server and each uses its own player name so their sessions cannot collide.
 */
package com.lorletia.stealindims.raid;

import static com.lorletia.stealindims.TestHost.lastMessage;
import static com.lorletia.stealindims.example.StealInDimsExample.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.client.RaidResultScreen;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.StartRaidPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class DeathAndReturnTest {

    private static final MinecraftServer SERVER = TestHost.server();
    /**
     * Hotbar slots 0 to 8, armour slots 36 to 39 and the offhand slot 40; GEAR gives one item for
     * each of these 14 slots, paired by index.
     */
    private static final int[] EQUIPMENT = {0, 1, 2, 3, 4, 5, 6, 7, 8, 36, 37, 38, 39, 40};
    /**
     * The 14 items are all different, so a refund that handed back the same item twice shows up in
     * the distinct count below.
     */
    private static final Item[] GEAR = {Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.IRON_PICKAXE,
        Items.DIAMOND_PICKAXE, Items.BOW, Items.CROSSBOW, Items.SHIELD, Items.SADDLE, Items.NAME_TAG,
        Items.BUNDLE, Items.SHULKER_BOX, Items.TOTEM_OF_UNDYING, Items.BOOK, Items.ENDER_EYE};

    private static boolean holdsMarked(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (RaidLootMark.isMarked(player.getInventory().getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A player in a started tier-0 raid holding one marked stack of 2 diamonds in slot 9.
     */
    private static ServerPlayer carrier(String name) {
        ServerPlayer player = ExtractionTest.raider(SERVER, name, 0);
        ExtractionTest.loot(player, 9, 10, Items.DIAMOND, 2);
        return player;
    }

    @Test // job 15: death settles the run; the equipment kept by the keep ratio comes back on respawn
    void deathKeepsEquipmentByTheRatioAndRefundsItOnRespawn() {
        ServerPlayer player = carrier("Fallen");
        for (int i = 0; i < EQUIPMENT.length; i++) {
            player.getInventory().setItem(EQUIPMENT[i], new ItemStack(GEAR[i]));
        }
        // A fresh damage type with 1000 damage is far beyond any player's health, so the player
        // dies in one hit.
        player.hurt(new DamageSource(Holder.direct(new DamageType("generic", 0.0F))), 1000.0F);

        assertFalse(RaidSessionManager.isInRaid(player));
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
        // Right after death the inventory is empty: the marked diamonds and every piece of
        // equipment are taken away, not dropped back to the player.
        assertTrue(player.getInventory().isEmpty());
        assertInstanceOf(RaidResultScreen.class, Minecraft.getInstance().screen);
        // The result screen text is read before respawning, while that screen is still the one
        // shown.
        List<String> shown = Minecraft.getInstance().renderFrame(-1, -1).texts;

        // Which slots come back is left to the keep ratio, so the test accepts any subset of GEAR
        // without duplicates and derives the lost count from it: with 5 kept, the screen must say
        // 14 - 5 = 9 lost.
        ServerPlayer respawned = player.respawn();
        List<Item> kept = new ArrayList<>();
        for (int slot : EQUIPMENT) {
            ItemStack stack = respawned.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                kept.add(stack.getItem());
            }
        }
        assertTrue(List.of(GEAR).containsAll(kept) && kept.size() == kept.stream().distinct().count());
        assertTrue(shown.contains(Component.translatable("gui.stealindims.result.equipment_lost",
                EQUIPMENT.length - kept.size()).getString()), shown::toString);
        assertFalse(holdsMarked(respawned));
        assertEquals(Level.OVERWORLD, respawned.level().dimension());
    }

    @Test // job 15: logout abandons the run; logging back in inside the raid level sends the player home
    void logoutAbandonsAndLoginInTheRaidLevelSendsHome() {
        ServerPlayer player = carrier("Leaver");
        // Logging out mid-raid abandons the run at once: the seat and the dimension are freed and
        // the marked loot is removed.
        SERVER.logout(player);
        assertFalse(RaidSessionManager.isInRaid(player));
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
        assertFalse(holdsMarked(player));

        // Logging back in places the player in the overworld with the relog-failed message.
        ServerPlayer back = TestHost.join(SERVER, "Leaver");
        assertEquals(Level.OVERWORLD, back.level().dimension());
        assertEquals(text("message.stealindims.raid_relog_failed"), lastMessage(back));
        assertFalse(holdsMarked(back));
        // After moving to (40, 64, 40) and logging out again, the next login must land on that
        // block, which proves that no send-home step was left waiting to move the player.
        back.teleportTo(SERVER.overworld(), 40.5, 64.0, 40.5, 0.0F, 0.0F);
        SERVER.logout(back);
        assertEquals(new BlockPos(40, 64, 40), TestHost.join(SERVER, "Leaver").blockPosition(), "no stale pending return");
    }

    @Test // job 15: a login clears a stale seat left by a lost connection
    void loginClearsAStaleSeat() {
        ServerPlayer ghost = TestHost.join(SERVER, "Ghost");
        // The payload opens a lobby for Ghost, which seats the player in the raid session.
        PacketDistributor.sendToServer(new StartRaidPayload(0, "mossy_labyrinth"));
        assertTrue(RaidSessionManager.isInRaid(ghost));

        // Joining again under the same name without a logout acts like a reconnection after a lost
        // connection, and that login drops the old seat.
        ServerPlayer again = TestHost.join(SERVER, "Ghost");
        assertFalse(RaidSessionManager.isInRaid(again));
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
        SERVER.logout(ghost);
    }

    @Test // job 15: walking out of the raid level abandons the run
    void leavingTheRaidLevelAbandons() {
        ServerPlayer player = carrier("Walker");
        player.teleportTo(SERVER.overworld(), 0.5, 64.0, 0.5, 0.0F, 0.0F);
        assertEquals(text("message.stealindims.raid_abandoned"), lastMessage(player));
        assertFalse(RaidSessionManager.isInRaid(player));
        assertFalse(RaidSessionManager.isDimensionBusy(RaidDimensions.OVERWORLD_RAID));
        assertFalse(holdsMarked(player));
    }

    @Test // job 15: a player left in a raid level without a raid is sent home after 5 s
    void strandedPlayerIsSentHomeAfterFiveSeconds() {
        ServerPlayer player = TestHost.join(SERVER, "Stranded");
        // Placing the player straight into the raid level creates no session, which is the
        // stranded case.
        player.setServerLevel(SERVER.getLevel(RaidDimensions.OVERWORLD_RAID));
        // 90 ticks is 4.5 s at 20 ticks per second, still short of the 5 s limit; 30 more make 6
        // s, past it.
        StealInDimsExample.tick(SERVER, 90);
        assertEquals(RaidDimensions.OVERWORLD_RAID, player.level().dimension());
        StealInDimsExample.tick(SERVER, 30);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(text("message.stealindims.raid_relog_failed"), lastMessage(player));
    }
}
