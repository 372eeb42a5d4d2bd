// Stand-in for Minecraft's CompoundTag: a string-keyed map of typed tags with typed getters (defaults when absent).
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so getAllKeys and toString follow it; Minecraft's map is a
     * HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}
    public Tag put(String k, Tag v) { return tags.put(k, Objects.requireNonNull(v, "Null tag for " + k)); }
    public void putByte(String k, byte v) { put(k, ByteTag.valueOf(v)); }
    public void putInt(String k, int v) { put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { put(k, LongTag.valueOf(v)); }
    public void putFloat(String k, float v) { put(k, FloatTag.valueOf(v)); }
    public void putDouble(String k, double v) { put(k, DoubleTag.valueOf(v)); }
    public void putString(String k, String v) { put(k, StringTag.valueOf(v)); }
    public void putBoolean(String k, boolean v) { putByte(k, (byte) (v ? 1 : 0)); }
    public void putIntArray(String k, int[] v) { put(k, new IntArrayTag(v)); }
    public void putIntArray(String k, List<Integer> v) { putIntArray(k, v.stream().mapToInt(Integer::intValue).toArray()); }
    public void putUUID(String k, UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        putIntArray(k, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public Tag get(String k) { return tags.get(k); }
    public byte getTagType(String k) { Tag t = tags.get(k); return t == null ? TAG_END : t.getId(); }
    public boolean contains(String k) { return tags.containsKey(k); }
    public boolean contains(String k, int type) {
        byte t = getTagType(k);
        return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
    }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    public byte getByte(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsByte(); }
    public int getInt(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsLong(); }
    public float getFloat(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsFloat(); }
    public double getDouble(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsDouble(); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public int[] getIntArray(String k) { return tags.get(k) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    public boolean hasUUID(String k) { return tags.get(k) instanceof IntArrayTag a && a.size() == 4; }
    public UUID getUUID(String k) {
        if (!hasUUID(k)) throw new IllegalArgumentException("Expected UUID-Tag to be 4 ints for " + k);
        int[] a = getIntArray(k);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public void remove(String k) { tags.remove(k); }
    /** Copies other's entries in; nested compounds merge recursively. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else put(k, v.copy());
        });
        return this;
    }
    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.put(k, v.copy())); return c; }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are written bare here; Minecraft's string form quotes any key that is not a plain word.
     */
    @Override public String toString() { StringJoiner j = new StringJoiner(",", "{", "}"); tags.forEach((k, v) -> j.add(k + ":" + v)); return j.toString(); }
}
