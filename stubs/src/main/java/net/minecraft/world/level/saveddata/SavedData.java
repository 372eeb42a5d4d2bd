// Stand-in for Minecraft's SavedData: per-level data with a dirty flag, written to NBT by save().
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;
    /** How to make a fresh instance and how to read one back; the third part (data fixing) is unused. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object type) {}

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);
    public void setDirty() { setDirty(true); }
    public void setDirty(boolean d) { dirty = d; }
    public boolean isDirty() { return dirty; }
}
