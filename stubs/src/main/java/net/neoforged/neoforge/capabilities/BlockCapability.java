// Stand-in for NeoForge's BlockCapability: a named capability with its providers per block entity type;
// a level asks it for a block entity's capability.
package net.neoforged.neoforge.capabilities;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();
    private BlockCapability(ResourceLocation name) { this.name = name; }
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) { return new BlockCapability<>(name); }
    public ResourceLocation name() { return name; }
    void register(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> p) { providers.put(type, p); }
    /** The capability of this block entity (null if none is registered for its type). */
    public T getCapability(BlockEntity be, C context) {
        ICapabilityProvider<BlockEntity, C, T> p = be == null ? null : providers.get(be.getType());
        return p == null ? null : p.getCapability(be, context);
    }
}
