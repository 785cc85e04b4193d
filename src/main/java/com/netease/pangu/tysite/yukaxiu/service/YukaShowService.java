/*
 * Wraps the yuka show backend's HTTP GET endpoints and turns their JSON replies into YukaThemeInfo
 * and YukaShowInfo models. Each request method builds a map of string parameters that includes the
 * current login cookie from LoginInfo. It sends the request only when the network is available,
 * and parses the reply only when resCode equals Constants.RES_CODE_SUCC. Every method returns null
 * when offline. All methods except addYukaShow also return null when parsing throws. The two parse
 * methods at the end are shared by every fetcher that reads a show or a theme.
 */
package com.netease.pangu.tysite.yukaxiu.service;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YukaShowService {

	private static String TAG = "NewsInfoService";
	/**
	 * Lazily created singleton; the instance holds no per-request state, because each method works
	 * only from its arguments and the global login and context objects.
	 */
	private static YukaShowService mInstance;

	public static YukaShowService getInstance() {
		if (mInstance == null) {
			mInstance = new YukaShowService();
		}
		return mInstance;
	}
	
	/**
	 * Fetches one page of themes, where offset and limit choose the slice. The reply data must be
	 * a bare JSON array. An empty array yields an empty list, which is distinct from the null
	 * returned for failure.
	 */
	public List<YukaThemeInfo> getThemeList(int limit, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", "" + limit);
		params.put("offset", "" + offset);
		// String concatenation means a null cookie is sent as the text "null" instead of throwing
		// here.
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		// Without network, httpResult stays null and the method skips both the request and
		// parsing.
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
				.getContext())) {
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/getYuKaThemeList.json", params);
		}
		List<YukaThemeInfo> resultList = null;
		if(httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC){
			resultList = new ArrayList<YukaThemeInfo>();
			try{
				JSONArray yukaThemeArray = new JSONArray(httpResult.data);
				for(int i = 0; i < yukaThemeArray.length(); i ++){
					// getJSONObject throws on a non-object element, so parseYukaThemeInfo never
					// receives null here and themeInfo is non-null.
					YukaThemeInfo themeInfo = parseYukaThemeInfo(yukaThemeArray.getJSONObject(i));
					// Every theme from one call is stamped with the local fetch time, almost the
					// same value for all items.
					themeInfo.setRefreshTime(System.currentTimeMillis());
					resultList.add(themeInfo);
				}
			}catch (JSONException e) {
				e.printStackTrace();
				// Discards items parsed before the failure so callers never see a truncated list.
				resultList = null;
			}
		}
		return resultList;
	}
	
	/**
	 * Same flow as getThemeList, but the reply data is a single theme object instead of an array.
	 */
	public YukaThemeInfo getThemeByThemeId(long themeId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeId", "" + themeId);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
				.getContext())) {
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/getYuKaTheme.json", params);
		}
		YukaThemeInfo yukaThemeInfo = null;
		if(httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC){
			try {
				yukaThemeInfo = parseYukaThemeInfo(new JSONObject(httpResult.data));
				yukaThemeInfo.setRefreshTime(System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
				yukaThemeInfo = null;
			}
		}
		return yukaThemeInfo;
	}
	
	/**
	 * The reply is an object holding an optional theme under "yuKashowTheme" and an optional show
	 * array under "yuKaInfos". The result tuple pairs the theme, which may be null, with the show
	 * list.
	 */
	public TwoTuple<YukaThemeInfo, List<YukaShowInfo>> getFirstYuKaList(int limit, int offset){
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", "" + limit);
		params.put("offset", "" + offset);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
				.getContext())) {
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/getFirstYuKaList.json", params);
		}
		TwoTuple<YukaThemeInfo, List<YukaShowInfo>> result = null;
		if(httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC){
			try {
				JSONObject jsonResponse = new JSONObject(httpResult.data);
				List<YukaShowInfo> yukaShowInfoList = new ArrayList<YukaShowInfo>();
				// optJSONObject yields null for a missing key, and parseYukaThemeInfo then returns
				// null, so the tuple's first element can be null even on success.
				YukaThemeInfo yukaThemeInfo = parseYukaThemeInfo(jsonResponse.optJSONObject("yuKashowTheme"));
				// Guards against the absent-theme case described above before stamping the refresh
				// time.
				if(yukaThemeInfo != null){
					yukaThemeInfo.setRefreshTime(System.currentTimeMillis());
				}
				JSONArray yukashowInfosArray = jsonResponse.optJSONArray("yuKaInfos");
				// A missing "yuKaInfos" array gives length 0, so the loop is skipped and an empty
				// list is returned instead of failing.
				int arrayLength = yukashowInfosArray == null ? 0 : yukashowInfosArray.length();
				for(int i = 0; i < arrayLength; i ++){
					yukaShowInfoList.add(parseYukaShowInfo(yukashowInfosArray.getJSONObject(i)));
				}
				result = Tuple.tuple(yukaThemeInfo, yukaShowInfoList);
			} catch (JSONException e) {
				// On a parse error, result stays null and no partial tuple is returned.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Sends themeId, sortby, selectType, limit and offset as decimal strings; their meaning is
	 * decided by the server. The reply is a bare JSON array of shows, parsed as in getThemeList
	 * but without refresh stamps.
	 */
	public List<YukaShowInfo> getListBySort(long themeId, int sortby, int limit, int offset ,int selectType){
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeId", "" + themeId);
		params.put("sortby", "" + sortby);
		params.put("limit", "" + limit);
		params.put("offset", "" + offset);
		params.put("selectType", "" + selectType);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
				.getContext())) {
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/getYuKaListBySort.json", params);
		}
		List<YukaShowInfo> yukaShowInfoList = null;
		if(httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC){
			yukaShowInfoList = new ArrayList<YukaShowInfo>();
			try{
				JSONArray yukaShowInfoArray = new JSONArray(httpResult.data);
				for(int i = 0; i < yukaShowInfoArray.length(); i ++){
					YukaShowInfo yukaShowInfo = parseYukaShowInfo(yukaShowInfoArray.getJSONObject(i));
					yukaShowInfoList.add(yukaShowInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				yukaShowInfoList = null;
			}
		}
		return yukaShowInfoList;
	}
	
	/**
	 * The reply is an object with a "yuKaInfos" show array and a "count" number; the tuple returns
	 * (count, list).
	 */
	public TwoTuple<Long, List<YukaShowInfo>> getListByUrs(String urs, int limit, int offset){
		Map<String, String> params = new HashMap<String, String>();
		// urs is stored as given, without the "" + conversion used for the other parameters.
		params.put("urs", urs);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
				.getContext())) {
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/getYuKaListByUrsWithCount.json", params);
		}
		TwoTuple<Long, List<YukaShowInfo>> result = null;
		if(httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC){
			List<YukaShowInfo> yukaShowInfoList = new ArrayList<YukaShowInfo>();
			try {
				JSONObject jsonResponse = new JSONObject(httpResult.data);
				JSONArray yukashowInfosArray = jsonResponse.optJSONArray("yuKaInfos");
				int arrayLength = yukashowInfosArray == null ? 0 : yukashowInfosArray.length();
				for(int i = 0; i < arrayLength; i ++){
					yukaShowInfoList.add(parseYukaShowInfo(yukashowInfosArray.getJSONObject(i)));
				}
				// optLong returns 0 when "count" is missing. A reply without the key therefore
				// yields (0, list) rather than failing.
				long remainTime = jsonResponse.optLong("count");
				result = Tuple.tuple(remainTime, yukaShowInfoList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Unlike the list fetchers, this returns the HttpResult even when resCode is not success, so
	 * the caller can inspect the server's answer. It returns null only when there is no response,
	 * or when a successful reply fails to parse.
	 */
	public TwoTuple<HttpResult, YukaShowInfo> getYukaShowInfoById(String YukaShowUrl){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", YukaShowUrl);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
				.getContext())) {
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/getYuKaInfoById.json", params);
		}
		TwoTuple<HttpResult, YukaShowInfo> result = null;
		if(httpResult != null){
			if(httpResult.resCode == Constants.RES_CODE_SUCC){
				try {
					JSONObject jsonResponse = new JSONObject(httpResult.data);
					// getJSONObject throws if "yukaShowInfo" is missing, which leaves result null.
					YukaShowInfo yukaShowInfo = parseYukaShowInfo(jsonResponse.getJSONObject("yukaShowInfo"));
					result = Tuple.tuple(httpResult, yukaShowInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A non-success reply is paired with a null show.
				result = Tuple.tuple(httpResult, null);
			}
		}
		return result;
	}
	
	/**
	 * Returns the raw HttpResult, so the caller must check resCode itself; null means no request
	 * was made or no result came back.
	 */
	public HttpResult deleteYukaShow(long yukaShowId, long themeId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("yuKashowId", "" + yukaShowId);
		params.put("themeId", "" + themeId);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/deleteYuKaShow.json", params);
		}
		return httpResult;
	}
	
	/**
	 * 
	 * @param themeId
	 * @param gbId
	 * @param description
	 * @param imgUrl
	 * @return TwoTuple. first is result of this post, second is whether it is first submit for this user
	 */
	public TwoTuple<HttpResult, Boolean> addYukaShow(long themeId, String gbId, String description, String imgUrl){
		// The tuple is created whenever a response exists, so a null return means only that there
		// was no response.
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeId", "" + themeId);
		// gbId goes through "" +, so null becomes "null". description and imgUrl are stored as
		// given.
		params.put("gbId", "" + gbId);
		params.put("description", description);
		params.put("imgUrl", imgUrl);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/addYuKashowInfo.json", params);
		}
		TwoTuple<HttpResult, Boolean> result = null;
		if(httpResult != null){
			// Defaults to false and stays false on a non-success code or when the "isFirst" key is
			// missing or unparseable. For example, a success reply of {} gives (httpResult,
			// false).
			boolean isFirst = false;
			if(httpResult.resCode == Constants.RES_CODE_SUCC){
				try {
					JSONObject jsonResponse = new JSONObject(httpResult.data);
					isFirst = jsonResponse.getBoolean("isFirst");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result = Tuple.tuple(httpResult, isFirst);
		}
		return result;
	}
	
	/**
	 * Returns the raw HttpResult; the caller checks resCode.
	 */
	public HttpResult addYukaPraise(long yukaShowId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("yuKashowId", "" + yukaShowId);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/addYuKaPraise.json", params);
		}
		return httpResult;
	}
	
	/**
	 * Mirrors addYukaPraise against the remove endpoint; it returns null when offline.
	 */
	public HttpResult removeYukaPraise(long yukaShowId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("yuKashowId", "" + yukaShowId);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/yukaShow/removeYuKaPraise.json", params);
		}
		return httpResult;
	}
	
	/**
	 * The workId argument is sent under the key "worksId". type and shareTo are sent as decimal
	 * strings to the appShare endpoint.
	 */
	public HttpResult addAppShareInfo(int type, String workId, int shareTo){
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "" + type);
		params.put("worksId", workId);
		params.put("shareTo", "" + shareTo);
		params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
		HttpResult httpResult = null;
		if(HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
			httpResult = HttpUpDownUtil.httpGetTY("https://service.example/appShare/addAppShareInfo.json", params);
		}
		return httpResult;
	}
	
	/**
	 * Null input returns null. Fields read with getLong, getInt, getString or getBoolean are
	 * required, and any of them missing throws JSONException, which makes the callers drop the
	 * whole list. Fields read with opt fall back to 0 or an empty string.
	 */
	public YukaShowInfo parseYukaShowInfo(JSONObject yukaShowInfoJson) throws JSONException{
		YukaShowInfo yukaShowInfo = new YukaShowInfo();
		// The object allocated above is dropped here, so a null argument maps to a null result.
		if(yukaShowInfoJson == null){
			yukaShowInfo = null;
		} else {
			yukaShowInfo.setYukaShowId(yukaShowInfoJson.getLong("id"));
			yukaShowInfo.setUrs(JSONUtils.getStringNotNull(yukaShowInfoJson, "urs"));
			yukaShowInfo.setGbId(JSONUtils.getStringNotNull(yukaShowInfoJson, "gbId"));
			yukaShowInfo.setThemeId(yukaShowInfoJson.optLong("themeId"));
			yukaShowInfo.setStatus(yukaShowInfoJson.getInt("status"));
			// voteCount is required here. Because of this, the optInt read of the same key at the
			// end always finds it, and both setters receive the same number.
			yukaShowInfo.setPraiseCount(yukaShowInfoJson.getInt("voteCount"));
			yukaShowInfo.setShareCount(yukaShowInfoJson.getInt("shareCount"));
			yukaShowInfo.setShareIno(yukaShowInfoJson.getString("shareInfos"));
			yukaShowInfo.setImgUrl(JSONUtils.getStringNotNull(yukaShowInfoJson, "imgUrl"));
			yukaShowInfo.setSubmitTime(yukaShowInfoJson.getLong("submitTime"));
			yukaShowInfo.setDescription(JSONUtils.getStringNotNull(yukaShowInfoJson, "description"));
			yukaShowInfo.setRejectReason(JSONUtils.getStringNotNull(yukaShowInfoJson, "rejectReason"));
			yukaShowInfo.setAppNickName(JSONUtils.getStringNotNull(yukaShowInfoJson, "appNickName"));
			yukaShowInfo.setGameNickName(JSONUtils.getStringNotNull(yukaShowInfoJson, "gameNickName"));
			yukaShowInfo.setSex(yukaShowInfoJson.getInt("sex"));
			yukaShowInfo.setAppSex(yukaShowInfoJson.getInt("appSex"));
			yukaShowInfo.setPageView(yukaShowInfoJson.getInt("pageView"));
			yukaShowInfo.setServerName(JSONUtils.getStringNotNull(yukaShowInfoJson, "serverName"));
			yukaShowInfo.setSchoolName(JSONUtils.getStringNotNull(yukaShowInfoJson, "schoolName"));
			yukaShowInfo.setSchoolId(yukaShowInfoJson.getInt("schoolId"));
			yukaShowInfo.setLevel(yukaShowInfoJson.getInt("level"));
			yukaShowInfo.setAppAvatarUrl(JSONUtils.getStringNotNull(yukaShowInfoJson, "appAvatarUrl"));
			yukaShowInfo.setGameAvatarUrl(JSONUtils.getStringNotNull(yukaShowInfoJson, "gameAvatarUrl"));
			// The "praised" key must be a boolean or a string that parses as one, or getBoolean
			// throws.
			yukaShowInfo.setIsPraised(yukaShowInfoJson.getBoolean("praised"));
			yukaShowInfo.setThemeName(yukaShowInfoJson.optString("themeName"));
			yukaShowInfo.setWorkNumbers(yukaShowInfoJson.optInt("numbers"));
			yukaShowInfo.setUrsCount(yukaShowInfoJson.optInt("ursCount"));
			yukaShowInfo.setRank(yukaShowInfoJson.getInt("rank"));
			yukaShowInfo.setVoteCount(yukaShowInfoJson.optInt("voteCount", 0));
			yukaShowInfo.setCommentCount(yukaShowInfoJson.optInt("commentCount", 0));
		}
		return yukaShowInfo;
	}
	
	/**
	 * Null input returns null. Otherwise id, numbers, ursCount, remainMils and the picList array
	 * are required, and string fields go through JSONUtils.getStringNotNull.
	 */
	public YukaThemeInfo parseYukaThemeInfo(JSONObject yukaThemeJson) throws JSONException{
		YukaThemeInfo yukaThemeInfo = null;
		// This loop body runs once: it either breaks at the null check or breaks at the end, which
		// serves as a single exit point.
		for(;;){
			if(yukaThemeJson == null){
				break;
			}
			yukaThemeInfo = new YukaThemeInfo();
			yukaThemeInfo.setThemeId(yukaThemeJson.getLong("id"));
			yukaThemeInfo.setThemeName(JSONUtils.getStringNotNull(yukaThemeJson, "themeName"));
			yukaThemeInfo.setWorkNumbers(yukaThemeJson.getInt("numbers"));
			yukaThemeInfo.setUrsCount(yukaThemeJson.getInt("ursCount"));
			yukaThemeInfo.setBannerPic(JSONUtils.getStringNotNull(yukaThemeJson, "bannerPic"));
			yukaThemeInfo.setThemeIntro(JSONUtils.getStringNotNull(yukaThemeJson, "themeIntro"));
			yukaThemeInfo.setThemeDetailUrlOrId(JSONUtils.getStringNotNull(yukaThemeJson, "themeDetailUrlOrId"));
			yukaThemeInfo.setRemainMils(yukaThemeJson.getLong("remainMils"));
			yukaThemeInfo.setDetailDescription(JSONUtils.getStringNotNull(yukaThemeJson, "detailedDescription"));
			ArrayList<String> listPics = new ArrayList<String>();
			// getJSONArray throws when "picList" is missing. A theme without it fails to parse,
			// and getThemeList then returns null for the whole page.
			JSONArray picArray = yukaThemeJson.getJSONArray("picList");
			for(int i = 0; i < picArray.length(); i++){
				// Each picture entry is read by index through JSONUtils, keeping the order of the
				// server array.
				listPics.add(JSONUtils.getStringNotNull(picArray, i));
			}
			yukaThemeInfo.setListPics(listPics);
			break;
		}
		return yukaThemeInfo;
	}
	
}
