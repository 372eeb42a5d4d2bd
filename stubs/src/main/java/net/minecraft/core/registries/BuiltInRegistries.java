// Stand-in for Minecraft's BuiltInRegistries: the static registries, filled by vanilla constants and DeferredRegister.
package net.minecraft.core.registries;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = new LinkedHashMap<>();
    /**
     * BLOCK, FLUID, ITEM and ENTITY_TYPE are plain registries here, so an unknown id gives null;
     * Minecraft's are defaulted, giving air, empty or pig instead.
     */
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = make(Registries.FLUID);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(Registries.RECIPE_SERIALIZER);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB);

    private static <T> Registry<T> make(ResourceKey<? extends Registry<T>> key) {
        Registry<T> r = new Registry<>(key);
        BY_KEY.put(key.location(), r);
        return r;
    }
    /** The registry a Registries.X key names, or null for registries that are not built in. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) { return (Registry<T>) BY_KEY.get(key.location()); }
    public static Collection<Registry<?>> all() { return Collections.unmodifiableCollection(BY_KEY.values()); }
}
