/*
 * Persists the naval freight state in the level's saved data under one key: ships bound to freight
 * runs keyed by ship UUID, wreck deadlines and labels keyed by run UUID, and a long-to-long berth
 * map. get fetches or creates the instance, and callers change the package-visible maps directly,
 * then call setDirty so the storage writes it. save and load turn the maps into NBT lists and a
 * compound and back.
 */
package fr.beltavan.paxnaval.compat.territoires;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * La flotte fret : les navires liés à une tournée, leurs épaves et les quais.
 */
public final class FreightFleet extends SavedData {

    static final String ID = "paxnaval_fret";

    /** Un navire lié à une tournée, avec sa position et son NBT. */
    static final class Bound {
        UUID ship; UUID run; boolean virtual;
        double x, y, z; float yaw;
        CompoundTag nbt = new CompoundTag();
        long lastMs;
        /**
         * Only ship, run, virtual, position, yaw, nbt, lastMs and type are written by save; these
         * counters and timestamps are not, so after a load they start at zero and cargoSeen at -1.
         */
        long snapMs;
        int missing; int waiting;
        int hidden;
        long pauseUntil;
        /** Fret constaté à bord, -1 tant qu'aucun relevé n'a été fait. */
        int cargoSeen = -1;
        int stolen; long alertMs;
        String type = "";

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putUUID("ship", ship);
            // A ship without a run writes no run key, and load then reads run back as null because
            // hasUUID fails.
            if (run != null) t.putUUID("run", run);
            t.putBoolean("virtual", virtual);
            t.putDouble("x", x); t.putDouble("y", y); t.putDouble("z", z);
            t.putFloat("yaw", yaw);
            t.put("nbt", nbt);
            t.putLong("lastMs", lastMs);
            t.putString("type", type);
            return t;
        }

        static Bound load(CompoundTag t) {
            Bound b = new Bound();
            b.ship = t.getUUID("ship");
            b.run = t.hasUUID("run") ? t.getUUID("run") : null;
            b.virtual = t.getBoolean("virtual");
            b.x = t.getDouble("x"); b.y = t.getDouble("y"); b.z = t.getDouble("z");
            b.yaw = t.getFloat("yaw");
            b.nbt = t.getCompound("nbt");
            b.lastMs = t.getLong("lastMs");
            // A tag without a type reads as the empty string, the same as the field default.
            b.type = t.getString("type");
            return b;
        }
    }

    /**
     * Insertion-ordered, so save writes ships in the order they were bound and byRun returns the
     * earliest match; a duplicate ship UUID on load keeps the last entry.
     */
    final Map<UUID, Bound> ships = new LinkedHashMap<>();
    /** Épaves par tournée, avec leur échéance. */
    final Map<UUID, Long> wrecks = new HashMap<>();
    /** Libellé de chaque épave. */
    final Map<UUID, String> wreckText = new HashMap<>();
    final Map<Long, Long> berths = new HashMap<>();

    static FreightFleet get(ServerLevel overworld) {
        // Reads the fleet from storage on first access or builds an empty one; the null data-fixer
        // type means the stored data is not converted.
        return overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                FreightFleet::new, FreightFleet::load, null), ID);
    }

    Bound byRun(UUID run) {
        // Linear scan; ships whose run is null never match.
        for (Bound b : ships.values()) if (run.equals(b.run)) return b;
        return null;
    }

    // --- sauvegarde ---------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag l = new ListTag();
        for (Bound b : ships.values()) l.add(b.save());
        tag.put("ships", l);
        ListTag w = new ListTag();
        for (Map.Entry<UUID, Long> e : wrecks.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("run", e.getKey());
            t.putLong("until", e.getValue());
            // A wreck with no label is written with empty text, so load puts an entry in wreckText
            // for every wreck it reads.
            t.putString("text", wreckText.getOrDefault(e.getKey(), ""));
            w.add(t);
        }
        tag.put("wrecks", w);
        CompoundTag q = new CompoundTag();
        // Compound keys are strings, so each berth key is written as its decimal form, e.g. 42
        // becomes "42", and parsed back by load.
        for (Map.Entry<Long, Long> e : berths.entrySet()) q.putLong(Long.toString(e.getKey()), e.getValue());
        tag.put("berths", q);
        return tag;
    }

    static FreightFleet load(CompoundTag tag, HolderLookup.Provider provider) {
        FreightFleet f = new FreightFleet();
        // A list of any type other than compound reads as empty.
        ListTag l = tag.getList("ships", Tag.TAG_COMPOUND);
        for (int i = 0; i < l.size(); i++) {
            Bound b = Bound.load(l.getCompound(i));
            f.ships.put(b.ship, b);
        }
        ListTag w = tag.getList("wrecks", Tag.TAG_COMPOUND);
        for (int i = 0; i < w.size(); i++) {
            CompoundTag t = w.getCompound(i);
            f.wrecks.put(t.getUUID("run"), t.getLong("until"));
            f.wreckText.put(t.getUUID("run"), t.getString("text"));
        }
        CompoundTag q = tag.getCompound("berths");
        for (String k : q.getAllKeys()) {
            // Keys that are not decimal longs are skipped instead of failing the whole load.
            try { f.berths.put(Long.parseLong(k), q.getLong(k)); } catch (NumberFormatException ignored) {}
        }
        return f;
    }
}
