package com.netease.pangu.tysite.base.tuple;

public class TwoTuple<A, B> {
    public final A first;
    public final B second;

    /**
     * Package-private, so instances are created through Tuple.tuple with two arguments.
     */
    TwoTuple(A a, B b) {
        first = a;
        second = b;
    }
}
