package com.netease.pangu.tysite.widget.imageviewtouch.utils;

/**
 * Contract for objects that need an explicit release step, owned by the caller.
 */
public interface IDisposable {
    /**
     * Call this method when you are done using the instance.
     */
    void dispose();
}
