// Stand-in for Minecraft's SoundType: the volume and pitch of a block's sounds.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(1f, 1f), METAL = new SoundType(1f, 1.5f), NETHERITE_BLOCK = new SoundType(1f, 1f),
            WOOD = new SoundType(1f, 1f), EMPTY = new SoundType(1f, 1f), SCAFFOLDING = new SoundType(1f, 1f), CHAIN = new SoundType(1f, 1f);
    public final float volume, pitch;
    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
