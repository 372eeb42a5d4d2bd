// Stand-in for Brigadier's CommandContext: the source and parsed arguments a command runs with.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final List<CommandNode<S>> nodes;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, List<CommandNode<S>> nodes, Command<S> command) {
        this.source = source; this.input = input; this.arguments = arguments; this.nodes = nodes; this.command = command;
    }
    public S getSource() { return source; }
    public String getInput() { return input; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public Command<S> getCommand() { return command; }
    public boolean hasArgument(String name) { return arguments.containsKey(name); }
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object v = arguments.get(name);
        // Only these five primitives are boxed in this stub, while Brigadier also maps byte, short
        // and char, so asking for those classes throws here.
        Class<?> box = clazz == int.class ? Integer.class : clazz == boolean.class ? Boolean.class : clazz == double.class ? Double.class : clazz == float.class ? Float.class : clazz == long.class ? Long.class : clazz;
        if (!box.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
        @SuppressWarnings("unchecked") V r = (V) v;
        return r;
    }
}
