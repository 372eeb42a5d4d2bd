// Stand-in for Brigadier's CommandNode: a node of the command tree with children, a requirement and maybe a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/**
 * Unlike Brigadier's node, this stub carries no redirect target, fork flag or redirect modifier.
 */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) { this.command = command; this.requirement = requirement; }
    public abstract String getName();
    public abstract void parse(StringReader reader, CommandContextBuilder<S> ctx) throws CommandSyntaxException;
    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) throws CommandSyntaxException;
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    /** Adds a child; a child of the same name is merged (command replaced if given, grandchildren added). */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        CommandNode<S> mine = children.get(node.getName());
        if (mine == null) { children.put(node.getName(), node); return; }
        if (node.getCommand() != null) mine.command = node.getCommand();
        for (CommandNode<S> g : node.getChildren()) mine.addChild(g);
    }
    /** The literal child spelled by the next word if any, else every argument child. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        String s = input.getString();
        int end = s.indexOf(' ', input.getCursor());
        CommandNode<S> lit = children.get(s.substring(input.getCursor(), end < 0 ? s.length() : end));
        if (lit instanceof LiteralCommandNode) return List.of(lit);
        return children.values().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
    }
    @Override public String toString() { return getClass().getSimpleName() + "<" + getName() + ">"; }
}
