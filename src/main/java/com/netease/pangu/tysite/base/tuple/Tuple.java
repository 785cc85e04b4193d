/*
 * Static factory overloads that let callers outside this package create tuples, whose three- and
 * four-value constructors are package-private, with the type arguments inferred from the values
 * passed.
 */
package com.netease.pangu.tysite.base.tuple;

/**
 * Factory methods for tuples (ordered lists of two to five values).
 */
public class Tuple {

    /**
     * The overload is chosen by argument count; for example tuple(1, "a") returns a
     * TwoTuple<Integer, String>.
     */
    public static <A, B> TwoTuple<A, B> tuple(A a, B b) {
        return new TwoTuple<A, B>(a, b);
    }

    public static <A, B, C> ThreeTuple<A, B, C> tuple(A a, B b, C c) {
        return new ThreeTuple<A, B, C>(a, b, c);
    }

    public static <A, B, C, D> FourTuple<A, B, C, D> tuple(A a, B b, C c, D d) {
        return new FourTuple<A, B, C, D>(a, b, c, d);
    }

    public static <A, B, C, D, E> FiveTuple<A, B, C, D, E> tuple(A a, B b, C c, D d, E e) {
        return new FiveTuple<A, B, C, D, E>(a, b, c, d, e);
    }
}
