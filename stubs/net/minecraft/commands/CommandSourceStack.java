// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: here always a player, with a permission level. */
public class CommandSourceStack implements SharedSuggestionProvider {
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    /** Host-side constructor. */
    public CommandSourceStack(@Nullable ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * allowLogging is ignored in this stub; in the game, when it is true, the message also goes to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (player != null) player.displayClientMessage(message.get(), false);
    }

    public void sendFailure(Component message) {
        if (player != null) player.displayClientMessage(message, false);
    }
}
