// Stand-in for Minecraft's VoxelShape: a block shape as a union of boxes (block-local until moved).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public double min(Direction.Axis a) { return boxes.stream().mapToDouble(b -> a.choose(b.minX, b.minY, b.minZ)).min().orElse(Double.POSITIVE_INFINITY); }
    public double max(Direction.Axis a) { return boxes.stream().mapToDouble(b -> a.choose(b.maxX, b.maxY, b.maxZ)).max().orElse(Double.NEGATIVE_INFINITY); }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList()); }
    /** The box around every part; throws when empty. */
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
