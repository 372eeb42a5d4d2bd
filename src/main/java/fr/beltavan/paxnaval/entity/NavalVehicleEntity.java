package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import org.jetbrains.annotations.NotNull;

/**
 * Base de toutes les constructions navales Pax.
 * <p>
 * Elle reprend la physique / conduite de SBW et ajoute :
 * <ul>
 *   <li>un <b>naufrage animé</b> : la coque s'enfonce, gîte, fume et projette
 *       des bulles (cf. {@link #SINK_TICKS}) ;</li>
 *   <li>un contrôle d'eau allégé (config {@code FAST_WATER_CHECK}) et une option
 *       empêchant la casse de blocs ;</li>
 *   <li>le support des entités posées sur le pont, qui tournent avec la coque ;</li>
 *   <li>un mode <b>croisière</b> ;</li>
 *   <li>une <b>ancre</b> qui garde le navire sur place. Fond au-delà de
 *       {@link #MAX_ANCHOR_DEPTH} → refus ;</li>
 *   <li>un <b>pilote automatique basique</b> ({@link #autopilot}) : mer
 *       dégagée ET corridor libre devant, avec évitement et corne.</li>
 * </ul>
 */
public class NavalVehicleEntity extends VehicleEntity {

    /** Ticks écoulés depuis le début du naufrage (<0 = à flot). Synchronisé. */
    private static final EntityDataAccessor<Integer> SINK_TICKS =
            SynchedEntityData.defineId(NavalVehicleEntity.class, EntityDataSerializers.INT);

    /** Durée du naufrage animé (progression 0 → 1). */
    public static final int SINK_DURATION = 800;
    /** Durée max de l'épave avant purge. */
    public static final int WRECK_LIFETIME = 72000;
    /** Seuil de vie (fraction du max) sous lequel la coque est « gravement avariée ». */
    public static final float DAMAGED_THRESHOLD = 0.3f;

    /** Sens de la gîte (gauche/droite), figé au début du naufrage. */
    private float sinkSide = 1.0f;

