// Stand-in for NeoForge's ItemStackHandler: a list of stacks, saved as NBT {Size, Items:[{Slot, item...}]}.
package net.neoforged.neoforge.items;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    /**
     * This is a plain array here, whereas NeoForge's field is a NonNullList, so subclasses reading
     * it see a different type.
     */
    protected ItemStack[] stacks;

    public ItemStackHandler() { this(1); }
    public ItemStackHandler(int size) { setSize(size); }
    public void setSize(int size) { stacks = new ItemStack[size]; Arrays.fill(stacks, ItemStack.EMPTY); }
    @Override public int getSlots() { return stacks.length; }
    @Override public ItemStack getStackInSlot(int slot) { check(slot); return stacks[slot]; }
    @Override public void setStackInSlot(int slot, ItemStack stack) { check(slot); stacks[slot] = stack; onContentsChanged(slot); }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
    protected void onContentsChanged(int slot) {}
    private void check(int slot) { if (slot < 0 || slot >= stacks.length) throw new RuntimeException("No slot " + slot + " in " + stacks.length); }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].isEmpty()) continue;
            CompoundTag t = (CompoundTag) stacks[i].save(registries);
            t.putInt("Slot", i);
            items.add(t);
        }
        CompoundTag nbt = new CompoundTag();
        nbt.put("Items", items);
        nbt.putInt("Size", stacks.length);
        return nbt;
    }

    /**
     * There is no onLoad hook at the end here, whereas NeoForge calls onLoad() after reading the
     * slots.
     */
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag nbt) {
        setSize(nbt.contains("Size", Tag.TAG_INT) ? nbt.getInt("Size") : stacks.length);
        ListTag items = nbt.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.getCompound(i);
            int slot = t.getInt("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.parse(registries, t).orElse(ItemStack.EMPTY);
        }
    }
}
