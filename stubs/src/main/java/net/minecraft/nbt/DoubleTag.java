// Stand-in for Minecraft's DoubleTag: an immutable double tag.
package net.minecraft.nbt;

/**
 * valueOf always allocates; Minecraft caches zero's tag.
 */
public final class DoubleTag extends NumericTag {
    private final double v;
    private DoubleTag(double v) { this.v = v; }
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "d"; }
}
