/*
 * Provides an operator-only `/paxnaval perf` command. `report` reads the server's average tick
 * time, walks every entity of every loaded level, and counts those that are `NavalVehicleEntity`
 * overall and per entity-type path. It then writes a single line to the log and to the command
 * source.
 */
package fr.beltavan.paxnaval.admin;

import com.mojang.brigadier.CommandDispatcher;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.entity.NavalVehicleEntity;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Diagnostic de performance : {@code /paxnaval perf} rapporte le temps moyen du tick serveur et le
 * nombre de navires chargés (par type).
 */
public final class PerfCommand {

    private PerfCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Permission level 2 restricts the command to operators; `perf` is the only subcommand
        // declared under the `paxnaval` literal here.
        d.register(Commands.literal("paxnaval").requires(s -> s.hasPermission(2))
                .then(Commands.literal("perf").executes(c -> report(c.getSource()))));
    }

    private static int report(CommandSourceStack src) {
        MinecraftServer server = src.getServer();
        // Nanoseconds to milliseconds: 12,500,000 ns becomes 12.5 ms.
        double ms = server.getAverageTickTimeNanos() / 1_000_000.0;   // moyenne glissante de tick
        int total = 0;
        Map<String, Integer> byType = new TreeMap<>();
        for (ServerLevel lv : server.getAllLevels()) {
            for (Entity e : lv.getAllEntities()) {
                if (e instanceof NavalVehicleEntity) {
                    total++;
                    // `merge` starts each type at 1 and adds 1 per further match; the `TreeMap`
                    // prints types sorted by name, e.g. `{frigate=2, tanker=1}`.
                    byType.merge(EntityType.getKey(e.getType()).getPath(), 1, Integer::sum);
                }
            }
        }
        // Share of the 50 ms tick budget: 12.5 ms gives 12.5 / 50 × 100 = 25 %; `%%` prints a
        // literal percent sign.
        String line = String.format(
                "[Pax Naval] tick moyen %.2f ms (budget 50 ms, %.0f %%) ; %d navire(s) charge(s) %s",
                ms, ms / 50.0 * 100.0, total, byType);
        PaxNaval.LOGGER.info(line);
        src.sendSuccess(() -> Component.literal(line), false);
        // The ship count becomes the command's integer result, so it is 0 when no ship is loaded.
        return total;
    }
}
