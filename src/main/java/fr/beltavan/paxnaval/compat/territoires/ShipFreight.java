/*
 * Links cargo ships and barges to Territoires freight runs: it steers them between port berths,
 * watches their hold for theft, and stores them as NBT when no player is near. init installs the
 * carrier and ship hooks and starts a pass about once a second. Each pass walks every FreightFleet
 * entry. A live ship is snapshotted, checked by watchHold, driven by drive and maybe stored by
 * maybeHide. A stored ship moves in a straight line in simulate, and tryShow spawns it again. Runs
 * without a ship either bind an idle ship at the quay or move forward on timers in lost. The
 * shared DISCARDING and SPAWNING sets let onLeave and onJoin ignore this class's own removals and
 * respawns.
 */
package fr.beltavan.paxnaval.compat.territoires;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;
import fr.beltavan.paxnaval.entity.NavalVehicleEntity;
import fr.beltavan.paxnaval.entity.ShipHooks;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.territoires.Config;
import fr.beltavan.territoires.fret.FreightAccess;
import fr.beltavan.territoires.fret.FreightCargo;
import fr.beltavan.territoires.fret.FreightCarrier;
import fr.beltavan.territoires.fret.FreightRun;
import fr.beltavan.territoires.fret.FreightService;
import fr.beltavan.territoires.nation.Nation;
import fr.beltavan.territoires.nation.NationData;
import fr.beltavan.territoires.util.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * <b>Fret maritime physique</b> : lie les cargos et péniches aux tournées de
 * fret de Territoires, les pilote entre les quais, surveille leur cale et les
 * archive en NBT loin des joueurs pour les recréer plus tard.
 */
public final class ShipFreight {

    /**
     * Static-only holder: never instantiated.
     */
    private ShipFreight() {}

    /** Uuids volontairement retirés (archivage) : l'événement de sortie les ignore. */
    private static final Set<UUID> DISCARDING = new HashSet<>();

    /** Uuids en cours de recréation : {@code EntityJoinLevelEvent} les laisse passer. */
    private static final Set<UUID> SPAWNING = new HashSet<>();

    /** Durée de pause d'une tournée après un abordage ou un pillage. */
    static final long PILLAGE_PAUSE_MS = 30_000L;

    /**
     * The hook lambdas cast their arguments, so ShipHooks callers must pass a NavalVehicleEntity
     * and a ServerPlayer.
     */
    public static void init(IEventBus game) {
        FreightCarrier.setShip(new ShipCarrier());
        ShipHooks.SINK = o -> onSinking((NavalVehicleEntity) o);
        ShipHooks.OPENED = (ship, player) -> onOpened((NavalVehicleEntity) ship, (ServerPlayer) player);
        ShipHooks.DENY_OPEN = (ship, player) -> denyOpen((NavalVehicleEntity) ship, (ServerPlayer) player);
        game.addListener(ServerTickEvent.Post.class, e -> {
            // Runs once every 20 server ticks, at tick counts 11, 31, 51 and so on. The pass
            // counters (missing, hidden, waiting) therefore count roughly seconds at 20 ticks per
            // second. Any throwable is logged so that one failing pass does not break the server
            // tick.
            if (e.getServer().getTickCount() % 20 == 11) {
                try {
                    tick(e.getServer());
                } catch (Throwable t) {
                    PaxNaval.LOGGER.error("[fret] erreur", t);
                }
            }
        });
        game.addListener(EntityLeaveLevelEvent.class, ShipFreight::onLeave);
        game.addListener(EntityJoinLevelEvent.class, ShipFreight::onJoin);
        game.addListener(RegisterCommandsEvent.class, e ->
                FreightTestCommand.register(e.getDispatcher()));
        PaxNaval.LOGGER.info("[fret] Pax Imperia Territoires detecte : "
                + "fret maritime physique (cargo, peniche) actif.");
    }

