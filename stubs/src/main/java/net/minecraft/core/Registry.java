// Stand-in for Minecraft's Registry: an ordered id <-> value map with its own registry key.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    public ResourceKey<? extends Registry<T>> key() { return key; }
    public <V extends T> V register(ResourceLocation id, V value) {
        T old = byId.put(id, value);   // a second registration under the same id replaces the first (repeated boots)
        // Minecraft's registry throws on a duplicate id instead, and refuses any registration once
        // frozen.
        if (old != null) byValue.remove(old);
        byValue.put(value, id); return value;
    }
    public T get(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Set<Map.Entry<ResourceLocation, T>> entrySet() { return Collections.unmodifiableMap(byId).entrySet(); }
    public Holder.Reference<T> wrapAsHolder(T value) { return new Holder.Reference<>(this, value); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
