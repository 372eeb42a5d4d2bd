// Stand-in for Minecraft's DamageSources: builds the damage sources the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(causing != null ? "explosion.player" : "explosion", direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource playerAttack(Player p) { return new DamageSource("player", p, p); }
}
