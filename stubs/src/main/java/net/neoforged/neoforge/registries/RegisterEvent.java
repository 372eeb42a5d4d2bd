// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, in ORDER; listeners fill that registry.
package net.neoforged.neoforge.registries;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    /** The order the host posts the events in: dependencies (blocks before items, types before tabs) first. */
    public static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(Registries.BLOCK, Registries.FLUID, Registries.ITEM,
            Registries.MOB_EFFECT, Registries.PARTICLE_TYPE, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
            Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER, Registries.SOUND_EVENT, Registries.CREATIVE_MODE_TAB);
    private final ResourceKey<? extends Registry<?>> key;

    public RegisterEvent(ResourceKey<? extends Registry<?>> key) { this.key = key; }
    public ResourceKey<? extends Registry<?>> getRegistryKey() { return key; }
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> k) { return k.equals(key) ? BuiltInRegistries.byKey(k) : null; }
    /** Registers the supplied value if this event is for that registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> k, ResourceLocation id, Supplier<? extends T> value) {
        Registry<T> r = getRegistry(k);
        if (r != null) r.register(id, value.get());
    }
}
