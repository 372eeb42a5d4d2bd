// Stand-in for Minecraft's StringTag: an immutable string tag.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String v;
    private StringTag(String v) { this.v = java.util.Objects.requireNonNull(v); }
    public static StringTag valueOf(String v) { return new StringTag(v); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return v; }
    /**
     * Always double-quotes; Minecraft's may quote with single quotes to avoid escaping.
     */
    @Override public String toString() { return '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.v.equals(v); }
    @Override public int hashCode() { return v.hashCode(); }
}
