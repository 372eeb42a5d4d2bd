// Stand-in for Minecraft's MenuType: the registered kind of a menu, able to build a client-side copy.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public interface MenuSupplier<T extends AbstractContainerMenu> { T create(int id, Inventory inventory); }
    private final MenuSupplier<T> constructor;
    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }
    public T create(int id, Inventory inventory) { return constructor.create(id, inventory); }
    /** The client-side copy built from the data the server wrote when opening it (NeoForge's menu types read it). */
    public T create(int id, Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf extra) {
        return constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> f ? f.create(id, inventory, extra) : create(id, inventory);
    }
}
