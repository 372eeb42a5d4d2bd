// Stand-in for Minecraft's EntityRendererProvider: builds a renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context ctx);

    /**
     * Context holds only two dispatchers and a font here; Minecraft's also carries the item
     * renderer, item-in-hand renderer, resource manager and entity model set.
     */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final BlockRenderDispatcher blocks;
        private final Font font;
        public Context(EntityRenderDispatcher dispatcher, BlockRenderDispatcher blocks, Font font) { this.dispatcher = dispatcher; this.blocks = blocks; this.font = font; }
        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        public BlockRenderDispatcher getBlockRenderDispatcher() { return blocks; }
        public Font getFont() { return font; }
    }
}
