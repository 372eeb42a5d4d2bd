// Stand-in for Minecraft's BlockEntityRendererProvider: builds a block entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context ctx);

    /**
     * Holds only the block renderer and font; Minecraft's context also supplies models and other
     * renderers.
     */
    class Context {
        private final BlockRenderDispatcher blocks;
        private final Font font;
        public Context(BlockRenderDispatcher blocks, Font font) { this.blocks = blocks; this.font = font; }
        public BlockRenderDispatcher getBlockRenderDispatcher() { return blocks; }
        public Font getFont() { return font; }
    }
}
