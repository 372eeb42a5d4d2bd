/*
 * Moves a submarine vehicle whose height follows a synced target depth instead of free physics.
 * The server part of baseTick turns the rider's down and up keys into a setpoint, limited by the
 * sea floor and by obstacles, and travel then eases the hull toward that setpoint each tick. Depth
 * comes from scanning water blocks up to the surface and down to the floor, with small caches
 * shared by the physics, tick and weapon code. Torpedoes, sonar and cruise-missile strikes start
 * through the public methods that take a ServerPlayer, and each checks that this player rides the
 * hull. A strike then fires one missile at a time from baseTick through tickMission.
 */
package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.init.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4d;
import org.joml.Vector4d;

/**
 * Sous-marin : plongée pilotée par une consigne de profondeur, mâts rétractables,
 * torpilles rechargées automatiquement, sonar actif et frappes de missiles de croisière
 * tirées depuis l'immersion périscopique.
 */
public class SubmarineEntity extends NavalVehicleEntity {
    /**
     * Depths are measured in blocks from the water surface down to the hull's y, as returned by
     * depth(). SURFACE is the shallowest setpoint and the synced default. stateName, the masts and
     * the crew effects treat PERISCOPE + 1.5 (10.1) as the line between periscope depth and a full
     * dive. HULL_TOP and SAIL_TOP are the heights above the origin that blockedAbove probes.
     */
    public static final float SURFACE = 3.6f;
    public static final float PERISCOPE = 8.6f;
    public static final float MAX_DEPTH = 160.0f;
    public static final double HULL_TOP = 4.5625;
    public static final double SAIL_TOP = 8.0;
    /**
     * MAX_TORPEDOES is both the starting load and the cap for the automatic reload. CELLS caps the
     * number of missiles in one strike.
     */
    public static final int MAX_TORPEDOES = 12;
    public static final int CELLS = 6;

    /** Positions locales des quatre tubes lance-torpilles avant. */
    private static final Vec3[] TUBES = {
            new Vec3(0.25, 1.94, 25.0), new Vec3(-0.25, 1.94, 25.0),
            new Vec3(0.25, 2.69, 25.0), new Vec3(-0.25, 2.69, 25.0)
    };

    /**
     * Synced so client code can read the setpoint and the torpedo count. Both are written in
     * baseTick, fireTorpedo and readAdditionalSaveData.
     */
    private static final EntityDataAccessor<Float> TARGET_DEPTH =
            SynchedEntityData.defineId(SubmarineEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> TORPEDOES =
            SynchedEntityData.defineId(SubmarineEntity.class, EntityDataSerializers.INT);

    /** Progression des mâts (0 = repliés, 1 = sortis). */
    private float masts = 1.0f;
    /**
     * Mast value from the previous tick, kept so getMastProgress can interpolate.
     */
    private float mastsO = 1.0f;

    /**
     * tubeIndex picks the next tube in turn. The cooldowns and reloadTimer count ticks in the
     * server part of baseTick. deepWarn holds the tick of canShoot's last too-deep warning.
     */
    private int tubeIndex;
    private int torpedoCooldown;
    private int sonarCooldown;
    private int reloadTimer;
    private int deepWarn;
    /**
     * Depth from the previous tick, used to detect a crossing of the periscope line. Because it
     * starts at SURFACE, a hull that starts already deep plays the dive sound on its first tick.
     */
    private float lastDepth = SURFACE;

    public SubmarineEntity(EntityType<? extends SubmarineEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TARGET_DEPTH, SURFACE);
        builder.define(TORPEDOES, MAX_TORPEDOES);
    }

    public float getTargetDepth() {
        return entityData.get(TARGET_DEPTH);
    }

    public int getTorpedoes() {
        return entityData.get(TORPEDOES);
    }

    /**
     * Linear interpolation: a partial of 0 gives mastsO and a partial of 1 gives masts.
     */
    public float getMastProgress(float partial) {
        return mastsO + (masts - mastsO) * partial;
    }

