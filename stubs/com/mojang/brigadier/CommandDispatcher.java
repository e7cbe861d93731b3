// Stand-in for the host (Brigadier): not the real class.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/** Holds the command tree; a typed line is split on spaces and walked word by word. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        // Splits on runs of spaces and matches whole words in this stub, unlike Brigadier, which
        // reads the input with a StringReader so quoted and greedy arguments can span spaces.
        CommandNode<S> node = walk(words(input), words(input).length, source, arguments);
        // Throws a plain message here, where Brigadier throws its built-in unknown-command
        // exception carrying a cursor.
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Host-side: what the client would offer for the last word of a partly typed line. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        String[] words = words(input);
        boolean fresh = input.isEmpty() || input.endsWith(" ");
        int done = fresh ? words.length : words.length - 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = walk(words, done, source, arguments);
        int start = fresh ? input.length() : input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null) {
                if (child.getName().startsWith(builder.getRemaining())) builder.suggest(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                List<String> offered = child.getCustomSuggestions()
                        .getSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(input, start))
                        .join().getList();
                offered.forEach(builder::suggest);
            }
        }
        return new ArrayList<>(builder.build().getList());
    }

    private static String[] words(String input) {
        String trimmed = input.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
    }

    /** Follows the first count words: literals before arguments, only nodes the source may use. */
    private CommandNode<S> walk(String[] words, int count, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < count; i++) {
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (boolean literals : new boolean[] {true, false}) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (next != null || (child.getType() == null) != literals || !child.canUse(source)) continue;
                    try {
                        Object value = child.parse(words[i]);
                        if (value == null) continue;
                        if (!literals) arguments.put(child.getName(), value);
                        next = child;
                    } catch (CommandSyntaxException e) {
                        failure = e;
                    }
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + words[i]);
            }
            node = next;
        }
        return node;
    }
}
