// Stand-in for Minecraft's GuiGraphics: records strings, filled rectangles, items and tooltips, at screen
// coordinates (through its pose stack).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Nothing is drawn here: calls only append to these lists, while Minecraft's GuiGraphics draws
 * through render buffers.
 */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Rect(int x1, int y1, int x2, int y2, int color) {}
    public record Item(ItemStack stack, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Rect> fills = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Item> tooltips = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    private int[] at(int x, int y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        int[] p = at(x, y);
        texts.add(new Text(s, p[0], p[1], color));
        return x + font.width(s) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component c, int x, int y, int color, boolean shadow) { return drawString(font, c.getString(), x, y, color, shadow); }

    public void drawCenteredString(Font font, String s, int x, int y, int color) { drawString(font, s, x - font.width(s) / 2, y, color, true); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2)), b = at(Math.max(x1, x2), Math.max(y1, y2));
        fills.add(new Rect(a[0], a[1], b[0], b[1], color));
    }

    public void renderItem(ItemStack stack, int x, int y) { int[] p = at(x, y); items.add(new Item(stack, p[0], p[1])); }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) { tooltips.add(new Item(stack, x, y)); }
}
