// Stand-in for Minecraft's LivingEntity: health, death, held items and timed effects; non-player living
// entities fall, float in water and move by their motion.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Health is clamped against a fixed maximum of 20, unlike Minecraft's attribute-based maximum, and
 * the stub's own hands stay EMPTY unless a subclass overrides them.
 */
public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); health = getMaxHealth(); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return 20f; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Each hit subtracts the full amount, with no armour, absorption or invulnerability
        // window, and die removes the entity at once rather than after Minecraft's death
        // animation.
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    public void die(DamageSource source) { remove(RemovalReason.KILLED); }

    public boolean addEffect(MobEffectInstance e) {
        MobEffectInstance old = effects.get(e.getEffect().value());
        if (old != null && old.getAmplifier() > e.getAmplifier()) return false;
        effects.put(e.getEffect().value(), e);
        return true;
    }
    public boolean hasEffect(Holder<MobEffect> e) { return effects.containsKey(e.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> e) { return effects.get(e.value()); }

    public ItemStack getItemInHand(InteractionHand h) { return h == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }

    @Override
    public void baseTick() {
        super.baseTick();
        effects.values().removeIf(e -> !e.tick());
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || isPassenger() || this instanceof Player) return;
        Vec3 v = getDeltaMovement();
        v = isInWater() ? new Vec3(v.x * 0.8, v.y * 0.8 + 0.01, v.z * 0.8) : new Vec3(v.x * 0.91, (v.y - 0.08) * 0.98, v.z * 0.91);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag t) { t.putFloat("Health", health); }
    @Override
    protected void readAdditionalSaveData(CompoundTag t) { if (t.contains("Health")) health = t.getFloat("Health"); }
}
