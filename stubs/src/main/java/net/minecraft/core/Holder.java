// Stand-in for Minecraft's Holder: a handle on a value, possibly tied to its registry id.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    default boolean is(TagKey<T> tag) { return tag.contains(value()); }
    static <T> Holder<T> direct(T value) { return () -> value; }

    /** Holder of a registered value; its key is looked up in the registry when asked. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final T value;
        public Reference(Registry<T> registry, T value) { this.registry = registry; this.value = value; }
        @Override public T value() { return value; }
        public ResourceKey<T> key() {
            var id = registry.getKey(value);
            if (id == null) throw new IllegalStateException("Unregistered value in " + registry.key().location() + ": " + value);
            return ResourceKey.create(registry.key(), id);
        }
        public boolean is(ResourceKey<T> k) { return registry.getKey(value) != null && key().equals(k); }
    }
}
