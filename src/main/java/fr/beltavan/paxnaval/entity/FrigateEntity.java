/*
 * Adds two features to the naval vehicle: commander-ordered fire missions for the deck gun or
 * cruise missiles, and retractable gangway ladders. orderFireMission validates the range and seat
 * and fills the mission fields. After that, each server baseTick runs tickMission, which hands off
 * to tickGun or tickCruise and ends the mission once missionLeft reaches zero or a stop condition
 * occurs. tickGun aims with ballistic and publishes the firing direction in GUN_AIM, so clients
 * turn the turret the same way while the gunner's seat is empty. The ladder state travels through
 * LADDER_DOWN, is animated locally in ladder/ladderO, and while the ladders are not fully down it
 * removes their OBBs from collision. Only the ladder state is written to save data.
 */
package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.tools.OBB;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Fregate / navire de guerre : herite toute la physique/passagers du
 * {@link NavalVehicleEntity}. Porte un canon de 76 mm et un lanceur de missiles de
 * croisiere, utilisables en mission d'appui-feu ordonnee par le commandant, et des
 * echelles de coupee escamotables.
 */
public class FrigateEntity extends NavalVehicleEntity {
    public FrigateEntity(EntityType<? extends FrigateEntity> type, Level level) {
        super(type, level);
    }

    // --- Mission d'appui-feu ---
    public static final int WEAPON_GUN = 0;    // 76 mm, balistique
    public static final int WEAPON_CRUISE = 1; // missiles de croisiere
    public static final double GUN_MIN = 24, GUN_MAX = 640; // m
    public static final double CRUISE_MIN = 64, CRUISE_MAX = 4000; // m
    /**
     * Passenger index of the gunner. An automatic gun mission requires this seat to be empty.
     */
    public static final int GUN_SEAT = 1;      // siege du canonnier

    /**
     * Resolved to an online player on every tick. If the player cannot be found, the mission ends.
     */
    private UUID missionOwner;
    private Vec3 missionTarget;
    /**
     * -1 means no mission, and hasFireMission tests exactly this.
     */
    private int missionWeapon = -1;
    /**
     * Counts down from missionTotal, one per shot fired.
     */
    private int missionLeft;
    /**
     * missionCooldown is the wait in ticks before the next shot. missionIdle counts gun ticks
     * without a shot and stops the mission at 200 ticks without ammo or 400 without alignment.
     */
    private int missionTotal, missionRadius, missionCooldown, missionIdle;
    /**
     * Scattered impact point for the next gun shot. Null means a new one is drawn.
     */
    private Vec3 currentAim;

    /** Nombre d'OBB des echelles de coupee, en fin de liste. */
    public static final int LADDER_OBBS = 7 * 2;

    /**
     * Gun firing direction, normally of unit length. A zero vector means no mission aim.
     */
    private static final EntityDataAccessor<Vector3f> GUN_AIM =
            SynchedEntityData.defineId(FrigateEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * Defaults to true, so a new frigate starts with its ladders down, matching ladder = 1.
     */
    private static final EntityDataAccessor<Boolean> LADDER_DOWN =
            SynchedEntityData.defineId(FrigateEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Animated ladder progress, where 1 is fully down and 0 is stowed. ladderO holds the previous
     * tick's value for interpolation.
     */
    private float ladder = 1.0F;
    private float ladderO = 1.0F;

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LADDER_DOWN, true);
        builder.define(GUN_AIM, new Vector3f());
    }

    public boolean hasFireMission() { return missionWeapon >= 0; }

    private static void say(ServerPlayer p, String msg,
                            ChatFormatting c) {
        p.displayClientMessage(Component.literal(msg).withStyle(c), true);
    }

    public boolean isLadderDown() { return this.entityData.get(LADDER_DOWN); }

    public float getLadderProgress(float partial) {
        // Linear interpolation: ladderO 0.5, ladder 0.525 and partial 0.4 give 0.51.
        return ladderO + (ladder - ladderO) * partial;
    }

    public void toggleLadder(ServerPlayer player) {
        if (this.getFirstPassenger() != player) {
            say(player, "Echelles de coupee : ordre reserve au commandant (passerelle).",
                    ChatFormatting.GRAY);
            return;
        }
        // Only the synced flag flips here; baseTick then moves ladder toward it on both sides.
        boolean down = !isLadderDown();
        this.entityData.set(LADDER_DOWN, down);
        this.level().playSound(null, getX(), getY() + 4, getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 1.4F,
                down ? 0.7F : 0.9F);
        say(player, down
                        ? "Echelles de coupee descendues : on peut monter a bord depuis l'eau."
                        : "Echelles de coupee hissees.",
                ChatFormatting.GREEN);
    }

