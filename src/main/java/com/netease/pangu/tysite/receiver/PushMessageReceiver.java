/*
 * Handles push broadcasts that carry a JSON array of messages in the "message" extra. Each entry
 * is filtered by type and login state, and its content string is split on '|'. Message-board
 * entries start a background thread that fetches the full message by id and posts a notification
 * opening MainActivity. The notification title is the app's label, looked up once for each
 * broadcast.
 */
package com.netease.pangu.tysite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.service.PushMessageService;
import com.netease.pangu.tysite.service.http.UserMessageService;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.NotificationUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = "PushMessageReceiver";
    /**
     * Compared with an entry's outer "type" field, which defaults to 1 when absent; of these, only
     * MSGTYPE_FUJIAN changes handling.
     */
    public static final int MSGTYPE_BROADCAST = 1;
    public static final int MSGTYPE_SIXIN = 2;
    public static final int MSGTYPE_FUJIAN = 3;

    /**
     * 0,无效消息
     */
    public static final int PUSHMSG_TYPE_INVALID = 0;
    /**
     * 内部资讯
     */
    public static final int PUSHMSG_TYPE_INNER_NEWS = 1;
    /**
     * 外部资讯
     */
    public static final int PUSHMSG_TYPE_OUTTER_NEWS = 2;
    /**
     * 留言板
     */
    public static final int PUSHMSG_TYPE_MESSAGE_BOARD = 3;
    /**
     * 好友上线提醒
     */
    public static final int PUSHMSG_TYPE_FRIEND_ONLINE_REMIND = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.pd(TAG, "=====onReceive=====");
        // The title stays empty if the label lookup fails; the exception is swallowed so
        // notifications can still be posted.
        String title = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            title = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
        }

        try {
            LogUtil.pd(TAG, intent.getStringExtra("message"));
            LogUtil.pd(TAG, intent.getStringExtra("topic"));

            // A malformed array, or an entry that lacks a "message" object or a "content" string,
            // throws JSONException, which ends processing of the rest of the batch.
            JSONArray array = new JSONArray(intent.getStringExtra("message"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONObject subObj = obj.getJSONObject("message");
                String alert = subObj.optString("alert");
                int type = obj.optInt("type", 1);

                // MSGTYPE_FUJIAN messages are only handled when logged in
                if (type == MSGTYPE_FUJIAN && !LoginInfo.getInstance().isLoginSuccess())
                    continue;

                // Falls back to the time of receipt when the entry has no timestamp.
                long time = obj.optLong("timestamp", System.currentTimeMillis());
                String content = subObj.getString("content");
                LogUtil.pd(TAG, "MessageReceived: " + content);

                {
                    // Field 0 is the message type and field 3 the id; entries with fewer than four
                    // fields are skipped silently. For example, "3|a|b|42" gives type 3 and id 42,
                    // so a fetch thread starts.
                    String[] contents = content.split("\\|");
                    if (contents.length >= 4) {
                        int msgtype = PUSHMSG_TYPE_INVALID;
                        long msgid = 0L;
                        try {
                            // A non-numeric type or id skips just this entry and moves on to the
                            // next one.
                            msgtype = Integer.parseInt(contents[0]);
                            // Parsed as long, so an id outside long range throws
                            // NumberFormatException and the entry is skipped.
                            msgid = Long.parseLong(contents[3]);
                            // 只处理留言板提醒
                            if (msgtype == PUSHMSG_TYPE_MESSAGE_BOARD) {
                                // The fetch runs on its own thread, and onReceive returns without
                                // waiting for it.
                                new Thread(new GetPushMsgRunnable(context, title, alert, time, msgid)).start();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(PushMessageService.class.getCanonicalName(), "Failed decode push message", e);
        }
    }

    /**
     * Fetches one message's details by id and, for a known type, posts the notification using the
     * title, alert and time captured at receipt.
     */
    private static class GetPushMsgRunnable implements Runnable {
        private Context mCtx;
        private String mTitle;
        private String mAlert;
        private long mTime;
        private long mMsgId;

        GetPushMsgRunnable(Context context, String title, String alert, long time, long msgid) {
            mCtx = context;
            mTitle = title;
            mAlert = alert;
            mTime = time;
            mMsgId = msgid;
        }

        @Override
        public void run() {
            HttpResult info = UserMessageService.getInstance().getPushMsgByMsgid(mMsgId);
            // Only resCode 0 counts as success; any other result, or null, just logs an error.
            if (null != info && info.resCode == 0) {
                LogUtil.pd(TAG, "message details: " + info.toString());

                int realType = 0;
                String realContent = null;
                try {
                    // If parsing fails, realType stays 0 (PUSHMSG_TYPE_INVALID) and no
                    // notification is posted.
                    JSONObject appPushObj = new JSONObject(info.data).getJSONObject("appPush");
                    realType = appPushObj.getInt("type");
                    realContent = appPushObj.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.pe(TAG, e.getMessage());
                }

                // The fetched type, not the pushed one, decides whether to notify: types 1 to 4
                // post a notification and all other values are dropped.
                switch (realType) {
                    case PUSHMSG_TYPE_MESSAGE_BOARD:
                    case PUSHMSG_TYPE_INNER_NEWS:
                    case PUSHMSG_TYPE_OUTTER_NEWS:
                    case PUSHMSG_TYPE_FRIEND_ONLINE_REMIND:
                        NotificationUtil.notifyNormal(mCtx, mTitle, mAlert, mAlert, mTime, realContent, realType, mMsgId, MainActivity.class);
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
}
