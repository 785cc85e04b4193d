/*
 * Holds one empty method; calling test does nothing.
 */
package com.netease.urs.android.support.widget;

public class Empty {
    public void test() {

    }

}
