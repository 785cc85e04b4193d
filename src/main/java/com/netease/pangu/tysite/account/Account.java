package com.netease.pangu.tysite.account;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Serialized entry of the stored account list. Equality uses only the user name.
 */
public class Account implements Serializable, Comparable<Account> {
	/**
	 * Fixed so account lists already in the cache still deserialize. Changing it makes the stored
	 * lists unreadable.
	 */
	private static final long serialVersionUID = -1825427308033631778L;

	private String initUrs;
	private String token;
	private String cookies;
	private String ursEncryptedKey;// ursKey
	private UserInfo userInfo;
	private RoleInfo roleInfo;
	private long loginTime;
	private long updateTime;
	private boolean isCurrent;

	public Account() {
	};

	/**
	 * loginTime and updateTime stay 0 here; the caller sets them.
	 */
	public Account(UserInfo userInfo, String initUrs, String token, String cookies, boolean isCurrent,
	               String ursEncryptedKey) {
		super();
		this.userInfo = userInfo;
		this.initUrs = initUrs;
		this.token = token;
		this.cookies = cookies;
		this.isCurrent = isCurrent;
		this.ursEncryptedKey = ursEncryptedKey;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * @param ursEncryptedKey the ursEncryptedKey to set
	 */
	public void setUrsEncryptedKey(String ursEncryptedKey) {
		this.ursEncryptedKey = ursEncryptedKey;
	}

	/**
	 * @return the ursEncryptedKey
	 */
	public String getUrsEncryptedKey() {
		return ursEncryptedKey;
	}

	public String getUserName() {
		return userInfo == null ? null : userInfo.getUserName();
	}

	/**
	 * @return the initUrs
	 */
	public String getInitUrs() {
		return initUrs;
	}

	/**
	 * @param initUrs
	 *            the initUrs to set
	 */
	public void setInitUrs(String initUrs) {
		this.initUrs = initUrs;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the cookies
	 */
	public String getCookies() {
		return cookies;
	}

	/**
	 * @param cookies
	 *            the cookies to set
	 */
	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	/**
	 * @return the loginTime
	 */
	public long getLoginTime() {
		return loginTime;
	}

	/**
	 * @param loginTime
	 *            the loginTime to set
	 */
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * @return the isCurrent
	 */
	public boolean isCurrent() {
		return isCurrent;
	}

	/**
	 * @param isCurrent
	 *            the isCurrent to set
	 */
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param roleInfo
	 *            the roleInfo to set
	 */
	public void setRoleInfo(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}

	public RoleInfo getRoleInfo() {
		return roleInfo;
	}

	/**
	 * Orders by updateTime with the newest first. Equal times compare as 0.
	 */
	@Override
	public int compareTo(@NonNull Account another) {
		// 倒序
		return updateTime < another.updateTime ? 1 : (updateTime == another.updateTime ? 0 : -1);
	}

	/**
	 * Matches on user name only; tokens, cookies and role are ignored. If either side has no
	 * userInfo, only the same instance is equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof Account))
			return false;
		UserInfo user = ((Account) o).getUserInfo();
		return user != null && this.userInfo != null && TextUtils.equals(user.getUserName(), this.userInfo.getUserName());
	}

	/**
	 * Returns this same instance and only logs.
	 */
	private Object readResolve() throws ObjectStreamException {
		System.out.println("serialized,account readResolve " + getClass().getCanonicalName() + toString());
		return this;
	}

	@Override
	public String toString() {
		// Returns null when there is no userInfo.
		return getUserInfo() == null ? null : getUserInfo().getNickname() + "_" + getUserInfo().getAvatar();
	}
}
