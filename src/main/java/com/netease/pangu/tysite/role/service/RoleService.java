/*
 * Wraps the game portal's role-related HTTP endpoints in synchronous calls. Each call builds a
 * parameter map, sends it (most of them only when the network is available) and turns the JSON in
 * a successful HttpResult into RoleInfo, photo, equipment, preview, attribute and chronicle
 * objects. Every method that builds a parameter map adds the login's URS cookie under
 * tycredidential, read from LoginInfo at call time. Role records are parsed in one place,
 * parseRoleInfo, which getRoleList, getRoleInfoByGbid and getFriends share, and getEquipHtmlString
 * prepares equipment text for HTML display. Failures come back as null or as maps and tuples that
 * still carry the raw HttpResult, and getRoleList also updates the global main role in
 * SystemEnvirment.
 */
package com.netease.pangu.tysite.role.service;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.roles.EquipInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.EventChronicle;
import com.netease.pangu.tysite.role.model.RolePhotoItem;
import com.netease.pangu.tysite.role.model.RolePreviewItem;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleService {
	/**
	 * Shared instance returned by getInstance; the class holds no other state, so every instance
	 * behaves the same.
	 */
	private static RoleService mInstance;
	
	public RoleService(){
		
	}
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static RoleService getInstance(){
		if (mInstance == null) {
			mInstance = new RoleService();
		}
		return mInstance;
	}
	
	/**
	 * 获取绑定角色列表
	 * @param offset
	 * @param limit
	 * @param bindStatus
	 * @return
	 */
	 public List<RoleInfo> getRoleList(int offset, int limit, int bindStatus){
		 // Numbers become decimal strings by concatenation; for example offset 0 and limit 20 are
		 // sent as "0" and "20".
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("bindStatus", bindStatus +"");
		 map.put("limit", limit + "");
		 map.put("offset", offset + "");
		 // Concatenating with an empty string means a null cookie is sent as the text "null"
		 // rather than leaving the value null.
		 map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
		 HttpResult hr = null;
		 List<RoleInfo> roleList = null;
		 
			// Without a network hr stays null, so the method returns null exactly as it does for a
			// server error.
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				 hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/rolebind/rolelist.json", map));
			}
			// A result counts as success only when resCode equals RES_CODE_SUCC; any other code
			// gives null rather than an empty list.
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				roleList = new ArrayList<RoleInfo>();
				RoleInfo mainActorInfo = null;
				try {
					// hr.data must be a JSON array of role objects; a malformed array or a role
					// missing a field that parseRoleInfo requires throws, and the whole page is
					// discarded as null.
					JSONArray ja = new JSONArray(hr.data);
					for (int i = 0; i < ja.length(); i++) {
						RoleInfo roleInfo = parseRoleInfo(ja.getJSONObject(i));
						
						roleList.add(roleInfo);
						// the last role with bind status 2 is taken as the main role
						if(roleInfo.getBindStatus() == RoleInfo.MAINACTOR){
							mainActorInfo = roleInfo;
						}
					}
					// Only a first page (offset 0, positive limit) requesting bound roles or all
					// roles (negative bindStatus) replaces the global main role. For example,
					// offset 20 or a different bindStatus leaves it untouched. A qualifying page
					// with no main actor, including an empty one, sets it to null.
					if (limit > 0 && offset == 0 && (bindStatus == RoleInfo.BIND || bindStatus < 0)) {
						SystemEnvirment.setCurrentMainRole(mainActorInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					roleList = null;
				}
			}else{
				roleList = null;
			}
		return roleList;
	 }
	 /**
	  * Returns the first role in list order whose bind status is MAINACTOR, whereas getRoleList
	  * keeps the last one. A null list or no match gives null.
	  */
	 public RoleInfo getMainActor(List<RoleInfo> roleList) {
			if (roleList != null) {
				for (RoleInfo roleInfo : roleList) {
					if (roleInfo.getBindStatus() == RoleInfo.MAINACTOR) {
						return roleInfo;
					}
				}
			}
			return null;
		}
	 /**
	     * 设置角色绑定可见
	     * @param gbid
	     * @param status
	     * @return
	     */
	    public HttpResult changeBindStatus(String gbid, int status){
	    	// Returns the raw HttpResult without checking resCode, so the caller must judge
	    	// success; null means no network or no result from the HTTP helper.
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", gbid);
			map.put("status", status + "");
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/rolebind/changeBindStatus.json", map));
			}
			return hr != null ? hr : null;
	    }
	    
	    /**
	     * 通过gbid获取角色信息
	     * @param gbid
	     * @return
	     */
	    public RoleInfo getRoleInfoByGbid(String gbid){
	    	// Expects hr.data to hold one role object. Returns null on no network, a non-success
	    	// code, or any field that parseRoleInfo fails to read.
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", gbid);
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/avatarInfo/basicInfo.json", map));
			}
			RoleInfo roleInfo = null;
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				try {
					roleInfo = parseRoleInfo(new JSONObject(hr.data));
				} catch (JSONException e) {
					roleInfo = null;
					e.printStackTrace();
				}
			}
			return roleInfo;
	    }
	    
	    /**
	     * Shortcut that passes friendType 0 and sameServer 0.
	     */
	    public Map<Integer, Object> getFriends(int offset, int limit, String gbid){
	    	return getFriends(0, offset, limit, gbid, 0);
	    }
	    
	    /**
	     * 获取好友基本信息
	     * @param offset
	     * @param limit
	     * @param gbid
	     * @param sameServer
	     * @return
	     */
	    public Map<Integer, Object> getFriends(int friendType, int offset, int limit, String gbid, int sameServer){
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", gbid);
			map.put("limit", limit + "");
			map.put("offset", offset + "");
			map.put("sameServer", sameServer + "");
			// friendType is sent under the key sortType.
			map.put("sortType", friendType + "");
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/avatarInfo/friends.json", map));
			}
			// The result always holds the HttpResult (possibly null) under MAP_KEY_RESULT, and
			// holds MAP_KEY_DATA only when every entry parsed. This lets callers tell a failure
			// from a successful empty list.
			Map<Integer, Object> retMap = new HashMap<Integer, Object>();
			retMap.put(Constants.MAP_KEY_RESULT, hr);
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				List<RoleInfo> friends = new ArrayList<RoleInfo>();
				try {
					JSONArray ja = new JSONArray(hr.data);
					for (int i = 0; i < ja.length(); i++) {
						// parseRoleInfo returns null only for a null object, and getJSONObject
						// throws instead of returning null, so ri is never null here.
						RoleInfo ri = parseRoleInfo(ja.getJSONObject(i));
						ri.setFriend(true);
						friends.add(ri);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Returning here leaves MAP_KEY_DATA absent, so a partly parsed page never
					// reaches the caller.
					return retMap;
				}
				retMap.put(Constants.MAP_KEY_DATA, friends);
			}
			return retMap;
	    }
	    
	    /**
	     * 获取游戏相册
	     * @param offset
	     * @param limit
	     * @param gbid
	     * @return
	     */
	    public Map<Integer, Object> getPhotos(int offset, int limit, String gbid){
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", gbid);
			map.put("limit", limit + "");
			map.put("offset", offset + "");
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/avatarInfo/photos.json", map));
			}
			// Same result shape as getFriends: the HttpResult always sits under MAP_KEY_RESULT,
			// and the photo list appears only after a full parse.
			Map<Integer, Object> retMap = new HashMap<Integer, Object>();
			retMap.put(Constants.MAP_KEY_RESULT, hr);
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				List<RolePhotoItem> photos = new ArrayList<RolePhotoItem>();
				try {
					JSONArray ja = new JSONArray(hr.data);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						RolePhotoItem item = new RolePhotoItem();
						// Every photo field is read with a required getter, so one incomplete
						// entry drops the whole list.
						item.setPreview(jo.getString("preview"));
						// The thumbnail is read from the key spelled thumbinal, which must match
						// the payload exactly.
						item.setThumbnail(jo.getString("thumbinal"));
						item.setSrc(jo.getString("original"));
						item.setTimeStamp(jo.getLong("timeStamp"));
						item.setKey(jo.getString("key"));
						photos.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return retMap;
				}
				retMap.put(Constants.MAP_KEY_DATA, photos);
			}
			return retMap;
	    }
	    
		/**
		 * Returns null when no request was made or the body failed to parse, (hr, null, null) for
		 * a non-success code, and (hr, count, items) on success. It expects an object with count
		 * and photos, and profileId is sent as gbId.
		 */
		public ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> getPhotosWithCount(int offset, int limit, String profileId) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", profileId);
			map.put("limit", limit + "");
			map.put("offset", offset + "");
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/avatarInfo/photosWithCount.json", map));
			}
			if (hr == null) {
				return null;
			}

			if (hr.resCode != Constants.RES_CODE_SUCC) {
				return Tuple.tuple(hr, null, null);
			}

			try {
				JSONObject jo = new JSONObject(hr.data);
				final int photoCount = jo.getInt("count");
				// Unlike getPhotos, the items are decoded generically by
				// JSONUtils.decodeJsonToList rather than field by field.
				final ArrayList<RolePhotoItem> items = JSONUtils.decodeJsonToList(RolePhotoItem.class, jo.getJSONArray("photos"));
				return Tuple.tuple(hr, photoCount, items);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only after one of the exceptions above.
			return null;
		}
	    
	    /**
	     * 删除图片
	     * @param gbid
	     * @param key
	     * @return
	     */
	    public HttpResult deletePhoto(String gbid ,String key){
	    	// The photo key is sent as fileName, and the result is returned without checking
	    	// resCode.
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", gbid);
			map.put("fileName", key);
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/avatarInfo/deletePhoto.json", map));
			}
			return hr;
	    }
	    
	    /**
	     * 删除图片  多张
	     * @param gbid
	     * @param list
	     * @return
	     */
	    public HttpResult deletePhoto(String gbid , List<RolePhotoItem> list){
	    	// Keys are gathered into a JSON array sent as a string under fileNames. A null list or
	    	// null items are skipped, so a null list sends "[]", and keys a and b send ["a","b"].
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("gbId", gbid);
			JSONArray ja = new JSONArray();
			if (list != null) {
				for (RolePhotoItem item : list) {
					if (item != null) {
						ja.put(item.getKey());
					}
				}
			}
			map.put("fileNames", ja.toString());
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/app/avatarInfo/deletePhotoBatch.json", map));
			}
			return hr;
	    }
	    
	    /**
	     * 通过装备唯一识别码获取装备详细信息
	     * @param gbid
	     * @param uuids
	     * @return
	     */
		public Map<String, EquipInfo> getEquipDetails(String gbid, List<String> uuids) {
			// uuids must not be null. It is iterated twice, once to build the request and again to
			// read the response, so the response must contain an object for every uuid sent.
			Map<String, String> map = new HashMap<String, String>();
			JSONArray ja = new JSONArray();
			Iterator<String> iter = uuids.iterator();
			while (iter.hasNext()) {
				ja.put(iter.next());
			}
			map.put("gbId", gbid);
			map.put("uuids", ja.toString());
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
					.getContext())) {
				// Sent by POST, like getPreviews and getAttrs, whereas most other calls here use
				// GET.
				hr = (HttpUpDownUtil.httpPostTY("https://game-portal.example/app/avatarInfo/equip.json", map));
			}
			Map<String, EquipInfo> retMap = null;
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				retMap = new HashMap<String, EquipInfo>();
				JSONObject rootJo;
				try {
					rootJo = new JSONObject(hr.data);
					iter = uuids.iterator();
					JSONArray timeJa = null;
					Map<String, String> baoshiMap = null;
					Map<String, Integer> enhJuexingMap = null;
					String key = null;
					while (iter.hasNext()) {
						key = iter.next();
						// getJSONObject throws if any requested uuid is missing from the response.
						// The catch then returns null for all equipment rather than a partial map.
						JSONObject jo = rootJo.getJSONObject(key);
						EquipInfo eq = new EquipInfo();
						eq.setEquipName(jo.getString("itemName"));
						eq.setQualityColor(jo.getString("qualityColor"));
						eq.setEnhLv(jo.getString("enhLv"));
						eq.setRank(jo.getString("rank"));
						eq.setEquPart(jo.getString("equPart"));
						eq.setBindType(jo.getString("bindType"));
						// The level requirement is nested: only the desc text of the lvReq object
						// is kept.
						eq.setLvReq(jo.getJSONObject("lvReq").getString("desc"));
						eq.setSchReq(getEquipHtmlString(jo
								.getString("schReq")));
						eq.setDura(jo.getString("dura"));
						// basicProp is read with optString, so a missing value becomes an empty
						// string instead of failing the whole parse; most other text fields here
						// are required.
						eq.setBasicProp(getEquipHtmlString(jo
								.optString("basicProp")));
						eq.setPrefixProp(getEquipHtmlString(jo
								.getString("prefixProp")));
						eq.setFixedProp(getEquipHtmlString(jo
								.getString("fixedProp")));
						eq.setRandProp(getEquipHtmlString(jo
								.getString("randProp")));
						eq.setExtraProp(getEquipHtmlString(jo
								.getString("extraProp")));
						eq.setEnhProp(getEquipHtmlString(jo
								.getString("enhProp")));
						eq.setDescTitle(getEquipHtmlString(jo
								.getString("descTitle")));
						eq.setDesc(getEquipHtmlString(jo.getString("desc")));
						eq.setFuncDesc(getEquipHtmlString(jo.getString("funcDesc")));
						eq.setSexReq(getEquipHtmlString(jo.getString("sexReq")));
						eq.setDyeType(getEquipHtmlString(jo.getString("dyeType")));
						eq.setCanDye(getEquipHtmlString(jo.getString("dyeType")));
						eq.setHistoryDesc(getEquipHtmlString(jo.getString("historyDesc")));
						eq.setEnhLvProp(jo.getString("enhLvProp"));
						eq.setScore(jo.getString("score"));
						eq.setPrice(jo.getString("price"));
						eq.setPriceLabel(jo.getString("priceLabel"));
						eq.setEnhDuProp(jo.getString("enhDuProp"));
						eq.setEnhFactor(jo.getInt("enhFactor"));
						eq.setHorseWindProp(getEquipHtmlString(jo.getString("horseWindProp")));
						eq.setHungry(getEquipHtmlString(jo.getString("hungry")));
						eq.setMaker(getEquipHtmlString(JSONUtils.getStringNotNull(jo, "maker")));
						eq.setAdditionalProperties(jo.optString("additionalProperties"));
						// Each integer in limits is turned into display text by
						// EquipInfo.getLimitDesp, keeping the server's order.
						JSONArray ja1 = jo.getJSONArray("limits");
						List<String> limits = new ArrayList<String>(); 
						for (int i = 0; i < ja1.length(); i++) {
							limits.add(EquipInfo.getLimitDesp(ja1.getInt(i)));
						}
						eq.setLimits(limits);
						// enhJueXing is an array of [text, number] pairs. The LinkedHashMap keeps
						// their order, and a pair whose cleaned text repeats overwrites the
						// earlier value.
						timeJa = jo.getJSONArray("enhJueXing");
						enhJuexingMap = new LinkedHashMap<String, Integer>();
						for (int i = 0; i < timeJa.length(); i++) {
							enhJuexingMap.put(
									getEquipHtmlString(timeJa.getJSONArray(i)
											.getString(0)),
									timeJa.getJSONArray(i).getInt(1));
						}
						eq.setEnhJuexing(enhJuexingMap);
						timeJa = jo.getJSONArray("baoshi");
						baoshiMap = new LinkedHashMap<String, String>();
						// For example, pairs ["x","a"] and ["x","b"] become keys x0 and x1 in
						// array order. Unlike the enhJueXing names, these are not passed through
						// getEquipHtmlString.
						for (int i = 0; i < timeJa.length(); i++) {
							// the index is appended so that equal names stay distinct keys
							baoshiMap.put(
									timeJa.getJSONArray(i).getString(0) + i,
									timeJa.getJSONArray(i).getString(1));
						}
						eq.setBaoshi(baoshiMap);
						// The result is keyed by the uuid exactly as the caller supplied it.
						retMap.put(key, eq);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					retMap = null;
				}
			}
			return retMap;
		}
		
		/**
		 * 查询预览图
		 * @param gbids
		 * @return
		 */
		public Map<String, Object> getPreviews(List<String> gbids) {
			// The response must hold an array for every gbid plus an avatars object with a string
			// for each gbid. The returned map mixes value types, a List<RolePreviewItem> under
			// each gbid and a Map<String, String> under avatars, so callers must cast by key.
			Map<String, String> map = new HashMap<String, String>();
			JSONArray ja = new JSONArray();
			Iterator<String> iter = gbids.iterator();
			while (iter.hasNext()) {
				ja.put(iter.next());
			}
			map.put("gbIds", ja.toString());
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
					.getContext())) {
				hr = (HttpUpDownUtil.httpPostTY("https://game-portal.example/app/avatarInfo/previews.json", map));
			}
			Map<String, Object> retMap = null;
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				retMap = new HashMap<String, Object>();
				JSONObject jo;
				try {
					jo = new JSONObject(hr.data);
					iter = gbids.iterator();
					JSONArray timeJa = null;
					String key = null;
					while (iter.hasNext()) {
						key = iter.next();
						// A gbid missing from the response throws here, and the catch turns the
						// whole result into null.
						timeJa = jo.getJSONArray(key);
						List<RolePreviewItem> arr = new ArrayList<RolePreviewItem>();
						for (int i = 0; i < timeJa.length(); i++) {
							JSONObject temp = timeJa.getJSONObject(i);
							RolePreviewItem item = new RolePreviewItem();
							// Every preview field is required; here the icon comes from url and
							// itemId, unlike the iconUrl and iconId keys read in
							// decodeCompareDetails.
							item.setUuid(temp.getString("uuid"));
							item.setItemId(temp.getInt("itemId"));
							item.setUrl(temp.getString("url"));
							item.setPart(temp.getInt("part"));
							item.setQualityColor(temp.getString("qualityColor"));
							arr.add(item);
						}
						retMap.put(key, arr);
					}
					Map<String, String> avatars = new HashMap<String, String>();
					JSONObject jo1 = jo.getJSONObject("avatars");
					for (String key1 : gbids) {
						avatars.put(key1, jo1.getString(key1));
					}
					retMap.put("avatars", avatars);
				} catch (JSONException e) {
					e.printStackTrace();
					retMap = null;
				}
			}
			return retMap;
		}
		
		/**
		 * 游戏在线
		 * @param gbid
		 * @param gbid1
		 * @param status
		 * @param roleId
		 * @return
		 */
		public HttpResult updateRemindStatus(String gbid, String gbid1, int status, int roleId) {
			// This call makes no network check and always calls the HTTP helper. roleId is sent
			// under the key type, and the HttpResult is returned as is.
			Map<String, String> map = new HashMap<String, String>();
			map.put("fromGbId", gbid);
			map.put("toGbId", gbid1);
			map.put("status", String.valueOf(status));
			map.put("type", String.valueOf(roleId));
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
			return HttpUpDownUtil.httpGetTY("https://game-portal.example/gameOnlineState/updateStatus.json", map);
		}
		
		public Map<String, Map<String, String>> getAttrs(List<String> gbids, boolean isFriend) {
			Map<String, String> map = new HashMap<String, String>();
			JSONArray ja = new JSONArray();
			Iterator<String> iter = gbids.iterator();
			while (iter.hasNext()) {
				ja.put(iter.next());
			}
			map.put("gbIds", ja.toString());
			// The boolean is sent as 1 or 0.
			map.put("isFriend", (isFriend ? 1 : 0) + "");
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance()
					.getContext())) {
				hr = (HttpUpDownUtil.httpPostTY("https://game-portal.example/app/avatarInfo/avatarattr.json", map));
			}
			Map<String, Map<String, String>> retMap = null;
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC) {
				retMap = new HashMap<String, Map<String, String>>();
				JSONObject jo;
				try {
					jo = new JSONObject(hr.data);
					iter = gbids.iterator();
					String key = null;
					while (iter.hasNext()) {
						key = iter.next();
						// Each gbid's value is read as text; if it equals null ignoring case, that
						// gbid is skipped, so the result can lack keys for some requested gbids.
						String value = jo.getString(key);
						if(StringUtil.equalsIgnoreCase(value, "null")){
							continue;
						}
						// The text is parsed again as an object, and any value that is not an
						// object throws, which nulls the whole result.
						JSONObject tmp = new JSONObject(value);
						Map<String, String> detail = new HashMap<String, String>();
						for (Iterator iterator = tmp.keys(); iterator.hasNext();) {
							String key1 = (String) iterator.next();
							// Every attribute is kept as a string, whatever its JSON type.
							detail.put(key1, tmp.getString(key1));
						}
						retMap.put(key, detail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					retMap = null;
				}
			}
			return retMap;
		}
		
		
		
		/**
		 * 事件编年史
		 * @param limit
		 * @param offset
		 * @return
		 */
		public static List<EventChronicle> getEventChronicle(int limit, int offset) {
			// Returns an empty list, not null, when the body is empty, the text null or dsjList is
			// absent. It returns null only on no network, a non-success code or a parse error.
			Map<String, String> map = new HashMap<String, String>();
			map.put("limit", "" + limit);
			map.put("offset", "" + offset);
			map.put("tycredidential", LoginInfo.getInstance().getUrsCookie()+"");
			HttpResult hr = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				hr = (HttpUpDownUtil.httpGetTY("https://game-portal.example/appHomePage/getFriendDsjList.json", map));
			}
			List<EventChronicle> eventArr = null;
			if (hr != null && hr.resCode == Constants.RES_CODE_SUCC ) {
				eventArr = new ArrayList<EventChronicle>();
				try {
					JSONObject obj = null;
					if (!TextUtils.isEmpty(hr.data) && !StringUtil.equalsIgnoreCase(hr.data, "null")) {
						obj = new JSONObject(hr.data);
						final JSONArray array = obj.optJSONArray("dsjList");
						for (int i = 0, len = array == null ? 0 : array.length(); i < len; i++) {
							// Entries for which EventChronicle.parse returns null are dropped
							// rather than failing the list.
							final EventChronicle event = EventChronicle.parse(array.getJSONObject(i));
							if (event != null) {
								eventArr.add(event);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eventArr = null;
				}
			}
			return eventArr;
		}
		
		public static TwoTuple<Map<RoleInfo, List<RolePreviewItem>>, HttpResult> getCompareDetails(@NonNull String gbidA, @NonNull String gbidB) {
			Map<String, String> map = new HashMap<String, String>();
			JSONArray ja = new JSONArray();
			ja.put(gbidA);
			ja.put(gbidB);
			map.put("gbIds", ja.toString());
			map.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
			HttpResult httpResult = null;
			if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
				httpResult = HttpUpDownUtil.httpGetTY("https://game-portal.example/app/equipCompare/details.json", map);
			}
			return decodeCompareDetails(httpResult);
		}

		public static TwoTuple<Map<RoleInfo, List<RolePreviewItem>>, HttpResult> getCompareDetails(String requestId) {
			// This overload makes no request of its own: it takes an HttpResult from
			// httpParse(requestId) and decodes it the same way as the other overload.
			final HttpResult httpResult = HttpUpDownUtil.httpParse(requestId);
			return decodeCompareDetails(httpResult);
		}

		/**
		 * @param httpResult	Http请求结果
		 * @return a two tuple containing a map as data and a http result
		 */
		private static TwoTuple<Map<RoleInfo, List<RolePreviewItem>>, HttpResult> decodeCompareDetails(HttpResult httpResult) {
			// A null or non-success result gives (null, httpResult). On success the map is
			// returned even when parsing stopped early, because the catch below only logs.
			if (httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC) {
				Map<RoleInfo, List<RolePreviewItem>> retMap = new HashMap<RoleInfo, List<RolePreviewItem>>();
				final JSONObject rootJo;

				try {
					rootJo = new JSONObject(httpResult.data);
					// Roles come from the response's own keys, not from the requested gbids, so
					// the map can hold more or fewer than two entries.
					for (final Iterator<String> iterator = rootJo.keys(); iterator.hasNext(); ) {
						final String gbId = iterator.next();
						// Empty keys and values that are not objects are skipped silently.
						if (!TextUtils.isEmpty(gbId)) {
							final JSONObject jo = rootJo.optJSONObject(gbId);
							if (jo != null) {
								final RoleInfo roleInfo = new RoleInfo();
								roleInfo.setGbId(gbId);
								// The opt getters make every field optional: a missing string
								// becomes empty and a missing number becomes 0.
								roleInfo.setPlayerName(jo.optString("playerName"));
								roleInfo.setServer(jo.optString("server"));
								roleInfo.setServerName(jo.optString("serverName"));
								roleInfo.setSchool(jo.optInt("school"));
								roleInfo.setSchoolName(jo.optString("schoolName"));
								roleInfo.setLv(jo.optInt("lv"));
								roleInfo.setEquipScore(jo.optInt("equipScore"));
								roleInfo.setHeadSnapshot(jo.optString("headSnapshot"));

								// 装备数据解析
								List<RolePreviewItem> rps = new ArrayList<RolePreviewItem>();
								final JSONArray jsonArray = jo.optJSONArray("equips");
								// A missing equips array yields an empty list for that role, not
								// an error.
								for (int i = 0, len = jsonArray == null ? 0 : jsonArray.length(); i < len; i++) {
									final JSONObject itemJo = jsonArray.optJSONObject(i);
									if (itemJo != null) {
										final RolePreviewItem previewItem = new RolePreviewItem();
										previewItem.setPart(itemJo.optInt("part"));
										// Score is kept as a long; the icon URL and id come from
										// iconUrl and iconId.
										previewItem.setScore(itemJo.optLong("score"));
										previewItem.setUrl(itemJo.optString("iconUrl"));
										previewItem.setQualityColor(itemJo.optString("qualityColor"));
										previewItem.setItemId(itemJo.optInt("iconId"));
										previewItem.setUuid(itemJo.optString("uuid"));
										rps.add(previewItem);
									}
								}
								retMap.put(roleInfo, rps);
							}
						}
					}
				} catch (Exception e) {
					// Any exception keeps the roles added so far, possibly none, instead of
					// discarding the map.
					e.printStackTrace();
				}
				return Tuple.tuple(retMap, httpResult);
			} else {
				return Tuple.tuple(null, httpResult);
			}
		}
		
		/**
		 * Drops one trailing newline, turns the remaining newlines into <br/>, then unwraps font
		 * tags whose attributes mention size. For example, "<font size=3>Atk</font>\nDef\n"
		 * becomes "Atk<br/>Def". str must not be null; font tags without size are left unchanged.
		 */
		private String getEquipHtmlString(String str) {
			String tar = str.endsWith("\n") ? str.substring(0, str.length() - 1) : str;
			tar = tar.replace("\n", "<br/>");
			// strip sized font tags, keeping their content
			Pattern pattern = Pattern.compile("<font .*?size.+?>(.+?)</font>");
			Matcher m = pattern.matcher(tar);
			// find only guards the rewrite: replaceAll resets the matcher and replaces every
			// match, each font element matched separately thanks to the non-greedy groups.
			if (m.find()) {
				tar = m.replaceAll("$1");
			}
			return tar;
		}
		
		/**
		 * Returns null only for a null object. Otherwise every field read with a get method is
		 * required, and a missing one throws JSONException, which the callers treat as failure of
		 * the whole response.
		 */
		public static RoleInfo parseRoleInfo(JSONObject jo) throws JSONException {
			RoleInfo roleInfo = null;
			if (jo == null) {
				return roleInfo;
			}
			roleInfo = new RoleInfo();
			roleInfo.setGbId(jo.getString("gbId"));
			roleInfo.setPlayerName(jo.getString("playerName"));
			roleInfo.setSex(jo.getInt("sex"));
			roleInfo.setServer(JSONUtils.getStringNotNull(jo, "server"));
			roleInfo.setSchool(jo.getInt("school"));
			roleInfo.setServerName(JSONUtils.getStringNotNull(jo, "serverName"));
			roleInfo.setSchoolName(jo.getString("schoolName"));
			roleInfo.setLv(jo.getInt("lv"));
			// A missing dwLevel defaults to -1 so it can be told apart from a real level.
			roleInfo.setDwLevel(jo.optInt("dwLevel", -1));
			roleInfo.setEquipScore(jo.getLong("equipScore"));
			roleInfo.setCombatScore(jo.getInt("combatScore"));
			roleInfo.setGuildName(jo.getString("guildName"));
			roleInfo.setGlobalRank(jo.getInt("globalRank"));
			roleInfo.setGlobalSchoolRank(jo.getInt("globalSchoolRank"));
			// serverSchoolRank is set only when present and not JSON null; otherwise RoleInfo
			// keeps whatever value it already had.
			if (jo.has("serverSchoolRank") && !jo.isNull("serverSchoolRank")) {
				roleInfo.setServerSchoolRank(jo.getInt("serverSchoolRank"));
			}
			roleInfo.setServerRank(jo.getInt("serverRank"));
			roleInfo.setArenaGlobalRank(jo.getInt("arenaGlobalRank"));
			roleInfo.setArenaGlobalSchoolRank(jo
					.getInt("arenaGlobalSchoolRank"));
			roleInfo.setArenaServerRank(jo.getInt("arenaServerRank"));
			roleInfo.setArenaScore(jo.getInt("arenaScore"));
			// The bind status comes from the all-lowercase key bindstatus, and getRoleList
			// compares it with MAINACTOR.
			roleInfo.setBindStatus(jo.getInt("bindstatus"));
			roleInfo.setBindTime(jo.getLong("bindTime"));
			roleInfo.setTitle(jo.getString("title"));
			/*
			 * 以下为交友信息
			 */
			roleInfo.setNewsId(jo.getLong("newsId"));
			roleInfo.setHeadSnapshot(jo.getString("headSnapshot"));
			roleInfo.setIntimacy(jo.getInt("intimacy"));
			roleInfo.setIntimacyText(JSONUtils.getStringNotNull(jo, "intimacyText", "--"));
			
			// The remaining fields are optional, with defaults of 0 for gameStatus, friendType and
			// gamePhotoCount, 2 for timeStatus and 1 for the online status.
			roleInfo.setGameStatus(jo.optInt("gameStatus", 0));
			roleInfo.setFriendType(jo.optInt("friendType", 0));
			// gamePhotoCount is stored as the role's capacity.
			roleInfo.setCapacity(jo.optInt("gamePhotoCount", 0));
			roleInfo.setTimeStatus(jo.optInt("timeStatus", 2));
			// The key is read exactly as spelled, firendOnlineStatus, so it must match the
			// payload.
			roleInfo.setFriendOnlineStatus(jo.optInt("firendOnlineStatus", 1));
			return roleInfo;
		}

}
