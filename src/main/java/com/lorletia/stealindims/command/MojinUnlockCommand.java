/*
 * Registers an operator-only (permission level 2) /mojinunlock command that takes one word, maps
 * it to a RaidDifficulty and asks the calling player's attached RaidProgress to unlock up to it.
 * Registration wires up tab suggestions and the run handler. Run parses the word first, then
 * resolves the player, then reports the outcome.
 */
package com.lorletia.stealindims.command;

import com.lorletia.stealindims.ModAttachments;
import com.lorletia.stealindims.raid.RaidDifficulty;
import com.lorletia.stealindims.raid.RaidProgress;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin command that unlocks raid difficulties up to the given level on the caller's own
 * {@link RaidProgress}.
 */
public final class MojinUnlockCommand {

    /**
     * These lowercase values are only tab-completion hints; parse matches enum names ignoring
     * case, so typed input is not limited to them.
     */
    private static final String[] LEVELS = {"a", "b", "c", "s"};

    private MojinUnlockCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("mojinunlock")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("level", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(LEVELS, builder))
                        .executes(MojinUnlockCommand::run)));
    }

    /**
     * Returns 1 only when something was newly unlocked, and 0 for an invalid level or when there
     * is nothing to unlock.
     */
    private static int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String raw = StringArgumentType.getString(context, "level");
        RaidDifficulty target = parse(raw);
        if (target == null) {
            source.sendFailure(Component.translatable("commands.stealindims.mojinunlock.invalid", raw));
            return 0;
        }

        // Runs after parsing, so an unknown level is reported even from the console; a non-player
        // source then throws CommandSyntaxException here.
        ServerPlayer player = source.getPlayerOrException();
        RaidProgress progress = player.getData(ModAttachments.RAID_PROGRESS);
        RaidDifficulty unlocked = progress.unlockUpTo(target);
        // A null result means this target gave nothing new to unlock; the reply names the
        // requested target and is not broadcast.
        if (unlocked == null) {
            source.sendSuccess(() -> Component.translatable("commands.stealindims.mojinunlock.already",
                    target.displayName()), false);
            return 0;
        }
        // The message names the difficulty that unlockUpTo returned, which can differ from the
        // target; the true flag also broadcasts it to other operators.
        source.sendSuccess(() -> Component.translatable("commands.stealindims.mojinunlock.unlocked",
                unlocked.displayName()), true);
        return 1;
    }

    /**
     * Scans the enum linearly and returns null instead of throwing, so run can send a translated
     * failure.
     */
    private static RaidDifficulty parse(String raw) {
        for (RaidDifficulty difficulty : RaidDifficulty.values()) {
            if (difficulty.name().equalsIgnoreCase(raw)) return difficulty;
        }
        return null;
    }
}
