package fr.beltavan.paxnaval.mixin;

import com.atsuishio.superbwarfare.inventory.menu.VehicleAssemblingMenu;
import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe;

import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.drydock.DockShips;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Garde d'assemblage pour les navires Pax : hors mode créatif et si la config
 * l'exige, un navire Pax (identifiant "paxnaval:") non exempté ne peut pas être
 * assemblé depuis ce menu ; le joueur reçoit un message doré et l'assemblage
 * est annulé. Les véhicules hors Pax ne sont pas touchés.
 */
@Mixin(value = VehicleAssemblingMenu.class, remap = false, priority = 900)
public abstract class VehicleAssemblingMenuMixin {

    // require = 0 : si la méthode assembleVehicle n'est pas trouvée, l'injection est ignorée.
    @Inject(method = "assembleVehicle", at = @At("HEAD"), cancellable = true, require = 0)
    private void paxnaval$requireDryDock(ResourceLocation id, ServerPlayer player, CallbackInfo ci) {
        // Cheapest checks come first. With the guard off, or for a creative player, no recipe
        // lookup happens at all.
        if (!NavalConfig.DOCK_REQUIRED.get() || player.isCreative()) return;
        VehicleAssemblingRecipe recipe =
                ((VehicleAssemblingMenu) (Object) this).getRecipeById(id, player.serverLevel().getRecipeManager());
        // An unknown recipe, or one without an entity id, lets assembly go ahead unchanged.
        String entityId = recipe == null ? null : DockShips.entityId(recipe);
        if (entityId == null || !entityId.startsWith("paxnaval:")) return; // pas un navire Pax
        // Exemptions match the full entity id exactly, not a prefix.
        if (NavalConfig.DOCK_EXEMPT.get().contains(entityId)) return;
        // false sends the message to chat rather than the action bar.
        player.displayClientMessage(Component.literal(
                "Ce navire se construit dans une cale seche (bureau de cale seche Pax Naval).")
                .withStyle(ChatFormatting.GOLD), false);
        // Cancelling at HEAD skips the whole assembleVehicle body.
        ci.cancel();
    }
}
