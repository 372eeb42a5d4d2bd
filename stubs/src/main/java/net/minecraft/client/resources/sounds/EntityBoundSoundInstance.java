// Stand-in for Minecraft's EntityBoundSoundInstance: a sound following an entity (its position is the entity's),
// stopped once the entity is removed.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance implements SoundInstance {
    public final SoundEvent event;
    public final Entity entity;
    public final long seed;
    private final SoundSource source;
    private final float volume, pitch;

    public EntityBoundSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, Entity entity, long seed) {
        this.event = event; this.source = source; this.volume = volume; this.pitch = pitch; this.entity = entity; this.seed = seed;
    }

    @Override public ResourceLocation getLocation() { return BuiltInRegistries.SOUND_EVENT.getKey(event); }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    /**
     * Position and isStopped read the entity live here; Minecraft's instance updates its position
     * and stop flag only in its tick.
     */
    @Override public double getX() { return entity.getX(); }
    @Override public double getY() { return entity.getY(); }
    @Override public double getZ() { return entity.getZ(); }
    @Override public boolean isStopped() { return entity.isRemoved(); }
}
