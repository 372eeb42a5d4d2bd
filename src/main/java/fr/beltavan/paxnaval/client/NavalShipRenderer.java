/*
 * Shared bone animation for naval ships: propellers, anchor and chain, ship-specific ladders or
 * masts, and the rudder. Every value is interpolated with partialTicks, and each bone is looked up
 * by name and skipped when the model lacks it. Wrecks get only the base vehicle transform and none
 * of these animations. Subclasses call this first and then add their own bones.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModelInstance;
import com.atsuishio.superbwarfare.client.renderer.entity.BasicVehicleRenderer;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.beltavan.paxnaval.entity.FrigateEntity;
import fr.beltavan.paxnaval.entity.NavalVehicleEntity;
import fr.beltavan.paxnaval.entity.SubmarineEntity;
import fr.beltavan.paxnaval.entity.TankerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Base commune aux renderers navals. Anime les os du {@link VehicleModelInstance}
 * dans {@code transformCustomModelPart}. Les bones nommes sont optionnels (guardes) :
 * un modele sans l'os est simplement ignore.
 */
public class NavalShipRenderer extends BasicVehicleRenderer {

    public NavalShipRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void transformCustomModelPart(@NotNull VehicleEntity entity, @NotNull VehicleModelInstance instance,
                                         @NotNull PoseStack poseStack, float entityYaw, float partialTicks) {
        super.transformCustomModelPart(entity, instance, poseStack, entityYaw, partialTicks);
        // Wrecks keep their bones in whatever state the base transform leaves them.
        if (entity.isWreck()) return;

        // Pales d'helice : tournent autour de Z
        float prop = Mth.lerp(partialTicks, entity.getPropellerRotO(), entity.getPropellerRot());
        // The rotation values are passed directly to JOML, which expects radians.
        BoneState p1 = instance.getBone("move_propeller");
        if (p1 != null) p1.rotation.rotationZ(prop);
        BoneState p2 = instance.getBone("move_propeller2");
        // The second propeller gets the negated angle, so the pair counter-rotates.
        if (p2 != null) p2.rotation.rotationZ(-prop);

        if (entity instanceof NavalVehicleEntity ship) {
            float a = ship.getAnchorProgress(partialTicks);
            // Ancre
            BoneState anc = instance.getBone("move_anchor");
            // The anchor shrinks three times faster than progress: a = 0.2 gives yScale 0.4, and
            // from a = 1/3 onward it stays at the 0.001 floor.
            if (anc != null) anc.yScale = Math.max(0.001f, 1f - Math.min(1f, a * 3f));
            // Structure propre au navire (echelles / mats du sous-marin)
            if (ship instanceof FrigateEntity fr) {
                BoneState lad = instance.getBone("move_ladder");
                // The frigate ladder never shrinks below 6 percent of its height.
                if (lad != null) lad.yScale = Math.max(0.06f, fr.getLadderProgress(partialTicks));
            } else if (ship instanceof SubmarineEntity sub) {
                BoneState ms = instance.getBone("move_masts");
                if (ms != null) {
                    float k = sub.getMastProgress(partialTicks);
                    // Below progress 0.03 the masts are hidden entirely. Above that they scale
                    // with progress, with a floor of 0.02.
                    ms.yScale = Math.max(0.02f, k);
                    ms.visible = k > 0.03f;
                }
            } else if (ship instanceof TankerEntity tk) {
                BoneState lad = instance.getBone("move_ladder");
                if (lad != null) lad.yScale = Math.max(0.06f, tk.getLadderProgress(partialTicks));
            }
            // Chaine d'ancre
            BoneState chain = instance.getBone("move_anchor_chain");
            // The chain grows with the same progress while the anchor shrinks, with the same 0.001
            // floor.
            if (chain != null) chain.yScale = Math.max(0.001f, a);
        }

        // Safran : orientation interpolee entre deux ticks
        BoneState rudder = instance.getBone("move_rudder");
        if (rudder != null) {
            // The rudder angle is interpolated between the previous and current ticks and used as
            // a Y rotation in radians.
            rudder.rotation.rotationY(Mth.lerp(partialTicks, entity.getRudderRotO(), entity.getRudderRot()));
        }
    }
}
