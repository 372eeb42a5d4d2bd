// Stand-in for Minecraft's ShortTag: an immutable short tag.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short v;
    private ShortTag(short v) { this.v = v; }
    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "s"; }
}
