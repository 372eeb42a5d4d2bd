// Stand-in for NeoForge's IItemHandlerModifiable: an item handler whose slots can be set; insert/extract built on that.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * NeoForge's interface adds only setStackInSlot, while this stub also gives default insertItem and
 * extractItem built on the slot getter, limit and setter.
 */
public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);

    @Override default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!isItemValid(slot, stack)) return stack;
        ItemStack cur = getStackInSlot(slot);
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!cur.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(cur, stack)) return stack;
            room -= cur.getCount();
        }
        int n = Math.min(Math.max(room, 0), stack.getCount());
        if (n == 0) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(cur.isEmpty() ? n : cur.getCount() + n));
        return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
    }

    @Override default ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack cur = getStackInSlot(slot);
        if (amount <= 0 || cur.isEmpty()) return ItemStack.EMPTY;
        int n = Math.min(amount, Math.min(cur.getCount(), cur.getMaxStackSize()));
        if (!simulate) setStackInSlot(slot, n == cur.getCount() ? ItemStack.EMPTY : cur.copyWithCount(cur.getCount() - n));
        return cur.copyWithCount(n);
    }
}
