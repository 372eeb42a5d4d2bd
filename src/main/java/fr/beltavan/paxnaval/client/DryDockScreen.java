/*
 * Draws the dry dock's two-panel container screen: the left panel frames the menu's slots, and the
 * right panel shows ship choice, a quote with ingredient counts, and a live status bar. It never
 * changes dock state itself: every button sends a numbered inventory-button click to the server,
 * and every value shown is read back from the menu's synced data indices (0 state, 1 browsed ship,
 * 2 progress, 9 ship in the basin, 10 water level). containerTick keeps button activity and the
 * action label in step with index 0, while render resets the hovered ingredient that ingredients
 * fills in during the same frame.
 */
package fr.beltavan.paxnaval.client;

import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe;

import fr.beltavan.paxnaval.drydock.DockShips;
import fr.beltavan.paxnaval.drydock.DryDockBlockEntity;
import fr.beltavan.paxnaval.drydock.DryDockMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Ecran de la cale seche. Gauche : le stock du bureau. Droite : le bassin
 *  unique — choix du navire, devis, lancement, puis etat temps reel (barre,
 *  compte a rebours) toujours visible. */
public class DryDockScreen extends AbstractContainerScreen<DryDockMenu> {
    /**
     * Pixel width of the right panel; button placement, text truncation and the progress bar width
     * are all derived from it.
     */
    private static final int PANEL = 186; // largeur du panneau bassin (droite)
    private Button prev, next, check, action;

    public DryDockScreen(DryDockMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Wide enough for the 176-pixel stock panel plus the dock panel drawn beside it.
        this.imageWidth = 362;
        this.imageHeight = 166;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void init() {
        super.init();
        // Screen-space origin of the right panel for widgets; renderLabels uses 182 instead
        // because its coordinates are already relative to leftPos and topPos.
        int px = leftPos + 180;
        int py = topPos;
        prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> click(0)).bounds(px + 4, py + 17, 16, 14).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"), b -> click(1)).bounds(px + PANEL - 26, py + 17, 16, 14).build());
        check = addRenderableWidget(Button.builder(Component.literal("Verifier"), b -> click(2)).bounds(px + 4, py + 148, 70, 14).build());
        // The id is computed at click time, so this one button sends 3, 4, 5 or 6 depending on the
        // current state, while ids 0 to 2 are fixed to prev, next and check.
        action = addRenderableWidget(Button.builder(Component.literal("Construire"), b -> click(actionId())).bounds(px + 78, py + 148, 98, 14).build());
    }

