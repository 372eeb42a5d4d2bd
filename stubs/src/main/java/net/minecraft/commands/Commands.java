// Stand-in for Minecraft's Commands: the server's command dispatcher and the entry that runs a typed line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    /** Runs one line (a leading '/' is dropped); syntax errors and crashes are reported to the source, giving 0. */
    public int performPrefixedCommand(CommandSourceStack src, String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(cmd, src);
        } catch (CommandSyntaxException e) {
            src.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", cmd, e);
            src.sendFailure(Component.literal("Command failed: " + e));
        }
        return 0;
    }
}
