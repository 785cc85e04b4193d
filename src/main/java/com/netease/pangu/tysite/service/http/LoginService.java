/*
 * Logs a user in and out through remote account services and keeps the resulting identifiers in
 * the LoginInfo singleton. login runs three requests in fixed order: initMobApp gets an init id
 * and key, ursLogin sends encrypted credentials with that id to get a token, and verify exchanges
 * the id and token for a credential, user profile and push settings. Each step reads what the
 * previous one wrote into LoginInfo, so the steps cannot be reordered. login and loginOut are
 * synchronized on the single instance, and each wraps its work in the optional listener's before
 * and after callbacks. The after callback runs in finally, so it receives the final result even
 * when an exception escapes.
 */
package com.netease.pangu.tysite.service.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.po.AppPushInfo;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.AESUtil;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息服务
 *
 */
public class LoginService {
	private static String TAG = "LoginService";
	private static LoginService mInstance;
	/**
	 * Optional single listener. Setting a new one replaces the old, and null disables the
	 * callbacks.
	 */
	private LoginOutListener mLoginoutListener;
	
	/**
	 * Public static time of the latest login attempt, set at class load and reset by
	 * initlastLoginTime and by each login call.
	 */
	public static long mLastLoginTime = System.currentTimeMillis();
	
	public static LoginService getInstance(){
		if(mInstance == null){
			mInstance = new LoginService();
		}
		return mInstance;
	}
	public void setLoginoutListener(LoginOutListener loginoutListener) {
		mLoginoutListener = loginoutListener;
	}
	
	public void initlastLoginTime(){
		mLastLoginTime = System.currentTimeMillis();
	}
	
	/*
	 * @param userName
	 * @param password
	 * @return 0 成功；3 网络不可用；5001 账号或密码为空；99 其他错误；其余为各步骤返回的错误码
	 */
	public synchronized int login(Context context, String userName, String password) {
		// The 99 default is what afterLogin receives if an unchecked exception escapes before a
		// step assigns a code.
		int result = 99;
		mLastLoginTime = System.currentTimeMillis();
		
		LogUtil.d(TAG, "login username="+userName);
		if(mLoginoutListener != null){
			mLoginoutListener.beforeLogin();
		}
		try {
			if (StringUtil.isBlank(userName) || StringUtil.isBlank(password)) {
				result = 5001;
			}else{
				LogUtil.d(TAG, "login initMobApp "+userName);
				int initMobAppResult=initMobApp(context);
				// The two account services report success as 201, while verify reports success as
				// 0.
				if (initMobAppResult != 201) {
					LogUtil.e(TAG, "init mob app fail, result=" + initMobAppResult);
					// Crash reports are sent only while the network is up, so failures that happen
					// offline are not reported.
					if(HttpUpDownUtil.isNetworkAvailable(context)){
						Crashlytics.logException(new Exception(userName + " init mob app fail:" + initMobAppResult));
					}
					result = initMobAppResult;
				} else {
					LogUtil.d(TAG, "login ursLogin "+userName);
					int ursLoginResult=ursLogin(userName, password);
					if (ursLoginResult != 201) {
						LogUtil.e(TAG, "urs login fail, result=" + ursLoginResult);
						if(HttpUpDownUtil.isNetworkAvailable(context)){
							Crashlytics.logException(new Exception(userName + " urs login fail:" + ursLoginResult));
						}
						result = ursLoginResult;
					} else {
						LogUtil.d(TAG, "login verfiy "+userName);
						int verifyResult=verify(password);
						if (verifyResult != 0) {
							LogUtil.e(TAG, "verify fail, result=" + verifyResult);
							if(HttpUpDownUtil.isNetworkAvailable(context)){
								Crashlytics.logException(new Exception(userName + " verify fail:" + verifyResult));
							}
							result = verifyResult;
						}else{
							LogUtil.d(TAG, "login getavatar "+userName);
							// The avatar fetch does not change the result: login returns 0 once
							// verify succeeds.
							MineInfoService.getUserAvatar(LoginInfo.getInstance().getUserInfo());
							LogUtil.d(TAG, "login over "+userName);
							result = 0;
						}
					}
				}
			}
		} finally {
			if(mLoginoutListener != null){
				LogUtil.d(TAG, "login over before callback "+userName);
				mLoginoutListener.afterLogin(result);
				LogUtil.d(TAG, "login over after callback "+userName);
			}
		}
		return result;
	}
	
