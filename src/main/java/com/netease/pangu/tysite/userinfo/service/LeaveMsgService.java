/*
 * Client for the message-board endpoints: listing recent, per-owner and history messages, adding
 * and removing messages, confirming adds and removals, and changing board settings. Each public
 * method builds a parameter map with the "tycredidential" cookie from LoginInfo, skips the request
 * when HttpUpDownUtil reports no network, and issues one GET. Write-style calls return the raw
 * HttpResult. List calls parse the data field and pair it with the HttpResult in a tuple or a
 * LeaveMsgCollection. In those, null means offline or unparsable data, while a wrapper holding a
 * non-success result and no payload means the server refused.
 */
package com.netease.pangu.tysite.userinfo.service;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgCollection;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeaveMsgService {
    private static LeaveMsgService mInstance = null;


    /**
     * Values for the "type" parameter of the shared callback endpoint: 1 asks for confirmation of
     * an added message, 2 of a removed one.
     */
    private static final int ACK_TYPE_ADD = 1;
    private static final int ACK_TYPE_RM = 2;

    public static LeaveMsgService getInstance() {
        if (mInstance == null) {
            mInstance = new LeaveMsgService();
        }
        return mInstance;
    }

    /**
     * 获取最近留言板消息列表
     */
    public ThreeTuple<HttpResult, List<LeaveMsgInfo>, Integer> getLeaveMessages(int page, int perPage, long beginTime) {
        Map<String, String> params = new HashMap<String, String>();
        // Concatenating with "" sends a null cookie as the text "null" rather than a null value.
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        // As in the other paged calls, page goes out as "limit" and perPage as "offset"; beginTime
        // is sent as "tWhen".
        params.put("limit", "" + page);
        params.put("offset", "" + perPage);
        params.put("tWhen", "" + beginTime);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/getMessageBoardList.json", params);
        }

        // Three outcomes: null when offline or on a parse failure, (res, null, null) when the code
        // is not success, and (res, list, count) otherwise.
        if (res == null)
            return null;

        if (res.resCode != Constants.RES_CODE_SUCC)
            return Tuple.tuple(res, null, null);

        List<LeaveMsgInfo> list = new ArrayList<LeaveMsgInfo>();
        int count = 0;
        try {
            JSONObject dataObj = new JSONObject(res.data);

            // tWhenCount defaults to 0 when absent, and an absent "list" keeps the empty list, so
            // success never yields a null list.
            count = dataObj.optInt("tWhenCount");

            if (dataObj.optJSONArray("list") != null) {
                list = JSONUtils.decodeJsonToList(LeaveMsgInfo.class, dataObj.getJSONArray("list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Tuple.tuple(res, list, count);
    }

    /**
     * 获取留言确认消息
     */
    public TwoTuple<HttpResult, LeaveMsgInfo> getAddMessageACK(String appMsgUUID, String serverId) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("appMsguuId", appMsgUUID);
        params.put("serverName", serverId);
        params.put("type", "" + ACK_TYPE_ADD);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/getCallBack.json", params);
        }

        // Same three-way contract as getLeaveMessages with one payload; the data must contain an
        // "appMessageBoard" object or the parse fails and null is returned.
        if (res == null)
            return null;

        if (res.resCode != Constants.RES_CODE_SUCC)
            return Tuple.tuple(res, null);

        LeaveMsgInfo msg = null;
        try {
            JSONObject dataObj = new JSONObject(res.data);
            JSONObject msgObj = dataObj.getJSONObject("appMessageBoard");
            msg = JSONUtils.decodeJsonToObject(LeaveMsgInfo.class, msgObj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Tuple.tuple(res, msg);
    }

    /**
     * 获取删除消息确认消息
     */
    public HttpResult getRmMessageACK(String appMsgUUID, String serverId) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("appMsguuId", appMsgUUID);
        params.put("serverName", serverId);
        // Uses the same endpoint as getAddMessageACK, told apart only by type 2; nothing is parsed
        // and the caller gets the raw result.
        params.put("type", "" + ACK_TYPE_RM);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/getCallBack.json", params);
        }

        return res;
    }

    /**
     * 设置留言板配置
     */
    public HttpResult setLeaveMsgConfig(String gbId, int toConfig) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("gbId", gbId);
        // toConfig is sent as decimal text and the response is returned unparsed, or null when
        // offline.
        params.put("toConfig", "" + toConfig);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/setSmconfigByGbId.json", params);
        }

        if (res == null)
            return null;
        return res;
    }

    /**
     * 删除已读留言
     */
    public HttpResult removeMessage(long Id, String ownerGbId, String appMsguuId) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        // The numeric id travels as "msgDbId" together with the appMsguuId, with the owner under
        // the key "ownerGbID".
        params.put("msgDbId", "" + Id);
        params.put("ownerGbID", ownerGbId);
        params.put("appMsguuId", appMsguuId);

        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/rmZoneMsg.json", params);
        }

        return res;
    }

    /**
     * 添加留言
     */
    public HttpResult addMessage(String ownerGbId, String senderGbId, String senderName, String message,
            String appMsguuId) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("ownerGbID", ownerGbId);
        // The sender's id and name go out as "replyGbId" and "replyId"; the signature takes
        // senderName before message, so callers must keep that order.
        params.put("replyGbId", senderGbId);
        params.put("msg", message);
        params.put("replyId", senderName);
        params.put("appMsguuId", appMsguuId);

        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/addZoneMsg.json", params);
        }

        return res;
    }

    /**
     * 获取留言板
     */
    public LeaveMsgCollection getLeaveMsgBoard(String ownerGbId, String serverName, int page, int perPage,
            long beginTime) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("gbId", ownerGbId);
        params.put("serverName", serverName);
        params.put("limit", "" + page);
        params.put("offset", "" + perPage);
        params.put("tWhen", "" + beginTime);
        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/getListbyowner.json", params);
        }

        if (res == null)
            return null;

        // Whenever a response exists the collection carries it, so callers can read the server
        // code even when nothing else is filled.
        LeaveMsgCollection collect = new LeaveMsgCollection();
        collect.httpResult = res;

        if (res.resCode != Constants.RES_CODE_SUCC) {
            return collect;
        }

        List<LeaveMsgInfo> list = new ArrayList<LeaveMsgInfo>();
        try {
            JSONObject dataObj = new JSONObject(res.data);
            // count is required: without it getInt throws and the method returns null. The rest
            // default, so data {"count": 5} gives count 5, newCount 0, smConfig 0, isFriend true
            // (read from "isFirend") and an empty list.
            collect.count = dataObj.getInt("count");
            collect.newCount = dataObj.optInt("tWhenCount", 0);
            collect.smConfig = dataObj.optInt("smconfig", 0);
            collect.isFriend = dataObj.optBoolean("isFirend", true);

            if (dataObj.optJSONArray("list") != null) {
                list = JSONUtils.decodeJsonToList(LeaveMsgInfo.class, dataObj.getJSONArray("list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        collect.listLeaveMsg = list;
        return collect;
    }

    /**
     * 获取历史留言
     */
    public TwoTuple<HttpResult, List<LeaveMsgInfo>> getLeaveMsgHistory(String ownerGbId, String serverName, int page,
            int perPage) {
        // Sends the same owner and paging parameters as getLeaveMsgBoard but no tWhen, and returns
        // null, (res, null) or (res, list) like getLeaveMessages.
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("gbId", ownerGbId);
        params.put("serverName", serverName);
        params.put("limit", "" + page);
        params.put("offset", "" + perPage);

        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/getListbyguest.json", params);
        }

        if (res == null)
            return null;

        if (res.resCode != Constants.RES_CODE_SUCC) {
            return Tuple.tuple(res, null);
        }

        List<LeaveMsgInfo> list = new ArrayList<LeaveMsgInfo>();
        try {
            JSONObject dataObj = new JSONObject(res.data);
            if (dataObj.optJSONArray("list") != null) {
                list = JSONUtils.decodeJsonToList(LeaveMsgInfo.class, dataObj.getJSONArray("list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Tuple.tuple(res, list);
    }

    /**
     * 获取自己的留言
     */
    public HttpResult getFirstMessages() {
        // Only the credential is sent; the result is handed back unparsed, or null when offline.
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);

        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY("https://hd.game-site.example/appMessageBoard/getFirstMessages.json", params);
        }

        return res;
    }

    /**
     * 获取留言板并定位到指定留言
     */
    public HttpResult getAndLocateLeaveMsg(String serverName, long msgId, String gbId) {
        Map<String, String> params = new HashMap<String, String>();
        String urs = "" + LoginInfo.getInstance().getUrsCookie();
        params.put("tycredidential", urs);
        params.put("serverName", serverName);
        params.put("id", "" + msgId);
        // gbId is concatenated, so a null id is sent as the text "null"; msgId goes out under
        // "id".
        params.put("ownerGbID", "" + gbId);

        HttpResult res = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            res = HttpUpDownUtil.httpGetTY(
                    "https://hd.game-site.example/appMessageBoard/getAndLocateMessageBoardList.json", params);
        }

        return res;
    }
}
