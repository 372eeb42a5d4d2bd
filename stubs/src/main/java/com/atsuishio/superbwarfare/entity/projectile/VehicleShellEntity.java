// Stand-in for SuperbWarfare's vehicle projectiles: a plain shell (ballistic, drop of Gravity per tick) or a
// missile (flies to its target point); hurts what it hits, optional explosion, never hits its own vehicle.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class VehicleShellEntity extends Projectile {
    private static EntityType<VehicleShellEntity> TYPE;
    private double gravity;
    private float damage, explosion;
    private int vehicleId = -1, life;
    public Vec3 target;

    public VehicleShellEntity(EntityType<? extends VehicleShellEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /** The entity type, registered once as superbwarfare:projectile. */
    public static synchronized EntityType<VehicleShellEntity> type() {
        if (TYPE == null) {
            TYPE = EntityType.Builder.<VehicleShellEntity>of(VehicleShellEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build("projectile");
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("superbwarfare", "projectile"), TYPE);
        }
        return TYPE;
    }

    public void setup(VehicleEntity from, double gravity, float damage, float explosion, Vec3 target) {
        this.vehicleId = from.getId(); this.gravity = gravity; this.damage = damage; this.explosion = explosion; this.target = target;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {}

    private boolean ours(Entity e) {
        return e.getId() == vehicleId || e == getOwner() || (e.getVehicle() != null && e.getVehicle().getId() == vehicleId);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        Vec3 v = getDeltaMovement();
        if (target != null) {
            Vec3 to = target.subtract(position());
            double sp = Math.max(v.length(), 0.5);
            v = v.normalize().add(to.normalize().subtract(v.normalize()).scale(0.25)).normalize().scale(Math.min(sp, to.length() + 0.01));
        }
        Vec3 from = position(), to = from.add(v);
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(v).inflate(0.5), e -> e.isAlive() && !ours(e))) {
            setPos(to.x, to.y, to.z);
            Entity o = getOwner();
            e.hurt(damageSources().explosion(this, o instanceof LivingEntity le ? le : null), damage);
            impact();
            return;
        }
        BlockHitResult bh = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bh.getType() != HitResult.Type.MISS || (target != null && to.distanceToSqr(target) < 0.25)) {
            Vec3 p = bh.getType() != HitResult.Type.MISS ? bh.getLocation() : to;
            setPos(p.x, p.y, p.z);
            impact();
            return;
        }
        setPos(to.x, to.y, to.z);
        setDeltaMovement(target == null ? v.subtract(0, gravity, 0) : v);
        if (++life > 1200) discard();
    }

    private void impact() {
        if (explosion > 0 && level() instanceof ServerLevel sl) sl.explode(this, getX(), getY(), getZ(), explosion, Level.ExplosionInteraction.NONE);
        discard();
    }
}
