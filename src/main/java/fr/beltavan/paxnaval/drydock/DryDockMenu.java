/*
 * Builds the container menu for the dry dock desk. On the server it wraps a live block entity, and
 * on the client it wraps an empty copy. Both sides get the same slot order: 27 stock slots, then
 * the player's 27 main slots, then 9 hotbar slots. Shift-clicks move stacks across that split, and
 * button clicks reach the block entity's action.
 */
package fr.beltavan.paxnaval.drydock;

import fr.beltavan.paxnaval.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu du bureau de cale seche : les 27 emplacements du stock, l'inventaire du joueur
 * et les 11 valeurs d'etat lues par {@code DryDockScreen}.
 */
public class DryDockMenu extends AbstractContainerMenu {

    /**
     * Null on the client when no desk block entity is found at the position, so each use below
     * checks it first.
     */
    @Nullable
    private final DryDockBlockEntity be;
    private final ContainerData data;

    /** Cote serveur (createMenu du bureau). */
    public DryDockMenu(int id, Inventory inv, @Nullable DryDockBlockEntity be, ContainerData data) {
        super(ModBlocks.DRY_DOCK_MENU.get(), id);
        this.be = be;
        this.data = data;
        // Without a block entity, an empty container of the same size keeps slot indices equal to
        // the server's, so synced stacks land in matching slots.
        Container stock = be != null ? be.items : new SimpleContainer(DryDockBlockEntity.SLOTS);
        // Menu slots 0-26 map to stock index col + row * 9, placed 18 px apart from (8, 18); for
        // example, row 1, col 2 is index 11 at (44, 36).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(stock, col + row * 9, 8 + 18 * col, 18 + 18 * row));
        // Menu slots 27-53 take player indices 9-35; the +9 skips the hotbar, which fills slots
        // 54-62 from indices 0-8.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + 18 * col, 84 + 18 * row));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 8 + 18 * col, 142));
        // Tracks the 11 values so the server's numbers are copied into the client's
        // SimpleContainerData, which is what get reads there.
        addDataSlots(data);
    }

    /** Cote client : le bureau a {@code pos}, s'il est charge. */
    public DryDockMenu(int id, Inventory inv, BlockPos pos) {
        this(id, inv, inv.player.level().getBlockEntity(pos) instanceof DryDockBlockEntity d ? d : null,
                new SimpleContainerData(11));
    }

    /** 0 etat, 1 selection, 2 progression ‰, 3-4 temps restant, 5-8 bassin, 9 navire construit, 10 eau ‰. */
    public int get(int i) {
        return data.get(i);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only ids 0 to 6, only from a server player and only with a desk; anything else returns
        // false and does nothing.
        if (be != null && id >= 0 && id <= 6 && player instanceof ServerPlayer sp) {
            be.action(sp, id);
            return true;
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu without a desk never closes on its own.
        return be == null || be.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Menu indices below SLOTS are stock. Stock stacks go to the player slots filled from the
        // hotbar end, and player stacks go to the stock filled from slot 0.
        int desk = DryDockBlockEntity.SLOTS;
        // Stock -> joueur, joueur -> stock.
        boolean moved = index < desk
                ? moveItemStackTo(stack, desk, slots.size(), true)
                : moveItemStackTo(stack, 0, desk, false);
        // EMPTY makes the caller stop repeating the move; returning the copy of the original stack
        // lets it try again.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
