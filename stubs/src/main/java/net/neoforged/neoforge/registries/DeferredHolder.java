// Stand-in for NeoForge's DeferredHolder: names a registry entry; get() resolves it once the registry holds it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * This is only a Supplier here, whereas NeoForge's DeferredHolder is also a Holder of the registry
 * entry, with its key and value().
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) { this.registryKey = registryKey; this.id = id; }
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) { return new DeferredHolder<>(registryKey, id); }
    public ResourceLocation getId() { return id; }
    @Override public T get() {
        if (value == null) value = lookup();
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return value;
    }
    @SuppressWarnings("unchecked")
    private T lookup() { Registry<R> r = BuiltInRegistries.byKey(registryKey); return r == null ? null : (T) r.get(id); }
    @Override public String toString() { return "DeferredHolder{" + id + "}"; }
}
