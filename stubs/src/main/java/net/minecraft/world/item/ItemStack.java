// Stand-in for Minecraft's ItemStack: an item, a count and typed components; saved as
// {id, count, components:{"minecraft:custom_data": {...}}}.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this(item, count, new HashMap<>()); }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> c) { this.item = item; this.count = count; this.components = c; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item i) { return getItem() == i; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    /**
     * Only the item's default is read, so a max-stack-size component on the stack has no effect
     * here, unlike Minecraft.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }
    public ItemStack split(int n) { int k = Math.min(n, getCount()); ItemStack out = copyWithCount(k); shrink(k); return out; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components)); }
    public ItemStack copyWithCount(int n) { if (isEmpty()) return EMPTY; ItemStack s = copy(); s.setCount(n); return s; }
    public Component getHoverName() { return getItem().getName(this); }
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T def) { T v = get(type); return v == null ? def : v; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    /**
     * Writes only the custom-data component; Minecraft's stack codec writes every component, so
     * other components are lost in a save and parse here.
     */
    public Tag save(HolderLookup.Provider lookup) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag t = new CompoundTag();
        t.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        t.putInt("count", count);
        CustomData d = get(DataComponents.CUSTOM_DATA);
        if (d != null) { CompoundTag c = new CompoundTag(); c.put(DataComponents.CUSTOM_DATA.toString(), d.copyTag()); t.put("components", c); }
        return t;
    }
    /**
     * Reads back only custom data, to match save; Minecraft parses every component.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider lookup, Tag tag) {
        if (!(tag instanceof CompoundTag t)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) return Optional.empty();
        ItemStack s = new ItemStack(item, t.contains("count") ? t.getInt("count") : 1);
        CompoundTag c = t.getCompound("components");
        String key = DataComponents.CUSTOM_DATA.toString();
        if (c.contains(key)) s.set(DataComponents.CUSTOM_DATA, CustomData.of(c.getCompound(key)));
        return Optional.of(s);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
