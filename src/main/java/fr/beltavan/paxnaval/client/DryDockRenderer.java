/*
 * Draws a dry dock on the client. A status screen is drawn on the block face on every frame. While
 * a ship is building, done or flooding, and the dock visuals config flag is on, it also draws keel
 * blocks, scaffolding, a moving gantry crane and the ship entity. The ship is one client-only
 * entity, cached on the block entity and placed at the basin centre. Its height follows the water
 * while flooding, and while building it is drawn through ClipBuffers, cut at a height that rises
 * with progress. clientTick adds sparks, flame, smoke and hammering sounds at that same cut height
 * in the same progress window.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.drydock.Basin;
import fr.beltavan.paxnaval.drydock.DockShips;
import fr.beltavan.paxnaval.drydock.DryDockBlockEntity;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Rendu client du chantier : écran d'état, tins de quille, échafaudages et portique pendant la construction,
 *  navire révélé par une coupe horizontale qui monte avec la progression, puis remonté avec l'eau pendant la
 *  mise à l'eau. */
public class DryDockRenderer implements BlockEntityRenderer<DryDockBlockEntity> {

    /**
     * Share of total progress spent laying keel blocks; below it no ship is drawn, and the hull
     * reveal starts counting from here.
     */
    private static final double KEEL_END = 0.06;
    /**
     * Progress at which the hull cut reaches the ship top; from here to 1 the reveal stays at 1.
     */
    private static final double HULL_END = 0.94;

    public DryDockRenderer(BlockEntityRendererProvider.Context ctx) {}

    /** Rendu du chantier et du navire tant que le bassin a un navire en jeu. */
    private static boolean active(DryDockBlockEntity be) {
        // Both basin and dims must be non-null because render dereferences them with no further
        // checks once this returns true.
        int s = be.state();
        return be.basin() != null && be.dims() != null
                && (s == DryDockBlockEntity.BUILDING || s == DryDockBlockEntity.DONE || s == DryDockBlockEntity.FLOODING);
    }

    /** Hauteur du navire : à la quille au repos, remontée avec l'eau pendant la mise à l'eau (flottaison réelle). */
    private static double shipY(DryDockBlockEntity be) {
        double rest = be.restY();
        // Outside flooding the ship sits at its rest height, including while building or done.
        if (be.state() != DryDockBlockEntity.FLOODING) return rest;
        double surface = be.waterLayer() + be.dims().floatOffset(); // tirant d'eau nominal en flottaison
        // The ship never sinks below rest and never rises above the nominal waterline: rest 60,
        // water layer 58, float offset 3 give a surface of 61, so floatY 63 yields 61 and floatY
        // 59 yields 60.
        return Math.max(rest, Math.min(be.floatY(), surface));
    }

    /**
     * Maps progress onto 0..1 across the hull phase: p 0.5 gives (0.44)/(0.88) = 0.5, anything up
     * to 0.06 gives 0 and anything from 0.94 gives 1.
     */
    private static double reveal(double p) { return Math.max(0, Math.min(1, (p - KEEL_END) / (HULL_END - KEEL_END))); }

    /** Y de coupe du navire pendant la construction (infini hors construction). */
    private static double cutY(DryDockBlockEntity be, double p) {
        // Infinity means no clipping, so render skips the ClipBuffers wrapper and the hook uses
        // the ship top instead.
        if (be.state() != DryDockBlockEntity.BUILDING) return Double.POSITIVE_INFINITY;
        DockShips.Dims d = be.dims();
        double y = shipY(be);
        // Cut rises from hull bottom to hull top: y 60, bottom -1, top 9, reveal 0.5 gives 60 - 1
        // + 10 * 0.5 = 64.
        return y + d.bottom() + (d.top() - d.bottom()) * reveal(p);
    }

