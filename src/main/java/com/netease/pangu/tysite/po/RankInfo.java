/*
 * Public-field record of one ranking row: nick name, news id, level, school, combat score, server
 * id, global rank, gbid and a URL.
 */
package com.netease.pangu.tysite.po;

public class RankInfo {
	public String nickName;
	public long newsId;
	public int level;
	public int school;
	public int combatScore;
	public int serverId;
	public int globalRank;
	public String gbid;

	public String url;
}
