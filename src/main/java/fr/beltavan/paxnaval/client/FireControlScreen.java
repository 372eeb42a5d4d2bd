/*
 * Lets the player pick target block coordinates, a weapon, a number of rounds and a dispersion
 * radius, then sends a FireMissionPayload to the server and closes. Coordinates come from a
 * crosshair raycast, the firing parameters of a held item, the ship's own position, or typing. The
 * last coordinates, weapon, rounds and radius are static, so they carry over between openings; the
 * constructor and the weapon toggle clamp rounds to maxRounds whenever the weapon changes. Each
 * frame, render re-parses the boxes and shows horizontal distance, bearing and an in-range colour.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.item.misc.ArtilleryIndicatorItem;
import com.atsuishio.superbwarfare.item.misc.FiringParametersItem;
import com.atsuishio.superbwarfare.item.misc.FiringParametersItemKt;

import fr.beltavan.paxnaval.entity.FrigateEntity;
import fr.beltavan.paxnaval.entity.SubmarineEntity;
import fr.beltavan.paxnaval.network.FireMissionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Console de conduite de tir : coordonnees de la cible (X/Y/Z), type
 *  d'obus/missiles, nombre a tirer et dispersion. Les coordonnees viennent du
 *  reticule, du designateur SBW en main ou sont saisies a la main. Reutilisee
 *  pour le sous-marin : pas de canon, donc missiles uniquement. */
public class FireControlScreen extends Screen {
    /**
     * Panel size in pixels; left() and top() center it in the window.
     */
    private static final int W = 260, H = 196;
    private static final int BG = 0xE0101820, FRAME = 0xFF3A6EA5, TEXT = 0xFFE6EEF5, DIM = 0xFF8FA3B5,
            OK = 0xFF6EE07A, BAD = 0xFFFF6A5A;

    /** Derniers parametres saisis, conserves pendant la session. */
    private static String lastX = "", lastY = "", lastZ = "";
    /**
     * Being static, a value forced to cruise missiles by a submarine screen is still selected when
     * a frigate screen next opens.
     */
    private static int weapon = FrigateEntity.WEAPON_GUN;
    /**
     * Kept between 1 and maxRounds() by the buttons and the clamps.
     */
    private static int rounds = 6;
    /**
     * Dispersion in meters, 0 to 24 in steps of 2.
     */
    private static int radius = 4;

    private final VehicleEntity ship;
    private final boolean hasGun;
    private EditBox bx, by, bz;
    private Button weaponBtn;
    /**
     * Feedback line drawn below the panel; an empty string draws nothing.
     */
    private String status = "";

    public FireControlScreen(FrigateEntity ship) { this(ship, "Conduite de tir - Fregate", true); }

    public FireControlScreen(VehicleEntity ship, String title, boolean hasGun) {
        super(Component.literal(title));
        this.ship = ship;
        this.hasGun = hasGun;
        if (!hasGun) {
            weapon = FrigateEntity.WEAPON_CRUISE; // pas de canon : missiles uniquement
            // For example, 20 gun rounds carried over are cut to SubmarineEntity.CELLS.
            rounds = Math.min(rounds, maxRounds());
        }
    }

    /**
     * A window 480 pixels wide gives a left edge of (480 - 260) / 2 = 110.
     */
    private int left() { return (width - W) / 2; }
    private int top() { return (height - H) / 2; }

