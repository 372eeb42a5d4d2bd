// Stand-in for Minecraft's KeyMapping: a named binding to a key; the host's key presses (click) are counted
// and consumeClick() takes them one at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name, category;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name; this.category = category;
        this.key = type.getOrCreate(code);
        ALL.add(this);
    }

    /** A press of that key: every mapping bound to it gets one more click. */
    public static void click(InputConstants.Key key) { for (KeyMapping k : ALL) if (k.key.equals(key)) k.clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
}
