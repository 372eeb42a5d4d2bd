/*
 * After the parent ship animation, scales the move_net bone uniformly on all three axes with the
 * trawler's interpolated net progress, so the net grows as it deploys and shrinks as it is hauled
 * in.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModelInstance;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.beltavan.paxnaval.entity.TrawlerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.jetbrains.annotations.NotNull;

/** Le chalut se deploie : os move_net scale avec la progression. */
public class TrawlerRenderer extends NavalShipRenderer {
    public TrawlerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void transformCustomModelPart(@NotNull VehicleEntity entity, @NotNull VehicleModelInstance instance,
                                         @NotNull PoseStack poseStack, float entityYaw, float partialTicks) {
        super.transformCustomModelPart(entity, instance, poseStack, entityYaw, partialTicks);
        if (entity instanceof TrawlerEntity t) {
            BoneState net = instance.getBone("move_net");
            if (net != null) {
                // The 0.001 floor keeps a retracted net at a tiny non-zero size rather than
                // collapsing it to zero.
                float p = Math.max(0.001f, t.getNetProgress(partialTicks));
                net.xScale = p; net.yScale = p; net.zScale = p;
            }
        }
    }
}
