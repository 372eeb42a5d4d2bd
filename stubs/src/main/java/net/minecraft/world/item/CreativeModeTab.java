// Stand-in for Minecraft's CreativeModeTab: a titled tab whose items come from its display generator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    public record ItemDisplayParameters(boolean hasPermissions) {}
    public interface Output {
        void accept(ItemStack stack);
        default void accept(Item item) { accept(new ItemStack(item)); }
    }
    @FunctionalInterface public interface DisplayItemsGenerator { void accept(ItemDisplayParameters params, Output out); }

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) { this.title = title; this.icon = icon; this.generator = generator; }

    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return title; }
    /** Runs the generator again and keeps what it output. */
    public void buildContents(ItemDisplayParameters params) { displayItems.clear(); generator.accept(params, displayItems::add); }
    /**
     * When the list is empty, this builds it without permissions; Minecraft returns the list as it
     * stands until the contents are built.
     */
    public List<ItemStack> getDisplayItems() { if (displayItems.isEmpty()) buildContents(new ItemDisplayParameters(false)); return displayItems; }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> {};
        public Builder title(Component c) { title = c; return this; }
        public Builder icon(Supplier<ItemStack> s) { icon = s; return this; }
        public Builder displayItems(DisplayItemsGenerator g) { generator = g; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }
}
