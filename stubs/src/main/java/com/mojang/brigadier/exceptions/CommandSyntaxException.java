// Stand-in for Brigadier's CommandSyntaxException: a command error with the input and the cursor where it went wrong.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String rawMessage, input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }
    public CommandSyntaxException(String message, StringReader at) { this(message, at.getString(), at.getCursor()); }
    /**
     * Stack traces are never filled in here, whereas Brigadier records them unless its command
     * stack-trace flag is turned off.
     */
    public CommandSyntaxException(String message, String input, int cursor) { super(message, null, false, false); this.rawMessage = message; this.input = input; this.cursor = cursor; }
    public String getRawMessage() { return rawMessage; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
    /** "...last 10 chars<--[HERE]" or null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
    @Override public String getMessage() { String ctx = getContext(); return ctx == null ? rawMessage : rawMessage + " at position " + cursor + ": " + ctx; }
}
