// Stand-in for SuperbWarfare's VehicleMotionUtils (a Kotlin object, found by NavalVehicleEntity through reflection):
// an entity sinking into a vehicle's hull boxes is put back on top of them.
package com.atsuishio.superbwarfare.entity.vehicle.utils;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.OBB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public final class VehicleMotionUtils {
    public static final VehicleMotionUtils INSTANCE = new VehicleMotionUtils();

    private VehicleMotionUtils() {}

    public void handleEntityObbCollision(VehicleEntity vehicle, Entity e) {
        OBB box = OBB.of(e.getBoundingBox());
        double top = Double.NaN;
        for (OBB o : vehicle.getOBBs()) {
            if (!OBB.intersects(o, box)) continue;
            for (Vector3d c : o.getVertices()) top = Double.isNaN(top) ? c.y : Math.max(top, c.y);
        }
        if (Double.isNaN(top) || top - e.getY() > 1.0) return;
        e.setPos(e.getX(), top, e.getZ());
        Vec3 v = e.getDeltaMovement();
        e.setDeltaMovement(v.x, Math.max(0, v.y), v.z);
        e.setOnGround(true);
    }
}
