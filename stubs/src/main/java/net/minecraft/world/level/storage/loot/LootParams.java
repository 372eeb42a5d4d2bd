// Stand-in for Minecraft's LootParams: the level and named inputs of a loot roll, checked against a param set.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) { this.level = level; this.params = params; }
    public ServerLevel getLevel() { return level; }
    @SuppressWarnings("unchecked") public <T> T getParameter(LootContextParam<T> p) { T v = (T) params.get(p); if (v == null) throw new IllegalArgumentException("No parameter " + p); return v; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        public Builder(ServerLevel level) { this.level = level; }
        public <T> Builder withParameter(LootContextParam<T> p, T v) { params.put(p, v); return this; }
        /**
         * Only required parameters are checked here; Minecraft's builder also rejects parameters
         * that the set does not allow.
         */
        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> p : set.getRequired()) if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameter " + p);
            return new LootParams(level, Map.copyOf(params));
        }
    }
}
