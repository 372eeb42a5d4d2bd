// Stand-in for Minecraft's VertexFormat: only its drawing modes and how many vertices make one primitive.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        TRIANGLE_STRIP(3), QUADS(4);
        public final int primitiveLength;
        Mode(int n) { primitiveLength = n; }
    }
}
