// Stand-in for SuperbWarfare's GunData: one vehicle weapon's numbers, magazine and reload, read from the
// "Weapons" entry of the vehicle's data file. Ammo items (if "Ammo" is set) come from the supplier's container.
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GunData {
    private final VehicleEntity vehicle;
    private final double velocity, gravity, damage, explosion;
    public final int magazine, reloadTime;
    public final String ammoItem;
    public final Vec3 position;
    public int ammo, reloadTimer;

    public GunData(VehicleEntity vehicle, JsonObject o) {
        this.vehicle = vehicle;
        velocity = VehicleData.num(o, "Velocity", 4);
        gravity = VehicleData.num(o, "Gravity", 0.05);
        damage = VehicleData.num(o, "Damage", 20);
        explosion = VehicleData.num(o, "Explosion", 0);
        magazine = (int) VehicleData.num(o, "Magazine", 1);
        reloadTime = (int) VehicleData.num(o, "ReloadTime", 40);
        ammoItem = VehicleData.str(o, "Ammo", null);
        position = o.has("Position") ? VehicleData.vec(o.getAsJsonArray("Position")) : new Vec3(0, vehicle.getBbHeight(), 0);
        ammo = magazine;
    }

    public double get(GunProp p) {
        return switch (p) {
            case VELOCITY -> velocity; case GRAVITY -> gravity; case DAMAGE -> damage;
            case EXPLOSION_RADIUS -> explosion; case MAGAZINE -> magazine; case RELOAD_TIME -> reloadTime;
        };
    }

    public boolean reloading() { return reloadTimer > 0; }
    public boolean canShoot(Entity supplier) { return ammo > 0 && !reloading(); }
    public boolean shouldStartReloading(Entity supplier) { return !reloading() && ammo < magazine && reserve(supplier) > 0; }
    public void startReload() { reloadTimer = Math.max(1, reloadTime); }

    /** Ammo items the supplier holds (unlimited when the weapon names no ammo item). */
    public int reserve(Entity supplier) {
        if (ammoItem == null) return Integer.MAX_VALUE;
        int n = 0;
        if (supplier instanceof VehicleEntity v)
            for (int i = 0; i < v.getContainerSize(); i++) if (isAmmo(v.getItem(i))) n += v.getItem(i).getCount();
        return n;
    }

    private boolean isAmmo(ItemStack s) { return !s.isEmpty() && ammoItem.equals(BuiltInRegistries.ITEM.getKey(s.getItem()) + ""); }

    /** One tick of reload; at the end the magazine is filled from the supplier. */
    public void tick() {
        if (reloadTimer <= 0 || --reloadTimer > 0) return;
        int need = magazine - ammo;
        if (ammoItem == null) { ammo = magazine; return; }
        if (vehicle.getAmmoSupplier() instanceof VehicleEntity v)
            for (int i = 0; i < v.getContainerSize() && need > 0; i++) if (isAmmo(v.getItem(i))) {
                int n = Math.min(need, v.getItem(i).getCount());
                v.removeItem(i, n); ammo += n; need -= n;
            }
    }

    public CompoundTag save() { CompoundTag t = new CompoundTag(); t.putInt("Ammo", ammo); t.putInt("Reload", reloadTimer); return t; }
    public void load(CompoundTag t) { ammo = t.getInt("Ammo"); reloadTimer = t.getInt("Reload"); }
}
