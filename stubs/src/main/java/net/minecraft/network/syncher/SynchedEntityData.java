// Stand-in for Minecraft's SynchedEntityData: an entity's typed data slots, ids numbered per class hierarchy.
package net.minecraft.network.syncher;

import java.util.*;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object owner;
    private final Object[] values;
    private final EntityDataAccessor<?>[] accessors;
    private final boolean[] dirty;

    /** Next free id for this class: one past the last id given to it or to its nearest superclass. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) { id = last + 1; break; }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    private SynchedEntityData(Object owner, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.owner = owner; this.accessors = accessors; this.values = values; this.dirty = new boolean[values.length];
    }
    public Object getOwner() { return owner; }
    private int slot(EntityDataAccessor<?> a) {
        int i = a.id();
        if (i >= accessors.length || accessors[i] == null) throw new IllegalArgumentException("Unknown data id " + i + " for " + owner.getClass().getSimpleName());
        if (accessors[i].serializer() != a.serializer()) throw new IllegalArgumentException("Data id " + i + " has another type in " + owner.getClass().getSimpleName());
        return i;
    }
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> a) { return (T) values[slot(a)]; }
    public <T> void set(EntityDataAccessor<T> a, T v) { set(a, v, false); }
    public <T> void set(EntityDataAccessor<T> a, T v, boolean force) {
        int i = slot(a);
        // Only marks the slot, while Minecraft's set also calls the entity's onSyncedDataUpdated
        // and flags the data for sending.
        if (force || !Objects.equals(values[i], v)) { values[i] = v; dirty[i] = true; }
    }
    public boolean hasItem(EntityDataAccessor<?> a) { return a.id() < accessors.length && accessors[a.id()] != null; }
    /** Whether a slot changed since the last call (then clears the flags). */
    public boolean isDirty() { boolean d = false; for (int i = 0; i < dirty.length; i++) { d |= dirty[i]; dirty[i] = false; } return d; }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, EntityDataAccessor<?>> accessors = new TreeMap<>();
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) { this.owner = owner; }
        public <T> Builder define(EntityDataAccessor<T> a, T value) {
            if (accessors.containsKey(a.id())) throw new IllegalArgumentException("Data id defined twice: " + a.id() + " in " + owner.getClass().getSimpleName());
            accessors.put(a.id(), a); values.put(a.id(), value);
            return this;
        }
        public SynchedEntityData build() {
            // Ids that were never defined stay as empty slots here, while Minecraft's build throws
            // when any id below the highest is undefined.
            int n = accessors.isEmpty() ? 0 : Collections.max(accessors.keySet()) + 1;
            EntityDataAccessor<?>[] acc = new EntityDataAccessor<?>[n];
            Object[] vals = new Object[n];
            accessors.forEach((i, a) -> { acc[i] = a; vals[i] = values.get(i); });
            return new SynchedEntityData(owner, acc, vals);
        }
    }
}
