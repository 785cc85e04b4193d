/*
 * Talks to the points server on behalf of the signed-in player: it fetches and updates the
 * profile, checks in, uploads files, runs phone verification and binding, reads avatar upload
 * points and saves a mailing address. Every request carries the login cookie under tycredidential.
 * Several calls first check network availability and return null, or 99, when the device is
 * offline. getUserInfo parses the playerInfo object and then downloads the avatar bytes through
 * getUserAvatar. When those bytes are not an image, getUserAvatar reads them as hex text instead.
 */
package com.netease.pangu.tysite.userinfo.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoService {
    private static final String TAG = "MineInfoService";
    /**
     * Created lazily by getInstance; only the instance methods are reached through it, while the
     * static methods need no instance.
     */
    private static MineInfoService mInstance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static MineInfoService getInstance() {
        if (mInstance == null) {
            mInstance = new MineInfoService();
        }
        return mInstance;
    }

    public static UserInfo getUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // Appending "" turns the cookie into a String, so a null cookie is sent as the text "null"
        // rather than leaving the parameter out.
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        LogUtil.d(TAG, "getuserInfo");
        HttpResult callBack = null;
        // When the device is offline no request is made, callBack stays null, and the method logs
        // the failure and returns null.
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/playerinfo.json", params);
        }
        UserInfo uInfo = null;
        // Only a success result code is parsed; any other code, or a missing result, goes to the
        // else branch.
        if (callBack != null && callBack.resCode == Constants.RES_CODE_SUCC) {
            try {
                JSONObject object = new JSONObject(callBack.data);
                // The profile fields sit inside the response's playerInfo object; if that key is
                // missing, a JSONException is thrown and the method returns null without fetching
                // the avatar.
                JSONObject playerInfoObj = object.getJSONObject("playerInfo");
                uInfo = UserInfo.parseUserInfo(playerInfoObj);
                // Records the local time of this fetch, in epoch milliseconds, on the returned
                // object.
                uInfo.setUpdateTime(System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return null;
            }
            // The avatar download runs on the same thread after parsing and its boolean is
            // ignored, so the parsed profile is returned even if the image fetch fails.
            getUserAvatar(uInfo);
        } else {
            LogUtil.e(TAG, "getuserInfo fail callBack=" + callBack);
        }
        return uInfo;
    }

    /**
     * Returns false for a null profile or when the download yields no bytes. With no avatar id it
     * returns true without making a request. Once bytes arrive it returns true whether or not
     * either decoding step produces a bitmap.
     */
    public static boolean getUserAvatar(UserInfo uInfo) {
        if (uInfo != null) {
            LogUtil.d(TAG, "getUsetAvatar");
            if (uInfo.getAvatarId() != null && uInfo.getAvatarId().length() > 0) {
                // The guard checks the avatar id, but the download uses the avatar URL, with no
                // extra parameters.
                byte[] imgBytes = HttpUpDownUtil.httpGetBytes(uInfo.getAvatar(), null);
                if (imgBytes == null || imgBytes.length == 0) {
                    LogUtil.e(TAG, "getUsetAvatar fail");
                    return false;
                }
                // Bytes that decode directly count as an image; only a failed decode triggers the
                // hex-text path.
                Bitmap temp = ImageUtils.getPicFromBytes(imgBytes, null);
                if (temp == null) {
                    // not decodable as an image, try the bytes as a hex string
                    getUserAvatarByString(imgBytes);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Second decoding attempt: reads the body as UTF-8 text, turns that hex text back into raw
     * bytes and decodes those. Returns null if the text is empty, if the conversion gives null, or
     * if decoding fails.
     */
    private static Bitmap getUserAvatarByString(byte[] imgBytes) {
        String str;
        try {
            // The String constructor that takes a charset name declares
            // UnsupportedEncodingException. On failure the exception is reported to Crashlytics
            // and null is returned.
            str = new String(imgBytes,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }

        if (str == null || str.length() == 0) {
            return null;
        }

        Bitmap avatarBmp = null;
        byte[] imgByte = ImageUtils.hexStringToBytes(str);
        if (imgByte != null) {
            avatarBmp = ImageUtils.getPicFromBytes(imgByte, null);
        }
        return avatarBmp;
    }

    /**
     * 签到 返回null认为失败
     */
    public static HttpResult checkIn() {
        // Builds the sign-in request and passes the raw HttpResult back to the caller, who must
        // check resCode; null means the device was offline.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        HttpResult callBack = null;
        LogUtil.d(TAG, "checkIn");

        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/signin.json", params);
        }
        LogUtil.d(TAG, "checkIn callBack=" + callBack);
        return callBack;
    }

    /**
     * Posts every editable profile field in one request, with no network check first.
     */
    public HttpResult setUserInfo(UserInfo uInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("avatarId", uInfo.getAvatarId());
        // A nickname equal to this fixed string is sent as an empty nickname instead of its text.
        if (StringUtil.equals(uInfo.getNickname(), "天谕玩家")) {
            params.put("nickname", "");
        } else {
            params.put("nickname", uInfo.getNickname());
        }
        params.put("qq", uInfo.getQqAcount());
        params.put("birthday", uInfo.getBirthday());
        // Gender, birthland and signature are converted with + "", so a null birthland or
        // signature is sent as "null", while a null qq or birthday goes into the map as null.
        params.put("gender", uInfo.getGender() + "");
        params.put("birthland", uInfo.getBirthland() + "");
        params.put("signature", uInfo.getSignature() + "");
        return HttpUpDownUtil.httpPostTY("https://api.game.example/m/points/updateplayerinfo.json", params);
    }

    /**
     * Posts the bytes as the fileData part along with the credential. The last argument is a
     * timeout of 60 * 1000 = 60000. There is no network check, so what happens offline depends on
     * the HTTP helper.
     */
    public HttpResult uploadFile(byte[] fileByte) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        Map<String, byte[]> bytes = new HashMap<String, byte[]>();
        bytes.put("fileData", fileByte);
        Crashlytics.log(Log.DEBUG, TAG, "uploadFile");
        HttpResult callBack = HttpUpDownUtil.httpPostBytesTYTimeout("https://api.game.example/uploadfileraw", params, bytes, 60 * 1000);
        Crashlytics.log(Log.DEBUG, TAG, "uploadFile callBack=" + callBack);
        return callBack;
    }

    /**
     * Same request shape as uploadFile but sent to the image endpoint; its log lines reuse the
     * uploadFile text.
     */
    public HttpResult uploadImageFile(byte[] fileByte) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        Map<String, byte[]> bytes = new HashMap<String, byte[]>();
        bytes.put("fileData", fileByte);
        Crashlytics.log(Log.DEBUG, TAG, "uploadFile");
        HttpResult callBack = HttpUpDownUtil.httpPostBytesTYTimeout("https://api.game.example/uploadImageFile", params, bytes, 60 * 1000);
        Crashlytics.log(Log.DEBUG, TAG, "uploadFile callBack=" + callBack);
        return callBack;
    }

    /**
     * returnValue: the server's result code; 99 when the request could not be made
     */
    public int getVerifyCode(String phone) throws Exception {
        // Asks the server to send a code to the phone. Exceptions from the request are swallowed,
        // so an offline device and a thrown request both end as 99.
        HttpResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("phone", phone);
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                result = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/sendverify.json", params);
            } catch (Exception e) {
                // 检测到网络异常的情况，catch住错误并继续
            }
        }

        if (result == null) {
            return 99;
        }
        return result.resCode;
    }

    /**
     * returnValue: the server's result code; 99 when the request could not be made
     */
    public int bindPhoneNum(String mCode) throws Exception {
        // Second step after getVerifyCode: sends the received code under the code key and reports
        // the server's result code.
        HttpResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("code", mCode);
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                result = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/bindphone.json", params);
            } catch (Exception e) {
                // 检测到网络异常的情况，catch住错误并继续
            }
        }
        if (result == null) {
            return 99;
        }
        return result.resCode;
    }

    /**
     * Returns the raw result, or null when the device is offline or the request throws.
     */
    public HttpResult getAvatarUploadPoints() {
        HttpResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            try {
                result = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/getavataruploadpoints.json", params);
            } catch (Exception e) {
                // 检测到网络异常的情况，catch住错误并继续
            }
        }
        return result;
    }

    /**
     * All eight address fields are put as given, so null arguments go into the map as null values.
     * The update is sent as a GET, and when offline the method returns null.
     */
    public HttpResult setPlayerAddressInfo(String recipient, String province, String city, String address,
                                           String cellPhone, String postCode, String email, String qq) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("recipient", recipient);
        params.put("province", province);
        params.put("city", city);
        params.put("address", address);
        params.put("cellPhone", cellPhone);
        params.put("postCode", postCode);
        params.put("email", email);
        params.put("qq", qq);
        HttpResult callBack = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            callBack = HttpUpDownUtil.httpGetTY("https://api.game.example/m/points/updateplayeraddressinfo.json", params);
        }
        return callBack;
    }
}
