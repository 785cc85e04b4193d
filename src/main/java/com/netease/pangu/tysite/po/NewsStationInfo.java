/*
 * Public-field record that pairs a list entry's text (titles, time, image URL and three level
 * names) with a NewsInfo created in the constructor, so newsInfo is non-null right after
 * construction.
 */
package com.netease.pangu.tysite.po;

public class NewsStationInfo{
	public int id;
	public String imgUrl;
	public String title;
	public String subTitle;
	public String shortTitle;
	public String time;
	public String level3Nname;
	public String level2Nname;
	public String level1Nname;
	public NewsInfo newsInfo;
	public NewsStationInfo(){
		newsInfo = new NewsInfo();
	}
	
	
	/**
	 * Prints only the id, shortTitle and the three level names inside brackets.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[ ").append(id).append(" , ")
		.append("shortTitle:").append(shortTitle).append(" , ")
		.append("level1Nname:").append(level1Nname).append(" , ")
		.append("level2Nname: ").append(level2Nname).append(" , ")
		.append("level3Nname: ").append(level3Nname).append(" ]");
		return sb.toString();
	}
	

}
