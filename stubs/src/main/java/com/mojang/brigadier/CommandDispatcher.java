// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses lines against it, runs and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) { LiteralCommandNode<S> n = command.build(); root.addChild(n); return n; }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    /**
     * Unlike Brigadier, this handles no redirects, forks or result consumer: only the parsed
     * context's one command runs, and its value is returned.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader r = parse.getReader();
        if (r.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw new CommandSyntaxException(parse.getContext().getNodes().isEmpty() ? "Unknown command" : "Incorrect argument for command", r);
        }
        if (parse.getContext().getCommand() == null) throw new CommandSyntaxException("Unknown command", r);
        return parse.getContext().getCommand().run(parse.getContext().build(r.getString()));
    }

    public ParseResults<S> parse(String input, S source) { return parse(new StringReader(input), source); }
    public ParseResults<S> parse(StringReader reader, S source) { return parseNodes(root, reader, new CommandContextBuilder<>(source)); }

    /** Tries every usable relevant child; keeps the branch that read the most input, then the one with fewest errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> ctx) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(ctx.getSource())) continue;
            CommandContextBuilder<S> c = ctx.copy();
            StringReader r = new StringReader(original);
            try {
                // Brigadier wraps a RuntimeException thrown by an argument parser in a syntax
                // error, but here it propagates out of parse.
                child.parse(r, c);
                if (r.canRead() && r.peek() != ' ') throw new CommandSyntaxException("Unexpected text after the argument", r);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            c.withCommand(child.getCommand());
            if (r.canRead(2)) { r.skip(); potentials.add(parseNodes(child, r, c)); }
            else potentials.add(new ParseResults<>(c, r, Map.of()));
        }
        return potentials.stream().min(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                        .thenComparing(p -> !p.getExceptions().isEmpty()))
                .orElseGet(() -> new ParseResults<>(ctx, new StringReader(original), errors));
    }

    /** Completions for the last word of the parsed line: the usable children of the node reached before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        // Brigadier takes the start and parent node from the parse's recorded ranges, but this
        // splits at the last space and parses again, so a quoted argument holding a space is cut.
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContextBuilder<S> ctx = new CommandContextBuilder<>(parse.getContext().getSource());
        if (start > 0) {
            ParseResults<S> head = parse(input.substring(0, start - 1), ctx.getSource());
            if (head.getReader().canRead() || head.getContext().getNodes().isEmpty()) return Suggestions.empty();
            ctx = head.getContext();
            parent = ctx.getNodes().get(ctx.getNodes().size() - 1);
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(ctx.getSource())) continue;
            try { all.add(child.listSuggestions(ctx.build(input), new SuggestionsBuilder(input, start)).join()); }
            catch (CommandSyntaxException ignored) { }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
