// Stand-in for Minecraft's DamageSources: builds the damage sources the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(causing != null ? "explosion.player" : "explosion", direct, causing); }
}
