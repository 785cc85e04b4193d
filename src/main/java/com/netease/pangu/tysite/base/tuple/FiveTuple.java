package com.netease.pangu.tysite.base.tuple;

public class FiveTuple<A, B, C, D, E> extends FourTuple<A, B, C, D> {
    public final E five;

    /**
     * Package-private, so instances are created through Tuple.tuple with five arguments.
     */
    FiveTuple(A a, B b, C c, D d, E e) {
        super(a, b, c, d);
        five = e;
    }
}
