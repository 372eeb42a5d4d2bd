// Stand-in for Minecraft's TagKey: a named tag of one registry; members are bound to it in memory.
package net.minecraft.tags;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<TagKey<?>, TagKey<?>> ALL = new HashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<Object> members = Collections.newSetFromMap(new IdentityHashMap<>());

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }
    /** Same registry and id give the same tag (and so the same members). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        TagKey<T> k = new TagKey<>(registry, location);
        return (TagKey<T>) ALL.computeIfAbsent(k, x -> x);
    }
    public ResourceKey<? extends Registry<T>> registry() { return registry; }
    public ResourceLocation location() { return location; }
    /** Adds values to this tag (the owners of blocks, fluids, biomes... bind theirs). */
    @SafeVarargs public final TagKey<T> bind(T... values) { members.addAll(Arrays.asList(values)); return this; }
    public boolean contains(Object value) { return members.contains(value); }
    @Override public boolean equals(Object o) { return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
