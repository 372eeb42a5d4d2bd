// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand, as one container.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Maps flat slots onto the main, armour and offhand lists in that order, with 36-39 armour and 40
 * offhand; stillValid checks only removal, with no distance limit as in Minecraft.
 */
public class Inventory implements Container {
    public final Player player;
    public final List<ItemStack> items = stacks(36), armor = stacks(4), offhand = stacks(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;

    public Inventory(Player player) { this.player = player; }
    private static List<ItemStack> stacks(int n) { return new ArrayList<>(Collections.nCopies(n, ItemStack.EMPTY)); }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }
    @Override public int getContainerSize() { return 41; }
    @Override public boolean isEmpty() { for (List<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty()) return false; return true; }
    private List<ItemStack> list(int[] i) { for (List<ItemStack> l : compartments) { if (i[0] < l.size()) return l; i[0] -= l.size(); } return null; }
    @Override public ItemStack getItem(int slot) { int[] i = {slot}; List<ItemStack> l = slot < 0 ? null : list(i); return l == null ? ItemStack.EMPTY : l.get(i[0]); }
    @Override public void setItem(int slot, ItemStack s) { int[] i = {slot}; List<ItemStack> l = slot < 0 ? null : list(i); if (l != null) l.set(i[0], s); }
    @Override public ItemStack removeItem(int slot, int n) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || n <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(n);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItem(slot); setItem(slot, ItemStack.EMPTY); return s; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player p) { return !player.isRemoved(); }
    @Override public void clearContent() { for (List<ItemStack> l : compartments) Collections.fill(l, ItemStack.EMPTY); }

    /** Merges into matching main stacks, then fills empty main slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack cur = items.get(i);
                if (pass == 0 && !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)) {
                    int n = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                    cur.grow(n); stack.shrink(n);
                } else if (pass == 1 && cur.isEmpty()) {
                    int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.set(i, stack.copyWithCount(n)); stack.shrink(n);
                }
            }
        return stack.isEmpty();
    }

    /**
     * Each filled slot is saved with an int "Slot" holding its flat index, whereas Minecraft
     * writes a byte slot with armour at 100-103 and offhand at 150.
     */
    public ListTag save() {
        ListTag l = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) {
            CompoundTag t = (CompoundTag) getItem(i).save(RegistryAccess.BUILTIN);
            t.putInt("Slot", i);
            l.add(t);
        }
        return l;
    }
    public void load(ListTag l) {
        clearContent();
        for (int i = 0; i < l.size(); i++) { CompoundTag t = l.getCompound(i); setItem(t.getInt("Slot"), ItemStack.parse(RegistryAccess.BUILTIN, t).orElse(ItemStack.EMPTY)); }
    }
}
