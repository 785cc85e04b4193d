/*
 * Adds a fourth final value to ThreeTuple; callers outside the package build it through
 * Tuple.tuple.
 */
package com.netease.pangu.tysite.base.tuple;

public class FourTuple<A, B, C, D> extends ThreeTuple<A, B, C> {
    public final D four;

    FourTuple(A a, B b, C c, D d) {
        super(a, b, c);
        four = d;
    }
}
