// Stand-in for Minecraft's BufferBuilder: nothing is uploaded, every vertex it is given is kept in a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Minecraft's builder takes a vertex format and throws when a vertex ends with elements unset, but
 * here any element may be skipped and keeps its field default.
 */
public class BufferBuilder implements VertexConsumer {
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;
        @Override public String toString() { return "(" + x + ", " + y + ", " + z + ") #" + Integer.toHexString(color); }
    }

    public final VertexFormat.Mode mode;
    public final List<Vertex> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode) { this.mode = mode; }

    private Vertex last() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex begun");
        return vertices.get(vertices.size() - 1);
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        Vertex v = new Vertex(); v.x = x; v.y = y; v.z = z;
        vertices.add(v);
        return this;
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { last().color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; return this; }
    @Override public VertexConsumer setUv(float u, float v) { Vertex l = last(); l.u = u; l.v = v; return this; }
    @Override public VertexConsumer setUv1(int u, int v) { last().overlay = u & 0xFFFF | (v & 0xFFFF) << 16; return this; }
    @Override public VertexConsumer setUv2(int u, int v) { last().light = u & 0xFFFF | (v & 0xFFFF) << 16; return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { Vertex l = last(); l.nx = x; l.ny = y; l.nz = z; return this; }
}