    /**
     * Mode CROISIÈRE : maintient la puissance moteur quand aucune touche n'est
     * pressée ; Z/S ajustent la consigne, S sans puissance coupe.
     */
    private static final EntityDataAccessor<Boolean> CRUISE =
            SynchedEntityData.defineId(NavalVehicleEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Held server side only; it is not synced.
     */
    private float cruisePower;
    /** Ancre mouillée : synchronisée. */
    private static final EntityDataAccessor<Boolean> ANCHORED =
            SynchedEntityData.defineId(NavalVehicleEntity.class, EntityDataSerializers.BOOLEAN);
    /** Profondeur max où l'ancre atteint le fond (blocs d'eau sous la quille). */
    public static final int MAX_ANCHOR_DEPTH = 48;
    /** Progression de descente de l'ancre (0 = remontée, 1 = au fond), pour le rendu. */
    private float anchorProgress, anchorProgressO;
    private double anchorX, anchorZ;

    // -----------------------------------------------------------------------
    // Côté client, quand l'overlay HUD de SBW lit la liste des passagers d'un
    // navire de plus de HUD_MAX_SEATS sièges, on lui retire les places vides
    // (le siège du pilote, index 0, est toujours conservé).
    private static final StackWalker WALKER = StackWalker.getInstance();
    private static final int HUD_MAX_SEATS = 4;

    @Override
    @NotNull
    public List<Entity> getOrderedPassengers() {
        List<Entity> all = super.getOrderedPassengers();
        // Le parcours de pile n'est évalué que pour les grands navires côté client.
        if (all.size() <= HUD_MAX_SEATS || !level().isClientSide || !calledFromHud()) {
            return all;
        }
        // Empty seats are dropped but slot 0 is always kept, even when null, so the driver stays
        // first. Example: [pilot, null, A, null, B] becomes [pilot, A, B].
        List<Entity> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (i == 0 || all.get(i) != null) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** Vrai si l'appelant (dans les 5 cadres de pile suivants) est l'overlay HUD des véhicules. */
    private static boolean calledFromHud() {
        // skip(1) drops this method's own frame, and limit(5) looks only at the next five callers,
        // getOrderedPassengers included. Any class whose name merely ends in VehicleHudOverlay
        // matches.
        return WALKER.walk(st -> st.skip(1).limit(5)
                .anyMatch(f -> f.getClassName().endsWith("VehicleHudOverlay")));
    }

    public NavalVehicleEntity(EntityType<?> type, Level level) {
        // The raw cast passes any EntityType<?> to the superclass constructor.
        super((EntityType) type, level);
    }

    /**
     * Hooks optionnels : {@code ShipHooks.DENY_OPEN} peut refuser l'ouverture (message
     * affiché au joueur), {@code ShipHooks.OPENED} est prévenu après ouverture.
     */
    @Override
    public void openMenu(@NotNull Player player) {
        BiFunction<Object, Object, String> deny = ShipHooks.DENY_OPEN;
        // Hooks are consulted only for a ServerPlayer; otherwise the menu opens directly.
        if (deny != null && player instanceof ServerPlayer sp) {
            String why = null;
            // A throwing deny hook counts as no refusal, and the menu opens.
            try { why = deny.apply(this, sp); } catch (Throwable ignored) {}
            if (why != null) {
                sp.displayClientMessage(Component.literal(why), true);
                return;
            }
        }
        super.openMenu(player);
        BiConsumer<Object, Object> opened = ShipHooks.OPENED;
        if (opened != null && player instanceof ServerPlayer sp) {
            try { opened.accept(this, sp); } catch (Throwable ignored) {}
        }
    }

    /** Cap de la coque au dernier appel de supportEntities (NaN = pas encore mesuré). */
    private float supportYaw = Float.NaN;

    /**
     * Appel réflexif de {@code VehicleMotionUtils.handleEntityObbCollision} de SBW
     * (recherché une seule fois ; ignoré si la méthode est introuvable).
     */
    private static Method sbwObbSupport;
    private static boolean sbwObbSupportLooked;

    private static void sbwSupport(VehicleEntity ship, Entity e) {
        if (!sbwObbSupportLooked) {
            // The flag is set before the lookup, so a failed lookup is never retried and every
            // later call returns at once.
            sbwObbSupportLooked = true;
            try {
                Class<?> c = Class.forName("com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleMotionUtils");
                sbwObbSupport = c.getDeclaredMethod("handleEntityObbCollision",
                        VehicleEntity.class, Entity.class);
                sbwObbSupport.setAccessible(true);
            } catch (Throwable t) {
                sbwObbSupport = null;
            }
        }
        if (sbwObbSupport == null) return;
        try {
            // Appel via l'INSTANCE Kotlin de la classe déclarante.
            Object inst = sbwObbSupport.getDeclaringClass().getField("INSTANCE").get(null);
            sbwObbSupport.invoke(inst, ship, e);
        } catch (Throwable ignored) {
        }
    }

    /**
     * L'entité est-elle contrôlée de ce côté ? Client : joueur local, ou entité
     * pilotée par le joueur local. Serveur : ni joueur, ni pilotée par un joueur.
     */
    private static boolean controlledHere(Entity e, boolean client) {
        Entity driver = e.getControllingPassenger();
        // Each entity is moved by only one side: players and player-driven entities on their own
        // client, everything else on the server. An entity driven by a remote player is skipped on
        // both the server and this client.
        return client
                ? (e instanceof Player p ? p.isLocalPlayer() : (driver instanceof Player dp && dp.isLocalPlayer()))
                : (!(e instanceof Player) && !(driver instanceof Player));
    }

    /**
     * Si {@code FAST_WATER_CHECK} est actif et que la coque dépasse le rayon
     * configuré, le contrôle de fluide se fait sur une boîte réduite autour du
     * centre, puis la boîte d'origine est rétablie.
     */
    @Override
    protected boolean updateInWaterStateAndDoFluidPushing() {
        boolean fast;
        double r;
        try {
            fast = NavalConfig.FAST_WATER_CHECK.get();
            r = NavalConfig.WATER_CHECK_RADIUS.get();
        } catch (IllegalStateException notLoaded) { fast = true; r = 1.5; }  // config pas encore chargée
        AABB full = getBoundingBox();
        // The 0.5 margin keeps the normal check for hulls up to 2r + 0.5 wide on both axes.
        // Example: r = 1.5 keeps the full check up to 3.5 blocks.
        if (!fast || (full.getXsize() <= 2 * r + 0.5 && full.getZsize() <= 2 * r + 0.5)) {
            return super.updateInWaterStateAndDoFluidPushing();
        }
        double cx = getX();
        double cz = getZ();
        // Only the horizontal extent shrinks, to a 2r square centred on the entity. The height is
        // kept.
        setBoundingBox(new AABB(cx - r, full.minY, cz - r, cx + r, full.maxY, cz + r));
        // finally puts the full box back even if the superclass throws, so collisions never keep
        // the shrunk box.
        try {
            return super.updateInWaterStateAndDoFluidPushing();
        } finally {
            setBoundingBox(full);
        }
    }

    /**
     * Variante rapide de {@code isInFluidType} : ne scanne que la colonne de
     * rayon configuré autour du centre, sur la hauteur de la boîte.
     */
    @Override
    public boolean isInFluidType(BiPredicate<FluidType, Double> predicate) {
        boolean fast;
        double r;
        try {
            fast = NavalConfig.FAST_WATER_CHECK.get();
            r = NavalConfig.WATER_CHECK_RADIUS.get();
        } catch (IllegalStateException notLoaded) { fast = true; r = 1.5; }  // config pas encore chargée
        if (!fast) return super.isInFluidType(predicate);
        AABB box = getBoundingBox();
        // Example: X = 10.2, r = 1.5 scans columns 8 to 11 inclusive.
        int x0 = Mth.floor(getX() - r);
        int x1 = Mth.floor(getX() + r);
        int z0 = Mth.floor(getZ() - r);
        int z1 = Mth.floor(getZ() + r);
        int y0 = Mth.floor(box.minY);
        // Example: minY 62.3, maxY 64.0 gives y0 = 62 and y1 = 64, so rows 62 and 63 are scanned.
        int y1 = Mth.ceil(box.maxY);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        Level lv = level();
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y < y1; y++) {
                    FluidState fs = lv.getFluidState(p.set(x, y, z));
                    if (fs.isEmpty()) continue;
                    // h is the fluid surface above the hull bottom. Fluid lying wholly below minY
                    // gives h <= 0 and is ignored.
                    double h = y + fs.getHeight(lv, p) - box.minY;
                    if (h > 0 && predicate.test(fs.getFluidType(), h)) return true;
                }
        return false;
    }

    /** L'entité est-elle portée par la coque (OBB, marge verticale de 0,45) ? */
    public boolean carries(Entity e) {
        // Only OBB hulls can carry; when enableAABB() is true this always returns false. The 0.45
        // lift lets entities standing on the deck count.
        return !this.enableAABB() && isInObb(e, new Vec3(0.0, 0.45, 0.0));
    }

    /* Une entité est-elle posée sur un navire Pax voisin ? */
    public static boolean isStandingOnShip(Entity e) {
        List<NavalVehicleEntity> ships = e.level().getEntitiesOfClass(
                NavalVehicleEntity.class, e.getBoundingBox().inflate(48.0, 16.0, 48.0));
        for (NavalVehicleEntity s : ships) {
            // s != e skips the entity itself when it is a ship.
            if (s != e && s.carries(e)) return true;
        }
        return false;
    }

    /* Support des entités autour de la coque complète (getCombinedAABB), pour
       celles contrôlées de ce côté. */
    @Override
    public void supportEntities() {
        super.supportEntities();
        // While skipped, supportYaw is not updated, so a turn of 20 degrees or less made meanwhile
        // is applied in one step on resume.
        if (isRemoved() || enableAABB() || isSinking()) return;
        boolean client = this.level().isClientSide;

        /* Suivi de cap : une entité posée tourne avec la coque. */
        float yaw = getYRot();
        // The first call after creation or reload gives 0. wrapDegrees takes the short way round:
        // 359 to 1 gives +2, not -358.
        float dYaw = Float.isNaN(supportYaw) ? 0F : Mth.wrapDegrees(yaw - supportYaw);
        supportYaw = yaw;
        // supportYaw is still updated, so the next tick measures from the new heading.
        if (Math.abs(dYaw) > 20F) dYaw = 0F; // saut de cap trop grand : ignoré

        AABB area = getCombinedAABB().inflate(1.0, 2.0, 1.0);
        List<Entity> cand = this.level().getEntities(this, area, x ->
                x.getVehicle() == null
                && !(x instanceof NavalVehicleEntity)
                && !(x instanceof Projectile)
                && !x.noPhysics && x.isAlive() && !x.isSpectator());
        for (Entity e : cand) {
            if (!controlledHere(e, client)) continue;
            // Côté client, les entités non-joueurs passent par la collision OBB de SBW.
            if (client && !(e instanceof Player)) sbwSupport(this, e);
            /* Rotation de l'entité portée autour du centre de la coque. */
            if (Math.abs(dYaw) > 1e-4F && carries(e)) {
                double r = Math.toRadians(dYaw);
                double c = Math.cos(r), sn = Math.sin(r);
                double rx = e.getX() - getX(), rz = e.getZ() - getZ();
                // 2D rotation of the offset from the hull centre by dYaw. Example: offset (0, 5)
                // with dYaw = 90 becomes (-5, 0).
                double nx = rx * c - rz * sn, nz = rx * sn + rz * c;
                e.setPos(getX() + nx, e.getY(), getZ() + nz);
                // Body and head turn by the same amount, so the entity keeps its facing relative
                // to the deck.
                e.setYRot(e.getYRot() + dYaw);
                e.setYHeadRot(e.getYHeadRot() + dYaw);
            }
        }
    }

    /** Casse de blocs désactivée si l'option {@code PREVENT_BLOCK_BREAKING} est active. */
    @Override
    public void collideBlocks() {
        if (!NavalConfig.PREVENT_BLOCK_BREAKING.get()) {
            super.collideBlocks();
        }
    }

    // -----------------------------------------------------------------------
    // Synchro + naufrage
    // -----------------------------------------------------------------------

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 means afloat; startSinking sets 0 and baseTick counts up from there.
        builder.define(SINK_TICKS, -1);
        builder.define(CRUISE, false);
        builder.define(ANCHORED, false);
    }

