// Stand-in for Minecraft's MobEffect: a registered kind of status effect.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    public String getDescriptionId() { ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this); return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath(); }
    @Override public String toString() { return getDescriptionId(); }
}
