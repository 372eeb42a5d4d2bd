// Stand-in for Brigadier's Suggestion: one completion text replacing the input from a start index.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) implements Comparable<Suggestion> {
    public String getText() { return text; }
    public int getStart() { return start; }
    @Override public int compareTo(Suggestion o) { return text.compareToIgnoreCase(o.text); }
}