    /**
     * Altitude y de la surface de l'eau au-dessus de la coque. Le balayage vertical
     * n'est refait que si le tick ou l'altitude de la coque a changé.
     */
    private int surfTick = Integer.MIN_VALUE;
    /**
     * belowTick starts at -10, so the first waterBelow call at tickCount 0 rescans (0 - (-10) =
     * 10, which is not below 10). surfY starts as NaN, which equals no coordinate, so the first
     * surfaceY call always scans.
     */
    private int belowTick = -10;
    private int belowCache;
    private double surfY = Double.NaN;
    private Double surfCache;

    private Double surfaceY() {
        // The cache is keyed on both the tick and the hull's y. travel moves the hull in the
        // middle of a tick, so a later call in the same tick at a new height rescans instead of
        // returning the surface found before the move.
        if (surfTick == tickCount && surfY == getY()) return surfCache;
        surfTick = tickCount;
        surfY = getY();
        return surfCache = scanSurfaceY();
    }

    private Double scanSurfaceY() {
        // Starts at the block holding the point half a block above the origin and falls back to
        // the block below it. If neither is water, the hull counts as out of the water and null is
        // returned.
        BlockPos.MutableBlockPos p = BlockPos.containing(getX(), getY() + 0.5, getZ()).mutable();
        if (!level().getFluidState(p).is(FluidTags.WATER)) {
            p.move(0, -1, 0);
            if (!level().getFluidState(p).is(FluidTags.WATER)) return null;
        }
        // Climbs to the first block that is not water and returns its y, which is the top face of
        // the water column: water up to block 69 gives 70. After 200 blocks of water, the height
        // reached is returned anyway.
        for (int i = 0; i < 200; i++) {
            p.move(0, 1, 0);
            if (!level().getFluidState(p).is(FluidTags.WATER)) return (double) p.getY();
        }
        return (double) p.getY();
    }

    /** Profondeur immergée en blocs (négative = hors de l'eau). */
    public float depth() {
        Double s = surfaceY();
        // Example: a surface at 70 with the hull at y 66.4 gives 3.6, the SURFACE setpoint. Out of
        // the water it returns -1, which baseTick and stateName treat as dry.
        return s == null ? -1.0f : (float) (s - getY());
    }

    /** Blocs d'eau continue sous la coque (plafonné à 200), recalculé tous les 10 ticks. */
    private int waterBelow() {
        // The second test forces a rescan if tickCount has dropped below the cached tick, so a
        // counter that goes backward cannot freeze the cache.
        if (tickCount - belowTick < 10 && tickCount >= belowTick) return belowCache;
        belowTick = tickCount;
        return belowCache = scanWaterBelow();
    }

    private int scanWaterBelow() {
        BlockPos p = blockPosition();
        // Counts water blocks straight down from the hull's block and stops at the first block
        // that is not water. A result of 0 means the block just below is not water.
        for (int i = 1; i <= 200; i++) {
            if (!level().getFluidState(p.below(i)).is(FluidTags.WATER)) return i - 1;
        }
        return 200;
    }

    /**
     * Vrai si un bloc solide (non-eau) se trouve juste au-dessus de la coque, testé en
     * six points le long de l'axe.
     */
    private boolean blockedAbove() {
        Vec3 fwd = Vec3.directionFromRotation(0.0f, getYRot());
        // Samples from 20 blocks behind to 20 ahead of the origin along the yaw, ignoring pitch.
        // The -16 to -8 window only catches s = -12, where the probe sits at SAIL_TOP + 0.6 (8.6
        // above the origin) rather than HULL_TOP + 0.6.
        for (double s : new double[]{-20, -12, -4, 4, 12, 20}) {
            Vec3 q = position().add(fwd.scale(s));
            // Au droit du kiosque on teste plus haut que sur le reste de la coque.
            double top = (s < -8 && s > -16) ? SAIL_TOP : HULL_TOP;
            BlockPos b = BlockPos.containing(q.x, getY() + top + 0.6, q.z);
            BlockState st = level().getBlockState(b);
            // Air and water never block. Other blocks count only if they have a collision shape.
            if (st.isAir() || st.getFluidState().is(FluidTags.WATER)) continue;
            if (!st.getCollisionShape(level(), b).isEmpty()) return true;
        }
        return false;
    }

