/*
 * Bundles a list of leave messages with its HTTP result, total and new counts, friend flag and
 * smConfig value.
 */
package com.netease.pangu.tysite.userinfo.model;

import com.netease.pangu.tysite.common.model.HttpResult;

import java.util.List;

public class LeaveMsgCollection {

	public List<LeaveMsgInfo> listLeaveMsg;	
	public HttpResult httpResult;
	public int count;//留言总数
	public int newCount;//新留言数量
	public boolean isFriend;//是否是好友
	public int smConfig;

}
