// Stand-in for FML's ModList: the set of loaded mod ids, filled by the host.
package net.neoforged.fml;

import java.util.*;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    public final Set<String> loaded = new LinkedHashSet<>();
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
