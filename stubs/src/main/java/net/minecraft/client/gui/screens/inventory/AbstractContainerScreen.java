// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, centred image (leftPos/topPos),
// background, slot items and labels (drawn relative to the image), hovered slot and its tooltip.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Clicks on slots are not handled here, only clicks on widgets; Minecraft's container screen sends
 * slot clicks to the game mode.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected int leftPos, topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) { super(title); this.menu = menu; }

    public T getMenu() { return menu; }

    @Override protected void init() { leftPos = (width - imageWidth) / 2; topPos = (height - imageHeight) / 2; }

    /**
     * No slot highlight or carried item is drawn, while Minecraft's container screen renders both.
     */
    @Override public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        hoveredSlot = null;
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        for (Slot s : menu.slots) {
            if (!s.getItem().isEmpty()) g.renderItem(s.getItem(), s.x, s.y);
            if (mx >= leftPos + s.x && mx < leftPos + s.x + 16 && my >= topPos + s.y && my < topPos + s.y + 16) hoveredSlot = s;
        }
        renderLabels(g, mx, my);
        g.pose().popPose();
    }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partialTick) {
        super.renderBackground(g, mx, my, partialTick);
        renderBg(g, partialTick, mx, my);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mx, int my);

    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderTooltip(GuiGraphics g, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && !hoveredSlot.getItem().isEmpty())
            g.renderTooltip(font, hoveredSlot.getItem(), x, y);
    }

    @Override public void tick() { containerTick(); }

    protected void containerTick() {}

    @Override public boolean isPauseScreen() { return false; }
}
