/*
 * Handles push broadcasts whose "message" extra is a JSON array of entries, each carrying a
 * pipe-separated content string of type, title, alert and message id. Only entries whose content
 * type is 3 (MSGTYPE_FUJIAN) go further. For each of these a new thread fetches the full message
 * from the server. For detail types 1 to 5 it then posts a notification that opens MainActivity.
 * The notification title is the app's own label, looked up once per broadcast, and the text is the
 * entry's alert.
 */
package com.netease.pangu.tysite.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.PushMessageService;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.userinfo.service.UserMessageService;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.NotificationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = "PushMessageReceiver";

    /**
     * These values share the numbers 1 to 3 with the MSGTYPE constants below, so a case label from
     * either family matches the same integer in the switches.
     */
    public static final int PUSHMSG_TYPE_INVALID                    = 0;
    public static final int PUSHMSG_TYPE_INNER_NEWS                 = 1; // 站内原创资讯
    public static final int PUSHMSG_TYPE_OUTTER_NEWS                = 2; // 外部游戏厂商新闻资讯
    public static final int PUSHMSG_TYPE_MESSAGE_BOARD              = 3; // 留言板回复信息
    public static final int PUSHMSG_TYPE_FRIEND_ONLINE_REMIND       = 4; // 好友在线提醒
    public static final int PUSHMSG_TYPE_ADD_FRIEND                 = 5; // 请求添加好友信息

    public static final int MSGTYPE_BROADCAST                       = 1; // 推送系统消息
    public static final int MSGTYPE_SIXIN                           = 2; // 推送站内私信
    public static final int MSGTYPE_FUJIAN                          = 3; // 仅登录网易大神玩家推送留言板回复附件

    /**
     * Does the blocking detail request off the thread that calls onReceive. It holds the context
     * and display values captured from one push entry.
     */
    private static class GetPushMsgRunnable implements Runnable {
        private Context mCtx;
        private String mTitle;
        private String mAlert;
        private long mTime;
        private long mMsgId;
        GetPushMsgRunnable(Context ctx, String title, String alert, long time, long msgid) {
            mCtx = ctx;
            mTitle = title;
            mAlert = alert;
            mTime = time;
            mMsgId = msgid;
        }

        @Override
        public void run() {
            UserMessageService userMessageService = UserMessageService.getInstance();
            // The detail is looked up by the id parsed from the content string. A null result or a
            // failed result code only logs an error.
            HttpResult res = userMessageService.getPushMsgByMsgid(mMsgId);

            if(res != null && res.resCode == Constants.RES_CODE_SUCC) {
                LogUtil.pd(TAG, "message details: " + res.toString());

                // Stays 0 (PUSHMSG_TYPE_INVALID) if appPush or its type is missing, so nothing is
                // posted. If only content is missing, the type is kept and url stays null.
                int msgType = 0;
                String url = null;
                try {
                    JSONObject pushMsgDetail = (new JSONObject(res.data)).getJSONObject("appPush");
                    msgType = pushMsgDetail.getInt("type");
                    url = pushMsgDetail.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.pe(TAG, e.getMessage());
                }

                // Types 1, 2, 3 and 4 post a notification. Type 5 first forces the unread flag to
                // refresh from the server and then notifies. Anything else, including 0, does
                // nothing.
                switch (msgType) {
                    case MSGTYPE_BROADCAST:
                    case MSGTYPE_SIXIN:
                    case MSGTYPE_FUJIAN:
                    case PUSHMSG_TYPE_FRIEND_ONLINE_REMIND:
                        NotificationUtil.notifyNormal(mCtx, mTitle, mAlert, mAlert,
                                mTime, url, msgType, mMsgId, MainActivity.class);
                        break;

                    case PUSHMSG_TYPE_ADD_FRIEND:
                        MainActivity.refreshUnreadFlagForceByServer();
                        NotificationUtil.notifyNormal(mCtx, mTitle, mAlert, mAlert,
                                mTime, url, msgType, mMsgId, MainActivity.class);
                        break;

                    case PUSHMSG_TYPE_INVALID:
                        break;

                    default:
                        break;
                }

                LogUtil.pd(TAG, "=====PUSH SERVICE FINISH=====\n");
            } else {
                LogUtil.pe(TAG, "get detail message failed");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.pd(TAG, "=====onReceive=====");

        // Stays empty if the label lookup throws for any reason.
        String title = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA)).toString();
        } catch (Exception ignored) {
        }

        try {
            LogUtil.pd(TAG, intent.getStringExtra("message"));
            LogUtil.pd(TAG, intent.getStringExtra("topic"));

            // A JSONException in any entry, such as one lacking a message object or a content
            // string, jumps to the outer catch and also drops every entry after it.
            JSONArray array = new JSONArray(intent.getStringExtra("message"));
            for(int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONObject message = obj.getJSONObject("message");
                String alert = message.optString("alert");

                // An entry without a type field counts as a broadcast. Attachment entries are
                // skipped for a user who is not logged in.
                if (obj.optInt("type", MSGTYPE_BROADCAST) == MSGTYPE_FUJIAN) {
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        continue;
                    }
                }

                // A missing timestamp defaults to the time of receipt.
                long time = obj.optLong("timestamp", System.currentTimeMillis());

                // type|title|alert|msgid

                String content = message.getString("content");
                LogUtil.pd(TAG, "MessageReceived: " + content);
                // For example, "3|Title|Hello|42" splits into four fields, giving type 3 and id
                // 42. The title and alert fields of the string are not used, because the title
                // comes from the app label and the alert from the message object.
                String contents[] = content.split("\\|");

                // With fewer than four fields there is no id, so the entry is skipped.
                if(contents.length < 4) {
                    continue;
                }

                int msgType;
                long msgId;
                try {
                    msgType = Integer.parseInt(contents[0]);
                    // The id is parsed as a long. An id beyond the long range throws and the
                    // entry is skipped.
                    msgId = Long.parseLong(contents[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }

                // Only the type inside the content string decides whether a fetch starts. The
                // entry's own type field is used just for the login check above.
                switch (msgType) {
                    case MSGTYPE_FUJIAN:
                        // One thread is started per matching entry.
                        new Thread(new GetPushMsgRunnable(context, title, alert, time, msgId)).start();
                        break;

                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            LogUtil.e(PushMessageService.class.getCanonicalName(), "Failed decode push message", e);
        }
    }
}