    /**
     * Reading the config before it is loaded throws IllegalStateException. In that case the
     * feature counts as enabled, and the other config getters below fall back to fixed defaults
     * the same way.
     */
    static boolean enabled() {
        try {
            return NavalConfig.FRET_ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    /**
     * Only these two entity types take part. Any other NavalVehicleEntity is ignored by every hook
     * and listener here.
     */
    static boolean isFreighter(Entity e) {
        return e instanceof NavalVehicleEntity && (e.getType() == ModEntities.CARGO_SHIP.get()
                || e.getType() == ModEntities.PENICHE.get());
    }

    /**
     * Takes a registry key string such as the one from typeId, and matches the path in any
     * namespace.
     */
    static boolean isPeniche(String type) {
        return type.endsWith(":peniche");
    }

    /** Nombre de cales du navire, borné par ce que son inventaire peut contenir. */
    static int holds(Entity e) {
        int want;
        try {
            want = e.getType() == ModEntities.PENICHE.get()
                    ? NavalConfig.FRET_HOLDS_PENICHE.get()
                    : NavalConfig.FRET_HOLDS_CARGO.get();
        } catch (IllegalStateException notLoaded) {
            want = e.getType() == ModEntities.PENICHE.get() ? 2 : 3;
        }
        // un navire trop petit n'a que les cales que son inventaire peut contenir
        int fit = e instanceof NavalVehicleEntity v
                ? v.getContainerSize() / Math.max(1, slots()) : want;
        return Math.max(0, Math.min(want, fit));
    }

    /** Demi-longueur de la coque du type. */
    static double halfLen(String type) {
        // The arrival radius is this plus 16: 30 blocks for a barge and 34 for a cargo ship. It is
        // also passed to the autopilot.
        return isPeniche(type) ? 14.0 : 18.0;
    }

    /** Largeur de coque du type. */
    static double beam(String type) {
        return isPeniche(type) ? 4.4 : 9.0;
    }

    static String shipName(String type) {
        return isPeniche(type) ? "La péniche" : "Le cargo";
    }

    /** Vitesse de croisière (blocs/tick) : la `BOAT_SPEED` de Territoires. */
    static double speed() {
        // Example: a BOAT_SPEED of 240 gives 0.2 blocks per tick. drive caps this at 0.6, and
        // simulate divides it by detour().
        return Config.get(Config.BOAT_SPEED) / 1200.0;
    }

    /**
     * Divides the straight-line speed of stored ships in simulate. With 1.25, a stored ship covers
     * 80% of cruise speed toward its berth, standing in for the longer real course.
     */
    static double detour() {
        try {
            return NavalConfig.FRET_DETOUR.get();
        } catch (IllegalStateException notLoaded) {
            return 1.25;
        }
    }

    /**
     * Used both as the horizontal half-size of the quay search box in atQuay and as the water
     * search radius in berth.
     */
    static int quayRadius() {
        try {
            return NavalConfig.FRET_QUAY_RADIUS.get();
        } catch (IllegalStateException notLoaded) {
            return 48;
        }
    }

    /** Rayon d'arrivée au port (blocs) : demi-longueur de la coque plus une marge. */
    static double arriveRadius(String type) {
        return halfLen(type) + 16.0;
    }

    /**
     * The result is stored in Bound.type. The type helpers isPeniche, halfLen, beam and shipName
     * all work from that string.
     */
    static String typeId(Entity e) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
    }

    /**
     * Navires de fret libres et arrêtés près d'un quai, ceux qui ont le plus
     * de cales d'abord.
     */
    static List<NavalVehicleEntity> atQuay(ServerLevel level, BlockPos port) {
        // The fleet always lives on the overworld, whatever level is passed. A ship whose bound
        // run is lost or finished no longer appears in shipRuns, so it counts as free again.
        FreightFleet f = FreightFleet.get(level.getServer().overworld());
        Map<String, FreightRun> runs = shipRuns(level.getServer());
        int r = quayRadius();
        List<NavalVehicleEntity> out = new ArrayList<>();
        for (NavalVehicleEntity s : level.getEntitiesOfClass(NavalVehicleEntity.class,
                new AABB(port).inflate(r, 24, r), ShipFreight::isFreighter)) {
            // un navire qui passe trop vite n'est pas à quai
            if (!s.isSinking() && s.isAlive()
                    && !(s.getDeltaMovement().horizontalDistance() > 0.15)) {
                FreightFleet.Bound b = f.ships.get(s.getUUID());
                // déjà engagé sur une tournée active
                if (b != null && b.run != null && runs.containsKey(b.run.toString())) {
                    continue;
                }
                out.add(s);
            }
        }
        // Sorted by hold count, largest first. Callers rely on index 0 being the biggest ship.
        out.sort((a, b) -> Integer.compare(holds(b), holds(a)));
        return out;
    }

    /** Tournées maritimes non perdues, par identifiant. */
    static Map<String, FreightRun> shipRuns(MinecraftServer server) {
        // Lost runs (lostAt > 0) are left out. In tick, a ship still bound to such a run gets a
        // null run and is released as an orphan.
        Map<String, FreightRun> m = new HashMap<>();
        for (FreightRun r : NationData.get(server).runs()) {
            if (r.ship && r.lostAt <= 0L) {
                m.put(r.id.toString(), r);
            }
        }
        return m;
    }

    /** Colonne chargée, en eau en surface et assez profonde. */
    static boolean water(ServerLevel lv, int x, int z, int draft) {
        // An unloaded chunk counts as not water, so this check never loads chunks.
        if (!lv.hasChunk(x >> 4, z >> 4)) {
            return false;
        }
        int top = lv.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        // Depth is surface height minus ocean-floor height. For example, surface 63 and floor 60
        // give depth 3, which passes a draft of 3, and the block at 62 must hold water.
        int floor = lv.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
        return top - floor >= draft && lv.getFluidState(new BlockPos(x, top - 1, z)).is(FluidTags.WATER);
    }

    /**
     * Point d'eau le plus proche (anneaux croissants de 3 blocs) dont le
     * centre et les quatre voisins à 3 blocs sont navigables ; {@code null} sinon.
     */
    static BlockPos findWater(ServerLevel lv, double x, double z, int radius, int draft) {
        // Rings grow by 3 blocks, with steps = max(1, r*2/3) and steps*4 samples per ring. r=0
        // gives 4 samples, all at the centre. r=3 gives 8 samples, and r=48 gives 128. Each sample
        // needs five navigable columns. The first ring with any hit wins, and within that ring the
        // sample closest to (x, z) by squared distance is kept.
        int cx = Mth.floor(x);
        int cz = Mth.floor(z);
        for (int r = 0; r <= radius; r += 3) {
            BlockPos best = null;
            double bd = Double.MAX_VALUE;
            int steps = Math.max(1, r * 2 / 3);
            for (int i = 0; i < steps * 4; i++) {
                double a = 2 * Math.PI * i / (steps * 4);
                int px = cx + (int) Math.round(Math.cos(a) * r);
                int pz = cz + (int) Math.round(Math.sin(a) * r);
                if (water(lv, px, pz, draft) && water(lv, px + 3, pz, draft) && water(lv, px - 3, pz, draft)
                        && water(lv, px, pz + 3, draft) && water(lv, px, pz - 3, draft)) {
                    double d = (px - x) * (px - x) + (pz - z) * (pz - z);
                    if (d < bd) {
                        bd = d;
                        // The returned Y is the world-surface height, one block above the top
                        // water block.
                        best = new BlockPos(px, lv.getHeight(Heightmap.Types.WORLD_SURFACE, px, pz), pz);
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** Point d'accostage d'un port : mémorisé une fois trouvé, sinon le port lui-même. */
    static BlockPos berth(ServerLevel lv, FreightFleet f, long port) {
        // Once found, a berth is cached per port key and never searched again. If the chunk is
        // unloaded or no water is found, the bare port position is returned without caching, so a
        // later call tries again. Draft 3 is used for both ship types.
        Long known = f.berths.get(port);
        if (known != null) {
            return BlockPos.of(known);
        }
        BlockPos p = BlockPos.of(port);
        if (lv.hasChunk(p.getX() >> 4, p.getZ() >> 4)) {
            BlockPos w = findWater(lv, p.getX(), p.getZ(), quayRadius(), 3);
            if (w != null) {
                f.berths.put(port, w.asLong());
                f.setDirty();
                return w;
            }
        }
        return p;
    }

    /**
     * Horizontal distance only. With no players it returns Double.MAX_VALUE, so maybeHide counts
     * the ship as far away and tryShow does not wait.
     */
    static double nearestPlayer(ServerLevel lv, double x, double z) {
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : lv.players()) {
            best = Math.min(best, Math.hypot(p.getX() - x, p.getZ() - z));
        }
        return best;
    }

    static void tick(MinecraftServer server) {
        if (!enabled()) {
            return;
        }
        ServerLevel lv = server.overworld();
        NationData.get(server);
        FreightFleet f = FreightFleet.get(lv);
        long now = System.currentTimeMillis();
        Map<String, FreightRun> runs = shipRuns(server);
        Set<UUID> served = new HashSet<>();
        // Iterates over a copy, because the orphan release, simulate and tryShow can remove
        // entries from f.ships during the loop.
        for (FreightFleet.Bound b : new ArrayList<FreightFleet.Bound>(f.ships.values())) {
            FreightRun r = b.run == null ? null : runs.get(b.run.toString());
            if (r != null) {
                // Any run that has a bound entry, live or stored, is skipped by the second loop.
                // This way it is neither bound again nor moved by timers.
                served.add(r.id);
            }
            if (b.virtual) {
                simulate(server, lv, f, b, r, now);
                continue;
            }
            Entity e = lv.getEntity(b.ship);
            if (e instanceof NavalVehicleEntity ship && !e.isRemoved()) {
                b.missing = 0;
                if (r == null) {
                    // navire orphelin : plus rien à livrer, on le libère
                    ship.autopilotOff();
                    f.ships.remove(b.ship);
                    f.setDirty();
                    continue;
                }
                // The position is copied every pass, so a later switch to simulation starts from
                // where the ship really was.
                b.x = ship.getX();
                b.y = ship.getY();
                b.z = ship.getZ();
                b.yaw = ship.getYRot();
                // A full NBT snapshot at most every 5 seconds limits the cost. Between snapshots
                // b.nbt may lag behind the live hold.
                if (now - b.snapMs > 5_000L) {
                    snapshot(ship, b);
                    b.snapMs = now;
                    f.setDirty();
                }
                // watchHold runs before drive, so a pause set by a theft in this pass already
                // holds the ship in this same pass.
                watchHold(server, ship, b, r, now);
                drive(server, lv, f, ship, b, r, now);
                maybeHide(lv, f, ship, b);
                continue;
            }
            // entité introuvable plusieurs passes de suite : on passe en simulation
            if (++b.missing >= 5) {
                b.virtual = true;
                b.lastMs = now;
                b.missing = 0;
                f.setDirty();
            }
        }

        // tournées sans navire engagé
        for (FreightRun r : runs.values()) {
            if (served.contains(r.id)) {
                continue;
            }
            if (r.phase == FreightRun.Phase.CHARGEMENT) {
                List<NavalVehicleEntity> ships = atQuay(lv, BlockPos.of(r.home));
                // The number of holds needed is the highest wagon index plus one. Wagons 0 and 2
                // need 3 holds, even if hold 1 is empty.
                int need = 0;
                for (FreightRun.Wagon w : r.wagons) {
                    need = Math.max(need, w.index + 1);
                }
                for (NavalVehicleEntity s : ships) {
                    if (holds(s) >= need) {
                        // The ship is bound right away, so when atQuay runs for the next run it
                        // sees this ship on an active run and skips it. No ship is bound twice in
                        // one pass.
                        bind(f, s, r);
                        break; // UN navire à la fois
                    }
                }
            } else {
                // A run past loading with no ship left moves forward on timers only, through lost.
                lost(server, r, now);
            }
        }
    }

    /** Engage un navire sur une tournée. */
    static void bind(FreightFleet f, NavalVehicleEntity s, FreightRun r) {
        // An existing entry is reused, so counters such as pauseUntil, cargoSeen and alertMs carry
        // over. The entry is forced back to live.
        FreightFleet.Bound b = f.ships.computeIfAbsent(s.getUUID(), k -> new FreightFleet.Bound());
        b.ship = s.getUUID();
        b.run = r.id;
        b.virtual = false;
        b.type = typeId(s);
        b.x = s.getX();
        b.y = s.getY();
        b.z = s.getZ();
        b.yaw = s.getYRot();
        snapshot(s, b);
        b.snapMs = System.currentTimeMillis();
        f.setDirty();
    }

    /** Sauvegarde NBT du navire (passagers compris). */
    static void snapshot(NavalVehicleEntity s, FreightFleet.Bound b) {
        CompoundTag t = new CompoundTag();
        // If the entity refuses to be saved, the previous snapshot is kept.
        if (s.saveAsPassenger(t)) {
            b.nbt = t;
        }
    }

    /**
     * Fait avancer une tournée sans navire : arrivée à l'échéance du trajet,
     * départ du quai à la fin de l'attente.
     */
    static void lost(MinecraftServer server, FreightRun r, long now) {
        // Nothing happens during the first 30 seconds after the leg starts. For example, with
        // legStart 0 and legEnd 120000, the ROUTE branch reports arrival on the first pass after
        // 120 s.
        if (now < r.legStart + PILLAGE_PAUSE_MS) {
            return;
        }
        switch (r.phase) {
            case ROUTE -> {
                if (now >= r.legEnd) {
                    FreightService.arrived(server, r.id, r.currentStop());
                }
            }
            case QUAI -> {
                // Runs marked auto never leave the quay from here. Manual runs leave once the
                // dwell time has passed.
                if (!r.auto && now >= r.dwellStart + FreightService.dwellMs()) {
                    FreightService.leave(server, r.id);
                }
            }
            case RETOUR -> {
                if (now >= r.legEnd) {
                    FreightService.arrived(server, r.id, r.home);
                }
            }
            default -> {
            }
        }
    }

    /** Pilote le vrai navire selon la phase de sa tournée. */
    static void drive(MinecraftServer server, ServerLevel lv, FreightFleet f,
                      NavalVehicleEntity ship, FreightFleet.Bound b, FreightRun r, long now) {
        String type = b.type;
        double rad = arriveRadius(type);
        // 0.06 blocks per tick counts as nearly stopped. This is stricter than the 0.15 used in
        // atQuay.
        boolean slow = ship.getDeltaMovement().horizontalDistance() < 0.06;
        switch (r.phase) {
            case ROUTE, RETOUR -> {
                if (now < b.pauseUntil) {
                    // pause après pillage ou abordage
                    ship.autopilotHold();
                    return;
                }
                long goal = r.phase == FreightRun.Phase.ROUTE ? r.currentStop() : r.home;
                BlockPos at = berth(lv, f, goal);
                double dist = Math.hypot(ship.getX() - at.getX(), ship.getZ() - at.getZ());
                // A player steering a manual run is not overridden. The arrival check below still
                // applies to ships a player is piloting.
                if (r.auto || ship.getControllingPassenger() == null) {
                    ship.autopilot(at.getX() + 0.5, at.getZ() + 0.5, Math.min(0.6, speed()), halfLen(type),
                            beam(type), isPeniche(type) ? 2.5F : 1.5F, isPeniche(type) ? 2 : 3);
                }
                // arrivé : assez près et presque à l'arrêt, ou très près
                if (dist <= rad && (slow || dist <= rad * 0.5)) {
                    ship.autopilotHold();
                    FreightService.arrived(server, r.id, goal);
                }
            }
            case QUAI -> {
                BlockPos at = berth(lv, f, r.currentStop());
                if (r.auto) {
                    ship.autopilotHold();
                    break;
                }
                // un navire piloté qui s'éloigne du quai quitte l'escale
                if (Math.hypot(ship.getX() - at.getX(), ship.getZ() - at.getZ()) > rad + 8.0) {
                    FreightService.leave(server, r.id);
                }
            }
            case CHARGEMENT, DECHARGE_RETOUR ->
                    ship.autopilotHold();
            default -> {
            }
        }
    }

    /** Distance au-delà de laquelle on archive un navire sans joueur proche. */
    static int hideDistance() {
        try {
            return NavalConfig.FRET_HIDE_DISTANCE.get();
        } catch (IllegalStateException notLoaded) {
            return 176;
        }
    }

    /** Portée des joueurs prise en compte avant de recréer un navire archivé. */
    static int showDistance() {
        try {
            return NavalConfig.FRET_SHOW_DISTANCE.get();
        } catch (IllegalStateException notLoaded) {
            return 96;
        }
    }

    /** Archive un navire vide resté loin de tout joueur pendant plusieurs passes. */
    static void maybeHide(ServerLevel lv, FreightFleet f, NavalVehicleEntity ship, FreightFleet.Bound b) {
        // Passengers, sinking or an active pillage pause reset the counter, so a ship is only
        // stored after 10 passes in a row that are all idle and far from players.
        if (!ship.getPassengers().isEmpty() || ship.isSinking() || System.currentTimeMillis() < b.pauseUntil) {
            b.hidden = 0;
            return;
        }
        double near = nearestPlayer(lv, ship.getX(), ship.getZ());
        if (near > hideDistance()) {
            if (++b.hidden >= 10) {
                virtualize(f, ship, b);
            }
        } else {
            b.hidden = 0;
        }
    }

    /** Retire l'entité en gardant son NBT et sa position. */
    static void virtualize(FreightFleet f, NavalVehicleEntity ship, FreightFleet.Bound b) {
        // The snapshot must be taken before discard, or the stored NBT would come from an older
        // pass.
        snapshot(ship, b);
        b.x = ship.getX();
        b.y = ship.getY();
        b.z = ship.getZ();
        b.yaw = ship.getYRot();
        b.virtual = true;
        b.hidden = 0;
        b.waiting = 0;
        b.lastMs = System.currentTimeMillis();
        f.setDirty();
        // discard removes the entity with a removal reason that does not save. Without this
        // marker, onLeave would treat that as destruction and mark the run lost.
        DISCARDING.add(ship.getUUID());
        ship.autopilotOff();
        ship.discard();
        DISCARDING.remove(ship.getUUID());
    }

    /**
     * Navire archivé : avance en ligne droite vers son but à la vitesse de
     * fret (divisée par le détour), puis tente de réapparaître.
     */
    static void simulate(MinecraftServer server, ServerLevel lv, FreightFleet f,
                         FreightFleet.Bound b, FreightRun r, long now) {
        // Elapsed milliseconds are capped at 6 hours, clamped at 0, and divided by 50 ms per tick.
        // For example, 1000 ms gives dt = 20 ticks.
        double dt = Math.max(0, Math.min(now - b.lastMs, 6 * 3_600_000L)) / 50.0; // ticks
        b.lastMs = now;
        if (r == null || (r.phase != FreightRun.Phase.ROUTE && r.phase != FreightRun.Phase.RETOUR)) {
            // A stored ship at a manual quay still leaves after the dwell time. When the run is
            // gone, the ship is spawned again and then dropped from the fleet.
            if (r != null && r.phase == FreightRun.Phase.QUAI && !r.auto
                    && now >= r.dwellStart + FreightService.dwellMs()) {
                FreightService.leave(server, r.id);
            }
            tryShow(lv, f, b, r == null);
            return;
        }
        long goal = r.phase == FreightRun.Phase.ROUTE ? r.currentStop() : r.home;
        BlockPos at = berth(lv, f, goal);
        double dx = at.getX() + 0.5 - b.x;
        double dz = at.getZ() + 0.5 - b.z;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double rad = arriveRadius(b.type);
        // Example: speed 0.2, detour 1.25 and dt 20 give a step of 3.2 blocks per pass.
        double step = speed() / detour() * dt;
        if (dist > 1e-3) {
            // The facing follows the Minecraft yaw convention, where 0° points to +Z. dx>0 with
            // dz=0 gives −90°.
            b.yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        }
        if (dist - step <= rad * 0.6) {
            // on s'arrête à distance du quai, pas dessus
            double k = dist <= 1e-3 ? 0 : Math.max(0.0, dist - rad * 0.6) / dist;
            b.x += dx * k;
            b.z += dz * k;
            FreightService.arrived(server, r.id, goal);
        } else {
            b.x += dx / dist * step;
            b.z += dz / dist * step;
        }
        f.setDirty();
        tryShow(lv, f, b, false);
    }

    /**
     * Recrée l'entité d'un navire archivé dans un point d'eau proche quand sa
     * position est active ; {@code release} le libère ensuite de la flotte.
     */
    static void tryShow(ServerLevel lv, FreightFleet f, FreightFleet.Bound b, boolean release) {
        // A respawn is only tried where entities tick. Elsewhere the wait counter resets.
        BlockPos here = BlockPos.containing(b.x, b.y, b.z);
        if (!lv.isPositionEntityTicking(here)) {
            b.waiting = 0;
            return;
        }
        b.waiting++;
        // un joueur proche : on attend, au plus 30 passes
        if (nearestPlayer(lv, b.x, b.z) < showDistance() && b.waiting < 30) {
            return;
        }
        int draft = isPeniche(b.type) ? 2 : 3;
        // With no navigable spot within 48 blocks, the ship stays stored and tries again next
        // pass.
        BlockPos w = findWater(lv, b.x, b.z, 48, draft);
        if (w == null) {
            return;
        }
        {
            Entity existing = lv.getEntity(b.ship);
            // If an entity with this UUID already exists, nothing is spawned. The entry is simply
            // marked live again below.
            if (existing == null) {
                CompoundTag t = b.nbt.copy();
                if (t.isEmpty()) {
                    // Dropping the entry leaves the run without a ship. The next pass either binds
                    // a new ship or moves it forward in lost.
                    f.ships.remove(b.ship); // RIEN à rendre : renvoie la tournée au pool
                    f.setDirty();
                    return;
                }
                float yaw = b.yaw;
                Entity e = EntityType.loadEntityRecursive(t, lv, x -> {
                    // The respawn drops 0.2 below the surface point, keeps the stored facing and
                    // starts with zero velocity.
                    x.moveTo(w.getX() + 0.5, w.getY() - 0.2, w.getZ() + 0.5, yaw, 0);
                    x.setDeltaMovement(Vec3.ZERO);
                    return x;
                });
                if (e == null) {
                    PaxNaval.LOGGER.warn("[fret] navire {} impossible a recreer : abandonne", b.ship);
                    f.ships.remove(b.ship);
                    f.setDirty();
                    return;
                }
                // The entry is still virtual here, so onJoin would cancel this spawn without the
                // SPAWNING marker.
                SPAWNING.add(b.ship);
                boolean ok = lv.tryAddFreshEntityWithPassengers(e);
                SPAWNING.remove(b.ship);
                if (!ok) {
                    return; // réessayé à la passe suivante
                }
            }
        }
        {
            b.virtual = false;
            b.waiting = 0;
            b.hidden = 0;
            b.missing = 0;
            if (release) {
                f.ships.remove(b.ship);
            }
            f.setDirty();
        }
    }

    /* ─────────────────────────── naufrage ─────────────────────────── */

    static void onLeave(EntityLeaveLevelEvent ev) {
        Entity e = ev.getEntity();
        // Client-side entities, other entity types and this class's own discards are ignored.
        if (e.level().isClientSide || !isFreighter(e) || DISCARDING.contains(e.getUUID())
                || !(e.level() instanceof ServerLevel sl)) {
            return;
        }
        FreightFleet f = FreightFleet.get(sl.getServer().overworld());
        FreightFleet.Bound b = f.ships.get(e.getUUID());
        if (b == null || b.virtual) {
            return;
        }
        Entity.RemovalReason why = e.getRemovalReason();
        // A removal that does not save, other than a dimension change, counts as destruction. A
        // ship already sinking was handled by onSinking, so it is not reported twice.
        if (why != null && !why.shouldSave() && why != Entity.RemovalReason.CHANGED_DIMENSION) {
            // supprimé pour de bon : traité comme une perte, sauf naufrage déjà pris en charge
            if (!((NavalVehicleEntity) e).isSinking()) {
                sunk(sl.getServer(), f, b, e, e.blockPosition(), "détruit");
            }
            return;
        }
        // simplement déchargé : on l'archive
        snapshot((NavalVehicleEntity) e, b);
        b.x = e.getX();
        b.y = e.getY();
        b.z = e.getZ();
        b.yaw = e.getYRot();
        b.virtual = true;
        b.lastMs = System.currentTimeMillis();
        f.setDirty();
    }

    /** Empêche un navire archivé de revenir hors de {@link #tryShow}. */
    static void onJoin(EntityJoinLevelEvent ev) {
        // Cancels a join by a ship whose entry is currently stored, so a saved copy loading back
        // cannot exist alongside the simulated one. Spawns made by tryShow are let through by
        // SPAWNING.
        Entity e = ev.getEntity();
        if (e.level().isClientSide || !isFreighter(e) || SPAWNING.contains(e.getUUID())
                || !(e.level() instanceof ServerLevel sl)) {
            return;
        }
        FreightFleet f = FreightFleet.get(sl.getServer().overworld());
        FreightFleet.Bound b = f.ships.get(e.getUUID());
        if (b == null) {
            return;
        }
        if (b.virtual) {
            ev.setCanceled(true);
        }
    }

    /**
     * Called through ShipHooks.SINK. Unbound or stored ships are ignored. Otherwise the autopilot
     * stops and the run is recorded as lost.
     */
    static void onSinking(NavalVehicleEntity ship) {
        if (!isFreighter(ship) || !(ship.level() instanceof ServerLevel sl)) {
            return;
        }
        FreightFleet f = FreightFleet.get(sl.getServer().overworld());
        FreightFleet.Bound b = f.ships.get(ship.getUUID());
        if (b == null || b.virtual) {
            return;
        }
        ship.autopilotOff();
        sunk(sl.getServer(), f, b, ship, ship.blockPosition(), "coulé");
    }

    /** Envoie un message aux membres connectés de la nation. */
    static void warnNation(MinecraftServer server, Nation n, Component c) {
        // Only online members receive the message. A missing nation sends nothing.
        if (n == null) {
            return;
        }
        for (UUID id : n.members.keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                p.sendSystemMessage(c);
            }
        }
    }

    /** Étranger = pas membre de la nation de la tournée. */
    static boolean stranger(MinecraftServer server, FreightRun r, ServerPlayer p) {
        // A run whose nation no longer exists makes every player a stranger.
        Nation n = NationData.get(server).byId(r.nation);
        return n == null || !n.isMember(p.getUUID());
    }

    /** Nombre d'objets de cette tournée à bord. */
    static int cargoIn(NavalVehicleEntity ship, UUID run) {
        // Only stacks tagged with this run's id are counted. Other items in the hold are ignored.
        int c = 0;
        for (int i = 0; i < ship.getContainerSize(); i++) {
            ItemStack st = ship.getItem(i);
            if (run.equals(FreightCargo.runOf(st))) c += st.getCount();
        }
        return c;
    }

    static String where(Entity e) {
        return "(" + e.getBlockX() + ", " + e.getBlockZ() + ")";
    }

    /** Un étranger ouvre la cale chargée : la tournée se met en pause et la nation est prévenue. */
    static void onOpened(NavalVehicleEntity ship, ServerPlayer player) {
        if (!isFreighter(ship) || !(ship.level() instanceof ServerLevel sl)) return;
        MinecraftServer server = sl.getServer();
        FreightFleet f = FreightFleet.get(server.overworld());
        FreightFleet.Bound b = f.ships.get(ship.getUUID());
        FreightRun r = b == null || b.run == null ? null
                : FreightService.run(NationData.get(server), b.run);
        // Acts only for a known, not-lost run whose cargo is loaded, opened by a non-member.
        if (r == null || r.lostAt > 0 || !FreightAccess.loaded(r) || !stranger(server, r, player)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Each opening renews the 30-second pause. The nation warning and log line are limited to
        // one per 30 seconds through alertMs.
        b.pauseUntil = now + PILLAGE_PAUSE_MS;
        if (now - b.alertMs > PILLAGE_PAUSE_MS) {
            b.alertMs = now;
            Nation owner = NationData.get(server).byId(r.nation);
            warnNation(server, owner, Msg.error("⚠ " + shipName(b.type)
                    + " de fret est abordé" + (isPeniche(b.type) ? "e" : "") + " en " + where(ship) + " : des pirates ouvrent la cale !"));
            PaxNaval.LOGGER.info("[fret] abordage de {} en {} par {}",
                    b.ship, where(ship), player.getGameProfile().getName());
        }
    }

    /**
     * Surveille la cale : hors des phases de chargement/déchargement, toute
     * baisse du fret compte comme un pillage, met la tournée en pause et
     * prévient la nation.
     */
    static void watchHold(MinecraftServer server, NavalVehicleEntity ship, FreightFleet.Bound b, FreightRun r, long now) {
        // Loading and unloading phases are exempt, so items leaving then are not counted as
        // stolen. cargoSeen is still updated in those phases, so cargo loaded there is not later
        // mistaken for a loss.
        boolean unloading = r.phase == FreightRun.Phase.QUAI
                || r.phase == FreightRun.Phase.DECHARGE_RETOUR
                || r.phase == FreightRun.Phase.CHARGEMENT;
        int c = cargoIn(ship, r.id);
        // Example: 64 items last pass and 40 now add 24 to stolen and pause the run for 30 s.
        if (!unloading && b.cargoSeen > c) {
            b.stolen += b.cargoSeen - c;
            b.pauseUntil = Math.max(b.pauseUntil, now + PILLAGE_PAUSE_MS);
        }
        b.cargoSeen = c;
        // Alerts once stolen is non-zero and either 10 s have passed since the last alert, or more
        // than 5 s have passed since the last theft renewed the pause. stolen is then reset, so
        // each message reports only what was taken since the previous one.
        if (b.stolen > 0 && (now - b.alertMs > PILLAGE_PAUSE_MS / 3
                || b.pauseUntil - now < PILLAGE_PAUSE_MS - 5_000L)) {
            b.alertMs = now;
            Nation owner = NationData.get(server).byId(r.nation);
            warnNation(server, owner, Msg.error("⚠ Pillage " + (isPeniche(b.type) ? "de la péniche" : "du cargo") + " de fret en " + where(ship)
                    + " : " + b.stolen + " objet" + (b.stolen > 1 ? "s" : "") + " emporté" + (b.stolen > 1 ? "s" : "")
                    + " (" + c + " encore à bord)."));
            PaxNaval.LOGGER.info("[fret] pillage de {} en {} : {} objets emportés, {} à bord",
                    b.ship, where(ship), b.stolen, c);
            b.stolen = 0;
        }
    }

    static void sunk(MinecraftServer server, FreightFleet f, FreightFleet.Bound b,
                      Entity ship, BlockPos where, String how) {
        // The entry is dropped first, so it is removed even when no run is bound.
        f.ships.remove(b.ship);
        f.setDirty();
        if (b.run == null) {
            return;
        }
        if (ship instanceof NavalVehicleEntity v) {
            // le fret de cette tournée disparaît avec le navire ; le reste de la cale est gardé
            int gone = 0;
            for (int i = 0; i < v.getContainerSize(); i++) {
                ItemStack st = v.getItem(i);
                // Only stacks tagged with this run are cleared. Other items stay in the hold.
                if (b.run.equals(FreightCargo.runOf(st))) {
                    gone += st.getCount();
                    v.setItem(i, ItemStack.EMPTY);
                }
            }
            PaxNaval.LOGGER.info("[fret] {} de la tournée {} {} en ({}, {}) : {} objets de la cale perdus",
                    shipName(b.type), b.run, how, where.getX(), where.getZ(), gone);
        }
        FreightService.lost(server, b.run, where, how);
    }

    /** Libellé d'épave d'une tournée perdue, sinon {@code null}. */
    public static String wreckLabel(UUID run) {
        // Returns null when there is no running server, the run is unknown, or it is not lost.
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        FreightRun r = s == null ? null : FreightService.run(NationData.get(s), run);
        return r != null && r.lostAt > 0 ? "⚠ " + r.lostReason : null;
    }

    /* ─────────────────────────── la cale ─────────────────────────── */

    static int slots() {
        return Config.get(Config.WAGON_SLOTS);
    }

    /**
     * Hold index i covers slots i·n to i·n+n−1. With n=27, index 1 is slots 27–53 and needs a
     * container of at least 54. A stored ship's hold is read from its NBT through SavedHold. A
     * live ship that is too small, removed or missing gives null.
     */
    static Container hold(ServerLevel level, FreightRun run, int index) {
        if (!enabled() || run == null) {
            return null;
        }
        ServerLevel lv = level.getServer().overworld();
        FreightFleet f = FreightFleet.get(lv);
        FreightFleet.Bound b = f.byRun(run.id);
        if (b == null) {
            return null;
        }
        int n = slots();
        // navire archivé : la cale est lue dans son NBT
        if (b.virtual) {
            return SavedHold.of(lv, f, b, index * n, n);
        }
        Entity e = lv.getEntity(b.ship);
        if (e instanceof NavalVehicleEntity v && !v.isRemoved() && (index + 1) * n <= v.getContainerSize()) {
            return new HoldSlice(v, index * n, n);
        }
        return null;
    }

    /** Motif du refus d'ouvrir la cale, sinon {@code null}. */
    static String denyOpen(NavalVehicleEntity ship, ServerPlayer player) {
        // A null result allows opening. Unbound ships and ships with no tagged cargo are never
        // refused.
        if (!isFreighter(ship) || !(ship.level() instanceof ServerLevel sl)) return null;
        FreightFleet.Bound b = FreightFleet.get(sl.getServer().overworld()).ships.get(ship.getUUID());
        FreightRun r = b == null || b.run == null ? null
                : FreightService.run(NationData.get(sl.getServer()), b.run);
        // navire non engagé : la tournée se déduit du fret à bord
        if (r == null) {
            // Takes the run of the first stack that carries a known run id.
            for (int i = 0; i < ship.getContainerSize() && r == null; i++) {
                UUID id = FreightCargo.runOf(ship.getItem(i));
                r = id == null ? null : FreightService.run(NationData.get(sl.getServer()), id);
            }
        }
        return r == null || FreightAccess.canOpen(player, r)
                ? null
                : FreightAccess.mode() == FreightAccess.Mode.PERSONNE
                ? "Cale scellée : fret en cours de livraison."
                : "Cale scellée : fret d'une autre nation en cours de livraison.";
    }

    static List<FreightFleet.Bound> bound(MinecraftServer server) {
        return new ArrayList<>(FreightFleet.get(server.overworld()).ships.values());
    }

    static List<Integer> capacities(ServerLevel level, BlockPos port) {
        // With the feature off, this returns Territoires' own hold layout: HOLDS holds of
        // WAGON_SLOTS slots each.
        if (!enabled()) {
            return Collections.nCopies(Config.get(Config.HOLDS), Config.get(Config.WAGON_SLOTS));
        }
        List<NavalVehicleEntity> ships = atQuay(level, port);
        // Uses the biggest idle ship at the quay. For example, 3 holds with 27 slots gives [27,
        // 27, 27]. With no ship, or a ship with no holds, the list is empty.
        return ships.isEmpty() || holds(ships.get(0)) == 0
                ? List.of()
                : Collections.nCopies(holds(ships.get(0)), Config.get(Config.WAGON_SLOTS));
    }
}
