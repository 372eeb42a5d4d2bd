// Stand-in for SuperbWarfare's ModRecipes: the vehicle-assembling recipe type (superbwarfare:vehicle_assembling).
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipes {
    private static RecipeType<VehicleAssemblingRecipe> type;

    private ModRecipes() {}

    public static final Supplier<RecipeType<VehicleAssemblingRecipe>> VEHICLE_ASSEMBLING_TYPE = () -> {
        synchronized (ModRecipes.class) {
            // The type is made on first use and never put in the recipe type registry, unlike
            // SuperbWarfare, which registers it at startup.
            if (type == null) type = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("superbwarfare", "vehicle_assembling"));
            return type;
        }
    };
}
