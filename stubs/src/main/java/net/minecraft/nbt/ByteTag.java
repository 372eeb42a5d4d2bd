// Stand-in for Minecraft's ByteTag: an immutable byte tag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte v;
    private ByteTag(byte v) { this.v = v; }
    /**
     * A new object each call; Minecraft's valueOf hands back cached instances.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return v; }
    @Override public String toString() { return v + "b"; }
}
