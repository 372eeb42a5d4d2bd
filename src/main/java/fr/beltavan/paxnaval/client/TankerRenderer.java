/*
 * Draws the tanker's refuelling hoses after the hull while it is refuelling. shouldRender is
 * forced to true during refuelling so the hoses stay visible even when the tanker itself is out of
 * view. render interpolates the tanker's position as an origin. For each station with a live
 * target, it builds a hose from the station to the target, expressed relative to that origin.
 * drawHose turns each hose into two crossed sagging ribbons, lit from world-space light samples.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.beltavan.paxnaval.entity.TankerEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Rendu client du ravitailleur : au ravitaillement, les tuyaux de transfert sont
 * traces du poste au ravitaille (fil en catenaire par segments, client uniquement).
 */
public class TankerRenderer extends NavalShipRenderer {

    public TankerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public boolean shouldRender(@NotNull VehicleEntity entity, @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        // Dessiner aussi quand le ravitailleur sort du champ (les tuyaux vont au ravitaille)
        if (entity instanceof TankerEntity te && te.isRefuelling()) return true;
        // Outside refuelling, the normal frustum check applies.
        return super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(@NotNull VehicleEntity entity, float entityYaw, float partialTicks, @NotNull PoseStack ps,
                       @NotNull MultiBufferSource buf, int packedLight) {
        super.render(entity, entityYaw, partialTicks, ps, buf, packedLight);
        if (!(entity instanceof TankerEntity te) || !te.isRefuelling()) return;
        // The origin is interpolated the same way as the entity, so positions taken relative to it
        // line up with the pose stack.
        Vec3 origin = new Vec3(Mth.lerp(partialTicks, te.xo, te.getX()),
                Mth.lerp(partialTicks, te.yo, te.getY()),
                Mth.lerp(partialTicks, te.zo, te.getZ()));
        for (int i = 0; i < TankerEntity.STATIONS.length; i++) {
            // A negative id means the station has no target.
            int tid = te.target(i);
            if (tid < 0) continue;
            // A target not present in the client level is skipped this frame.
            Entity target = te.level().getEntity(tid);
            if (target == null) continue;
            Vec3 from = te.station(i, partialTicks);
            // The hose attaches at 60 percent of the target's bounding-box height.
            Vec3 to = new Vec3(Mth.lerp(partialTicks, target.xo, target.getX()),
                    Mth.lerp(partialTicks, target.yo, target.getY()) + target.getBbHeight() * 0.6,
                    Mth.lerp(partialTicks, target.zo, target.getZ()));
            // The origin is passed along only so light can be sampled at world positions.
            drawHose(ps, buf, te, from.subtract(origin), to.subtract(origin), origin);
        }
    }

    /** Catenaire grossiere en deux rubans croises (fil sombre), avec affaissement. */
    private static final int SEG = 40;

    /**
     * Emits SEG + 1 sample points along a parabola from a to b, once widened sideways and once
     * widened vertically, so the hose reads as a cross from any angle.
     */
    private static void drawHose(PoseStack ps, MultiBufferSource buf, TankerEntity te,
                                 Vec3 a, Vec3 b, Vec3 origin) {
        VertexConsumer vc = buf.getBuffer(RenderType.leash());
        Matrix4f m = ps.last().pose();
        double dist = a.distanceTo(b);
        // Sag grows with distance and is capped at 4. For example, a distance of 10 gives 0.6 +
        // 1.2 = 1.8, and the cap is reached at about 28.3.
        double sag = Math.min(4.0, 0.6 + dist * 0.12);
        float w = 0.14f; // demi-epaisseur du ruban
        Vec3 d = b.subtract(a);
        // Plan du ruban : perpendiculaire au tuyau dans le plan horizontal
        Vec3 side = new Vec3(-d.z, 0, d.x);
        // For a purely vertical hose the side vector degenerates, so it falls back to the X axis.
        side = side.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : side.normalize();
        for (int pass = 0; pass < 2; pass++) { // 0 = ruban horizontal, 1 = vertical (croix)
            for (int k = 0; k <= SEG; k++) {
                int s = pass == 0 ? k : SEG - k; // alterner le sens des quads
                double f = s / (double) SEG;
                // The drop is 4f(1 - f), which is 0 at both ends and peaks at 1 when f = 0.5, so
                // the midpoint sits exactly sag below the straight line.
                Vec3 p = a.add(d.scale(f)).add(0, -sag * 4.0 * f * (1.0 - f), 0);
                // Light is sampled at the world position, origin + p, not at the relative point.
                BlockPos bp = BlockPos.containing(origin.add(p));
                int light = LevelRenderer.getLightColor(te.level(), bp);
                // The shade alternates in bands of two samples, 0.16 then 0.10, which gives the
                // hose a striped look.
                float shade = (s % 4 < 2 ? 0.16f : 0.10f);
                if (pass == 0) {
                    // Each sample adds a pair of vertices w on either side of the centre line,
                    // horizontally along side here and vertically in the second pass.
                    vc.addVertex(m, (float) (p.x - side.x * w), (float) p.y, (float) (p.z - side.z * w)).setColor(shade, shade, shade, 1f).setLight(light);
                    vc.addVertex(m, (float) (p.x + side.x * w), (float) p.y, (float) (p.z + side.z * w)).setColor(shade, shade, shade, 1f).setLight(light);
                } else {
                    vc.addVertex(m, (float) p.x, (float) (p.y - w), (float) p.z).setColor(shade, shade, shade, 1f).setLight(light);
                    vc.addVertex(m, (float) p.x, (float) (p.y + w), (float) p.z).setColor(shade, shade, shade, 1f).setLight(light);
                }
            }
        }
    }
}
