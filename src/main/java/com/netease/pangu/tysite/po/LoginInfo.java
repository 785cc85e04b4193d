/*
 * Holds the logged-in session in one lazily created shared instance: the init id, encrypted key,
 * token and cookie strings, the current UserInfo, an avatar bitmap, a bound phone number and two
 * refresh timestamps. Login counts as successful only after init id, token and cookie are set
 * non-blank and a UserInfo is stored, and the user name, user id and hasYuKaShow getters go
 * through that check, returning null or false before then. Storing a UserInfo also zeroes both
 * refresh times, and deleteUserInfo undoes a login by clearing the four strings, the user and the
 * avatar. Two private helpers copy UserInfo fields to and from SharedPreferences by reflection.
 */
package com.netease.pangu.tysite.po;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class LoginInfo{
	private String ursInitId;
	private String ursEncryptedKey;
	private String ursToken;
	private long lastFriendActionsRefreshTime;
	private long lastEventChronicleRefreshTime;

	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}

	/**
	 * Stores the bitmap and writes it into the account record of the current singleton user
	 * through AccountProxy: null is sent as an empty string, any other bitmap is turned into bytes
	 * and then into a hex string.
	 */
	public void setAvatarBitmap(Bitmap avatarBitmap1) {
		this.avatarBitmap = avatarBitmap1;
		if(this.avatarBitmap == null){
			AccountProxy.getInstance().update(LoginInfo.getInstance().getUserInfo(), "");
		}else{
			AccountProxy.getInstance().update(LoginInfo.getInstance().getUserInfo(), ImageUtils.bytesToHexStr(ImageUtils.Bitmap2Bytes(this.avatarBitmap)));
		}
	}

	/**
	 * Stores the bitmap without calling AccountProxy; deleteUserInfo uses it, so logging out does
	 * not write an empty avatar to the account record.
	 */
	public void setLocalAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}

	private Bitmap avatarBitmap;

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static LoginInfo getInstance(){
		if(instance == null){
			instance = new LoginInfo();
		}
		return instance;
	}
	
	/**
	 * Gives the user name only while isLoginSuccess holds, otherwise null.
	 */
	public String getLoginURS(){
		if(isLoginSuccess() && userInfo != null){
			return userInfo.getUserName();
		}
		return null;
	}
	
	/**
	 * Returns false if StringUtil.isBlank holds for the init id, the token or the cookie, or if no
	 * UserInfo is stored; the encrypted key is not checked. The strings are read through
	 * getInstance() and userInfo from this object, so both refer to the same data when called on
	 * the singleton.
	 */
	public Boolean isLoginSuccess(){
		if(StringUtil.isBlank(getInstance().getUrsInitId())|| StringUtil.isBlank(getInstance().getUrsToken()) ||
									userInfo==null || StringUtil.isBlank(getInstance().getUrsCookie())){
			return false;
		}
		return true;
	}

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
	 * Returns null unless logged in, so callers get a name only for a complete session.
	 */
	public String getUserName(){
		if (this.isLoginSuccess()){
			UserInfo uInfo = LoginInfo.getInstance().getUserInfo();
			if (uInfo != null)
				return uInfo.getUserName();
		}
		return null;
	}
	
	/**
	 * Same guard as getUserName: null until isLoginSuccess holds.
	 */
	public String getUserId(){
		if (this.isLoginSuccess()){
			UserInfo uInfo = LoginInfo.getInstance().getUserInfo();
			if (uInfo != null)
				return uInfo.getUserId();
		}
		return null;
	}
	
	/**
	 * Defaults to false when not logged in, so the flag is never read from a stale user.
	 */
	public boolean hasYuKaShow(){
		if (this.isLoginSuccess()){
			UserInfo uInfo = LoginInfo.getInstance().getUserInfo();
			if (uInfo != null)
				return uInfo.hasYuKaShow();
		}
		return false;
	}
	
	/**
	 * Both times go back to 0, so the next check treats them as never refreshed.
	 */
	public void clearRefreshTime(){
		lastEventChronicleRefreshTime = 0;
		lastFriendActionsRefreshTime = 0;
	}
	
	/**
	 * Acts only when logged in and the value differs from the current flag: it sets the flag on
	 * the UserInfo and saves it under "userinfo_hasYuKaShow" with apply, which writes
	 * asynchronously. Example: current flag true, value false writes false; value true, or no
	 * login, does nothing.
	 */
	public void setHasYuKaShow(boolean value){
		if (this.isLoginSuccess() && value != this.hasYuKaShow()){
			UserInfo uInfo = LoginInfo.getInstance().getUserInfo();
			if (uInfo != null)
				uInfo.setHasYuKaShow(value);			
			
			SharedPreferences settings = SystemContext.getInstance().getReadablePreferences();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(USERINFO_PREFIX + "hasYuKaShow", value);
			editor.apply();
		}
	}
	
	/**
	 * Every call zeroes both refresh times, even when the same user is stored again or null is
	 * passed.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		clearRefreshTime();
	}
	
	private UserInfo userInfo;
	
	public long getLastFriendActionsRefreshTime() {
		return lastFriendActionsRefreshTime;
	}

	public long getLastEventChronicleRefreshTime() {
		return lastEventChronicleRefreshTime;
	}

	public void setLastEventChronicleRefreshTime(long lastEventChronicleRefreshTime) {
		this.lastEventChronicleRefreshTime = lastEventChronicleRefreshTime;
	}
	
	public void setLastFriendActionsRefreshTime(long lastFriendActionsRefreshTime) {
		this.lastFriendActionsRefreshTime = lastFriendActionsRefreshTime;
	}

	public String getBindPhNum() {
		return bindPhNum;
	}

	public void setBindPhNum(String bindPhNum) {
		this.bindPhNum = bindPhNum;
	}

	private static  LoginInfo instance;

	public String getUrsCookie() {
		return ursCookie;
	}

	public void setUrsCookie(String ursCookie) {
		this.ursCookie = ursCookie;
	}

	private String ursCookie;
	private String  bindPhNum;


	/**
	 * Clears the four strings, the user and the avatar; setUserInfo(null) also zeroes the refresh
	 * times, and bindPhNum is left as it is.
	 */
	public void deleteUserInfo() {
		setUrsCookie(null);
		setUrsEncryptedKey(null);
		setUrsInitId(null);
		setUrsToken(null);
		setUserInfo(null);
		setLocalAvatarBitmap(null);
	}

	/**
	 * Each int, boolean, long or String field named x is stored under the key "userinfo_x".
	 */
	private static final String USERINFO_PREFIX = "userinfo_";
	/**
	 * Map fields go to the config cache under this prefix plus the field name, not to
	 * SharedPreferences.
	 */
	private static final String USERINFO_PLAYER_SETTING = "userinfo_player_setting_";

	/**
	 * Builds a new UserInfo and fills each of its own declared fields (not inherited ones) by type
	 * from preferences, with defaults 0, false, 0 and "" for a missing key. Map fields come from
	 * the config cache, and other types keep the constructor's values. An exception ends the loop
	 * at that field, and the partly filled object is still returned.
	 */
	private UserInfo getUserinfoFromPreferences(){
		SharedPreferences settings = SystemContext.getInstance().getReadablePreferences();
		UserInfo tempInfo = new UserInfo();
		try {
			Field[] fields = tempInfo.getClass().getDeclaredFields();
			for(Field field : fields){
				field.setAccessible(true);
				int modi = field.getModifiers();
				// Static and final fields are skipped, so only per-instance state is mapped.
				if(Modifier.isStatic(modi) || Modifier.isFinal(modi)) continue;
				if(field.getType() == int.class){
					field.setInt(tempInfo, settings.getInt(USERINFO_PREFIX+field.getName(),0));
				}else if(field.getType() == boolean.class){
					field.setBoolean(tempInfo, settings.getBoolean(USERINFO_PREFIX+field.getName(),false));
				}else if(field.getType() == long.class){
					field.setLong(tempInfo, settings.getLong(USERINFO_PREFIX+field.getName(),0));
				}else if(field.getType() == String.class){
					// A missing string key yields "" rather than null.
					field.set(tempInfo,settings.getString(USERINFO_PREFIX+field.getName(),""));
				}else if(Map.class.isAssignableFrom(field.getType())){
					field.set(tempInfo,SystemContext.getInstance().getConfigCache().getAsObject(USERINFO_PLAYER_SETTING+field.getName()));
				}
			}
		} catch (IllegalAccessException | NullPointerException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return tempInfo;
	}

	/**
	 * Mirror of getUserinfoFromPreferences: a null argument is replaced by a new UserInfo, so its
	 * default values overwrite what is stored. Map fields are cast to Serializable and put into
	 * the config cache.
	 */
	private void setUserinfoToPrefrences(UserInfo tempInfo){
		SharedPreferences settings = SystemContext.getInstance().getReadablePreferences();
		SharedPreferences.Editor editor = settings.edit();
		try {
			if(null == tempInfo){
				tempInfo = new UserInfo();
			}
			Field[] fields = tempInfo.getClass().getDeclaredFields();
			for(Field field : fields){
				field.setAccessible(true);
				int modi = field.getModifiers();
				if(Modifier.isStatic(modi) || Modifier.isFinal(modi)) continue;
				if(field.getType() == int.class){
					editor.putInt(USERINFO_PREFIX+field.getName(),field.getInt(tempInfo));
				}else if(field.getType() == boolean.class){
					editor.putBoolean(USERINFO_PREFIX+field.getName(),field.getBoolean(tempInfo));
				}else if(field.getType() == long.class){
					editor.putLong(USERINFO_PREFIX+field.getName(),field.getLong(tempInfo));
				}else if(field.getType() == String.class){
					editor.putString(USERINFO_PREFIX+field.getName(),(String)field.get(tempInfo));
				}else if(Map.class.isAssignableFrom(field.getType())){
					SystemContext.getInstance().getConfigCache().put(USERINFO_PLAYER_SETTING+field.getName(),(Serializable)field.get(tempInfo));
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
		}
		// Called after the try block, so puts made before an exception are still written in this
		// one batch.
		editor.apply();
	}

}
