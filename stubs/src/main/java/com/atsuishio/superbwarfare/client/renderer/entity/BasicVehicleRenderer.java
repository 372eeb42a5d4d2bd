// Stand-in for SuperbWarfare's BasicVehicleRenderer: keeps one model instance per vehicle, resets its bones,
// poses the turret bones, lets subclasses move bones (transformCustomModelPart) and records each visible bone.
package com.atsuishio.superbwarfare.client.renderer.entity;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModelInstance;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BasicVehicleRenderer extends EntityRenderer<VehicleEntity> {
    private final Map<VehicleEntity, VehicleModelInstance> instances = new WeakHashMap<>();

    public BasicVehicleRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    public VehicleModelInstance instance(VehicleEntity e) {
        return instances.computeIfAbsent(e, v -> VehicleModelInstance.load(EntityType.getKey(v.getType())));
    }

    public ResourceLocation getTextureLocation(VehicleEntity e) {
        ResourceLocation id = EntityType.getKey(e.getType());
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
    }

    /** Turret bones follow the vehicle's turret angles. */
    public void transformCustomModelPart(VehicleEntity entity, VehicleModelInstance instance, PoseStack poseStack, float entityYaw, float partialTicks) {
        BoneState t = instance.getBone("turret"), b = instance.getBone("barrel");
        if (t != null) t.rotation.rotationY((float) Math.toRadians(-entity.turretYaw));
        if (b != null) b.rotation.rotationX((float) Math.toRadians(-entity.turretPitch));
    }

    @Override
    public void render(VehicleEntity entity, float entityYaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int light) {
        VehicleModelInstance m = instance(entity);
        m.reset();
        ps.pushPose();
        ps.mulPose(new Quaternionf().rotationYXZ((float) Math.toRadians(-entityYaw), (float) Math.toRadians(entity.getXRot()),
                (float) Math.toRadians(entity.getRoll())));
        transformCustomModelPart(entity, m, ps, entityYaw, partialTicks);
        VertexConsumer vc = buf.getBuffer(RenderType.leash());
        Matrix4f pose = ps.last().pose();
        // SuperbWarfare's renderer draws each bone's cubes with the vehicle texture, while this
        // stub adds only one vertex per visible bone, placed by the bone's rotation and scales.
        for (BoneState s : m.bones()) {
            if (!s.visible) continue;
            Vector3f d = s.rotation.transform(new Vector3f(0, s.yScale, 0));
            vc.addVertex(pose, d.x * s.xScale, d.y, d.z * s.zScale).setColor(1f, 1f, 1f, 1f).setLight(s.illuminated ? 0xF000F0 : light);
        }
        ps.popPose();
        super.render(entity, entityYaw, partialTicks, ps, buf, light);
    }
}
