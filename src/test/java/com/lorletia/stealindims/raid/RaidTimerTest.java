/*
 * Runs a raid clock to its end on the shared test server. A raider is set up through
 * ExtractionTest.raider, the server is ticked to chosen game times, and the test checks the time
 * warnings, the bleed-out damage and the final death. A listener on the NeoForge bus records each
 * death's damage source so the cause can be checked.
 */
package com.lorletia.stealindims.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.Test;

class RaidTimerTest {

    private static final MinecraftServer SERVER = TestHost.server();

    private static String warning(int minutes) {
        return Component.translatable("message.stealindims.time_warning", minutes).getString();
    }

    private static List<String> warnings(ServerPlayer player) {
        // Drops the first character of the zero-minute warning and keeps player lines ending in
        // the rest, so warnings that differ only in that character all match.
        return player.messages.stream().filter(line -> line.endsWith(warning(0).substring(1))).toList();
    }

    private static void tickTo(long gameTime) {
        // Does nothing when the overworld is already at or past the target time.
        while (SERVER.overworld().getGameTime() < gameTime) {
            SERVER.tick();
        }
    }

    @Test // job 14: warnings at 8, 3 and 1 minutes left, then bleed-out of type raid_timeout, lethal 10 s later
    void timerWarnsThenBleedsOut() {
        List<DamageSource> deaths = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, event -> deaths.add(event.getSource()));
        // Expected bleed-out start: the current time plus a 16-second countdown and 25 minutes of
        // raid, at 20 ticks a second.
        long bleedStart = SERVER.overworld().getGameTime() + (16 + 25 * 60) * 20;
        ServerPlayer player = ExtractionTest.raider(SERVER, "Timer", 0);

        // No warning at 8 minutes 5 seconds before bleed-out. Exactly the 8-minute one at 7
        // minutes 55 seconds before, then 8, 3 and 1 once each by the last tick.
        tickTo(bleedStart - (8 * 60 + 5) * 20);
        assertTrue(warnings(player).isEmpty(), player.messages::toString);
        tickTo(bleedStart - (8 * 60 - 5) * 20);
        assertEquals(List.of(warning(8)), warnings(player));
        tickTo(bleedStart - 1);
        assertEquals(List.of(warning(8), warning(3), warning(1)), warnings(player));
        assertEquals(player.getMaxHealth(), player.getHealth());

        // One tick past the start, health has dropped by 15 while the 8 absorption points are
        // untouched.
        player.setAbsorptionAmount(8.0F);
        tickTo(bleedStart + 1);
        assertEquals(player.getMaxHealth() - 15.0F, player.getHealth());
        assertEquals(8.0F, player.getAbsorptionAmount());
        // Refilling health every tick keeps the player alive with no death event until 199 ticks
        // in. By 201 ticks the player has died exactly once from stealindims:raid_timeout and is
        // out of the raid.
        while (SERVER.overworld().getGameTime() < bleedStart + 199) {
            player.setHealth(player.getMaxHealth());
            SERVER.tick();
        }
        assertTrue(player.isAlive());
        assertTrue(deaths.isEmpty());
        tickTo(bleedStart + 201);
        assertFalse(player.isAlive());
        assertEquals(1, deaths.size());
        assertTrue(deaths.get(0).is(ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("stealindims", "raid_timeout"))));
        assertFalse(RaidSessionManager.isInRaid(player));
    }
}
