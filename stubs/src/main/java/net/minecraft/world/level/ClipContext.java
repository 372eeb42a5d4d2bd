// Stand-in for Minecraft's ClipContext: a ray from/to with what blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE }
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;
        public boolean canPick(FluidState s) {
            return switch (this) { case NONE -> false; case SOURCE_ONLY -> s.isSource(); case ANY -> !s.isEmpty(); case WATER -> s.is(net.minecraft.world.level.material.Fluids.WATER) || s.is(net.minecraft.world.level.material.Fluids.FLOWING_WATER); };
        }
    }
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity; }
    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Entity getEntity() { return entity; }
    /** Does the ray stop in this cell? Blocks count by their (full-cell) collision shape. */
    public boolean stopsAt(BlockGetter g, BlockPos p) {
        BlockState s = g.getBlockState(p);
        return !s.getCollisionShape(g, p).isEmpty() || fluid.canPick(s.getFluidState());
    }
}
