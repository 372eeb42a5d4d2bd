// Stand-in for Minecraft's BlockEntityRenderDispatcher: renderer providers per block entity type (filled by the
// RegisterRenderers event), each renderer built once.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public void register(BlockEntityType<?> type, BlockEntityRendererProvider<?> provider) { providers.put(type, provider); renderers.remove(type); }

    /** The renderer for that type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> getRenderer(BlockEntityType<? extends T> type) {
        BlockEntityRenderer<?> r = renderers.get(type);
        BlockEntityRendererProvider<?> p = providers.get(type);
        if (r == null && p != null) {
            Minecraft mc = Minecraft.getInstance();
            renderers.put(type, r = p.create(new BlockEntityRendererProvider.Context(mc.getBlockRenderer(), mc.font)));
        }
        return (BlockEntityRenderer<T>) r;
    }
}
