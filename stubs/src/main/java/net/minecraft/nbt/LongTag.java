// Stand-in for Minecraft's LongTag: an immutable long tag.
package net.minecraft.nbt;

/**
 * Always allocates; Minecraft caches small values.
 */
public final class LongTag extends NumericTag {
    private final long v;
    private LongTag(long v) { this.v = v; }
    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return TAG_LONG; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "L"; }
}
