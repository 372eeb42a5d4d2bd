/*
 * Registers /paxdock for sources with permission level 2 and runs it against the dry dock block
 * entity at a given loaded position. Every path ends in run, which checks for the block entity
 * first. It handles select, finish, status and open directly, and maps the remaining words through
 * ACTIONS to the numeric ids passed to the entity's action method. Each successful call ends by
 * sending the entity's describe text.
 */
package fr.beltavan.paxnaval.drydock;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * /paxdock : pilote un bureau de cale sèche désigné par sa position. Sans joueur à l'origine de
 * la commande, les actions passent par un faux joueur en créatif.
 */
public final class DryDockCommand {

    private DryDockCommand() {
    }

    /**
     * Numeric action codes for be.action; a word that is neither in this map nor handled by run's
     * own cases is rejected.
     */
    private static final Map<String, Integer> ACTIONS =
            Map.of("check", 2, "start", 3, "cancel", 4, "launch", 5, "drain", 6);

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // A bare position runs status; select takes a recipe id; any other single word goes
        // through run.
        d.register(Commands.literal("paxdock")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> run(c, "status", null))
                        .then(Commands.literal("select")
                                .then(Commands.argument("recipe", ResourceLocationArgument.id())
                                        .executes(c -> run(c, "select",
                                                ResourceLocationArgument.getId(c, "recipe").toString()))))
                        .then(Commands.argument("action", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // Suggestions add finish, status and open to the mapped
                                    // actions; select is offered as its own literal.
                                    ACTIONS.keySet().forEach(b::suggest);
                                    b.suggest("finish");
                                    b.suggest("status");
                                    b.suggest("open");
                                    return b.buildFuture();
                                })
                                .executes(c -> run(c, StringArgumentType.getString(c, "action"), null)))));
    }

    private static int run(CommandContext<CommandSourceStack> c, String act, String arg)
            throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        ServerLevel lv = src.getLevel();
        // Throws a command error if the position is not loaded, before any block entity lookup.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        if (!(lv.getBlockEntity(pos) instanceof DryDockBlockEntity be)) {
            src.sendFailure(Component.literal("Pas de bureau de cale seche ici."));
            return 0;
        }
        switch (act) {
            case "select" -> {
                // A false return from select is reported with the recipe id and ends the command
                // with 0.
                if (!be.select(arg)) {
                    src.sendFailure(Component.literal("Recette inconnue (ou chantier en cours) : " + arg));
                    return 0;
                }
            }
            case "finish" -> {
                // A false return from finishNow is reported as no build in progress.
                if (!be.finishNow()) {
                    src.sendFailure(Component.literal("Aucune construction en cours."));
                    return 0;
                }
            }
            case "status" -> { /* affiche le résumé ci-dessous */ }
            case "open" -> {
                // open needs a player source; from the console it does nothing but still prints
                // the summary.
                if (src.getEntity() instanceof ServerPlayer sp) sp.openMenu(be, pos);
            }
            default -> {
                Integer id = ACTIONS.get(act);
                if (id == null) {
                    src.sendFailure(Component.literal("Action inconnue : " + act));
                    return 0;
                }
                // Actions need a player: a player source acts as itself, otherwise the level's
                // fake player stands in.
                ServerPlayer pilot = src.getEntity() instanceof ServerPlayer sp
                        ? sp : FakePlayerFactory.getMinecraft(lv);
                // Only the fake player is switched to creative; a real player keeps their own game
                // mode.
                if (!(src.getEntity() instanceof ServerPlayer)) pilot.setGameMode(GameType.CREATIVE);
                be.action(pilot, id);
            }
        }
        // The summary is sent on every success path, so status consists of this line alone.
        src.sendSuccess(() -> Component.literal("[cale seche] " + be.describe()), false);
        return 1;
    }
}
