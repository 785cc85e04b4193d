/*
 * Shows an embedded web page to a logged-in user and, when nobody is logged in, a login prompt
 * whose button opens LoginActivity instead. `init` must run once before `selected` or `destroy`.
 * It inflates the layout, creates the web view, registers the share listener and a relogin
 * broadcast receiver, and picks which panel to show. Sharing runs in three steps: the page raises
 * a share event, which opens the share panel; a tap on a share button starts `ShareAsyncTask`,
 * which fetches the image off the UI thread and then hands everything to `ViewShare`. `selected`
 * re-checks the login state on each call, so the page reloads when the account has changed.
 */
package com.netease.pangu.tysite.news.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.model.WebShareInfo;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.common.view.ViewWebInfo;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.StringUtil;

public class ViewNieLian extends RelativeLayout
{
    Context mCtx;
    ViewWebInfo mViewWeb;

    // 登录信息
    String mLastLoginURS;
    
    // views
    ViewGroup mVgWebContainer;
    ViewGroup mVgLoginTips;
    Button mBtnLogin;
    
    ViewShare mViewShare;
    
    private EventReceiver mEventReceiver;
    private boolean mIsInited;
    
    public ViewNieLian(Context ctx)
    {
        super(ctx);
        mCtx = ctx;
    }

    public ViewNieLian(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        mCtx = ctx;
    }

    public ViewNieLian(Context ctx, AttributeSet attrs, int style)
    {
        super(ctx, attrs, style);
        mCtx = ctx;
    }
    
    public boolean isInited(){
        return mIsInited;
    }
    
    public void init(){
        if(!mIsInited){
            if(LoginInfo.getInstance().isLoginSuccess()){
                // Stays null when logged out at init, so the first login afterwards always counts
                // as a change of user and loads the page.
                mLastLoginURS = LoginInfo.getInstance().getUserName();
            }

            // init views
            LayoutInflater.from(mCtx).inflate(R.layout.view_nielian, this, true);
            mVgWebContainer = (ViewGroup) findViewById(R.id.vg_web_container);
            mVgLoginTips = (ViewGroup) findViewById(R.id.vg_login_tips);
            mBtnLogin = (Button) findViewById(R.id.btn_login);
            mViewShare = (ViewShare) findViewById(R.id.view_share);
            // The browser and copy-link items are removed before the panel can be shown.
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);

            mViewWeb = ViewWebInfo.create(mCtx, "https://game-portal.example/avatar/m", this);
            mVgWebContainer.addView(mViewWeb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Runs before the listeners are attached, so the right panel is visible as soon as the
            // view is built.
            checkAndSwitchView();

            mBtnLogin.setOnClickListener(mOnClick);
            WebShareInfo.addShareListener(mShareEventListener);
            mViewShare.setOnShareClickListener(mOnShareClickListener);

            // toolbox登录广播
            mEventReceiver = new EventReceiver();
            IntentFilter intentFilter = new IntentFilter("action_relogin_result_toolbox");
            // The receiver is registered on the context passed to the constructor, and `destroy`
            // unregisters it from the same one; calls to `init` and `destroy` must come in pairs.
            mCtx.registerReceiver(mEventReceiver, intentFilter);
            mIsInited = true;
        }
    }
    
    public void destroy(){
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // teardown only runs after `init`.
        if(mIsInited){
            mCtx.unregisterReceiver(mEventReceiver);
            WebShareInfo.removeShareListener(mShareEventListener);
            mViewWeb.destroy();
        }
    }
    
    public void selected(){
        checkAndSwitchView();
    }
    
    // 分享监听
    ViewShare.OnShareClickListener mOnShareClickListener = new ViewShare.OnShareClickListener()
    {
        @Override
        public void onShareBtnClick(int buttonTag, Object obj)
        {
            WebShareInfo info = (WebShareInfo) obj;
            if(buttonTag==ViewShare.SHARE_BUTTON_WEIBO){
                // Only the Weibo share gets the bracketed prefix added in front of the title;
                // every other target uses the page title as it is.
                info.setTitle("【天谕】" + info.getTitle());
            }
            // Runs on the app's shared executor rather than AsyncTask's default serial one.
            new ShareAsyncTask(info, buttonTag).executeOnExecutor(
                    SystemContext.getInstance().getExecutor());
        }
    };
    
