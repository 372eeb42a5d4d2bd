// Stand-in for Territoires' FreightRun: one carrier's trip from a home port through its stops and back, with wagons and loads.
package fr.beltavan.territoires.fret;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FreightRun {
    public enum Phase { CHARGEMENT, ROUTE, QUAI, RETOUR, DECHARGE_RETOUR }

    /** A wagon (a ship's hold): slots, physical when its goods sit in a real container, items aboard. */
    public static final class Wagon {
        public final int index, slots;
        public final boolean physical;
        public int count;

        Wagon(int index, int slots, boolean physical) { this.index = index; this.slots = slots; this.physical = physical; }
    }

    /** count items of an order planned in a wagon for a stop; loaded / delivered so far. */
    public static final class Load {
        public final UUID order;
        public final int wagon, count;
        public final String item;
        public final long stop;
        public int loaded, delivered;

        Load(UUID order, int wagon, String item, int count, long stop) {
            this.order = order; this.wagon = wagon; this.item = item; this.count = count; this.stop = stop;
        }
    }

    public final UUID id = UUID.randomUUID(), nation;
    public final long home;
    public final boolean ship, auto;
    public final List<Long> stops;
    public final List<Load> loads;
    public final List<Wagon> wagons = new ArrayList<>();
    public Phase phase = Phase.CHARGEMENT;
    public int stopIdx;
    public long legStart, legEnd, dwellStart, lostAt;
    public String lostReason;

    FreightRun(UUID nation, long home, boolean ship, boolean auto, List<Long> stops, List<Load> loads) {
        this.nation = nation; this.home = home; this.ship = ship; this.auto = auto;
        this.stops = new ArrayList<>(stops); this.loads = new ArrayList<>(loads);
    }

    public long currentStop() { return stops.isEmpty() ? home : stops.get(Math.min(stopIdx, stops.size() - 1)); }

    /** Items aboard. */
    public int count() {
        int c = 0;
        for (Wagon w : wagons) c += w.count;
        return c;
    }

    Wagon wagon(int index) {
        for (Wagon w : wagons) if (w.index == index) return w;
        return null;
    }
}
