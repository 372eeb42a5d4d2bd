// Stand-in for Minecraft's Ingredient: the items a recipe input accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new Item[0]);
    private final Item[] items;
    private Ingredient(Item[] items) { this.items = items; }

    public static Ingredient of(Item... items) { return items.length == 0 ? EMPTY : new Ingredient(items.clone()); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks).map(ItemStack::getItem).toArray(Item[]::new)); }
    /**
     * An empty stack never matches here, while Minecraft's empty Ingredient matches an empty
     * stack.
     */
    @Override public boolean test(ItemStack s) { if (s == null || s.isEmpty()) return false; for (Item i : items) if (s.is(i)) return true; return false; }
    public ItemStack[] getItems() { return Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new); }
    public boolean isEmpty() { return items.length == 0; }
}