    @Override
    @NotNull
    public List<OBB> getOBBs() {
        List<OBB> all = super.getOBBs();
        // Ladder collision exists only near full deployment. Lowering from 0 at 0.025 per tick,
        // the OBBs come back after about 39 ticks.
        if (ladder > 0.95F || all.size() <= LADDER_OBBS) return all; // echelles descendues : collision complete
        return all.subList(0, all.size() - LADDER_OBBS);
    }

    /**
     * Ordonne une mission d'appui-feu (commandant = premier passager). Canon : 1-20 obus,
     * seulement si le siege du canonnier est libre ; missiles : 1-8. Dispersion 0-24 m.
     */
    public void orderFireMission(ServerPlayer player, int weapon, BlockPos target, int rounds, int radius) {
        if (this.getFirstPassenger() != player) {
            say(player, "Seul le commandant (passerelle) peut ordonner une frappe.", ChatFormatting.RED);
            return;
        }
        // Silent refusal when sinking or wrecked, with no message sent.
        if (isSinking() || isWreck()) return;
        Vec3 t = Vec3.atCenterOf(target);
        // Horizontal distance from the ship's centre to the block centre. Height is not part of
        // the range check.
        double dist = Math.hypot(t.x - getX(), t.z - getZ());
        if (weapon == WEAPON_GUN) {
            if (dist < GUN_MIN || dist > GUN_MAX) {
                say(player, "Canon 76 mm : cible hors de portee (24 a 640 m), distance " + Math.round(dist) + " m.",
                        ChatFormatting.RED);
                return;
            }
            // A seated gunner keeps manual control, so the order is refused instead of fighting
            // for the turret.
            Entity gunner = getNthEntity(GUN_SEAT);
            if (gunner != null) {
                say(player,
                        "Le canonnier est a son poste : il tire lui-meme (liberez le siege du canon pour le tir automatique).",
                        ChatFormatting.GOLD);
                return;
            }
        } else if (weapon == WEAPON_CRUISE) {
            if (dist < CRUISE_MIN || dist > CRUISE_MAX) {
                say(player, "Missiles de croisiere : cible hors de portee (64 a 4000 m), distance "
                        + Math.round(dist) + " m.", ChatFormatting.RED);
                return;
            }
        } else {
            // Any other weapon index is ignored without a message.
            return;
        }
        missionOwner = player.getUUID();
        missionTarget = t;
        missionWeapon = weapon;
        // Clamped per weapon: 0 rounds becomes 1, and 30 becomes 20 for the gun or 8 for missiles.
        missionLeft = missionTotal = Math.max(1, Math.min(weapon == WEAPON_GUN ? 20 : 8, rounds));
        // Scatter radius is clamped to 0-24.
        missionRadius = Math.max(0, Math.min(24, radius));
        // Because tickMission decrements before firing, the first shot comes at the earliest on
        // the 10th tick.
        missionCooldown = 10;
        missionIdle = 0;
        // Clears any aim left from an earlier mission so a fresh impact point is drawn.
        currentAim = null;
        this.level().playSound(null, getX(), getY() + 6, getZ(), SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.NEUTRAL, 1.2F, 0.6F);
        say(player, (weapon == WEAPON_GUN ? "Mission de feu canon : " : "Frappe de missiles : ") + missionTotal
                + (weapon == WEAPON_GUN ? " obus" : " missile(s)") + " sur [" + target.getX() + " " + target.getY()
                + " " + target.getZ() + "] a " + Math.round(dist) + " m.", ChatFormatting.GREEN);
    }

    public void ceaseFire(ServerPlayer player) {
        // Non-commanders are ignored silently.
        if (this.getFirstPassenger() != player) return;
        if (hasFireMission()) endMission("Cessez-le-feu.", ChatFormatting.YELLOW);
    }

    private ServerPlayer owner() {
        // Null on the client or when the owner is offline.
        if (missionOwner != null && this.level() instanceof ServerLevel sl) {
            return sl.getServer().getPlayerList().getPlayer(missionOwner);
        }
        return null;
    }

