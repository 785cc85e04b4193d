/*
 * Runs the launch screen. First-time users of a given app version are sent to GuideActivity;
 * everyone else sees a splash image for a hold time and then goes to MainActivity. The splash
 * image, its target URL, the hold seconds and a title are cached in the settings preferences. init
 * reads that cache, and GetBootImgAsyncTask then fetches fresh values from the server, saves them
 * and redraws the image. InitAsyncTask refreshes the read tables and the app config, sleeps for
 * the hold time, and then calls startMainActivity. The skip button and a tap on the content call
 * that same method, and the mIsSplashOver flag makes sure only the first of the three takes
 * effect.
 */
package com.netease.pangu.tysite.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.common.service.AppConfigManager;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * The guide key is this prefix plus the app version, so each new version counts as not yet
     * shown. It is read here with a default of false.
     */
    public static final String GUIDE_HAS_SHOWED_PREFIX = "guide_has_showed_prefix_";

    /**
     * Preference keys for the cached boot image values; both init and GetBootImgAsyncTask use
     * them.
     */
    private static final String BOOTIMG_TAG_IMGURL = "bootimg_imgurl";
    private static final String BOOTIMG_TAG_URL = "bootimg_url";
    private static final String BOOTIMG_TAG_HOLDSECONDS = "bootimg_holdseconds";
    private static final String BOOTIMG_TAG_TITLE = "bootimg_title";

    /**
     * Splash hold time in seconds. It defaults to 3 when nothing is cached.
     */
    private int mHoldSeconds = 3;
    private String mImgUrl;
    private String mUrl;
    private String mTitle;

    private ImageView mIvSplash;
    private TextView mTvVersion;
    private ImageView mIvJump;

    /**
     * Set by the first successful startMainActivity call, so the timer, the skip button and a
     * content tap cannot start MainActivity twice.
     */
    private boolean mIsSplashOver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("tysitedebug", "SplashActivity oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns true when the guide was started. In that case this activity has already called
     * finish(), and init skips all splash view setup.
     */
    private boolean gotoGuideActivity() {
        String version = Config.getAppVersion(this);
        boolean hasShowed = SystemContext.getInstance().getSettingPreferences()
                .getBoolean(GUIDE_HAS_SHOWED_PREFIX + version, false);
        if (!hasShowed) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        return !hasShowed;
    }

    private void init() {
        // Because AsyncTask runs onPreExecute synchronously inside executeOnExecutor,
        // InitAsyncTask copies mHoldSeconds when it is started, after the cached hold time is
        // read. Hold times from the server later do not change this splash delay. The task is
        // started on both paths, so the table updates and config flushes always run.
        boolean gotoGuide = gotoGuideActivity();
        if (gotoGuide) {
            new InitAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            return;
        }
        // A tap anywhere in the main layout opens the cached ad URL, if there is one, through
        // mOnContentClickListener.
        findViewById(R.id.rl_main).setOnClickListener(mOnContentClickListener);
        mIvSplash = (ImageView) findViewById(R.id.iv_splash);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mIvJump = (ImageView) findViewById(R.id.iv_jump);
        mIvJump.setOnClickListener(mOnJumpClickListener);
        mTvVersion.setText("V" + Config.getAppVersion(this));
        DisplayMetrics metrig = SystemContext.getInstance().getSystemMetric();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        // The splash image height is a fixed multiple of the screen width. For example, a
        // 1080-pixel-wide screen gives (int) 1474.875 = 1474 pixels.
        params.height = (int) (1.365625 * metrig.widthPixels);
        mIvSplash.setLayoutParams(params);
        AccountProxy.getInstance().initLastVerifyTime();

        // The skip button starts hidden and appears only when a non-blank cached image URL exists.
        mIvJump.setVisibility(View.GONE);
        if (SystemContext.getInstance().getSettingPreferences().contains(BOOTIMG_TAG_IMGURL)) {
            mImgUrl = SystemContext.getInstance().getSettingPreferences()
                    .getString(BOOTIMG_TAG_IMGURL, "");
            mUrl = SystemContext.getInstance().getSettingPreferences()
                    .getString(BOOTIMG_TAG_URL, "");
            mHoldSeconds = SystemContext.getInstance().getSettingPreferences()
                    .getInt(BOOTIMG_TAG_HOLDSECONDS, 3);
            mTitle = SystemContext.getInstance().getSettingPreferences()
                    .getString(BOOTIMG_TAG_TITLE, "");
            // Cached values outside 1 to 10 fall back to 3. For example, 0 or 12 becomes 3. Server
            // values are saved without this check, so they are clamped here on the next launch.
            if (mHoldSeconds < 1 || mHoldSeconds > 10) {
                mHoldSeconds = 3;
            }
            if (!StringUtil.isBlank(mImgUrl)) {
                mIvJump.setVisibility(View.VISIBLE);
            }
        }
        InitAsyncTask task = new InitAsyncTask();
        task.executeOnExecutor(SystemContext.getInstance().getExecutor());
        // GetBootImgAsyncTask.onPreExecute runs synchronously here, after the cache was read, so
        // the cached image is drawn before any network call.
        new GetBootImgAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());

        mIvJump.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIvJump.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIvJump.setAlpha(1f);
                }
                // Returning false lets the normal click still reach mOnJumpClickListener after the
                // alpha change.
                return false;
            }
        });
    }

    View.OnClickListener mOnJumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d("tysitedebug", "onJumpBtnClick");
            startMainActivity(false, null);
        }
    };

    View.OnClickListener mOnContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mUrl is trimmed and stored back. A null or blank URL makes the tap do nothing, so
            // without a target link the splash just waits for the timer.
            if (null != mUrl) {
                mUrl = mUrl.trim();
                if (!StringUtil.isBlank(mUrl)) {
                    // The event label embeds the title. For example, a title of "abc" gives
                    // "boot_idabc_c".
                    SystemContext.getInstance().trackEvent("广告监控",
                            String.format("boot_id%s_c", mTitle));
                    startMainActivity(true, mUrl);
                }
            }
        }
    };

    private void startMainActivity(boolean needOpenUrl, String url) {
        // Guards against a second start from the timer, the skip button or a tap, and against
        // starting after the activity is destroyed.
        if (mIsSplashOver || isActivityDestroy()) {
            return;
        }
        mIsSplashOver = true;
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (needOpenUrl) {
            // MainActivity receives the ad URL under "tag_splash_url" only for a content tap.
            intent.putExtra("tag_splash_url", url);
        }
        startActivity(intent);
        finish();
    }

    private class GetBootImgAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Only URLs that start with "http" go to Glide, with splash_bg as the placeholder;
            // anything else shows the bundled splash_bg.
            if (!StringUtil.isBlank(mImgUrl) && mImgUrl.startsWith("http")) {
                GlideImageLoader.getInstance().display(SplashActivity.this, mImgUrl, mIvSplash,
                        R.drawable.splash_bg, false);
            } else {
                mIvSplash.setImageResource(R.drawable.splash_bg);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUpDownUtil.httpGet(Config.URL_BOOTIMG, null);
        }

        @Override
        protected void onPostExecute(String s) {
            // Skips empty responses, a finishing activity, and bodies with no brace. Any text
            // before the first "{" is cut off before parsing.
            if (s == null || ContextUtils.isFinishing(SplashActivity.this) || !s.contains("{")) {
                return;
            }
            String json = s.substring(s.indexOf("{"), s.length());
            try {
                JSONObject obj = new JSONObject(json);
                String imgUrl = obj.optString("imgUrl");
                String url = obj.optString("url");
                // Missing fields come back from optString as "" and from optInt as 0, so an empty
                // object clears the cached values.
                int holdSeconds = obj.optInt("holdseconds");
                String title = obj.optString("title");
                // When all four values match the cache, nothing is saved or redrawn, which avoids
                // reloading the image that is already shown.
                if (StringUtil.equals(imgUrl, mImgUrl) && StringUtil.equals(url, mUrl)
                        && holdSeconds == mHoldSeconds && StringUtil.equals(title, mTitle)) {
                    return;
                }
                // The fields are updated before saving. mHoldSeconds changes here but does not
                // affect the running InitAsyncTask.
                mImgUrl = imgUrl;
                mUrl = url;
                mHoldSeconds = holdSeconds;
                mTitle = title;

                SystemContext.getInstance().getSettingPreferences().edit()
                        .putString(BOOTIMG_TAG_IMGURL, mImgUrl).apply();
                SystemContext.getInstance().getSettingPreferences().edit()
                        .putString(BOOTIMG_TAG_URL, mUrl).apply();
                SystemContext.getInstance().getSettingPreferences().edit()
                        .putInt(BOOTIMG_TAG_HOLDSECONDS, mHoldSeconds).apply();
                SystemContext.getInstance().getSettingPreferences().edit()
                        .putString(BOOTIMG_TAG_TITLE, mTitle).apply();
                // Preferences are saved even when the activity is finishing; only the view update
                // is skipped.
                if (!ContextUtils.isFinishing(SplashActivity.this)) {
                    // A blank image URL falls back to the bundled image and hides the skip button.
                    // Otherwise Glide loads the new image with no placeholder and the skip button
                    // is shown.
                    if (StringUtil.isBlank(mImgUrl)) {
                        mIvSplash.setImageResource(R.drawable.splash_bg);
                        mIvJump.setVisibility(View.GONE);
                    } else {
                        GlideImageLoader.getInstance().display(SplashActivity.this,
                                mImgUrl, mIvSplash, 0, false);
                        mIvJump.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class InitAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copy of mHoldSeconds taken on the main thread in onPreExecute. doInBackground reads this
         * copy, not the outer field.
         */
        private int mSelfHoldSeconds;
        @Override
        protected void onPreExecute() {
            mSelfHoldSeconds = mHoldSeconds;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CommonInfoDao.getInstance().updateReadedTable("latest");
            CommonInfoDao.getInstance().updateReadedTable("yld");
            CommonInfoDao.getInstance().updateReadedTable("yldPhotoTxt");
            CommonInfoDao.getInstance().updateReadedTable("yldVideoMusic");
            CommonInfoDao.getInstance().updateReadedTable("yldZhoubian");
            CommonInfoDao.getInstance().updateReadedTable("latest");
            CommonInfoDao.getInstance().updateReadedTable("版本");
            CommonInfoDao.getInstance().updateReadedTable("公告");
            CommonInfoDao.getInstance().updateReadedTable("娱乐818");
            CommonInfoDao.getInstance().updateReadedTable("zlz");
            CommonInfoDao.getInstance().updateReadedTable("column_common");
            CommonInfoDao.getInstance().updateReadedTable("strategy_new");
            AppConfigManager.flushLocalConfig();
            AppConfigManager.flushServerConfig();

            // The sleep starts only after the table updates and config flushes. For example, a
            // hold of 3 adds 3000 ms on top of that work.
            SystemClock.sleep(mSelfHoldSeconds * 1000);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // On the guide path this still runs. startMainActivity first checks mIsSplashOver and
            // isActivityDestroy() before acting.
            startMainActivity(false, null);
        }
        
        
    }


}
