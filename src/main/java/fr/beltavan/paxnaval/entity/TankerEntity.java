package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.OBB;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4d;
import org.joml.Vector4d;

/**
 * Petrolier ravitailleur — bateau de soutien non arme.
 *
 * La citerne est remplie a partir du combustible mis dans la soute (seaux de lave, blocs de charbon,
 * batons de blaze, charbon, blocs d'algues sechees) et alimente aussi le propre moteur du petrolier.
 * H lance le ravitaillement a la mer : quatre postes servent chacun le vehicule le plus proche qui
 * manque d'energie. K descend ou hisse les echelles de coupee (ordre du commandant).
 */
public class TankerEntity extends NavalVehicleEntity {

    /** Capacite de la citerne (FE). */
    public static final int CAPACITY = 60_000_000;
    /** FE pompes par poste et par tick. */
    public static final int RATE = 25_000;
    /** Portee des postes de ravitaillement (blocs). */
    public static final double RANGE = 26.0;
    /** Nombre d'OBB de l'echelle de coupee, en fin de liste des OBB de la coque. */
    public static final int LADDER_OBBS = 16;
    /** Postes de ravitaillement, en coordonnees locales : deux par bord, a l'avant et a l'arriere. */
    public static final Vec3[] STATIONS = {
            new Vec3( 6.625, 10.02, 14.375), new Vec3(-6.625, 10.02, 14.375),
            new Vec3( 6.625, 10.02, -2.50), new Vec3(-6.625, 10.02, -2.50),
    };

