/*
 * Runs a dry dock: the player picks a ship among the vehicle assembling recipes, pays for it from
 * a 27-slot stock and then from their own inventory, waits out a timed build, and then floods the
 * basin, spawns the ship and opens the caisson gate. Later the dock closes the gate and drains the
 * basin. An int state moves IDLE → BUILDING → DONE → FLOODING → FLOODED → DRAINING → IDLE, and
 * cancelling returns BUILDING to IDLE. Menu buttons arrive through action(), the per-tick timing
 * runs in tickServer(), and every change goes through sync(). The menu reads its values live
 * through the ContainerData view. Disk saves hold everything, while clients receive only the
 * writeShared subset.
 */
package fr.beltavan.paxnaval.drydock;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingIngredient;
import com.atsuishio.superbwarfare.recipe.vehicle.VehicleAssemblingRecipe;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.init.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own MenuProvider. The menu it opens gets this entity plus the live data view.
 */
public class DryDockBlockEntity extends BlockEntity implements MenuProvider {

    /* ---------------- états de la machine ---------------- */

    public static final int IDLE = 0;
    /**
     * State codes kept in state, saved as an int and shown to the screen as data slot 0. Only
     * launch moves DONE to FLOODING, only drain moves FLOODED to DRAINING, and only cancel leaves
     * BUILDING early.
     */
    public static final int BUILDING = 1;
    public static final int DONE = 2;
    public static final int FLOODING = 3;
    public static final int FLOODED = 4;
    public static final int DRAINING = 5;

    /**
     * Besides sizing the stock, this is the split point of the combined index used by consume and
     * slot. Indices below 27 are machine slots, and index i from 27 upward is player inventory
     * slot i - 27.
     */
    public static final int SLOTS = 27;

    /**
     * Ticks between two flooded layers. Draining uses DRAIN_STEP, so it runs twice as fast: four
     * layers take about 24 ticks to fill and 12 to empty.
     */
    private static final int FLOOD_STEP = 6;
    private static final int DRAIN_STEP = 3;

