/*
 * Exposes a bridge object that page scripts in a WebView call under the name CommonJSHelper, and
 * turns each call into an app action: opening screens, starting profile lookups, finishing the
 * host activity, uploading logs, or updating the logged-in user's bound phone. Each instance holds
 * the Context, an opaque context object and the WebView given to addToWebView. Share calls build a
 * WebShareInfo or YuBaWebShareInfo that carries the context object, wrap it in a Message and post
 * it to the static mHandleShare, whose handleMessage hands it to WebShareInfo.callShareListener.
 * Many methods return without doing anything when the Context is null.
 */
package com.netease.pangu.tysite.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.WebShareInfo;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.StrategyTagNewslistActivity;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.toolbox.NewToolboxFragment;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageByUrsAsyncTask;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.yubashuo.model.YuBaWebShareInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonJSHelper {
    private Context mCtx;
    /**
     * Passed unchanged into every share info built here through setObjectContext.
     */
    private Object mObjectContext;//上下文对象
    /**
     * Read only by showErrorMsg, to check whether the page is still on screen.
     */
    private WebView webView;
    
    public CommonJSHelper(Context context, Object objectContext,WebView webView) {
        mCtx = context;
        mObjectContext = objectContext;
        this.webView = webView;
    }
    
    /**
     * Opens the news list for the given tag when the network is up; otherwise shows a centered
     * network-error toast and starts nothing.
     */
    @JavascriptInterface
    public void showStrategy(String tag) {
        if (mCtx == null)
            return;
        LogUtil.d("tysitedebug", "js-showstrategy:"+tag);
        if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
            ToastUtil.showToast(mCtx.getString(R.string.error_network),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        }
        else {

            Intent intent = new Intent(mCtx,
                    StrategyTagNewslistActivity.class);
            intent.putExtra("strategy_tag", tag);
            mCtx.startActivity(intent);
        }
    }
    
    @JavascriptInterface
    public void tyInvalid() {
        if (mCtx == null){
            return;
        }
        LogUtil.d("tysitedebug", "jsHelper: tyInvalid");
        MainActivity.relogin();
    }
    
    @JavascriptInterface
    public void showPersonalPage(String accid) {
        if (mCtx == null)
            return;
        LogUtil.d("tysitedebug", "jsHelper: showPersonalPage");
        // Only the account id comes from the page; empty strings and zero fill the other
        // constructor slots. The task runs on the app's shared executor rather than the bridge
        // thread.
        new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", accid)
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }
    
    @JavascriptInterface
    public void showPersonalPageByURS(String urs) {
        if (mCtx == null)
            return;
        LogUtil.d("tysitedebug", "jsHelper: showPersonalPageByURS");
        // The URS value goes to the task as is; the lookup itself happens on the shared executor.
        new GetAndShowPersonPageByUrsAsyncTask(mCtx, urs)
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }
    
    @JavascriptInterface
    public void shareWithImageTitleDespUrl(String image, String title,
            String desp, String url) {
        if (mCtx == null)
            return;
        LogUtil.d("tysitedebug", "jsHelper: shareWithImageTitleDespUrl");
        // Posting through mHandleShare moves the share from the JavaScript bridge thread onto the
        // Looper thread of that handler.
        WebShareInfo shareInfo = new WebShareInfo(image, title, desp, url);
        shareInfo.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = shareInfo;
        mHandleShare.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void shareImageWithDesp(String imagename, String desp) {
        LogUtil.d("tysitedebug", "jsHelper: shareImageWithDesp");
        // The image name and description fill the first two constructor slots, and the info is
        // marked with share type 2.
        WebShareInfo shareInfo = new WebShareInfo(imagename, desp, null, null);
        shareInfo.setShareType(2);
        shareInfo.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = shareInfo;
        mHandleShare.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void shareImage(String imagedata, String desp) {
        LogUtil.d("tysitedebug", "jsHelper: shareImage");
        // Only the description goes through the constructor; the image arrives as raw data set
        // separately, with share type 1.
        WebShareInfo shareInfo = new WebShareInfo(null, null, desp, null);
        shareInfo.setShareType(1);
        shareInfo.setImageData(imagedata);
        shareInfo.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = shareInfo;
        mHandleShare.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void shareImageWithCommentId(String imagedata, String desp,
            long commentId) {
        LogUtil.d("tysitedebug", "jsHelper: shareImageWithCommentId");
        // Carries the comment id along with the image data and description; no type is set here.
        YuBaWebShareInfo shareInfo = new YuBaWebShareInfo(imagedata, desp,
                commentId);
        shareInfo.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = shareInfo;
        mHandleShare.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void shareWithImageTitleDespUrlTopicId(String image, String title,
            String desp, String url, long topicId) {
        LogUtil.d("tysitedebug", "jsHelper: shareWithImageTitleDespUrlTopicId");
        YuBaWebShareInfo shareInfo = new YuBaWebShareInfo(image, title, desp,
                url, topicId);
        shareInfo.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = shareInfo;
        mHandleShare.sendMessage(msg);
    }

    /**
     * Returns true only when the id maps to a toolbox entry and it was shown; an unknown id
     * returns false so the page script learns that nothing opened.
     */
    @JavascriptInterface
    public boolean showPageWithID(int id) {
        ToolboxInfo toolboxInfo = ToolboxInfo.convertFromPageId(id);
        if (toolboxInfo != null) {
            NewToolboxFragment.showToolbox(mCtx, toolboxInfo, false);
            return true;
        } else {
            return false;
        }
    }
    
    @JavascriptInterface
    public void toPage(int id) {
        if (mCtx == null)
            return;
        LogUtil.d("tysitedebug", "toPage,id:" + id);
        MainActivity.toPage(mCtx, id);
    }
    
    @JavascriptInterface
    public void logWithType(String errmsg, int errtype){
        // The upload title joins a fixed label with errtype, so errtype 3 yields that label
        // followed by 3, with errmsg as the body.
        CrashHandler.uploadUserDefineLog("错误类型"+errtype, errmsg);
    }
    
    @JavascriptInterface
    public void shareWebpage(String image, String title,
            String desp, String url) {
        LogUtil.d("tysitedebug", "jsHelper: shareWebpage");
        // The image is stored as image data rather than in the constructor's image slot, and the
        // info is marked with share type 3.
        WebShareInfo shareInfo = new WebShareInfo(null, title, desp, url);
        shareInfo.setShareType(3);
        shareInfo.setImageData(image);
        shareInfo.setObjectContext(mObjectContext);
        Message msg = Message.obtain();
        msg.obj = shareInfo;
        mHandleShare.sendMessage(msg);
    }


    @JavascriptInterface
    public void showUrlInNewpage(String url) {
        if (mCtx != null) {
            ToolboxWebActivity.show(mCtx, url);
        }
    }
    
    @JavascriptInterface
    public void showUrlInNewpageWithTitle(String url, String title,boolean showTitle,int[] notshareArray,boolean isFullScreen) {
        if (mCtx != null) {
            List<Integer> notShareList = new ArrayList<Integer>();
            // A null array counts as length zero and gives an empty list; for example {1, 4}
            // becomes [1, 4].
            int length = (null == notshareArray) ? 0 : notshareArray.length;
            for (int i = 0;i < length;i++) {
                notShareList.add(notshareArray[i]);
            }
            ToolboxWebActivity.show(mCtx, url, title,showTitle,notShareList,isFullScreen);
        }
    }
    
    @JavascriptInterface
    public void showErrorMsg(String msg) {
        // Toasts only while the WebView exists and is shown; otherwise the call is reported as a
        // user-defined log instead.
        if(webView != null && webView.isShown()){
            ToastUtil.showToast(msg);
        }else{
            CrashHandler.uploadUserDefineLog("webview leak","showErrorMsg the webview is destroy JSHelper");

        }
    }
    
    @JavascriptInterface
    public void closePage() {
        // Finishes only when the Context is an Activity; any other Context makes this a no-op.
        if(mCtx != null && (mCtx instanceof Activity))
            ((Activity) mCtx).finish();
    }

    @JavascriptInterface
    public void updatePhone(String phone) {
        // The raw value is recorded before it is normalised.
        CrashHandler.uploadTrackRecord("updatePhone:" + phone);
        // Empty input and the text null in any letter case are both stored as a real null, so
        // "NULL" clears the bound number.
        if (TextUtils.isEmpty(phone) || StringUtil.equalsIgnoreCase(phone, "null")) {
            phone = null;
        }
        UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
        // When no user info is cached, the value is dropped.
        if (userInfo != null) {
            userInfo.setBindPhoneNum(phone);
        }
    }

    @JavascriptInterface
    public void sendValue(String str) {
    }

    @JavascriptInterface
    public void login() {
        if (mCtx != null) {
            UIUtil.startActivity(mCtx, LoginActivity.class);
        }
    }

    @JavascriptInterface
    public void showUrlWithBrowser(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mCtx.startActivity(intent);
    }
    
    // 分享
    static Handler mHandleShare = new Handler() {
        // Runs on the handler's Looper thread, casts the message object to WebShareInfo and
        // dispatches it to the registered share listener.
        @Override
        public void handleMessage(Message msg) {
            WebShareInfo shareInfo = (WebShareInfo) msg.obj;
            WebShareInfo.callShareListener(shareInfo);
        }
    };
    
    /**
     * Registers a new helper under the script name CommonJSHelper, so a page calls, for example,
     * CommonJSHelper.toPage(3). The interface is visible only to pages loaded after this call.
     */
    @SuppressLint("AddJavascriptInterface")
    public static void addToWebView(Context context, WebView webView,
            Object objectContext) {
        webView.addJavascriptInterface(
                new CommonJSHelper(context, objectContext, webView),
                "CommonJSHelper");
    }
}