    private static void say(ServerPlayer p, String msg, ChatFormatting c) {
        // The true flag sends the text to the action bar, so each call replaces the previous line.
        p.displayClientMessage(Component.literal(msg).withStyle(c), true);
    }

    public String stateName(float d) {
        // Bands: below 0 is dry, below 4.8 is surface, below 10.1 is periscope depth, and anything
        // deeper is dived.
        if (d < 0) return "A SEC";
        if (d < SURFACE + 1.2f) return "SURFACE";
        if (d < PERISCOPE + 1.5f) return "IMMERSION PERISCOPIQUE";
        return "PLONGEE";
    }

    // ------------------------------------------------------------------ physique

    @Override
    public void travel() {
        // A sinking hull uses only the parent movement, with no depth keeping and no steering
        // help.
        if (isSinking()) {
            super.travel();
            return;
        }
        // y0 is read before the parent move, so the depth error is taken from where the hull began
        // this tick.
        double y0 = getY();
        super.travel();
        steerAssist();
        Double surf = surfaceY();
        if (surf == null) return;
        // Consigne attrapée doucement : vitesse verticale bornée à 0.11 bloc/tick.
        double kd = surf - y0;
        // Example: at depth 20 with a setpoint of 8.6, the step is 11.4 * 0.06 = 0.684, clamped to
        // 0.11 upward. At depth 9.6 the step is 0.06 up. A positive value raises the hull, because
        // a depth above the setpoint means it is too deep.
        double vy = Mth.clamp((kd - getTargetDepth()) * 0.06, -0.11, 0.11);
        double want = y0 + vy;
        // dy also cancels any vertical motion from the parent move, so the only height change this
        // tick is the step to want.
        double dy = want - getY();
        // Petit écart, eau sous la coque et pas d'obstacle en remontée : placement direct ;
        // sinon déplacement avec collisions.
        if (Math.abs(dy) < 0.2 && waterBelow() > 3 && !(dy > 0 && blockedAbove())) {
            // setPos ignores collisions. It is used only for steps under 0.2 with more than 3
            // water blocks below, and when rising only with nothing solid overhead. Every other
            // case goes through move, which collides with terrain.
            setPos(getX(), want, getZ());
        } else {
            move(MoverType.SELF, new Vec3(0, dy, 0));
        }
        // On neutralise la vitesse verticale résiduelle (horizontale conservée).
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, 0.0, v.z);
    }

    /**
     * Aide au virage dans l'eau : plus la coque est lente, plus elle pivote vite ;
     * le sens est inversé en marche arrière.
     */
    private void steerAssist() {
        // Helps only when the hull has a rider and is in or under water.
        if (getFirstPassenger() == null || (!isInWater() && !isUnderWater())) return;
        // dir is 1 for left alone, -1 for right alone, and 0 for both keys or neither.
        int dir = leftInputDown() == rightInputDown() ? 0 : (leftInputDown() ? 1 : -1);
        if (dir == 0) return;
        double h = getDeltaMovement().horizontalDistance();
        // Plus c'est lent, plus on donne d'autorité (0.6 à 1.8 degré par tick).
        float rate = (float) (0.6 + 1.2 * Math.max(0, 1.0 - h / 0.5));
        // En marche arrière, le sens du virage s'inverse.
        float sign = getPower() < -0.05f ? -1.0f : 1.0f;
        // Subtracting makes left (dir 1) lower the yaw, and reverse power flips the turn.
        setYRot(getYRot() - dir * rate * sign);
        if (forwardInputDown() && getPower() > 0) {
            // While forward is held, power is divided by 0.98, which is about 2% more per tick,
            // capped at 1.
            setPower(Math.min(getPower() / 0.98f, 1.0f));
        }
    }

    // ------------------------------------------------------------------ sonar

    /**
     * Impulsion sonar active : les véhicules à portée sont listés dans le chat —
     * distance, relèvement relatif à la proue et situation (surface, immergé, terre, air).
     */
    public void sonarPing(ServerPlayer player) {
        if (!hasPassenger(player)) return;
        // Pings are limited by sonarCooldown, 60 ticks counted down in baseTick. A ping during the
        // cooldown only shows a busy message.
        if (sonarCooldown > 0) {
            say(player, "Sonar : emission en cours...", ChatFormatting.GRAY);
            return;
        }
        sonarCooldown = 60; // 3 s
        level().playSound(null, getX(), getY() + 2, getZ(), ModSounds.SONAR_PING.get(),
                SoundSource.NEUTRAL, 3.0f, 1.0f);
        // The search box reaches 192 blocks sideways and 96 up and down from the hull's box. The
        // header counts every live vehicle found, while the list below stops at eight.
        List<VehicleEntity> contacts = level().getEntitiesOfClass(VehicleEntity.class,
                getBoundingBox().inflate(192, 96, 192),
                v -> v != this && v.isAlive());
        // Sorted nearest first, so the cap of eight keeps the closest contacts.
        contacts.sort((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)));
        player.sendSystemMessage(Component.literal("== SONAR ACTIF : " + contacts.size() +
                " contact(s) a moins de 192 blocs ==").withStyle(ChatFormatting.AQUA));
        int n = 0;
        for (VehicleEntity v : contacts) {
            if (n++ >= 8) break;
            Vec3 d = v.position().subtract(position());
            // atan2(-dx, dz) gives the world yaw toward the contact in Minecraft's convention,
            // where 0 points along +z and 90 along -x. Subtracting the hull's yaw and wrapping
            // gives a bearing from -180 to 180 relative to the bow; positive values are labelled
            // tribord and negative ones babord.
            double bearing = Mth.wrapDegrees(Math.toDegrees(Math.atan2(-d.x, d.z)) - getYRot());
            // Within 10 degrees of the bow or the stern, the label becomes dead ahead or dead
            // astern. A bearing of -45 reads babord 45 deg.
            String side = Math.abs(bearing) < 10 ? "droit devant"
                    : Math.abs(bearing) > 170 ? "droit derriere"
                    : (bearing > 0 ? "tribord " : "babord ") + Math.round(Math.abs(bearing)) + " deg";
            // Another submarine reports its own depth(). Other vehicles are classed by water
            // contact first, then ground contact.
            String depth = v instanceof SubmarineEntity s ? "sous-marin, immersion "
                    + Math.round(s.depth()) + " m"
                    : v.isInWater() ? "surface" : v.onGround() ? "a terre" : "en l'air";
            // The distance is horizontal only and ignores the height difference.
            player.sendSystemMessage(Component.literal(String.format(" - %s : %d m, %s (%s)",
                    v.getType().getDescription().getString(),
                    Math.round(Math.sqrt(d.x * d.x + d.z * d.z)), side, depth))
                    .withStyle(ChatFormatting.GREEN));
        }
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 1.0, getZ(), 30, 2.0, 0.5, 2.0, 0.05);
        }
    }

    // ------------------------------------------------------------------ torpilles

    public void fireTorpedo(ServerPlayer player) {
        if (!hasPassenger(player)) return;
        // The checks run in order: an empty magazine gives a message, an active cooldown returns
        // silently, and tubes less than 2.5 blocks deep refuse. None of them uses up a torpedo.
        if (getTorpedoes() <= 0) {
            say(player, "Plus de torpilles : rechargement automatique (1 toutes les 20 s).", ChatFormatting.RED);
            return;
        }
        if (torpedoCooldown > 0) return;
        float d = depth();
        if (d < 2.5f) {
            say(player, "Lancement impossible : les tubes ne sont pas immerges.", ChatFormatting.RED);
            return;
        }
        Matrix4d m = getVehicleTransform(1.0f);
        // Les tubes sont utilisés à tour de rôle.
        Vec3 tube = TUBES[tubeIndex++ % TUBES.length];
        Vector4d a = transformPosition(m, tube.x, tube.y, tube.z);
        // A second point 10 blocks further along the tube's local z axis passes through the same
        // transform. The difference between the two points gives a launch direction that follows
        // the hull's orientation.
        Vector4d b = transformPosition(m, tube.x, tube.y, tube.z + 10);
        Vec3 pos = new Vec3(a.x, a.y, a.z);
        Vec3 dir = new Vec3(b.x - a.x, b.y - a.y, b.z - a.z).normalize();
        TorpedoEntity t = new TorpedoEntity(ModEntities.TORPEDO.get(), level());
        t.setOwner(player);
        t.setLauncher(this);
        t.setPos(pos.x, pos.y, pos.z);
        // Launch speed is 0.9 blocks per tick along the tube, plus the hull's own velocity.
        t.setDeltaMovement(dir.scale(0.9).add(getDeltaMovement()));
        t.setYRot(getYRot());
        level().addFreshEntity(t);
        // The count drops only after the torpedo has been added, so the message below shows the
        // load that remains.
        entityData.set(TORPEDOES, getTorpedoes() - 1);
        torpedoCooldown = 30; // 1,5 s entre deux tirs

        level().playSound(null, pos.x, pos.y, pos.z, SoundEvents.TRIDENT_RIPTIDE_2.value(),
                SoundSource.NEUTRAL, 3.0f, 0.5f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.BUBBLE, pos.x, pos.y, pos.z, 40, 0.6, 0.6, 0.6, 0.2);
        }
        say(player, "Torpille lancee ! (" + getTorpedoes() + " / " + MAX_TORPEDOES + ")", ChatFormatting.GOLD);
    }

    // ----------------------------------------------------- canaux : profondeur

    /** Immersion maximale pour lancer un missile depuis les silos. */
    public static final float MISSILE_MAX_DEPTH = PERISCOPE + 2.0f;

    /** Lancement de missile autorisé seulement jusqu'à l'immersion périscopique. */
    @Override
    public boolean canShoot(@NotNull LivingEntity shooter) {
        // The silos refuse below this depth before the parent checks run. The warning goes only to
        // a server player, and at most once every 30 ticks as tracked by deepWarn.
        float d = depth();
        if (d > MISSILE_MAX_DEPTH) {
            if (!level().isClientSide && shooter instanceof ServerPlayer sp && tickCount - deepWarn > 30) {
                deepWarn = tickCount;
                say(sp, "Silos : remontez a l'immersion periscopique ("
                        + Math.round(MISSILE_MAX_DEPTH) + " m max) pour lancer un missile.", ChatFormatting.RED);
            }
            return false;
        }
        return super.canShoot(shooter);
    }

    // ------------------------------------------------------------------ frappe missiles

    private UUID missionOwner;
    private Vec3 missionTarget;
    private int missionLeft;
    private int missionTotal;
    /** Dispersion des tirs autour du point visé, en blocs (0 = concentration). */
    private int missionRadius;
    /** Ticks avant le prochain tir de la frappe. */
    private int missionCooldown;

    /** Vrai si une frappe de missiles est en cours. */
    public boolean hasFireMission() {
        return missionTarget != null;
    }

    /**
     * Programme une frappe de missiles de croisière sur un point du monde, entre 64 et
     * 4000 blocs, depuis l'immersion périscopique au plus.
     */
    public void orderFireMission(ServerPlayer player, BlockPos target, int rounds, int radius) {
        // Only the first passenger may order a strike, and not while the hull is sinking or a
        // wreck.
        if (getFirstPassenger() != player || isSinking() || isWreck()) return;
        Vec3 t = Vec3.atCenterOf(target);
        // Range is measured horizontally, from the hull to the centre of the target block.
        double dist = Math.hypot(t.x - getX(), t.z - getZ());
        if (dist < 64) {
            say(player, "Missiles de croisiere : cible hors de portee (64 a 4000 m), distance "
                    + Math.round(dist) + " m.", ChatFormatting.RED);
            return;
        }
        if (dist > 4000) {
            say(player, "Missiles de croisiere : cible hors de portee (64 a 4000 m), distance "
                    + Math.round(dist) + " m.", ChatFormatting.RED);
            return;
        }
        if (depth() > MISSILE_MAX_DEPTH) {
            say(player, "Silos : remontez a l'immersion periscopique ("
                    + Math.round(MISSILE_MAX_DEPTH) + " m max) pour tirer.", ChatFormatting.RED);
            return;
        }
        // `rounds` = nombre de missiles (1 à 6) ; `radius` = dispersion (0 à 24 blocs).
        missionOwner = player.getUUID();
        missionTarget = t;
        // Example: 9 rounds becomes 6 and 0 becomes 1; a radius of -5 becomes 0 and 40 becomes 24.
        // A new order overwrites any strike already running.
        missionLeft = missionTotal = Math.max(1, Math.min(CELLS, rounds));
        missionRadius = Math.max(0, Math.min(24, radius));
        // The first missile leaves 10 ticks after the order, counted down in tickMission.
        missionCooldown = 10;
        level().playSound(null, getX(), getY() + 4, getZ(), SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.NEUTRAL, 1.2f, 0.6f);
        say(player, "Frappe de missiles : " + missionTotal + " missile(s) sur ["
                + target.getX() + " " + target.getY() + " " + target.getZ() + "] a " + Math.round(dist)
                + " m.", ChatFormatting.GREEN);
    }

    /** Annule la frappe en cours. */
    public void ceaseFire(ServerPlayer player) {
        // Clearing missionTarget is enough, because hasFireMission then returns false and baseTick
        // stops calling tickMission.
        if (getFirstPassenger() != player || !hasFireMission()) return;
        missionTarget = null;
        say(player, "Cessez-le-feu.", ChatFormatting.YELLOW);
    }

    private void tickMission() {
        // The owner is looked up by UUID on every tick. If the owner is offline, the level is not
        // a server level, or the hull is a wreck, the strike is dropped silently at the end.
        ServerPlayer p = level() instanceof ServerLevel sl && missionOwner != null
                ? sl.getServer().getPlayerList().getPlayer(missionOwner) : null;
        if (p != null && !isWreck()) {
            if (missionCooldown > 0) { missionCooldown--; return; }
            // Depth is checked again before each launch, so diving during a strike cancels the
            // rest of it.
            if (depth() > MISSILE_MAX_DEPTH) {
                missionTarget = null;
                say(p, "Frappe interrompue : sous-marin trop profond.", ChatFormatting.RED);
                return;
            }
            GunData data = getGunData("Cruise");
            // Fires only while the Cruise weapon reports that it can shoot with the current ammo
            // supply. Otherwise the strike ends and the number already fired is reported.
            if (data != null && data.canShoot(getAmmoSupplier())) {
                Vec3 aim = missionTarget;
                if (missionRadius > 0) {
                    // Point uniforme dans le disque de rayon missionRadius.
                    double ang = random.nextDouble() * Math.PI * 2;
                    // The square root spreads the points evenly over the disk's area. Only x and z
                    // shift, so the height stays at the target block's centre.
                    double r = Math.sqrt(random.nextDouble()) * missionRadius;
                    aim = aim.add(Math.cos(ang) * r, 0, Math.sin(ang) * r);
                }
                vehicleShoot(p, "Cruise", aim);
                missionLeft--;
                // There are 14 ticks between missiles, and the strike ends when missionLeft
                // reaches 0.
                missionCooldown = 14;
                say(p, "Missile lance (" + (missionTotal - missionLeft) + "/" + missionTotal + ")",
                        ChatFormatting.AQUA);
                if (missionLeft <= 0) {
                    missionTarget = null;
                    say(p, "Frappe terminee : " + missionTotal + " missile(s) lance(s).", ChatFormatting.GREEN);
                }
            } else {
                missionTarget = null;
                say(p, "Plus de missile pret dans les silos ("
                        + (missionTotal - missionLeft) + " lance(s)).", ChatFormatting.RED);
            }
            return;
        }
        missionTarget = null;
    }

    @Override
    public void vehicleShoot(@NotNull LivingEntity shooter, @NotNull String weapon, Vec3 target) {
        super.vehicleShoot(shooter, weapon, target);
        // The parent shot runs on both sides. The effects below run only on the server and only
        // for Cruise.
        if (!(level() instanceof ServerLevel sl)) return;
        if ("Cruise".equals(weapon)) {
            Matrix4d m = getVehicleTransform(1.0f);
            Vector4d c = transformPosition(m, 0, 4.75, 5.5); // silos de missiles
            // Colonne de bulles du silo jusqu'à la surface, puis gerbe et nuage en surface.
            Double surf = surfaceY();
            // With no surface found, the column spans one block: the bubble loop runs twice and
            // the splash sits at c.y + 1.2.
            double top = surf == null ? c.y + 1 : surf;
            for (double y = c.y; y < top; y += 0.5) {
                sl.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, c.x, y, c.z, 6, 0.4, 0.2, 0.4, 0.2);
            }
            sl.sendParticles(ParticleTypes.SPLASH, c.x, top + 0.2, c.z, 160, 1.2, 0.4, 1.2, 0.6);
            sl.sendParticles(ParticleTypes.CLOUD, c.x, top + 1.0, c.z, 40, 1.0, 1.2, 1.0, 0.08);
            sl.playSound(null, c.x, top, c.z, SoundEvents.GENERIC_SPLASH,
                    SoundSource.NEUTRAL, 4.0f, 0.5f);
        }
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void baseTick() {
        // The masts are updated before the parent tick and before the client-side return, so both
        // sides animate them from their own depth reading.
        mastsO = masts;
        float d = depth();
        // Mâts sortis de la surface à l'immersion périscopique, repliés au-delà ou à sec.
        float mastGoal = (d >= 0 && d < PERISCOPE + 1.5f) ? 1 : 0;
        // Moves the masts toward the goal by at most 0.03 per tick, so a full raise or lowering
        // takes about 34 ticks.
        masts += Math.signum(mastGoal - masts) * Math.min(0.03f, Math.abs(mastGoal - masts));

        super.baseTick();

        // Everything below is server logic and is skipped while sinking, which also freezes the
        // cooldowns, the reload and any strike.
        if (level().isClientSide || isSinking()) return;

        if (sonarCooldown > 0) sonarCooldown--;
        if (hasFireMission()) tickMission();
        if (torpedoCooldown > 0) torpedoCooldown--;
        // Rechargement automatique : une torpille toutes les 400 ticks.
        if (getTorpedoes() < MAX_TORPEDOES && ++reloadTimer >= 400) {
            // The timer advances only while the load is below the cap, and it restarts from 0
            // after each torpedo added.
            reloadTimer = 0;
            entityData.set(TORPEDOES, getTorpedoes() + 1);
        }

        // --- consigne de profondeur ---
        Entity driver = getFirstPassenger();
        float td = getTargetDepth();
        boolean warned = false;
        // Changing the setpoint needs a rider and a hull in water. If both keys are held, down
        // wins.
        if (driver != null && d >= 0) {
            if (downInputDown()) {
                // floor is the depth 1.5 blocks above the bottom. At depth 20 with 10 water blocks
                // below, floor is 28.5, and the setpoint then grows by 0.06 per tick up to
                // min(160, 28.5).
                float floor = d + Math.max(0, waterBelow() - 1.5f);
                if (td < Math.min(MAX_DEPTH, floor)) {
                    td = Math.min(Math.min(MAX_DEPTH, floor), td + 0.06f);
                } else if (driver instanceof ServerPlayer sp && tickCount % 20 == 0) {
                    say(sp, "Fond tout proche : immersion maximale atteinte.", ChatFormatting.RED);
                    warned = true;
                }
            } else if (upInputDown()) {
                if (!blockedAbove()) {
                    // Rising lowers the setpoint by 0.06 per tick, down to SURFACE. When the way
                    // up is blocked, the clamp to the real depth happens only on the ticks that
                    // send the warning.
                    td = Math.max(SURFACE, td - 0.06f);
                } else if (driver instanceof ServerPlayer sp && tickCount % 20 == 0) {
                    say(sp, "Obstacle au-dessus : remontee impossible !", ChatFormatting.RED);
                    warned = true;
                    // Remontée refusée : la consigne ne descend pas sous l'immersion réelle.
                    td = Math.max(td, d);
                }
            }
        }
        // La consigne ne peut pas dépasser le fond.
        float floorNow = d + Math.max(0, waterBelow() - 1.5f);
        // Example: at depth 20 with 3 water blocks below, floorNow is 21.5, so a setpoint of 28
        // (above 21.7) is cut to 21.5. A setpoint within 0.2 of floorNow is left as it is.
        if (d >= 0 && td > floorNow + 0.2f) td = Math.max(SURFACE, floorNow);
        if (td != getTargetDepth()) entityData.set(TARGET_DEPTH, td);

        // --- respiration et vision de l'équipage ---
        if (tickCount % 20 == 0) for (Entity p : getPassengers()) {
            if (p instanceof LivingEntity le) {
                le.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 80, 0, true, false, false));
                if (d > PERISCOPE + 1.5f) {
                    le.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false, false));
                }
            }
        }

        // Sillage de bulles à l'arrière en plongée, quand la coque avance.
        if (level() instanceof ServerLevel sl
                && d > 4.6f && tickCount % 3 == 0 && getDeltaMovement().horizontalDistance() > 0.05) {
            Vec3 fwd = Vec3.directionFromRotation(0.0f, getYRot());
            Vec3 aft = position().add(fwd.scale(-26.0)).add(0.0, 2.3, 0.0);
            sl.sendParticles(ParticleTypes.BUBBLE, aft.x, aft.y, aft.z, 6, 0.6, 0.6, 0.6, 0.05);
        }

        // Tableau de bord du pilote, sauf au tick d'un avertissement.
        if (driver instanceof ServerPlayer sp && tickCount % 10 == 0 && !warned) {
            int bottom = waterBelow();
            say(sp, String.format("%s  |  immersion %.0f m (consigne %.0f)  |  fond -%d m  |  torpilles %d  |  Maj plonger, Espace remonter, J torpille, H conduite de tir, K sonar",
                    stateName(d), Math.max(0, d), td, bottom, getTorpedoes()),
                    d > PERISCOPE + 1.5f ? ChatFormatting.AQUA : ChatFormatting.WHITE);
        }

        // Ballast : plongeon / bouillon à la traversée de l'immersion périscopique.
        if ((lastDepth < PERISCOPE + 1.5f) != (d < PERISCOPE + 1.5f) && d >= 0) {
            level().playSound(null, getX(), getY() + 3, getZ(),
                    d > lastDepth ? SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE
                            : SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                    SoundSource.NEUTRAL, 2.0f, 0.6f);
        }
        lastDepth = d;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The masts, the cooldowns and any running strike are not saved here, so a reloaded hull
        // has no strike.
        tag.putFloat("PaxTargetDepth", getTargetDepth());
        tag.putInt("PaxTorpedoes", getTorpedoes());
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Both values are read only if the depth key exists; otherwise the defaults from
        // defineSynchedData stay.
        if (tag.contains("PaxTargetDepth")) {
            entityData.set(TARGET_DEPTH, tag.getFloat("PaxTargetDepth"));
            entityData.set(TORPEDOES, tag.getInt("PaxTorpedoes"));
        }
    }

    /** Véhicules vivants et non épaves dans un rayon r autour de from, hors exclude. */
    public static List<VehicleEntity> targetsAround(Entity from, Entity exclude, double r) {
        List<VehicleEntity> list = new ArrayList<>();
        // inflate(r) grows the box equally on every axis, so the search covers a box, not a
        // sphere. The from entity itself is included unless it is passed as exclude.
        for (VehicleEntity v : from.level().getEntitiesOfClass(VehicleEntity.class,
                from.getBoundingBox().inflate(r), v -> v != exclude && v.isAlive() && !v.isWreck())) {
            list.add(v);
        }
        return list;
    }
}