    public boolean isSinking() {
        return entityData.get(SINK_TICKS) >= 0;
    }

    public int getSinkTicks() {
        return entityData.get(SINK_TICKS);
    }

    /** Progression du naufrage 0 → 1, selon le temps écoulé. */
    public float getSinkProgress() {
        int t = getSinkTicks();
        // Example: t = 200 gives 0.25; from 800 on it stays 1.
        return t < 0 ? 0F : Mth.clamp(t / (float) SINK_DURATION, 0F, 1F);
    }

    public boolean isHeavilyDamaged() {
        // A sinking hull never counts, so damage smoke and slowdown stop once the sinking starts.
        return !isSinking() && (getHealth() < getMaxHealth() * DAMAGED_THRESHOLD);
    }

    public boolean isCruising() {
        return entityData.get(CRUISE);
    }

    /** Bascule le mode croisière (pilote uniquement). */
    public void toggleCruise(ServerPlayer player) {
        if (getFirstPassenger() != player) return;
        // Toggling while sinking always switches cruise off.
        boolean on = !isCruising() && !isSinking();
        entityData.set(CRUISE, on);
        // The setpoint is at least 0.35, so switching on at a standstill still moves the ship.
        cruisePower = Math.max(getPower(), 0.35f);
        player.displayClientMessage(Component.literal(on ? "Mode croisiere : ON (Z/S pour ajuster, S pour couper)"
                : "Mode croisiere : OFF"), true);
    }

