/*
 * Persists the saved login accounts as one AccountProxy.AccountContainer in the config cache under
 * KEY_LOCALE_ACCOUNT_LIST. Every mutator reads the list through get(), edits the Account objects
 * in place, wraps the list in a new container and writes it back. Accounts are matched by UserInfo
 * user name. put and update(UserInfo) first clear every current flag, so at most the matching
 * entries end up current.
 */
package com.netease.pangu.tysite.account;

import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 账号存储模块
 */
class AccountManager {

	private static final String TAG = "AccountManager";

	private static final String KEY_LOCALE_ACCOUNT_LIST = "key:account_object";

	/**
	 * Removes every entry with this user name, duplicates included. It returns true whenever a
	 * container was stored, even if nothing matched, and false only when none exists.
	 */
	public static boolean remove(String urs) {
		LogUtil.d(TAG, "remove :" + urs);
		Object object = SystemContext.getInstance().getConfigCache().getAsObject(KEY_LOCALE_ACCOUNT_LIST);
		boolean isSuc = false;
		if (object != null && object instanceof AccountProxy.AccountContainer) {
			List<Account> list = ((AccountProxy.AccountContainer) object).contents;
			Iterator<Account> it = list.iterator();
			while (it.hasNext()) {
				Account entry = it.next();
				if (entry != null && entry.getUserInfo() != null
						&& TextUtils.equals(entry.getUserInfo().getUserName(), urs)) {
					it.remove();
				}
			}
			AccountProxy.AccountContainer container = new AccountProxy.AccountContainer(list);
			SystemContext.getInstance().getConfigCache().put(KEY_LOCALE_ACCOUNT_LIST, container);
			isSuc = true;
		}
		return isSuc;
	}

	/**
	 * Clears all current flags and saves; nothing is written when the list is absent or empty.
	 */
	public static void resetCurrent() {
		LogUtil.d(TAG, "reset");
		List<Account> list = get();
		if (list == null || list.size() == 0) {
			return;
		}
		for (Account account : list) {
			if (account == null) {
				continue;
			}
			account.setCurrent(false);
		}
		AccountProxy.AccountContainer container = new AccountProxy.AccountContainer(list);
		SystemContext.getInstance().getConfigCache().put(KEY_LOCALE_ACCOUNT_LIST, container);
	}

	/**
	 * Clears current flags on the loaded list without saving them, sorts newest updateTime first
	 * and returns the head. Example: update times 100, 300, 200 return the account at 300.
	 */
	public static Account peek() {
		LogUtil.d(TAG, "peek");
		List<Account> list = get();
		if (list == null || list.size() == 0) {
			return null;
		}
		for (Account account : list) {
			if (account == null) {
				continue;
			}
			account.setCurrent(false);
		}
		Collections.sort(list);
		return list.get(0);
	}

	/**
	 * Returns the first entry flagged current, or null if none is flagged or nothing is stored.
	 */
	public static Account getCurrent() {
		LogUtil.d(TAG, "get current");
		List<Account> list = get();
		if (list == null || list.size() == 0) {
			return null;
		}
		for (Account account : list) {
			if (account == null) {
				continue;
			}
			if (account.isCurrent()) {
				return account;
			}
		}
		return null;
	}

	/**
	 * Requires a non-null user name. Matching entries get the new UserInfo, a fresh updateTime and
	 * the current flag. If nothing matches, every account ends up non-current and the list is
	 * still saved.
	 */
	public static void update(UserInfo userInfo) {
		LogUtil.d(TAG, "update UserInfo:" + (userInfo == null ? "null" : userInfo.toString()));
		if (userInfo == null) {
			LogUtil.e(TAG, "update error, user info is null");
			return;
		} else if (userInfo.getUserName() == null) {
			LogUtil.e(TAG, "update error, user name is null");
			return;
		}


		List<Account> list = get();

		if (list == null ) {
			LogUtil.e(TAG, "update error, urs:" + userInfo.getUserName() + " is not exist");
			return;
		}

		for (Account account : list) {
			if (account == null) {
				continue;
			}
			account.setCurrent(false);
			if (account.getUserInfo() != null
					&& TextUtils.equals(account.getUserInfo().getUserName(), userInfo.getUserName())) {
				account.setUpdateTime(System.currentTimeMillis());
				account.setUserInfo(userInfo);
				account.setCurrent(true);
			}
		}
		AccountProxy.AccountContainer container = new AccountProxy.AccountContainer(list);
		SystemContext.getInstance().getConfigCache().put(KEY_LOCALE_ACCOUNT_LIST, container);
	}