    private void click(int id) {
        // A negative id comes from actionId when the state allows no action, so nothing is sent;
        // the null checks cover a client without a game mode.
        if (minecraft == null || minecraft.gameMode == null || id < 0) return;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /** Bouton envoye au serveur selon l'etat du bassin, -1 si aucune action possible. */
    private int actionId() {
        // Index 0 is the dock state. For example, BUILDING maps to 4, the "Annuler" action;
        // FLOODING, DRAINING and unknown values give -1.
        return switch (menu.get(0)) {
            case DryDockBlockEntity.IDLE -> 3;
            case DryDockBlockEntity.BUILDING -> 4;
            case DryDockBlockEntity.DONE -> 5;
            case DryDockBlockEntity.FLOODED -> 6;
            default -> -1;
        };
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Runs every tick, so button activity and label follow state changes pushed by the server.
        int st = menu.get(0);
        boolean idle = st == DryDockBlockEntity.IDLE;
        // The ship can only be browsed while the dock is idle; otherwise the shown ship comes from
        // index 9.
        prev.active = idle;
        next.active = idle;
        // Une seule touche contextuelle : le libelle decrit l'action du moment.
        action.active = actionId() >= 0;
        action.setMessage(Component.literal(switch (st) {
            case DryDockBlockEntity.IDLE -> "Mettre sur cale";
            case DryDockBlockEntity.BUILDING -> "Annuler";
            case DryDockBlockEntity.DONE -> "Mise a l'eau";
            case DryDockBlockEntity.FLOODED -> "Vidange";
            default -> "...";
        }));
    }

    /**
     * Returns an empty list without a client level, which makes renderLabels show the "no ship"
     * message instead of indexing into nothing.
     */
    private List<RecipeHolder<VehicleAssemblingRecipe>> ships() {
        return minecraft == null || minecraft.level == null
                ? List.of() : DockShips.ships(minecraft.level.getRecipeManager());
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        int x = leftPos, y = topPos;
        panel(g, x, y, 176, 166);
        panel(g, x + 178, y, PANEL + 2, 166);
        // Each slot gets an 18x18 bevel one pixel outside its 16x16 item area: a grey fill, dark
        // top and left edges, and white bottom and right edges.
        for (Slot s : menu.slots) {
            g.fill(x + s.x - 1, y + s.y - 1, x + s.x + 17, y + s.y + 17, 0xFF8B8B8B);
            g.fill(x + s.x - 1, y + s.y - 1, x + s.x + 17, y + s.y, 0xFF373737);
            g.fill(x + s.x - 1, y + s.y - 1, x + s.x, y + s.y + 17, 0xFF373737);
            g.fill(x + s.x, y + s.y + 16, x + s.x + 17, y + s.y + 17, 0xFFFFFFFF);
            g.fill(x + s.x + 16, y + s.y, x + s.x + 17, y + s.y + 17, 0xFFFFFFFF);
        }
    }

    /**
     * Raised panel look: black outline, light grey body, a white top-left highlight and a dark
     * grey bottom-right shadow.
     */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
        g.fill(x + 1, y + 1, x + w - 2, y + 2, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + 2, y + h - 2, 0xFFFFFFFF);
        g.fill(x + 2, y + h - 2, x + w - 1, y + h - 1, 0xFF555555);
        g.fill(x + w - 2, y + 2, x + w - 1, y + h - 1, 0xFF555555);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(this.font, "Stock du bureau", 8, 6, 0x404040, false);
        g.drawString(this.font, playerInventoryTitle, 8, inventoryLabelY, 0x404040, false);

        int px = 182;
        g.drawString(this.font, "Cale seche", px + 4, 6, 0x404040, false);

        List<RecipeHolder<VehicleAssemblingRecipe>> ships = ships();
        int st = menu.get(0);
        // When idle, index 1 is the ship being browsed; in any other state, index 9 is used for
        // the ship in the basin.
        int sel = st == DryDockBlockEntity.IDLE ? menu.get(1) : menu.get(9);

        if (ships.isEmpty()) {
            g.drawString(this.font, "Aucun navire disponible", px + 24, 20, 0x802020, false);
            return;
        }

        // An out-of-range selection, such as -1, shows the choose-a-ship prompt instead.
        if (sel >= 0 && sel < ships.size()) {
            VehicleAssemblingRecipe r = ships.get(sel).value();
            String name = DockShips.name(DockShips.entityId(r)).getString();
            // Names wider than 132 pixels (PANEL - 54) are cut to 126 pixels and get "..", so the
            // text stays within the 132-pixel limit.
            if (font.width(name) > PANEL - 54) name = font.plainSubstrByWidth(name, PANEL - 60) + "..";
            g.drawCenteredString(this.font, name, px + PANEL / 2 - 2, 20, 0xFFFFFF);
            if (st == DryDockBlockEntity.IDLE && menu.get(1) == sel) {
                // Quote from indices 5 and 6 (size), 7 (water) and 8 (minutes, formatted by time).
                String dims = menu.get(5) + " x " + menu.get(6) + " blocs"
                        + "  eau " + menu.get(7) + "  ~" + time(menu.get(8));
                g.drawString(this.font, dims, px + 4, 35, 0x404040, false);
                ingredients(g, r, px + 4, 46, mx, my);
            } else {
                g.drawString(this.font, switch (st) {
                    case DryDockBlockEntity.BUILDING -> "Chantier en cours dans le bassin";
                    case DryDockBlockEntity.DONE -> "Navire acheve, sur ses tins";
                    case DryDockBlockEntity.FLOODING -> "Le navire se souleve...";
                    case DryDockBlockEntity.FLOODED -> "A flot : sortez-le, puis vidange";
                    // The default branch covers DRAINING and any state not listed.
                    default -> "Bassin en cours de vidange";
                }, px + 4, 35, 0x404040, false);
            }
        } else {
            g.drawCenteredString(this.font, "< choisir un navire >", px + PANEL / 2 - 2, 20, 0xFFFFFF);
        }

        // etat temps reel du bassin unique (toujours affiche, independant de la selection)
        int prog = menu.get(2);
        String status;
        // A value of -1 means the state draws no bar; flooding and draining show the water level
        // from index 10 instead of progress.
        int bar = -1;
        switch (st) {
            case DryDockBlockEntity.BUILDING -> { status = "Travaux " + prog / 10 + " %  reste " + menu.get(3) + " min " + menu.get(4) + " s"; bar = prog; }
            case DryDockBlockEntity.DONE -> status = "Navire termine : mise a l'eau !";
            case DryDockBlockEntity.FLOODING -> { status = "Remplissage du bassin"; bar = menu.get(10); }
            case DryDockBlockEntity.FLOODED -> status = "Bassin en eau, porte ouverte";
            case DryDockBlockEntity.DRAINING -> { status = "Vidange du bassin"; bar = menu.get(10); }
            default -> status = "Bassin libre et a sec";
        }
        g.drawString(this.font, font.plainSubstrByWidth(status, PANEL - 8), px + 4, 131, 0x404040, false);
        if (bar >= 0) {
            g.fill(px + 4, 141, px + PANEL - 6, 145, 0xFF555555);
            // Math.min keeps values above 1000 at full width; the track is PANEL - 10 = 176
            // pixels, so 500 fills 88.
            g.fill(px + 4, 141, px + 4 + (PANEL - 10) * Math.min(1000, bar) / 1000, 145, 0xFF3C8DDC);
        }
    }

