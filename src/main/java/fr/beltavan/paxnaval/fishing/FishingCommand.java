/*
 * Registers a /peche command that prints a 7-wide by 5-high grid of fish-stock zones around the
 * command source, centred on its zone with north at the top. It then prints the stock at the
 * source's own zone and a colour legend. The color and label thresholds are shared with the
 * trawler's action-bar report.
 */
package fr.beltavan.paxnaval.fishing;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** {@code /peche} : carte des stocks autour du joueur. */
public final class FishingCommand {

    /**
     * Static helpers only; never instantiated.
     */
    private FishingCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("peche")
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    ServerLevel level = src.getLevel();
                    Vec3 pos = src.getPosition();
                    int cx = FishingStocks.zoneOf(pos.x);
                    int cz = FishingStocks.zoneOf(pos.z);
                    FishingStocks stocks = FishingStocks.get(level);

                    // Like every stock read, this applies regeneration and updates the last tick
                    // of zones that have been fished before.
                    float here = stocks.stock(level, cx, cz);
                    src.sendSuccess(() -> Component.literal("=== Stocks de poisson (zones de "
                            + FishingStocks.zoneSize() + " blocs, nord en haut) ===").withStyle(ChatFormatting.AQUA),
                            false);
                    // Grille 7x5 : chaque case = une zone, nord en haut.
                    for (int dz = -2; dz <= 2; dz++) {
                        // dz runs from -2 to 2, so the first row is the northern one (negative z).
                        MutableComponent line = Component.literal("  ");
                        for (int dx = -3; dx <= 3; dx++) {
                            float stock = stocks.stock(level, cx + dx, cz + dz);
                            // The source's own zone is drawn as a diamond, the others as squares.
                            boolean me = dx == 0 && dz == 0;
                            line.append(Component.literal(me ? "◆ " : "■ ").withStyle(color(stock)));
                        }
                        src.sendSuccess(() -> line, false);
                    }
                    src.sendSuccess(() -> Component.literal("Ici : " + Math.round(here * 100) + " % — " + label(here))
                            .withStyle(color(here)), false);
                    src.sendSuccess(() -> Component.literal("■ abondante  ").withStyle(ChatFormatting.GREEN)
                            .append(Component.literal("■ moyenne  ").withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal("■ faible  ").withStyle(ChatFormatting.GOLD))
                            .append(Component.literal("■ epuisee").withStyle(ChatFormatting.RED)), false);
                    // Returns 1 as the command's success result.
                    return 1;
                }));
    }

    /**
     * Thresholds are ≥0.7 green, ≥0.4 yellow and ≥0.15 gold, otherwise red; for example, 0.5 is
     * yellow. The same cutoffs are used by label.
     */
    public static ChatFormatting color(float s) {
        return s >= 0.7F ? ChatFormatting.GREEN
                : s >= 0.4F ? ChatFormatting.YELLOW
                        : s >= 0.15F ? ChatFormatting.GOLD : ChatFormatting.RED;
    }

    /**
     * For example, 0.14 falls below every cutoff and gives "epuisee (surpeche)", matching the
     * trawler's refusal below 0.15.
     */
    public static String label(float s) {
        return s >= 0.7F ? "abondante" : s >= 0.4F ? "moyenne" : s >= 0.15F ? "faible" : "epuisee (surpeche)";
    }
}
