// Stand-in for DataFixerUpper's MapCodec: here only a typed source of instances (blocks hand theirs out through codec()).
package com.mojang.serialization;

import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Supplier<? extends A> source;
    private MapCodec(Supplier<? extends A> source) { this.source = source; }
    public static <A> MapCodec<A> unit(A value) { return new MapCodec<>(() -> value); }
    public static <A> MapCodec<A> unit(Supplier<? extends A> source) { return new MapCodec<>(source); }
    /** A fresh (or the fixed) decoded instance. */
    public A get() { return source.get(); }
}
