// Stand-in for Minecraft's LootContextParams: the loot inputs the mod gives (where, with what tool).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    private LootContextParams() {}
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>(ResourceLocation.withDefaultNamespace("origin"));
    public static final LootContextParam<ItemStack> TOOL = new LootContextParam<>(ResourceLocation.withDefaultNamespace("tool"));
}
