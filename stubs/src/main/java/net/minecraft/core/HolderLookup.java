// Stand-in for Minecraft's HolderLookup: only its Provider, the registry access handed to save/load code.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {}
}
