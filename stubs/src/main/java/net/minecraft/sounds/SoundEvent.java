// Stand-in for Minecraft's SoundEvent: a named sound with its hearing range (16 blocks per unit of volume when variable).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;
    private final Float fixedRange;

    private SoundEvent(ResourceLocation location, Float fixedRange) { this.location = location; this.fixedRange = fixedRange; }
    public static SoundEvent createVariableRangeEvent(ResourceLocation id) { return new SoundEvent(id, null); }
    public static SoundEvent createFixedRangeEvent(ResourceLocation id, float range) { return new SoundEvent(id, range); }
    public ResourceLocation getLocation() { return location; }
    public float getRange(float volume) { return fixedRange != null ? fixedRange : volume > 1 ? 16 * volume : 16; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