    /**
     * Overriding setChanged makes edits made through the menu or the item-handler capability also
     * mark the block entity dirty, so the stock gets saved.
     */
    public final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            DryDockBlockEntity.this.setChanged();
        }
    };

    /* ---------------- état persistant ---------------- */

    private int state = IDLE;
    /** navire sélectionné (id de la recette de cale) */
    private String selected = "";
    /** navire en construction */
    private String buildRecipe = "";
    /**
     * Registry id of the entity type spawned at launch. It is empty when no build is active, and
     * clientShip is checked against it.
     */
    private String buildEntity = "";
    /**
     * Name of the player who started the build. They are told of completion wherever they are in
     * this level.
     */
    private String builder = "";
    /**
     * Game time when the build began. finishNow shifts it back to end the build.
     */
    private long start;
    /**
     * Build length in ticks, kept at 1 or more so progress never divides by zero.
     */
    private int duration = 1;

    /** couche de remplissage / vidange courante */
    private int layer = 0;
    /** matériaux engagés au lancement de la construction (remboursés à l'annulation) */
    private final List<ItemStack> consumed = new ArrayList<>();
    /** blocs de porte retirés à la mise à l'eau (remis en place à la vidange) */
    private final List<BlockPos> gates = new ArrayList<>();

    /**
     * Basin captured by the scan at build start and replaced by a fresh scan at launch. It is null
     * outside a build, and restY and floatY need it set.
     */
    @Nullable
    private Basin basin;
    /**
     * Ship dimensions used for the fit test, the depth check at launch and the resting and
     * floating heights.
     */
    @Nullable
    private DockShips.Dims dims;

    /**
     * Game time before which the next flood or drain layer waits.
     */
    private long nextTick;
    /**
     * readShared clears it whenever its entity type no longer matches buildEntity.
     */
    public Entity clientShip;

    /* ---------------- données d'écran ---------------- */

    private final ContainerData data = new ContainerData() {
        // Values are computed on every read from the current state, not stored, so the menu always
        // sees fresh numbers.
        @Override
        public int get(int i) {
            return dataValue(i);
        }

        // Writes are ignored because every slot is derived on the server side.
        @Override
        public void set(int i, int v) {}

        // Must match the eleven slots 0 to 10 handled in dataValue.
        @Override
        public int getCount() {
            return 11;
        }
    };

    /** hauteur (en blocs) de la quille au-dessus du plancher, quand le navire est "posé". */
    public static final float KEEL_H = 0.75f;

    public DryDockBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.DRY_DOCK_BE.get(), pos, state);
    }

    /**
     * Exposes the stock as an item handler on every side, so automation can fill the same slots
     * that consume draws from first.
     */
    public static void registerCaps(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlocks.DRY_DOCK_BE.get(),
                (be, side) -> new InvWrapper(be.items));
    }

    /* ---------------- accès ---------------- */

    public int state() {
        return state;
    }

    public String buildEntity() {
        return buildEntity;
    }

    @Nullable
    public Basin basin() {
        return basin;
    }

    @Nullable
    public DockShips.Dims dims() {
        return dims;
    }

    public int waterLayer() {
        return layer;
    }

    /**
     * Elapsed fraction of the build, clamped to 0..1. With start 1000, duration 2400 and now 1600
     * it gives 600 / 2400 = 0.25. Outside a build it is 0 when IDLE and 1 in every later state.
     */
    public double progress(long now) {
        if (state == BUILDING) {
            return Math.max(0.0, Math.min(1.0, (double) (now - start) / Math.max(1, duration)));
        }
        return state == IDLE ? 0.0 : 1.0;
    }

    /**
     * Ticks left before completion, never negative, and 0 outside BUILDING.
     */
    public long remainingTicks(long now) {
        return state == BUILDING ? Math.max(0, start + duration - now) : 0;
    }

    /**
     * Read from the block state. Both the basin scans and the ship yaw follow it.
     */
    public Direction facing() {
        return getBlockState().getValue(HorizontalDirectionalBlock.FACING);
    }

    public float shipYaw() {
        return facing().toYRot();
    }

    /** hauteur du navire posé sur le plancher du bassin. */
    public double restY() {
        // Requires basin and dims to be set. With floor 60 and dims.bottom() at -0.5 it gives 60 +
        // 1 + 0.75 + 0.5 = 62.25.
        return basin.floor() + 1 + KEEL_H - dims.bottom();
    }

    /** hauteur du navire à flot : ponton à hauteur de la surface du bassin plein. */
    public double floatY() {
        // Requires basin and dims to be set. With water at 63 and floatOffset 0.2 it gives 64.2.
        return basin.water() + 1 + dims.floatOffset();
    }

    /**
     * Slot table: 0 state, 1 selected ship index, 2 build progress per mille, 3 and 4 remaining
     * minutes and seconds, 5 to 8 the selected ship's length, width, depth and build minutes, 9
     * the index of the ship being built, 10 flood or drain progress per mille. Indices read -1
     * when not found.
     */
    private int dataValue(int i) {
        Level level = getLevel();
        long now = level == null ? 0 : level.getGameTime();
        // The ship list is rebuilt on every read so that indices follow the current recipe set.
        List<RecipeHolder<VehicleAssemblingRecipe>> ships = level == null ? List.of() : DockShips.ships(level.getRecipeManager());
        switch (i) {
            case 0 -> {
                return state;
            }
            case 1 -> {
                return indexOf(ships, selected);
            }
            case 2 -> {
                // For example, a progress of 0.25 reads as 250.
                return (int) Math.round(progress(now) * 1000.0);
            }
            case 3, 4 -> {
                // Ticks divided by 20 give seconds. For example, 4500 ticks give 225 s, which slot
                // 3 shows as 3 and slot 4 as 45.
                long sec = state == BUILDING ? remainingTicks(now) / 20 : 0;
                return i == 3 ? (int) Math.min(32000, sec / 60) : (int) (sec % 60);
            }
            case 5, 6, 7, 8 -> {
                // Dimensions resolve only on a server level, so on a client, or with no selection,
                // slots 5 to 8 read 0.
                DockShips.Dims d = selectedDims(ships);
                if (d == null) {
                    return 0;
                }
                return switch (i) {
                    case 5 -> Math.round(d.length());
                    case 6 -> Math.round(d.width());
                    case 7 -> d.depth();
                    default -> Math.min(32000, DockShips.minutes(selectedEntity(ships), d));
                };
            }
            case 9 -> {
                return indexOf(ships, buildRecipe);
            }
            case 10 -> {
                if (basin == null || (state != FLOODING && state != DRAINING)) {
                    return 0;
                }
                int span = Math.max(1, basin.water() - basin.floor());
                // With floor 60 and water 64 the span is 4. While flooding at layer 63, done is 63
                // - 60 - 1 = 2, giving 500. While draining at layer 62, done is 64 - 62 = 2, also
                // 500.
                int done = state == FLOODING ? layer - basin.floor() - 1 : basin.water() - layer;
                return Math.max(0, Math.min(1000, done * 1000 / span));
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Linear search by recipe id string. It returns -1 when the id is absent, including an empty
     * selection.
     */
    private static int indexOf(List<RecipeHolder<VehicleAssemblingRecipe>> ships, String id) {
        for (int i = 0; i < ships.size(); i++) {
            if (ships.get(i).id().toString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when the selection matches no current recipe.
     */
    private String selectedEntity(List<RecipeHolder<VehicleAssemblingRecipe>> ships) {
        int i = indexOf(ships, selected);
        return i < 0 ? null : DockShips.entityId(ships.get(i).value());
    }

    @Nullable
    private DockShips.Dims selectedDims(List<RecipeHolder<VehicleAssemblingRecipe>> ships) {
        // Returns null on the client or without a selection, because the dimensions need the
        // server.
        String entity = selectedEntity(ships);
        if (entity == null || getLevel() == null || !(getLevel() instanceof ServerLevel sl)) {
            return null;
        }
        return DockShips.dims(sl.getServer(), entity);
    }

    /* ---------------- actions (menu / API publique) ----------------
     * 0 : navire précédent               1 : navire suivant
     * 2 : vérifier le bassin             3 : démarrer la construction
     * 4 : annuler / remboursement        5 : mettre à l'eau (remplir)
     * 6 : pomper / vidanger
     */

    public void action(ServerPlayer player, int which) {
        // Buttons act only on the server level.
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<RecipeHolder<VehicleAssemblingRecipe>> ships = DockShips.ships(level.getRecipeManager());
        switch (which) {
            case 0, 1 -> {
                if (ships.isEmpty()) {
                    return;
                }
                int i = indexOf(ships, selected);
                // With no valid selection it jumps to the first ship, otherwise it wraps around.
                // With 3 ships, "previous" from index 0 gives floorMod(-1, 3) = 2.
                i = i < 0 ? 0 : Math.floorMod(i + (which == 1 ? 1 : -1), ships.size());
                selected = ships.get(i).id().toString();
                setChanged();
            }
            case 2 -> check(player, level, ships);
            case 3 -> startBuild(player, level, ships);
            case 4 -> cancel(player);
            case 5 -> launch(player, level);
            case 6 -> drain(player, level);
            default -> {}
        }
    }

    private void say(Player player, String msg) {
        tell(player, Component.literal(msg), false);
    }

    /**
     * The flag picks the action bar instead of the chat.
     */
    private void tell(Player player, Component msg, boolean actionBar) {
        if (player instanceof FakePlayer) {
            // un FakePlayer n'a pas de client : le message part dans le journal.
            PaxNaval.LOGGER.info("[PaxNaval][cale seche {}] {}", worldPosition.toShortString(), msg.getString());
            return;
        }
        player.displayClientMessage(msg, actionBar);
    }

    /** Sélectionne un navire par id de recette (cale au repos uniquement). */
    public boolean select(String recipeId) {
        // Only ids present in the current ship list are accepted. It returns false otherwise, or
        // when the dock is not IDLE.
        if (getLevel() == null || state != IDLE) {
            return false;
        }
        for (RecipeHolder<VehicleAssemblingRecipe> rh : DockShips.ships(getLevel().getRecipeManager())) {
            if (rh.id().toString().equals(recipeId)) {
                selected = recipeId;
                setChanged();
                return true;
            }
        }
        return false;
    }

    /** Termine immédiatement la construction en cours. */
    public boolean finishNow() {
        if (state != BUILDING || getLevel() == null) {
            return false;
        }
        // Moving start back by a full duration lets the next tick take the normal completion path,
        // with its bell and its messages.
        start = getLevel().getGameTime() - duration;
        sync();
        return true;
    }

    /** Résumé court pour le diagnostic. */
    public String describe() {
        long now = getLevel() == null ? 0 : getLevel().getGameTime();
        return "etat=" + state + " navire=" + (buildEntity.isEmpty() ? selected : buildEntity)
                + " avancement=" + Math.round(progress(now) * 100) + "% couche=" + layer
                + " portes=" + gates.size();
    }

    private void check(ServerPlayer player, ServerLevel level, List<RecipeHolder<VehicleAssemblingRecipe>> ships) {
        // The last argument is true only while IDLE, the same value startBuild always passes and
        // launch never does.
        Basin.Scan scan = Basin.scan(level, worldPosition, facing(), state == IDLE);
        if (scan.basin() == null) {
            tell(player, scan.error().copy().withStyle(ChatFormatting.RED), false);
            return;
        }
        Basin b = scan.basin();
        outline(level, player, b);
        String msg = "Bassin : " + b.length() + " x " + b.width() + " blocs, "
                + (b.water() - b.floor()) + " blocs d'eau a l'ouverture de la porte.";
        DockShips.Dims d = selectedDims(ships);
        if (d != null) {
            // fits returns null when the ship fits, or a message naming the problem.
            Component fit = b.fits(d);
            msg += " " + (fit == null ? "Le navire choisi y tient." : fit.getString());
        }
        say(player, msg);
    }

    /** Trace le contour (et l'ouverture de la porte) en particules, pour ce seul joueur. */
    private void outline(ServerLevel level, ServerPlayer player, Basin b) {
        // Marks both long sides at every row and both end rows across every column, one block
        // above the top. It adds a splash at water height along the gate row. Particles go to this
        // player only.
        double y = b.top() + 1.2;
        for (int r = 1; r <= b.length(); r++) {
            for (int col : new int[]{b.colMin(), b.colMax()}) {
                Vec3 c = Vec3.atCenterOf(b.at(r, col, b.top() + 1));
                level.sendParticles(player, ParticleTypes.HAPPY_VILLAGER, true, c.x, y, c.z, 1, 0, 0, 0, 0);
            }
        }
        for (int col = b.colMin(); col <= b.colMax(); col++) {
            for (int r : new int[]{1, b.length()}) {
                Vec3 c = Vec3.atCenterOf(b.at(r, col, b.top() + 1));
                level.sendParticles(player, ParticleTypes.HAPPY_VILLAGER, true, c.x, y, c.z, 1, 0, 0, 0, 0);
            }
            Vec3 g = Vec3.atCenterOf(b.at(b.gateRow(), col, b.water()));
            level.sendParticles(player, ParticleTypes.SPLASH, true, g.x, g.y + 0.6, g.z, 3, 0.2, 0.1, 0.2, 0);
        }
    }

    private void startBuild(ServerPlayer player, ServerLevel level, List<RecipeHolder<VehicleAssemblingRecipe>> ships) {
        // The state, selection, basin and fit checks all run before any item is taken, so a
        // refusal leaves both inventories as they were.
        if (state != IDLE) {
            say(player, "Une construction est deja en cours dans cette cale.");
            return;
        }
        int i = indexOf(ships, selected);
        if (i < 0) {
            say(player, "Choisissez d'abord un navire.");
            return;
        }
        VehicleAssemblingRecipe recipe = ships.get(i).value();
        String entity = DockShips.entityId(recipe);
        // A fresh scan is made even if check was used before, and the basin stored below comes
        // from this scan.
        Basin.Scan scan = Basin.scan(level, worldPosition, facing(), true);
        if (scan.basin() == null) {
            tell(player, scan.error().copy().withStyle(ChatFormatting.RED), false);
            return;
        }
        DockShips.Dims d = DockShips.dims(level.getServer(), entity);
        Component fit = scan.basin().fits(d);
        if (fit != null) {
            tell(player, fit.copy().withStyle(ChatFormatting.RED), false);
            return;
        }
        // Creative builds spend nothing, so consumed stays empty and a later cancel refunds
        // nothing.
        List<ItemStack> spent = player.isCreative() ? new ArrayList<>() : consume(player, recipe);
        if (spent == null) {
            say(player, "Materiaux insuffisants (stock du bureau + votre inventaire).");
            return;
        }
        // The spent stacks are kept as the basis for refunds on cancel or on breaking the block.
        consumed.clear();
        consumed.addAll(spent);
        basin = scan.basin();
        dims = d;
        buildRecipe = ships.get(i).id().toString();
        buildEntity = entity;
        builder = player.getGameProfile().getName();
        start = level.getGameTime();
        duration = DockShips.durationTicks(entity, d, player.isCreative());
        state = BUILDING;
        sync();
        level.playSound(null, worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.8f, 0.8f);
        // There are 1200 ticks in a minute, and minutes round down. For example, 3000 ticks print
        // "2 min." and 900 ticks print "45 s.".
        int min = duration / 1200;
        say(player, "Mise sur cale : " + DockShips.name(entity).getString() + ". Duree des travaux : "
                + (min > 0 ? min + " min." : duration / 20 + " s."));
    }

    /** Consomme les ingrédients (stock de la machine d'abord, puis l'inventaire du joueur). */
    @Nullable
    private List<ItemStack> consume(Player player, VehicleAssemblingRecipe recipe) {
        // Works in two passes: first it plans which counts come from which slot, then it removes
        // them. This keeps the operation all-or-nothing.
        Inventory inv = player.getInventory();
        int total = SLOTS + inv.getContainerSize();
        int[] avail = new int[total];
        // The snapshot of counts stops two ingredients that match the same stack from both
        // claiming its items.
        for (int i = 0; i < total; i++) {
            avail[i] = slot(inv, i).getCount();
        }
        int[] take = new int[total];
        for (VehicleAssemblingIngredient ing : recipe.inputs) {
            int need = ing.count;
            // Lower indices come first, so the machine stock is used before the player's
            // inventory. For example, needing 10 with 4 in stock slot 3 and 8 in player slot 0
            // (index 27) takes 4 from the stock and 6 from the player.
            for (int i = 0; i < total && need > 0; i++) {
                ItemStack s = slot(inv, i);
                if (!s.isEmpty() && avail[i] > 0 && ing.getIngredient().test(s)) {
                    int n = Math.min(need, avail[i]);
                    avail[i] -= n;
                    take[i] += n;
                    need -= n;
                }
            }
            // Returns before anything is removed, so a shortage takes nothing.
            if (need > 0) {
                return null;
            }
        }
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            if (take[i] > 0) {
                // The removed stacks themselves are returned, which is what consumed records.
                out.add(i < SLOTS ? items.removeItem(i, take[i]) : inv.removeItem(i - SLOTS, take[i]));
            }
        }
        inv.setChanged();
        items.setChanged();
        return out;
    }

    private ItemStack slot(Inventory inv, int i) {
        // Maps a combined index to the stock or to the player inventory, as described for SLOTS.
        return i < SLOTS ? items.getItem(i) : inv.getItem(i - SLOTS);
    }

    /**
     * Each stack returns count × percent / 100, rounded down. For example, 7 items at 50 % give 3,
     * and a result of 0 is skipped. Clearing consumed stops a second refund from paying again.
     */
    private List<ItemStack> refund() {
        int pct = NavalConfig.DOCK_REFUND.get();
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : consumed) {
            int n = s.getCount() * pct / 100;
            if (n > 0) {
                out.add(s.copyWithCount(n));
            }
        }
        consumed.clear();
        return out;
    }

    /**
     * Only a running build can be cancelled. Once DONE it can no longer be refunded this way.
     */
    private void cancel(ServerPlayer player) {
        if (state != BUILDING) {
            return;
        }
        for (ItemStack s : refund()) {
            // A refund goes to the stock first. What does not fit goes to the player's inventory,
            // and anything still left is dropped at the player.
            ItemStack rest = items.addItem(s);
            if (!rest.isEmpty() && !player.getInventory().add(rest)) {
                player.drop(rest, false);
            }
        }
        clearBuild();
        say(player, "Construction annulee : " + NavalConfig.DOCK_REFUND.get()
                + " % des materiaux sont rendus dans le bureau.");
    }

    /**
     * The builder name is kept, and consumed was already emptied by refund.
     */
    private void clearBuild() {
        state = IDLE;
        buildRecipe = buildEntity = "";
        dims = null;
        basin = null;
        gates.clear();
        sync();
    }

    private void launch(ServerPlayer player, ServerLevel level) {
        // Needs DONE and the basin saved at build start.
        if (state != DONE || basin == null) {
            return;
        }
        Basin.Scan scan = Basin.scan(level, worldPosition, facing(), false);
        if (scan.basin() == null) {
            tell(player, scan.error().copy().withStyle(ChatFormatting.RED), false);
            return;
        }
        Basin b = scan.basin();
        // Length, columns and floor must match the saved basin. The water level may have changed
        // and is taken from this new scan.
        if (b.length() != basin.length() || b.colMin() != basin.colMin()
                || b.colMax() != basin.colMax() || b.floor() != basin.floor()) {
            say(player, "Le bassin a ete modifie pendant les travaux : remettez-le dans son etat d'origine.");
            return;
        }
        // The water behind the gate must be at least as deep as the ship.
        if (dims != null && (b.water() - b.floor()) < dims.depth()) {
            say(player, "Pas assez d'eau derriere la porte pour mettre le navire a flot.");
            return;
        }
        basin = b; // niveaux relevés à l'instant
        // Flooding starts on the first layer above the floor and climbs to the water level.
        layer = b.floor() + 1;
        state = FLOODING;
        nextTick = level.getGameTime();
        sync();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.5f, 0.6f);
        say(player, "Mise a l'eau : remplissage du bassin...");
    }

    private void drain(ServerPlayer player, ServerLevel level) {
        if (state != FLOODED || basin == null) {
            return;
        }
        Basin b = basin;
        // The box is widened by 2 blocks vertically, so a vehicle sitting just above or below the
        // basin also blocks draining.
        if (!level.getEntitiesOfClass(VehicleEntity.class, b.box().inflate(0, 2, 0)).isEmpty()) {
            say(player, "Un vehicule est encore dans le bassin : sortez-le avant la vidange.");
            return;
        }
        // All recorded gate positions are checked before any is placed, so the gate closes either
        // completely or not at all.
        for (BlockPos gp : gates) {
            BlockState s = level.getBlockState(gp);
            if (!s.isAir() && !(s.getBlock() instanceof LiquidBlock) && !s.is(ModBlocks.DOCK_GATE.get())) {
                say(player, "La porte-caisson ne peut pas se refermer : bloc genant en "
                        + gp.getX() + " " + gp.getY() + " " + gp.getZ() + ".");
                return;
            }
        }
        for (BlockPos gp : gates) {
            level.setBlock(gp, ModBlocks.DOCK_GATE.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        gates.clear();
        // Draining works down from the water level to the layer just above the floor.
        layer = b.water();
        state = DRAINING;
        nextTick = level.getGameTime();
        sync();
        level.playSound(null, worldPosition, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.5f, 0.5f);
        say(player, "Porte-caisson refermee, vidange du bassin...");
    }

    /* ---------------- tick serveur ---------------- */

    public static void serverTick(Level level, BlockPos pos, BlockState state, DryDockBlockEntity be) {
        // Ticker callback. Client levels are ignored.
        if (level instanceof ServerLevel sl) {
            be.tickServer(sl);
        }
    }

    private void tickServer(ServerLevel level) {
        long now = level.getGameTime();

        if (state == BUILDING) {
            // During a build, the only per-tick work is checking for completion. It is not paced
            // by nextTick.
            if (now >= start + duration) {
                state = DONE;
                sync();
                level.playSound(null, worldPosition, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2f, 0.8f);
                Component msg = Component.literal("[Cale seche] " + DockShips.name(buildEntity).getString()
                        + " est termine : mise a l'eau depuis le bureau.");
                for (ServerPlayer sp : level.players()) {
                    // Squared distances are compared, so this means within 160 blocks of the dock,
                    // or the builder anywhere in this level.
                    if (sp.distanceToSqr(Vec3.atCenterOf(worldPosition)) < 160 * 160
                            || sp.getGameProfile().getName().equals(builder)) {
                        sp.displayClientMessage(msg, false);
                    }
                }
            }
            return;
        }

        // Flooding and draining run one layer per step, each step waiting until nextTick.
        if ((state != FLOODING && state != DRAINING) || basin == null || now < nextTick) {
            return;
        }
        Basin b = basin;

        if (state == FLOODING) {
            nextTick = now + FLOOD_STEP;
            if (layer <= b.water()) {
                BlockState water = Blocks.WATER.defaultBlockState();
                for (int r = 1; r <= b.length(); r++) {
                    for (int col = b.colMin(); col <= b.colMax(); col++) {
                        BlockPos p = b.at(r, col, layer);
                        // Only air becomes water, so blocks standing in the basin are left in
                        // place.
                        if (level.getBlockState(p).isAir()) {
                            level.setBlock(p, water, Block.UPDATE_CLIENTS);
                        }
                    }
                }
                // The sound plays on every second layer.
                if ((layer - b.floor()) % 2 == 0) {
                    level.playSound(null, basin.at(b.length() / 2, 0, layer),
                            SoundEvents.WATER_AMBIENT, SoundSource.BLOCKS, 1.5f, 0.8f);
                }
                layer++;
                sync();
            } else {
                finishLaunch(level, b);
            }
        } else {
            nextTick = now + DRAIN_STEP;
            if (layer > b.floor()) {
                for (int r = 1; r <= b.length(); r++) {
                    for (int col = b.colMin(); col <= b.colMax(); col++) {
                        BlockPos p = b.at(r, col, layer);
                        BlockState s = level.getBlockState(p);
                        // Clears liquids and the water plants and bubble columns that grow in
                        // them. Solid blocks on the layer stay.
                        if (s.getBlock() instanceof LiquidBlock || s.is(Blocks.KELP) || s.is(Blocks.KELP_PLANT)
                                || s.is(Blocks.SEAGRASS) || s.is(Blocks.TALL_SEAGRASS) || s.is(Blocks.BUBBLE_COLUMN)) {
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
                layer--;
                sync();
            } else {
                // Below the lowest layer the dock returns to IDLE and forgets the build.
                state = IDLE;
                basin = null;
                dims = null;
                buildEntity = buildRecipe = "";
                sync();
                level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1f, 0.6f);
            }
        }
    }

    /** Navire mis à l'eau, porte-caisson ouverte. */
    private void finishLaunch(ServerLevel level, Basin b) {
        // An id that resolves to no entity type spawns nothing, but the gate still opens and the
        // state still moves to FLOODED.
        Optional<EntityType<?>> opt = EntityType.byString(buildEntity);
        Entity ship = opt.isPresent() ? opt.get().create(level) : null;
        Vec3 c = b.center();
        float yaw = shipYaw();
        if (ship != null) {
            // The ship is placed at the basin centre, at the floating height, facing the dock's
            // direction.
            ship.moveTo(c.x, floatY(), c.z, yaw, 0);
            ship.setYRot(yaw);
            ship.setYHeadRot(yaw);
            if (ship instanceof VehicleEntity v) {
                v.setServerYaw(yaw);
            }
            level.addFreshEntity(ship);
            PaxNaval.LOGGER.info("[PaxNaval] cale seche {} : {} mis a flot en {} {} {} (cap {})",
                    worldPosition.toShortString(), buildEntity,
                    String.format("%.1f", c.x), String.format("%.2f", floatY()), String.format("%.1f", c.z), yaw);
        }
        gates.clear();
        // Searches the gate rows across every column, from the layer above the floor to one above
        // the top. Each gate block is recorded for drain and replaced by water at or below the
        // water level, and by air above it.
        for (int row = b.gateRow(); row < b.gateRow() + b.gateThick(); row++) {
            for (int col = b.colMin(); col <= b.colMax(); col++) {
                for (int y = b.floor() + 1; y <= b.top() + 1; y++) {
                    BlockPos p = b.at(row, col, y);
                    if (level.getBlockState(p).is(ModBlocks.DOCK_GATE.get())) {
                        gates.add(p);
                        level.setBlock(p, y <= b.water()
                                ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        // Once launched, the materials can no longer be refunded.
        consumed.clear();
        state = FLOODED;
        sync();
        level.playSound(null, b.at(b.gateRow(), 0, b.water()), SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 2f, 0.5f);
        level.playSound(null, worldPosition, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2f, 1.2f);
    }

    /* ---------------- casse / destruction ---------------- */

    public void dropAll(Level level) {
        // A build that is running or finished refunds its materials at the configured rate before
        // the stock itself is dropped.
        if (state == BUILDING || state == DONE) {
            for (ItemStack s : refund()) {
                Containers.dropItemStack(level,
                        worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, s);
            }
        }
        Containers.dropContents(level, worldPosition, items);
    }

    /* ---------------- menu ---------------- */

    private void sync() {
        // Marks the entity dirty and sends a block update, which reaches clients through
        // getUpdatePacket and readShared.
        setChanged();
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.paxnaval.dry_dock");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new DryDockMenu(id, inv, this, data);
    }

    public boolean stillValid(Player player) {
        // 64 is a squared distance, so the menu stays open within 8 blocks of the block centre.
        return !isRemoved() && player.distanceToSqr(Vec3.atCenterOf(worldPosition)) < 64;
    }

    /* ---------------- sérialisation ---------------- */

    private void writeShared(CompoundTag tag) {
        // Writes the fields common to disk saves and client updates.
        tag.putInt("State", state);
        tag.putString("Entity", buildEntity);
        tag.putLong("Start", start);
        tag.putInt("Duration", duration);
        tag.putInt("Layer", layer);
        if (basin != null) {
            tag.put("Basin", basin.save());
        }
        if (dims != null) {
            // Floats are stored as raw bits in the order length, width, top, bottom, floatOffset.
            // readShared expects exactly these five entries.
            tag.putIntArray("Dims", new int[]{
                    Float.floatToIntBits(dims.length()), Float.floatToIntBits(dims.width()),
                    Float.floatToIntBits(dims.top()), Float.floatToIntBits(dims.bottom()),
                    Float.floatToIntBits(dims.floatOffset())});
        }
    }

    private void readShared(CompoundTag tag) {
        state = tag.getInt("State");
        buildEntity = tag.getString("Entity");
        start = tag.getLong("Start");
        // A missing or zero duration becomes 1, which keeps progress safe.
        duration = Math.max(1, tag.getInt("Duration"));
        layer = tag.getInt("Layer");
        basin = tag.contains("Basin") ? Basin.load(tag.getCompound("Basin")) : null;
        int[] d = tag.getIntArray("Dims");
        // A missing array has length 0 and leaves dims null.
        dims = d.length == 5
                ? new DockShips.Dims(Float.intBitsToFloat(d[0]), Float.intBitsToFloat(d[1]), Float.intBitsToFloat(d[2]),
                Float.intBitsToFloat(d[3]), Float.intBitsToFloat(d[4]))
                : null;
        // For example, once a build is cleared buildEntity is empty, so any client ship is
        // dropped.
        if (clientShip != null
                && !clientShip.getType().builtInRegistryHolder().key().location().toString().equals(buildEntity)) {
            clientShip = null;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        writeShared(tag);
        // The stock is written only to disk and never sent to clients.
        tag.put("Items", items.createTag(lookup));
        tag.putString("Selected", selected);
        tag.putString("Recipe", buildRecipe);
        tag.putString("Builder", builder);
        ListTag spent = new ListTag();
        for (ItemStack s : consumed) {
            // Empty stacks are skipped when saving.
            if (!s.isEmpty()) {
                spent.add(s.save(lookup));
            }
        }
        tag.put("Consumed", spent);
        ListTag g = new ListTag();
        for (BlockPos p : gates) {
            // Gate positions are packed as longs and restored with BlockPos.of.
            g.add(LongTag.valueOf(p.asLong()));
        }
        tag.put("Gates", g);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        readShared(tag);
        if (tag.contains("Items")) {
            // Guarded so that a tag without stock leaves the current items in place.
            items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), lookup);
        }
        // Only a full save carries "Selected", because saveAdditional always writes it and
        // getUpdateTag does not. A tag built from writeShared alone therefore leaves the
        // selection, the builder, the consumed stacks and the gate list untouched.
        if (tag.contains("Selected")) {
            selected = tag.getString("Selected");
            buildRecipe = tag.getString("Recipe");
            builder = tag.getString("Builder");
            consumed.clear();
            for (Tag e : tag.getList("Consumed", Tag.TAG_COMPOUND)) {
                // Stacks that fail to parse are skipped.
                ItemStack.parse(lookup, e).ifPresent(consumed::add);
            }
            gates.clear();
            for (Tag e : tag.getList("Gates", Tag.TAG_LONG)) {
                gates.add(BlockPos.of(((LongTag) e).getAsLong()));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        writeShared(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, and onDataPacket reads it back through
        // readShared.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookup) {
        readShared(tag);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookup) {
        readShared(pkt.getTag());
    }

    /** Analyse un identifiant de ressource ; null s'il est invalide. */
    public static ResourceLocation id(String s) {
        return ResourceLocation.tryParse(s);
    }
}
