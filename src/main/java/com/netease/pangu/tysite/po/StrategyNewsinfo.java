/*
 * Public-field holder that pairs a NewsInfo, created in the constructor, with two group name
 * strings.
 */
package com.netease.pangu.tysite.po;

public class StrategyNewsinfo {
	public NewsInfo newsInfo;
	public StrategyNewsinfo(){
		newsInfo = new NewsInfo();
	}
	public String group1Name;
	public String group2Name;
}
