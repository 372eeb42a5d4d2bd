// Stand-in for Minecraft's MobEffects: the vanilla effects the mod gives, registered as minecraft:<name>.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two of vanilla's many effects exist here, each a bare MobEffect.
 */
public final class MobEffects {
    private MobEffects() {}
    public static final Holder<MobEffect> WATER_BREATHING = reg("water_breathing");
    public static final Holder<MobEffect> NIGHT_VISION = reg("night_vision");

    private static Holder<MobEffect> reg(String name) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.withDefaultNamespace(name), new MobEffect()));
    }
}
