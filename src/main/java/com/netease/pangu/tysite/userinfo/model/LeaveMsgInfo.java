/*
 * Models one leave message with its guest author, optional reply and owner, and keeps static
 * listeners that are told when a message is deleted. Identity rests on the numeric id alone:
 * equals and hashCode compare only msgDbId, so two objects with different text but the same id are
 * equal in sets and maps. Several getters derive their result rather than return the field: the
 * id, the opnuid fallback, the message text, the time and the shortened nicknames.
 */
package com.netease.pangu.tysite.userinfo.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.annotation.JSONFieldName;
import com.netease.pangu.tysite.utils.annotation.JSONStrDefaultValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaveMsgInfo implements Serializable{
	private long curTime;
	private String guestGbId;
	
	private String replyGbId;
	private String replyId;
	private String ownerGbId;// 消息所有者id
	private String ownerServerId;//owner服务器id

	
	
	//服务器提供的留言id
	@JSONFieldName("id")
	private long msgDbId;
	private static final long serialVersionUID = 6692270761316832163L;
	
	
	//回复者
	@JSONStrDefaultValue("天谕玩家")
	private String replyNickName;
	@JSONFieldName("replyName")
	private String replyRoleName;
	
	private String replyServerName;
	
	private String opnuid;
	
	
	//留言者
	private String guestAvatarUrl;
	@JSONStrDefaultValue("天谕玩家")
	private String guestNickName;
	private int guestGender;
	@JSONFieldName("guestName")
	private String guestRoleName;
	private String guestServerName;
	private String guestSchoolName;
	
	//留言
	@JSONFieldName("msg")
	private String message;
	@JSONFieldName("tWhen")
	private long time;

	private static final int CONSTRAINT_LENGTH = 8;
	/**
	 * Shared by every instance and every caller; the ArrayList accepts the same listener twice,
	 * and it is then notified twice.
	 */
	private static List<DeleteListener> mListListeners = new ArrayList<DeleteListener>();
	
	
	public static void addDeleteListener(DeleteListener pListener){
		mListListeners.add(pListener);
	}
	public static void removeDeleteListener(DeleteListener pListener){
		mListListeners.remove(pListener);
	}
	/**
	 * Notifies listeners in registration order. An onDelete callback must not add or remove
	 * listeners, because changing the list during this for-each loop throws
	 * ConcurrentModificationException.
	 */
	public static void  callDeleteListener(LeaveMsgInfo pMsg){
		for (DeleteListener pListener : mListListeners) {
			pListener.onDelete(pMsg);
		}
	}
	
    public interface DeleteListener{
    	public void onDelete(LeaveMsgInfo pLeaveMsgInfo);
	}
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LeaveMsgInfo that = (LeaveMsgInfo) o;

        if (msgDbId != that.msgDbId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same formula as
        // Long.hashCode, which keeps it consistent with equals.
        return (int) (msgDbId ^ (msgDbId >>> 32));
    }

	public String getReplyServerName() {
		return replyServerName;
	}
	public void setReplyServerName(String replyServerName) {
		this.replyServerName = replyServerName;
	}
	public String getOwnerServerId() {
		return ownerServerId;
	}
	public void setOwnerServerId(String ownerServerId) {
		this.ownerServerId = ownerServerId;
	}
	public long getCurTime() {
		return curTime;
	}
	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}
	public long getMsgDbId() {
		// Returns messageId when it is nonzero and msgDbId otherwise, e.g. messageId 0 and msgDbId
		// 42 gives 42; equals and hashCode still use msgDbId.
		return messageId ==0?msgDbId:messageId;
	}
	public void setMsgDbId(long msgDbId) {
		this.msgDbId = msgDbId;
	}	
	public String getOpnuid() {
		// A blank opnuid falls back to the msgDbId field as decimal text, e.g. 42 becomes "42";
		// messageId is not consulted here.
		return StringUtil.isBlank(opnuid)?msgDbId + "":opnuid;
	}

	public void setOpnuid(String opnuid) {
		this.opnuid = opnuid;
	}
	public String getOwnerGbId() {
		return ownerGbId;
	}
	public void setOwnerGbId(String ownerGbId) {
		this.ownerGbId = ownerGbId;
	}
	
	public String getReplyRoleName() {
		return replyRoleName;
	}
	public void setReplyRoleName(String replyRoleName) {
		this.replyRoleName = replyRoleName;
	}
	public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}
	public String getMessage() {
		// Each ideographic space U+3000 becomes an ASCII space on every read, while the stored
		// text keeps the original characters.
		return message.replace("\u3000", " ");
	}
	public void setMessage(String message) {
		this.message = message;
	}	
	public String getGuestGbId() {
		return guestGbId;
	}
	public void setGuestGbId(String guestGbId) {
		this.guestGbId = guestGbId;
	}
	public String getReplyGbId() {
		return replyGbId;
	}
	public void setReplyGbId(String replyGbId) {
		this.replyGbId = replyGbId;
	}
	public String getReplyId() {
		return replyId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	public long getTime() {
		// Scales the stored value by 1000 on read while setTime stores it unscaled, e.g.
		// setTime(1500) then getTime() gives 1500000.
		return time * 1000L;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public String getGuestAvatarUrl() {
		return guestAvatarUrl;
	}
	public void setGuestAvatarUrl(String guestAvatarUrl) {
		this.guestAvatarUrl = guestAvatarUrl;
	}
	public String getGuestNickName() {
		return guestNickName;
	}
	public void setGuestNickName(String guestNickName) {
		this.guestNickName = guestNickName;
	}
	public int getGuestGender() {
		return guestGender;
	}
	public void setGuestGender(int guestGender) {
		this.guestGender = guestGender;
	}
	public String getGuestRoleName() {
		return guestRoleName;
	}
	public void setGuestRoleName(String guestRoleName) {
		this.guestRoleName = guestRoleName;
	}
	public String getGuestServerName() {
		return guestServerName;
	}

	public void setGuestServerName(String guestServerName) {
		this.guestServerName = guestServerName;
	}
	public String getGuestSchoolName() {
		return guestSchoolName;
	}
	public void setGuestSchoolName(String guestSchoolName) {
		this.guestSchoolName = guestSchoolName;
	}
	public boolean isReplyRoleDelete() {
		// A blank server name alone marks the reply's role as deleted; the guest check below works
		// the same way.
		return  StringUtil.isBlank(replyServerName);
	}

	public boolean isGuestRoleDelete() {
		return  StringUtil.isBlank(guestServerName);
	}
	public String getConstraintGuestNickName() {
		// Names longer than CONSTRAINT_LENGTH are cut to their first 8 chars plus "...", so a
		// 10-char name becomes 8 chars and an ellipsis; null, empty and names of 8 chars or fewer
		// come back unchanged.
		return  !TextUtils.isEmpty(guestNickName)&&guestNickName.length()>CONSTRAINT_LENGTH?guestNickName.substring(0, CONSTRAINT_LENGTH)+"...":guestNickName;
	}
	public String getConstraintReplayNickName() {
		return  !TextUtils.isEmpty(replyNickName)&&replyNickName.length()>CONSTRAINT_LENGTH?replyNickName.substring(0, CONSTRAINT_LENGTH)+"...":replyNickName;
	}

	/**
	 * No setter here; when it holds a nonzero value, it overrides msgDbId in getMsgDbId.
	 */
	private long messageId;
}
