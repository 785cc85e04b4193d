/*
 * Works with the push-message endpoints for the signed-in user: it marks a message read, fetches
 * one message, pages the message list and checks whether newer messages exist. Each call sends the
 * login cookie as the credential. getUserMessages parses the response body as a JSON array of
 * PushMessageInfo objects, while the other lookups return the raw HttpResult for the caller.
 */
package com.netease.pangu.tysite.service.http;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.PushMessageInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageService {
    private static final String TAG = "UserMessageService";

    private static UserMessageService mInstance;

    /**
     * Creates the one shared instance on the first call; all callers use it.
     */
    public static UserMessageService getInstance() {
        if(mInstance == null){
            mInstance = new UserMessageService();
        }
        return mInstance;
    }

    /**
     * Reports success only for a non-null result with resCode 0; the response body is not read.
     */
    public boolean markPushMessageReaded(long id) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("id", id + "");
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");


        HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/push/readpush.json", queryMap);
        if (result != null && result.resCode == 0) {
            return true;
        }
        return false;
    }

    public HttpResult getPushMsgByMsgid(long msgid) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("id", msgid + "");
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/push/apppush.json", queryMap);
        return result;
    }

    public List<PushMessageInfo> getUserMessages(int limit, int offset, String sub) {
        List<PushMessageInfo> messageList;

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        queryMap.put("limit", limit + "");
        queryMap.put("offset", offset + "");
        // When StringUtil.isBlank reports sub as blank, the broadcast list is requested, otherwise
        // the user's own messages; sub itself is never sent.
        HttpResult result = HttpUpDownUtil.httpGetTY(StringUtil.isBlank(sub)?"https://hd.game.example/m/push/getBroadcastMessages.json":"https://hd.game.example/m/push/getUserMessages.json", queryMap);
        if (result != null && result.resCode == 0) {
            try {
                // The data must be a top-level JSON array; anything else throws, is reported to
                // Crashlytics and yields null.
                JSONArray list = new JSONArray(result.data);
                messageList = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    // Per-entry failures are caught here, so one bad message is skipped and the
                    // rest of the page is still returned.
                    try {
                        JSONObject obj = list.getJSONObject(i);
                        messageList.add(PushMessageInfo.parseAppPushMsg(obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                messageList = null;
                Crashlytics.logException(e);
            }
        } else {
            messageList = null;
        }

        return messageList;
    }

    /**
     * Sends both ids as decimal strings and returns the raw result, possibly null, for the caller
     * to interpret.
     */
    public HttpResult getIsUserMsgNewest(long userMsgid, long broadMsgid) {
        List<PushMessageInfo> messageList = new ArrayList<>();

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        queryMap.put("userMsgid", userMsgid + "");
        queryMap.put("broadMsgid", broadMsgid + "");
        HttpResult result = HttpUpDownUtil.httpGetTY("https://hd.game.example/m/push/getIsUserMsgNewest.json", queryMap);
        return result;
    }
}
