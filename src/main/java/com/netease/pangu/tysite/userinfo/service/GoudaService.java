/*
 * Wraps the social-discovery endpoints for sending and listing greeting messages, fetching another
 * player's profile card, and switching the player's visibility settings. Each public method builds
 * a parameter map whose "tycredidential" entry comes from the logged-in user's cookie in
 * LoginInfo. It then checks connectivity through HttpUpDownUtil and issues one GET with httpGetTY.
 * Methods returning HttpResult hand back the raw response, or null when offline. The list and
 * profile methods parse the JSON data field and turn offline, non-success and parse failures into
 * null, sharing parseGoudaMessage and parsePersonPageInfo for the element and profile shapes.
 */
package com.netease.pangu.tysite.userinfo.service;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.GoudaNameInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.role.model.EventChronicle;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.model.GoudaMsgInfo;
import com.netease.pangu.tysite.userinfo.model.PersonalPageInfo;
import com.netease.pangu.tysite.userinfo.model.VoiceInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoudaService {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static GoudaService mInstance = null;

    private static String TAG = "GoudaService";

    public static GoudaService getInstance() {
        if (mInstance == null) {
            mInstance = new GoudaService();
        }
        return mInstance;
    }

    /**
     * 发送勾搭消息
     */
    public HttpResult sendMessage(String fromGbid, String toGbid, int messageId) {
        Map<String, String> params = new HashMap<String, String>();
        // Concatenating with "" turns a null cookie into the text "null" instead of a null map
        // value, so the credential parameter is always a string.
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("fromGbid", fromGbid);
        params.put("toGbid", toGbid);
        params.put("messageId", "" + messageId);
        HttpResult res = null;
        // A null return here means the device reported no network, so the caller gets no
        // HttpResult to inspect.
        if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            return res;
        }

        res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appLbs/appSeduce.json", params);
        return res;
    }

    /**
     * 获取勾搭消息列表
     */
    public List<GoudaMsgInfo> getMessages(String gbId, int page, int perPage) {

        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("gbId", gbId);
        // page is sent under "limit" and perPage under "offset", e.g. page 1 and perPage 20 go out
        // as limit=1 and offset=20.
        params.put("limit", "" + page);
        params.put("offset", "" + perPage);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appLbs/getAppSeduceList.json", params);
        }
        // Offline, no response and any code other than RES_CODE_SUCC all give null, so callers get
        // no error detail.
        if (res == null || res.resCode != Constants.RES_CODE_SUCC)
            return null;

        List<GoudaMsgInfo> list = new ArrayList<GoudaMsgInfo>();
        // The data field must be a JSON array; an empty array gives an empty list, but one
        // malformed element makes the catch below turn the whole result into null rather than a
        // partial list.
        try {
            JSONArray arr = new JSONArray(res.data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                GoudaMsgInfo msg = parseGoudaMessage(obj);
                list.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Fetches the selectable greeting texts; each element needs an integer "id" and a string
     * "message", otherwise the whole list becomes null, as it does when offline or on a
     * non-success code.
     */
    public List<GoudaNameInfo> getGoudaNames() {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appLbs/getAppSeduceMessageList.json", params);
        }
        if (res == null || res.resCode != Constants.RES_CODE_SUCC)
            return null;

        List<GoudaNameInfo> list = new ArrayList<GoudaNameInfo>();
        try {
            JSONArray arr = new JSONArray(res.data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                int id = obj.getInt("id");
                String message = obj.getString("message");
                GoudaNameInfo info = new GoudaNameInfo(id, message);
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 同城查看个人名片
     *
     * @param fromGbId 玩家（自己）区标识，名称
     * @param toGbId   玩家（他人）区标识，名称
     */
    public PersonalPageInfo getPersonalPageInfo(String fromGbId, String toGbId) {
        PersonalPageInfo info = null;
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("fromGbId", "" + fromGbId);
        params.put("toGbId", "" + toGbId);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()))
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appLbs/getPersonalPageInfoNoUrs.json", params);
        // Any exception while parsing, including a missing required field inside
        // parsePersonPageInfo, is caught and leaves info null, so null covers offline, server
        // failure and malformed data alike.
        if (res != null && res.resCode == Constants.RES_CODE_SUCC) {
            try {
                JSONObject obj = new JSONObject(res.data);
                info = parsePersonPageInfo(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 获取个人名片
     */
    public PersonalPageInfo getPersonalPageInfoByUrs(String toUrs) {
        PersonalPageInfo info = null;
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("toUrs", "" + toUrs);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()))
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appLbs/getPersonalPageInfoByUrs.json", params);
        if (res != null && res.resCode == Constants.RES_CODE_SUCC) {
            try {
                // This response nests the profile under "personalPageInfo", so the shared parser
                // is given that inner object.
                JSONObject obj = (new JSONObject(res.data)).getJSONObject("personalPageInfo");
                info = parsePersonPageInfo(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 打开关闭勾搭
     */
    public HttpResult openCloseAppSeduce(int appSeduce) {
        // Returns the server's HttpResult as is, or null when offline; the flag is sent as decimal
        // text.
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("appSeduce", "" + appSeduce);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()))
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/m/points/openCloseAppSeduce.json", params);
        return res;
    }

    /**
     * 打开关闭距离显示
     */
    public HttpResult openCloseDistanceDisplay(int distanceDisplay) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("distanceDisplay", "" + distanceDisplay);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()))
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/m/points/openCloseDistanceDisplay.json", params);
        return res;
    }

    /**
     * 解析个人信息
     */
    private PersonalPageInfo parsePersonPageInfo(JSONObject obj) throws Exception {
        // playerInfo, roleInfo, canSeduce, bindStatus, needShowPlayerInfo and friend are read with
        // get methods, so a missing one throws and the caller discards the whole profile;
        // mainRoleInfo, yubashuo and dsj use opt methods and pass null to their decoders when
        // absent.
        PersonalPageInfo info = new PersonalPageInfo();
        info.setUserInfo(UserInfo.parseUserInfo(obj.getJSONObject("playerInfo")));
        info.setRoleInfo(RoleService.parseRoleInfo(obj.getJSONObject("roleInfo")));

        JSONObject mainObj = obj.optJSONObject("mainRoleInfo");
        info.setYuBaShuoInfo(JSONUtils.decodeJsonToObject(YuBaShuoInfo.class, obj.optJSONObject("yubashuo")));
        info.setEventChronicle(JSONUtils.decodeJsonToObject(EventChronicle.class, obj.optJSONObject("dsj")));
        info.setMainRoleInfo(RoleService.parseRoleInfo(mainObj));
        info.setDistance(JSONUtils.getStringNotNull(obj, "distance"));
        info.setCanSeduce(obj.getBoolean("canSeduce"));
        info.setBindStatus(obj.getInt("bindStatus"));
        info.setNeedShowPlayerInfo(obj.getBoolean("needShowPlayerInfo"));
        info.setIsFriend(obj.getBoolean("friend"));
        info.setLoginUrs(JSONUtils.getStringNotNull(obj, "loginUrs"));
        info.setMsgCount(obj.optInt("msgCount", 0));
        info.setGoudaCount(obj.optInt("seduceCount", 0));

        // Copies the top-level friend flag onto the role object so code reading only the role sees
        // the same value; it must run after setRoleInfo and setIsFriend above.
        info.getRoleInfo().setFriend(info.isFriend());

        // A missing appVoice object or a decode failure leaves the voice info unset without
        // failing the profile.
        try {
            info.setVoiceInfo(JSONUtils.decodeJsonToObject(VoiceInfo.class, obj.getJSONObject("appVoice")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each array block has its own try, so a missing or malformed array skips only that field;
        // since the setter runs after the loop, a failure midway leaves the field unset rather
        // than partly filled.
        try {
            JSONArray arrShows = obj.getJSONArray("yukaShowList");
            List<String> listYukaShows = new ArrayList<String>();
            for (int i = 0; i < arrShows.length(); i++) {
                listYukaShows.add(JSONUtils.getStringNotNull(arrShows, i));
            }
            info.setListYukaShows(listYukaShows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray arrGod = obj.getJSONArray("playerPhotos");
            List<String> listGirlGod = new ArrayList<String>();
            for (int i = 0; i < arrGod.length(); i++) {
                listGirlGod.add(JSONUtils.getStringNotNull(arrGod, i));
            }
            info.setPlayerPhotos(listGirlGod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray arrGod = obj.getJSONArray("girlGodList");
            List<String> listGirlGod = new ArrayList<String>();
            for (int i = 0; i < arrGod.length(); i++) {
                listGirlGod.add(JSONUtils.getStringNotNull(arrGod, i));
            }
            info.setListGirlGod(listGirlGod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // optJSONArray makes an absent avatarTmplList give an empty list instead of an unset
            // field; size is 0 when the array is null.
            JSONArray arrNiliu = obj.optJSONArray("avatarTmplList");
            List<String> listNielian = new ArrayList<String>();
            for (int i = 0, size = arrNiliu == null ? 0 : arrNiliu.length(); i < size; i++) {
                listNielian.add(JSONUtils.getStringNotNull(arrNiliu, i));
            }
            info.setListNielian(listNielian);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The card list is created outside the try and always set, so a missing array gives an
        // empty list and a bad entry keeps the values read before it, e.g. [3, 7, "x"] gives [3,
        // 7].
        List<Integer> listCards = new ArrayList<Integer>();
        try {
            JSONArray arrCards = obj.getJSONArray("card");
            for (int i = 0; i < arrCards.length(); i++) {
                listCards.add(arrCards.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.setCards(listCards);
        return info;
    }

    /**
     * Every field except distance is read with a get method, so a missing key throws to
     * getMessages, which then drops the whole list; "remark" becomes the message text and
     * "curTime" the time.
     */
    private GoudaMsgInfo parseGoudaMessage(JSONObject obj) throws JSONException {
        GoudaMsgInfo msg = new GoudaMsgInfo();
        msg.setFromGbId(obj.getString("fromGbid"));
        msg.setAppAvatarUrl(obj.getString("appAvatarUrl"));
        msg.setAppNickName(obj.getString("appNickName"));
        msg.setAppSex(obj.getInt("appSex"));
        msg.setIsSameServer(obj.getBoolean("sameGameServer"));
        msg.setMessageInfo(obj.getString("remark"));
        msg.setId(obj.getLong("id"));
        msg.setTime(obj.getLong("curTime"));
        msg.setDistance(JSONUtils.getStringNotNull(obj, "distance"));
        return msg;
    }
}
