/*
 * Declares init, selected and destroy callbacks that each implementing class must provide.
 */
package com.netease.pangu.tysite.base;

public interface ViewLifeCycle {

    void init();

    void selected();

    void destroy();

}
