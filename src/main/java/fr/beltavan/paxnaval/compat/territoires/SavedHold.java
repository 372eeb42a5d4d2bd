package fr.beltavan.paxnaval.compat.territoires;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Vue {@link Container} d'une tranche de l'« Inventory » stocké dans le NBT d'un navire lié.
 * On lit l'inventaire dans un {@link ItemStackHandler} transitoire ; chaque modification
 * le re-sérialise dans le NBT et marque la flotte à sauvegarder, sans passer par l'entité.
 */
final class SavedHold implements Container {

    private final FreightFleet fleet;
    private final FreightFleet.Bound bound;
    private final HolderLookup.Provider reg;
    private final ItemStackHandler items;
    private final int start;
    private final int size;

    private SavedHold(FreightFleet fleet, FreightFleet.Bound bound, HolderLookup.Provider reg,
                      ItemStackHandler items, int start, int size) {
        this.fleet = fleet;
        this.bound = bound;
        this.reg = reg;
        this.items = items;
        this.start = start;
        this.size = size;
    }

    /** Null si le NBT n'a pas d'inventaire ou si la tranche dépasse ses emplacements. */
    static SavedHold of(ServerLevel lv, FreightFleet f, FreightFleet.Bound b, int start, int size) {
        // Only ships whose saved NBT has an "Inventory" tag.
        if (b.nbt == null || !b.nbt.contains("Inventory")) return null;
        ItemStackHandler h = new ItemStackHandler();
        // The slot count comes from the saved inventory, not from the handler's default.
        h.deserializeNBT(lv.registryAccess(), b.nbt.getCompound("Inventory"));
        // For example, start 27 and size 27 need at least 54 slots.
        if (start + size > h.getSlots()) return null;
        return new SavedHold(f, b, lv.registryAccess(), h, start, size);
    }

    /**
     * The whole inventory is re-serialized on every change, so each edit reaches the fleet's saved
     * data at once.
     */
    private void save() {
        CompoundTag t = items.serializeNBT(reg);
        bound.nbt.put("Inventory", t);
        fleet.setDirty();
    }

    @Override public int getContainerSize() { return size; }
    @Override public boolean isEmpty() {
        for (int i = 0; i < size; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < size ? items.getStackInSlot(start + slot) : ItemStack.EMPTY;
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= size) return ItemStack.EMPTY;
        ItemStack cur = items.getStackInSlot(start + slot);
        // split changes cur in place; an amount above the count takes the whole stack.
        ItemStack out = cur.split(amount);
        // Written back explicitly, with an emptied stack replaced by EMPTY.
        items.setStackInSlot(start + slot, cur.isEmpty() ? ItemStack.EMPTY : cur);
        save();
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        // Goes through setItem so the removal is saved too.
        setItem(slot, ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < size) { items.setStackInSlot(start + slot, stack); save(); }
    }
    @Override public void setChanged() { save(); }
    /** Aucun joueur ne peut garder cette vue ouverte. */
    @Override public boolean stillValid(Player player) { return false; }
    @Override public void clearContent() {
        for (int i = 0; i < size; i++) items.setStackInSlot(start + i, ItemStack.EMPTY);
        save();
    }
}
