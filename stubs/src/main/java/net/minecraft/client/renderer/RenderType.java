// Stand-in for Minecraft's RenderType: a named drawing mode (one shared instance per name), nothing is set up on a GPU.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and a vertex mode; Minecraft's RenderType also sets up shaders, textures and
 * GL state.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final VertexFormat.Mode mode;

    private RenderType(String name, VertexFormat.Mode mode) { this.name = name; this.mode = mode; }

    private static RenderType of(String name, VertexFormat.Mode mode) { return TYPES.computeIfAbsent(name, n -> new RenderType(n, mode)); }

    public VertexFormat.Mode mode() { return mode; }
    @Override public String toString() { return name; }

    public static RenderType solid() { return of("solid", VertexFormat.Mode.QUADS); }
    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return of("entity_cutout_no_cull " + tex, VertexFormat.Mode.QUADS); }
    public static RenderType leash() { return of("leash", VertexFormat.Mode.TRIANGLE_STRIP); }
    public static RenderType textBackground() { return of("text_background", VertexFormat.Mode.QUADS); }
}
