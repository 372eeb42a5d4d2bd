// Stand-in for Minecraft's Projectile: an entity with an owner (kept by reference and saved by UUID).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * getOwner differs from Minecraft: a removed owner that the level cannot find again is still
 * returned, where Minecraft returns null.
 */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity e) { owner = e; ownerUUID = e == null ? null : e.getUUID(); }
    public Entity getOwner() {
        if ((owner == null || owner.isRemoved()) && ownerUUID != null && level() != null) { Entity e = level().getEntity(ownerUUID); if (e != null) owner = e; }
        return owner;
    }

    @Override protected void addAdditionalSaveData(CompoundTag t) { if (ownerUUID != null) t.putUUID("Owner", ownerUUID); }
    @Override protected void readAdditionalSaveData(CompoundTag t) { if (t.hasUUID("Owner")) { ownerUUID = t.getUUID("Owner"); owner = null; } }
}
