// Stand-in for Minecraft's RecipeSerializer: the (registered) reader of one recipe kind.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {}
