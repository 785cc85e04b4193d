/*
 * Turns a scanned QR link whose path ends in "photoShare" into a handler that confirms the share
 * with the server and then opens the photo share screen. generateFromUrl reads the query
 * parameters into a GamePhotoShareInfo and returns null unless that info passes isLegal. dispatch
 * runs the ScanService lookup on the shared executor and copies the returned fields into the same
 * shareInfo. On success it reports to the callback and then starts GamePhotoShareActivity with
 * that shareInfo; on failure it shows a toast and reports fail(99).
 */
package com.netease.pangu.tysite.qr.result;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.zxing.client.result.ParsedResult;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.toolbox.GamePhotoShareActivity;
import com.netease.pangu.tysite.toolbox.model.GamePhotoShareInfo;
import com.netease.pangu.tysite.toolbox.model.ScanCodeInfo;
import com.netease.pangu.tysite.toolbox.service.ScanService;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.OnTaskCallback;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/*
处理游戏拍照分享二维码的结果：
从链接参数中取出分享信息，请求扫码信息成功后进入GamePhotoShareActivity
 */


class GamePhotoShareResultHandler extends ResultHandler {
    /**
     * Starts with the values parsed from the link, is overwritten with the server's values in
     * doInBackground, and is the object passed to GamePhotoShareActivity.
     */
    private GamePhotoShareInfo shareInfo;
    /**
     * All handlers share one worker thread, so repeated dispatch calls run their lookups one
     * after another, not in parallel.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Matched as a suffix of the part of the link before the first "?".
     */
    private static final String PHOTO_SHARE_PROTOCOL = "photoShare";

    private static final String PARAM_BUCKET = "bucket";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_QR_SHARE_ID = "qrShareId";
    private static final String PARAM_GBID = "gbid";
    private static final String PARAM_GSID = "gsid";

    /**
     * Private, so instances are only built by generateFromUrl, after its isLegal check.
     */
    private GamePhotoShareResultHandler(Activity activity, ParsedResult result, GamePhotoShareInfo shareInfo) {
        super(activity, result);
        this.shareInfo = shareInfo;
    }

    @Override
    public int getDisplayTitle() {
        return 0;
    }

    @Override
    public void dispatch(@NonNull final OnTaskCallback callback) {
        // Returns without calling either callback method.
        if (shareInfo == null)
            return;
        new AsyncTask<Void, String, Boolean>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the lookup starts, and dismissed in onPostExecute.
                dialog = DialogUtils.showProgressDialog(getActivity(), null, getActivity().getString(R.string.loading));
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean success = true;
                TwoTuple<HttpResult,ScanCodeInfo> resultTuple= ScanService.getScanCodeMessage(shareInfo.getKey(), shareInfo.getShareId(), shareInfo.getGbId());
                // A missing HTTP result is treated as a network error. The message goes through
                // publishProgress because toasts must be shown on the UI thread, where
                // onProgressUpdate runs.
                if (resultTuple.first == null) {
                    publishProgress(HttpUpDownUtil.getNetworkError(getActivity()));
                    success = false;
                    return success;
                }
                // Success needs both the success code and a non-null ScanCodeInfo; any other
                // combination gets the generic error toast.
                if(resultTuple.first.resCode == Constants.RES_CODE_SUCC && resultTuple.second!=null){
                    ScanCodeInfo scanCodeInfo=resultTuple.second;
                    // Server values replace the gbid and share id taken from the link, so the
                    // activity sees what the server returned.
                    shareInfo.setGbId(scanCodeInfo.getGbId());
                    shareInfo.setPlayerName(scanCodeInfo.getPlayerName());
                    shareInfo.setServerName(scanCodeInfo.getServerName());
                    shareInfo.setShareId(scanCodeInfo.getQrShareId());
                    shareInfo.setId(scanCodeInfo.getId());
                }else{
                    publishProgress("唉，系统突然走神了，请再试试？");
                    success = false;
                }
                return success;
            }

            @Override
            protected void onProgressUpdate(String... msgs) {
                super.onProgressUpdate(msgs);
                // Each publishProgress call in doInBackground passes exactly one string, so only
                // index 0 is read.
                ToastUtil.showToast(msgs[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Dismissed before the finishing check so the dialog is closed even when the
                // activity is going away.
                DialogUtils.dismissDialog(dialog);
                // If the activity is finishing, neither success nor fail is reported and no screen
                // is started.
                if (ContextUtils.isFinishing(getActivity()))
                    return;
                if (result) {
                    callback.success();
                    GamePhotoShareActivity.start(getActivity(), shareInfo);
                } else {
                    // 99 is reported for every failure, network or server.
                    callback.fail(99);
                }
            }
        }.executeOnExecutor(executor);
    }

    static GamePhotoShareResultHandler generateFromUrl(Activity activity, ParsedResult result) {
        String displayResult = result.getDisplayResult();
        GamePhotoShareResultHandler resultHandler = null;
        if (TextUtils.isEmpty(displayResult))
            return resultHandler;
        // The "?" is escaped because split takes a regex. For "x/photoShare?key=a", splits[0] is
        // "x/photoShare"; with no "?", splits[0] is the whole string.
        String[] splits = displayResult.split("\\?");
        if (!splits[0].endsWith(PHOTO_SHARE_PROTOCOL))
            return resultHandler;
        // Parameters absent from the link come back as null from the map and are left for isLegal
        // to judge.
        Map<String, String> paramMap = StringUtil.parseUrlParams(displayResult);
        GamePhotoShareInfo info = new GamePhotoShareInfo(paramMap.get(PARAM_BUCKET), paramMap.get(PARAM_KEY), paramMap.get(PARAM_QR_SHARE_ID), paramMap.get(PARAM_GBID), paramMap.get(PARAM_GSID));
        if (!info.isLegal())
            return resultHandler;
        resultHandler = new GamePhotoShareResultHandler(activity, result, info);
        return resultHandler;
    }
}
