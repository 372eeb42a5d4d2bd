// Stand-in for Minecraft's RecipeManager: loaded recipes by id, grouped by recipe type (filled with add()).
package net.minecraft.world.item.crafting;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /**
     * Not in Minecraft: adding an id again drops the older recipe from every type list.
     */
    public <T> RecipeHolder<T> add(RecipeType<T> type, ResourceLocation id, T recipe) {
        RecipeHolder<T> h = new RecipeHolder<>(id, recipe);
        RecipeHolder<?> old = byId.put(id, h);
        byType.values().forEach(l -> l.remove(old));
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add(h);
        return h;
    }
    @SuppressWarnings("unchecked")
    public <T> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) { return List.copyOf((List<RecipeHolder<T>>) (List<?>) byType.getOrDefault(type, List.of())); }
    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
}