	/**
	 * The context must be an Activity to read the screen size. Any other context throws
	 * ClassCastException, which escapes login after afterLogin(99).
	 */
	private int initMobApp(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Activity mActivity = (Activity) context;
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		String resolution = String.valueOf(screenWidth)
				+ "*" + String.valueOf(screenHeight);

		String deviceId = "";
		// If reading the device id throws, it stays empty and the unique id depends only on the
		// Android id and serial.
		try {
			deviceId = ""
					+ SystemContext.getInstance().getTelephonyManager()
							.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String androidId = ""
				+ Settings.Secure
						.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
		String serial = "" + android.os.Build.SERIAL;
		String uniqueId = StringUtil.md5(deviceId + androidId + serial); 
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("product", "tianyu_client");
		params.put("pdtVersion", SystemContext.getInstance().getVersionName());
		params.put("uniqueID", uniqueId);
		params.put("systemName", "android");
		params.put("systemVersion", android.os.Build.VERSION.RELEASE);
		params.put("deviceType", Build.MODEL);
		params.put("resolution", resolution);

		String initStatus = null;
		// When offline, no request is made and initStatus stays null, which is reported as 3.
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
			try {
				initStatus = HttpUpDownUtil.downWithGetMethod(
						"https://accounts.example/services/initMobApp", params,
						HttpUpDownUtil.URL_ENCODE_UTF8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int initCodeStatus = 0;
		if (initStatus == null) {
			initCodeStatus = 3;// 不可用网络
		} else {
			if (initStatus != null) {
				// The response is split into trimmed lines. The code is the first line, with the
				// second line appended when it is numeric: "4" and "12" give 412. A non-numeric
				// result gives 99.
				String[] statusInfo = initStatus.split("\n");
				for (int i = 0; i < statusInfo.length; i++) {
					statusInfo[i] = statusInfo[i].trim();
				}
				String codeTextFirst = statusInfo[0];
				if(statusInfo.length >= 2 && StringUtil.isNumeric(statusInfo[1])){
					codeTextFirst += statusInfo[1];
				}
				try {
					initCodeStatus = Integer.parseInt(codeTextFirst);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					initCodeStatus = 99;
				}
				// On 201 the fourth line holds "name=value" pairs joined by '&'. The first value
				// becomes the init id and the second the encrypted key, chosen by position and not
				// by name.
				if (initCodeStatus == 201) {
					String[] paramLine = statusInfo[3].split("&");
					LoginInfo.getInstance().setUrsInitId(
							paramLine[0].split("=")[1]);
					LoginInfo.getInstance().setUrsEncryptedKey(
							paramLine[1].split("=")[1]);
				}
			}
		}
		return initCodeStatus;
	}

	private int ursLogin(String username, String password) {
		// The password is MD5-hashed, then the whole query string is AES-encrypted before it is
		// sent with the init id.
		String innerta = "username=" + username + "&password=" + StringUtil.md5(password); 
		String params = AESUtil.encrypt(innerta);
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", LoginInfo.getInstance().getUrsInitId());
		requestParams.put("params", "" + params);

		String ursLoginStatus = null;
		
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) { // 网络可用
			try {
				ursLoginStatus = HttpUpDownUtil.downWithGetMethod(                                                                                     
						"https://accounts.example/services/safeUserLoginForMob", requestParams,  
						HttpUpDownUtil.URL_ENCODE_UTF8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int ursLoginCodeStatus = 0;
		if (ursLoginStatus == null) {
			ursLoginCodeStatus = 3;// 不可用网络
		} else {
			if (ursLoginStatus != null) {
				String[] statusInfo = ursLoginStatus.split("\n");
				for (int i = 0; i < statusInfo.length; i++) {
					statusInfo[i] = statusInfo[i].trim();
				}
				String codeTextFirst = statusInfo[0];
				if(statusInfo.length >= 2 && StringUtil.isNumeric(statusInfo[1])){
					codeTextFirst += statusInfo[1];
				}
				try {
					ursLoginCodeStatus = Integer.parseInt(codeTextFirst);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ursLoginCodeStatus = 99;
				}
                // On 201 the text after the first '=' of the fourth line is AES-decrypted and
                // searched for a "token" key, ignoring case. If decryption fails, it is only
                // logged and the code stays 201.
                if (ursLoginCodeStatus == 201) {
                	String resultAndMsg = statusInfo[3];
    				String resultLine = resultAndMsg.split("=")[1];
    				try {
						String resultEn = AESUtil.desEncrypt(resultLine);
						String[] tmp = resultEn.split("&");
						String ursToken = null; 
						for(int i=0;i<tmp.length;i++){
							String[] str = tmp[i].split("=");
							if(str[0].equalsIgnoreCase("token")){
								ursToken = str[1];
								break;
							}
						}
						// If no token pair is found, null is stored, replacing any earlier token.
						LoginInfo.getInstance().setUrsToken(ursToken);
					} catch (Exception e) {
						e.printStackTrace();
					}     
				}
			}
		}
		return ursLoginCodeStatus;
	}

	/**
	 * Returns 0 on success, 3 when no response arrives, 99 for a blank or unparsable reply, and
	 * otherwise the server's resCode. On success it stores the credential, the user profile
	 * (including the password and update time) and the push settings.
	 */
	private int verify(String password) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", LoginInfo.getInstance().getUrsInitId());
		requestParams.put("token", LoginInfo.getInstance().getUrsToken());
		int verifyCodeStatus = 0;
		String verifyReturnStr = null;

		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) { // 网络可用
			try {
				verifyReturnStr = HttpUpDownUtil.downWithGetMethod(                                                                                     
						Config.URL_LOGIN, requestParams , HttpUpDownUtil.URL_ENCODE_UTF8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (verifyReturnStr == null) {
			verifyCodeStatus = 3;// 不可用网络
		} else {
			if (StringUtil.isBlank(verifyReturnStr)) { // 认证不成功
				verifyCodeStatus = 99;
			} else {      
				JSONObject json;
				try {
					json = new JSONObject(verifyReturnStr);
					verifyCodeStatus  = json.getInt("resCode") ;
					// Fields are stored in order: credential, then user, then push info. A missing
					// field raises JSONException, which turns the code to 99 but leaves the fields
					// stored before it in LoginInfo.
					if(verifyCodeStatus == 0){
						JSONObject resData = json.getJSONObject("data");
						String tycredidential  = resData.getString("tycredidential");
						LoginInfo.getInstance().setUrsCookie(tycredidential);
						
						JSONObject playerInfo  = resData.getJSONObject("playerInfo");
						UserInfo user = UserInfo.parseUserInfo(playerInfo);
						user.setPassword(password);
						user.setUpdateTime(System.currentTimeMillis());
						LoginInfo.getInstance().setUserInfo(user);
						
						JSONObject apppushinfo = resData.getJSONObject("appPush");
						AppPushInfo.parseAppPushInfo(apppushinfo);
					}
				} catch (JSONException e) {
					verifyCodeStatus = 99;
				}
			}
		}
		return verifyCodeStatus;
	}

	/**
	 * Sends the encrypted token with the stored credential and init id, and returns true only when
	 * the reply's first line is "200". Exceptions from the request are not caught here and escape
	 * after afterLogout(false).
	 */
	public synchronized Boolean loginOut() {
		boolean result = false;
		LogUtil.d(TAG, "logOut");
		if(mLoginoutListener != null){
			mLoginoutListener.beforeLogout();
		}
		try {
			//request
			String tmp_param = "token="+LoginInfo.getInstance().getUrsToken();
			String params = AESUtil.encrypt(tmp_param);
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("tycredidential", LoginInfo.getInstance().getUrsCookie());
			requestParams.put("id", LoginInfo.getInstance().getUrsInitId());
			requestParams.put("params", ""+params);
			String logOutStatus = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) { // 网络可用
				logOutStatus = HttpUpDownUtil.downWithGetMethod(                                                                                     
						"https://accounts.example/services/safeRemoveMobToken", requestParams,
						HttpUpDownUtil.URL_ENCODE_UTF8);
			}
			LogUtil.d(TAG, "logOut returnString="+logOutStatus);
			
			if (logOutStatus != null&&logOutStatus.split("\n")[0].equalsIgnoreCase("200")){
				result = true;
			}else{
				result = false;
			}
			// The finally block runs after result is fixed, so afterLogout receives the same value
			// that is returned.
			return result;
		} finally {
			if(mLoginoutListener != null){
				mLoginoutListener.afterLogout(result);
			}
		}
	}


	/**
	 * The callbacks run on the calling thread while the service lock is held. afterLogin receives
	 * login's return code.
	 */
	public static interface LoginOutListener{
		public void beforeLogin();
		public void afterLogin(int errnum);
		public void beforeLogout();
		public void afterLogout(boolean result);
	}
}
