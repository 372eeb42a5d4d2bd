/*
 * Animates the door, ramp and ladder bones of a landing craft from one shared ramp progress value,
 * then draws the vehicles it carries on top of the hull. transformCustomModelPart first runs the
 * parent's propeller, anchor and rudder animation. It then maps progress into staggered windows so
 * the doors open first, the ramp next and the ladder last; the windows widen when the spec has no
 * door angle. render places each client dummy using the craft's vehicle transform and draws it
 * with that dummy's own renderer. A single static flag makes any failure log only once.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModelInstance;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.entity.CarrierEntity;
import fr.beltavan.paxnaval.entity.LandingCraftEntity;
import fr.beltavan.paxnaval.entity.LandingCraftSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4d;
import org.joml.Vector4d;

/**
 * Landing craft renderer. Les os sont pilotes depuis la progression partagee de la rampe :
 *
 * <pre>
 *   move_door_p / move_door_n  rotation sym. de doorAngle — t 0..0,4
 *   move_ramp                  rotation X de rampAngle — t 0,3..0,8 (0..1 sans portes)
 *   move_ladder                rotation X de ladderAngle — t 0,6..1 (0,4..1 sans portes)
 * </pre>
 *
 * Le sens de la rampe et de la passerelle est inversable par config. Les vehicules
 * embarques sont dessines a leur emplacement si la config l'active.
 */
public class LandingCraftRenderer extends NavalShipRenderer {

    public LandingCraftRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void transformCustomModelPart(@NotNull VehicleEntity entity, @NotNull VehicleModelInstance instance,
                                         @NotNull PoseStack poseStack, float entityYaw, float partialTicks) {
        super.transformCustomModelPart(entity, instance, poseStack, entityYaw, partialTicks);
        // Only landing craft carry a spec and a ramp progress, so any other vehicle keeps just the
        // parent animation.
        if (!(entity instanceof LandingCraftEntity le)) return;
        LandingCraftSpec s = le.getSpec();
        float prog = le.getRampProgress(partialTicks);
        // The config flag flips the direction of the ramp and ladder rotations: true gives +1 and
        // false gives the default -1.
        float sign = NavalConfig.INVERT_RAMP_ANIMATION.get() ? 1f : -1f;
        // A zero door angle means the model has no doors, which skips the door block and moves the
        // ramp and ladder windows earlier.
        boolean doors = s.doorAngle() != 0;

        // Portes : rotation Y si aucun axe n'est defini, sinon autour de l'axe (ax, 0, az)
        if (doors) {
            // The doors use the first 0.4 of progress: prog 0.2 gives k = 0.5, and anything from
            // 0.4 up keeps them fully open.
            float k = Mth.clamp(prog / 0.4f, 0f, 1f);
            float da = k * (float) s.doorAngle() * Mth.DEG_TO_RAD;
            float ax = s.doorAxisX(), az = s.doorAxisZ();
            // With no axis set, the hinge is vertical and a plain Y rotation is used instead of
            // rotationAxis.
            boolean vertical = ax == 0f && az == 0f;
            BoneState dp = instance.getBone("move_door_p");
            if (dp != null)
                if (vertical) dp.rotation.rotationY(da); else dp.rotation.rotationAxis(da, ax, 0f, az);
            BoneState dn = instance.getBone("move_door_n");
            if (dn != null) // miroir : angle oppose, composante X de l'axe inversee
                if (vertical) dn.rotation.rotationY(-da); else dn.rotation.rotationAxis(-da, -ax, 0f, az);
        }

        // Rampe : progression apres ouverture des portes (t 0,3→0,8)
        BoneState ramp = instance.getBone("move_ramp");
        if (ramp != null) {
            // With doors, prog 0.55 gives (0.55 - 0.3) / 0.5 = 0.5, so the ramp is half down.
            // Without doors the ramp follows prog directly over the whole 0..1 range.
            float rk = doors ? Mth.clamp((prog - 0.3f) / 0.5f, 0f, 1f) : prog;
            ramp.rotation.rotationX(sign * rk * (float) s.rampAngle() * Mth.DEG_TO_RAD);
        }

        // Passerelle redressee (t 0,6→1)
        BoneState ladder = instance.getBone("move_ladder");
        // A zero ladder angle leaves the ladder bone untouched.
        if (ladder != null && s.ladderAngle() != 0) {
            // With doors, prog 0.8 gives (0.8 - 0.6) / 0.4 = 0.5. Without doors, prog 0.7 gives
            // (0.7 - 0.4) / 0.6 = 0.5.
            float lt = doors ? Mth.clamp((prog - 0.6f) / 0.4f, 0f, 1f)
                    : Mth.clamp((prog - 0.4f) / 0.6f, 0f, 1f);
            ladder.rotation.rotationX(sign * lt * (float) s.ladderAngle() * Mth.DEG_TO_RAD);
        }
    }

