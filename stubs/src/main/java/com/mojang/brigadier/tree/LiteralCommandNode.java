// Stand-in for Brigadier's LiteralCommandNode: a fixed word of the command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) { super(command, requirement); this.literal = literal; }
    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    /**
     * Unlike Brigadier, the node is added without its matched range and a failed match throws a
     * plain message, not the built-in incorrect-literal error.
     */
    @Override public void parse(StringReader r, CommandContextBuilder<S> ctx) throws CommandSyntaxException {
        int end = r.getCursor() + literal.length();
        if (r.getString().startsWith(literal, r.getCursor()) && (end == r.getString().length() || r.getString().charAt(end) == ' ')) {
            r.setCursor(end); ctx.withNode(this); return;
        }
        throw new CommandSyntaxException("Expected literal " + literal, r);
    }
    @Override public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder b) {
        return literal.toLowerCase(Locale.ROOT).startsWith(b.getRemainingLowerCase()) ? b.suggest(literal).buildFuture() : Suggestions.empty();
    }
}
