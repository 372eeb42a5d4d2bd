// Stand-in for Minecraft's AbstractContainerMenu: slots over containers, data slots, shift-click moving
// (moveItemStackTo merges then fills), button clicks, data values copied to the client's copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() { if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type"); return menuType; }
    protected Slot addSlot(Slot s) { s.index = slots.size(); slots.add(s); return s; }
    protected void addDataSlots(ContainerData d) { dataSlots.add(d); }
    public ItemStack getCarried() { return carried; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public boolean clickMenuButton(Player player, int id) { return false; }
    /** One process, no packets: the client's copy of this menu, sent this menu's data values by broadcastChanges(). */
    private AbstractContainerMenu mirror;
    public void setMirror(AbstractContainerMenu clientCopy) { mirror = clientCopy; broadcastChanges(); }
    public void broadcastChanges() { int k = 0; if (mirror != null) for (ContainerData d : dataSlots) for (int i = 0; i < d.getCount(); i++) mirror.setData(k++, d.get(i)); }
    public void setData(int id, int v) { for (ContainerData d : dataSlots) { if (id < d.getCount()) { d.set(id, v); return; } id -= d.getCount(); } }
    public void removed(Player player) {}

    /** Moves the stack into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot s = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack cur = s.getItem();
                int max = s.getMaxStackSize(stack);
                if (pass == 0 && stack.isStackable() && !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack) && cur.getCount() < max) {
                    int n = Math.min(stack.getCount(), max - cur.getCount());
                    cur.grow(n); stack.shrink(n); s.setChanged(); moved = true;
                } else if (pass == 1 && cur.isEmpty() && s.mayPlace(stack)) {
                    s.set(stack.split(Math.min(stack.getCount(), max))); moved = true;
                }
            }
        return moved;
    }
}
