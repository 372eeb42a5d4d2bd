// Stand-in for SuperbWarfare's OBB: an oriented box (centre, half extents, rotation) with a separating-axis test.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.phys.AABB;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public record OBB(Vector3d center, Vector3d extents, Quaterniond rotation) {

    public static OBB of(AABB b) {
        return new OBB(new Vector3d((b.minX + b.maxX) / 2, (b.minY + b.maxY) / 2, (b.minZ + b.maxZ) / 2),
                new Vector3d((b.maxX - b.minX) / 2, (b.maxY - b.minY) / 2, (b.maxZ - b.minZ) / 2), new Quaterniond());
    }

    /** The eight corners in world space. */
    public Vector3d[] getVertices() {
        Vector3d[] out = new Vector3d[8];
        for (int i = 0; i < 8; i++) {
            Vector3d c = new Vector3d((i & 1) == 0 ? -extents.x : extents.x, (i & 2) == 0 ? -extents.y : extents.y,
                    (i & 4) == 0 ? -extents.z : extents.z);
            out[i] = rotation.transform(c).add(center);
        }
        return out;
    }

    public Vector3d[] axes() {
        return new Vector3d[]{rotation.transform(new Vector3d(1, 0, 0)), rotation.transform(new Vector3d(0, 1, 0)),
                rotation.transform(new Vector3d(0, 0, 1))};
    }

    /** Separating-axis test over the 15 candidate axes. */
    public static boolean intersects(OBB a, OBB b) {
        Vector3d[] aa = a.axes(), ba = b.axes(), av = a.getVertices(), bv = b.getVertices();
        Vector3d[] axes = new Vector3d[15];
        for (int i = 0; i < 3; i++) { axes[i] = aa[i]; axes[3 + i] = ba[i]; }
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) axes[6 + i * 3 + j] = aa[i].cross(ba[j], new Vector3d());
        for (Vector3d ax : axes) {
            if (ax.lengthSquared() < 1e-10) continue;
            double amin = Double.MAX_VALUE, amax = -Double.MAX_VALUE, bmin = Double.MAX_VALUE, bmax = -Double.MAX_VALUE;
            for (Vector3d v : av) { double d = v.dot(ax); amin = Math.min(amin, d); amax = Math.max(amax, d); }
            for (Vector3d v : bv) { double d = v.dot(ax); bmin = Math.min(bmin, d); bmax = Math.max(bmax, d); }
            if (amax < bmin || bmax < amin) return false;
        }
        return true;
    }

    public boolean intersects(AABB box) { return intersects(this, of(box)); }
}
