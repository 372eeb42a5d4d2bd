// Stand-in for Minecraft's LootTable: one weighted pick among item entries per roll, using the level's random.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LootTable {
    public record Entry(Supplier<Item> item, int weight) {}
    public static final LootTable EMPTY = new LootTable(List.of());
    /** minecraft:gameplay/fishing as a plain table of fish. */
    public static final LootTable FISHING = new LootTable(List.of(new Entry(() -> item("cod"), 60), new Entry(() -> item("salmon"), 25),
            new Entry(() -> item("tropical_fish"), 2), new Entry(() -> item("pufferfish"), 13)));
    private final List<Entry> entries;

    public LootTable(List<Entry> entries) { this.entries = entries; }
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        int total = 0;
        for (Entry e : entries) total += e.weight();
        if (total <= 0) return out;
        int r = params.getLevel().random.nextInt(total);
        for (Entry e : entries) if ((r -= e.weight()) < 0) { out.add(new ItemStack(e.item().get())); break; }
        return out;
    }
    /** The vanilla item minecraft:<name>; registered as a plain item when no owner declared it. */
    static synchronized Item item(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Object init = Items.FISHING_ROD;
        Item i = BuiltInRegistries.ITEM.get(id);
        return i != null ? i : BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
    }
}
