// Stand-in for Minecraft's Fluids: the vanilla fluids, registered as minecraft:<name> and bound to the water/lava tags.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    private Fluids() {}
    public static final Fluid EMPTY = reg("empty", new Fluid(false, () -> Fluids.EMPTY, () -> Blocks.AIR, FluidType.EMPTY));
    public static final Fluid WATER = reg("water", new Fluid(true, () -> Fluids.WATER, () -> Blocks.WATER, FluidType.WATER));
    public static final Fluid FLOWING_WATER = reg("flowing_water", new Fluid(false, () -> Fluids.WATER, () -> Blocks.WATER, FluidType.WATER));
    public static final Fluid LAVA = reg("lava", new Fluid(true, () -> Fluids.LAVA, () -> Blocks.LAVA, FluidType.LAVA));
    public static final Fluid FLOWING_LAVA = reg("flowing_lava", new Fluid(false, () -> Fluids.LAVA, () -> Blocks.LAVA, FluidType.LAVA));
    static {
        // Tag contents are fixed at class load here; in Minecraft the water and lava fluid tags
        // come from data pack tag files.
        TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("water")).bind(WATER, FLOWING_WATER);
        TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("lava")).bind(LAVA, FLOWING_LAVA);
    }
    private static Fluid reg(String name, Fluid f) { return BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(name), f); }
}
