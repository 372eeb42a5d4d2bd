// Stand-in for Minecraft's AbstractWidget: a rectangle with a message, active/visible flags and left clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    protected Component message;
    public boolean active = true, visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component m) { message = m; }

    public boolean isMouseOver(double mx, double my) { return visible && mx >= x && my >= y && mx < x + width && my < y + height; }

    /**
     * No click sound is played here, while Minecraft's widget plays one before calling onClick.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!active || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {}

    public void render(GuiGraphics g, int mx, int my, float partialTick) { if (visible) renderWidget(g, mx, my, partialTick); }

    protected abstract void renderWidget(GuiGraphics g, int mx, int my, float partialTick);
}
