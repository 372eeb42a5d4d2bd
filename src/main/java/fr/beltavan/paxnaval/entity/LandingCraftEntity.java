/*
 * Runs a naval vehicle with a bow ramp: while the ramp is fully open, it takes in nearby driven
 * vehicles, keeps them as saved entity tags in a grid of deck slots, and rebuilds them outside one
 * at a time on request. Each server tick, baseTick advances the ramp animation and slows the hull
 * while the ramp is down. Every fourth tick, baseTick also has tryAutoEmbark pick an approaching
 * vehicle and hand it to tryStow or tryStowIv, which check permission, size in units and a free
 * slot from findSlot before discarding the vehicle. The stowed list is the state shared by
 * stowing, unloading, release on destruction and save/load, and each change to it is followed by
 * syncView. syncView publishes a summary tag that clients turn into display entities in
 * getClientDummies.
 */
package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.OBB;

import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.compat.IvCompat;
import fr.beltavan.paxnaval.config.NavalConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class LandingCraftEntity extends NavalVehicleEntity {
    /**
     * Synced flag the client reads to animate the ramp; it is set by toggleRamp, on load and by
     * boatSelfTest.
     */
    private static final EntityDataAccessor<Boolean> RAMP_OPEN =
            SynchedEntityData.defineId(LandingCraftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced summary built by syncView, one view tag per stowed vehicle under "List", which
     * getClientDummies reads on the client.
     */
    private static final EntityDataAccessor<CompoundTag> CARGO_VIEW =
            SynchedEntityData.defineId(LandingCraftEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Ticks for a full ramp stroke: progress moves by 1/40 = 0.025 per tick, so going from 0 to 1
     * takes 40 ticks.
     */
    private static final float RAMP_TICKS = 40f;

    private final LandingCraftSpec spec;
    /**
     * Server-side cargo in embark order; each entry holds the vehicle's saved tag, its type id,
     * its units and its grid slot, and findSlot rebuilds occupancy from this list on every call.
     */
    private final List<StowedVehicle> stowed = new ArrayList<>();

    /**
     * Ramp animation value in [0, 1], plus its value from the previous tick so getRampProgress can
     * interpolate between ticks.
     */
    private float rampProgress;
    private float rampProgressO;

    /**
     * Maps a player's UUID to the tick until which notify stays silent for them.
     */
    private final Map<UUID, Integer> messageCooldown = new HashMap<>();

    /**
     * Client display cache, rebuilt only when the synced cargo tag is a different object from
     * clientDummiesKey.
     */
    private List<ClientDummy> clientDummies = List.of();
    private CompoundTag clientDummiesKey;

    /**
     * Display entity for one stowed vehicle, with the units and grid cell it occupies, taken from
     * the synced view.
     */
    public record ClientDummy(Entity entity, int units, int row, int col) {
    }

    public LandingCraftEntity(EntityType<?> type, Level level, LandingCraftSpec spec) {
        super(type, level);
        this.spec = spec;
    }

    public LandingCraftSpec getSpec() {
        return spec;
    }

    /**
     * Registers the ramp as closed and the cargo view as empty by default, before any save data is
     * read.
     */
    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RAMP_OPEN, false);
        builder.define(CARGO_VIEW, new CompoundTag());
    }

    public boolean isRampOpen() {
        return this.entityData.get(RAMP_OPEN);
    }

    public boolean isRampFullyOpen() {
        // The threshold sits below 1 so the check passes once the animation has practically
        // finished; baseTick clamps progress to exactly 1 in any case.
        return isRampOpen() && rampProgress >= 0.99f;
    }

    public float getRampProgress(float partialTick) {
        // Example: partialTick 0.5 while progress goes from 0.5 to 0.525 returns 0.5125.
        return Mth.lerp(partialTick, rampProgressO, rampProgress);
    }

    /**
     * Counts units, not vehicles, so a two-unit vehicle counts twice against spec.capacity() in
     * the messages.
     */
    public int getUsedSlots() {
        int total = 0;
        for (StowedVehicle stowedVehicle : stowed) {
            total += stowedVehicle.units();
        }
        return total;
    }

    /**
     * Builds a new tag on each call; Rev stamps the current tick so views built on different ticks
     * never compare equal, and the new object also makes getClientDummies rebuild.
     */
    private void syncView() {
        CompoundTag view = new CompoundTag();
        ListTag list = new ListTag();
        for (StowedVehicle stowedVehicle : stowed) {
            list.add(stowedVehicle.view());
        }
        view.put("List", list);
        view.putInt("Rev", this.tickCount);
        this.entityData.set(CARGO_VIEW, view);
    }

    /**
     * The ramp step runs on both sides so clients can animate; damping, embarking, cooldown purge
     * and self-tests run only on the server.
     */
    @Override
    public void baseTick() {
        super.baseTick();
        // The previous value is saved before stepping so the lerp has last tick's value; each step
        // is clamped so it never overshoots the target.
        this.rampProgressO = rampProgress;
        float target = isRampOpen() ? 1f : 0f;
        if (rampProgress < target) {
            rampProgress = Math.min(target, rampProgress + 1f / RAMP_TICKS);
        } else if (rampProgress > target) {
            rampProgress = Math.max(target, rampProgress - 1f / RAMP_TICKS);
        }

        if (!this.level().isClientSide) {
            // While the ramp is even slightly down, horizontal speed loses 20% per tick (1.0, then
            // 0.8, then 0.64); vertical motion is kept.
            if (rampProgress > 0.05f) {
                Vec3 motion = this.getDeltaMovement();
                this.setDeltaMovement(motion.x * 0.8, motion.y, motion.z * 0.8);
            }

            // Embarking needs a cargo capacity above zero and a fully open ramp, and the scan runs
            // only every fourth tick.
            if (spec.capacity() > 0 && isRampFullyOpen() && this.tickCount % 4 == 0) {
                tryAutoEmbark();
            }

            if (this.tickCount % 200 == 0) {
                // Removes only the entries whose silence tick has already passed.
                messageCooldown.entrySet().removeIf(entry -> entry.getValue() < this.tickCount);
            }

            // Each self-test runs only if its marker file existed when the class loaded.
            if (IV_TEST && IvCompat.loaded()) {
                ivSelfTest();
            }
            if (BOAT_TEST && acceptsBoats()) {
                boatSelfTest();
            }
        }
    }

    // --- Géométrie runtime (espace de coque → position monde) ---

    public Vec3 forward() {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0): the horizontal unit vector the hull
        // faces.
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
    }

    public Vec3 rampDir() {
        // Rampe : toujours vers la vraie proue. Si bowZ négatif, la proue est derrière.
        return spec.bowZ() < 0 ? forward().scale(-1) : forward();
    }

    /**
     * Deck-height point at spec.bowZ() along forward; the ramp starts here, and sounds and unload
     * distances are measured from it.
     */
    public Vec3 bowPoint() {
        return this.position().add(forward().scale(spec.bowZ())).add(0, spec.deckY(), 0);
    }

    /**
     * spec.slotLocal gives x as the lateral offset, y as height and z as distance along forward.
     * Right is forward turned in the horizontal plane, so forward (0, 0, 1) gives right (-1, 0,
     * 0).
     */
    public Vec3 slotWorld(int row, int col, int units) {
        double[] local = spec.slotLocal(row, col, units);
        Vec3 fwd = forward();
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        return this.position()
                .add(fwd.scale(local[2]))
                .add(right.scale(local[0]))
                .add(0, local[1], 0);
    }

    public boolean isDriver(Entity entity) {
        // Seat 0 counts as the driver; null is never one.
        return entity != null && getSeatIndex(entity) == 0;
    }

    public void toggleRamp(ServerPlayer player) {
        // Only flips the synced flag, and baseTick then animates the ramp; both sounds play at the
        // bow with no excluded player.
        boolean open = !isRampOpen();
        this.entityData.set(RAMP_OPEN, open);
        SoundEvent sound = open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE;
        this.level().playSound(null, bowPoint().x, bowPoint().y, bowPoint().z,
                sound, SoundSource.NEUTRAL, 2.0f, 0.5f);
        this.level().playSound(null, bowPoint().x, bowPoint().y, bowPoint().z,
                SoundEvents.PISTON_EXTEND, SoundSource.NEUTRAL, 1.5f, 0.5f);
        player.displayClientMessage(Component.translatable(open
                ? "message.paxnaval.ramp_open"
                : "message.paxnaval.ramp_closed").withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * Searches a box around the ramp tip, 10 blocks out horizontally (26 when boats are accepted)
     * and 5 vertically, then checks each candidate in ramp coordinates. The first vehicle that
     * passes every check goes to tryStow and the scan ends there, even if stowing is refused. IV
     * vehicles are tried only when no regular vehicle qualified.
     */
    private void tryAutoEmbark() {
        Vec3 fwd = rampDir();
        Vec3 bow = bowPoint();
        Vec3 tip = bow.add(fwd.scale(spec.rampLength()));
        boolean allowBoats = acceptsBoats();

        double horizontal = allowBoats ? 26.0 : 10.0;
        AABB box = new AABB(tip, tip).inflate(horizontal, 5.0, horizontal);

        // Naval vehicles are left out unless this craft accepts boats.
        for (VehicleEntity vehicle : this.level().getEntitiesOfClass(VehicleEntity.class, box,
                v -> v != this
                        && v.isAlive()
                        && (allowBoats || !(v instanceof NavalVehicleEntity)))) {
            // Skips carried vehicles, wrecks and vehicles already riding this craft; a vehicle
            // with no first passenger is skipped too, so only driven vehicles embark.
            if (vehicle.isPassenger() || vehicle.isWreck() || vehicle.getVehicle() == this) {
                continue;
            }
            Entity driver = vehicle.getFirstPassenger();
            if (driver == null) {
                continue;
            }

            // along is the distance from the bow in the ramp direction; lateral is the distance
            // from the ramp axis, since forward has unit length and the cross term gives that
            // distance.
            Vec3 rel = vehicle.position().subtract(bow);
            double along = rel.dot(fwd);
            double lateral = Math.abs(rel.x * fwd.z - rel.z * fwd.x);
            boolean isThisBoat = allowBoats && vehicle.getVehicleType() == VehicleType.BOAT;
            // Example: with a ramp 4 long, a car is accepted up to 11.5 blocks out; a boat 10 long
            // gets 4 + 7.5 + 5 = 16.5, and a half-width of at least 3.
            double margin = spec.rampLength() + 7.5 + (isThisBoat ? vehicleLength(vehicle) / 2.0 : 0.0);
            double width = isThisBoat ? Math.max(spec.entranceHalfWidth(), 3.0) : spec.entranceHalfWidth();
            if (along < -2.0 || along > margin || lateral > width || Math.abs(rel.y) > 4.0) {
                continue;
            }

            // A vehicle counts as approaching when its last-tick displacement or its velocity
            // points against the ramp direction, toward the hull; a stopped or departing vehicle
            // is ignored.
            Vec3 moved = vehicle.position().subtract(vehicle.xo, vehicle.yo, vehicle.zo);
            boolean approaching = moved.dot(fwd) < -0.01 || vehicle.getDeltaMovement().dot(fwd) < -0.02;
            if (!approaching) {
                continue;
            }

            tryStow(vehicle, driver);
            return;
        }

        // IV vehicles get the plain margins with no boat allowance, and only their last-tick
        // displacement decides whether they are approaching.
        if (IvCompat.loaded()) {
            for (Entity vehicle : this.level().getEntities(this, box, IvCompat::isVehicle)) {
                Entity driver = IvCompat.firstDriver(vehicle);
                if (driver == null) {
                    continue;
                }
                Vec3 rel = vehicle.position().subtract(bow);
                double along = rel.dot(fwd);
                double lateral = Math.abs(rel.x * fwd.z - rel.z * fwd.x);
                if (along < -2.0 || along > spec.rampLength() + 7.5
                        || lateral > spec.entranceHalfWidth() || Math.abs(rel.y) > 4.0) {
                    continue;
                }
                Vec3 moved = vehicle.position().subtract(vehicle.xo, vehicle.yo, vehicle.zo);
                if (moved.dot(fwd) < -0.01) {
                    tryStowIv(vehicle, driver);
                    return;
                }
            }
        }
    }

    // --- Véhicules IV (via IvCompat) ---

    private void tryStowIv(Entity vehicle, Entity driver) {
        // Follows the same steps as tryStow, but sizing comes from IvCompat.width and the tag
        // comes from IvCompat.save; if saving throws, the vehicle stays in the world and nothing
        // is stowed.
        String typeId = EntityType.getKey(vehicle.getType()).toString();
        if (NavalConfig.EMBARK_BLACKLIST.get().contains(typeId)) {
            notify(driver, "message.paxnaval.not_allowed", ChatFormatting.RED);
            return;
        }
        int units = unitsForWidth(IvCompat.width(vehicle));
        if (units == 0) {
            notify(driver, "message.paxnaval.too_big", ChatFormatting.RED);
            return;
        }
        int[] slot = findSlot(units);
        if (slot == null) {
            notify(driver, "message.paxnaval.full", ChatFormatting.RED);
            return;
        }

        // Riders are taken off before saving so the discarded vehicle carries none; they are
        // seated on this craft afterwards.
        List<Entity> passengers = IvCompat.riders(vehicle);
        for (Entity passenger : passengers) {
            passenger.stopRiding();
        }
        CompoundTag data;
        try {
            data = IvCompat.save(vehicle);
        } catch (Throwable t) {
            IvCompat.warn("sauvegarde du vehicule impossible", t);
            return;
        }
        vehicle.discard();
        stowed.add(new StowedVehicle(data, typeId, units, slot[0], slot[1]));
        syncView();

        // Riders who cannot sit aboard are teleported to 0.2 above their vehicle's slot on the
        // deck.
        Vec3 deck = slotWorld(slot[0], slot[1], units).add(0, 0.2, 0);
        for (Entity passenger : passengers) {
            if (!passenger.startRiding(this)) {
                passenger.teleportTo(deck.x, deck.y, deck.z);
            }
        }
        this.level().playSound(null, deck.x, deck.y, deck.z, SoundEvents.ANVIL_PLACE,
                SoundSource.NEUTRAL, 0.6f, 0.6f);
        Component msg = Component.translatable("message.paxnaval.embarked",
                vehicle.getDisplayName(), getUsedSlots(), spec.capacity()).withStyle(ChatFormatting.GREEN);
        for (Entity passenger : passengers) {
            if (passenger instanceof Player player) {
                player.displayClientMessage(msg, true);
            }
        }
        // The pilot gets the message separately only if they were not one of the vehicle's riders,
        // so nobody sees it twice.
        Entity pilot = this.getFirstPassenger();
        if (pilot instanceof Player player && !passengers.contains(pilot)) {
            player.displayClientMessage(msg, true);
        }
    }

    /**
     * True only if a file with this name exists in the working directory when the class loads.
     */
    private static final boolean IV_TEST = Files.exists(Path.of("paxnaval_ivtest"));

    /**
     * On tick 200, stows the first IV vehicle within 80 blocks with a null driver, so notify stays
     * silent. On tick 300, rebuilds the first stowed entry 12 blocks above the hull. On tick 420,
     * logs the IV vehicles nearby.
     */
    private void ivSelfTest() {
        if (this.tickCount == 200) {
            List<Entity> found = this.level().getEntities(this, this.getBoundingBox().inflate(80.0),
                    IvCompat::isVehicle);
            PaxNaval.LOGGER.info("[ivtest] {} vehicule(s) IV a proximite", found.size());
            for (Entity vehicle : found) {
                PaxNaval.LOGGER.info("[ivtest] rangement de {} largeur={} type={}",
                        vehicle.getName().getString(), IvCompat.width(vehicle),
                        EntityType.getKey(vehicle.getType()));
                tryStowIv(vehicle, null);
                break;
            }
            PaxNaval.LOGGER.info("[ivtest] soute : {} vehicule(s), {} place(s) prise(s)",
                    stowed.size(), getUsedSlots());
        } else if (this.tickCount == 300 && !stowed.isEmpty()) {
            StowedVehicle stowedVehicle = stowed.get(0);
            Vec3 place = this.position().add(0, 12, 0);
            Optional<Entity> recreated = EntityType.create(
                    IvCompat.placed(stowedVehicle.data(), place, exitYaw()),
                    this.level());
            PaxNaval.LOGGER.info("[ivtest] recreation : {}", recreated.isPresent());
            recreated.ifPresent(entity -> {
                entity.moveTo(place.x, place.y, place.z, exitYaw(), 0f);
                this.level().addFreshEntity(entity);
                stowed.remove(stowedVehicle);
                syncView();
            });
        } else if (this.tickCount == 420) {
            for (Entity vehicle : this.level().getEntities(this, this.getBoundingBox().inflate(80.0),
                    IvCompat::isVehicle)) {
                PaxNaval.LOGGER.info("[ivtest] apres debarquement : {} en {} (vehicule restaure = {})",
                        vehicle.getName().getString(), vehicle.position(),
                        IvCompat.wrapped(vehicle) != null);
            }
            PaxNaval.LOGGER.info("[ivtest] FIN");
        }
    }

    private float exitYaw() {
        // Adds 180 degrees when the bow lies at negative z, so unloaded vehicles face outward
        // along rampDir.
        return this.getYRot() + (spec.bowZ() < 0 ? 180f : 0f);
    }

    /**
     * Refuses blacklisted ids and boats; airplane, helicopter, drone and airship types pass only
     * when ALLOW_AIRCRAFT is on.
     */
    protected boolean isAllowed(VehicleEntity vehicle) {
        String id = EntityType.getKey(vehicle.getType()).toString();
        if (NavalConfig.EMBARK_BLACKLIST.get().contains(id)) {
            return false;
        }
        VehicleType type = vehicle.getVehicleType();
        if (type == VehicleType.BOAT) {
            return false;
        }
        if (NavalConfig.ALLOW_AIRCRAFT.get()) {
            return true;
        }
        return type != VehicleType.AIRPLANE && type != VehicleType.HELICOPTER
                && type != VehicleType.DRONE && type != VehicleType.AIRSHIP;
    }

    /**
     * When true, tryAutoEmbark widens its search and admits naval vehicles, and unitsFor sizes
     * boats by length.
     */
    protected boolean acceptsBoats() {
        return false;
    }

    /**
     * Projects every OBB corner onto the vehicle's horizontal facing axis and takes the spread. If
     * no corner is read or reading throws, the bounding-box width is used, and the result is never
     * below that width. Example: corners at -3 and 4 along the axis with width 2 give 7.
     */
    public static double vehicleLength(VehicleEntity vehicle) {
        float yaw = vehicle.getYRot() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        try {
            for (OBB obb : vehicle.getOBBs()) {
                for (Vector3d corner : obb.getVertices()) {
                    double d = corner.x * fx + corner.z * fz;
                    min = Math.min(min, d);
                    max = Math.max(max, d);
                }
            }
        } catch (Throwable ignored) {
        }
        // min stays above max only when no corner was seen.
        if (min > max) {
            return vehicle.getBbWidth();
        }
        return Math.max(vehicle.getBbWidth(), max - min);
    }

    private int unitsFor(VehicleEntity vehicle) {
        // Boats take whole rows: their width must fit across all columns (0.05 tolerance), and
        // their length minus 0.5 is divided by the cell length and rounded up. Example: length
        // 10.5, cell 5 and 2 columns give 2 rows and 4 units. A single-row boat takes 1 unit, or
        // every column if it is wider than one cell.
        if (acceptsBoats() && vehicle.getVehicleType() == VehicleType.BOAT) {
            double width = vehicle.getBbWidth();
            if (width > spec.cols() * spec.cellWidth() + 0.05) {
                return 0;
            }
            int rows = Math.max(1, (int) Math.ceil((vehicleLength(vehicle) - 0.5) / spec.cellLength()));
            if (rows > spec.rows()) {
                return 0;
            }
            int cols = width > spec.cellWidth() ? spec.cols() : 1;
            return rows <= 1 ? cols : rows * spec.cols();
        }
        return unitsForWidth(vehicle.getBbWidth());
    }

    /**
     * Returns 0 when the vehicle is too wide; at or above the heavy width a vehicle needs 2 units.
     * On a one-column deck a heavy vehicle still gets 1 unit.
     */
    private int unitsForWidth(double width) {
        if (width > spec.maxVehicleWidth().getAsDouble()) {
            return 0;
        }
        int units = width >= NavalConfig.HEAVY_VEHICLE_WIDTH.get() ? 2 : 1;
        if (units <= spec.cols()) {
            return units;
        }
        return spec.cols() == 1 && width <= spec.maxVehicleWidth().getAsDouble() ? 1 : 0;
    }

    /**
     * Marks occupied cells from the stowed list, then scans from row 0 for the first row where the
     * new span fits, and returns {row, col} or null. Entries with at least cols units block every
     * column of their spanned rows; the others block their own column in each spanned row.
     */
    @Nullable
    private int[] findSlot(int units) {
        int rows = spec.rows();
        int cols = spec.cols();
        boolean[][] used = new boolean[rows][cols];
        for (StowedVehicle stowedVehicle : stowed) {
            int span = spec.span(stowedVehicle.units());
            for (int rr = stowedVehicle.row(); rr < Math.min(rows, stowedVehicle.row() + span); rr++) {
                if (stowedVehicle.units() >= cols) {
                    for (int c = 0; c < cols; c++) {
                        used[rr][c] = true;
                    }
                } else {
                    used[rr][stowedVehicle.col()] = true;
                }
            }
        }

        int span = spec.span(units);
        for (int r = 0; r + span <= rows; r++) {
            // A narrow vehicle takes the first free column of row r; a full-width vehicle needs
            // every cell of rows r to r+span-1 free and starts at column 0. Example: with 2
            // columns and row 0 column 0 taken, a 1-unit car gets {0, 1}.
            if (units < cols) {
                for (int c = 0; c < cols; c++) {
                    if (!used[r][c]) {
                        return new int[]{r, c};
                    }
                }
            } else {
                boolean free = true;
                for (int rr = r; rr < r + span; rr++) {
                    for (int c = 0; c < cols; c++) {
                        free &= !used[rr][c];
                    }
                }
                if (free) {
                    return new int[]{r, 0};
                }
            }
        }
        return null;
    }

    /**
     * Null and non-player targets get nothing; each player gets at most one message per 40 ticks,
     * so the embark scan every 4 ticks does not repeat a refusal every scan.
     */
    private void notify(Entity target, String key, ChatFormatting color, Object... args) {
        if (!(target instanceof ServerPlayer serverPlayer)) {
            return;
        }
        Integer until = messageCooldown.get(serverPlayer.getUUID());
        if (until == null || until <= this.tickCount) {
            messageCooldown.put(serverPlayer.getUUID(), this.tickCount + 40);
            serverPlayer.displayClientMessage(Component.translatable(key, args).withStyle(color), true);
        }
    }

    private void tryStow(VehicleEntity vehicle, Entity driver) {
        // Every refusal happens before anything changes, so a refused vehicle stays intact and in
        // place.
        if (!isAllowed(vehicle)) {
            notify(driver, "message.paxnaval.not_allowed", ChatFormatting.RED);
            return;
        }
        int units = unitsFor(vehicle);
        if (units == 0) {
            notify(driver, "message.paxnaval.too_big", ChatFormatting.RED);
            return;
        }
        int[] slot = findSlot(units);
        if (slot == null) {
            notify(driver, "message.paxnaval.full", ChatFormatting.RED);
            return;
        }

        // The riders are copied out first so they can be seated again after the vehicle is gone.
        List<Entity> passengers = new ArrayList<>(vehicle.getPassengers());
        vehicle.ejectPassengers();

        String typeId = EntityType.getKey(vehicle.getType()).toString();
        CompoundTag data = new CompoundTag();
        // "id" is written because EntityType.create reads the type from it; Passengers is removed
        // so a rebuilt vehicle comes back with no riders.
        data.putString("id", typeId);
        vehicle.saveWithoutId(data);
        data.remove("Passengers");
        // The vehicle is discarded only after it has been saved; from here on the tag stands in
        // the cargo list for it.
        vehicle.discard();

        stowed.add(new StowedVehicle(data, typeId, units, slot[0], slot[1]));
        syncView();

        Vec3 deck = slotWorld(slot[0], slot[1], units).add(0, 0.2, 0);
        for (Entity passenger : passengers) {
            if (!passenger.startRiding(this)) {
                passenger.teleportTo(deck.x, deck.y, deck.z);
            }
        }
        this.level().playSound(null, deck.x, deck.y, deck.z, SoundEvents.ANVIL_PLACE,
                SoundSource.NEUTRAL, 0.6f, 0.6f);

        Component name = vehicle.getDisplayName();
        Component msg = Component.translatable("message.paxnaval.embarked",
                name, getUsedSlots(), spec.capacity()).withStyle(ChatFormatting.GREEN);
        for (Entity passenger : passengers) {
            if (passenger instanceof Player player) {
                player.displayClientMessage(msg, true);
            }
        }
        Entity pilot = this.getFirstPassenger();
        if (pilot instanceof Player player && !passengers.contains(pilot)) {
            player.displayClientMessage(msg, true);
        }
    }

    /**
     * Needs a fully open ramp; a craft with zero capacity ignores the request without a message.
     * Otherwise the player sees the result of one unload in the action bar.
     */
    public void unloadNext(ServerPlayer player) {
        if (!isRampFullyOpen()) {
            player.displayClientMessage(Component.translatable("message.paxnaval.ramp_needed")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (spec.capacity() == 0) {
            return;
        }
        if (stowed.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.paxnaval.empty")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        player.displayClientMessage(unloadOne(), true);
    }

    /**
     * Picks the entry in the highest row, taking the lowest column within that row, and computes a
     * drop point along the ramp. It checks ground, water and free space, and only adds the entity
     * and removes the entry when every check passes. Every refusal leaves the cargo unchanged.
     */
    private Component unloadOne() {
        StowedVehicle next = stowed.get(0);
        for (StowedVehicle stowedVehicle : stowed) {
            boolean later = stowedVehicle.row() > next.row()
                    || (stowedVehicle.row() == next.row() && stowedVehicle.col() < next.col());
            if (later) {
                next = stowedVehicle;
            }
        }

        Vec3 fwd = rampDir();
        int span = spec.span(next.units());
        // Multi-row vehicles clear half their length plus 3: ramp 4, span 2 and cell 5 give 4 + 5
        // + 3 = 12. Single-row vehicles go 5 blocks past the ramp, or 6.5 if they take 2 units.
        double dist = span > 1
                ? spec.rampLength() + span * spec.cellLength() / 2.0 + 3.0
                : spec.rampLength() + (next.units() >= 2 ? 6.5 : 5.0);
        Vec3 target = bowPoint().add(fwd.scale(dist));

        // null means no block was found in range under the point; NaN means fluid was met first
        // and is treated as water.
        Double groundY = findGround(target, bowPoint().y);
        if (groundY == null) {
            return Component.translatable("message.paxnaval.no_ground").withStyle(ChatFormatting.RED);
        }
        boolean water = groundY.isNaN();
        double y = water ? bowPoint().y : groundY;

        boolean iv = IvCompat.isIvType(next.typeId());
        // IV tags get the position and yaw set through IvCompat.placed; other tags are copied so
        // the stored tag stays untouched if the unload is refused.
        CompoundTag tag = iv
                ? IvCompat.placed(next.data(),
                new Vec3(target.x, y + 0.1, target.z), exitYaw())
                : next.data().copy();

        // An entry whose tag no longer builds an entity is dropped, so it cannot block the cargo
        // list for good.
        Optional<Entity> created = EntityType.create(tag, this.level());
        if (created.isEmpty()) {
            PaxNaval.LOGGER.warn(
                    "Impossible de recreer le vehicule embarque {} : il est retire de la soute", next.typeId());
            stowed.remove(next);
            syncView();
            return Component.translatable("message.paxnaval.empty").withStyle(ChatFormatting.GRAY);
        }

        Entity e = created.get();
        boolean boat = e instanceof VehicleEntity vehicle
                && vehicle.getVehicleType() == VehicleType.BOAT;

        // Boats need water, float at the water surface and need a clear zone with half-size
        // max(span × cell length, 4) / 2 + 1, for example 6 for span 2 and cell 5.
        if (boat) {
            if (!water) {
                return Component.translatable("message.paxnaval.need_water").withStyle(ChatFormatting.RED);
            }
            y = waterSurface(target, bowPoint().y);
            double half = Math.max(span * spec.cellLength(), 4.0) / 2.0 + 1.0;
            AABB zone = new AABB(target.x - half, y - 2.0, target.z - half,
                    target.x + half, y + 4.0, target.z + half);
            if (!level().getEntitiesOfClass(VehicleEntity.class, zone,
                    other -> other != this && other.isAlive() && !other.isPassenger()).isEmpty()) {
                return Component.translatable("message.paxnaval.blocked").withStyle(ChatFormatting.RED);
            }
        }

        // Over water, non-amphibious vehicles and every IV vehicle are refused.
        boolean amphibious = e instanceof VehicleEntity av && (av.isAmphibious() || boat);
        if (water && (!amphibious || iv)) {
            return Component.translatable("message.paxnaval.too_deep").withStyle(ChatFormatting.RED);
        }

        e.moveTo(target.x, y, target.z, exitYaw(), 0f);
        e.setDeltaMovement(Vec3.ZERO);

        // IV vehicles are tested with a fixed 2 × 1.8 × 2 box above the point. Other vehicles use
        // their own box shrunk by 0.2 and lifted 0.1, so touching the ground does not count as a
        // collision.
        AABB check = iv
                ? new AABB(target.x - 1, y + 0.2, target.z - 1, target.x + 1, y + 2.0, target.z + 1)
                : e.getBoundingBox().deflate(0.2).move(0, 0.1, 0);
        if (this.level().getBlockCollisions(e, check).iterator().hasNext()) {
            return Component.translatable("message.paxnaval.blocked").withStyle(ChatFormatting.RED);
        }

        this.level().addFreshEntity(e);
        stowed.remove(next);
        syncView();
        this.level().playSound(null, target.x, y, target.z,
                boat ? SoundEvents.GENERIC_SPLASH : SoundEvents.ANVIL_LAND, SoundSource.NEUTRAL, 0.5f, 0.6f);
        return Component.translatable("message.paxnaval.unloaded", e.getDisplayName(), getUsedSlots(), spec.capacity())
                .withStyle(ChatFormatting.GREEN);
    }

    /**
     * Same marker-file switch as IV_TEST.
     */
    private static final boolean BOAT_TEST = Files.exists(Path.of("paxnaval_boattest"));

    /**
     * On tick 200, forces the ramp open, stows every boat within 120 blocks except carriers, and
     * logs the layout. On tick 300, unloads until a call leaves the count unchanged, which ends
     * the loop on the first refusal. On tick 420, logs the boats' positions.
     */
    private void boatSelfTest() {
        if (this.tickCount == 200) {
            this.entityData.set(RAMP_OPEN, true);
            this.rampProgress = 1f;
            this.rampProgressO = 1f;
            List<VehicleEntity> boats = this.level().getEntitiesOfClass(VehicleEntity.class,
                    this.getBoundingBox().inflate(120.0),
                    vehicle -> vehicle != this && vehicle.isAlive()
                            && vehicle.getVehicleType() == VehicleType.BOAT
                            && !(vehicle instanceof CarrierEntity));
            for (VehicleEntity vehicle : boats) {
                PaxNaval.LOGGER.info("[boattest] {} largeur={} longueur={} unites={}",
                        EntityType.getKey(vehicle.getType()), vehicle.getBbWidth(),
                        String.format("%.1f", vehicleLength(vehicle)), unitsFor(vehicle));
                tryStow(vehicle, null);
            }
            StringBuilder sb = new StringBuilder();
            for (StowedVehicle stowedVehicle : stowed) {
                sb.append(stowedVehicle.typeId()).append(" rangee ").append(stowedVehicle.row())
                        .append("+").append(spec.span(stowedVehicle.units()))
                        .append(" file ").append(stowedVehicle.col()).append("; ");
            }
            PaxNaval.LOGGER.info("[boattest] radier : {} embarcation(s), {}/{} places : {}",
                    stowed.size(), getUsedSlots(), spec.capacity(), sb);
        } else if (this.tickCount == 300) {
            while (!stowed.isEmpty()) {
                int before = stowed.size();
                Component result = unloadOne();
                PaxNaval.LOGGER.info("[boattest] remise a l'eau : {}", result.getString());
                if (stowed.size() == before) {
                    break;
                }
            }
        } else if (this.tickCount == 420) {
            for (VehicleEntity vehicle : this.level().getEntitiesOfClass(VehicleEntity.class,
                    this.getBoundingBox().inflate(120.0),
                    other -> other != this && other.getVehicleType() == VehicleType.BOAT)) {
                PaxNaval.LOGGER.info("[boattest] apres : {} en {}",
                        EntityType.getKey(vehicle.getType()), vehicle.position());
            }
            PaxNaval.LOGGER.info("[boattest] FIN");
        }
    }

    /**
     * Scans the target column from 4 above to 12 below refY; the first fluid block gives its y +
     * 0.9, and finding none falls back to refY. Example: refY 62.3 with fluid at 61 gives 61.9.
     */
    private double waterSurface(Vec3 target, double refY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = Mth.floor(target.x);
        int z = Mth.floor(target.z);
        for (int yy = Mth.floor(refY) + 4; yy >= Mth.floor(refY) - 12; yy--) {
            cursor.set(x, yy, z);
            if (!level().getBlockState(cursor).getFluidState().isEmpty()) {
                return yy + 0.9;
            }
        }
        return refY;
    }

    /**
     * Scans from 4 above to 6 below refY. Fluid met before any solid returns NaN, and a solid
     * block returns the top of its collision shape: a full block at 60 gives 61.0 and a bottom
     * slab gives 60.5. Finding nothing returns null.
     */
    @Nullable
    private Double findGround(Vec3 target, double refY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = Mth.floor(target.x);
        int z = Mth.floor(target.z);
        int top = Mth.floor(refY) + 4;
        int bottom = Mth.floor(refY) - 6;
        for (int yy = top; yy >= bottom; yy--) {
            cursor.set(x, yy, z);
            BlockState state = this.level().getBlockState(cursor);
            if (!state.getFluidState().isEmpty()) {
                return Double.NaN;
            }
            if (!state.getCollisionShape(this.level(), cursor).isEmpty()) {
                return yy + state.getCollisionShape(this.level(), cursor).max(Direction.Axis.Y);
            }
        }
        return null;
    }

    /**
     * With the ramp past 0.9, riders step off 1.5 beyond the ramp tip at ground height, or at deck
     * height over water or with no ground; otherwise the inherited location is used.
     */
    @Override
    @NotNull
    public Vec3 getDismountLocationForPassenger(@NotNull LivingEntity passenger) {
        if (isRampOpen() && rampProgress > 0.9f) {
            Vec3 tip = bowPoint().add(rampDir().scale(spec.rampLength() + 1.5));
            Double groundY = findGround(tip, bowPoint().y);
            double y = groundY == null || groundY.isNaN() ? bowPoint().y : groundY;
            return new Vec3(tip.x, y, tip.z);
        }
        return super.getDismountLocationForPassenger(passenger);
    }

    @Override
    protected void onStartSinking() {
        releaseAll();
    }

    /**
     * Rebuilds each entry 0.5 above its deck slot, facing the hull's yaw, iterating a copy while
     * the list is emptied afterward. Entries that fail to build are lost with the rest when the
     * list is cleared. Does nothing on the client.
     */
    private void releaseAll() {
        if (this.level().isClientSide || stowed.isEmpty()) {
            return;
        }
        for (StowedVehicle stowedVehicle : new ArrayList<>(stowed)) {
            Vec3 pos = slotWorld(stowedVehicle.row(), stowedVehicle.col(), stowedVehicle.units());
            CompoundTag tag = IvCompat.isIvType(stowedVehicle.typeId())
                    ? IvCompat.placed(stowedVehicle.data(), pos.add(0, 0.5, 0), this.getYRot())
                    : stowedVehicle.data().copy();
            Optional<Entity> created = EntityType.create(tag, this.level());
            created.ifPresent(entity -> {
                entity.moveTo(pos.x, pos.y + 0.5, pos.z, this.getYRot(), 0f);
                entity.setDeltaMovement(Vec3.ZERO);
                this.level().addFreshEntity(entity);
            });
        }
        stowed.clear();
        syncView();
    }

    /**
     * Release is skipped while sinking because onStartSinking has already run it; releaseAll also
     * returns at once on an empty list.
     */
    @Override
    public void destroy() {
        if (!isSinking()) {
            releaseAll();
        }
        super.destroy();
    }

    /**
     * Only the KILLED removal reason releases cargo; other reasons leave the stowed list as it is.
     */
    @Override
    public void remove(@NotNull RemovalReason reason) {
        if (reason == RemovalReason.KILLED) {
            releaseAll();
        }
        super.remove(reason);
    }

    /**
     * Writes the ramp flag and each stowed entry's save tag under Pax-prefixed keys.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("PaxRampOpen", isRampOpen());
        ListTag list = new ListTag();
        for (StowedVehicle stowedVehicle : stowed) {
            list.add(stowedVehicle.save());
        }
        compound.put("PaxStowed", list);
    }

    /**
     * Ramp progress jumps straight to 0 or 1 so a loaded craft does not replay the animation; the
     * cargo list is rebuilt and published again.
     */
    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        boolean open = compound.getBoolean("PaxRampOpen");
        this.entityData.set(RAMP_OPEN, open);
        this.rampProgress = this.rampProgressO = open ? 1f : 0f;
        stowed.clear();
        // Entries of any type other than compound are not read.
        ListTag list = compound.getList("PaxStowed", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            stowed.add(StowedVehicle.load(list.getCompound(i)));
        }
        syncView();
    }

    /**
     * Rebuilds when the synced tag is a new object, compared by identity rather than content. IV
     * entries and unknown type ids are skipped, and any exception is logged at debug so one bad
     * entry does not stop the rest. The dummies are created but not added to the level.
     */
    public List<ClientDummy> getClientDummies() {
        CompoundTag view = this.entityData.get(CARGO_VIEW);
        if (view != clientDummiesKey) {
            clientDummiesKey = view;
            List<ClientDummy> built = new ArrayList<>();
            ListTag list = view.getList("List", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                if (IvCompat.isIvType(t.getString("Type"))) {
                    continue;
                }
                try {
                    EntityType.byString(t.getString("Type")).ifPresent(type -> {
                        Entity dummy = type.create(this.level());
                        if (dummy != null) {
                            built.add(new ClientDummy(dummy, t.getInt("Units"), t.getInt("Row"), t.getInt("Col")));
                        }
                    });
                } catch (Throwable ex) {
                    PaxNaval.LOGGER.debug("Affichage impossible pour {}", t.getString("Type"), ex);
                }
            }
            this.clientDummies = built;
        }
        return this.clientDummies;
    }
}