    private void endMission(String msg, ChatFormatting color) {
        // Zeroing GUN_AIM makes clients stop turning the turret toward the old aim.
        this.entityData.set(GUN_AIM, new Vector3f());
        ServerPlayer p = owner();
        if (p != null && msg != null) say(p, msg, color);
        // The message is sent before the fields are cleared; setting -1 is what makes
        // hasFireMission false.
        missionWeapon = -1;
        missionTarget = null;
        currentAim = null;
    }

    /** Point d'impact suivant, tire uniformement dans le disque de dispersion. */
    private Vec3 nextImpact() {
        // The square root on the radius makes points uniform over the disc's area. With radius 24,
        // a draw of 0.25 gives r = 12. Height stays that of the target.
        if (missionRadius <= 0) return missionTarget;
        double a = this.random.nextDouble() * Math.PI * 2.0;
        double r = Math.sqrt(this.random.nextDouble()) * missionRadius;
        return missionTarget.add(Math.cos(a) * r, 0, Math.sin(a) * r);
    }

    @Override
    public void baseTick() {
        // Animation des echelles vers l'etat synchronise.
        ladderO = ladder;
        float goal = isLadderDown() ? 1.0F : 0.0F;
        // Moves at most 0.025 per tick, so a full travel takes 40 ticks. The min stops it
        // overshooting the goal.
        ladder += Math.signum(goal - ladder) * Math.min(0.025F, Math.abs(goal - ladder));
        super.baseTick();
        // The server drives the mission. Clients only mirror the published aim, and only while the
        // gunner's seat is empty.
        if (!this.level().isClientSide && hasFireMission()) {
            tickMission();
        } else if (this.level().isClientSide) {
            // Client : suit la visee de la mission tant que le siege du canon est libre.
            Vector3f a = this.entityData.get(GUN_AIM);
            // The 0.25 squared-length threshold separates a unit direction from the zero "no aim"
            // vector.
            if (a.lengthSquared() > 0.25F && getNthEntity(GUN_SEAT) == null) {
                turretAutoAimFromVector(new Vec3(a.x, a.y, a.z));
            }
        }
    }

    private void tickMission() {
        ServerPlayer p = owner();
        // Ends silently, since the owner may be gone.
        if (p == null || isSinking() || isWreck()) {
            endMission(null, ChatFormatting.GRAY);
            return;
        }
        if (missionWeapon == WEAPON_GUN && getNthEntity(GUN_SEAT) != null) {
            endMission("Mission canon interrompue : le canonnier a repris la tourelle.", ChatFormatting.GOLD);
            return;
        }
        // Decremented before the weapon step, so a cooldown of 12 set after a missile allows the
        // next one exactly 12 ticks later.
        if (missionCooldown > 0) missionCooldown--;
        if (missionWeapon == WEAPON_GUN) {
            tickGun(p);
        } else {
            tickCruise(p);
        }
        // Rechecked because tickGun or tickCruise may already have ended the mission.
        if (hasFireMission() && missionLeft <= 0) {
            endMission((missionWeapon == WEAPON_GUN ? "Salve terminee : " : "Frappe terminee : ") + missionTotal
                    + (missionWeapon == WEAPON_GUN ? " obus tires." : " missile(s) lance(s)."), ChatFormatting.GREEN);
        }
    }