	/**
	 * Sets the role only on the first matching entry and saves only then; the current flag and
	 * updateTime stay untouched. A null roleInfo clears the stored role.
	 */
	public static void update(UserInfo userInfo, RoleInfo roleInfo) {

		if (userInfo == null) {
			LogUtil.e(TAG, "update role info error, user info is null");
			return;
		} else if (userInfo.getUserName() == null) {
			LogUtil.e(TAG, "update role info error, user name is null");
			return;
		}

		List<Account> list = get();

		if (list == null ) {
			LogUtil.e(TAG, "update role info error, urs:" + userInfo.getUserName() + " is not exist");
			return;
		}

		boolean updated = false;
		for (Account account : list) {
			if (account == null) {
				continue;
			}
			if (account.getUserInfo() != null
					&& TextUtils.equals(account.getUserInfo().getUserName(), userInfo.getUserName())) {
				account.setRoleInfo(roleInfo);
				LogUtil.d(TAG, "update role info success");
				AccountProxy.AccountContainer container = new AccountProxy.AccountContainer(list);
				SystemContext.getInstance().getConfigCache().put(KEY_LOCALE_ACCOUNT_LIST, container);
				updated = true;
				break;
			}
		}
		if (!updated){
			LogUtil.d(TAG, "update role info not found");
		}
	}

	/**
	 * Insert-or-refresh by user name. An existing entry keeps its loginTime. A new one gets both
	 * timestamps and is appended. A missing list is created, so this is the one mutator that works
	 * on an empty store.
	 */
	public static Account put(String initUrs, String token, String cookies, UserInfo userInfo,
	                   String ursEncryptedKey) {
		LogUtil.d(TAG, "put UserInfo:" + (userInfo == null ? "null" : userInfo.toString()));
		if (userInfo == null) {
			LogUtil.e(TAG, "put account error");
			return null;
		} else if (userInfo.getUserName() == null) {
			LogUtil.e(TAG, "put account error");
			return null;
		}
		List<Account> list = get();
		if (list == null) {
			list = new ArrayList<>();
		}
		Account accountResult = null;
		boolean updated = false;

		for (Account account : list) {
			if (account == null) {
				continue;
			}
			account.setCurrent(false);

			if (account.getUserInfo() != null
					&& TextUtils.equals(account.getUserInfo().getUserName(), userInfo.getUserName())) {
				account.setUpdateTime(System.currentTimeMillis());
				account.setUserInfo(userInfo);
				account.setCurrent(true);
				account.setInitUrs(initUrs);
				account.setToken(token);
				account.setCookies(cookies);
				account.setUrsEncryptedKey(ursEncryptedKey);
				accountResult = account;
				updated = true;
			}
		}
		if (!updated) {
			accountResult = new Account(userInfo, initUrs, token, cookies, true, ursEncryptedKey);
			accountResult.setLoginTime(System.currentTimeMillis());
			accountResult.setUpdateTime(System.currentTimeMillis());
			list.add(accountResult);
		}
		AccountProxy.AccountContainer container = new AccountProxy.AccountContainer(list);
		// Unlike the other writes, it passes a third argument: the current time in seconds, cast
		// to int.
		SystemContext.getInstance().getConfigCache()
				.put(KEY_LOCALE_ACCOUNT_LIST, container, (int) (System.currentTimeMillis() / 1000));
		return accountResult;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers can mutate it and save it back. It
	 * returns null when nothing is stored or the key holds another type.
	 */
	public static List<Account> get() {
		Object object = SystemContext.getInstance().getConfigCache().getAsObject(KEY_LOCALE_ACCOUNT_LIST);
		if (object != null && object instanceof AccountProxy.AccountContainer) {
			return ((AccountProxy.AccountContainer) object).contents;
		}
		return null;
	}

	/**
	 * A null urs returns null at once; otherwise it returns the first entry whose user name equals
	 * urs.
	 */
	public static Account get(String urs) {
		LogUtil.d(TAG, "get userName:" + urs);
		if (urs == null) {
			return null;
		}
		Object object = SystemContext.getInstance().getConfigCache().getAsObject(KEY_LOCALE_ACCOUNT_LIST);
		if (object != null && object instanceof AccountProxy.AccountContainer) {
			List<Account> list = ((AccountProxy.AccountContainer) object).contents;
			for (Account account : list) {
				if (account == null) {
					continue;
				}
				if (account.getUserInfo() != null && TextUtils.equals(account.getUserInfo().getUserName(), urs)) {
					return account;
				}
			}
			return null;
		}
		return null;
	}
}
