// Stand-in for Brigadier's CommandContextBuilder: the matched nodes, parsed arguments and command while parsing.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source) { this.source = source; }
    public S getSource() { return source; }
    /**
     * Stores the bare value, where Brigadier stores a ParsedArgument holding its string range and
     * result.
     */
    public CommandContextBuilder<S> withArgument(String name, Object value) { arguments.put(name, value); return this; }
    public CommandContextBuilder<S> withNode(CommandNode<S> node) { nodes.add(node); return this; }
    public CommandContextBuilder<S> withCommand(Command<S> c) { command = c; return this; }
    public Map<String, Object> getArguments() { return arguments; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public Command<S> getCommand() { return command; }
    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> c = new CommandContextBuilder<>(source);
        c.arguments.putAll(arguments); c.nodes.addAll(nodes); c.command = command;
        return c;
    }
    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), List.copyOf(nodes), command); }
}
