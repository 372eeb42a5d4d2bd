// Stand-in for Minecraft's Items: the vanilla items the mod names, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * All entries are plain Items; in Minecraft the block entries are BlockItems and the buckets and
 * rod use their own item classes.
 */
public final class Items {
    private Items() {}
    public static final Item AIR = reg("air", 64);
    public static final Item WHEAT = reg("wheat", 64);
    public static final Item COAL = reg("coal", 64);
    public static final Item CHARCOAL = reg("charcoal", 64);
    public static final Item COAL_BLOCK = reg("coal_block", 64);
    public static final Item BLAZE_ROD = reg("blaze_rod", 64);
    public static final Item DRIED_KELP_BLOCK = reg("dried_kelp_block", 64);
    public static final Item BUCKET = reg("bucket", 16);
    public static final Item LAVA_BUCKET = reg("lava_bucket", 1);
    public static final Item FISHING_ROD = reg("fishing_rod", 1);
    public static final Item IRON_INGOT = reg("iron_ingot", 64);
    public static final Item IRON_BLOCK = reg("iron_block", 64);
    public static final Item OAK_PLANKS = reg("oak_planks", 64);
    public static final Item COPPER_INGOT = reg("copper_ingot", 64);
    public static final Item GOLD_INGOT = reg("gold_ingot", 64);
    public static final Item REDSTONE = reg("redstone", 64);

    private static Item reg(String name, int max) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(max)));
    }
}
