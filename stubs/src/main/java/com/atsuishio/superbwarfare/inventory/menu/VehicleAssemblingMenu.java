// Stand-in for SuperbWarfare's vehicle assembling menu: looks up an assembling recipe and builds the vehicle
// next to the player, taking the inputs from the player's inventory (nothing in creative).
package com.atsuishio.superbwarfare.inventory.menu;

import com.atsuishio.superbwarfare.init.ModRecipes;
import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingIngredient;
import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

public class VehicleAssemblingMenu extends AbstractContainerMenu {
    /**
     * The menu type is null and the inventory argument is ignored here, while SuperbWarfare's menu
     * is built with its registered menu type.
     */
    public VehicleAssemblingMenu(int id, Inventory inv) { super(null, id); }

    public VehicleAssemblingRecipe getRecipeById(ResourceLocation id, RecipeManager rm) {
        for (RecipeHolder<VehicleAssemblingRecipe> h : rm.getAllRecipesFor(ModRecipes.VEHICLE_ASSEMBLING_TYPE.get()))
            if (h.id().equals(id)) return h.value();
        return null;
    }

    public void assembleVehicle(ResourceLocation id, ServerPlayer player) {
        VehicleAssemblingRecipe r = getRecipeById(id, player.serverLevel().getRecipeManager());
        if (r == null || r.result.entityTypeString == null) return;
        Inventory inv = player.getInventory();
        if (!player.isCreative()) {
            for (VehicleAssemblingIngredient ing : r.inputs) {
                int have = 0;
                for (int i = 0; i < inv.getContainerSize(); i++) if (ing.getIngredient().test(inv.getItem(i))) have += inv.getItem(i).getCount();
                if (have < ing.count) return;
            }
            for (VehicleAssemblingIngredient ing : r.inputs) {
                int need = ing.count;
                for (int i = 0; i < inv.getContainerSize() && need > 0; i++)
                    if (ing.getIngredient().test(inv.getItem(i))) need -= inv.removeItem(i, need).getCount();
            }
        }
        EntityType.byString(r.result.entityTypeString).ifPresent(t -> {
            Entity e = t.create(player.serverLevel());
            if (e == null) return;
            e.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
            player.serverLevel().addFreshEntity(e);
        });
    }

    @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) { return true; }
}
