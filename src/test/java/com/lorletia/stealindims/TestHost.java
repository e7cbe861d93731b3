package com.lorletia.stealindims;

import com.lorletia.stealindims.example.StealInDimsExample;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mod started on the stand-in as the example starts it; the example's steps (tick, press,
 * nearest, text) serve the tests too.
 */
public final class TestHost {

    private TestHost() {}

    /** A new server with the mod loaded (the loading itself happens once per JVM). */
    public static MinecraftServer server() {
        // Each call goes through the example's start, so the tests share its setup.
        return StealInDimsExample.start();
    }

    /** A player logged in, who is also the client's player. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = server.login(name);
        // The client's player is set as well, so client-side rendering sees the player who joined
        // last.
        Minecraft.getInstance().player = player;
        return player;
    }

    /** The last message the player was shown, chat or action bar, without the prefix. */
    public static String lastMessage(ServerPlayer player) {
        // Gives an empty string when nothing was shown. Every "[action bar] " in the text is
        // removed.
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1).replace("[action bar] ", "");
    }
}
