/*
 * Plain data holder for one ranking entry, filled and read through public fields.
 */
package com.netease.pangu.tysite.toolbox.model;

public class RankInfo{
    public long newsId;
    public String url;
    public String gbid;
    public String nickName;
    public int level;
    public int combatScore;
    public int school;
    public int globalRank;
    public int serverId;
}