    private static final EntityDataAccessor<Integer> FUEL = SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RAS = SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.BOOLEAN);
    /** is the gangway deployed? (from the bridge) */
    private static final EntityDataAccessor<Boolean> LADDER_DOWN = SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.BOOLEAN);
    /** cible assignee a chaque poste (entity id, -1 = aucune). */
    @SuppressWarnings("unchecked")
    private static final EntityDataAccessor<Integer>[] TARGET = new EntityDataAccessor[]{
            SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(TankerEntity.class, EntityDataSerializers.INT)};
    /** gangway extension (0 retracted -> 1 deployed), driven by the synced flag and eased each tick */
    private float ladder = 1f, ladderO = 1f;

    private int delivered; // total FE delivered during the current refuelling

    public TankerEntity(EntityType<? extends TankerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new tanker starts half full: 30 M of 60 M FE.
        builder.define(FUEL, 30_000_000);
        builder.define(RAS, false);
        // Starts lowered, matching the initial value 1 of ladder and ladderO.
        builder.define(LADDER_DOWN, true);
        for (EntityDataAccessor<Integer> t : TARGET) builder.define(t, -1);
    }

    public int getFuel() {
        return entityData.get(FUEL);
    }

    private void setFuel(int f) {
        // Every write is clamped to 0..CAPACITY, including values read from save data.
        entityData.set(FUEL, Math.max(0, Math.min(CAPACITY, f)));
    }

    public boolean isRefuelling() {
        return entityData.get(RAS);
    }

    /**
     * i must be 0..3, one per entry of STATIONS.
     */
    public int target(int i) {
        return entityData.get(TARGET[i]);
    }

    /** poste de ravitaillement #i en coordonnees monde, suit le roulis/tangage de la coque */
    public Vec3 station(int i, float partial) {
        Vec3 l = STATIONS[i];
        Matrix4d m = getVehicleTransform(partial);
        Vector4d v = transformPosition(m, l.x, l.y, l.z);
        return new Vec3(v.x, v.y, v.z);
    }

    private static void say(ServerPlayer p, String msg, ChatFormatting c) {
        p.displayClientMessage(Component.literal(msg).withStyle(c), true);
    }

    private static String mfe(int fe) {
        // 30 000 000 FE gives "30.0 M FE".
        return String.format("%.1f M FE", fe / 1_000_000.0);
    }

    // --- ECHELLES DE COUPEE (K) : ordre reserve au commandant ---
    public boolean isLadderDown() {
        return entityData.get(LADDER_DOWN);
    }

    /** extension 0 (retractee) -> 1 (descendue), interpolee entre deux ticks */
    public float getLadderProgress(float partial) {
        return ladderO + (ladder - ladderO) * partial;
    }

    public void toggleLadder(ServerPlayer player) {
        // Only the first passenger (the commander) may toggle the ladders, whereas any passenger
        // may toggle refuelling.
        if (getFirstPassenger() != player) {
            say(player, "Echelles de coupee : ordre reserve au commandant (passerelle).", ChatFormatting.GRAY);
            return;
        }
        boolean down = !isLadderDown();
        entityData.set(LADDER_DOWN, down);
        level().playSound(null, getX(), getY() + 4, getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 1.4f, down ? 0.7f : 0.9f);
        say(player, down ? "Echelles de coupee descendues." : "Echelles de coupee hissees.", ChatFormatting.GREEN);
    }

    /** Les OBB de l'echelle (les derniers de la liste) ne comptent que lorsqu'elle est entierement descendue. */
    @Override
    @NotNull
    public List<OBB> getOBBs() {
        List<OBB> all = super.getOBBs();
        // The last LADDER_OBBS boxes belong to the gangway and stay solid only once it is more
        // than 95 % lowered. A hull list of 16 boxes or fewer is returned whole, so subList never
        // gets a negative end.
        if (ladder > 0.95f || all.size() <= LADDER_OBBS) return all;
        return all.subList(0, all.size() - LADDER_OBBS);
    }

    // --- RAVITAILLEMENT A LA MER (H) ---
    public void toggleRas(ServerPlayer player) {
        if (!hasPassenger(player)) return; // seul un occupant du petrolier peut donner l'ordre
        boolean on = !isRefuelling();
        if (on && getFuel() <= 0) {
            say(player, "Citerne vide : mettez du carburant dans la soute (seaux de lave, blocs de charbon...).",
                    ChatFormatting.RED);
            return;
        }
        entityData.set(RAS, on);
        // delivered is server-side only and not saved; it restarts at 0 on every start and stop.
        delivered = 0;
        if (!on) clearTargets();
        level().playSound(null, getX(), getY() + 6, getZ(),
                on ? SoundEvents.PISTON_EXTEND : SoundEvents.PISTON_CONTRACT,
                SoundSource.NEUTRAL, 2.0f, 0.6f);
        say(player, on ? "Ravitaillement a la mer : postes armes (babord et tribord). Citerne : " + mfe(getFuel())
                       : "Ravitaillement termine, manches rentrees.",
                on ? ChatFormatting.AQUA : ChatFormatting.GRAY);
    }

    private void clearTargets() {
        for (EntityDataAccessor<Integer> t : TARGET) entityData.set(t, -1);
    }

    private static boolean needsFuel(VehicleEntity v) {
        // The 1000 FE margin stops vehicles that are only a hair below full from being targeted.
        return v.isAlive() && !v.isWreck() && v.hasEnergyStorage()
                && v.getEnergy() < v.getMaxEnergy() - 1000;
    }

    /** assigne a chaque poste le vehicule non servi le plus proche dans la portee (chaque vehicule n'est servi
     *  que par un seul poste). */
    private void assignTargets() {
        List<VehicleEntity> near = level().getEntitiesOfClass(VehicleEntity.class,
                getBoundingBox().inflate(74, 24, 74),
                v -> v != this && needsFuel(v) && !carries(v));
        List<Integer> taken = new ArrayList<>();
        for (int i = 0; i < STATIONS.length; i++) {
            Vec3 s = station(i, 1f);
            VehicleEntity best = null;
            // Starting at RANGE squared means only vehicles within 26 blocks of the station can
            // win. The 74-block box above is only a coarse prefilter.
            double bd = RANGE * RANGE;
            for (VehicleEntity v : near) {
                // A vehicle already taken by an earlier station is skipped. Stations pick in array
                // order, so station 0 chooses first.
                if (taken.contains(v.getId())) continue;
                double d = v.position().add(0, v.getBbHeight() * 0.5, 0).distanceToSqr(s);
                if (d < bd) {
                    bd = d;
                    best = v;
                }
            }
            entityData.set(TARGET[i], best == null ? -1 : best.getId());
            if (best != null) taken.add(best.getId());
        }
    }

    /** transfere au plus rate FE de la citerne vers v ; rend la quantite transferee */
    private int pump(VehicleEntity v, int rate) {
        // Bounded by the rate, the tank contents and the room left in the target. If there is no
        // room, amount is 0 or less and nothing moves.
        int amount = Math.min(rate, Math.min(getFuel(), v.getMaxEnergy() - v.getEnergy()));
        if (amount > 0) {
            v.setEnergy(v.getEnergy() + amount);
            setFuel(getFuel() - amount);
            delivered += amount;
        }
        return amount;
    }

    // --- CHARGEMENT SOUTE -> CITERNE ---

    /** valeur FE d'un objet de soute (0 = pas du combustible) */
    private static int fuelValue(ItemStack s) {
        if (s.is(Items.LAVA_BUCKET)) return 1_000_000;
        if (s.is(Items.COAL_BLOCK)) return 400_000;
        if (s.is(Items.BLAZE_ROD)) return 60_000;
        if (s.is(Items.COAL) || s.is(Items.CHARCOAL)) return 40_000;
        if (s.is(Items.DRIED_KELP_BLOCK)) return 20_000;
        return 0;
    }

    /** charge UNE unite par appel, si elle tient dans la citerne */
    private void loadCargo() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            int v = fuelValue(s);
            // A unit is loaded only if it fits whole. At 59.5 M FE a lava bucket (1 M) is skipped,
            // but a piece of coal (40 k) still loads.
            if (v <= 0 || getFuel() + v > CAPACITY) continue;
            setFuel(getFuel() + v);
            // The lava bucket leaves an empty bucket in its slot instead of being shrunk.
            if (s.is(Items.LAVA_BUCKET)) setItem(i, new ItemStack(Items.BUCKET));
            else {
                s.shrink(1);
                setItem(i, s);
            }
            // Only one unit per call. Called every 4 ticks, that is at most 5 units per second,
            // e.g. 5 lava buckets = 5 M FE.
            return;
        }
    }

    @Override
    public void baseTick() {
        // la coupee avance vers sa position cible
        ladderO = ladder;
        float goal = isLadderDown() ? 1f : 0f;
        // Moves at most 0.025 per tick toward the goal, so a full raise or lower takes 40 ticks.
        // The min() stops it exactly on 0 or 1 without overshoot.
        ladder += Math.signum(goal - ladder) * Math.min(0.025f, Math.abs(goal - ladder));
        super.baseTick();
        // The easing above runs on both client and server, so getOBBs sees the same gangway state
        // on each side.
        if (level().isClientSide) return;

        // Loading from the hold runs whether or not refuelling is on.
        if (tickCount % 4 == 0) loadCargo();

        // le moteur du petrolier puise dans sa propre citerne
        if (getEnergy() < getMaxEnergy() - 20_000 && getFuel() > 0) {
            int x = Math.min(20_000, getFuel());
            setEnergy(getEnergy() + x);
            setFuel(getFuel() - x);
        }

        if (!isRefuelling()) return;

        // The transfer stops by itself when the tank runs dry; only the first passenger is told.
        if (getFuel() <= 0) {
            entityData.set(RAS, false);
            clearTargets();
            if (getFirstPassenger() instanceof ServerPlayer p) say(p, "Citerne vide : ravitaillement interrompu.", ChatFormatting.RED);
            return;
        }

        // Targets are reassigned every 10 ticks; in between, the loop below only drops targets
        // that went invalid.
        if (tickCount % 10 == 0) assignTargets();

        int served = 0;
        // chaque poste pompe vers son vehicule assigne.
        for (int i = 0; i < STATIONS.length; i++) {
            int id = target(i);
            if (id < 0) continue;
            Entity ent = level().getEntity(id);
            if (!(ent instanceof VehicleEntity v) || !needsFuel(v)
                    || v.position().distanceTo(station(i, 1f)) > RANGE + 4) {
                entityData.set(TARGET[i], -1); // parti, detruit, plein ou hors de portee
                continue;
            }
            pump(v, RATE);
            served++;
        }
        // les vehicules transportes a bord sont ravitailles aussi, a plus fort debit
        if (tickCount % 5 == 0) {
            for (VehicleEntity v : level().getEntitiesOfClass(VehicleEntity.class,
                    getBoundingBox().inflate(4, 12, 4),
                    v -> v != this && needsFuel(v) && carries(v))) {
                // 25 000 * 25 / 10 = 62 500 FE per vehicle, once every 5 ticks.
                pump(v, RATE * 25 / 10);
                served++;
            }
        }

        // served counts only this tick. Since 20 is a multiple of 5, carried vehicles are included
        // in the count shown.
        if (tickCount % 20 == 0) {
            for (Entity p : getPassengers()) {
                if (p instanceof ServerPlayer sp) {
                    say(sp, "Ravitaillement : citerne " + mfe(getFuel()) + " / " + mfe(CAPACITY)
                            + "  |  " + (served > 0
                            ? served + " vehicule(s) en cours, " + mfe(delivered) + " livres"
                            : "aucun navire a couple (" + (int) RANGE + " blocs max)"), ChatFormatting.AQUA);
                }
            }
            if (served > 0)
                level().playSound(null, getX(), getY() + 8, getZ(), SoundEvents.BUCKET_FILL_LAVA,
                        SoundSource.NEUTRAL, 0.8f, 0.6f);
        }
    }

    @Override
    protected void addPassenger(@NotNull Entity passenger) {
        super.addPassenger(passenger);
        if (!level().isClientSide && passenger instanceof Player p) {
            p.displayClientMessage(Component.literal(
                            "Petrolier ravitailleur \u2014 citerne " + mfe(getFuel()) + " / " + mfe(CAPACITY)
                                    + "  |  H : ravitaillement a la mer  |  K : echelles de coupee")
                    .withStyle(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("PaxFuel", getFuel());
        tag.putBoolean("PaxLadderDown", isLadderDown());
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("PaxFuel")) setFuel(tag.getInt("PaxFuel"));
        if (tag.contains("PaxLadderDown")) {
            entityData.set(LADDER_DOWN, tag.getBoolean("PaxLadderDown"));
            // Both fields are set directly, so a loaded ship shows the saved ladder state without
            // animating toward it.
            ladder = ladderO = isLadderDown() ? 1f : 0f;
        }
    }
}
