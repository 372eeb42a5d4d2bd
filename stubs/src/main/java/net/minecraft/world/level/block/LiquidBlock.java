// Stand-in for Minecraft's LiquidBlock: the block form of a fluid (no collision, holds the fluid's source state).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    public final Fluid fluid;
    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties p) { super(p.noCollission().replaceable().fluid(fluid.defaultFluidState())); this.fluid = fluid; }
}
