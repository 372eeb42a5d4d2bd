// Stand-in for SuperbWarfare's VehicleEntity: health/wreck, power and driver inputs, travel along the heading,
// buoyancy, seats, a container (NBT "Inventory" with "Size"), energy, OBB hull boxes, turret and weapons.
// Per-type numbers come from data/<ns>/sbw/vehicles/<path>.json (see VehicleData).
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.projectile.VehicleShellEntity;
import com.atsuishio.superbwarfare.tools.OBB;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector4d;

public class VehicleEntity extends Entity implements Container {
    /** Driver inputs, set by the host / tests (the key handling of the real mod). */
    public boolean forwardInput, backInput, leftInput, rightInput, upInput, downInput;
    private float health, power, roll, prevRoll, propellerRot, propellerRotO, rudderRot, rudderRotO;
    public float turretYaw, turretPitch;
    private int energy;
    private boolean wreck, inTravel, travelMoved;
    private Vec3 moved = Vec3.ZERO;
    private ItemStack[] items;
    private Entity[] seats;
    private Map<String, GunData> guns;
    private VehicleData data;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
        energy = getMaxEnergy();
        items = new ItemStack[data().container];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public VehicleData data() {
        if (data == null) data = VehicleData.of(EntityType.getKey(getType()), getBbWidth(), getBbHeight());
        return data;
    }

    /**
     * Defines no synced entity data, so health, energy, power, roll and the turret angles are
     * plain fields that a client never receives from the server in this stub; SuperbWarfare's
     * VehicleEntity keeps vehicle state such as health in synced entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // ---------------------------------------------------------------- state
    public VehicleType getVehicleType() { return data().type; }
    public boolean isAmphibious() { return data().amphibious; }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Mth.clamp(h, 0f, getMaxHealth()); }
    public float getMaxHealth() { return data().maxHealth; }
    public boolean isWreck() { return wreck; }
    public void setWreck(boolean w) { wreck = w; }
    public float getPower() { return power; }
    public void setPower(float p) { power = p; }
    public boolean forwardInputDown() { return forwardInput; }
    public boolean backInputDown() { return backInput; }
    public boolean leftInputDown() { return leftInput; }
    public boolean rightInputDown() { return rightInput; }
    public boolean upInputDown() { return upInput; }
    public boolean downInputDown() { return downInput; }
    public int getEnergy() { return energy; }
    public void setEnergy(int e) { energy = Math.max(0, Math.min(getMaxEnergy(), e)); }
    public int getMaxEnergy() { return data().maxEnergy; }
    public boolean hasEnergyStorage() { return getMaxEnergy() > 0; }
    public float getRoll() { return roll; }
    public float getPrevRoll() { return prevRoll; }
    public void setRoll(float r) { roll = r; }
    public void setPrevRoll(float r) { prevRoll = r; }
    public void setZRot(float r) { roll = r; }
    public float getPropellerRot() { return propellerRot; }
    public float getPropellerRotO() { return propellerRotO; }
    public float getRudderRot() { return rudderRot; }
    public float getRudderRotO() { return rudderRotO; }
    public void setServerYaw(float yaw) { setYRot(yaw); yRotO = yaw; }

    // ---------------------------------------------------------------- tick
    @Override
    public void tick() {
        baseTick();
        if (isRemoved()) return;
        inTravel = true; travelMoved = false; moved = Vec3.ZERO;
        try { travel(); } finally { inTravel = false; }
        if (tickCount % 4 == 0) collideBlocks();
        supportEntities();
        Vec3 v = getDeltaMovement();
        if (travelMoved) {
            // travel() moved the hull itself: only the horizontal motion it left unmoved remains (none on an axis
            // where a block stopped it).
            move(MoverType.SELF, new Vec3(v.x == 0 ? 0 : v.x - moved.x, 0, v.z == 0 ? 0 : v.z - moved.z));
        } else {
            setDeltaMovement(v = floatOrFall(v));
            move(MoverType.SELF, v);
        }
        for (Entity p : getPassengers()) positionRider(p);
    }

    @Override
    public void baseTick() {
        prevRoll = roll;
        super.baseTick();
        if (!level().isClientSide) for (GunData g : guns().values()) g.tick();
    }

    @Override
    public void move(MoverType type, Vec3 v) {
        if (inTravel) { travelMoved = true; moved = moved.add(v); }
        super.move(type, v);
    }

    /** Y of the water surface over the hull origin, NaN when the hull is not in water. */
    public double waterSurface() {
        BlockPos.MutableBlockPos p = BlockPos.containing(getX(), getY() - 1, getZ()).mutable();
        double s = Double.NaN;
        for (int i = 0; i < 256 && level().getFluidState(p).is(FluidTags.WATER); i++) { p.move(0, 1, 0); s = p.getY(); }
        return s;
    }

