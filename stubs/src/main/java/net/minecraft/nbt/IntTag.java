// Stand-in for Minecraft's IntTag: an immutable int tag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int v;
    private IntTag(int v) { this.v = v; }
    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return TAG_INT; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + ""; }
}
