/*
 * Generic interface that hands out one wrapped object of type T.
 */
package com.netease.pangu.tysite.po;

public interface NewsInfoAdaptor<T> {
	public T getObject();
}