    @Override
    protected void init() {
        // init runs again on every resize, so the text boxes already exist at that point and their
        // contents must be copied out first.
        int l = left(), t = top();
        // Redimensionnement : les boites sont recreees, la saisie en cours est conservee.
        if (bx != null) { lastX = bx.getValue(); lastY = by.getValue(); lastZ = bz.getValue(); }
        // The three boxes sit 82 pixels apart, each right of its X, Y or Z label.
        bx = box(l + 22, t + 46, lastX);
        by = box(l + 104, t + 46, lastY);
        bz = box(l + 186, t + 46, lastZ);
        addRenderableWidget(Button.builder(Component.literal("Reticule"), b -> fromCrosshair())
                .bounds(l + 10, t + 66, 76, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Designateur SBW"), b -> fromDesignator())
                .bounds(l + 92, t + 66, 96, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Ici"), b -> fromShip())
                .bounds(l + 194, t + 66, 56, 18).build());

        // Toggles between gun and cruise missiles, then re-clamps: 15 gun rounds become 8 missiles
        // on a frigate.
        weaponBtn = addRenderableWidget(Button.builder(weaponLabel(), b -> {
            if (!hasGun) return; // sous-marin : missiles uniquement, pas de canon a choisir
            weapon = weapon == FrigateEntity.WEAPON_GUN ? FrigateEntity.WEAPON_CRUISE : FrigateEntity.WEAPON_GUN;
            rounds = Math.min(rounds, maxRounds());
            b.setMessage(weaponLabel());
        }).bounds(l + 10, t + 92, 240, 18).build());

        // Rounds never drop below one.
        addRenderableWidget(Button.builder(Component.literal("-"), b -> rounds = Math.max(1, rounds - 1))
                .bounds(l + 70, t + 116, 16, 16).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> rounds = Math.min(maxRounds(), rounds + 1))
                .bounds(l + 110, t + 116, 16, 16).build());
        // The radius steps by 2 between 0 and 24.
        addRenderableWidget(Button.builder(Component.literal("-"), b -> radius = Math.max(0, radius - 2))
                .bounds(l + 196, t + 116, 16, 16).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> radius = Math.min(24, radius + 2))
                .bounds(l + 234, t + 116, 16, 16).build());

        addRenderableWidget(Button.builder(Component.literal("FEU !"), b -> fire())
                .bounds(l + 10, t + 168, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cessez-le-feu"), b -> {
            // Cease-fire sends the payload's flag as true with every other field at zero.
            PacketDistributor.sendToServer(new FireMissionPayload(true, 0, 0, 0, 0, 0, 0));
            onClose();
        }).bounds(l + 104, t + 168, 86, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fermer"), b -> onClose())
                .bounds(l + 194, t + 168, 56, 20).build());

        // Pre-remplissage : derniere cible saisie, sinon le designateur en main, sinon ce qu'on vise.
        if (lastX.isEmpty() && !fromDesignator()) fromCrosshair();
    }

    private EditBox box(int x, int y, String v) {
        EditBox e = new EditBox(font, x, y, 62, 14, Component.empty());
        e.setMaxLength(9);
        // The filter accepts an optional leading minus and then digits, so "-12" and a lone "-"
        // pass while typing, and "1.5" is rejected.
        e.setFilter(s -> s.matches("-?\\d*"));
        e.setValue(v);
        addRenderableWidget(e);
        return e;
    }

    /**
     * Gun: 20 rounds; frigate missiles: 8; submarine: one per cell.
     */
    private int maxRounds() {
        return weapon == FrigateEntity.WEAPON_GUN ? 20 : hasGun ? 8 : SubmarineEntity.CELLS;
    }

    /**
     * The ranges in this label are fixed text; the in-range colour in render uses the
     * FrigateEntity constants instead.
     */
    private Component weaponLabel() {
        return Component.literal(weapon == FrigateEntity.WEAPON_GUN
                ? "Arme : canon 76 mm (tir indirect, 24-640 m)"
                : (hasGun ? "Arme : missiles de croisiere (" : "Silos : missiles de croisiere air-sol (")
                        + "64-4000 m)");
    }

    /**
     * Overwrites all three boxes at once.
     */
    private void set(BlockPos p) {
        bx.setValue(Integer.toString(p.getX()));
        by.setValue(Integer.toString(p.getY()));
        bz.setValue(Integer.toString(p.getZ()));
    }

