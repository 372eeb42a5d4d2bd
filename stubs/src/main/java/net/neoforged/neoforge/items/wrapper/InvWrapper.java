// Stand-in for NeoForge's InvWrapper: an item handler view over a vanilla Container.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;
    public InvWrapper(Container inv) { this.inv = inv; }
    @Override public int getSlots() { return inv.getContainerSize(); }
    @Override public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }
    @Override public void setStackInSlot(int slot, ItemStack stack) { inv.setItem(slot, stack); inv.setChanged(); }
    /**
     * These are fixed at 64 and true here, whereas NeoForge asks the container's getMaxStackSize
     * and canPlaceItem.
     */
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
}
