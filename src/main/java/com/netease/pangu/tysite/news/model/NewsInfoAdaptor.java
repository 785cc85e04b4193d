package com.netease.pangu.tysite.news.model;

/**
 * Lets a wrapper type hand back the object it wraps.
 */
public interface NewsInfoAdaptor<T> {
	/**
	 * get the real object for wrapper
	 */
	public T getObject();
}
