/*
 * Wraps the voice-related HTTP calls, and each one builds a parameter map with the login
 * credential before handing it to HttpUpDownUtil. Most methods turn the reply into a tuple of the
 * raw HttpResult and parsed VoiceInfo objects. A caller can then tell a missing response (null)
 * from a server error code (a tuple with null parts) and from success. uploadVoiceFile yields a
 * key that sendVoiceToGame and getStatus take. The status constants name values getMyVoiceStatus
 * may return, and ERROR (-2) is produced locally when the call or the parse fails.
 */
package com.netease.pangu.tysite.service.http;

import com.netease.pangu.tysite.po.Channel;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.VoiceInfo;
import com.netease.pangu.tysite.po.tuple.ThreeTuple;
import com.netease.pangu.tysite.po.tuple.Tuple;
import com.netease.pangu.tysite.po.tuple.TwoTuple;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioInfoService {

	public static final int VOICE_MY_STATUS_ERROR = -2;
	public static final int VOICE_MY_STATUS_NONE = -1;
	public static final int VOICE_MY_STATUS_REVIEW_OK = 1;
	public static final int VOICE_MY_STATUS_REVIEW_FAIL = 4;
	public static final int VOICE_MY_STATUS_REVIEWING = 3;

	/**
	 * Built on the first call; the service has no other fields, so any instance behaves the same.
	 */
	private static AudioInfoService mInstance = null;
	
	public static AudioInfoService getInstance() {
		if (null == mInstance) {
			mInstance = new AudioInfoService();
		}
		return mInstance;
	}

	/**
	 * Returns null when no response arrives. Otherwise it returns the result paired with the "key"
	 * from the reply data, or with null when the data is not JSON or has no key. The resCode is
	 * not checked here, so callers should look at it before using the key.
	 */
	public TwoTuple<HttpResult, String> uploadVoiceFile(byte[] data) {
		TwoTuple<HttpResult, String> twoTuple = null;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// Concatenating with "" turns a null cookie into the text "null" instead of leaving the
		// parameter null.
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		files.put("fileData", data);
		HttpResult result = HttpUpDownUtil.httpPostBytesTYTimeout("https://hd.example/appVoice/uploadMusicFile.json", params, files, 80000);
		if (result != null) {
			try {
				JSONObject dataJson = new JSONObject(result.data);
				String key = dataJson.getString("key");
				twoTuple = Tuple.tuple(result, key);
			} catch (JSONException e) {
				e.printStackTrace();
				twoTuple = Tuple.tuple(result, null);
			}
		}
		return twoTuple;
	}

	public TwoTuple<HttpResult, VoiceInfo> addVoice(byte[] data, String gbId, long totalTime) {
		TwoTuple<HttpResult, VoiceInfo> twoTuple = null;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("gbId", gbId);
		params.put("timeLength",totalTime + "");
		files.put("fileData", data);
		HttpResult result = HttpUpDownUtil.httpPostBytesTYTimeout("https://hd.example/appVoice/addAppVoice.json", params, files, 80000);
		// There are three outcomes: null for no response, a tuple with a null VoiceInfo for a
		// non-zero resCode, and null again when a success reply cannot be decoded, so null alone
		// does not tell the first and last apart.
		if (result == null) {
			twoTuple = null;
		} else {
			if (result.resCode != 0) {
				twoTuple = Tuple.tuple(result, null);
			} else {
				try {
					JSONObject dataJson = new JSONObject(result.data);
					VoiceInfo str = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, dataJson.getJSONObject("appVoice"));
					twoTuple = Tuple.tuple(result, str);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return twoTuple;
	}
	
	/**
	 * A success reply may hold one voice under key "1" and another under key "3", and each missing
	 * key leaves its slot null instead of failing the whole call. Null is returned for no response
	 * and for data that is not a JSON object.
	 */
	public ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> getVoice(String gbId) {
		ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> threeTuple = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("gbId", gbId);
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/appVoice/getAppVoiceForApp.json", params);
		if (result != null) {
			if (result.resCode != 0) {
				threeTuple = Tuple.tuple(result, null, null);
			} else {
				try {
					JSONObject data = new JSONObject(result.data);
					VoiceInfo voiceInfo1 = null;
					try {
						voiceInfo1 = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, data.getJSONObject("1"));
					} catch (JSONException e) {
						// no voice of this type
					}
					
					VoiceInfo voiceInfo2 = null;
					try {
						voiceInfo2 = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, data.getJSONObject("3"));
					} catch (JSONException e) {
						// no voice of this type
					}
					threeTuple = Tuple.tuple(result, voiceInfo1, voiceInfo2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return threeTuple;
	}
	
	/**
	 * Returns the list from Channel.parse on resCode 0, and null for no response or any error
	 * code.
	 */
	public List<Channel> getChannelInfo(String gbId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("gbId", gbId);
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/appVoice/getVoiceInfo.json", params);
		if (result != null && result.resCode == 0) {
			return Channel.parse(result.data);
		} else {
			return null;
		}
	}
	
	/**
	 * The raw result comes back unchecked, so the caller reads resCode itself.
	 */
	public HttpResult sendVoiceToGame(String gbId, String toGbId, int type, String key, long timeLength) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("fromGbId", gbId);
		params.put("toGbId", toGbId);
		params.put("type", String.valueOf(type));
		params.put("key", key);
		params.put("timeLength", String.valueOf(timeLength));
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/appVoice/sendVoiceToGame.json", params);
		return result;
	}
	
	public TwoTuple<HttpResult, VoiceInfo> getStatus(String key) {
		TwoTuple<HttpResult, VoiceInfo> twoTuple = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("key", key);
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/appVoice/getStatusBykey.json", params);
		if (result == null) {
			twoTuple = null;
		} else {
			if (result.resCode != 0) {
				twoTuple = Tuple.tuple(result, null);
			} else {
				try {
					JSONObject dataJson = new JSONObject(result.data);
					VoiceInfo str = (VoiceInfo) JSONUtils.decodeJsonToObject(VoiceInfo.class, dataJson.getJSONObject("appVoice"));
					twoTuple = Tuple.tuple(result, str);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return twoTuple;
	}
	
	/**
	 * The status stays VOICE_MY_STATUS_ERROR (-2) when there is no response, a non-zero resCode or
	 * no integer "status" in the data. Otherwise the server's value is returned as it is, and it
	 * need not be one of the constants above.
	 */
	public int getMyVoiceStatus() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/appVoice/getAppVoiceStatus.json", params);
		int status = VOICE_MY_STATUS_ERROR;
		if (result != null && result.resCode == 0) {
			try {
				JSONObject dataJson = new JSONObject(result.data);
				status = dataJson.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public HttpResult delete(String gbId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		params.put("gbId", gbId);
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/appVoice/deleteByGbid.json", params);
		return result;
	}
	
	public HttpResult openCloseVoiceSync(boolean open) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		// The flag is sent as "1" to open and as "2" to close.
		if (open) {
			params.put("appVoice", "1");
		} else {
			params.put("appVoice", "2");
		}
		HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.example/m/points/openCloseAppVoice.json", params);
		return result;
	}
	
}
