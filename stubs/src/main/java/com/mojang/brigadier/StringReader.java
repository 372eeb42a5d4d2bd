// Stand-in for Brigadier's StringReader: a cursor over the command line with token readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's reader also offers readBoolean, readLong, readFloat, expect and more, which this
 * stub does not have.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String s) { string = s; }
    public StringReader(StringReader other) { string = other.string; cursor = other.cursor; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int c) { cursor = c; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int n) { return cursor + n <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int off) { return string.charAt(cursor + off); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isAllowedInUnquotedString(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }
    private String number(String what) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        if (start == cursor) throw new CommandSyntaxException("Expected " + what, this);
        return string.substring(start, cursor);
    }
    public int readInt() throws CommandSyntaxException {
        int start = cursor; String n = number("integer");
        try { return Integer.parseInt(n); } catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid integer '" + n + "'", this); }
    }
    public double readDouble() throws CommandSyntaxException {
        int start = cursor; String n = number("double");
        try { return Double.parseDouble(n); } catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid double '" + n + "'", this); }
    }
    public String readUnquotedString() { int start = cursor; while (canRead() && isAllowedInUnquotedString(peek())) skip(); return string.substring(start, cursor); }
    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char q = peek();
        if (q != '"' && q != '\'') throw new CommandSyntaxException("Expected quote to start a string", this);
        skip();
        StringBuilder b = new StringBuilder();
        boolean esc = false;
        while (canRead()) {
            char c = read();
            if (esc) {
                if (c != q && c != '\\') { setCursor(cursor - 1); throw new CommandSyntaxException("Invalid escape sequence '" + c + "' in quoted string", this); }
                b.append(c); esc = false;
            } else if (c == '\\') esc = true;
            else if (c == q) return b.toString();
            else b.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string", this);
    }
    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString();
    }
}
