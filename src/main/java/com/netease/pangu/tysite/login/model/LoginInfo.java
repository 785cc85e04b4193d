/*
 * Holds the current login session as a lazily created singleton: the credential strings (init id,
 * encrypted key, token, cookie), the logged-in UserInfo, a bound phone number and three refresh
 * timestamps. A login counts as successful only when the init id, token and cookie are non-blank
 * and user info is set. The user name, user id and YuKaShow accessors return null or false until
 * then. setUserInfo always resets the refresh timestamps, and deleteUserInfo clears the session
 * through it. Two private helpers copy UserInfo's fields to and from SharedPreferences by
 * reflection, under keys built from a "userinfo_" prefix and the field name.
 */
package com.netease.pangu.tysite.login.model;

import android.content.SharedPreferences;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class LoginInfo implements Serializable {
	
	/**
	 * A fixed value keeps serialized copies readable as long as later changes to the class stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6957317730033466772L;

	/**
	 * Static, so it is not written when an instance is serialized.
	 */
	private static LoginInfo instance = null;
	
	private UserInfo userInfo;
	
	private static final String USERINFO_PREFIX = "userinfo_";
	
	private static final String USERINFO_PLAYER_SETTING = USERINFO_PREFIX + "player_setting_";
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LoginInfo getInstance() {
		if (instance == null) {
			instance = new LoginInfo();
		}
		return instance;
	}
	
	public String getLoginURS() {
		if (!isLoginSuccess() || userInfo == null) {
			return null;
		}
		return userInfo.getUserName();
	}
	
	/**
	 * The credential fields are read from the shared instance, but userInfo is this object's own
	 * field. For example, a blank token makes the whole check false even when user info is set.
	 * The result is boxed but never null.
	 */
	public Boolean isLoginSuccess() {
		return !StringUtil.isBlank(getInstance().getUrsInitId())
				&& !StringUtil.isBlank(getInstance().getUrsToken())
				&& userInfo != null
				&& !StringUtil.isBlank(getInstance().getUrsCookie());
	}
	
	private String ursInitId;
	
	private String ursEncryptedKey;
	
	private String ursToken;
	
	public String getUrsInitId() {
		return ursInitId;
	}

	public void setUrsInitId(String ursInitId) {
		this.ursInitId = ursInitId;
	}

	public String getUrsEncryptedKey() {
		return ursEncryptedKey;
	}

	public void setUrsEncryptedKey(String ursEncryptedKey) {
		this.ursEncryptedKey = ursEncryptedKey;
	}

	public String getUrsToken() {
		return ursToken;
	}

	public void setUrsToken(String ursToken) {
		this.ursToken = ursToken;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
	
    /**
     * Reads user info from the shared instance, not from this object, once the login check passes.
     */
    public String getUserName() {
    	if (isLoginSuccess()) {
			UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
			if (userInfo != null) {
				return userInfo.getUserName();
			}
		}
    	return null;
   }
    
    public String getUserId() {
    	if (isLoginSuccess()) {
			UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
			if (userInfo != null) {
				return userInfo.getUserId();
			}
		}
    	return null;
    }
    
    /**
     * Returns false when logged out, so callers cannot tell "logged out" from "no YuKaShow".
     */
    public boolean hasYuKaShow() {
    	if (isLoginSuccess()) {
			UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
			if (userInfo != null) {
				return userInfo.hasYuKaShow();
			}
		}
    	return false;
    }
    
    
    
    /**
     * Called from setUserInfo, so any change of user, including clearing it, starts all three
     * timestamps again from zero.
     */
    public void clearRefreshTime() {
    	lastEventChronicleRefreshTime = 0;
    	lastFriendActionsRefreshTime = 0;
    	lastFriendYuBaShuoRefreshTime = 0;
    }
	
	/**
	 * Does nothing unless logged in and the value actually changes. It then updates the in-memory
	 * user info and the "userinfo_hasYuKaShow" preference, which apply() writes asynchronously.
	 */
	public void setHasYuKaShow(boolean hasYuKaShow) {
		if (isLoginSuccess()) {
			if (hasYuKaShow != hasYuKaShow()) {
				UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
				if (userInfo != null) {
					userInfo.setHasYuKaShow(hasYuKaShow);
				}
				SharedPreferences.Editor editor = SystemContext.getInstance().getReadablePreferences().edit();
				editor.putBoolean(USERINFO_PREFIX + "hasYuKaShow", hasYuKaShow);
				editor.apply();
			}
		}
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		clearRefreshTime();
	}

	private long lastFriendYuBaShuoRefreshTime;
	private long lastFriendActionsRefreshTime;
	private long lastEventChronicleRefreshTime;
	
	public long getLastFriendYuBaShuoRefreshTime() {
		return lastFriendYuBaShuoRefreshTime;
	}

	public void setLastFriendYuBaShuoRefreshTime(
			long lastFriendYuBaShuoRefreshTime) {
		this.lastFriendYuBaShuoRefreshTime = lastFriendYuBaShuoRefreshTime;
	}

	public long getLastFriendActionsRefreshTime() {
		return lastFriendActionsRefreshTime;
	}
	
	public long getLastEventChronicleRefreshTime() {
		return lastEventChronicleRefreshTime;
	}



	public void setLastEventChronicleRefreshTime(long lastEventChronicleRefreshTime) {
		this.lastEventChronicleRefreshTime = lastEventChronicleRefreshTime;
	}



	public void setLastFriendActionsRefreshTime(
			long lastFriendActionsRefreshTime) {
		this.lastFriendActionsRefreshTime = lastFriendActionsRefreshTime;
	}
	
	private String bindPhNum;

	public String getBindPhNum() {
		return bindPhNum;
	}

	public void setBindPhNum(String bindPhNum) {
		this.bindPhNum = bindPhNum;
	}
	
	private String ursCookie;

	public String getUrsCookie() {
		return ursCookie;
	}

	public void setUrsCookie(String ursCookie) {
		this.ursCookie = ursCookie;
	}
	
	/**
	 * Runs setUserInfo(null) last, which also zeroes the refresh timestamps; isLoginSuccess is
	 * false afterwards. bindPhNum is left as it is.
	 */
	public void deleteUserInfo() {
		setUrsCookie(null);
		setUrsEncryptedKey(null);
		setUrsInitId(null);
		setUrsToken(null);
		setUserInfo(null);
	
	}

	/**
	 * preferences
	 */
	
	private UserInfo getUserinfoFromPreferences() {
		// Builds a fresh UserInfo and fills each non-static, non-final declared field from
		// preferences. For example, an int field named x reads key "userinfo_x" with default 0.
		SharedPreferences preferences = SystemContext.getInstance().getReadablePreferences();
		UserInfo userInfo = new UserInfo();
		try {
			
			Field[] fieldArray = userInfo.getClass().getDeclaredFields();
			int length = fieldArray.length;
			for (int i = 0; i < length; i++) {
				Field f = fieldArray[i];
				f.setAccessible(true);
				int modifier = f.getModifiers();
				// setAccessible runs before this filter, so private fields are handled too; static
				// and final fields are skipped.
				if (!Modifier.isStatic(modifier) && ((Modifier.isFinal(modifier)) == false)) {
					if (f.getType() == int.class) {
						f.setInt(userInfo, preferences.getInt(USERINFO_PREFIX + f.getName(), 0));
					} else if (f.getType() == boolean.class) {
						f.setBoolean(userInfo, preferences.getBoolean(USERINFO_PREFIX + f.getName(), false));
					} else if (f.getType() == long.class) {
						f.setLong(userInfo, preferences.getLong(USERINFO_PREFIX + f.getName(), 0));
					} else if (f.getType() == String.class) {
						// A missing String key yields "" rather than null.
						f.set(userInfo, preferences.getString(USERINFO_PREFIX + f.getName(), ""));
					} else if (Map.class.isAssignableFrom(f.getType())) {
						// Map fields come from the config cache under "userinfo_player_setting_"
						// plus the field name; fields of any other type keep their constructor
						// defaults.
						f.set(userInfo, SystemContext.getInstance().getConfigCache().getAsObject(USERINFO_PLAYER_SETTING + f.getName()));
					}
				}
			}
		} catch (IllegalAccessException | NullPointerException | IllegalArgumentException ex) {
			// On a reflection failure the partly filled object is still returned.
			ex.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * Mirrors the reader field by field, so both must handle the same types under the same keys.
	 */
	private void setUserinfoToPrefrences(UserInfo userInfo) {
		
		SharedPreferences preferences = SystemContext.getInstance().getReadablePreferences();
		SharedPreferences.Editor editor = preferences.edit();
		
		try {
			// A null argument is replaced by a new UserInfo, so its default values overwrite
			// whatever was stored.
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			Field[] fieldArray = userInfo.getClass().getDeclaredFields();
			
			int length = fieldArray.length;
			for (int i = 0; i < length; i++) {
				Field f = fieldArray[i];
				f.setAccessible(true);
				int modifier = f.getModifiers();
				if (!Modifier.isStatic(modifier) && ((Modifier.isFinal(modifier)) == false)) {
					if (f.getType() == int.class) {
						editor.putInt(USERINFO_PREFIX + f.getName(), f.getInt(userInfo));
					} else if (f.getType() == boolean.class) {
						editor.putBoolean(USERINFO_PREFIX + f.getName(), f.getBoolean(userInfo));
					} else if (f.getType() == long.class) {
						editor.putLong(USERINFO_PREFIX + f.getName(), f.getLong(userInfo));
					} else if (f.getType() == String.class) {
						editor.putString(USERINFO_PREFIX + f.getName(), (String) f.get(userInfo));
					} else if (Map.class.isAssignableFrom(f.getType())) {
						// Maps go to the config cache, cast to Serializable, instead of into
						// preferences.
						SystemContext.getInstance().getConfigCache().put(USERINFO_PLAYER_SETTING + f.getName(), (Serializable) f.get(userInfo));
					}
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException | NullPointerException ex) {
			ex.printStackTrace();
		}
		
		// Applied even after a caught exception, so values put before the failure are still saved.
		editor.apply();
	}

	/**
	 * Copies the session fields directly, without setUserInfo, so the refresh timestamps keep
	 * their current values. The UserInfo reference is shared, not duplicated, and a null argument
	 * changes nothing.
	 */
	public void cloneFrom(LoginInfo loginInfo) {
		if (loginInfo != null) {
			this.userInfo = loginInfo.userInfo;
			this.bindPhNum = loginInfo.bindPhNum;
			this.ursInitId = loginInfo.ursInitId;
			this.ursEncryptedKey = loginInfo.ursEncryptedKey;
			this.ursToken = loginInfo.ursToken;
			this.ursCookie = loginInfo.ursCookie;
		}
	}
}
