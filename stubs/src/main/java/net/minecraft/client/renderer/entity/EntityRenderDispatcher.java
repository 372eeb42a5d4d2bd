// Stand-in for Minecraft's EntityRenderDispatcher: renderer providers per entity type (filled by the
// RegisterRenderers event), renderers built once per type, render = translate then the type's renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public void register(EntityType<?> type, EntityRendererProvider<?> provider) { providers.put(type, provider); renderers.remove(type); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?> r = renderers.get(type);
        // Built on first use and throws without a provider; Minecraft builds all renderers on
        // resource reload and gives null for an unknown type.
        if (r == null) {
            EntityRendererProvider<?> p = providers.get(type);
            if (p == null) throw new IllegalStateException("No entity renderer for " + EntityType.getKey(type));
            Minecraft mc = Minecraft.getInstance();
            renderers.put(type, r = p.create(new EntityRendererProvider.Context(this, mc.getBlockRenderer(), mc.font)));
        }
        return (EntityRenderer<? super T>) r;
    }

    /**
     * Only translates and renders; Minecraft's dispatcher also applies the renderer's offset and
     * draws shadows, fire and hitboxes.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> r = getRenderer(entity);
        pose.pushPose();
        try {
            pose.translate(x, y, z);
            r.render(entity, yaw, partialTick, pose, buffers, light);
        } finally { pose.popPose(); }
    }
}
