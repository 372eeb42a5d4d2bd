// Stand-in for Minecraft's RegistryAccess: the registries a level or server exposes (the built-in ones here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one access: every lookup goes to BuiltInRegistries. */
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
