// Stand-in for Minecraft's RecipeType: a named kind of recipe, registered in BuiltInRegistries.RECIPE_TYPE.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class RecipeType<T> {
    private final ResourceLocation id;
    private RecipeType(ResourceLocation id) { this.id = id; }

    /**
     * Registers the type and returns any type already under the id, unlike vanilla's simple, which
     * only builds one.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> RecipeType<T> simple(ResourceLocation id) {
        RecipeType<?> old = BuiltInRegistries.RECIPE_TYPE.get(id);
        return old != null ? (RecipeType<T>) old : BuiltInRegistries.RECIPE_TYPE.register(id, new RecipeType<T>(id));
    }
    @Override public String toString() { return id.toString(); }
}
