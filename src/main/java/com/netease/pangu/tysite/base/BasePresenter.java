/*
 * Declares the start and stop calls that every implementing presenter must provide.
 */
package com.netease.pangu.tysite.base;

public interface BasePresenter {

    void start();

    void stop();

}
