/*
 * Public-field model of one points task filled by PointTaskAll; the three STATUS constants name
 * the values 0, 1 and 2.
 */
package com.netease.pangu.tysite.userinfo.model;

public class PointTask{
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DONE = 1;
	public static final int STATUS_GETPOINT = 2;

	public int id;
	public int app;
	public int point;
	public int star;
    public int type;
	public String title;
	public int status;
	public String introducton;
	public int appNative;
	public String href;


}
