/*
 * Gives JavaScript running in a WebView, under the name "CommonJSHelper", a set of native actions:
 * opening strategy lists, personal pages, toolbox pages and URLs, showing toasts, starting login
 * and closing the hosting activity. The share methods each build a WebShareInfo or
 * YuBaWebShareInfo carrying the object context given at construction. They then post it as a
 * Message to one static Handler, which passes it to WebShareInfo.callShareListener on that
 * handler's looper thread instead of the JavaScript bridge thread. Instances are normally created
 * and registered through addToWebView, and the context and object context stay fixed for an
 * instance's lifetime.
 */
package com.netease.pangu.tysite.jshelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.po.WebShareInfo;
import com.netease.pangu.tysite.po.YuBaWebShareInfo;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageByUrsAsyncTask;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.newstag.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.fragment.NewToolboxFragment;

import java.util.ArrayList;
import java.util.List;

public class CommonJSHelper {
    private Context mCtx;
    private WebView webView;
    /**
     * Opaque value attached to every share info this helper builds, so it reaches the share
     * listener unchanged.
     */
    private Object mObjectContext;

    public CommonJSHelper(Context context, Object objectContext, WebView webView) {
        this.mCtx = context;
        this.mObjectContext = objectContext;
        this.webView = webView;
    }

    /**
     * Offline, this only shows a centred network-error toast and opens nothing; otherwise the tag
     * reaches StrategyTagNewslistActivity under the "strategy_tag" extra.
     */
    @JavascriptInterface
    public void showStrategy(String tag) {
        LogUtil.d("tysitedebug", "js-showstrategy:" + tag);
        if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
            ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(mCtx, StrategyTagNewslistActivity.class);
            intent.putExtra("strategy_tag", tag);
            mCtx.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void tyInvalid() {
        LogUtil.d("tysitedebug", "jsHelper: tyInvalid");
        // Delegates straight to MainActivity.relogin; no state of this helper is involved.
        MainActivity.relogin();
    }

    @JavascriptInterface
    public void showPersonalPage(String accountId) {
        LogUtil.d("tysitedebug", "jsHelper: showPersonalPage");
        // Only accountId identifies the person; the other constructor arguments are fixed as empty
        // strings and 0. The task runs on the app-wide executor from SystemContext instead of the
        // default AsyncTask executor.
        new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", accountId).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @JavascriptInterface
    public void showPersonalPageByURS(String ursAccountId) {
        LogUtil.d("tysitedebug", "jsHelper: showPersonalPageByURS");
        // Same path as showPersonalPage, but the person is looked up by the URS account id.
        new GetAndShowPersonPageByUrsAsyncTask(mCtx, ursAccountId).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @JavascriptInterface
    public void shareWithImageTitleDespUrl(String image_url, String title, String desp, String url) {
        LogUtil.d("tysitedebug", "jsHelper: shareWithImageTitleDespUrl");
        WebShareInfo info = new WebShareInfo(image_url, title, desp, url);
        info.setObjectContext(mObjectContext);
        // Message.obtain takes a pooled message; only obj is set, because handleMessage reads
        // nothing else.
        Message msg = Message.obtain();
        msg.obj = info;
        mHandleShare.sendMessage(msg);
    }

    @JavascriptInterface
    public void shareImageWithDesp(String image_url, String desp) {
        LogUtil.d("tysitedebug", "jsHelper: shareImageWithDesp");
        // desp goes into the second constructor slot, the one that receives the title in
        // shareWithImageTitleDespUrl, and share type 2 marks this form.
        WebShareInfo info = new WebShareInfo(image_url, desp, null, null);
        info.setShareType(2);
        info.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = info;
        mHandleShare.sendMessage(msg);
    }

    @JavascriptInterface
    public void shareImage(String data, String desp) {
        LogUtil.d("tysitedebug", "jsHelper: shareImage");
        // Share type 1 carries the image as a data string through setImageData rather than as a
        // URL, with desp in the third constructor slot.
        WebShareInfo info = new WebShareInfo(null, null, desp, null);
        info.setShareType(1);
        info.setImageData(data);
        info.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = info;
        mHandleShare.sendMessage(msg);
    }

    @JavascriptInterface
    public void shareImageWithCommentId(String image_url, String desp, long comment_id) {
        LogUtil.d("tysitedebug", "jsHelper: shareImageWithCommentId");
        // The handler casts msg.obj to WebShareInfo, so this comment-id share follows the same
        // listener path as the plain shares.
        YuBaWebShareInfo info = new YuBaWebShareInfo(image_url, desp, comment_id);
        info.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = info;
        mHandleShare.sendMessage(msg);
    }

    @JavascriptInterface
    public void shareWithImageTitleDespUrlTopicId(String image_url, String title, String desp, String url, long topicId) {
        LogUtil.d("tysitedebug", "jsHelper: shareWithImageTitleDespUrlTopicId");
        YuBaWebShareInfo info = new YuBaWebShareInfo(image_url, title, desp, url, topicId);
        info.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = info;
        mHandleShare.sendMessage(msg);
    }

    @JavascriptInterface
    public boolean showPageWithID(int pageId) {
        ToolboxInfo info = ToolboxInfo.convertFromPageId(pageId);
        if (info != null) {
            NewToolboxFragment.showToolbox(mCtx, info, false);
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void toPage(int pageId) {
        LogUtil.d("tysitedebug", "toPage,id:" + pageId);
        MainActivity.toPage(mCtx, pageId);
    }

    @JavascriptInterface
    public void shareWebpage(String image_url, String title, String desp, String url) {
        LogUtil.d("tysitedebug", "jsHelper: shareWebpage");
        // Share type 3 leaves the image slot null and stores image_url through setImageData
        // instead.
        WebShareInfo info = new WebShareInfo(null, title, desp, url);
        info.setShareType(3);
        info.setImageData(image_url);
        info.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = info;
        mHandleShare.sendMessage(msg);
    }

    @JavascriptInterface
    public void showUrlInNewpage(String url) {
        ToolboxWebActivity.show(mCtx, url);
    }

    @JavascriptInterface
    public void showUrlInNewpageWithTitle(String url, String title, boolean showNativeTitle, int[] items, boolean call) {
        List<Integer> list = new ArrayList<Integer>();
        int num = items == null ? 0 : items.length;
        for (int i = 0; i < num; i++) {
            list.add(items[i]);
        }
        ToolboxWebActivity.show(mCtx, url, title, showNativeTitle, list, call);
    }

    @JavascriptInterface
    public void showErrorMsg(String msg) {
        ToastUtil.showToast(msg);
    }

    @JavascriptInterface
    public void closePage() {
        // Only an Activity context can be finished; with any other context the call does nothing.
        if (mCtx instanceof Activity) {
            ((Activity) mCtx).finish();
        }
    }

    @JavascriptInterface
    public void login() {
        UIUtil.startActivity(mCtx, LoginActivity.class);
    }

    @JavascriptInterface
    public void showUrlWithBrowser(String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the parsed
        // URI, and nothing here catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mCtx.startActivity(intent);
    }

    @SuppressLint("AddJavascriptInterface")
    public static void addToWebView(Context mContext, WebView webView, Object objectContext) {
        webView.addJavascriptInterface(new CommonJSHelper(mContext, objectContext, webView), "CommonJSHelper");
    }

    /**
     * One handler shared by all instances. It is built without a Looper argument, so it is bound
     * to the thread that initialises this class, and every message's obj must be a WebShareInfo.
     */
    static Handler mHandleShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WebShareInfo.callShareListener((WebShareInfo) msg.obj);
        }
    };

}
