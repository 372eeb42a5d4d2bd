// Stand-in for Minecraft's BiomeTags: the biome tags in use (biomes bind themselves to them).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    private BiomeTags() {}
    public static final TagKey<Biome> IS_OCEAN = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_ocean"));
}
