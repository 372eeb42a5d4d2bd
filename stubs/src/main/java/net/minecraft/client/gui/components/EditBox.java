// Stand-in for Minecraft's EditBox: a text field with a length limit and a filter (rejected values are ignored).
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int w, int h, Component message) { super(x, y, w, h, message); this.font = font; }

    public void setMaxLength(int n) { maxLength = n; if (value.length() > n) value = value.substring(0, n); }
    public void setFilter(Predicate<String> f) { filter = f; }
    public String getValue() { return value; }

    public void setValue(String s) { if (filter.test(s)) value = s.length() > maxLength ? s.substring(0, maxLength) : s; }

    /** A typed character, appended when the result fits and passes the filter. */
    public boolean charTyped(char c, int modifiers) {
        String s = value + c;
        if (!active || s.length() > maxLength || !filter.test(s)) return false;
        value = s;
        return true;
    }

    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.drawString(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }
}
