// Stand-in for the host (Brigadier): not the real class.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/** One node of the command tree: a literal word (type null) or a typed argument. */
public class CommandNode<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    @Nullable
    private final SuggestionProvider<S> suggestions;
    private final Predicate<S> requirement;
    @Nullable
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** Host-side constructor. */
    public CommandNode(String name, @Nullable ArgumentType<?> type, @Nullable SuggestionProvider<S> suggestions,
            Predicate<S> requirement, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    /** Host-side: null for a literal. */
    @Nullable
    public ArgumentType<?> getType() {
        return type;
    }

    @Nullable
    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestions;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public void addChild(CommandNode<S> node) {
        children.removeIf(c -> c.name.equals(node.name));
        children.add(node);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children;
    }

    /** Host-side: the value of this node for one typed word, or null when a literal does not match. */
    @Nullable
    public Object parse(String word) throws CommandSyntaxException {
        return type == null ? (name.equals(word) ? word : null) : type.parse(word);
    }
}