    /** Vitesse horizontale en km/h. */
    public double speedKmh() {
        // Blocks per tick × 20 gives m/s, × 3.6 gives km/h. Example: 0.5 per tick is 36 km/h.
        return getDeltaMovement().horizontalDistance() * 20.0 * 3.6;
    }

    /** Mode croisière : maintient la consigne ; coupé sans pilote, en naufrage, ou par S à puissance nulle. */
    private void cruiseBeforeTravel() {
        if (!isCruising()) return;
        if (getFirstPassenger() == null || isSinking()) { entityData.set(CRUISE, false); return; }
        // S near zero power cancels. With no key held, power is forced to the setpoint; with a
        // key, normal control acts and the result is recorded after travel.
        if (backInputDown() && getPower() <= 0.05f) { entityData.set(CRUISE, false); }
        else if (!forwardInputDown() && !backInputDown()) setPower(cruisePower);
    }

    /** Mise à jour de la consigne + message d'état (serveur). */
    private void cruiseAfterTravel() {
        if (!isCruising()) return;
        // The setpoint follows the power reached after this tick's input, floored at 0.
        if (forwardInputDown() || backInputDown()) cruisePower = Math.max(0f, getPower());
        if (getFirstPassenger() instanceof ServerPlayer sp && this.tickCount % 20 == 0)
            sp.displayClientMessage(Component.literal("Croisiere : "
                    + Math.round(speedKmh()) + " km/h  (consigne " + Math.round(cruisePower * 100) + " %)"), true);
    }

    /** Ancre mouillée ? */
    public boolean isAnchored() { return entityData.get(ANCHORED); }

    /** Descente de l'ancre interpolée 0 → 1 (rendu). */
    public float getAnchorProgress(float partial) {
        // Linear interpolation between the previous and current tick, for rendering.
        return anchorProgressO + (anchorProgress - anchorProgressO) * partial;
    }

    /** Blocs d'eau sous la quille (garde de mouillage). */
    private int depthUnderKeel() {
        BlockPos p = blockPosition();
        int d = 0;
        // Counts water blocks below the ship's block, stopping at the first non-water. It runs to
        // MAX + 1, so deeper water returns 49 and is refused.
        for (int i = 1; i <= MAX_ANCHOR_DEPTH + 1; i++) {
            if (!level().getFluidState(p.below(i)).is(FluidTags.WATER)) return d;
            d++;
        }
        return d;
    }

    /**
     * Ancre (pilote uniquement) : lève l'ancre si elle est mouillée, sinon la
     * mouille. Refusé hors de l'eau ou si le fond dépasse {@link #MAX_ANCHOR_DEPTH}.
     */
    public void toggleAnchor(ServerPlayer player) {
        if (getFirstPassenger() != player || isSinking()) return;
        if (isAnchored()) {
            entityData.set(ANCHORED, false);
            level().playSound(null, blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.NEUTRAL, 1.5F, 0.6F);
            player.displayClientMessage(Component.literal("Ancre levee."), true);
            return;
        }
        if (!onWater()) {
            player.displayClientMessage(Component.literal("Impossible de mouiller hors de l'eau."), true);
            return;
        }
        if (depthUnderKeel() > MAX_ANCHOR_DEPTH) {
            player.displayClientMessage(Component.literal("Fond trop profond pour mouiller (> "
                    + MAX_ANCHOR_DEPTH + " blocs)."), true);
            return;
        }
        entityData.set(CRUISE, false);
        entityData.set(ANCHORED, true);
        // Only X and Z are stored; height is free.
        this.anchorX = getX();
        this.anchorZ = getZ();
        level().playSound(null, blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 2F, 0.5F);
        player.displayClientMessage(Component.literal("Ancre mouillee : le navire reste sur place."), true);
    }

