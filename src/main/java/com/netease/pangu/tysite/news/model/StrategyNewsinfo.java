/*
 * Pairs a NewsInfo, created empty, with two group names.
 */
package com.netease.pangu.tysite.news.model;

public class StrategyNewsinfo {

	public NewsInfo newsInfo;
	public String group1Name;
	public String group2Name;
	
	public StrategyNewsinfo() {
		newsInfo = new NewsInfo();
	}

}
