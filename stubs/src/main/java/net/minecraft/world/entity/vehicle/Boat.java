// Stand-in for Minecraft's Boat: a rideable entity that floats on water and falls elsewhere.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    /**
     * Only the two-rider limit is checked; Minecraft also refuses riders while the boat's eyes are
     * under water.
     */
    @Override protected boolean canAddPassenger(Entity p) { return getPassengers().size() < 2; }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        v = isInWater() ? new Vec3(v.x * 0.9, Math.min(v.y * 0.5 + 0.02, 0.1), v.z * 0.9) : new Vec3(v.x * 0.9, v.y - 0.04, v.z * 0.9);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
    }
}
