/*
 * Drives the /mojinunlock command through the server's own dispatcher. Each case checks the
 * returned result, the caller's stored raid ceiling and the last chat line sent to the player.
 * Every test joins new players on the one shared test server, so each player starts with a ceiling
 * of C.
 */
package com.lorletia.stealindims.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorletia.stealindims.ModAttachments;
import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.raid.RaidDifficulty;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MojinUnlockCommandTest {

    private static final MinecraftServer SERVER = TestHost.server();

    /**
     * Builds a command source for the player at the given permission level and dispatches the
     * slash-prefixed line; in these tests the result is 1 when the command acts and 0 when it
     * refuses.
     */
    private static int run(ServerPlayer player, int permission, String line) {
        return SERVER.getCommands().performPrefixedCommand(new CommandSourceStack(player, permission), line);
    }

    /**
     * Reads the highest unlocked difficulty from the player's RAID_PROGRESS attachment, which is
     * the value the command changes.
     */
    private static RaidDifficulty unlocked(ServerPlayer player) {
        return player.getData(ModAttachments.RAID_PROGRESS).highestUnlocked();
    }

    // An operator's /mojinunlock b raises the caller's ceiling from C to B and says so.
    @Test
    void unlocksTheCallersDifficulty() {
        ServerPlayer player = TestHost.join(SERVER, "Unlocker");
        assertEquals(RaidDifficulty.C, unlocked(player));
        assertEquals(1, run(player, 2, "/mojinunlock b"));
        assertEquals(RaidDifficulty.B, unlocked(player));
        assertEquals(Component.translatable("commands.stealindims.mojinunlock.unlocked",
                RaidDifficulty.B.displayName()).getString(), TestHost.lastMessage(player));
    }

    // A bad tier is invalid, an unlocked or lower tier is already, case is ignored, and below permission 2 it is refused.
    @Test
    void refusesInvalidAlreadyAndUnprivileged() {
        ServerPlayer player = TestHost.join(SERVER, "Tester");
        ServerPlayer bystander = TestHost.join(SERVER, "Bystander");

        // "x" names no tier, so the command returns 0 and the ceiling stays at C.
        assertEquals(0, run(player, 2, "/mojinunlock x"));
        assertEquals(Component.translatable("commands.stealindims.mojinunlock.invalid", "x").getString(),
                TestHost.lastMessage(player));
        assertEquals(RaidDifficulty.C, unlocked(player));

        assertEquals(0, run(player, 2, "/mojinunlock c"));
        assertEquals(Component.translatable("commands.stealindims.mojinunlock.already",
                RaidDifficulty.C.displayName()).getString(), TestHost.lastMessage(player));

        // Upper-case "A" at permission 4 still succeeds, so the tier name is case-insensitive and
        // a level above 2 also passes.
        assertEquals(1, run(player, 4, "/mojinunlock A"));
        assertEquals(RaidDifficulty.A, unlocked(player));
        // B is below the newly unlocked A, so the "already" message names B, the requested tier,
        // rather than the current ceiling.
        assertEquals(0, run(player, 2, "/mojinunlock b"));
        assertEquals(Component.translatable("commands.stealindims.mojinunlock.already",
                RaidDifficulty.B.displayName()).getString(), TestHost.lastMessage(player));
        assertEquals(RaidDifficulty.A, unlocked(player));
        // The bystander keeps C, so the unlock changes only the caller's own attachment.
        assertEquals(RaidDifficulty.C, unlocked(bystander));

        ServerPlayer guest = TestHost.join(SERVER, "Guest");
        // At permission 1 even S is refused with 0 and the guest's ceiling does not move.
        assertEquals(0, run(guest, 1, "/mojinunlock s"));
        assertEquals(RaidDifficulty.C, unlocked(guest));
    }
}
