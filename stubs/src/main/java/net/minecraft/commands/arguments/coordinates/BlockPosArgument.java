// Stand-in for Minecraft's BlockPosArgument: an "x y z" block position argument (absolute ints or ~ relative).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }
    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
    }
    /** The position, or an error when its chunk is not loaded in the source's level. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        BlockPos p = getBlockPos(ctx, name);
        // Only the chunk is checked here; Minecraft's also rejects a position outside the world's
        // build height.
        if (!ctx.getSource().getLevel().hasChunk(p.getX() >> 4, p.getZ() >> 4)) throw new CommandSyntaxException("That position is not loaded");
        return p;
    }
    @Override public Coordinates parse(StringReader r) throws CommandSyntaxException { return WorldCoordinates.parse(r, true); }
    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder b) {
        return b.getRemaining().isEmpty() ? b.suggest("~ ~ ~").buildFuture() : Suggestions.empty();
    }
}
