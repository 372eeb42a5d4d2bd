// Stand-in for Territoires' saved NationData: nations, watched machines, freight orders and runs, kept in memory per server.
package fr.beltavan.territoires.nation;

import fr.beltavan.territoires.country.RegimeType;
import fr.beltavan.territoires.fret.FreightOrder;
import fr.beltavan.territoires.fret.FreightRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class NationData {
    private static final Map<MinecraftServer, NationData> ALL = new WeakHashMap<>();
    private final Map<UUID, Nation> nations = new LinkedHashMap<>();
    private final Map<Long, Machine> watched = new HashMap<>();
    private final List<FreightRun> runs = new ArrayList<>();
    private final List<FreightOrder> orders = new ArrayList<>();
    public boolean dirty;

    public static synchronized NationData get(MinecraftServer server) { return ALL.computeIfAbsent(server, s -> new NationData()); }

    public List<FreightRun> runs() { return runs; }
    public List<FreightOrder> orders() { return orders; }
    public Nation byId(UUID id) { return id == null ? null : nations.get(id); }

    public Nation byCountry(String country) {
        for (Nation n : nations.values()) if (n.country.equals(country)) return n;
        return null;
    }

    /** New nation of the country, its founder as first member ("chef"). */
    public Nation create(String country, RegimeType regime, UUID founder, String name, long now) {
        Nation n = new Nation(country, regime, name, now);
        n.members.put(founder, "chef");
        nations.put(n.id, n);
        setDirty();
        return n;
    }

    /** Indexes a machine by position so freight can find the port at a stop. */
    public void watch(Machine m) { watched.put(m.pos, m); setDirty(); }
    public Machine machineAt(long pos) { return watched.get(pos); }
    public void setDirty() { dirty = true; }
}