    private void tickGun(ServerPlayer p) {
        GunData data = getGunData("Gun");
        if (data == null) {
            endMission("Canon indisponible.", ChatFormatting.RED);
            return;
        }
        // A new scattered point is drawn only after a shot, so the turret keeps one aim until it
        // fires.
        if (currentAim == null) currentAim = nextImpact();
        Vec3 from = getShootPos("Gun", 1.0F);
        Vec3 dir = ballistic(from, currentAim, data.get(GunProp.VELOCITY), data.get(GunProp.GRAVITY));
        if (dir == null) {
            endMission("Cible hors de portee balistique du 76 mm.", ChatFormatting.RED);
            return;
        }
        turretAutoAimFromVector(dir);
        Vector3f prev = this.entityData.get(GUN_AIM);
        // Written only when the direction actually changes, so tiny float differences do not mark
        // the synced value dirty.
        if (prev.distanceSquared((float) dir.x, (float) dir.y, (float) dir.z) > 1e-06F) {
            this.entityData.set(GUN_AIM, new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
        }
        Entity supplier = getAmmoSupplier();
        if (!data.canShoot(supplier)) {
            // Starts a reload when possible, and keeps counting idle ticks until it succeeds or
            // 200 pass.
            if (!data.reloading()) {
                modifyGunData("Gun", d -> {
                    if (d.shouldStartReloading(supplier)) d.startReload();
                });
            }
            if (++missionIdle > 200) {
                endMission("Mission canon arretee : plus d'obus de 76 mm a bord.", ChatFormatting.RED);
            }
            return;
        }
        // Tir seulement quand le canon est aligne (ecart angulaire en degres).
        Vec3 barrel = getBarrelVector(1.0F);
        // The dot product is clamped before acos to absorb rounding. A dot of 0.99995 gives about
        // 0.57 degrees, which is inside the 0.6 tolerance.
        double err = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, barrel.normalize().dot(dir)))));
        if (err <= 0.6 && missionCooldown <= 0) {
            // The gun receives no explicit target; its shell follows the turret's aim.
            vehicleShoot(p, "Gun", null);
            missionIdle = 0;
            missionLeft--;
            missionCooldown = 6;
            // Clearing the aim makes the next round pick a new point in the scatter disc.
            currentAim = null;
            say(p, "Coup parti (" + (missionTotal - missionLeft) + "/" + missionTotal + ")", ChatFormatting.AQUA);
            return;
        }
        // The idle count is reset by each shot, so this stops only after 400 consecutive ticks
        // without firing.
        if (++missionIdle > 400) {
            endMission("Mission canon arretee : la tourelle ne peut pas pointer (angle mort ?).", ChatFormatting.RED);
        }
    }

    /**
     * Direction de tir pour atteindre {@code to} depuis {@code from} (vitesse v et gravite g
     * par tick), par dichotomie sur l'angle de hausse entre -12 et 45 degres ; null si la
     * cible est hors de portee.
     */
    public static Vec3 ballistic(Vec3 from, Vec3 to, double v, double g) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double dy = to.y - from.y;
        double D = Math.hypot(dx, dz);
        // Targets under 1 horizontally, or a non-positive speed, make the angle search
        // meaningless.
        if (D < 1.0 || v <= 0.0) return null;
        double lo = Math.toRadians(-12.0);
        double hi = Math.toRadians(45.0);
        // Bracket check: if even -12 degrees lands above dy, or 45 degrees lands below it, no
        // angle in the range reaches the target.
        if (heightAt(lo, D, v, g) > dy || heightAt(hi, D, v, g) < dy) return null;
        // Sixty halvings of a 57-degree interval leave a negligible angle error. Height is taken
        // to rise with angle over this range.
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2.0;
            if (heightAt(mid, D, v, g) < dy) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        double th = (lo + hi) / 2.0;
        return new Vec3(dx / D * Math.cos(th), Math.sin(th), dz / D * Math.cos(th)).normalize();
    }

    /** Hauteur du projectile a la distance horizontale D pour un angle de hausse th. */
    private static double heightAt(double th, double D, double v, double g) {
        // n is the number of ticks needed to cover D horizontally. The drop g*n*(n-1)/2
        // accumulates per tick: v=10, g=0.1, D=100 at th=0 gives n=10 and a height of -4.5.
        double n = D / (v * Math.cos(th));
        return n * v * Math.sin(th) - g * n * (n - 1.0) / 2.0;
    }

    private void tickCruise(ServerPlayer p) {
        // Waiting on cooldown does not count as idle for missiles.
        if (missionCooldown > 0) return;
        GunData data = getGunData("Cruise");
        if (data == null) {
            endMission("Lanceur vertical indisponible.", ChatFormatting.RED);
            return;
        }
        // Unlike the gun, missiles get no reload wait: the mission ends as soon as none is ready.
        if (!data.canShoot(getAmmoSupplier())) {
            endMission("Plus de missile de croisiere pret (" + (missionTotal - missionLeft) + " lance(s)).",
                    ChatFormatting.RED);
            return;
        }
        // Each missile gets its own scattered impact point as its target.
        vehicleShoot(p, "Cruise", nextImpact());
        missionLeft--;
        missionCooldown = 12;
        say(p, "Missile lance (" + (missionTotal - missionLeft) + "/" + missionTotal + ")", ChatFormatting.AQUA);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("PaxLadderDown", isLadderDown());
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // When the key is absent, the default of true is kept.
        if (compound.contains("PaxLadderDown")) {
            this.entityData.set(LADDER_DOWN, compound.getBoolean("PaxLadderDown"));
            // Snaps the animation to the loaded state so the ladders do not visibly move after
            // loading.
            ladder = ladderO = isLadderDown() ? 1.0F : 0.0F;
        }
    }
}
