// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.*;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    public String getKey() { return key; }
    @Override public String getContentsString() {
        if (key == null) return text;
        String fmt = LANG.getOrDefault(key, key);
        Matcher m = ARG.matcher(fmt);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index past the arguments prints null here, while Minecraft's
                // TranslatableContents shows the whole format string unformatted.
                Object a = i >= 0 && i < args.length ? args[i] : null;
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(rep));
        }
        m.appendTail(out);
        return out.toString();
    }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(Style s) { return setStyle(s); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        // Deep-copies the siblings, while Minecraft's copy puts the same sibling objects in a new
        // list.
        siblings.forEach(s -> c.siblings.add(s.copy()));
        return c;
    }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key) && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, style, siblings); }
    @Override public String toString() { return getString(); }
}
