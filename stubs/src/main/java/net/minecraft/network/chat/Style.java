// Stand-in for Minecraft's Style: a text colour plus format flags, immutable.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Keeps only colour and format flags, while Minecraft's Style also carries click and hover events,
 * insertion and font.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }
    public ChatFormatting getColor() { return color; }
    public boolean isEmpty() { return this.equals(EMPTY); }
    public Style withColor(ChatFormatting c) { return new Style(c, formats); }
    private Style with(ChatFormatting f, boolean on) { Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class); s.addAll(formats); if (on) s.add(f); else s.remove(f); return new Style(color, s); }
    public Style applyFormat(ChatFormatting f) { return f == ChatFormatting.RESET ? EMPTY : f.isColor() ? withColor(f) : with(f, true); }
    public Style applyFormats(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.applyFormat(f); return s; }
    @Override public boolean equals(Object o) { return o instanceof Style s && s.color == color && s.formats.equals(formats); }
    @Override public int hashCode() { return 31 * (color == null ? 0 : color.hashCode()) + formats.hashCode(); }
    @Override public String toString() { return "Style{color=" + (color == null ? "none" : color.getName()) + ", " + formats + "}"; }
}
