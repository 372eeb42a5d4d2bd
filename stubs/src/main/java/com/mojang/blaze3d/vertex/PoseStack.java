// Stand-in for Minecraft's PoseStack: a stack of pose (4x4) and normal (3x3) matrices, real JOML maths.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.addLast(new Pose(new Matrix4f(), new Matrix3f())); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        /**
         * This normalizes every non-zero result, whereas Minecraft skips that while the pose's
         * normals are trusted.
         */
        public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
            normal.transform(out.set(x, y, z));
            return out.lengthSquared() > 0 ? out.normalize() : out;
        }
    }

    public void pushPose() { Pose p = last(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }

    public Pose last() { return stack.getLast(); }

    /** True when every push has been popped. */
    public boolean clear() { return stack.size() == 1; }

    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }

    /**
     * Unlike Minecraft, uneven scales skip the inverse-cube-root rescale of the normal matrix.
     */
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) { if (x < 0) p.normal.scale(-1); }
        else p.normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionf q) { Pose p = last(); p.pose.rotate(q); p.normal.rotate(q); }
}
