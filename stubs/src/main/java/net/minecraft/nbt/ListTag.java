// Stand-in for Minecraft's ListTag: a list of tags all of one type.
package net.minecraft.nbt;

import java.util.*;

/**
 * Equality is inherited from AbstractList, so any List with equal elements matches, unlike
 * Minecraft's ListTag, which equals only another ListTag.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}
    public byte getElementType() { return list.isEmpty() ? TAG_END : type; }
    private Tag check(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag");
        if (!list.isEmpty() && t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        type = t.getId(); return t;
    }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, check(t)); }
    @Override public void add(int i, Tag t) { list.add(i, check(t)); }
    @Override public Tag remove(int i) { return list.remove(i); }
    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }
    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { Tag t = at(i); return t == null ? "" : t.getId() == TAG_STRING ? t.getAsString() : t.toString(); }
    public int getInt(int i) { return at(i) instanceof IntTag n ? n.getAsInt() : 0; }
    public double getDouble(int i) { return at(i) instanceof DoubleTag n ? n.getAsDouble() : 0; }
    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.copy()); return c; }
    @Override public String toString() { StringJoiner j = new StringJoiner(",", "[", "]"); list.forEach(t -> j.add(t.toString())); return j.toString(); }
}
