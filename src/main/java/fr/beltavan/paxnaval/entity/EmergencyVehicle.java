package fr.beltavan.paxnaval.entity;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import fr.beltavan.paxnaval.client.SirenSound;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

/**
 * Vehicule d'intervention : feux commutables par le pilote ; tant qu'ils sont allumes,
 * la sirene est rejouee periodiquement cote client.
 */
public interface EmergencyVehicle {

    /** Periode de relance du son de sirene, en ticks. */
    int SIREN_TICKS = 44;

    /**
     * Read every client tick; while true, clientTick replays the siren.
     */
    boolean lightsOn();

    /** Son de sirene joue par le vehicule. */
    SoundEvent sirenSound();

    void toggleLights(ServerPlayer player);

    /**
     * Relance la sirene toutes les {@link #SIREN_TICKS} ticks si le vehicule est un
     * vehicule d'intervention dont les feux sont allumes.
     */
    static void clientTick(VehicleEntity v) {
        // Replays only when tickCount is a multiple of 44, roughly every 2.2 s at 20 ticks per
        // second, so the siren is not restarted each tick.
        if (v instanceof EmergencyVehicle e
                && e.lightsOn()
                && v.tickCount % SIREN_TICKS == 0) {
            SirenSound.play(v, e.sirenSound());
        }
    }
}
