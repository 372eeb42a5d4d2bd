// Stand-in for Minecraft's Slot: one container slot placed in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x, y;

    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; this.x = x; this.y = y; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public void set(ItemStack s) { container.setItem(slot, s); setChanged(); }
    public void setChanged() { container.setChanged(); }
    public ItemStack remove(int n) { return container.removeItem(slot, n); }
    /**
     * Asks the container's canPlaceItem, whereas Minecraft's Slot accepts every stack and leaves
     * limits to subclasses.
     */
    public boolean mayPlace(ItemStack s) { return container.canPlaceItem(slot, s); }
    public int getMaxStackSize() { return container.getMaxStackSize(); }
    public int getMaxStackSize(ItemStack s) { return Math.min(getMaxStackSize(), s.getMaxStackSize()); }
}
