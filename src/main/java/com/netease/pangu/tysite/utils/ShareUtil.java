/*
 * Records which share button was pressed before a share starts, moves that record to a success
 * queue when the share reports success, then reports each successful share to analytics and posts
 * it to the server in the background. beforeShare appends to a pending queue. onShareSuccess moves
 * the newest pending record into the success queue, and checkAndTrackShareEvent drains that queue
 * through shareSuccessCallback. QQ and QQ zone results arrive through commonQQShareResultHandler,
 * whose listeners queue the success without tracking it, so a later checkAndTrackShareEvent call
 * is what reports them. The server reply decides which toast is shown and which broadcasts are
 * sent.
 */
package com.netease.pangu.tysite.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. 调用beforeShare(),保存需要统计的分享事件信息.<br>
 * 2. 添加QQ分享回调处理函数-qqShareListener/qzoneShareListener<br>
 * 3. 分享成功后调用onShareSuccess()/checkAndTrackShareEvent()进行事件统计.<br>
 * 4. 回调onActivityResult()中调用ShareUtil.commonQQShareResultHandler()进行回调<br>
 */

public class ShareUtil {

    public static final int SHARE_SORT_WEBPAGE = 1;
    public static final int SHARE_SORT_IMAGE = 2;

    // 分享相关action定义
    public final static String ACTION_YUKA_SHARE_EVENT_RECEIVER = "action_share_event_receiver";
    /**
     * Actions of the two broadcasts sent from AddShareInfoAsyncTask. The success action goes out
     * for any non-QR share the server accepted. The event action goes out only for TYPE_YUKASHOW
     * shares whose reply parsed.
     */
    public final static String ACTION_YUKA_SHARE_SUCCESS_RECEIVER = "action_share_success_receiver";

    // 分享事件广播的extra key
    public final static String SHARE_YUKA_GET_POINTS = "share_yuka_get_points";
    public final static String SHARE_YUKA_PUBLISH = "share_yuka_publish";
    public final static String SHARE_YUKA_SHRE_TO = "share_yuka_share_to";
    /**
     * Extra key for the overall first-share flag, which is read from key -1 of the server reply.
     */
    public final static String SHARE_YUKA_FIRST_TAG = "share_yuka_first_tag_";
    public final static String SHARE_YUKA_SHARED_TAG_WEIXIN_CIRCLE = "share_yuka_first_tag_weixin_circle";
    public final static String SHARE_YUKA_SHARED_TAG_WEIBO = "share_yuka_first_tag_weibo";
    public final static String SHARE_YUKA_SHARED_TAG_QZONE = "share_yuka_first_tag_qzone";

    // 待分享的事件
    private static LinkedList<ShareInfo> mQueueBeforeShare = new LinkedList<>();
    // 分享成功的事件
    private static LinkedList<ShareInfo> mQueueSuccessShare = new LinkedList<>();

    /**
     * 保存需要进行统计的分享信息
     *
     * @param shareBtnId
     * @param shareSort
     */
    public static void beforeShare(int shareBtnId, int shareSort, int shareType, String workId) {
        // Each call appends one record, so pressing share twice before any result leaves two
        // records, and only the newest is taken on success.
        ShareInfo shareInfo = new ShareInfo(shareBtnId, shareSort, shareType, workId);
        LogUtil.d("beforeShare: needTrackEvent" + shareInfo);
        try {
            mQueueBeforeShare.add(shareInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享成功的回调
     */
    public static void onShareSuccess(boolean needTrackEvent) {
        LogUtil.d("onShareSuccess: needTrackEvent" + needTrackEvent + ",mQueueBeforeShare:" + mQueueBeforeShare);
        try {
            // peekLast returns null on an empty queue. So a success with no earlier beforeShare
            // moves nothing, and queued successes are still tracked when needTrackEvent is true.
            ShareInfo shareInfo = mQueueBeforeShare.peekLast();
            // ShareInfo does not override equals, so remove matches by identity and takes out
            // exactly this record, even if another record has the same fields.
            if (shareInfo != null) {
                mQueueSuccessShare.add(shareInfo);
                mQueueBeforeShare.remove(shareInfo);
            }
            // When false, the record only waits in the success queue until some later
            // checkAndTrackShareEvent call reports it.
            if (needTrackEvent) {
                checkAndTrackShareEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * 对分享成功的事件进行统计
     */
    public static void checkAndTrackShareEvent() {
        // Reports every queued success in insertion order, then empties the queue so none is
        // reported twice. shareSuccessCallback does not touch the queue, so iterating it here does
        // not fail.
        for (ShareInfo shareInfo : mQueueSuccessShare) {
            shareSuccessCallback(shareInfo);
        }
        mQueueSuccessShare.clear();
    }

    /**
     * Listener for QQ friend shares: cancel shows a toast, completion queues the pending record
     * without tracking it, and an error leaves the pending record where it is.
     */
    public static final IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.sharecancel),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            onShareSuccess(false);
        }

        @Override
        public void onError(UiError arg0) {
        }
    };

    /**
     * Same handling as qqShareListener, for QQ zone shares.
     */
    public static final IUiListener qzoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.sharecancel),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(Object arg0) {
            onShareSuccess(false);
        }

        @Override
        public void onError(UiError arg0) {
        }
    };

    /**
     * Meant to be called from onActivityResult. It hands the result to the Tencent SDK with the
     * listener that matches the request code and ignores any other code.
     */
    public static void commonQQShareResultHandler(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10103) {  // QQ好友分享
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        } else if (requestCode == 10104) {  // QQ空间分享
            Tencent.onActivityResultData(requestCode, resultCode, data, qzoneShareListener);
        }
    }

