// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per render type; BufferSource records them all.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        @Override public BufferBuilder getBuffer(RenderType type) { return buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode())); }
        public List<BufferBuilder.Vertex> vertices(RenderType type) { BufferBuilder b = buffers.get(type); return b == null ? List.of() : b.vertices; }
    }
}
