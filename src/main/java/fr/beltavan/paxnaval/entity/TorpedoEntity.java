package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Torpille du sous-marin.
 *
 * Dans l'eau, elle se dirige vers le vehicule le plus proche situe dans un cone de 50° devant elle ;
 * sans cible elle file droit. Hors de l'eau elle retombe. Elle explose a l'impact (vehicule, creature,
 * bloc) ou en fin de course, sans briser de blocs. Elle ne touche jamais son lanceur.
 */
public class TorpedoEntity extends Projectile {

    // vitesse de croisiere dans l'eau (blocs/tick)
    private static final double SPEED = 1.0d;
    private static final int LIFE = 240;

    private int life;
    private int launcherId = -1; // celui qui l'a lancee : jamais touche par sa torpille
    // cible courante (null = ligne droite), non sauvegardee
    private Entity target;

    public TorpedoEntity(EntityType<? extends TorpedoEntity> type, Level level) {
        super(type, level);
        // Vanilla movement is off; tick() places the torpedo itself with setPos.
        noPhysics = true;
    }

    public void setLauncher(Entity e) {
        this.launcherId = e.getId();
    }

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        return d < 256 * 256;
    }

    private boolean isLauncher(Entity e) {
        // Never hits its launcher, its owner, or the vehicle the owner rides.
        return e != null && (e.getId() == launcherId || e == getOwner()
                || (getOwner() != null && e == getOwner().getVehicle()));
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        boolean water = level().getFluidState(blockPosition()).is(FluidTags.WATER);

        // The client does no homing or collision; it just moves by the synced velocity.
        if (level().isClientSide) {
            if (water && tickCount % 2 == 0) {
                Vec3 back = position().subtract(v.normalize().scale(1.4));
                level().addParticle(ParticleTypes.BUBBLE,
                        back.x, back.y, back.z, -v.x * 0.1, 0.02, -v.z * 0.1);
                level().addParticle(ParticleTypes.BUBBLE, back.x, back.y, back.z, 0, 0.05, 0);
            }
            // cote client : simple avance a la vitesse synchronisee
            setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
            updateRotation(v);
            return;
        }

        // 240 ticks at about 1 block per tick is roughly 240 blocks of run. life is saved, so a
        // reloaded torpedo keeps only what is left of its run.
        if (++life > LIFE) {
            detonate();
            return;
        }

        if (water) {
            // toutes les 5 ticks : recherche du vehicule le plus proche (120 blocs) dans un cone de 50°
            // autour du cap actuel.
            if (tickCount % 5 == 0 && tickCount > 10) {
                target = null;
                double best = 120 * 120; // distance au carre
                Vec3 dir = v.lengthSqr() > 1.0e-6 ? v.normalize() : Vec3.directionFromRotation(0, getYRot());
                for (VehicleEntity c : SubmarineEntity.targetsAround(this, null, 120)) {
                    if (isLauncher(c)) continue;
                    Vec3 to = c.position().add(0, c.getBbHeight() * 0.4, 0).subtract(position());
                    double dd = to.lengthSqr();
                    // cos 50° ≈ 0.643, so the cone spans 50° on each side of the heading. best
                    // starts at 120 squared, which limits range to 120 blocks.
                    if (dd < best && to.normalize().dot(dir) > Math.cos(Math.toRadians(50))) {
                        best = dd;
                        target = c;
                    }
                }
            }
            // avec une cible : vire de 12 % par tick vers elle ; sans cible : amortit la composante verticale.
            Vec3 want = v.lengthSqr() > 1.0e-6 ? v.normalize() : Vec3.directionFromRotation(0, getYRot());
            if (target != null && target.isAlive()) {
                // vise a 25 % de la hauteur de la cible, au moins 0.6 au-dessus de sa base
                Vec3 aim = target.position()
                        .add(0, Math.max(0.6, target.getBbHeight() * 0.25), 0)
                        .subtract(position()).normalize();
                // Each tick the heading moves 12 % of the way toward the aim direction, then is
                // renormalised.
                want = want.add(aim.subtract(want).scale(0.12)).normalize();
            } else {
                // Multiplying by 0.8 each tick flattens any climb or dive toward level running.
                want = new Vec3(want.x, want.y * 0.8, want.z).normalize();
            }
            // Speed moves 10 % of the way to SPEED each tick, e.g. 0.5 becomes 0.55.
            v = want.scale(Mth.lerp(0.1, v.length(), SPEED));
        } else {
            // hors de l'eau : freinage et chute
            v = new Vec3(v.x * 0.98, v.y - 0.05, v.z * 0.98);
        }

        Vec3 from = position();
        Vec3 to = from.add(v);

        // impact sur un vehicule : boite englobante croisant le balayage, ou torpille dans un de ses OBB.
        AABB sweep = getBoundingBox().expandTowards(v).inflate(0.6);
        // The wide 48-block query lets large vehicles through even when their box misses the
        // sweep; their OBBs are then tested at the current spot and half a step ahead.
        for (VehicleEntity c : level().getEntitiesOfClass(
                VehicleEntity.class,
                sweep.inflate(48), e -> !isLauncher(e) && e.isAlive())) {
            if (!c.getBoundingBox().intersects(sweep)
                    && !(c.isInObb(this, Vec3.ZERO) || c.isInObb(this, v.scale(0.5)))) continue;
            // On a vehicle hit it explodes at the end of the step; on a creature hit it explodes
            // where it is.
            setPos(to.x, to.y, to.z);
            detonateOn(c);
            return;
        }

        // impact sur une creature non montee
        for (LivingEntity le : level().getEntitiesOfClass(LivingEntity.class, sweep,
                e -> !isLauncher(e) && e.isAlive() && e.getVehicle() == null)) {
            detonateOn(le);
            return;
        }

        // Blocks are checked after entities, so an entity in the same step is hit first. Fluids
        // are ignored, so water never stops the torpedo.
        BlockHitResult bh = level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bh.getType() != HitResult.Type.MISS) {
            setPos(bh.getLocation().x, bh.getLocation().y, bh.getLocation().z);
            detonate();
            return;
        }

        setDeltaMovement(v);
        setPos(to.x, to.y, to.z);
        updateRotation(v);
    }

    private void updateRotation(Vec3 v) {
        if (v.horizontalDistanceSqr() > 1.0e-6) {
            setYRot((float) (Mth.atan2(v.x, v.z) * (180 / Math.PI)));
            setXRot((float) (Mth.atan2(v.y, v.horizontalDistance()) * (180 / Math.PI)));
        }
    }

    private void detonateOn(Entity e) {
        Entity owner = getOwner();
        // The owner is credited only if it is a living entity.
        DamageSource src = damageSources().explosion(this,
                owner instanceof LivingEntity le ? le : null);
        // degats bien plus lourds contre un vehicule que contre une creature
        e.hurt(src, e instanceof VehicleEntity ? 900f : 40f);
        detonate();
    }

    private void detonate() {
        if (level() instanceof ServerLevel sl) {
            // explosion sans bris de bloc (r=5), + colonne de bulles et nuage
            sl.explode(this, getX(), getY(), getZ(), 5f, Level.ExplosionInteraction.NONE);
            sl.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP,
                    getX(), getY(), getZ(), 120, 2.5, 2.5, 2.5, 0.4);
            sl.sendParticles(ParticleTypes.CLOUD,
                    getX(), getY() + 2, getZ(), 60, 2.0, 3.0, 2.0, 0.15);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.NEUTRAL, 6.0f, 0.5f);
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Life", life);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, giving a full run.
        life = tag.getInt("Life");
    }
}
