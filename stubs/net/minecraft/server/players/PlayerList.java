// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Host-side: adds a logged-in player. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    /** Host-side: removes a player (logout). */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Host-side: puts a respawned player in the old one's place. */
    public void replace(ServerPlayer old, ServerPlayer now) {
        int index = players.indexOf(old);
        if (index < 0) {
            players.add(now);
        } else {
            players.set(index, now);
        }
    }
}
