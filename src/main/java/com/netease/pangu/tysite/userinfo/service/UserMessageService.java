/*
 * Fetches and marks push messages for the signed-in player, always sending the login cookie under
 * tycredidential. Paged lists arrive as a JSON array and are parsed entry by entry into
 * PushMessageInfo objects. The single-message and newest-check calls pass the raw result back to
 * the caller. None of the calls checks network availability first.
 */
package com.netease.pangu.tysite.userinfo.service;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.model.PushMessageInfo;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UserMessageService {
    private static final String TAG = "UserMessageService";
    private static UserMessageService mInstance;

    public static UserMessageService getInstance() {
        if (mInstance == null) {
            mInstance = new UserMessageService();
        }
        return mInstance;
    }

    /**
     * Returns true only for a success code; a missing result and any other code both give false.
     */
    public boolean markPushMessageReaded(long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        HttpResult callback = HttpUpDownUtil.httpGetTY("https://api.game.example/m/push/readpush.json", params);
        if (callback == null || callback.resCode != Constants.RES_CODE_SUCC) {
            return false;
        }
        return true;
    }

    /**
     * 根据msgid拉取单个消息
     */
    public HttpResult getPushMsgByMsgid(long id) {
        // Returns the raw result; the caller must check resCode and parse the message itself.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        return HttpUpDownUtil.httpGetTY("https://api.game.example/m/push/apppush.json", params);
    }

    /**
     * @param isNewMessages blank fetches broadcast messages, otherwise user messages
     * @return null if error
     */
    public List<PushMessageInfo> getUserMessages(int limit, int offset, String isNewMessages) {
        // The list is created before the request but returned only after a successful parse; a
        // failed request, or a body that is not a JSON array, gives null.
        List<PushMessageInfo> uPushMsgList = new ArrayList<PushMessageInfo>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        // A blank isNewMessages selects the broadcast endpoint; any other text, whatever it says,
        // selects the user endpoint.
        HttpResult callback = HttpUpDownUtil.httpGetTY(StringUtil.isBlank(isNewMessages) ?
                "https://api.game.example/m/push/getBroadcastMessages.json" : "https://api.game.example/m/push/getUserMessages.json", params);
        if (callback == null || callback.resCode != Constants.RES_CODE_SUCC) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(callback.data);
            for (int i = 0; i < array.length(); i++) {
                // Each entry is parsed in its own try, so a malformed message is skipped and only
                // shortens the page rather than failing it; an empty array gives an empty list.
                try {
                uPushMsgList.add(PushMessageInfo.parseAppPushMsg(array.getJSONObject(i)));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
        return uPushMsgList;
    }
    /**
     * Sends the newest user and broadcast message ids the client holds, and returns the raw result
     * for the caller to interpret.
     */
    public HttpResult getIsUserMsgNewest(long userMsgid, long broadMsgid) {
        List<PushMessageInfo> uPushMsgList = new ArrayList<PushMessageInfo>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("tycredidential", LoginInfo.getInstance().getUrsCookie() + "");
        params.put("userMsgid", userMsgid + "");
        params.put("broadMsgid", broadMsgid + "");
        return HttpUpDownUtil.httpGetTY("https://api.game.example/m/push/getIsUserMsgNewest.json", params);
    }
}
