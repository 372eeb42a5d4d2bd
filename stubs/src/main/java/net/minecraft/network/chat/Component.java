// Stand-in for Minecraft's Component: chat text (literal or translated through LANG) with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface Component {
    /** Translations the host fills (e.g. from assets/paxnaval/lang/en_us.json); unknown keys print as the key. */
    Map<String, String> LANG = new ConcurrentHashMap<>();

    /** This component's own text, without siblings. */
    String getContentsString();
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent copy();
    default String getString() { StringBuilder b = new StringBuilder(getContentsString()); for (Component c : getSiblings()) b.append(c.getString()); return b.toString(); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
