/*
 * Exposes a play method to WebView script under the name VideoHelper, which opens VideoActivity
 * for a video URL. Without network it only shows a toast. On an active connection other than Wi-Fi
 * it first shows a dialog, and only its continue button starts playback.
 */
package com.netease.pangu.tysite.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.view.activity.VideoActivity;

public class VideoHelperJsInterface {

    /**
     * 单例对象
     */
    public static VideoHelperJsInterface getInstance(Context context) {
        if (mInstance == null)
            mInstance = new VideoHelperJsInterface(context);
        return mInstance;
    }

    private static VideoHelperJsInterface mInstance;
    private Context mContext;

    public VideoHelperJsInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void play(final String url) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext.getString(R.string.error_network), 17, 0);
        } else {
            // Network is known to be available here, so this only separates Wi-Fi from other
            // connection types.
            if (isAtMobileDataConnection()) {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getString(R.string.alert_network_type))
                        .setNegativeButton(mContext.getString(R.string.btn_continue_watching),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        VideoActivity.start(mContext, url);
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(mContext.getString(R.string.btn_back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                VideoActivity.start(mContext, url);
            }
        }

    }

    /**
     * 检查当前是不是处于移动网络下
     *
     * @return 当前是不是处于移动网络
     */
    private boolean isAtMobileDataConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network or a Wi-Fi one counts as not mobile; any other active type returns
        // true.
        if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return true;
    }

    /**
     * Registers a fresh instance for each WebView, separate from the one getInstance keeps.
     */
    public static void addToWebView(Context context, WebView webView) {
        webView.addJavascriptInterface(new VideoHelperJsInterface(context), "VideoHelper");
    }

}
