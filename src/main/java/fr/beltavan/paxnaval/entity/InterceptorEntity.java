/*
 * Naval vehicle with a combined lights-and-siren state kept as one synced boolean. A riding player
 * flips it on the server, the change reaches clients through entity data, and each client tick
 * hands the entity to EmergencyVehicle.clientTick. The same flag is written to and read from the
 * save tag, so the state survives reloads.
 */
package fr.beltavan.paxnaval.entity;

import fr.beltavan.paxnaval.init.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Vedette d'intervention : gyrophares et deux-tons, commutés par un passager
 * et sauvegardés avec l'entité.
 */
public class InterceptorEntity extends NavalVehicleEntity implements EmergencyVehicle {
    /**
     * Synced key, so a value set on the server is seen by clients without extra packets.
     */
    private static final EntityDataAccessor<Boolean> LIGHTS =
            SynchedEntityData.defineId(InterceptorEntity.class, EntityDataSerializers.BOOLEAN);

    public InterceptorEntity(EntityType<? extends InterceptorEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(@NotNull SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Lights start off until a passenger toggles them or a save restores them.
        entityData.define(LIGHTS, false);
    }

    @Override
    public boolean lightsOn() {
        return this.entityData.get(LIGHTS);
    }

    @Override
    public SoundEvent sirenSound() {
        return ModSounds.POLICE_SIREN.get();
    }

    @Override
    public void toggleLights(ServerPlayer p) {
        // Only a player currently riding this craft may toggle; anyone else is ignored without
        // feedback.
        if (!hasPassenger(p)) return;
        // The new state inverts the current synced one: off becomes on, and the message then shows
        // in blue.
        boolean on = !lightsOn();
        this.entityData.set(LIGHTS, on);
        // The final true shows the text in the action bar instead of chat.
        p.displayClientMessage(Component.literal(on ? "Gyrophares et deux-tons : EN SERVICE"
                        : "Gyrophares et deux-tons : coupes")
                .withStyle(on ? ChatFormatting.BLUE : ChatFormatting.GRAY), true);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Runs only on clients, which read the synced flag; the server adds nothing here.
        if (level().isClientSide) EmergencyVehicle.clientTick(this);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The key must match the one read in readAdditionalSaveData.
        tag.putBoolean("PaxLights", lightsOn());
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without this key reads as false, so the entity loads with lights off.
        this.entityData.set(LIGHTS, tag.getBoolean("PaxLights"));
    }
}
