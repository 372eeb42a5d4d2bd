/*
 * Exposes a contiguous range of a naval vehicle's inventory as its own Container, mapping slot i
 * to the ship's slot start + i. It holds no items itself: reads, writes and change notices go
 * straight to the ship.
 */
package fr.beltavan.paxnaval.compat.territoires;

import fr.beltavan.paxnaval.entity.NavalVehicleEntity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Une tranche de l'inventaire d'un navire, vue comme un coffre à part. */
final class HoldSlice implements Container {

    private final NavalVehicleEntity ship;
    private final int start;
    private final int size;

    HoldSlice(NavalVehicleEntity ship, int start, int size) {
        this.ship = ship;
        this.start = start;
        this.size = size;
    }

    @Override public int getContainerSize() { return size; }
    @Override public boolean isEmpty() {
        for (int i = 0; i < size; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        // Slots outside 0 to size-1 read as EMPTY, and removeItem and setItem ignore them; with
        // start 9 and size 9, slot 0 is ship slot 9.
        return slot >= 0 && slot < size ? ship.getItem(start + slot) : ItemStack.EMPTY;
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        return slot >= 0 && slot < size ? ship.removeItem(start + slot, amount) : ItemStack.EMPTY;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        // Returns the stack that was in the slot, then empties that slot on the ship.
        if (!s.isEmpty()) ship.setItem(start + slot, ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < size) ship.setItem(start + slot, stack);
    }
    @Override public void setChanged() { ship.setChanged(); }
    /**
     * Stays usable until the ship entity is removed.
     */
    @Override public boolean stillValid(Player player) { return !ship.isRemoved(); }
    @Override public void clearContent() { for (int i = 0; i < size; i++) ship.setItem(start + i, ItemStack.EMPTY); }
}
