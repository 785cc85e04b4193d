/*
 * Plain holder for one system message: id, time, url, two titles, detail text and a read flag.
 */
package com.netease.pangu.tysite.po;

/**
 * 
 * 系统消息Info
 * 
 */
public class SystemMsgInfo {
	public long msgid;
	public long msgTime;
	public String url;
	public String msgTitle;
	public String msgDetail;
	public String title;
	public boolean isReaded; //是否已读标志

}
