// Stand-in for Minecraft's ParticleTypes: the vanilla particles this mod spawns; each registers itself as minecraft:<field_name>.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}
    public static final SimpleParticleType BUBBLE = reg("bubble");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = reg("bubble_column_up");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = reg("campfire_cosy_smoke");
    public static final SimpleParticleType CLOUD = reg("cloud");
    public static final SimpleParticleType ELECTRIC_SPARK = reg("electric_spark");
    public static final SimpleParticleType EXPLOSION = reg("explosion");
    public static final SimpleParticleType HAPPY_VILLAGER = reg("happy_villager");
    public static final SimpleParticleType LARGE_SMOKE = reg("large_smoke");
    public static final SimpleParticleType SMALL_FLAME = reg("small_flame");
    public static final SimpleParticleType SMOKE = reg("smoke");
    public static final SimpleParticleType SPLASH = reg("splash");

    private static SimpleParticleType reg(String name) {
        // Every type gets overrideLimiter false here; Minecraft registers campfire_cosy_smoke with
        // true.
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
