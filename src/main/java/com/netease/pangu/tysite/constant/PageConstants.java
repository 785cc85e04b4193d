/*
 * Defines a single integer page id, 1, for the wallpaper page.
 */
package com.netease.pangu.tysite.constant;

public class PageConstants {
	
	public static final int PAGE_ID_WALLPAPER = 1;

}