    /** Gravity out of water (a ground or another vehicle's hull box holds it up); in water a damped pull towards the
     *  draft (scaled by Buoyancy). */
    protected Vec3 floatOrFall(Vec3 v) {
        double s = waterSurface();
        if (Double.isNaN(s) || s - getY() < -0.01) return onGround() || onHull() ? new Vec3(v.x, 0, v.z) : new Vec3(v.x, (v.y - 0.04) * 0.98, v.z);
        double k = Mth.clamp((s - getY() - data().draft) * 0.05, -0.08, 0.08) * data().buoyancy;
        return new Vec3(v.x, v.y * 0.8 + k, v.z);
    }

    private boolean onHull() {
        for (VehicleEntity o : level().getEntitiesOfClass(VehicleEntity.class, getBoundingBox().inflate(64, 16, 64), o -> o != this && !o.enableAABB()))
            if (o.isInObb(this, new Vec3(0, 0.05, 0))) return true;
        return false;
    }

    /** Power from the driver's inputs, steering, and thrust along the heading. */
    public void travel() {
        LivingEntity driver = getControllingPassenger();
        float turn = 0;
        if (driver != null) {
            if (forwardInputDown()) power = Math.min(1f, power + 0.02f);
            else if (backInputDown()) power = Math.max(-0.4f, power - 0.03f);
            else power *= 0.98f;
            turn = (leftInputDown() ? 1 : 0) - (rightInputDown() ? 1 : 0);
            setYRot(getYRot() - turn * data().turnSpeed * Math.min(1f, 0.3f + Math.abs(power)));
        } else power *= 0.9f;
        float thrust = power;
        if (hasEnergyStorage()) {
            if (energy <= 0) thrust = 0;
            else energy = Math.max(0, energy - (int) Math.ceil(Math.abs(power) * data().energyCost));
        }
        boolean water = isInWater(), push = water || onGround();
        double r = Math.toRadians(getYRot()), a = push ? thrust * data().acceleration : 0, drag = water ? 0.95 : onGround() ? 0.8 : 0.98;
        Vec3 v = getDeltaMovement();
        setDeltaMovement((v.x - Math.sin(r) * a) * drag, v.y, (v.z + Math.cos(r) * a) * drag);
        propellerRotO = propellerRot; propellerRot += thrust * 0.6f;
        rudderRotO = rudderRot; rudderRot += (turn * 0.5f - rudderRot) * 0.2f;
    }

