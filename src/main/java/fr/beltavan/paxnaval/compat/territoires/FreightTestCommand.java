/*
 * Registers operator test commands under /paxnaval fret that drive the freight system end to end.
 * test seeds two nations with ports and a wheat order, then asks FreightService to assign and
 * validate a run; etat prints one line summing up bound ships, runs and orders; couler and piller
 * act on the loaded, visible ships returned by ShipFreight.bound. Results go through say, so they
 * reach both the server log and the caller. The return value is the count acted on, or 1 and 0 for
 * success and refusal.
 */
package fr.beltavan.paxnaval.compat.territoires;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.entity.NavalVehicleEntity;
import fr.beltavan.territoires.country.RegimeType;
import fr.beltavan.territoires.fret.FreightCargo;
import fr.beltavan.territoires.fret.FreightRun;
import fr.beltavan.territoires.fret.FreightService;
import fr.beltavan.territoires.nation.Machine;
import fr.beltavan.territoires.nation.Nation;
import fr.beltavan.territoires.nation.NationData;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;

/** Commandes de test du fret naval, réservées aux opérateurs. */
final class FreightTestCommand {

    private FreightTestCommand() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("paxnaval")
            .then(Commands.literal("fret")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("test")
                    .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("z", IntegerArgumentType.integer())
                            .executes(c -> test(c.getSource(),
                                IntegerArgumentType.getInteger(c, "x"),
                                IntegerArgumentType.getInteger(c, "z"), true))
                            .then(Commands.literal("manuel")
                                .executes(c -> test(c.getSource(),
                                    IntegerArgumentType.getInteger(c, "x"),
                                    IntegerArgumentType.getInteger(c, "z"), false))))))
                .then(Commands.literal("etat").executes(c -> state(c.getSource())))
                .then(Commands.literal("couler").executes(c -> sink(c.getSource())))
                .then(Commands.literal("piller").executes(c -> loot(c.getSource())))));
    }

    private static void say(CommandSourceStack src, String s) {
        PaxNaval.LOGGER.info("[fret] {}", s);
        // false keeps the message from being broadcast to other operators.
        src.sendSuccess(() -> Component.literal(s), false);
    }

    private static int test(CommandSourceStack src, int x, int z, boolean auto) throws CommandSyntaxException {
        // Throws when the source is not a player, since the home port is placed at the player's
        // block position.
        ServerPlayer p = src.getPlayerOrException();
        NationData d = NationData.get(p.server);
        long now = System.currentTimeMillis();
        // deux nations de test, chacune avec un port
        Nation[] n = new Nation[2];
        String[] countries = {"france", "belgique"};
        for (int i = 0; i < 2; i++) {
            n[i] = d.byCountry(countries[i]);
            // Nations are looked up by country name and created only when missing, so repeated
            // tests reuse the same two nations.
            if (n[i] == null) n[i] = d.create(countries[i], RegimeType.DEMOCRATIE,
                    UUID.randomUUID(), "Test " + countries[i], now);
        }
        n[0].unlocks.add("cargo_cotier");
        BlockPos here = p.blockPosition();
        // WORLD_SURFACE counts any non-air block, fluids included, so the destination port sits on
        // the topmost block of column x, z.
        int y = p.serverLevel().getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos dest = new BlockPos(x, y, z);
        Machine home = n[0].machines.get(here.asLong());
        // An existing machine at the player's position is reused as it is; otherwise a new port is
        // created and passed to watch.
        if (home == null) { home = new Machine(Machine.Type.PORT, here.asLong());
            n[0].machines.put(home.pos, home); d.watch(home); }
        if (!n[1].machines.containsKey(dest.asLong())) {
            Machine dst = new Machine(Machine.Type.PORT, dest.asLong());
            n[1].machines.put(dst.pos, dst); d.watch(dst);
        }
        // Six stacks of 64 put 384 wheat in slots 0 to 5, more than the 320 ordered below;
        // whatever those slots held before is overwritten.
        for (int k = 0; k < 6; k++) home.inventory.setItem(k, new ItemStack(Items.WHEAT, 64));
        FreightService.order(d, n[0].id, n[1].id, dest.asLong(), "Blé pour la Belgique",
                "minecraft:wheat", 320, now);
        var assign = FreightService.autoAssign(p.serverLevel(), d, n[0], home, now);
        String err = FreightService.validate(p.serverLevel(), d, n[0], home, assign, List.of(), auto, now);
        // Marked dirty before the result is checked, so the nations, ports and order created above
        // are saved even when validation refuses the run.
        d.setDirty();
        if (err != null) {
            src.sendFailure(Component.literal("Territoires : " + err));
            PaxNaval.LOGGER.info("[fret] test refusé : {}", err);
            return 0;
        }
        say(src, "Tournée lancée (" + (auto ? "auto" : "manuelle") + ") : quai "
                + here.toShortString() + " -> " + dest.toShortString());
        return 1;
    }

    private static int state(CommandSourceStack src) {
        NationData d = NationData.get(src.getServer());
        StringBuilder sb = new StringBuilder("navires=");
        for (FreightFleet.Bound b : ShipFreight.bound(src.getServer())) {
            FreightRun r = b.run == null ? null : FreightService.run(d, b.run);
            int inHold = 0;
            // getEntity returns null when the ship is not loaded in the overworld; cargo is then
            // counted through the run's wagon holds instead.
            Entity e = src.getServer().overworld().getEntity(b.ship);
            if (e instanceof NavalVehicleEntity s) {
                for (int i = 0; i < s.getContainerSize(); i++)
                    if (FreightCargo.isCargo(s.getItem(i))) inHold += s.getItem(i).getCount();
            } else if (r != null) {
                for (FreightRun.Wagon w : r.wagons) {
                    Container h = ShipFreight.hold(src.getServer().overworld(), r, w.index);
                    // A null hold adds nothing, because the null check is part of the loop
                    // condition.
                    for (int i = 0; h != null && i < h.getContainerSize(); i++)
                        if (FreightCargo.isCargo(h.getItem(i))) inHold += h.getItem(i).getCount();
                }
            }
            // A ship renders as "[<type> visible <phase> (120, -45) 2 cale=320 phys=true]"; %.0f
            // rounds, so x 119.6 shows as 120, and the stop index is blank when there is no run.
            sb.append(String.format(Locale.ROOT, " [%s %s %s (%.0f, %.0f) %s cale=%d phys=%s]",
                b.type, b.virtual ? "simulé" : "visible", r == null ? "-" : r.phase.name(),
                b.x, b.z, r == null ? "" : r.stopIdx, inHold,
                r == null ? "-" : r.wagons.stream().anyMatch(w -> w.physical)));
        }
        sb.append(" tournées=");
        for (FreightRun r : d.runs()) {
            sb.append(' ').append(r.phase.name()).append(r.ship ? "/navire" : "/train")
                    .append(" objets=").append(r.count());
            String w = ShipFreight.wreckLabel(r.id);
            if (w != null) sb.append(" ").append(w);
        }
        sb.append(" commandes=").append(d.orders().size());
        // Each order prints its status followed by delivered/total.
        for (var o : d.orders()) sb.append(' ').append(o.status.name()).append(' ')
                .append(o.delivered).append('/').append(o.total());
        say(src, sb.toString());
        return 1;
    }

    /** Retire jusqu'à 64 objets de fret de chaque navire visible. */
    private static int loot(CommandSourceStack src) {
        int k = 0;
        for (FreightFleet.Bound b : ShipFreight.bound(src.getServer())) {
            Entity e = src.getServer().overworld().getEntity(b.ship);
            // Simulated ships and ships that are not loaded are skipped; s is bound only when the
            // entity is a naval vehicle.
            if (!(e instanceof NavalVehicleEntity s) || b.virtual) continue;
            int want = 64;
            for (int i = 0; i < s.getContainerSize() && want > 0; i++) {
                ItemStack st = s.getItem(i);
                if (!FreightCargo.isCargo(st)) continue;
                // At most 64 per ship, in slot order: cargo stacks of 40 and 50 give 40 from the
                // first and 24 from the second, leaving 26.
                int t = Math.min(want, st.getCount());
                st.shrink(t);
                // The shrunk stack is written back, or EMPTY once its count reaches zero.
                s.setItem(i, st.isEmpty() ? ItemStack.EMPTY : st);
                want -= t; k += t;
            }
        }
        say(src, k + " objets pillés");
        // The command result is the total removed across all ships, 0 when nothing was taken.
        return k;
    }

    /** Coule tous les navires de fret visibles. */
    private static int sink(CommandSourceStack src) {
        int k = 0;
        for (FreightFleet.Bound b : ShipFreight.bound(src.getServer())) {
            Entity e = src.getServer().overworld().getEntity(b.ship);
            // Only loaded, non-simulated ships are destroyed; their bound entries are left
            // untouched here.
            if (e instanceof NavalVehicleEntity s && !b.virtual) {
                s.destroy();
                k++;
            }
        }
        say(src, k + " navire(s) coulé(s)");
        return k;
    }
}
