// Stand-in for Minecraft's SoundSource: the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, NEUTRAL, AMBIENT;
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
