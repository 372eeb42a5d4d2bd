// Stand-in for Minecraft's HolderLookup: only its Provider, the registry access handed to save/load code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    interface Provider {
        /** The registry a key names (the built-in ones here), or an exception. */
        default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
            Registry<T> r = net.minecraft.core.registries.BuiltInRegistries.byKey(key);
            if (r == null) throw new IllegalStateException("Missing registry: " + key.location());
            return r;
        }
    }
}