    /**
     * 分享成功回调方法
     *
     * @param shareInfo
     */
    private static void shareSuccessCallback(ShareInfo shareInfo) {
        LogUtil.d("shareSuccessCallback: ShareInfo" + shareInfo);
        if (null != shareInfo) {
            // Stays -1 when the button id matches no case, which fails the check below, so no
            // upload task starts.
            int shareTo = -1;  // 分享去向 1:微信 2:朋友圈 3:QQ好友 4:QQ空间 5:新浪微博
            // Each case reports the share with trackShare and picks the destination sent to the
            // server. Every case except QQ zone also sends a QR-specific trackEvent for
            // TYPE_GAME_PHOTO_QR shares.
            switch (shareInfo.shareBtnId) {
                case ViewShare.SHARE_BUTTON_WEIBO:  // 新浪微博
                    shareTo = ShareTypeInfo.SHARE_TO_WEIBO;
                    if (shareInfo.shareType == ShareTypeInfo.TYPE_GAME_PHOTO_QR) {
                        SystemContext.getInstance().trackEvent("scan_game_weibo");
                    }
                    SystemContext.getInstance().trackShare(shareInfo.workId, "android",
                            "新浪微博");
                    break;
                case ViewShare.SHARE_BUTTON_WEIXIN:  // 微信
                    shareTo = ShareTypeInfo.SHARE_TO_WEIXIN;
                    if (shareInfo.shareType == ShareTypeInfo.TYPE_GAME_PHOTO_QR) {
                        SystemContext.getInstance().trackEvent("scan_game_weixin");
                    }
                    SystemContext.getInstance().trackShare(shareInfo.workId, "android",
                            "微信");
                    break;
                case ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE:  // 朋友圈
                    if (shareInfo.shareType == ShareTypeInfo.TYPE_GAME_PHOTO_QR) {
                        SystemContext.getInstance().trackEvent("scan_game_moment");
                    }
                    shareTo = ShareTypeInfo.SHARE_TO_WEIXIN_CIRCLE;
                    SystemContext.getInstance().trackShare(shareInfo.workId, "android",
                            "微信朋友圈");
                    break;
                case ViewShare.SHARE_BUTTON_QQ: // QQ好友
                    if (shareInfo.shareType == ShareTypeInfo.TYPE_GAME_PHOTO_QR) {
                        SystemContext.getInstance().trackEvent("scan_game_qq");
                    }
                    shareTo = ShareTypeInfo.SHARE_TO_QQ;
                    SystemContext.getInstance().trackShare(shareInfo.workId, "android",
                            "QQ好友");
                    break;
                case ViewShare.SHARE_BUTTON_QZONE: // QQ-空间
                    shareTo = ShareTypeInfo.SHARE_TO_QZONE;
                    SystemContext.getInstance().trackShare(shareInfo.workId, "android",
                            "QQ空间");
                    break;
                default:
                    break;
            }
            if (shareTo >= 0) {
                // The upload runs on the executor from SystemContext, and the reply is handled in
                // onPostExecute on the main thread.
                new AddShareInfoAsyncTask(shareInfo.shareType, shareInfo.workId, shareTo).executeOnExecutor(
                        SystemContext.getInstance().getExecutor());
            }
        }
    }

    /**
     * 保存分享信息
     */
    private static class AddShareInfoAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        private int mShareType;  // 分享类型
        private String mWorkId;  // 作品id
        private int mShareTo;   // 分享去向 1:微信 2:朋友圈 3:QQ好友 4:QQ空间 5:新浪微博
        /**
         * Set only when the points toast was shown, so the non-YUKASHOW branch skips its plain
         * success toast. Each task has its own flag, starting false.
         */
        private boolean mHasToastYupiao = false;

