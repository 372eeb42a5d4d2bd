/*
 * Draws a torpedo procedurally, with no model: a lathed body built from PROFILE with N facets,
 * aimed along its velocity, plus two counter-rotating four-blade propellers behind the tail. Every
 * vertex goes through vert with a white colour and clamped UVs into one cutout, no-cull buffer.
 * The orientation is pushed onto the pose stack and popped before super.render.
 */
package fr.beltavan.paxnaval.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.entity.TorpedoEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Torpille : corps fusele de revolution axe sur le sens de deplacement (yaw YP puis
 * pente XP), helices contrarotatives en rotation a l'arriere.
 */
public class TorpedoRenderer extends EntityRenderer<TorpedoEntity> {
    private static final ResourceLocation TEX =
            PaxNaval.loc("textures/entity/torpedo.png");
    /**
     * This is the number of facets around the torpedo's axis.
     */
    private static final int N = 8;
    /** Profil (z le long de l'axe torpille, rayon), UV = position le long. */
    private static final float[][] PROFILE = {
            {1.6f, 0f}, {1.5f, .16f}, {1.3f, .26f}, {-1.1f, .27f}, {-1.45f, .12f}, {-1.5f, 0f}
    };

    public TorpedoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    @NotNull
    public ResourceLocation getTextureLocation(@NotNull TorpedoEntity e) {
        return TEX;
    }

    @Override
    public void render(@NotNull TorpedoEntity e, float yaw, float pt, @NotNull PoseStack ps,
                       @NotNull MultiBufferSource buf, int light) {
        Vec3 v = e.getDeltaMovement();
        ps.pushPose();
        ps.translate(0, 0.25, 0); // axe releve de 0,25
        // A nearly motionless torpedo keeps its model axis along +Z.
        if (v.lengthSqr() > 1e-6) {
            // The yaw uses atan2(x, z) so that +Z faces the direction of travel. For example, v =
            // (1, 0, 0) gives ry = pi/2.
            float ry = (float) Math.atan2(v.x, v.z);
            double horiz = Math.sqrt(v.x * v.x + v.z * v.z);
            // The pitch is negated so that the nose tilts up when v.y is positive.
            float rx = (float) -Math.atan2(v.y, horiz);
            ps.mulPose(Axis.YP.rotation(ry));
            ps.mulPose(Axis.XP.rotation(rx));
        }
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEX));
        PoseStack.Pose pose = ps.last();
        // Each consecutive pair of profile points forms one ring band, which makes five bands from
        // six points.
        for (int i = 0; i < PROFILE.length - 1; i++) {
            float z0 = PROFILE[i][0], r0 = PROFILE[i][1];
            float z1 = PROFILE[i + 1][0], r1 = PROFILE[i + 1][1];
            // u runs from 0 at the nose (z = 1.6) to 1 at the tail (z = -1.5), across a length of
            // 3.1. For example, z = -1.1 gives 2.7 / 3.1, about 0.87.
            float u0 = (1.6f - z0) / 3.1f, u1 = (1.6f - z1) / 3.1f;
            for (int k = 0; k < N; k++) {
                // The pi/8 offset is half of one 2pi/8 facet, so the facets are rotated by half a
                // step around the axis.
                double a0 = Math.PI * 2 * k / N + Math.PI / 8;
                double a1 = Math.PI * 2 * (k + 1) / N + Math.PI / 8;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // The normal is the midpoint of the two edge directions with no z component, so
                // the tapered nose and tail are shaded as if they were cylindrical.
                float nrx = (c0 + c1) / 2, nry = (s0 + s1) / 2; // normale radiale
                vert(vc, pose, r0 * c0, r0 * s0, z0, u0, (float) k / N, nrx, nry, light);
                vert(vc, pose, r1 * c0, r1 * s0, z1, u1, (float) k / N, nrx, nry, light);
                vert(vc, pose, r1 * c1, r1 * s1, z1, u1, (float) (k + 1) / N, nrx, nry, light);
                vert(vc, pose, r0 * c1, r0 * s1, z0, u0, (float) (k + 1) / N, nrx, nry, light);
            }
        }
        // propulseur : deux nappes de 4 ailerons tournant en sens opposes
        float spin = (e.tickCount + pt) * 0.9f;
        final int BLADES = 4;
        for (int p = 0; p < 2; p++) {
            for (int k = 0; k < BLADES; k++) {
                double a = spin * (p == 0 ? 1 : -1) + k * Math.PI / 2;
                float a0 = (float) Math.cos(a), s0 = (float) Math.sin(a);
                // Layer 0 sits at z = -1.52 and layer 1 sits 0.12 further back, each 0.04 deep,
                // just behind the body's tail at -1.5.
                float zFront = -1.52f - p * 0.12f, zBack = zFront - 0.04f;
                vert(vc, pose, 0, 0, zFront, 0.97f, 0.1f, 0, 0, light); // moyeu avant
                vert(vc, pose, a0 * 0.32f, s0 * 0.32f, zFront, 0.97f, 0.4f, 0, 0, light);        // bord d'attaque ext.
                vert(vc, pose, a0 * 0.32f - s0 * 0.08f, s0 * 0.32f + a0 * 0.08f, zBack, 0.99f, 0.4f, 0, 0, light); // bord de fuite ext.
                vert(vc, pose, -s0 * 0.06f, a0 * 0.06f, zBack, 0.99f, 0.1f, 0, 0, light);      // bord de fuite int.
            }
        }
        ps.popPose();
        // This is called after popPose, so the base renderer works on the stack without the
        // torpedo's orientation.
        super.render(e, yaw, pt, ps, buf, light);
    }

    /**
     * UVs are clamped to 0..1. The normal is passed with the pose so that it is transformed along
     * with the vertex.
     */
    private static void vert(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                             float nx, float ny, int light) {
        vc.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(Mth.clamp(u, 0, 1), Mth.clamp(v, 0, 1))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, 0);
    }
}
