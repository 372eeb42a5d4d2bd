// Stand-in for SuperbWarfare's VehicleAssemblingIngredient: an ingredient and how many are needed.
package com.atsuishio.superbwarfare.recipe.vehicle;

import net.minecraft.world.item.crafting.Ingredient;

public class VehicleAssemblingIngredient {
    private final Ingredient ingredient;
    public final int count;

    public VehicleAssemblingIngredient(Ingredient ingredient, int count) { this.ingredient = ingredient; this.count = count; }

    public Ingredient getIngredient() { return ingredient; }
}
