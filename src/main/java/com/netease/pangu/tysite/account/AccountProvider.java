/*
 * Account store contract keyed by URS user name, whose signatures match AccountManager's static
 * methods: add or refresh, remove, current-flag handling, lookups, and user or role updates.
 */
package com.netease.pangu.tysite.account;

import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;

import java.util.List;

public interface AccountProvider {

	public boolean remove(String urs);

	public Account put(String initUrs, String token, String cookies, UserInfo userInfo, String ursEncryptedKey);

	public void resetCurrent();

	public Account peek();

	public Account getCurrent();

	public List<Account> get();

	public Account get(String urs);

	public void update(UserInfo userInfo);

	public void update(UserInfo userInfo, RoleInfo roleInfo);

}
