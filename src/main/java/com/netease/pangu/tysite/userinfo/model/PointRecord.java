/*
 * Plain record of one points entry, filled field by field by PointRecordAll, with no logic.
 */
package com.netease.pangu.tysite.userinfo.model;

public class PointRecord{

	public int id;
	public int status;
	public String  checkManager;
	public int playerId;
	public String  urs;
    public int count;
	public int approach;
	public String  approachStr;
	public long time;

}
