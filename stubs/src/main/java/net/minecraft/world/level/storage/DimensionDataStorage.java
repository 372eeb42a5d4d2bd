// Stand-in for Minecraft's DimensionDataStorage: a level's saved data kept in memory by name;
// save() snapshots dirty data to NBT, and a later computeIfAbsent of a dropped entry reloads from it.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Level level;
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    public DimensionDataStorage(Level level) { this.level = level; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> f, String name) {
        SavedData d = loaded.get(name);
        if (d == null) {
            CompoundTag t = saved.get(name);
            d = t != null ? f.deserializer().apply(t.copy(), level.registryAccess()) : f.constructor().get();
            loaded.put(name, d);
        }
        return (T) d;
    }
    public <T extends SavedData> T get(SavedData.Factory<T> f, String name) { return loaded.containsKey(name) || saved.containsKey(name) ? computeIfAbsent(f, name) : null; }
    public void set(String name, SavedData d) { loaded.put(name, d); }
    /** Writes every dirty entry to its NBT snapshot and clears the dirty flag. */
    public void save() {
        loaded.forEach((k, d) -> { if (d.isDirty()) { saved.put(k, d.save(new CompoundTag(), level.registryAccess())); d.setDirty(false); } });
    }
    /** Forgets the live objects (as after a restart); the next access reloads them from the snapshots. */
    public void unload() { save(); loaded.clear(); }
    public CompoundTag snapshot(String name) { return saved.get(name); }
}
