// Stand-in for Minecraft's Direction: the six block faces with their steps, rotations and 2D indices.
package net.minecraft.core;

import net.minecraft.util.Mth;

public enum Direction {
    DOWN(0, -1, 0, -1, Axis.Y), UP(0, 1, 0, -1, Axis.Y), NORTH(0, 0, -1, 2, Axis.Z), SOUTH(0, 0, 1, 0, Axis.Z),
    WEST(-1, 0, 0, 1, Axis.X), EAST(1, 0, 0, 3, Axis.X);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int dx, dy, dz, data2d;
    private final Axis axis;

    Direction(int dx, int dy, int dz, int data2d, Axis axis) { this.dx = dx; this.dy = dy; this.dz = dz; this.data2d = data2d; this.axis = axis; }
    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public int get2DDataValue() { return data2d; }
    public static Direction from2DDataValue(int i) { return BY_2D[Math.floorMod(i, 4)]; }
    /** Horizontal facing nearest to a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yaw) { return from2DDataValue(Mth.floor(yaw / 90.0 + 0.5)); }
    public float toYRot() { return (data2d & 3) * 90f; }
    public Direction getOpposite() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    public Direction getClockWise() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No clockwise of " + this); }; }
    /** The face whose step points most along (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        // For (0, 0, 0) every dot product is 0, which beats negative infinity, so DOWN, first in
        // order, is returned; Minecraft starts its best at Float.MIN_VALUE and gives NORTH there.
        Direction best = NORTH; double bd = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double v = x * d.dx + y * d.dy + z * d.dz; if (v > bd) { bd = v; best = d; } }
        return best;
    }

    public enum Axis {
        X, Y, Z;
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
    }
}
