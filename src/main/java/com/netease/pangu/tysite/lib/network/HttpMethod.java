package com.netease.pangu.tysite.lib.network;

/**
 * This enum holds types of HTTP method
 * 
 */
public enum HttpMethod {
	/**
	 * NetworkParams.Builder uses POST when no method is set.
	 */
	OPTIONS, GET, HEAD, POST, PUT, DELETE, TRACE;
}