    // =========================================================================
    // Primitives
    // =========================================================================

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, float z, int argb) {
        // Emits one flat rectangle at depth z with vertices in the order (x0,y0), (x0,y1),
        // (x1,y1), (x1,y0), at full brightness so the screen ignores world lighting.
        vc.addVertex(m, x0, y0, z).setColor(argb).setLight(LightTexture.FULL_BRIGHT);
        vc.addVertex(m, x0, y1, z).setColor(argb).setLight(LightTexture.FULL_BRIGHT);
        vc.addVertex(m, x1, y1, z).setColor(argb).setLight(LightTexture.FULL_BRIGHT);
        vc.addVertex(m, x1, y0, z).setColor(argb).setLight(LightTexture.FULL_BRIGHT);
    }

    private static String hm(long ticks) {   // m:ss (ou XhMM au-delà d'une heure)
        // Ticks become whole seconds, with negatives clamped to 0: 1500 ticks is 75 s and shows
        // 1:15, while 75000 ticks is 3750 s and shows 1h02.
        long s = Math.max(0, ticks / 20);
        return s >= 3600 ? String.format("%dh%02d", s / 3600, (s % 3600) / 60) : String.format("%d:%02d", s / 60, s % 60);
    }

    // =========================================================================
    // Écran technique : nom du navire, progression %, temps restant, pictos d'état
    // =========================================================================

    private static void screen(DryDockBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers) {
        Minecraft mc = Minecraft.getInstance();
        Level lv = be.getLevel();
        if (lv == null) return;
        // on ne peint l'écran que près de la caméra
        if (mc.gameRenderer.getMainCamera().getPosition().distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) > 32.0 * 32.0) return;

        int st = be.state();
        // Game time drives both progress and the LED blink, so all clients at the same tick show
        // the same state.
        long now = lv.getGameTime();
        // contenu logique de l'écran
        String name, line2, right = "";
        // bar is an ARGB fill colour and led indexes the on and off colour arrays below.
        float frac; int bar; int led; // 0 rouge / 1 ambre / 2 vert
        switch (st) {
            case DryDockBlockEntity.BUILDING -> {
                double p = be.progress(now);
                frac = (float) p;
                name = DockShips.name(be.buildEntity()).getString();
                line2 = Math.round(p * 100) + " %";
                right = hm(be.remainingTicks(now));
                bar = 0xFF3C8DDC; led = 0;
            }
            case DryDockBlockEntity.DRAINING, DryDockBlockEntity.FLOODING -> {
                Basin b = be.basin();
                // Water fraction between the basin floor and the full water level, clamped to
                // 0..1, with the divisor kept at least 1 so a basin whose water equals its floor
                // cannot divide by zero; floor 50, water 60, layer 55 gives 0.5.
                frac = (b == null ? 0f : Math.max(0f, Math.min(1f, (float) (be.waterLayer() - b.floor()) / Math.max(1, b.water() - b.floor()))));
                boolean flood = st == DryDockBlockEntity.FLOODING;
                name = flood ? DockShips.name(be.buildEntity()).getString() : "VIDANGE";
                line2 = flood ? "EAU " + Math.round(frac * 100) + " %" : "VIDANGE";
                // While draining, the right-hand figure is the water still left, so the same
                // fraction 0.3 shows 70 %.
                right = flood ? "" : Math.round((1f - frac) * 100) + " %";
                bar = 0xFF2E6FD8; led = 1;
            }
            case DryDockBlockEntity.FLOODED -> {
                frac = 1f; name = DockShips.name(be.buildEntity()).getString(); line2 = "A FLOT : SORTIE";
                bar = 0xFF2E6FD8; led = 1;
            }
            case DryDockBlockEntity.DONE -> {
                frac = 1f; name = DockShips.name(be.buildEntity()).getString(); line2 = "TERMINE";
                bar = 0xFF3CC85A; led = 2;
            }
            default -> {   // bassin libre : écran technique minimal
                frac = 0f; name = "BASSIN LIBRE"; line2 = "PRET";
                bar = 0xFF3CC85A; led = 2;
            }
        }

        // The screen faces away from the dock's facing direction.
        Direction out = be.facing().getOpposite();
        pose.pushPose();
        // Rotates about the block centre, then moves to the top-left corner of the outward face;
        // the extra 0.0015 pushes it just off the face so it does not z-fight with the block
        // texture.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-out.toYRot()));
        pose.translate(-0.5, 0.5, 0.5 + 0.0015);
        // Negative Y scale makes y grow downward, so the coordinates below read like pixel
        // positions on a 16-pixel face.
        pose.scale(0.0625f, -0.0625f, 0.0625f);   // 1 unité = 1 pixel de la face du bloc
        Matrix4f m = pose.last().pose();
        VertexConsumer vc = buffers.getBuffer(RenderType.textBackground());

        // Depths 0, 0.01 and 0.02 stack the frame, the bar track and the fill in front of one
        // another.
        quad(vc, m, 1.6f, 1.6f, 14.4f, 9.4f, 0.000f, 0xFF0C1A33);   // cadre sombre
        quad(vc, m, 2.4f, 6.0f, 13.6f, 7.3f, 0.010f, 0xFF22324A);   // piste de la barre
        // Fill width is 11.2 times frac, the full track width (13.6 - 2.4), so frac 0.5 reaches x
        // = 8.0.
        if (frac > 0) quad(vc, m, 2.4f, 6.0f, 2.4f + 11.2f * frac, 7.3f, 0.020f, bar);

        // Pictos d'état (LED, clignotante pendant la construction)
        int[] on = {0xFFFF3B30, 0xFFFFD60A, 0xFF34C759};
        int[] off = {0xFF5A1E1A, 0xFF5A4A12, 0xFF1E4A26};
        float[] lx = {3.0f, 6.0f, 9.0f};
        for (int i = 0; i < 3; i++) {
            // Only the LED for the current state is lit; while building it blinks, since now / 10
            // % 2 flips every 10 ticks.
            boolean lit = i == led && (st != DryDockBlockEntity.BUILDING || (now / 10 % 2 == 0));
            quad(vc, m, lx[i] - 0.1f, 11.9f, lx[i] + 2.1f, 13.1f, 0.010f, lit ? on[i] : off[i]);
        }

        Font font = mc.font;
        // Text scale; 11.2 / k = 70 font units spans exactly the bar width, used for truncation
        // and right alignment.
        float k = 0.16f;
        // Nom du navire (ou état) en haut
        pose.pushPose();
        pose.translate(2.4f, 3.2f, 0.03f);
        pose.scale(k, k, k);
        String n = name.toUpperCase();
        int maxw = (int) (11.2f / k);
        // Overlong names are cut to fit 70 units minus the width of the appended "..".
        if (font.width(n) > maxw) n = font.plainSubstrByWidth(n, maxw - font.width("..")) + "..";
        font.drawInBatch(n, 0, 0, 0xFFE8F4FF, false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
        pose.popPose();
        // Ligne % + temps restant
        pose.pushPose();
        pose.translate(2.4f, 7.75f, 0.03f);
        pose.scale(k, k, k);
        font.drawInBatch(line2, 0, 0, 0xFF9FC4E8, false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
        if (!right.isEmpty()) {
            // Right-aligns the time or drain figure on the bar's right edge.
            font.drawInBatch(right, 11.2f / k - font.width(right), 0, 0xFFFFD60A, false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
        }
        pose.popPose();
        pose.popPose();
    }

    // =========================================================================
    // Rendu monde
    // =========================================================================

    @Override
    public void render(DryDockBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // écran : toujours affiché, chantiers vides inclus
        screen(be, partial, pose, buffers);

        // tout le reste ne s'affiche que pour un navire EN JEU
        if (!active(be) || !NavalConfig.DOCK_VISUALS.get()) return;
        Minecraft mc = Minecraft.getInstance();
        Level lv = be.getLevel();
        if (lv == null) return;
        Basin b = be.basin();
        DockShips.Dims d = be.dims();
        BlockPos o = be.getBlockPos();
        Vec3 c = b.center();
        // Progress is sampled once here and reused for keel count, scaffolding, cut height and the
        // ship cutoff.
        double p = be.progress(lv.getGameTime());
        float yaw = be.shipYaw();
        double sy = shipY(be);   // ordonnée du navire (remonte avec l'eau en flottaison)
        // One light value is sampled two blocks above the basin top at its centre and applied to
        // every structure block and to the ship.
        int li = LevelRenderer.getLightColor(lv, BlockPos.containing(c.x, b.top() + 2, c.z));
        BlockRenderDispatcher blocks = mc.getBlockRenderer();

        // ---- Chantier & structure (repère local du bassin, yaw du navire) ----
        pose.pushPose();
        // The pose is relative to the block entity, so the basin-centre origin at floor + 1 is
        // offset by the block position.
        pose.translate(c.x - o.getX(), b.floor() + 1 - o.getY(), c.z - o.getZ());
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        float half = d.length() / 2f;

        // Quille : rangée de tins le long de l'axe local Z, révélée progressivement pendant les premiers 6 %.
        int nk = Math.max(2, (int) ((d.length() - 3f) / 3f) + 1);
        // During building the pads appear in proportion to keel progress: p 0.03 with 10 pads
        // shows ceil(5) = 5.
        int shown = be.state() == DryDockBlockEntity.BUILDING
                ? (int) Math.ceil(nk * Math.min(1.0, p / KEEL_END)) : nk;
        // Ships wider than 7 get two extra rows at 22 % of the width on each side.
        float[] rows = d.width() > 7f ? new float[]{0f, -d.width() * 0.22f, d.width() * 0.22f} : new float[]{0f};
        BlockState keel = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState pad = Blocks.POLISHED_ANDESITE.defaultBlockState();
        for (int k = 0; k < shown; k++) {
            // Pads are spaced evenly from -half + 1.5 to half - 1.5; a length of 30 with 10 pads
            // gives z = -13.5 to 13.5 in steps of 3.
            float z = -half + 1.5f + k * ((d.length() - 3f) / Math.max(1, nk - 1));
            for (float x : rows) {
                boolean centre = x == 0f;
                // Side rows stop at 65 % of half-length, so they stay under the middle of the
                // hull.
                if (!centre && Math.abs(z) > half * 0.65f) continue; // pas de tins latéraux aux extrémités
                float h = 0.75f;
                // Each support is a 0.9-wide andesite pad filling 45 % of 0.75 in height, topped
                // by a narrower spruce log filling the remaining 55 %.
                block(blocks, pose, buffers, li, pad, x - 0.45f, 0f, z - 0.45f, 0.90f, h * 0.45f, 0.90f);
                block(blocks, pose, buffers, li, keel, x - 0.35f, h * 0.45f, z - 0.45f, 0.70f, h * 0.55f, 0.90f);
            }
        }

        double cut = cutY(be, p);
        // Structure de construction + portique + grue
        if (be.state() == DryDockBlockEntity.BUILDING) {
            // 1) échafaudages sur les deux bordages : s'élèvent avec la coque (au plus 40 % de sa hauteur)
            float hb = d.width() / 2f + 0.7f;
            // Scaffolding climbs with the cut but stops at 40 % of the hull height, measured from
            // the ship's bottom.
            double scafTop = sy + d.bottom() + (d.top() - d.bottom()) * 0.4;
            double relTop = Math.min(cut, scafTop) - (b.floor() + 1);
            // Converted to a count of whole blocks above the basin floor plus one, so at least one
            // level shows.
            int levels = (int) Math.ceil(Math.max(0, relTop)) + 1;
            // Same progress window as clientTick's effects: after the keel and before 0.985.
            if (p > KEEL_END && p < 0.985) {
                BlockState sc = Blocks.SCAFFOLDING.defaultBlockState();
                // One tower on each side every 4 blocks along the length, placed 0.7 outside the
                // hull half-width.
                for (float z = -half + 1f; z <= half - 1f; z += 4f) {
                    for (int side = -1; side <= 1; side += 2) {
                        for (int k = 0; k < levels; k++) {
                            block(blocks, pose, buffers, li, sc, side * hb - 0.5f, k, z - 0.5f, 1f, 1f, 1f);
                        }
                    }
                }
            }
            // 2) portique : 2 montants + traverse, passent AU-DESSUS du bordage en construction
            float leg = b.width() / 2f + 0.5f;
            // Local height of the basin rim, where the gantry legs stand.
            float q = (b.top() + 1) - (b.floor() + 1);   // y local à la margelle
            // The crossbeam sits at least 3 above the rim and at least 3.5 above the ship top.
            float hc = (float) Math.max(q + 3f, sy - (b.floor() + 1) + d.top() + 3.5);
            // At 0.006 per tick the sine wave repeats about every 1047 ticks, a slow
            // back-and-forth along the ship.
            double t = (lv.getGameTime() + partial) * 0.006;
            // Travel amplitude is half-length minus 3, clamped to 0, so ships 6 long or shorter
            // keep the gantry centred.
            float gz = (float) (Math.sin(t) * Math.max(0f, half - 3f)); // le portique va et vient le long du navire
            BlockState yel = Blocks.YELLOW_CONCRETE.defaultBlockState();
            for (int side = -1; side <= 1; side += 2) {
                // Each side has two legs 1.1 apart on an iron foot, all moving with the gantry
                // offset gz.
                block(blocks, pose, buffers, li, yel, side * leg - 0.35f, q, gz - 0.9f, 0.7f, hc - q, 0.7f);
                block(blocks, pose, buffers, li, yel, side * leg - 0.35f, q, gz + 0.2f, 0.7f, hc - q, 0.7f);
                block(blocks, pose, buffers, li, Blocks.IRON_BLOCK.defaultBlockState(), side * leg - 0.5f, q, gz - 1.1f, 1f, 0.3f, 2.2f);
            }
            // The crossbeam spans both legs plus 0.4 of overhang at each end.
            block(blocks, pose, buffers, li, yel, -leg - 0.4f, hc, gz - 0.9f, 2f * leg + 0.8f, 0.9f, 1.8f);
            // 3) chariot + chaîne + crochet oscillant
            float hx = (float) (Math.sin(t * 2.3) * Math.max(0f, d.width() * 0.3f));
            block(blocks, pose, buffers, li, Blocks.GRAY_CONCRETE.defaultBlockState(), hx - 0.6f, hc - 0.6f, gz - 0.6f, 1.2f, 0.6f, 1.2f);
            // The hook hangs 2 blocks above the cut, or above the ship top when the cut is
            // infinite, clamped between 1 and 1.5 below the beam.
            float hook = (float) Math.max(1, Math.min(hc - 1.5, (cut == Double.POSITIVE_INFINITY ? sy + d.top() : cut) - (b.floor() + 1) + 2));
            BlockState chain = Blocks.CHAIN.defaultBlockState();
            // Chain links run from the hook up to the trolley bottom, with the last link shortened
            // to fit.
            for (float y = hook; y < hc - 0.6f; y += 1f) {
                block(blocks, pose, buffers, li, chain, hx - 0.5f, y, gz - 0.5f, 1f, Math.min(1f, (hc - 0.6f) - y), 1f);
            }
            block(blocks, pose, buffers, li, Blocks.IRON_BLOCK.defaultBlockState(), hx - 0.25f, hook - 0.5f, gz - 0.25f, 0.5f, 0.5f, 0.5f);
        }
        pose.popPose(); // repère bassin

        // ---- Navire ----
        if (be.state() == DryDockBlockEntity.BUILDING && p < KEEL_END) return;
        Entity ship = ship(be, lv, c.x, sy, c.z, yaw);
        if (ship == null) return;
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        MultiBufferSource target = buffers;
        ClipBuffers clip = null;
        // Clipping is used only when cutY is finite, which happens only while building; the cut is
        // passed relative to the camera's Y.
        if (cut != Double.POSITIVE_INFINITY) {
            clip = new ClipBuffers(buffers, (float) (cut - cam.y));
            target = clip;
        }
        pose.pushPose();
        try {
            mc.getEntityRenderDispatcher().render(ship, c.x - o.getX(), sy - o.getY(), c.z - o.getZ(), yaw, partial, pose, target, li);
        } catch (Exception ex) {
            PaxNaval.LOGGER.debug("[PaxNaval] rendu du chantier impossible", ex); // modèle exotique : pas de crash
        } finally {
            pose.popPose();
            if (clip != null) clip.finish();
        }
    }

    // =========================================================================

    private static void block(BlockRenderDispatcher br, PoseStack pose, MultiBufferSource buf, int light,
                              BlockState st, float x, float y, float z, float sx, float sy, float sz) {
        // Boxes with a zero or negative size draw nothing, such as the last chain link when no
        // height is left.
        if (sx <= 0 || sy <= 0 || sz <= 0) return;
        pose.pushPose();
        pose.translate(x, y, z);
        // Translating and then scaling stretches the unit block model into a box from (x,y,z) with
        // sizes (sx,sy,sz).
        pose.scale(sx, sy, sz);
        br.renderSingleBlock(st, pose, buf, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** L'instance cliente du navire, créée une fois puis mise en cache. Jamais spawnée dans le monde. */
    private static Entity ship(DryDockBlockEntity be, Level lv, double x, double y, double z, float yaw) {
        // The entity is created from the registry id in buildEntity and cached in clientShip; an
        // unknown id or a failed create returns null and caches nothing, so it is tried again on
        // the next frame.
        Entity e = be.clientShip;
        if (e == null) {
            Optional<EntityType<?>> t = EntityType.byString(be.buildEntity());
            if (t.isEmpty()) return null;
            e = t.get().create(lv);
            if (e == null) return null;
            be.clientShip = e;
        }
        e.setPos(x, y, z);
        // Previous positions are set equal to the current ones so partial-tick interpolation shows
        // no motion.
        e.xo = x; e.yo = y; e.zo = z;
        e.xOld = x; e.yOld = y; e.zOld = z;
        // Previous and head rotation match the yaw for the same reason, so the model does not turn
        // between frames.
        e.setYRot(yaw); e.yRotO = yaw; e.setYHeadRot(yaw);
        if (e instanceof VehicleEntity v) v.setServerYaw(yaw); // cap fixe pour les véhicules
        return e;
    }

    // =========================================================================
    // Effets client : étincelles, fumée, martèlement — pendant la construction de la coque (6-98,5 %)
    // =========================================================================

    public static void clientTick(DryDockBlockEntity be) {
        Level lv = be.getLevel();
        // Same preconditions as active() for building, plus the visuals flag.
        if (lv == null || be.state() != DryDockBlockEntity.BUILDING || be.basin() == null
                || be.dims() == null || !NavalConfig.DOCK_VISUALS.get()) return;
        double p = be.progress(lv.getGameTime());
        if (p < KEEL_END || p > 0.985) return;
        Minecraft mc = Minecraft.getInstance();
        Vec3 c = be.basin().center();
        // Effects run only when the local player is within 96 blocks of the basin centre.
        if (mc.player == null || mc.player.distanceToSqr(c) > 96 * 96) return;
        RandomSource r = lv.random;
        DockShips.Dims d = be.dims();
        double cut = cutY(be, p);
        double yaw = Math.toRadians(be.shipYaw());
        double cos = Math.cos(yaw), sin = Math.sin(yaw);
        // One burst slot per 25 blocks of length plus one (a length of 60 gives 3), and each slot
        // is skipped 45 % of the time.
        int bursts = 1 + (int) (d.length() / 25);
        for (int k = 0; k < bursts; k++) {
            if (r.nextFloat() > 0.55f) continue;
            // Local x lies on a random side, 25 to 45 % of the width out from the axis, and local
            // z lies within 85 % of the length around the centre.
            double lx = (r.nextBoolean() ? 1 : -1) * d.width() * (0.25 + 0.2 * r.nextDouble());
            double lz = (r.nextDouble() - 0.5) * d.length() * 0.85;
            // Rotates the local offset by the ship yaw into world X/Z around the basin centre.
            double x = c.x + lx * cos - lz * sin, z = c.z + lx * sin + lz * cos;
            for (int i = 0; i < 4; i++) {
                // Four sparks per burst, emitted at the current cut height so they track the hull
                // being revealed.
                lv.addParticle(ParticleTypes.ELECTRIC_SPARK, x, cut, z,
                        (r.nextDouble() - 0.5) * 0.3, r.nextDouble() * 0.2, (r.nextDouble() - 0.5) * 0.3);
            }
            if (r.nextFloat() < 0.3f) lv.addParticle(ParticleTypes.SMALL_FLAME, x, cut, z, 0, 0.01, 0);
            if (r.nextFloat() < 0.15f) lv.addParticle(ParticleTypes.SMOKE, x, cut + 0.2, z, 0, 0.03, 0);
            // About 4 % of bursts also play an anvil or smithing sound at low volume with a
            // slightly varied pitch.
            if (r.nextFloat() < 0.04f) {
                lv.playLocalSound(x, cut, z, r.nextBoolean() ? SoundEvents.ANVIL_USE : SoundEvents.SMITHING_TABLE_USE,
                        SoundSource.BLOCKS, 0.25f, 0.8f + r.nextFloat() * 0.4f, false);
            }
        }
    }

    // =========================================================================

    @Override
    public boolean shouldRenderOffScreen(DryDockBlockEntity be) { return true; }

    /** Le navire et la structure doivent se voir de loin. */
    public int getViewDistance() { return 256; }

    /**
     * The culling box is the basin widened by 3 horizontally and raised by 40, merged with the
     * block's own box so the screen is never culled.
     */
    @Override
    public AABB getRenderBoundingBox(DryDockBlockEntity be) {
        Basin b = be.basin();
        if (b == null) return new AABB(be.getBlockPos());
        return b.box().inflate(3, 0, 3).expandTowards(0, 40, 0).minmax(new AABB(be.getBlockPos()));
    }

    // =========================================================================
    // Coupe horizontale du navire (rendu)
    // =========================================================================

    private static final class ClipBuffers implements MultiBufferSource {
        private final MultiBufferSource delegate;
        /**
         * Cut height relative to the camera, handed unchanged to every ClipConsumer.
         */
        private final float cutY;
        /**
         * Only the most recent consumer is kept; it is finished before the next one is handed out,
         * and after rendering through finish().
         */
        private ClipConsumer last;

        ClipBuffers(MultiBufferSource delegate, float cutY) {
            this.delegate = delegate;
            this.cutY = cutY;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (last != null) last.finish();
            // primitiveLength is the number of vertices per primitive for the type's draw mode,
            // for example 4 for quads.
            last = new ClipConsumer(delegate.getBuffer(type), cutY, type.mode().primitiveLength);
            return last;
        }

        /**
         * Called after the ship render to flush the last consumer, then clears it so it is not
         * finished twice.
         */
        void finish() { if (last != null) last.finish(); last = null; }
    }
}
