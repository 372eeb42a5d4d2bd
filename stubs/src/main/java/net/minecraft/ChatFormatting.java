// Stand-in for Minecraft's ChatFormatting: the chat colours (with RGB) and text formats.
package net.minecraft;

import java.util.Locale;

/**
 * Minecraft's enum also has the other colours and the formats.
 */
public enum ChatFormatting {
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF), RED('c', 0xFF5555), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    RESET('r', -1);

    private final char code;
    private final int rgb;

    ChatFormatting(char code, int rgb) { this.code = code; this.rgb = rgb; }
    public boolean isColor() { return rgb >= 0; }
    public Integer getColor() { return rgb >= 0 ? rgb : null; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return "\u00a7" + code; }
}
