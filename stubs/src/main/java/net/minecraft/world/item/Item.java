// Stand-in for Minecraft's Item: a registered item kind with its maximum stack size.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final int maxStackSize;

    public Item(Properties p) { maxStackSize = p.maxStackSize; }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return getDescription(); }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? super.toString() : id.toString(); }

    /**
     * Properties carries only the stack size here; vanilla's Properties also sets durability,
     * rarity, food and more.
     */
    public static class Properties {
        int maxStackSize = 64;
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
    }
}
