// Stand-in for Minecraft's SimpleContainer: a fixed list of stacks; addItem merges then fills; saved as a list.
package net.minecraft.world;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }
    public SimpleContainer(ItemStack... stacks) { items = new ArrayList<>(Arrays.asList(stacks)); }

    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { for (ItemStack s : items) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int i) { return i >= 0 && i < items.size() ? items.get(i) : ItemStack.EMPTY; }
    public List<ItemStack> getItems() { return items; }
    @Override public ItemStack removeItem(int i, int n) {
        ItemStack s = getItem(i);
        if (s.isEmpty() || n <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(n);
        if (s.isEmpty()) items.set(i, ItemStack.EMPTY);
        setChanged();
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int i) { ItemStack s = getItem(i); if (i >= 0 && i < items.size()) items.set(i, ItemStack.EMPTY); return s; }
    @Override public void setItem(int i, ItemStack s) { if (i >= 0 && i < items.size()) { items.set(i, s); setChanged(); } }
    /**
     * Notifies no one, unlike Minecraft, which calls the listeners added to the container.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player p) { return true; }
    @Override public void clearContent() { Collections.fill(items, ItemStack.EMPTY); setChanged(); }

    /** Adds a copy of the stack: merges into matching stacks, then fills empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++)
            for (int i = 0; i < items.size() && !rest.isEmpty(); i++) {
                ItemStack cur = items.get(i);
                int room = Math.min(getMaxStackSize(), rest.getMaxStackSize());
                if (pass == 0 && !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, rest) && cur.getCount() < room) {
                    int n = Math.min(rest.getCount(), room - cur.getCount());
                    cur.grow(n); rest.shrink(n);
                } else if (pass == 1 && cur.isEmpty()) {
                    items.set(i, rest.split(room));
                }
            }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /**
     * Writes each stack with a Slot byte, and fromTag puts it back into that slot, unlike
     * Minecraft, which saves no slot and re-adds the stacks with addItem.
     */
    public ListTag createTag(HolderLookup.Provider lookup) {
        ListTag l = new ListTag();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) {
            CompoundTag t = (CompoundTag) items.get(i).save(lookup);
            t.putByte("Slot", (byte) i);
            l.add(t);
        }
        return l;
    }
    public void fromTag(ListTag l, HolderLookup.Provider lookup) {
        Collections.fill(items, ItemStack.EMPTY);
        for (int i = 0; i < l.size(); i++) {
            CompoundTag t = l.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parse(lookup, t).orElse(ItemStack.EMPTY));
        }
    }
}
