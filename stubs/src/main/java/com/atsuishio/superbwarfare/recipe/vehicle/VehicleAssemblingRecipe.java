// Stand-in for SuperbWarfare's VehicleAssemblingRecipe: category, inputs with counts, resulting entity id.
// JSON: {"type":"superbwarfare:vehicle_assembling","category":"water",
//        "inputs":["32 minecraft:iron_ingot", ...] (or {"item":..,"count":..}),"result":{"entity":"paxnaval:frigate"}}
package com.atsuishio.superbwarfare.recipe.vehicle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A plain class filled by fromJson, not a Minecraft Recipe with a codec and serializer as
 * SuperbWarfare's recipe is.
 */
public class VehicleAssemblingRecipe {
    public enum Category { LAND, WATER, AIR, CIVILIAN, DEFENSE, MISC }

    public static class Result {
        public final String entityTypeString;

        public Result(String entityTypeString) { this.entityTypeString = entityTypeString; }
    }

    public final Category category;
    public final List<VehicleAssemblingIngredient> inputs;
    public final Result result;

    public VehicleAssemblingRecipe(Category category, List<VehicleAssemblingIngredient> inputs, Result result) {
        this.category = category; this.inputs = inputs; this.result = result;
    }

    public static VehicleAssemblingRecipe fromJson(JsonObject o) {
        List<VehicleAssemblingIngredient> in = new ArrayList<>();
        if (o.has("inputs")) for (JsonElement e : o.getAsJsonArray("inputs")) {
            if (e.isJsonPrimitive()) { // "N ns:item"
                String[] s = e.getAsString().trim().split("\\s+");
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(s[s.length - 1]));
                if (item == null) throw new IllegalArgumentException("Unknown item: " + s[s.length - 1]);
                in.add(new VehicleAssemblingIngredient(Ingredient.of(item), s.length > 1 ? Integer.parseInt(s[0]) : 1));
                continue;
            }
            JsonObject i = e.getAsJsonObject();
            in.add(new VehicleAssemblingIngredient(Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(i.get("item").getAsString()))),
                    i.has("count") ? i.get("count").getAsInt() : 1));
        }
        String cat = o.has("category") ? o.get("category").getAsString().toUpperCase() : "MISC";
        JsonObject r = o.has("result") ? o.getAsJsonObject("result") : new JsonObject();
        return new VehicleAssemblingRecipe(Category.valueOf(cat), in, new Result(r.has("entity") ? r.get("entity").getAsString() : null));
    }
}