        AddShareInfoAsyncTask(int shareType, String workId, int shareTo) {
            mShareType = shareType;
            mWorkId = workId;
            mShareTo = shareTo;
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // Runs off the main thread. For QR shares, a null result is treated below as a network
            // failure.
            return YukaShowService.getInstance()
                    .addAppShareInfo(mShareType, mWorkId, mShareTo);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            String showToast = "分享成功！";
            LogUtil.d("AddShareInfoAsyncTask:mShareType:" + mShareType + " ,HttpResult" + result);
            // QR shares only get one toast, chosen by the reply: a null result, a non-success
            // code, or success.
            if (mShareType == ShareTypeInfo.TYPE_GAME_PHOTO_QR) {  // 扫码玩游戏分享, 只弹提示toast
                LogUtil.d("AddShareInfoAsyncTask:TYPE_GAME_PHOTO_QR" + result);
                if (null == result) {
                    ToastUtil.showToast("网络不给力，暂无法发放分享奖励呢..");
                } else if (result.resCode != Constants.RES_CODE_SUCC) {
                    ToastUtil.showToast("游戏服务器连接失败，暂无法发放分享奖励呢..");
                } else {
                    ToastUtil.showToast(showToast, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {  // 其他类型分享发送广播
                LogUtil.d("AddShareInfoAsyncTask:TYPE OTHER" + result);
                // For non-QR shares, a null or failed reply still shows the plain success toast in
                // the last else branch and sends no broadcast.
                if (null != result && result.resCode == Constants.RES_CODE_SUCC) {
                    Intent intent = new Intent(ACTION_YUKA_SHARE_SUCCESS_RECEIVER);
                    SystemContext.getInstance().getContext().sendBroadcast(intent);
                    int point = 0;
                    try {
                        // point stays 0 if the data is not valid JSON or has no integer point. For
                        // example, a point value of 5 shows "+5点谕票" and sets the flag.
                        JSONObject obj = new JSONObject(result.data);
                        point = obj.getInt("point");
                        if (point > 0) {  // ToastShare
                            String yupiao = "+" + point + "点谕票";
                            ToastUtil.showAddYupiaoToast(yupiao, Gravity.CENTER, Toast.LENGTH_LONG);
                            mHasToastYupiao = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // After a good reply, YUKASHOW shares never show the plain success toast. They
                    // show at most the points toast and then broadcast the first-share flags.
                    if (mShareType == ShareTypeInfo.TYPE_YUKASHOW) {
                        // 服务端返回各分享去向是否为首次分享
                        SparseBooleanArray shareTags = new SparseBooleanArray();
                        try {
                            JSONObject obj = new JSONObject(result.data);
                            obj = obj.getJSONObject("yuKaShowShareTos");
                            Iterator it = obj.keys();
                            while (it.hasNext()) {
                                // Keys are destination numbers held as strings. A non-numeric key
                                // or a non-boolean value ends in the catch, which shows the plain
                                // toast and returns without the event broadcast.
                                String key = (String) it.next();
                                boolean value = obj.getBoolean(key);
                                shareTags.put(Integer.parseInt(key), value);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            ToastUtil.showToast(showToast, Gravity.CENTER, Toast.LENGTH_SHORT);
                            e.printStackTrace();
                            return;
                        }
                        // Missing keys default to false. Key -1 holds the overall first-share
                        // flag.
                        boolean isFirstShare = shareTags.get(-1, false);
                        boolean isFirstShareToWeixinCircle = shareTags.get(ShareTypeInfo.SHARE_TO_WEIXIN_CIRCLE, false);
                        boolean isFirstShareToWeibo = shareTags.get(ShareTypeInfo.SHARE_TO_WEIBO, false);

                        boolean isFirstShareToQzone = shareTags.get(ShareTypeInfo.SHARE_TO_QZONE, false);
                        Intent eventIntent = new Intent(ACTION_YUKA_SHARE_EVENT_RECEIVER);
                        eventIntent.putExtra(SHARE_YUKA_FIRST_TAG, isFirstShare);
                        eventIntent.putExtra(SHARE_YUKA_SHARED_TAG_WEIXIN_CIRCLE, isFirstShareToWeixinCircle);
                        eventIntent.putExtra(SHARE_YUKA_SHARED_TAG_WEIBO, isFirstShareToWeibo);
                        eventIntent.putExtra(SHARE_YUKA_SHARED_TAG_QZONE, isFirstShareToQzone);
                        // The event also carries this task's destination and the points found
                        // above, which are 0 when none were found.
                        eventIntent.putExtra(SHARE_YUKA_SHRE_TO, mShareTo);
                        eventIntent.putExtra(SHARE_YUKA_GET_POINTS, point);
                        SystemContext.getInstance().getContext().sendBroadcast(eventIntent);
                    } else {  // 未弹谕票toast时弹分享成功toast
                        if (!mHasToastYupiao) {
                            ToastUtil.showToast(showToast, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    ToastUtil.showToast(showToast, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Plain holder for one share attempt. Equality is object identity, which onShareSuccess relies
     * on when removing it, and toString leaves out shareSort.
     */
    private static class ShareInfo {
        int shareBtnId;
        int shareSort;
        int shareType;
        String workId;

        ShareInfo(int shareBtnId, int shareSort, int shareType, String workId) {
            this.shareBtnId = shareBtnId;
            this.shareSort = shareSort;
            this.shareType = shareType;
            this.workId = workId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("shareBtnId:").append(shareBtnId)
                    .append(" ,shareType:").append(shareType)
                    .append(" ,workId:").append(workId);
            return sb.toString();
        }
    }
}
