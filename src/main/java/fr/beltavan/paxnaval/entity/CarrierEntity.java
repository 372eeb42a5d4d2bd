/*
 * Stows helicopters that settle on the deck's landing spots and brings them back on demand. On the
 * server, every 10 ticks baseTick runs tryLandHelicopters, which scans each free spot for an
 * intact, empty and nearly still helicopter, saves it to NBT, removes it from the world and
 * records it in helis. launchHelicopter, pilot only, recreates the first stored one on its spot,
 * and onStartSinking releases them all. Every change to helis calls syncHelis, which publishes a
 * view through HELI_VIEW so that getHeliDummies can rebuild display entities on the client. helis
 * is also written under "PaxHelis" in save data and read back from it.
 */
package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import fr.beltavan.paxnaval.PaxNaval;
import fr.beltavan.paxnaval.config.NavalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Porte-helicopteres : LandingCraft dont le pont porte des spots d'appontage. Un helicoptere
 * pose sur un spot libre est range (retire du monde) puis recree au lancement.
 */
public class CarrierEntity extends LandingCraftEntity {

    /** Spots d'appontage en coordonnees locales : {lateral, hauteur, longitudinal}.
     *  Un helicoptere par spot. */
    public static final double[][] SPOTS = {
            {-1.875, 9.375, 41.25},
            {-1.875, 9.375, 26.875},
            {-1.875, 9.375, 12.5},
            {-1.875, 9.375, -12.5},
            {-1.875, 9.375, -26.875},
            {-1.875, 9.375, -41.25},
    };

    /**
     * Synced view of the stowed helicopters, with a "List" of per-helicopter views and a "Rev"
     * stamped with tickCount, so a rebuilt view can differ from the previous one even when the
     * list is unchanged.
     */
    private static final EntityDataAccessor<CompoundTag> HELI_VIEW =
            SynchedEntityData.defineId(CarrierEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Server-side store of stowed helicopters. row() holds the spot index, which spotUsed relies
     * on to keep a spot taken.
     */
    private final List<StowedVehicle> helis = new ArrayList<>();
    /**
     * Client-side cache of dummy entities, replaced only when HELI_VIEW yields a different tag
     * object.
     */
    private List<ClientDummy> heliDummies = List.of();
    /**
     * The HELI_VIEW tag the cache was built from, compared by identity rather than by content.
     */
    private CompoundTag heliKey;
    /** Dernier helico lance : il n'est pas range a nouveau tant qu'il n'a pas quitte le pont. */
    private UUID launched;

    public CarrierEntity(EntityType<?> type, Level level) {
        // The CARRIER spec supplies the landing-craft settings inherited from the parent.
        super(type, level, LandingCraftSpec.CARRIER);
    }

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts as an empty tag, so getHeliDummies yields an empty list until the first sync.
        builder.define(HELI_VIEW, new CompoundTag());
    }

    /**
     * Decides which vehicles may use the hold. Aircraft are refused, so helicopters can only come
     * aboard through the deck spots. For example, a boat 9.0 wide that is not on the blacklist
     * passes, while one 9.1 wide is refused.
     */
    @Override
    protected boolean isAllowed(VehicleEntity v) {
        VehicleType t = v.getVehicleType();
        // Aeronefs exclus de la soute.
        if (t == VehicleType.AIRPLANE || t == VehicleType.HELICOPTER
                || t == VehicleType.DRONE || t == VehicleType.AIRSHIP) return false;
        // Bateaux limites a ~9 m de largeur, sauf liste noire.
        if (t == VehicleType.BOAT) return v.getBbWidth() <= 9.05D
                && !NavalConfig.EMBARK_BLACKLIST.get().contains(EntityType.getKey(v.getType()).toString());
        // Aircraft types never reach here; boats not blacklisted are accepted up to a width of 9.05.
        return super.isAllowed(v);
    }

    @Override
    protected boolean acceptsBoats() {
        // Always true here. Which boats are admitted is then decided by the width and blacklist
        // test in isAllowed.
        return true;
    }