    /**
     * 45 gives "45 min", 65 gives "1 h 05" and 135 gives "2 h 15".
     */
    private static String time(int minutes) {
        return minutes >= 60 ? (minutes / 60) + " h " + String.format("%02d", minutes % 60)
                : minutes + " min";
    }

    /**
     * Written by ingredients while super.render draws the labels, then read at the end of render
     * for the tooltip.
     */
    private ItemStack hovered = ItemStack.EMPTY;

    /**
     * Lists up to ten recipe inputs in rows 17 pixels apart, with five per column. With more than
     * five inputs, a second column starts 89 pixels to the right and item names are dropped to
     * save space.
     */
    private void ingredients(GuiGraphics g, VehicleAssemblingRecipe r, int x, int y, int mx, int my) {
        long tick = minecraft.level == null ? 0 : minecraft.level.getGameTime();
        boolean two = r.inputs.size() > 5; // 6-10 composants : second rang
        int k = 0;
        for (var ing : r.inputs) {
            if (k >= 10) break;
            ItemStack[] opts = ing.getIngredient().getItems();
            // The icon cycles through the ingredient's alternatives once per second: with three
            // options at game tick 45, 45 / 20 = 2 selects opts[2].
            ItemStack icon = opts.length == 0 ? ItemStack.EMPTY : opts[(int) ((tick / 20) % opts.length)];
            int have = 0;
            // The count sums every matching stack across all menu slots, not just the stock slots.
            for (Slot s : menu.slots) if (!s.getItem().isEmpty() && ing.getIngredient().test(s.getItem())) have += s.getItem().getCount();
            // For example, with two columns, k = 7 goes to column 7 / 5 = 1 (x + 89) and row 7 % 5
            // = 2 (y + 34).
            int xx = two ? x + (k / 5) * 89 : x, yy = y + (k % 5) * 17;
            g.renderItem(icon, xx, yy);
            // Counts are capped at 9999 to keep the label short.
            String label = Math.min(have, 9999) + "/" + ing.count;
            // Creative players always see the count in green.
            boolean ok = have >= ing.count || (minecraft.player != null && minecraft.player.isCreative());
            g.drawString(font, label, xx + 18, yy + 4, ok ? 0x207020 : 0xA02020, false);
            // The 22 pixels cover the 18-pixel icon plus a gap; lw is both the name offset and the
            // width of the hover box.
            int lw = font.width(label) + 22;
            if (!two) { // une colonne seule : le nom a la suite complete
                String n = icon.isEmpty() ? "?" : icon.getHoverName().getString();
                g.drawString(font, font.plainSubstrByWidth(n, PANEL - 14 - lw), xx + lw, yy + 4, 0x404040, false);
            }
            // The mouse is converted to panel-relative coordinates to match the translated space
            // that renderLabels draws in.
            int rx = mx - leftPos, ry = my - topPos;
            if (rx >= xx && rx < xx + lw && ry >= yy && ry < yy + 16) hovered = icon;
            k++;
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Cleared before drawing so a stale hover never persists. The ingredient tooltip is shown
        // only when no item is held on the cursor; otherwise the normal slot tooltip is used.
        hovered = ItemStack.EMPTY;
        super.render(g, mx, my, partial);
        if (!hovered.isEmpty() && menu.getCarried().isEmpty()) g.renderTooltip(this.font, hovered, mx, my);
        else renderTooltip(g, mx, my);
    }
}
