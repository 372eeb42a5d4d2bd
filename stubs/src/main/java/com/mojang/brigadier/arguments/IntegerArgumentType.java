// Stand-in for Brigadier's IntegerArgumentType: an int argument within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike Brigadier's class, this stub has no getMinimum, getMaximum, equals or hashCode, so two
 * instances with the same bounds are not equal.
 */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;
    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }
    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> ctx, String name) { return ctx.getArgument(name, int.class); }
    @Override public Integer parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor(), v = r.readInt();
        if (v < min || v > max) {
            r.setCursor(start);
            throw new CommandSyntaxException("Integer must not be " + (v < min ? "less than " + min : "more than " + max) + ", found " + v, r);
        }
        return v;
    }
}
