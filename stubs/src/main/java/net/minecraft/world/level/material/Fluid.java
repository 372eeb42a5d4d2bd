// Stand-in for Minecraft's Fluid: a fluid kind (water, lava, their flowing forms, or none) with its NeoForge type and block.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private final boolean source;
    private final Supplier<Fluid> sourceOf;
    private final Supplier<Block> block;
    private final FluidType type;
    private FluidState defaultState;

    public Fluid(boolean source, Supplier<Fluid> sourceOf, Supplier<Block> block, FluidType type) { this.source = source; this.sourceOf = sourceOf; this.block = block; this.type = type; }
    public FluidState defaultFluidState() { if (defaultState == null) defaultState = new FluidState(this, source || this == Fluids.EMPTY ? 8 : 7); return defaultState; }
    public boolean isSource() { return source; }
    /** Water and flowing water are the same fluid (likewise lava). */
    public boolean isSame(Fluid o) { return o == this || sourceOf.get() == o.sourceOf.get(); }
    public Fluid getSource() { return sourceOf.get(); }
    public Block legacyBlock() { return block.get(); }
    public FluidType getFluidType() { return type; }
}