    @Override
    public void render(@NotNull VehicleEntity entity, float yaw, float partialTick, @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource buffer, int packedLight) {
        super.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
        // Stowed vehicles are drawn only for landing craft, and only when the client config
        // enables it.
        if (!(entity instanceof LandingCraftEntity le) || !NavalConfig.RENDER_STOWED_VEHICLES.get()) return;
        try {
            // The hull transform m maps slot-local coordinates to world positions. base is the
            // craft's interpolated position, used later to turn those world positions into
            // offsets.
            Matrix4d m = le.getVehicleTransform(partialTick);
            Vec3 base = le.getPosition(partialTick);
            // Grille du puits + spots du pont de vol (porte-avions)
            List<LandingCraftEntity.ClientDummy> all = new ArrayList<>(le.getClientDummies());
            // nWell marks the boundary: on a carrier, indices from nWell onward are helicopter
            // dummies placed on the flight-deck spots.
            int nWell = all.size();
            boolean carrier = le instanceof CarrierEntity;
            if (carrier) all.addAll(((CarrierEntity) le).getHeliDummies());
            for (int i = 0; i < all.size(); i++) {
                LandingCraftEntity.ClientDummy cd = all.get(i);
                // A helicopter's row is clamped into SPOTS, so a row of -1 uses spot 0 and a row
                // past the end uses the last spot. Well dummies get their position from the spec's
                // slot grid.
                double[] loc = (carrier && i >= nWell)
                        ? CarrierEntity.SPOTS[Math.max(0, Math.min(CarrierEntity.SPOTS.length - 1, cd.row()))]
                        : le.getSpec().slotLocal(cd.row(), cd.col(), cd.units());
                Vector4d p = le.transformPosition(m, loc[0], loc[1], loc[2]);
                Entity dm = cd.entity();
                // The current position and both sets of previous-position fields are all set to p,
                // so any interpolation between them lands on p.
                dm.setPos(p.x, p.y, p.z);
                dm.xo = p.x; dm.yo = p.y; dm.zo = p.z;
                dm.xOld = p.x; dm.yOld = p.y; dm.zOld = p.z;
                // Orientation = celle de la coque
                dm.setYRot(le.getYRot());
                // The previous rotations are copied as well, so the interpolated yaw and pitch
                // match the hull.
                dm.yRotO = le.yRotO;
                dm.setXRot(le.getXRot());
                dm.xRotO = le.xRotO;
                if (dm instanceof VehicleEntity dv) { // vehicule : roulis aussi
                    dv.setRoll(le.getRoll());
                    dv.setPrevRoll(le.getPrevRoll());
                }
                EntityRenderer<? super Entity> r =
                        Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(dm);
                // Pushing and popping in try/finally keeps the pose stack balanced even if a
                // dummy's renderer throws, before the outer catch handles it.
                poseStack.pushPose();
                try {
                    // The stack is positioned at the craft's interpolated position, so each dummy
                    // is shifted by its offset from base.
                    poseStack.translate(p.x - base.x, p.y - base.y, p.z - base.z);
                    r.render(dm, yaw, partialTick, poseStack, buffer, packedLight);
                } finally {
                    poseStack.popPose();
                }
            }
        } catch (Throwable t) {
            // Only the first failure is logged. After that, later failures are swallowed silently
            // and the remaining dummies for that frame are skipped.
            if (!warned) {
                warned = true;
                PaxNaval.LOGGER.warn("Affichage des vehicules embarques impossible (desactivable dans paxnaval-client.toml)", t);
            }
        }
    }

    /**
     * This flag is static, so the warning appears once for all landing craft together, not once
     * per craft.
     */
    private static boolean warned = false;
}
