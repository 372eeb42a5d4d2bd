// Stand-in for Minecraft's FluidState: a fluid with an amount (8 = source); heights from the amount and the cell above.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;

    public FluidState(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }
    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean isSource() { return fluid.isSource(); }
    public boolean is(Fluid f) { return fluid == f; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }
    public FluidType getFluidType() { return fluid.getFluidType(); }
    public float getOwnHeight() { return amount / 9.0F; }
    /** Full cell when the same fluid lies above, else the own height. */
    public float getHeight(BlockGetter level, BlockPos pos) { return fluid.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : getOwnHeight(); }
    public BlockState createLegacyBlock() { return fluid.legacyBlock().defaultBlockState(); }
    @Override public boolean equals(Object o) { return o instanceof FluidState s && s.fluid == fluid && s.amount == amount; }
    @Override public int hashCode() { return 31 * System.identityHashCode(fluid) + amount; }
}
