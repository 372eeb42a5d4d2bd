/*
 * Renders the interceptor like any naval ship, then each frame switches two gyro bones so that,
 * while the lights are on, they flash alternately.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModelInstance;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.beltavan.paxnaval.entity.EmergencyVehicle;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.jetbrains.annotations.NotNull;

/** Rendu de l'intercepteur : rendu de navire plus gyrophares clignotants. */
public class InterceptorRenderer extends NavalShipRenderer {
    public InterceptorRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void transformCustomModelPart(@NotNull VehicleEntity entity,
                                         @NotNull VehicleModelInstance instance,
                                         @NotNull PoseStack poseStack, float entityYaw, float partialTicks) {
        super.transformCustomModelPart(entity, instance, poseStack, entityYaw, partialTicks);
        gyros(entity, instance, partialTicks);
    }

    /** Feux allumes : les deux gyrophares s'allument a tour de role toutes les
     *  3 ticks. Les os sont toujours eclaires, independamment de l'ombrage. */
    public static void gyros(VehicleEntity entity, VehicleModelInstance instance, float partialTicks) {
        // Entities without lights are left exactly as the base renderer set them.
        if (!(entity instanceof EmergencyVehicle ev)) return;
        boolean on = ev.lightsOn();
        // Time is split into 3-tick steps: ticks 0 to 2.99 give phase 0 (bone A), 3 to 5.99 give
        // phase 1 (bone B), and 6 returns to phase 0.
        int phase = (int)(((entity.tickCount + partialTicks) / 3.0F)) % 2;
        BoneState gyroA = instance.getBone("move_gyro_a");
        BoneState gyroB = instance.getBone("move_gyro_b");
        // A model missing either bone name just skips that light.
        if (gyroA != null) {
            gyroA.visible = on && phase == 0;
            gyroA.illuminated = true;
        }
        if (gyroB != null) {
            gyroB.visible = on && phase == 1;
            gyroB.illuminated = true;
        }
    }
}
