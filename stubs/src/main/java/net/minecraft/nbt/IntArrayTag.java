// Stand-in for Minecraft's IntArrayTag: an int[] tag (copied in and out).
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] v;
    /**
     * Copies in and out; Minecraft's IntArrayTag shares its array both ways.
     */
    public IntArrayTag(int[] v) { this.v = v.clone(); }
    public int[] getAsIntArray() { return v.clone(); }
    public int size() { return v.length; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(v); }
    @Override public String toString() { return "[I;" + Arrays.toString(v).replaceAll("[\\[\\] ]", "") + "]"; }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.v, v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
}