    WebShareInfo.ShareEventListener mShareEventListener = new WebShareInfo.ShareEventListener(){
        @Override
        public void onShareEvent(WebShareInfo info)
        {
            // Any share event whose object context is a ViewNieLian opens the panel; events from
            // other views are ignored.
            if(info.getObjectContext()!=null && info.getObjectContext() instanceof ViewNieLian){
                // 分享
                mViewShare.show(info);
                return;
            }
        }
        
    };

    /**
     * When logged in, the page reloads if the user differs, ignoring case. Otherwise it loads only
     * when it has neither loaded nor started loading. Example: last user "abc", current "ABC" is
     * treated as the same user, so a page already loaded is kept.
     */
    private void checkAndSwitchView(){
        if (LoginInfo.getInstance().isLoginSuccess())
        {
            mVgLoginTips.setVisibility(View.INVISIBLE);
            mVgWebContainer.setVisibility(View.VISIBLE);
            
            String curLogin = LoginInfo.getInstance().getUserName();
            if (!StringUtil.equalsIgnoreCase(mLastLoginURS, curLogin))
            {
                mViewWeb.loadPage();
                mLastLoginURS = curLogin;
            }
            else
            {
                if(!mViewWeb.isLoadOK()&&!mViewWeb.isLoading()){
                    mViewWeb.loadPage();
                }
            }
        }else{
            
            mVgLoginTips.setVisibility(View.VISIBLE);
            mVgWebContainer.setVisibility(View.INVISIBLE);
        }
    }

    Button.OnClickListener mOnClick = new Button.OnClickListener(){
        
        @Override
        public void onClick(View v)
        {
            Intent intent=new Intent(mCtx, LoginActivity.class);
            mCtx.startActivity(intent);
        }
    };
    
    // Handle Share
    private class ShareAsyncTask extends AsyncTask<Void, Void, Bitmap>
    {
        WebShareInfo mWebShareInfo;
        int mShareButtonId;

        ProgressDialog mProgressDialog;
        ShareAsyncTask(WebShareInfo info, int shareButtonId)
        {
            mWebShareInfo = info;
            mShareButtonId = shareButtonId;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background load; the dialog is closed in
            // `onPostExecute`.
            mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在获取...");
        }

        @Override
        protected Bitmap doInBackground(Void... arg0)
        {
            Bitmap bitmap = null;
            if (mWebShareInfo.getImage() != null)
            {
                try
                {
                    // A blocking load is allowed here because this runs on the executor thread.
                    bitmap = GlideImageLoader.getInstance().loadBitmapSync(mWebShareInfo.getImage());
                }
                catch (Exception e)
                {
                    // A failed or absent image leaves the bitmap null, and the share still goes
                    // ahead without a picture.
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            DialogUtils.dismissDialog(mProgressDialog);
            // The share carries the current login URS and the TYPE_NIELIAN type along with the
            // page title, description and URL.
            mViewShare.shareWebpage(mCtx, mShareButtonId, mWebShareInfo.getTitle(),
                    mWebShareInfo.getDescription(), mWebShareInfo.getUrl(),
                    LoginInfo.getInstance().getLoginURS(),
                    ShareTypeInfo.TYPE_NIELIAN, bitmap);
        }
    }
    
    /**
     * 
     * 描述:广播接收器，用来接收重新登录结果广播。
     * 
     */
    class EventReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (StringUtil.equals(action, "action_relogin_result_toolbox")){
                // A missing extra counts as a failed relogin, so the web view is left alone.
                boolean result = intent.getBooleanExtra("relogin_result_key", false);
                if(result){
                    // After a successful relogin the web view is reset so it picks up the new
                    // session.
                    mViewWeb.reset();
                }
                
            }
        }

    }
}
