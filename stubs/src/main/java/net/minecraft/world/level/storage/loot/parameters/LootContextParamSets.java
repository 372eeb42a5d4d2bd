// Stand-in for Minecraft's LootContextParamSets: fishing needs an origin and a tool.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    private LootContextParamSets() {}
    public static final LootContextParamSet FISHING = new LootContextParamSet(Set.of(LootContextParams.ORIGIN, LootContextParams.TOOL));
}
