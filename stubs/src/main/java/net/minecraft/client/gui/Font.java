// Stand-in for Minecraft's Font: fixed 6-pixel advance per character; text drawn in the world is recorded with
// its position through the given matrix.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public static final int ADVANCE = 6;

    public enum DisplayMode { POLYGON_OFFSET }

    /** One drawInBatch call: text, its local x/y and colour, and where (x, y, 0) lands through the matrix. */
    public record Drawn(String text, float x, float y, int color, Vector3f at) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public int width(String s) { return s.length() * ADVANCE; }

    public String plainSubstrByWidth(String s, int maxWidth) { return s.substring(0, Math.max(0, Math.min(s.length(), maxWidth / ADVANCE))); }

    public int drawInBatch(String s, float x, float y, int color, boolean shadow, Matrix4f m, MultiBufferSource buffers,
                           DisplayMode mode, int background, int light) {
        drawn.add(new Drawn(s, x, y, color, m.transformPosition(x, y, 0, new Vector3f())));
        return (int) x + width(s) + (shadow ? 1 : 0);
    }
}
