// Stand-in for Minecraft's BuiltInLootTables: the keys of the vanilla loot tables the mod reads.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    private BuiltInLootTables() {}
    public static final ResourceKey<LootTable> FISHING = ResourceKey.create(ResourceKey.<LootTable>createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table")), ResourceLocation.withDefaultNamespace("gameplay/fishing"));
}
