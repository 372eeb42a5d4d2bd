// Stand-in for Minecraft's MenuScreens: screen constructors per menu type (filled by RegisterMenuScreensEvent);
// open() builds the screen for a menu and shows it.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    /** Builds the registered screen for this menu and sets it on the client; null when none is registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen open(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor c = SCREENS.get(type);
        if (c == null) return null;
        Screen s = c.create(menu, inventory, title);
        Minecraft.getInstance().setScreen(s);
        return s;
    }
}