    /**
     * Navire ancré : puissance coupée, vitesse horizontale amortie, et rappel
     * vers le point de mouillage côté serveur.
     */
    private void anchorHold() {
        setPower(0f);
        Vec3 v = getDeltaMovement();
        double vx = v.x * 0.6, vz = v.z * 0.6;
        // Rappel proportionnel à l'écart au-delà de 1,5 bloc ; au-delà de 64
        // blocs, le point de mouillage est déplacé sur la position actuelle.
        if (!level().isClientSide) {
            double dx = anchorX - getX(), dz = anchorZ - getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > 1.5 && dist < 64.0) {
                // Dividing by dist turns dx, dz into a unit direction. The pull is min(0.04, (dist
                // - 1.5) × 0.004): 0.02 at 6.5 blocks, capped from 11.5 blocks.
                double k = Math.min(0.04, (dist - 1.5) * 0.004) / dist; // rappel doux
                vx += dx * k; vz += dz * k;
            } else if (dist >= 64.0) { this.anchorX = getX(); this.anchorZ = getZ(); } // reset
        }
        setDeltaMovement(vx, v.y, vz);
    }

    /** Dans l'eau, ou eau au bloc du navire ou juste en dessous. */
    private boolean onWater() {
        BlockPos p = blockPosition();
        return isInWater()
                || level().getFluidState(p).is(FluidTags.WATER)
                || level().getFluidState(p.below()).is(FluidTags.WATER);
    }

    /**
     * Destruction : sur l'eau, on déclenche le naufrage animé ; hors de l'eau,
     * destruction normale.
     */
    @Override
    public void destroy() {
        // Ignored client side. A repeated destroy while sinking does nothing.
        if (level().isClientSide || isSinking()) return;
        if (onWater()) {
            startSinking();
        } else {
            super.destroy();
        }
    }

    /** Appelé au début du naufrage, avant l'éjection des passagers. */
    protected void onStartSinking() {
    }

    protected void startSinking() {
        // The subclass hook runs first. A failing SINK hook is logged and does not stop the
        // sinking.
        onStartSinking();
        Consumer<Object> hook = ShipHooks.SINK;
        if (hook != null && !level().isClientSide) {
            try {
                hook.accept(this);
            } catch (Throwable t) {
                PaxNaval.LOGGER.error("[fret] erreur au naufrage", t);
            }
        }
        ejectPassengers();
        sinkSide = random.nextBoolean() ? 1.0f : -1.0f;
        this.setWreck(false);            // pas encore « épave » : la coque plonge d'abord
        this.setHealth(getMaxHealth() * 0.9f);
        // Written last: isSinking() becomes true only here.
        entityData.set(SINK_TICKS, 0);

        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION,
                    getX(), getY() + 2, getZ(), 6, 2.0, 1.0, 2.0, 0.0);
            sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.NEUTRAL, 3.0f, 0.8f);
        }
    }

    /** Une fois le naufrage engagé, la coque ne prend plus de dégâts. */
    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // All damage is refused while sinking.
        if (isSinking()) return false;
        return super.hurt(source, amount);
    }

    // -----------------------------------------------------------------------
    // Pilote automatique — commandé via autopilot()/autopilotHold(), actif
    // 60 ticks après chaque commande et seulement sans pilote à la barre.
    // -----------------------------------------------------------------------

    private int apUntil = -1;
    private boolean apHold; // sur-place vs destination
    private double apX, apZ, apSpeed, apHalfLen = 10, apBeam = 3;
    private float apTurn = 2f;
    private float apHeading = Float.NaN; // cap choisi (NaN = aucun cap dégagé)
    private int apDraft = 2;             // profondeur d'eau minimale jugée franchissable

    /** Mode navigation : se dirige vers (x, z) à {@code speed}, en évitant les hauts-fonds. */
    public void autopilot(double x, double z, double speed, double halfLen, double beam, float turnRate, int draft) {
        // Each command lasts 60 ticks, so it must be repeated at least that often to stay active.
        this.apUntil = this.tickCount + 60;
        this.apHold = false;
        this.apX = x; this.apZ = z;
        this.apSpeed = speed; this.apHalfLen = halfLen; this.apBeam = beam; this.apTurn = turnRate; this.apDraft = draft;
    }

    /** Mode tenue : le navire ralentit et reste sur place. */
    public void autopilotHold() { this.apUntil = this.tickCount + 60; this.apHold = true; }

    /** Coupe le pilote. */
    public void autopilotOff() { this.apUntil = -1; }

    /** Vrai si le pilote commande encore et que personne ne tient la barre. */
    public boolean autopiloted() { return this.apUntil >= this.tickCount && getControllingPassenger() == null; }

    /** Eau assez profonde au point (x, z) ? Chunk non chargé = considéré comme eau. */
    private boolean apWater(double x, double z) {
        Level lv = level();
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // >> 4 turns block coordinates into chunk coordinates. Unloaded terrain counts as
        // navigable.
        if (!lv.hasChunk(bx >> 4, bz >> 4)) return true;
        int top = lv.getHeight(Heightmap.Types.WORLD_SURFACE, bx, bz);
        int floor = lv.getHeight(Heightmap.Types.OCEAN_FLOOR, bx, bz);
        // Depth is WORLD_SURFACE minus OCEAN_FLOOR, and the topmost block must be water. Example:
        // top 63, floor 58 gives depth 5, enough for draft 2.
        return (top - floor) >= apDraft && lv.getFluidState(new BlockPos(bx, top - 1, bz)).is(FluidTags.WATER);
    }

    /** Le corridor devant la proue (3 distances × 3 positions latérales) est-il navigable ? */
    private boolean apClear(float yaw) {
        // Minecraft yaw: 0 faces +Z, 90 faces -X, giving forward (-sin, cos).
        double r = Math.toRadians(yaw), fx = -Math.sin(r), fz = Math.cos(r);
        double half = apBeam * 0.5 + 3;
        // Example: halfLen 10 samples 13, 20 and 32 blocks ahead of the centre, nine points in
        // all.
        for (double d : new double[]{apHalfLen + 3, apHalfLen + 10, apHalfLen + 22}) {
            for (double lat : new double[]{-half, 0, half}) {
                // (-fz, fx) is the sideways axis, so lat shifts the sample across the heading.
                if (!apWater(getX() + fx * d - fz * lat, getZ() + fz * d + fx * lat)) return false;
            }
        }
        return true;
    }

    /** Décalages de cap essayés dans l'ordre ; le premier dégagé est retenu. */
    private static final float[] AP_OFFSETS = {0, 15, -15, 30, -30, 50, -50, 75, -75, 100, -100, 135, -135};

    private int apStuck;       // ticks quasi immobile : au-delà, marche arrière
    private int apBack;        // ticks de marche arrière restants
    private int apObsTicks;    // ticks consécutifs avec un obstacle sur la route
    private int apHornAt = -1000;
    private int apDetourUntil = -1;
    private double apObsDist = -1; // -1 = route libre, sinon distance à l'obstacle

    /** Distance (devant la proue) sur laquelle on cherche un obstacle. */
    private double apReach() { return Math.max(24, apHalfLen * 2); }

    /**
     * Distance entre la proue et le premier joueur, bateau ou véhicule présent
     * dans le corridor droit devant, {@code -1} si aucun. Les joueurs concernés
     * sont ajoutés à {@code warn} s'il est fourni.
     */
    private double apCorridor(float yaw, List<Player> warn) {
        double r = Math.toRadians(yaw), fx = -Math.sin(r), fz = Math.cos(r);
        double reach = apReach();
        double best = -1;
        for (Entity e : level().getEntities(this,
                getBoundingBox().inflate(apHalfLen + reach, 6, apHalfLen + reach),
                x -> x.isAlive() && !x.isSpectator() && x.getRootVehicle() != this
                        && (x instanceof Player || x instanceof Boat || x instanceof VehicleEntity))) {
            // Les entités montées sur autre chose qu'un véhicule ou un bateau sont ignorées.
            if (e.getVehicle() != null && !(e.getVehicle() instanceof VehicleEntity) && !(e.getVehicle() instanceof Boat)) continue;
            Entity root = e.getRootVehicle();
            // Passagers d'un autre navire Pax : ignorés (le navire lui-même compte).
            if (root instanceof NavalVehicleEntity && root != this && root != e) continue;
            if (carries(e)) continue; // ce que le navire porte n'est pas à éviter
            AABB box = root instanceof VehicleEntity ve ? ve.getCombinedAABB() : root.getBoundingBox();
            double minA = Double.MAX_VALUE, maxA = -Double.MAX_VALUE, minL = Double.MAX_VALUE, maxL = -Double.MAX_VALUE;
            for (double cx : new double[]{box.minX, box.maxX})
                for (double cz : new double[]{box.minZ, box.maxZ}) {
                    double rx = cx - getX(), rz = cz - getZ();
                    // a is the distance ahead of the hull centre along the heading, l the sideways
                    // offset. Each corner of the box is projected.
                    double a = rx * fx + rz * fz, l = -rx * fz + rz * fx; // axial / latéral
                    minA = Math.min(minA, a); maxA = Math.max(maxA, a);
                    minL = Math.min(minL, l); maxL = Math.max(maxL, l);
                }
            double side = apBeam * 0.5 + 3;
            // Overlap test: the box must reach past halfLen - 2, start before the bow plus reach,
            // and cross the ±side band.
            if (maxA > apHalfLen - 2 && minA < apHalfLen + reach && minL < side && maxL > -side) {
                // Distance is measured from the bow (centre + halfLen) and is 0 when the box
                // already overlaps it.
                double d = Math.max(0, minA - apHalfLen);
                if (best < 0 || d < best) best = d;
                if (warn != null && e instanceof Player p) warn.add(p);
            }
        }
        return best;
    }

    /** Corne + avertissement aux joueurs sur la route (au plus une fois toutes les 200 ticks). */
    private void apHorn(List<Player> warn) {
        // apHornAt starts at -1000, so the first horn sounds at once.
        if (tickCount - apHornAt >= 200) {
            apHornAt = tickCount;
            level().playSound(null, blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.NEUTRAL, 6.0F, 0.55F);
            for (Player p : warn) p.displayClientMessage(Component.literal("\u2693 Navire de commerce en approche : d\u00e9gagez le passage !"), true);
        }
    }

    /** Un pas de pilotage automatique (serveur). */
    private void autopilotStep() {
        Vec3 v = getDeltaMovement();
        // The autopilot steers through velocity only, so engine power is kept at zero.
        setPower(0f);
        if (apBack > 0) { // marche arrière en tournant
            apBack--;
            double r = Math.toRadians(getYRot());
            // Reverse runs along the opposite of the forward vector at 0.08 blocks per tick while
            // turning at half rate.
            setDeltaMovement(Math.sin(r) * 0.08, v.y, -Math.cos(r) * 0.08);
            setYRot(getYRot() + apTurn * 0.5f);
            return;
        }
        // Quasi immobile plus de 100 ticks : 50 ticks de marche arrière.
        if (!apHold && v.horizontalDistance() < 0.015) { if (++apStuck > 100) { apStuck = 0; apBack = 50; } }
        else apStuck = 0;
        if (apHold) { // sur-place : simple amortissement
            setDeltaMovement(v.x * 0.8, v.y, v.z * 0.8);
            return;
        }

        double dx = apX - getX(), dz = apZ - getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // atan2(-dx, dz) matches the forward vector above, so a target straight along +Z gives 0.
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // Obstacle sur la route depuis plus de 400 ticks : détour de 240 ticks,
        // durant lequel le cap direct est exclu et le corridor doit être libre.
        if (apObsTicks > 400) { apDetourUntil = tickCount + 240; apObsTicks = 0; }
        boolean detour = tickCount < apDetourUntil;
        // Between these recomputations the last chosen heading is kept.
        if (tickCount % 5 == 0 || Float.isNaN(apHeading)) { // choix du cap tous les 5 ticks
            apHeading = Float.NaN;
            for (float off : AP_OFFSETS)
                if ((!detour || off != 0) && apClear(want + off) && (!detour || apCorridor(want + off, null) < 0)) { apHeading = want + off; break; }
            if (Float.isNaN(apHeading) && detour) // aucun corridor libre : premier cap navigable
                for (float off : AP_OFFSETS) if (apClear(want + off)) { apHeading = want + off; break; }
            List<Player> warn = new ArrayList<>();
            // The obstacle distance is taken along the current yaw, not the chosen heading.
            apObsDist = apCorridor(getYRot(), warn);
            if (apObsDist >= 0) apHorn(warn);
        }
        float yaw0 = getYRot();
        boolean blocked = Float.isNaN(apHeading); // aucun cap navigable : on tourne sur place
        // With no heading, the hull keeps turning. The turn is capped at apTurn degrees per tick.
        float target = blocked ? yaw0 + 90f : apHeading;
        float diff = Mth.wrapDegrees(target - yaw0);
        float ny = yaw0 + Mth.clamp(diff, -apTurn, apTurn);
        setYRot(ny);

        // Speed eases off near the target but never drops below 20 %. Example: halfLen 10 at 10
        // blocks gives 0.5 × apSpeed.
        double spd = this.apSpeed * Mth.clamp(dist / Math.max(8, apHalfLen * 2), 0.2, 1.0);
        if (blocked) spd *= 0.1;
        else if (Math.abs(diff) > 45f) spd *= 0.4;
        double k = 0.15; // lissage de la vitesse vers la consigne
        if (apObsDist >= 0) { // obstacle sur la route : on ralentit, jusqu'à l'arrêt à 6 blocs
            // Example: reach 24 with an obstacle at 18 blocks gives f = 0.5. At 6 blocks or less,
            // f is 0.
            double f = Mth.clamp((apObsDist - 6) / apReach(), 0.0, 1.0);
            spd *= f;
            if (f <= 0) k = 0.30; // arrêt plus franc
            // apStuck is reset so that stopping for an obstacle never triggers the reverse
            // manoeuvre.
            apObsTicks++; apStuck = 0;
        } else apObsTicks = 0;
        double rr = Math.toRadians(ny);
        double tx = -Math.sin(rr) * spd, tz = Math.cos(rr) * spd;
        // Velocity moves 15 % (30 % when stopping) of the way to the target each tick; vertical
        // speed is untouched.
        setDeltaMovement(v.x + (tx - v.x) * k, v.y, v.z + (tz - v.z) * k);
    }

    /**
     * Déplacement : pilote automatique (serveur), ancre, croisière et
     * ralentissement de coque avariée ; en naufrage, enfoncement seul.
     */
    @Override
    public void travel() {
        // Runs before the anchor and cruise logic. Anchored or sinking ships ignore the autopilot.
        if (!this.level().isClientSide && !isSinking() && !isAnchored() && autopiloted()) {
            autopilotStep();
        }
        if (!isSinking()) {
            if (isAnchored()) {
                // Ancré : ni croisière, ni ralentissement d'avarie.
                anchorHold(); super.travel(); anchorHold();
                return;
            }
            if (!this.level().isClientSide) cruiseBeforeTravel();
            super.travel();
            if (!this.level().isClientSide) cruiseAfterTravel();
            // Coque gravement avariée : 4 % de vitesse horizontale retirée par tick.
            if (isHeavilyDamaged()) {
                Vec3 v = getDeltaMovement();
                setDeltaMovement(v.x * 0.96, v.y, v.z * 0.96);
            }
            return;
        }
        // En naufrage : pas de super.travel(), on freine et on enfonce la coque.
        float p = getSinkProgress();
        Vec3 v = getDeltaMovement();
        // Enfoncement en p² : lent au début puis plus rapide ; arrêt au sol.
        double down = onGround() ? 0.0 : -(0.003 + 0.042 * p * p);
        setDeltaMovement(v.x * 0.85, down, v.z * 0.85);
        move(MoverType.SELF, getDeltaMovement());
    }

    // -----------------------------------------------------------------------
    // Naufrage animé + épave
    // -----------------------------------------------------------------------

    @Override
    public void baseTick() {
        // Progression de l'ancre : au plus 0,025 par tick.
        anchorProgressO = anchorProgress;
        float at = isAnchored() ? 1F : 0F;
        // At most 0.025 per tick, so a full descent takes 40 ticks.
        anchorProgress += Math.signum(at - anchorProgress) * Math.min(0.025F, Math.abs(at - anchorProgress));
        // Sinking lifts the anchor (server side). The progress then rises back towards 0.
        if (isSinking() && isAnchored() && !level().isClientSide) {
            entityData.set(ANCHORED, false);
        }
        // Pendant le naufrage : pas d'état d'épave, et la vie reste à 90 %.
        if (isSinking() && !level().isClientSide) {
            if (isWreck()) setWreck(false);
            if (getHealth() < getMaxHealth() * 0.9f) setHealth(getMaxHealth() * 0.9f);
        }
        // Forced before super.baseTick, so the superclass sees a sinking hull at 90 % health and
        // not a wreck.
        super.baseTick();

        if (isSinking()) {
            int t = getSinkTicks();
            float p = getSinkProgress();

            // Gîte : la coque se couche d'un bord.
            setZRot(Mth.lerp(0.05f, getRoll(), sinkSide * 24.0f * p));
            setXRot(Mth.lerp(0.05f, getXRot(), 14.0f * p));

            if (!level().isClientSide) {
                // Only the server advances the counter; clients get it through synced data.
                entityData.set(SINK_TICKS, t + 1);

                // Fumée + bulles (serveur → tout le monde).
                if (level() instanceof ServerLevel sl) {
                    // Fumée pendant SINK_DURATION ticks ; bulles tant que la coque est dans l'eau.
                    if (t % 4 == 0) {
                        if (t < SINK_DURATION) {
                            sl.sendParticles(ParticleTypes.LARGE_SMOKE,
                                    getX(), getY() + 3, getZ(), 3, 1.5, 0.5, 1.5, 0.02);
                        }
                        if (isInWater()) {
                            sl.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP,
                                    getX(), getY() + 1, getZ(), 8, 2.5, 0.5, 4.0, 0.05);
                        }
                    }
                }

                // The counter keeps running past SINK_DURATION, and the hull is removed 72000
                // ticks after the sinking began.
                if (t >= WRECK_LIFETIME) {
                    discard();
                }
            }
        } else if (isHeavilyDamaged()) {
            // Coque gravement avariée : légère inclinaison latérale + fumée.
            setZRot(Mth.lerp(0.02f, getRoll(), 6.0f));
            if (!level().isClientSide && level() instanceof ServerLevel sl && this.tickCount % 6 == 0) {
                sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        getX(), getY() + 3, getZ(), 1, 1.0, 0.3, 1.0, 0.01);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Persistance du naufrage et de l'ancre
    // -----------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("PaxSinkTicks", getSinkTicks());
        compound.putFloat("PaxSinkSide", sinkSide);
        compound.putBoolean("PaxAnchored", isAnchored());
        compound.putDouble("PaxAnchorX", anchorX);
        compound.putDouble("PaxAnchorZ", anchorZ);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Saves without these keys keep the defaults. Progress snaps to its end value so no
        // descent animation plays on load.
        if (compound.contains("PaxAnchored")) {
            entityData.set(ANCHORED, compound.getBoolean("PaxAnchored"));
            anchorX = compound.getDouble("PaxAnchorX");
            anchorZ = compound.getDouble("PaxAnchorZ");
            anchorProgress = anchorProgressO = isAnchored() ? 1F : 0F;
        }
        if (compound.contains("PaxSinkTicks")) {
            entityData.set(SINK_TICKS, compound.getInt("PaxSinkTicks"));
            // The side is restored so the roll continues the same way.
            sinkSide = compound.getFloat("PaxSinkSide");
        }
    }
}