    private void fromCrosshair() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        // Raycast jusqu'a 1024 blocs, fluides compris.
        HitResult hit = p.pick(1024, 1.0F, true);
        if (hit.getType() == HitResult.Type.BLOCK
                && hit instanceof BlockHitResult bh) {
            set(bh.getBlockPos());
            status = "Coordonnees prises au reticule.";
        } else {
            status = "Rien sous le reticule (portee de vue).";
        }
    }

    /** Reprend la cible du designateur d'artillerie SBW deja en main. */
    private boolean fromDesignator() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return false;
        // The main hand is checked before the off hand, and the first usable target wins.
        for (ItemStack st : new ItemStack[]{
                p.getMainHandItem(), p.getOffhandItem()}) {
            if (st.getItem() instanceof ArtilleryIndicatorItem
                    || st.getItem() instanceof FiringParametersItem) {
                // Any failure while reading the item is swallowed and treated as no target for
                // that hand.
                try {
                    BlockPos bp = FiringParametersItemKt
                            .getFiringParameters(st).pos();
                    // A null or origin position counts as no target, so the search moves on to the
                    // next hand.
                    if (bp != null && !bp.equals(BlockPos.ZERO)) {
                        set(bp);
                        status = "Cible reprise du designateur SBW.";
                        return true;
                    }
                } catch (Throwable ignored) {}
            }
        }
        status = "Aucun designateur SBW avec une cible en main.";
        return false;
    }

    /**
     * Gives an editable starting point at the ship's own block.
     */
    private void fromShip() {
        set(ship.blockPosition());
        status = "Position du batiment (a modifier).";
    }

    /**
     * Nine characters of digits and minus always fit in an int, so null only comes from an empty
     * box or a lone "-".
     */
    private BlockPos target() {
        try {
            return new BlockPos(Integer.parseInt(bx.getValue()),
                    Integer.parseInt(by.getValue()), Integer.parseInt(bz.getValue()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Invalid coordinates keep the screen open with a message; a valid mission is sent and the
     * screen closes.
     */
    private void fire() {
        BlockPos p = target();
        if (p == null) {
            status = "Coordonnees incompletes.";
            return;
        }
        PacketDistributor.sendToServer(new FireMissionPayload(false, weapon, p.getX(), p.getY(), p.getZ(),
                rounds, radius));
        onClose();
    }

    /**
     * Saving the boxes here restores them on the next opening, including after a shot or a
     * cease-fire.
     */
    @Override
    public void onClose() {
        lastX = bx.getValue();
        lastY = by.getValue();
        lastZ = bz.getValue();
        super.onClose();
    }

    /**
     * The game keeps running while the console is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int l = left(), t = top();
        g.drawString(font, title, l + 10, t + 8, TEXT, false);

        BlockPos s = ship.blockPosition();
        float yaw = ship.getYRot();
        // Heading shown as (yaw mod 360 + 540) mod 360: a yaw of 0 shows 180, and a yaw of -90
        // shows 90.
        g.drawString(font, (hasGun ? "Navire : " : "Sous-marin : ") + s.getX() + " " + s.getY() + " "
                + s.getZ() + "   cap " + Math.round((yaw % 360 + 540) % 360) + " deg", l + 10, t + 22, DIM, false);

        g.drawString(font, "Coordonnees de la cible", l + 10, t + 34, TEXT, false);
        g.drawString(font, "X", l + 12, t + 49, DIM, false);
        g.drawString(font, "Y", l + 94, t + 49, DIM, false);
        g.drawString(font, "Z", l + 176, t + 49, DIM, false);

        g.drawString(font, weapon == FrigateEntity.WEAPON_GUN ? "Obus :" : "Missiles :", l + 10, t + 120, TEXT, false);
        g.drawCenteredString(font, Integer.toString(rounds), l + 98, t + 120, TEXT);
        g.drawString(font, "Dispersion :", l + 134, t + 120, TEXT, false);
        g.drawCenteredString(font, radius + " m", l + 223, t + 120, TEXT);

        // Distance + cap vers la cible depuis le navire.
        BlockPos p = target();
        if (p != null) {
            // Measured from the block center and horizontal only; the height difference is
            // ignored.
            Vec3 c = Vec3.atCenterOf(p);
            double dx = c.x - ship.getX(), dz = c.z - ship.getZ();
            double dist = Math.hypot(dx, dz);
            // Relevement boussole : 0 = nord (-Z), 90 = est (+X).
            long brg = Math.round((Math.toDegrees(Math.atan2(dx, -dz)) + 360) % 360);
            // Both frigate and submarine screens test range against the FrigateEntity limits for
            // the selected weapon.
            boolean in = weapon == FrigateEntity.WEAPON_GUN ? dist >= FrigateEntity.GUN_MIN && dist <= FrigateEntity.GUN_MAX
                    : dist >= FrigateEntity.CRUISE_MIN && dist <= FrigateEntity.CRUISE_MAX;
            g.drawString(font, "Distance " + Math.round(dist) + " m - relevement " + brg + " deg (0 = nord)",
                    l + 10, t + 138, in ? OK : BAD, false);
            g.drawString(font, in ? "Cible a portee" : "Hors de portee pour cette arme", l + 10, t + 150,
                    in ? OK : BAD, false);
        } else {
            g.drawString(font, "Entrez X, Y et Z", l + 10, t + 138, DIM, false);
        }

        // Drawn 4 pixels below the panel's bottom edge.
        if (!status.isEmpty()) g.drawString(font, status, l + 10, t + H + 4, DIM, false);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        int l = left(), t = top();
        // One-pixel frame, a translucent dark body, and a separator line under the title at 18
        // pixels.
        g.fill(l - 1, t - 1, l + W + 1, t + H + 1, FRAME);
        g.fill(l, t, l + W, t + H, BG);
        g.fill(l, t + 18, l + W, t + 19, FRAME);
    }
}