    /** Breaks blocks the moving hull runs into (above its keel). */
    public void collideBlocks() {
        Vec3 v = getDeltaMovement();
        if (level().isClientSide || v.horizontalDistance() < 0.1) return;
        AABB box = getCombinedAABB().move(v.x, 0, v.z);
        if (box.getXsize() * box.getYsize() * box.getZsize() > 65536) return;
        List<OBB> obbs = getOBBs();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(getY()) + 1; y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = level().getBlockState(p);
                    if (st.isAir() || !st.getFluidState().isEmpty() || st.getCollisionShape(level(), p).isEmpty()) continue;
                    OBB b = OBB.of(new AABB(x - v.x, y, z - v.z, x + 1 - v.x, y + 1, z + 1 - v.z));
                    for (OBB o : obbs) if (OBB.intersects(o, b)) { level().setBlock(p, Blocks.AIR.defaultBlockState(), 3); break; }
                }
    }

    /** Entities standing on the hull are carried along by its motion. */
    public void supportEntities() {
        Vec3 v = getDeltaMovement();
        if (v.horizontalDistanceSqr() < 1e-8 || enableAABB()) return;
        for (Entity e : level().getEntities(this, getCombinedAABB().inflate(0, 1, 0),
                x -> x.getVehicle() == null && !(x instanceof VehicleEntity) && !x.noPhysics && x.getY() > getY()))
            if (isInObb(e, new Vec3(0, 0.45, 0))) e.setPos(e.getX() + v.x, e.getY(), e.getZ() + v.z);
    }

    // ---------------------------------------------------------------- damage
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || amount <= 0) return false;
        setHealth(health - amount);
        if (health <= 0 && !wreck) { wreck = true; destroy(); }
        return true;
    }

    /** Destruction: explosion, passengers out, hold dropped, entity removed. */
    public void destroy() {
        if (level().isClientSide) return;
        if (level() instanceof ServerLevel sl) sl.explode(this, getX(), getY(), getZ(), 4f, Level.ExplosionInteraction.NONE);
        ejectPassengers();
        for (int i = 0; i < items.length; i++) if (!items[i].isEmpty()) Containers.dropItemStack(level(), getX(), getY() + 1, getZ(), items[i]);
        clearContent();
        remove(RemovalReason.KILLED);
    }

    // ---------------------------------------------------------------- seats
    private Entity[] seats() {
        if (seats == null) seats = new Entity[data().seats.size()];
        return seats;
    }

    /** One entry per seat, null for an empty seat. */
    public List<Entity> getOrderedPassengers() { return new ArrayList<>(Arrays.asList(seats())); }
    public Entity getNthEntity(int i) { return i >= 0 && i < seats().length ? seats()[i] : null; }
    public int getSeatIndex(Entity e) { return Arrays.asList(seats()).indexOf(e); }
    @Override public Entity getFirstPassenger() { return getNthEntity(0); }
    @Override public LivingEntity getControllingPassenger() { return getNthEntity(0) instanceof LivingEntity l ? l : null; }
    @Override protected boolean canAddPassenger(Entity p) { return getPassengers().size() < seats().length && !wreck; }

    @Override
    protected void addPassenger(Entity p) {
        super.addPassenger(p);
        int i = getSeatIndex(null);
        if (i >= 0) seats()[i] = p;
    }

    @Override
    protected void removePassenger(Entity p) {
        super.removePassenger(p);
        int i = getSeatIndex(p);
        if (i >= 0) seats()[i] = null;
    }

    @Override
    public void positionRider(Entity p) {
        int i = getSeatIndex(p);
        Vec3 s = data().seats.get(Math.max(0, i));
        Vector4d w = transformPosition(getVehicleTransform(1f), s.x, s.y, s.z);
        p.setPos(w.x, w.y, w.z);
    }

    // ---------------------------------------------------------------- geometry
    /** Local → world: position, then yaw (local +z is forward), pitch and roll. */
    public Matrix4d getVehicleTransform(float pt) {
        float yaw = yRotO + Mth.wrapDegrees(getYRot() - yRotO) * pt;
        return new Matrix4d().translation(Mth.lerp(pt, xo, getX()), Mth.lerp(pt, yo, getY()), Mth.lerp(pt, zo, getZ()))
                .rotateY(-Math.toRadians(yaw)).rotateX(Math.toRadians(Mth.lerp(pt, xRotO, getXRot())))
                .rotateZ(Math.toRadians(Mth.lerp(pt, prevRoll, roll)));
    }

    public Vector4d transformPosition(Matrix4d m, double x, double y, double z) { return m.transform(new Vector4d(x, y, z, 1)); }

    public boolean enableAABB() { return data().aabb; }

    /** The hull boxes of the data file, placed in the world (a new list on each call). */
    public List<OBB> getOBBs() {
        Matrix4d m = getVehicleTransform(1f);
        Quaterniond q = new Quaterniond().rotateY(-Math.toRadians(getYRot())).rotateX(Math.toRadians(getXRot())).rotateZ(Math.toRadians(roll));
        List<OBB> out = new ArrayList<>();
        for (Vec3[] b : data().obbs) {
            Vector4d c = transformPosition(m, b[1].x, b[1].y, b[1].z);
            out.add(new OBB(new Vector3d(c.x, c.y, c.z), new Vector3d(b[0].x, b[0].y, b[0].z), q));
        }
        return out;
    }

    /** The entity's box, grown by |v| on each axis, meets one of the hull boxes. */
    public boolean isInObb(Entity e, Vec3 v) {
        OBB b = OBB.of(e.getBoundingBox().inflate(Math.abs(v.x), Math.abs(v.y), Math.abs(v.z)));
        for (OBB o : getOBBs()) if (OBB.intersects(o, b)) return true;
        return false;
    }

    /** The bounding box together with every hull box. */
    public AABB getCombinedAABB() {
        AABB b = getBoundingBox();
        double x0 = b.minX, y0 = b.minY, z0 = b.minZ, x1 = b.maxX, y1 = b.maxY, z1 = b.maxZ;
        for (OBB o : getOBBs()) for (Vector3d c : o.getVertices()) {
            x0 = Math.min(x0, c.x); y0 = Math.min(y0, c.y); z0 = Math.min(z0, c.z);
            x1 = Math.max(x1, c.x); y1 = Math.max(y1, c.y); z1 = Math.max(z1, c.z);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    // ---------------------------------------------------------------- weapons
    private Map<String, GunData> guns() {
        if (guns == null) {
            guns = new LinkedHashMap<>();
            JsonObject w = data().json.has("Weapons") ? data().json.getAsJsonObject("Weapons") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : w.entrySet()) guns.put(e.getKey(), new GunData(this, e.getValue().getAsJsonObject()));
        }
        return guns;
    }

    public GunData getGunData(String weapon) { return guns().get(weapon); }
    public void modifyGunData(String weapon, Consumer<GunData> f) { GunData g = getGunData(weapon); if (g != null) f.accept(g); }
    /** Ammo comes from the vehicle's own container. */
    public Entity getAmmoSupplier() { return this; }
    public boolean canShoot(LivingEntity shooter) { return !wreck && !isRemoved(); }

    public Vec3 getShootPos(String weapon, float pt) {
        GunData g = getGunData(weapon);
        Vec3 l = g == null ? new Vec3(0, getBbHeight(), 0) : g.position;
        Vector4d w = transformPosition(getVehicleTransform(pt), l.x, l.y, l.z);
        return new Vec3(w.x, w.y, w.z);
    }

    /** Barrel direction in the world from the hull yaw and the turret angles. */
    public Vec3 getBarrelVector(float pt) {
        double y = Math.toRadians(getYRot() + turretYaw), p = Math.toRadians(turretPitch);
        return new Vec3(-Math.sin(y) * Math.cos(p), Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** Turns the turret towards a world direction, at most TurretSpeed degrees per call on each axis. */
    public void turretAutoAimFromVector(Vec3 d) {
        float s = data().turretSpeed;
        float wantYaw = Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(-d.x, d.z)) - getYRot());
        float wantPitch = (float) Math.toDegrees(Math.atan2(d.y, d.horizontalDistance()));
        turretYaw = Mth.wrapDegrees(turretYaw + Mth.clamp(Mth.wrapDegrees(wantYaw - turretYaw), -s, s));
        turretPitch = Mth.clamp(turretPitch + Mth.clamp(wantPitch - turretPitch, -s, s), -15f, 85f);
    }

    /** Fires one round: a shell along the barrel, or a missile flying to target when one is given. */
    public void vehicleShoot(LivingEntity shooter, String weapon, Vec3 target) {
        GunData g = getGunData(weapon);
        if (level().isClientSide || g == null || !canShoot(shooter) || !g.canShoot(getAmmoSupplier())) return;
        g.ammo--;
        Vec3 from = getShootPos(weapon, 1f);
        Vec3 dir = target != null ? target.subtract(from).normalize() : getBarrelVector(1f);
        VehicleShellEntity shell = new VehicleShellEntity(VehicleShellEntity.type(), level());
        shell.setOwner(shooter);
        shell.setup(this, g.get(GunProp.GRAVITY), (float) g.get(GunProp.DAMAGE), (float) g.get(GunProp.EXPLOSION_RADIUS), target);
        shell.setPos(from.x, from.y, from.z);
        shell.setDeltaMovement(dir.scale(g.get(GunProp.VELOCITY)));
        level().addFreshEntity(shell);
        level().playSound(null, from.x, from.y, from.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 2f, 1.5f);
    }

    // ---------------------------------------------------------------- container
    public void openMenu(Player player) {
        if (!(player instanceof ServerPlayer sp) || items.length == 0) return;
        sp.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() { return VehicleEntity.this.getDisplayName(); }
            @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) { return new Menu(id, inv, VehicleEntity.this); }
        });
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public boolean isEmpty() { for (ItemStack s : items) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int i) { return i >= 0 && i < items.length ? items[i] : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int i, int n) {
        if (i < 0 || i >= items.length || items[i].isEmpty() || n <= 0) return ItemStack.EMPTY;
        ItemStack out = items[i].split(n);
        if (items[i].isEmpty()) items[i] = ItemStack.EMPTY;
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int i) { ItemStack s = getItem(i); setItem(i, ItemStack.EMPTY); return s; }
    @Override public void setItem(int i, ItemStack s) { if (i >= 0 && i < items.length) items[i] = s == null ? ItemStack.EMPTY : s; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player p) { return !isRemoved(); }
    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Chest-style menu: the vehicle's slots in rows of 9, then the player's inventory. */
    public static class Menu extends AbstractContainerMenu {
        public final VehicleEntity vehicle;
        private final int size;

        public Menu(int id, Inventory inv, VehicleEntity v) {
            super(null, id);
            vehicle = v;
            size = v.getContainerSize();
            for (int i = 0; i < size; i++) addSlot(new Slot(v, i, 8 + 18 * (i % 9), 18 + 18 * (i / 9)));
            int top = 32 + 18 * ((size + 8) / 9);
            for (int i = 0; i < 27; i++) addSlot(new Slot(inv, i + 9, 8 + 18 * (i % 9), top + 18 * (i / 9)));
            for (int i = 0; i < 9; i++) addSlot(new Slot(inv, i, 8 + 18 * i, top + 58));
        }

        @Override public boolean stillValid(Player p) { return vehicle.stillValid(p); }

        @Override
        public ItemStack quickMoveStack(Player p, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem(), copy = stack.copy();
            if (!(index < size ? moveItemStackTo(stack, size, slots.size(), true) : moveItemStackTo(stack, 0, size, false)))
                return ItemStack.EMPTY;
            if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            return copy;
        }
    }

    // ---------------------------------------------------------------- save
    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        t.putFloat("Health", health);
        t.putInt("Energy", energy);
        t.putFloat("Power", power);
        t.putBoolean("Wreck", wreck);
        t.putFloat("Roll", roll);
        t.putFloat("TurretYaw", turretYaw);
        t.putFloat("TurretPitch", turretPitch);
        ItemStackHandler h = new ItemStackHandler(items.length);
        for (int i = 0; i < items.length; i++) h.setStackInSlot(i, items[i]);
        t.put("Inventory", h.serializeNBT(level().registryAccess()));
        CompoundTag g = new CompoundTag();
        guns().forEach((k, d) -> g.put(k, d.save()));
        t.put("Weapons", g);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag t) {
        if (t.contains("Health")) health = t.getFloat("Health");
        if (t.contains("Energy")) energy = t.getInt("Energy");
        power = t.getFloat("Power");
        wreck = t.getBoolean("Wreck");
        roll = prevRoll = t.getFloat("Roll");
        turretYaw = t.getFloat("TurretYaw");
        turretPitch = t.getFloat("TurretPitch");
        if (t.contains("Inventory")) {
            ItemStackHandler h = new ItemStackHandler();
            h.deserializeNBT(level().registryAccess(), t.getCompound("Inventory"));
            clearContent();
            for (int i = 0; i < Math.min(items.length, h.getSlots()); i++) items[i] = h.getStackInSlot(i);
        }
        CompoundTag g = t.getCompound("Weapons");
        guns().forEach((k, d) -> { if (g.contains(k)) d.load(g.getCompound(k)); });
    }
}
