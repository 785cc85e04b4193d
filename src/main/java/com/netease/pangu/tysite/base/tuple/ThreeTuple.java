/*
 * Adds a third final value to TwoTuple; callers outside the package build it through Tuple.tuple.
 */
package com.netease.pangu.tysite.base.tuple;

public class ThreeTuple<A, B, C> extends TwoTuple<A, B> {
    public final C third;

    ThreeTuple(A a, B b, C c) {
        super(a, b);
        third = c;
    }
}
