// Stand-in for Minecraft's Entity: position, motion, rotations, box from its type's size, move() with block
// collision, fluid checks, passengers, synched data, NBT save/load, removal.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Entity {
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    private double x, y, z;
    private float yRot, xRot, yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    protected boolean onGround, wasTouchingWater;
    public boolean noPhysics, horizontalCollision, verticalCollision;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        bb = makeBoundingBox();
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        entityData = b.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID u) { uuid = u; }
    public RandomSource getRandom() { return random; }
    /**
     * Always the type's description; Minecraft returns the custom name instead when one is set.
     */
    public Component getName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public DamageSources damageSources() { return new DamageSources(); }

    // ---- position, motion, rotation
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockZ() { return Mth.floor(z); }
    public Vec3 getPosition(float pt) { return new Vec3(Mth.lerp(pt, xo, x), Mth.lerp(pt, yo, y), Mth.lerp(pt, zo, z)); }
    /** The first block (and fluid if asked) along the view within dist, or a miss at its end. */
    public HitResult pick(double dist, float pt, boolean fluids) {
        // Ignores pt and looks from the current eye position and rotation, while Minecraft
        // interpolates both by the partial tick.
        Vec3 eye = getEyePosition(), to = eye.add(getLookAngle().scale(dist));
        return level.clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /**
     * Always 0.85 of the box height; Minecraft takes the eye height from the entity's dimensions,
     * which a type can set otherwise.
     */
    public double getEyeY() { return y + getBbHeight() * 0.85; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; bb = makeBoundingBox(); }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z); xo = xOld = x; yo = yOld = y; zo = zOld = z; setYRot(yaw); setXRot(pitch); yRotO = yaw; xRotO = pitch;
    }
    public void moveTo(Vec3 p) { moveTo(p.x, p.y, p.z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float r) { if (Float.isFinite(r)) yRot = r; }
    public float getXRot() { return xRot; }
    public void setXRot(float r) { if (Float.isFinite(r)) xRot = r; }
    public float getYHeadRot() { return yHeadRot; }
    /**
     * Stores the head rotation on every entity, while Minecraft's base Entity ignores it and
     * reports 0, leaving it to LivingEntity.
     */
    public void setYHeadRot(float r) { yHeadRot = r; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ---- box
    public EntityDimensions getDimensions() { return type.getDimensions(); }
    public float getBbWidth() { return getDimensions().width(); }
    public float getBbHeight() { return getDimensions().height(); }
    protected AABB makeBoundingBox() { double w = getBbWidth() / 2; return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB b) { bb = b; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean g) { onGround = g; }

    /** Moves by v, stopped by the collision boxes of blocks (Y first, then X and Z). */
    public void move(MoverType mover, Vec3 v) {
        // Unlike Minecraft, there is no step-up onto low blocks, other entities are never walls,
        // and X is always resolved before Z, whereas Minecraft resolves the larger horizontal move
        // first.
        if (noPhysics) { setPos(x + v.x, y + v.y, z + v.z); return; }
        AABB box = getBoundingBox();
        List<AABB> walls = new ArrayList<>();
        for (var s : level.getBlockCollisions(this, box.expandTowards(v))) walls.add(s.bounds());
        double dy = v.y, dx = v.x, dz = v.z;
        for (AABB w : walls) dy = clip(dy, box.minY, box.maxY, w.minY, w.maxY, box.minX < w.maxX && box.maxX > w.minX && box.minZ < w.maxZ && box.maxZ > w.minZ);
        box = box.move(0, dy, 0);
        for (AABB w : walls) dx = clip(dx, box.minX, box.maxX, w.minX, w.maxX, box.minY < w.maxY && box.maxY > w.minY && box.minZ < w.maxZ && box.maxZ > w.minZ);
        box = box.move(dx, 0, 0);
        for (AABB w : walls) dz = clip(dz, box.minZ, box.maxZ, w.minZ, w.maxZ, box.minY < w.maxY && box.maxY > w.minY && box.minX < w.maxX && box.maxX > w.minX);
        verticalCollision = dy != v.y;
        horizontalCollision = dx != v.x || dz != v.z;
        onGround = verticalCollision && v.y < 0;
        x += dx; y += dy; z += dz;
        bb = bb.move(dx, dy, dz);
        Vec3 m = deltaMovement;
        deltaMovement = new Vec3(dx != v.x ? 0 : m.x, dy != v.y ? 0 : m.y, dz != v.z ? 0 : m.z);
    }
    private static double clip(double d, double min, double max, double wMin, double wMax, boolean overlap) {
        if (!overlap || d == 0) return d;
        if (d > 0 && max <= wMin) return Math.min(d, wMin - max);
        if (d < 0 && min >= wMax) return Math.max(d, wMax - min);
        return d;
    }

    // ---- fluids
    private boolean fluidIn(AABB box, BiPredicate<FluidState, Double> test) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = Mth.floor(box.minX); i < Mth.ceil(box.maxX); i++)
            for (int j = Mth.floor(box.minY); j < Mth.ceil(box.maxY); j++)
                for (int k = Mth.floor(box.minZ); k < Mth.ceil(box.maxZ); k++) {
                    FluidState fs = level.getFluidState(p.set(i, j, k));
                    double h = j + fs.getHeight(level, p) - box.minY;
                    if (!fs.isEmpty() && h > 0 && test.test(fs, h)) return true;
                }
        return false;
    }
    /**
     * Only sets the water flag; Minecraft also pushes the entity along the water's flow here.
     */
    protected boolean updateInWaterStateAndDoFluidPushing() {
        wasTouchingWater = fluidIn(getBoundingBox().deflate(0.001), (fs, h) -> fs.is(FluidTags.WATER));
        return wasTouchingWater;
    }
    public boolean isInFluidType(BiPredicate<FluidType, Double> predicate) { return fluidIn(getBoundingBox(), (fs, h) -> predicate.test(fs.getFluidType(), h)); }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isUnderWater() { BlockPos p = BlockPos.containing(x, getEyeY(), z); FluidState fs = level.getFluidState(p); return fs.is(FluidTags.WATER) && getEyeY() < p.getY() + fs.getHeight(level, p); }
    public boolean fireImmune() { return type.fireImmune(); }

    // ---- ticking, damage, removal
    public void tick() { baseTick(); }
    public void baseTick() {
        xo = xOld = x; yo = yOld = y; zo = zOld = z; yRotO = yRot; xRotO = xRot;
        tickCount++;
        updateInWaterStateAndDoFluidPushing();
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        else if (vehicle != null) vehicle.positionRider(this);
        if (y < level.getMinBuildHeight() - 64) discard();
    }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isSpectator() { return false; }
    public boolean shouldRenderAtSqrDistance(double d) { AABB b = getBoundingBox(); double s = (b.getXsize() + b.getYsize() + b.getZsize()) / 3 * 64; return d < s * s; }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) {
        boolean first = removalReason == null;
        if (first) removalReason = reason;
        if (reason.shouldDestroy()) ejectPassengers();
        if (vehicle != null) stopRiding();
        if (first && level != null) level.removed(this);
    }

    // ---- passengers
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity p) { return passengers.isEmpty(); }
    protected void addPassenger(Entity p) { if (p.vehicle != this) throw new IllegalStateException("Use startRiding"); passengers.add(p); }
    protected void removePassenger(Entity p) { if (p.vehicle == this) throw new IllegalStateException("Use stopRiding"); passengers.remove(p); }
    public void positionRider(Entity p) { p.setPos(x, y + getBbHeight() * 0.75, z); }
    public Vec3 getDismountLocationForPassenger(LivingEntity p) { return new Vec3(x, getBoundingBox().maxY, z); }
    public boolean startRiding(Entity v) { return startRiding(v, false); }
    public boolean startRiding(Entity v, boolean force) {
        if (v == vehicle || v == this || v.getRootVehicle() == this || (!force && !v.canAddPassenger(this))) return false;
        if (vehicle != null) stopRiding();
        vehicle = v;
        v.addPassenger(this);
        v.positionRider(this);
        return true;
    }
    public void stopRiding() {
        Entity v = vehicle;
        if (v == null) return;
        vehicle = null;
        v.removePassenger(this);
        if (this instanceof LivingEntity le) { Vec3 d = v.getDismountLocationForPassenger(le); setPos(d.x, d.y, d.z); }
    }
    public void ejectPassengers() { for (Entity p : getPassengers()) p.stopRiding(); }

    // ---- NBT
    private static ListTag doubles(double... v) { ListTag l = new ListTag(); for (double d : v) l.add(DoubleTag.valueOf(d)); return l; }
    /**
     * Saves only position, motion, rotation, ground state, UUID, the subclass's data and
     * passengers; Minecraft also writes fall distance, fire, air, custom name, tags and more.
     */
    public CompoundTag saveWithoutId(CompoundTag t) {
        t.put("Pos", doubles(x, y, z));
        t.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag(); rot.add(FloatTag.valueOf(yRot)); rot.add(FloatTag.valueOf(xRot));
        t.put("Rotation", rot);
        t.putBoolean("OnGround", onGround);
        t.putUUID("UUID", uuid);
        addAdditionalSaveData(t);
        if (!passengers.isEmpty()) {
            ListTag l = new ListTag();
            for (Entity p : passengers) { CompoundTag pt = new CompoundTag(); if (p.saveAsPassenger(pt)) l.add(pt); }
            t.put("Passengers", l);
        }
        return t;
    }
    public boolean saveAsPassenger(CompoundTag t) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        t.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(t);
        return true;
    }
    public boolean save(CompoundTag t) { return !isPassenger() && saveAsPassenger(t); }
    public void load(CompoundTag t) {
        ListTag pos = t.getList("Pos", Tag.TAG_DOUBLE), mot = t.getList("Motion", Tag.TAG_DOUBLE), rot = t.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) { setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)); xo = x; yo = y; zo = z; }
        if (mot.size() == 3) deltaMovement = new Vec3(mot.getDouble(0), mot.getDouble(1), mot.getDouble(2));
        if (rot.size() == 2) { setYRot(((NumericTag) rot.get(0)).getAsFloat()); setXRot(((NumericTag) rot.get(1)).getAsFloat()); yRotO = yRot; xRotO = xRot; yHeadRot = yRot; }
        onGround = t.getBoolean("OnGround");
        if (t.hasUUID("UUID")) uuid = t.getUUID("UUID");
        readAdditionalSaveData(t);
    }
    @Override public String toString() { return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " " + String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]"; }
}
