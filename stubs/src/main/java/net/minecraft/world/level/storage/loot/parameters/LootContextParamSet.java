// Stand-in for Minecraft's LootContextParamSet: the inputs a kind of loot roll requires.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    public LootContextParamSet(Set<LootContextParam<?>> required) { this.required = required; }
    public Set<LootContextParam<?>> getRequired() { return required; }
}
