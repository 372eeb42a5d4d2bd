package fr.beltavan.paxnaval.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Helper cote client pour jouer une sirene attachee a une entite.
 */
public final class SirenSound {
    private SirenSound() {}

    /** Lance la sirene attachee a l'entite. */
    public static void play(Entity e, SoundEvent s) {
        // Volume 2, pitch 1. The seed comes from the entity id, so one entity always gets the same
        // seed.
        Minecraft.getInstance().getSoundManager()
                .play(new EntityBoundSoundInstance(
                        s, SoundSource.NEUTRAL, 2.0f, 1f, e, e.getId() * 31L));
    }
}
