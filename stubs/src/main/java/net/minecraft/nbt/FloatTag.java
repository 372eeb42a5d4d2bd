// Stand-in for Minecraft's FloatTag: an immutable float tag.
package net.minecraft.nbt;

/**
 * valueOf always allocates; Minecraft caches zero's tag.
 */
public final class FloatTag extends NumericTag {
    private final float v;
    private FloatTag(float v) { this.v = v; }
    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "f"; }
}
