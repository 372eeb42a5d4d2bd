// Stand-in for Minecraft's Biome: a named biome; the ocean one is bound to the minecraft:is_ocean tag.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Biome {
    public static final Biome OCEAN = new Biome(ResourceLocation.withDefaultNamespace("ocean"));
    static { TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_ocean")).bind(OCEAN); }
    public final ResourceLocation id;
    public Biome(ResourceLocation id) { this.id = id; }
    @Override public String toString() { return id.toString(); }
}
