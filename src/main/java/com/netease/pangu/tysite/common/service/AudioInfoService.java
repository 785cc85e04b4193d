/*
 * Wraps the voice endpoints: uploading recorded audio, registering a voice for a gbId, reading
 * voice records, status and channel info, sending a voice to the game, and toggling voice sync.
 * Upload and add are posted through the annotated AudioInterface built by NetworkClient. The other
 * calls send the credential from LoginInfo as a parameter through HttpUpDownUtil. Most methods
 * return null when no response arrives and otherwise pair the raw HttpResult with a decoded
 * object, which is left null when the server reports failure. One shared instance is created
 * lazily by getInstance.
 */
package com.netease.pangu.tysite.common.service;

import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.lib.network.NetworkClient;
import com.netease.pangu.tysite.lib.network.annotation.Field;
import com.netease.pangu.tysite.lib.network.annotation.POST;
import com.netease.pangu.tysite.lib.network.annotation.TimeOut;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.toolbox.model.Channel;
import com.netease.pangu.tysite.userinfo.model.VoiceInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioInfoService {

    private static AudioInfoService mInstance;

    /**
     * The negative values stay apart from the positive review states. getMyVoiceStatus itself
     * returns ERROR whenever it cannot read a status.
     */
    public static final int VOICE_MY_STATUS_NONE = -1;
    public static final int VOICE_MY_STATUS_ERROR = -2;

    public static final int VOICE_MY_STATUS_REVIEW_OK = 1;
    public static final int VOICE_MY_STATUS_REVIEWING = 3;
    public static final int VOICE_MY_STATUS_REVIEW_FAIL = 4;

    public static AudioInfoService getInstance() {
        if (mInstance == null) {
            mInstance = new AudioInfoService();
        }
        return mInstance;
    }

    interface AudioInterface {

        @POST("/appVoice/uploadMusicFile.json")
        @TimeOut(writeTimeOut = 80000, connectTimeOut = 80000, readTimeOut = 80000)
        HttpResult uploadVoiceFile(@Field("fileData") byte[] wavBytes);

        @POST("/appVoice/addAppVoice.json")
        @TimeOut(writeTimeOut = 80000, connectTimeOut = 80000, readTimeOut = 80000)
        HttpResult addVoice(@Field("gbId") String gbId, @Field("timeLength") long timeLength,@Field("fileData")  byte[] wavBytes);
    }

    /**
     * Returns null when there is no response. Otherwise the result is paired with the data's key
     * field, which is null if the data is not JSON or has no key. resCode is not checked here, so
     * the caller must test the HttpResult itself.
     */
    public TwoTuple<HttpResult, String> uploadVoiceFile(byte[] wavBytes) {
        HttpResult result = NetworkClient.create(AudioInterface.class).uploadVoiceFile(wavBytes);

        if (null == result) {
            return null;
        }

        String key = null;
        try {
            JSONObject json = new JSONObject(result.data);
            key = json.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Tuple.tuple(result, key);
    }

    /**
     * Three outcomes: null when there is no response or appVoice cannot be decoded; (result, null)
     * when resCode is not success; (result, voice) otherwise.
     */
    public TwoTuple<HttpResult, VoiceInfo> addVoice(byte[] wavBytes,final String gbId,final long timeLength) {
        HttpResult result = NetworkClient.create(AudioInterface.class).addVoice(gbId, timeLength, wavBytes);

        if (null == result) {
            return null;
        }

        if (result.resCode != Constants.RES_CODE_SUCC) {
            return Tuple.tuple(result, null);
        }

        VoiceInfo voice = null;
        try {
            JSONObject json = new JSONObject(result.data);
            voice = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, json.getJSONObject("appVoice"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return Tuple.tuple(result, voice);
    }

    /**
     * The data holds up to two voice objects, under the keys "1" and "3". Each is decoded
     * separately, so a missing key leaves only that slot null. Data that is not JSON, or a decode
     * error other than JSONException, returns null for the whole call.
     */
    public ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> getVoice(String gbId) {

        Map<String, String> params = new HashMap<>();

        // String concatenation turns a null cookie into the text "null" instead of leaving the
        // parameter out.
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("gbId", gbId);

        HttpResult result = HttpUpDownUtil.httpGetTY("https://api.portal.example/appVoice/getAppVoiceForApp.json", params);

        if (null == result) {
            return null;
        }

        if (result.resCode != Constants.RES_CODE_SUCC) {
            return Tuple.tuple(result, null, null);
        }

        VoiceInfo myvoice = null;
        VoiceInfo fencevoice = null;
        try {
            JSONObject json = new JSONObject(result.data);
            try {
                myvoice = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, json.getJSONObject("1"));
            } catch (JSONException ignored) {
            }

            try {
                fencevoice = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, json.getJSONObject("3"));
            } catch (JSONException ignored) { }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return Tuple.tuple(result, myvoice, fencevoice);
    }

    /**
     * Returns null when there is no response or the result code is not success. Otherwise the data
     * is handed unchanged to Channel.parse.
     */
    public List<Channel> getChannelInfo(String gbId) {

        Map<String, String> params = new HashMap<>();

        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("gbId", gbId);

        HttpResult result = HttpUpDownUtil.httpGetTY("https://api.portal.example/appVoice/getVoiceInfo.json", params);
        if (result == null) {
            return null;
        }
        if (result.resCode == Constants.RES_CODE_SUCC) {
            return Channel.parse(result.data);
        } else  {
            return null;
        }
    }

    /**
     * fileType and timeLength are sent as decimal strings. The raw result goes back unchecked.
     */
    public HttpResult sendVoiceToGame(String fromGbId, String toGbId, int fileType, String key, long timeLength) {
        Map<String, String> params = new HashMap<>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("fromGbId", fromGbId);
        params.put("toGbId", toGbId);
        params.put("type", String.valueOf(fileType));
        params.put("key", key);
        params.put("timeLength", String.valueOf(timeLength));

        return HttpUpDownUtil.httpGetTY("https://api.portal.example/appVoice/sendVoiceToGame.json", params);
    }

    /**
     * Returns null when there is no response or appVoice cannot be decoded, (result, null) on a
     * failed resCode, and (result, voice) otherwise.
     */
    public TwoTuple<HttpResult, VoiceInfo> getStatus(String key) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("key", key);

        HttpResult result = HttpUpDownUtil.httpGetTY("https://api.portal.example/appVoice/getStatusBykey.json", params);
        if (null == result) {
            return null;
        }

        VoiceInfo voice = null;
        try {
            if (result.resCode == Constants.RES_CODE_SUCC) {
                JSONObject jsonObject = new JSONObject(result.data);
                voice = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, jsonObject.getJSONObject("appVoice"));
            } else {
                return Tuple.tuple(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return Tuple.tuple(result, voice);
    }

    /**
     * The server's integer status is returned as is and not checked against the VOICE_MY_STATUS_*
     * values. No response, a failed resCode, or data without an integer status all give
     * VOICE_MY_STATUS_ERROR.
     */
    public int getMyVoiceStatus() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = HttpUpDownUtil.httpGetTY("https://api.portal.example/appVoice/getAppVoiceStatus.json", params);

        if (null == result) {
            return VOICE_MY_STATUS_ERROR;
        }

        int ret = VOICE_MY_STATUS_ERROR;

        try {
            if (result.resCode == Constants.RES_CODE_SUCC) {
                JSONObject json = new JSONObject(result.data);
                ret = json.getInt("status");
            }
        } catch (JSONException e) {
        e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only the raw result is returned, and the caller judges success.
     */
    public HttpResult delete(String gbId) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        params.put("gbId", gbId);

        return HttpUpDownUtil.httpGetTY("https://api.portal.example/appVoice/deleteByGbid.json", params);
    }

    /**
     * The server flag is "1" to enable and "2" to disable.
     */
    public HttpResult openCloseVoiceSync(boolean enable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        if (enable) {
            params.put("appVoice", "1");
        } else {
            params.put("appVoice", "2");
        }

        return HttpUpDownUtil.httpGetTY("https://api.portal.example/m/points/openCloseAppVoice.json", params);
    }
}
