/*
 * Holds a station entry as public fields with three level names, and pairs it with a NewsInfo that
 * the constructor creates empty. toString prints only the id, short title and level names.
 */
package com.netease.pangu.tysite.news.model;

public class NewsStationInfo {
	public int id;
	public String shortTitle;
	public String title;
	public String subTitle;
	public String imgUrl;
	public String level1Nname;
	public String level2Nname;
	public String level3Nname;
	public String time;
	
	public NewsInfo newsInfo;
	
	public NewsStationInfo() {
		newsInfo = new NewsInfo();
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ");
		sb.append(id);
		sb.append(" , shortTitle:");
		sb.append(shortTitle);
		sb.append(" , level1Nname:");
		sb.append(level1Nname);
		sb.append(" , level2Nname: ");
		sb.append(level2Nname);
		sb.append(" , level3Nname: ");
		sb.append(level3Nname);
		sb.append(" ]");
		return sb.toString();
	}
}
