// Stand-in for Minecraft's Frustum: a view frustum (projection x view matrix, JOML) tested against boxes relative to the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection planes;
    private double camX, camY, camZ;

    public Frustum(Matrix4f view, Matrix4f projection) { planes = new FrustumIntersection(new Matrix4f(projection).mul(view)); }


    public boolean isVisible(AABB b) {
        return planes.testAab((float) (b.minX - camX), (float) (b.minY - camY), (float) (b.minZ - camZ),
                (float) (b.maxX - camX), (float) (b.maxY - camY), (float) (b.maxZ - camZ));
    }
}