    /** Position monde d'un spot helico (rotation en lacet uniquement). */
    public Vec3 spotWorld(int i) {
        // Offsets along the heading and its horizontal perpendicular. With forward = (0,0,1),
        // right = (-1,0,0), so spot 0 lands at position + (1.875, 9.375, 41.25).
        double[] l = SPOTS[i];
        Vec3 f = forward();
        Vec3 right = new Vec3(-f.z, 0, f.x);
        return position().add(f.scale(l[2])).add(right.scale(l[0])).add(0, l[1], 0);
    }

    private boolean spotUsed(int i) {
        // Linear scan: a spot is taken as long as any stowed helicopter has that index as its row.
        for (StowedVehicle h : helis) if (h.row() == i) return true;
        return false;
    }

    private void syncHelis() {
        // Rebuilds the whole view from helis on each call rather than patching the previous tag.
        CompoundTag view = new CompoundTag();
        ListTag list = new ListTag();
        for (StowedVehicle s : helis) list.add(s.view());
        view.put("List", list);
        view.putInt("Rev", this.tickCount);
        this.entityData.set(HELI_VIEW, view);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Helico qui se pose assez pres d'un spot libre : il est "range" (retire du monde,
        // reapparaitra au lancement). Controle toutes les 10 ticks.
        if (!this.level().isClientSide && this.tickCount % 10 == 0 && !isSinking()) {
            // Skipped while sinking, because onStartSinking has just released the stowed
            // helicopters.
            tryLandHelicopters();
        }
    }

