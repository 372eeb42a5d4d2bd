// Stand-in for Mojang's Axis: rotations about a (signed) unit axis as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = a -> new Quaternionf().rotationX(a), XN = a -> new Quaternionf().rotationX(-a);
    Axis YP = a -> new Quaternionf().rotationY(a), YN = a -> new Quaternionf().rotationY(-a);
    Axis ZP = a -> new Quaternionf().rotationZ(a), ZN = a -> new Quaternionf().rotationZ(-a);

    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
