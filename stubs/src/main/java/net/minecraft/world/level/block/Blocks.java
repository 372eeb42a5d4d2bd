// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private Blocks() {}
    /**
     * No block here sets a sound or requires the correct tool for drops, so every one sounds as
     * stone by default, unlike Minecraft, where for example iron and chain use metal and chain
     * sounds and stone, concrete and iron need the proper tool.
     */
    public static final Block AIR = reg("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = reg("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f)));
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).strength(100f)));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).strength(100f)));
    public static final Block KELP = reg("kelp", new Block(water().noCollission()));
    public static final Block KELP_PLANT = reg("kelp_plant", new Block(water().noCollission()));
    public static final Block SEAGRASS = reg("seagrass", new Block(water().noCollission().replaceable()));
    public static final Block TALL_SEAGRASS = reg("tall_seagrass", new Block(water().noCollission().replaceable()));
    public static final Block BUBBLE_COLUMN = reg("bubble_column", new Block(water().noCollission().replaceable()));
    public static final Block CHAIN = reg("chain", new Block(Properties.of().mapColor(MapColor.METAL).strength(5f, 6f)));
    public static final Block IRON_BLOCK = reg("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).strength(5f, 6f)));
    public static final Block GRAY_CONCRETE = reg("gray_concrete", new Block(Properties.of().mapColor(MapColor.COLOR_GRAY).strength(1.8f)));
    public static final Block YELLOW_CONCRETE = reg("yellow_concrete", new Block(Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(1.8f)));
    public static final Block POLISHED_ANDESITE = reg("polished_andesite", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f)));
    public static final Block STRIPPED_SPRUCE_LOG = reg("stripped_spruce_log", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2f)));
    public static final Block SCAFFOLDING = reg("scaffolding", new Block(Properties.of().mapColor(MapColor.WOOD)));

    private static Properties water() { return Properties.of().mapColor(MapColor.WATER).fluid(Fluids.WATER.defaultFluidState()); }
    private static Block reg(String name, Block b) { return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), b); }
}
