// Stand-in for Minecraft's EntityRenderer: base of entity renderers; culling tests the entity box against the frustum.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context ctx) { entityRenderDispatcher = ctx.getEntityRenderDispatcher(); }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    /**
     * Tests only the frustum; Minecraft also checks the entity's render distance and inflates the
     * box.
     */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) { return frustum.isVisible(entity.getBoundingBox()); }
}
