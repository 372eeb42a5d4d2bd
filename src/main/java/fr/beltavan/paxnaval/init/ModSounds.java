/*
 * Registers two sound events, a sonar ping and a police siren, in the paxnaval sound event
 * registry.
 */
package fr.beltavan.paxnaval.init;

import fr.beltavan.paxnaval.PaxNaval;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sons PaxNaval. */
public final class ModSounds {
    private ModSounds() {}

    /**
     * Each event uses one name for both its registry path and its sound location, and is
     * variable-range, so the distance at which it is heard scales with the volume it is played at.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(Registries.SOUND_EVENT, "paxnaval");

    /** Ping sonar. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SONAR_PING =
            REGISTRY.register("sonar_ping", () -> SoundEvent.createVariableRangeEvent(
                    PaxNaval.loc("sonar_ping")));

    /** Sirène de police. */
    public static final DeferredHolder<SoundEvent, SoundEvent> POLICE_SIREN =
            REGISTRY.register("police_siren", () -> SoundEvent.createVariableRangeEvent(
                    PaxNaval.loc("police_siren")));
}
