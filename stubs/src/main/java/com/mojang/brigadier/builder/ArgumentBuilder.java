// Stand-in for Brigadier's ArgumentBuilder: fluent building of a node with its children, requirement and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Collection;
import java.util.function.Predicate;

/**
 * Unlike Brigadier's builder, this stub has no redirect, fork or forward, so its built nodes never
 * redirect.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();
    public abstract CommandNode<S> build();
    public T then(ArgumentBuilder<S, ?> child) { arguments.addChild(child.build()); return getThis(); }
    public T then(CommandNode<S> child) { arguments.addChild(child); return getThis(); }
    public Collection<CommandNode<S>> getArguments() { return arguments.getChildren(); }
    public T executes(Command<S> c) { command = c; return getThis(); }
    public Command<S> getCommand() { return command; }
    public T requires(Predicate<S> r) { requirement = r; return getThis(); }
    public Predicate<S> getRequirement() { return requirement; }
    protected <N extends CommandNode<S>> N withChildren(N node) { getArguments().forEach(node::addChild); return node; }
}
