// Stand-in for Territoires' FreightService: orders, run planning and validation, loading, arrivals, stays at the quay,
// return and loss of runs, asking the ship carrier registered by FreightCarrier.setShip for wagons, distances and holds.
package fr.beltavan.territoires.fret;

import fr.beltavan.territoires.Config;
import fr.beltavan.territoires.fret.FreightRun.Load;
import fr.beltavan.territoires.fret.FreightRun.Phase;
import fr.beltavan.territoires.fret.FreightRun.Wagon;
import fr.beltavan.territoires.nation.Machine;
import fr.beltavan.territoires.nation.Nation;
import fr.beltavan.territoires.nation.NationData;
import fr.beltavan.territoires.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FreightService {
    static FreightCarrier ship;

    private FreightService() {}

    public static long dwellMs() { return 60_000L; }

    public static FreightOrder order(NationData d, UUID from, UUID to, Long port, String label, String item, int qty, long now) {
        FreightOrder o = new FreightOrder(from, to, port, label, item, qty, now);
        d.orders().add(o);
        d.setDirty();
        return o;
    }

    public static FreightRun run(NationData d, UUID id) {
        for (FreightRun r : d.runs()) if (r.id.equals(id)) return r;
        return null;
    }

    static FreightOrder orderById(NationData d, UUID id) {
        for (FreightOrder o : d.orders()) if (o.id.equals(id)) return o;
        return null;
    }

    static Item item(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : BuiltInRegistries.ITEM.get(rl);
    }

    static int perSlot(Item it) { return new ItemStack(it, 1).getMaxStackSize(); }

    static Long portOf(NationData d, FreightOrder o) {
        if (o.port != null) return o.port;
        Nation n = d.byId(o.to);
        if (n != null) for (Machine m : n.machines.values()) if (m.type == Machine.Type.PORT) return m.pos;
        return null;
    }

    /** Plans the nation's open orders from this port's stock into the wagons at its quay. */
    public static List<Load> autoAssign(ServerLevel level, NationData d, Nation n, Machine home, long now) {
        List<Load> out = new ArrayList<>();
        if (ship == null) return out;
        List<Integer> caps = ship.wagonsAtQuay(level, BlockPos.of(home.pos));
        int[] free = new int[caps.size()];
        for (int i = 0; i < free.length; i++) free[i] = caps.get(i);
        Map<String, Integer> stock = new HashMap<>();
        for (FreightOrder o : d.orders()) {
            Long stop = portOf(d, o);
            Item it = item(o.item);
            if (!o.from.equals(n.id) || stop == null || it == null || o.status == FreightOrder.Status.LIVREE) continue;
            int left = Math.min(o.total() - o.shipped, stock.computeIfAbsent(o.item, k -> count(home.inventory, it, null)));
            int per = perSlot(it);
            for (int w = 0; w < free.length && left > 0; w++) {
                int c = Math.min(left, free[w] * per);
                if (c <= 0) continue;
                out.add(new Load(o.id, w, o.item, c, stop));
                free[w] -= (c + per - 1) / per;
                left -= c;
                stock.merge(o.item, -c, Integer::sum);
            }
        }
        return out;
    }

    /** Checks the plan and starts the run (null), or says why not. */
    public static String validate(ServerLevel level, NationData d, Nation n, Machine home, List<Load> assign,
                                  List<Long> via, boolean auto, long now) {
        if (ship == null) return "aucun transporteur naval";
        if (home == null || home.type != Machine.Type.PORT || n.machines.get(home.pos) != home)
            return "ce port n'appartient pas à " + n.name;
        if (!n.unlocks.contains("cargo_cotier")) return "technologie « cargo_cotier » requise";
        if (!auto && !ship.canDrive()) return ship.name() + " ne se pilote pas";
        List<Integer> caps = ship.wagonsAtQuay(level, BlockPos.of(home.pos));
        if (caps.isEmpty()) return "aucun navire disponible à quai";
        if (assign.isEmpty()) return "aucune commande à charger";
        List<Long> stops = new ArrayList<>();
        int[] used = new int[caps.size()];
        Map<String, Integer> need = new HashMap<>();
        for (Load l : assign) {
            Item it = item(l.item);
            if (it == null) return "objet inconnu : " + l.item;
            if (l.wagon < 0 || l.wagon >= caps.size()) return "cale " + (l.wagon + 1) + " absente";
            used[l.wagon] += (l.count + perSlot(it) - 1) / perSlot(it);
            if (used[l.wagon] > caps.get(l.wagon)) return "cale " + (l.wagon + 1) + " trop chargée";
            need.merge(l.item, l.count, Integer::sum);
            if (!stops.contains(l.stop)) stops.add(l.stop);
        }
        for (Long v : via) if (!stops.contains(v)) stops.add(v);
        for (Map.Entry<String, Integer> e : need.entrySet())
            if (count(home.inventory, item(e.getKey()), null) < e.getValue()) return "stock insuffisant : " + e.getKey();
        long from = home.pos;
        for (long s : stops) {
            if (!ship.linked(level, BlockPos.of(from), BlockPos.of(s))) return "pas de liaison vers " + BlockPos.of(s).toShortString();
            from = s;
        }
        FreightRun r = new FreightRun(n.id, home.pos, true, auto, stops, assign);
        for (int i = 0; i < caps.size(); i++) if (used[i] > 0) r.wagons.add(new Wagon(i, caps.get(i), ship.physical()));
        for (Load l : assign) {
            FreightOrder o = orderById(d, l.order);
            if (o != null) { o.shipped += l.count; o.update(); }
        }
        r.legStart = now;
        d.runs().add(r);
        d.setDirty();
        load(level, d, r, now);
        return null;
    }

    /** Holds of the physical wagons by index, null while one is missing (ship not yet bound). */
    static Map<Integer, Container> holds(ServerLevel level, FreightRun r) {
        Map<Integer, Container> m = new HashMap<>();
        for (Wagon w : r.wagons) {
            if (!w.physical) continue;
            Container c = ship.hold(level, r, w.index);
            if (c == null) return null;
            m.put(w.index, c);
        }
        return m;
    }

    /** Moves the planned goods from the home port into the holds, then sets off. */
    static boolean load(ServerLevel level, NationData d, FreightRun r, long now) {
        Nation n = d.byId(r.nation);
        Machine home = n == null ? null : n.machines.get(r.home);
        Map<Integer, Container> holds = home == null ? null : holds(level, r);
        if (holds == null) return false;
        for (Load l : r.loads) {
            Item it = item(l.item);
            int got = take(home.inventory, it, l.count, null);
            Container h = holds.get(l.wagon);
            int moved = h == null ? got : put(h, it, got, r.id);
            if (moved < got) put(home.inventory, it, got - moved, null);
            l.loaded = moved;
            r.wagon(l.wagon).count += moved;
            FreightOrder o = orderById(d, l.order);
            if (o != null) { o.shipped -= l.count - moved; o.update(); }
        }
        r.phase = Phase.ROUTE;
        r.stopIdx = 0;
        leg(level, r, r.home, r.currentStop(), now);
        d.setDirty();
        return true;
    }

    static void leg(ServerLevel level, FreightRun r, long from, long to, long now) {
        r.legStart = now;
        r.legEnd = now + (long) (ship.distance(level, BlockPos.of(from), BlockPos.of(to))
                / Math.max(1, Config.get(Config.BOAT_SPEED)) * 60_000.0);
    }

    /** The carrier reached a stop (ROUTE) or home (RETOUR). */
    public static void arrived(MinecraftServer server, UUID id, long pos) {
        NationData d = NationData.get(server);
        FreightRun r = run(d, id);
        if (r == null || r.lostAt > 0) return;
        if (r.phase == Phase.ROUTE && pos == r.currentStop()) {
            Machine m = d.machineAt(pos);
            if (m != null) unload(server.overworld(), d, r, pos, m.inventory);
            r.phase = Phase.QUAI;
        } else if (r.phase == Phase.RETOUR && pos == r.home) {
            r.phase = Phase.DECHARGE_RETOUR;
        } else return;
        r.dwellStart = System.currentTimeMillis();
        d.setDirty();
    }

    /** Unloads the loads for this stop (all remaining ones when stop is null) into the container. */
    static boolean unload(ServerLevel level, NationData d, FreightRun r, Long stop, Container into) {
        Map<Integer, Container> holds = holds(level, r);
        if (holds == null) return false;
        for (Load l : r.loads) {
            if (stop != null && l.stop != stop) continue;
            Item it = item(l.item);
            int want = l.loaded - l.delivered;
            Container h = holds.get(l.wagon);
            int got = h == null ? want : take(h, it, want, r.id);
            int moved = into == null ? 0 : put(into, it, got, null);
            if (moved < got && h != null) put(h, it, got - moved, r.id);
            int gone = want - got;
            FreightOrder o = orderById(d, l.order);
            if (stop == null) {
                l.loaded = l.delivered;
                r.wagon(l.wagon).count -= want;
                if (o != null) o.shipped -= want;
            } else {
                l.loaded -= gone;
                l.delivered += moved;
                r.wagon(l.wagon).count -= moved + gone;
                if (o != null) { o.shipped -= gone; o.delivered += moved; }
            }
            if (o != null) o.update();
        }
        return true;
    }

    /** Leaves the quay for the next stop, or home after the last one. */
    public static void leave(MinecraftServer server, UUID id) {
        NationData d = NationData.get(server);
        FreightRun r = run(d, id);
        if (r == null || r.lostAt > 0 || r.phase != Phase.QUAI) return;
        long from = r.currentStop(), now = System.currentTimeMillis();
        if (r.stopIdx + 1 < r.stops.size()) {
            r.stopIdx++;
            r.phase = Phase.ROUTE;
            leg(server.overworld(), r, from, r.currentStop(), now);
        } else {
            r.phase = Phase.RETOUR;
            leg(server.overworld(), r, from, r.home, now);
        }
        d.setDirty();
    }

    /** The run's goods are lost with its carrier; undelivered quantities go back to their orders. */
    public static void lost(MinecraftServer server, UUID id, BlockPos where, String how) {
        NationData d = NationData.get(server);
        FreightRun r = run(d, id);
        if (r == null || r.lostAt > 0) return;
        r.lostAt = System.currentTimeMillis();
        r.lostReason = "fret " + how + " en (" + where.getX() + ", " + where.getZ() + ")";
        for (Load l : r.loads) {
            FreightOrder o = orderById(d, l.order);
            if (o != null) { o.shipped -= r.phase == Phase.CHARGEMENT ? l.count : l.loaded - l.delivered; o.update(); }
            l.loaded = l.delivered;
        }
        for (Wagon w : r.wagons) w.count = 0;
        Nation n = d.byId(r.nation);
        if (n != null) for (UUID m : n.members.keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if (p != null) p.sendSystemMessage(Msg.error("Tournée de fret perdue : " + r.lostReason));
        }
        d.setDirty();
    }

    /** Once a second: loads waiting runs, moves timetabled ones, sends auto runs off the quay, ends returned ones. */
    public static void tick(MinecraftServer server, long now) {
        if (ship == null) return;
        NationData d = NationData.get(server);
        ServerLevel lv = server.overworld();
        for (FreightRun r : new ArrayList<>(d.runs())) {
            if (r.lostAt > 0) continue;
            switch (r.phase) {
                case CHARGEMENT -> load(lv, d, r, now);
                case ROUTE -> { if (!ship.reportsArrivals() && now >= r.legEnd) arrived(server, r.id, r.currentStop()); }
                case RETOUR -> { if (!ship.reportsArrivals() && now >= r.legEnd) arrived(server, r.id, r.home); }
                case QUAI -> { if (r.auto && now >= r.dwellStart + dwellMs()) leave(server, r.id); }
                case DECHARGE_RETOUR -> {
                    Nation n = d.byId(r.nation);
                    Machine home = n == null ? null : n.machines.get(r.home);
                    // Goods come back to the home port; a hold gone for good past the stay counts as empty.
                    if (unload(lv, d, r, null, home == null ? null : home.inventory) || now >= r.dwellStart + dwellMs()) {
                        d.runs().remove(r);
                        d.setDirty();
                    }
                }
            }
        }
    }

    static int count(Container c, Item it, UUID run) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty() && s.getItem() == it && Objects.equals(run, FreightCargo.runOf(s))) n += s.getCount();
        }
        return n;
    }

    /** Removes up to n items of it carrying this run mark (null: unmarked); returns how many. */
    static int take(Container c, Item it, int n, UUID run) {
        int got = 0;
        for (int i = 0; i < c.getContainerSize() && got < n; i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty() || s.getItem() != it || !Objects.equals(run, FreightCargo.runOf(s))) continue;
            int k = Math.min(n - got, s.getCount());
            c.removeItem(i, k);
            got += k;
        }
        return got;
    }

    /** Adds up to n items of it with this run mark, topping up like stacks first; returns how many fit. */
    static int put(Container c, Item it, int n, UUID run) {
        int left = n, max = perSlot(it);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < c.getContainerSize() && left > 0; i++) {
                ItemStack s = c.getItem(i);
                boolean same = !s.isEmpty() && s.getItem() == it && Objects.equals(run, FreightCargo.runOf(s));
                if (pass == 0 ? !same : !s.isEmpty()) continue;
                int k = Math.min(left, max - s.getCount());
                if (k <= 0) continue;
                if (s.isEmpty()) {
                    ItemStack ns = new ItemStack(it, k);
                    c.setItem(i, run == null ? ns : FreightCargo.mark(ns, run));
                } else {
                    s.grow(k);
                    c.setItem(i, s);
                }
                left -= k;
            }
        }
        return n - left;
    }
}
