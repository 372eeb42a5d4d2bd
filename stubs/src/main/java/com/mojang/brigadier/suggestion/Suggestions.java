// Stand-in for Brigadier's Suggestions: a sorted, de-duplicated list of completions.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    /**
     * The TreeSet makes texts that are equal ignoring case collapse into one entry, such as "Foo"
     * and "foo", while Brigadier keeps both.
     */
    public Suggestions(Collection<Suggestion> list) { this.list = new ArrayList<>(new TreeSet<>(list)); }
    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }
    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }
    public static Suggestions merge(Collection<Suggestions> all) {
        List<Suggestion> l = new ArrayList<>(); all.forEach(s -> l.addAll(s.list)); return new Suggestions(l);
    }
    @Override public String toString() { return list.stream().map(Suggestion::text).toList().toString(); }
}
