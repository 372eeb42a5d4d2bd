// Stand-in for Minecraft's Screen: title, size, widgets (renderables), init on open, render = background then
// widgets, left clicks routed to the widget under the mouse, onClose closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    public final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }


    /**
     * Clears the widgets and reruns init() on every call; Minecraft runs init() only the first
     * time and repositions elements after that.
     */
    public final void init(Minecraft mc, int width, int height) {
        minecraft = mc; font = mc.font; this.width = width; this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { renderables.add(widget); return widget; }

    public void tick() {}

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : renderables) w.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * A flat translucent fill, while Minecraft draws a gradient or blurred backdrop.
     */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { g.fill(0, 0, width, height, 0xC0101010); }

    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : List.copyOf(renderables)) if (w.mouseClicked(mx, my, button)) return true;
        return false;
    }

    public void onClose() { minecraft.setScreen(null); }

    public void removed() {}

    public boolean isPauseScreen() { return true; }
}