    private void tryLandHelicopters() {
        // Records whether the last launched helicopter is still near any free spot, so that
        // launched is kept until it leaves.
        boolean launchedOnDeck = false;
        for (int i = 0; i < SPOTS.length; i++) {
            if (spotUsed(i)) continue;
            Vec3 spot = spotWorld(i);
            // Coarse search box, 5 wide and 6 tall around the spot. The tighter distance checks
            // below do the real filtering.
            AABB box = new AABB(spot, spot).inflate(5.0D, 6.0D, 5.0D);
            for (VehicleEntity v : this.level()
                    .getEntitiesOfClass(VehicleEntity.class, box,
                            e -> e != this && e.isAlive())) {
                if (v.getVehicleType() != VehicleType.HELICOPTER || v.isWreck()) continue;
                // The helicopter just launched sits on its own freed spot, so without this skip it
                // would be stowed again at once.
                if (v.getUUID().equals(launched)) { launchedOnDeck = true; continue; }
                if (v.isPassenger() || !v.getPassengers().isEmpty()) continue;
                Vec3 rel = v.position().subtract(spot);
                // Horizontal radius 4.5: rel = (3, y, 4) gives 5, so it is skipped even though it
                // is inside the box.
                if (Math.hypot(rel.x, rel.z) > 4.5D) continue;
                if (rel.y < -1.5D || rel.y > 5.0D) continue;
                // Speed is measured relative to the carrier, so a helicopter resting on a moving
                // deck still counts as landed.
                if (v.getDeltaMovement().subtract(this.getDeltaMovement()).length() > 0.3D) continue;

                // Range l'helico : serialise, detruit, stocke.
                String id = EntityType.getKey(v.getType()).toString();
                CompoundTag data = new CompoundTag();
                data.putString("id", id);
                // Saved before discard so the NBT reflects the live entity; the passenger tree is
                // then dropped from the stored data.
                v.saveWithoutId(data);
                data.remove("Passengers");
                v.discard();
                // The spot index i is stored as the row, which marks the spot as used and is where
                // the launch puts the helicopter back.
                helis.add(new StowedVehicle(data, id, 1, i, 0));
                syncHelis();

                this.level().playSound(null, spot.x, spot.y, spot.z,
                        SoundEvents.CHAIN_PLACE,
                        SoundSource.NEUTRAL, 1.2F, 0.8F);
                if (this.getFirstPassenger() instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component
                            .literal("Helicoptere apponte sur le spot " + (i + 1) + " ("
                                    + helis.size() + "/" + SPOTS.length + ").")
                            .withStyle(ChatFormatting.GREEN), true);
                }
                // Stows at most one helicopter per check. This path also leaves launched
                // untouched.
                return;
            }
        }
        // Clears launched only after every free spot has been scanned without finding it.
        if (!launchedOnDeck) launched = null;
    }

    /** Recree le premier helico stocke sur le spot ou il etait range. */
    public void launchHelicopter(ServerPlayer player) {
        // Only the first passenger, the pilot, may launch.
        if (this.getFirstPassenger() != player) return;
        if (helis.isEmpty()) {
            player.displayClientMessage(Component
                    .literal("Aucun helicoptere a bord.").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Takes the oldest entry, so launches follow landing order.
        StowedVehicle h = helis.get(0);
        Optional<Entity> created =
                EntityType.create(h.data().copy(), this.level());
        // Removed before the creation result is checked, so an entry that cannot be recreated is
        // dropped and logged instead of staying aboard.
        helis.remove(h);
        syncHelis();
        if (created.isEmpty()) {
            PaxNaval.LOGGER.warn("Helicoptere {} impossible a recreer : retire du pont", h.typeId());
            return;
        }
        Entity e = created.get();
        // Placed 0.6 above the spot and given the carrier's velocity so it keeps pace with the
        // deck.
        Vec3 p = spotWorld(h.row()).add(0, 0.6, 0);
        e.moveTo(p.x, p.y, p.z, getYRot(), 0.0F);
        e.setDeltaMovement(this.getDeltaMovement());
        this.level().addFreshEntity(e);
        // Remembered so tryLandHelicopters does not stow it again right away.
        launched = e.getUUID();
        player.displayClientMessage(Component
                .literal("Helicoptere pret au decollage sur le spot " + (h.row() + 1) + ".")
                .withStyle(ChatFormatting.GREEN), true);
    }

    @Override
    protected void onStartSinking() {
        super.onStartSinking();
        // Iterates over a copy. Entries whose type cannot be recreated are skipped silently, and
        // the list is cleared afterwards in any case.
        for (StowedVehicle h : new ArrayList<>(helis)) {
            Optional<Entity> e =
                    EntityType.create(h.data().copy(), this.level());
            e.ifPresent(en -> {
                Vec3 p = spotWorld(h.row()).add(0, 0.6, 0);
                en.moveTo(p.x, p.y, p.z, getYRot(), 0.0F);
                this.level().addFreshEntity(en);
            });
        }
        helis.clear();
        syncHelis();
    }

    public List<ClientDummy> getHeliDummies() {
        // Runs wherever it is called, reading only the synced view, never helis.
        CompoundTag view = this.entityData.get(HELI_VIEW);
        if (view != heliKey) {
            heliKey = view;
            List<ClientDummy> list = new ArrayList<>();
            ListTag entries = view.getList("List", Tag.TAG_COMPOUND);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag t = entries.getCompound(i);
                try {
                    // Entries whose "Type" is unknown or whose entity cannot be created are
                    // skipped, and any throwable is swallowed so that one bad entry cannot break
                    // the list.
                    EntityType.byString(t.getString("Type")).ifPresent(type -> {
                        Entity e = type.create(this.level());
                        if (e != null) list.add(new ClientDummy(e, 1, t.getInt("Row"), 0));
                    });
                } catch (Throwable ignored) {}
            }
            heliDummies = list;
        }
        return heliDummies;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        ListTag list = new ListTag();
        for (StowedVehicle h : helis) list.add(h.save());
        // Each stowed helicopter keeps its own save format, produced by StowedVehicle.save.
        compound.put("PaxHelis", list);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        helis.clear();
        ListTag list = compound.getList("PaxHelis", Tag.TAG_COMPOUND);
        // Replaces the list instead of merging with it, then syncs so clients see the loaded
        // helicopters.
        for (int i = 0; i < list.size(); i++) helis.add(StowedVehicle.load(list.getCompound(i)));
        syncHelis();
    }
}
