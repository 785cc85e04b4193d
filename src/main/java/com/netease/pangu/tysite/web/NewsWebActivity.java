/*
 * Hosts a ViewNewsInfo that renders one news article, given either a full NewsInfo or a news id to
 * fetch. The static show overloads pack that choice and the display flags into Intent extras.
 * initData reads them on creation and again from onNewIntent, so a reused instance shows the new
 * article. A NewsInfo's URL is first offered to WebUtils.commonOverrideUrlLoading, which can take
 * it over and close this screen; an id is fetched by AsyncTaskGetNewsinfo, which hides the view,
 * loads the article in the background, and then shows it or finishes with a toast. Pause, resume
 * and destroy are forwarded to the view, and finishing the slide gesture closes the screen.
 */
package com.netease.pangu.tysite.web;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.news.view.ViewNewsInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.widget.SlidingLayout;

public class NewsWebActivity extends BaseActivity {
    /**
     * Extra keys shared by the show overloads and initData; both sides must use the same strings.
     */
    private static final String NEWS_INFO_TAG = "news_info_tag";
    private static final String NEWS_NEED_COLLECTION_TAG = "news_needcollection_tag";
    private static final String NEWS_NEED_RELOAD_TAG = "news_needreload_tag";
    private static final String NEWS_IS_TONGREN_TAG = "news_istongren_tag";
    private static final String NEWS_ID_TAG = "news_id_tag";
    private static final String NEWS_COLUMN_NAME_TAG = "news_column_name_tag";
    
    
    private ViewNewsInfo mViewNewsInfo;
    private boolean mNeedCollection;  
    private boolean mNeedReload;
    private boolean mIsTongren;
    private String mColumnName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);
        // Finishing the slide gesture closes the activity.
        SlidingLayout slidingLayout = (SlidingLayout) findViewById(R.id.layoutsliding);
        slidingLayout.init(this, new SlidingLayout.OnSlidingFinishListener() {
            
            @Override
            public void onSlidingFinish() {
                finish();
            }
        });
        
        // Must be assigned before initData, which either shows the article in this view or hides
        // it for the fetch.
        mViewNewsInfo = (ViewNewsInfo) findViewById(R.id.view_newsinfo);
        mViewNewsInfo.setNewsType(ViewNewsInfo.NewsType.NEWS_WEB);
        initData();
    }
    
    
    @Override
    protected void onPause() {
        // The WebView is paused before the base onPause, and resumed after the base onResume.
        mViewNewsInfo.pauseWebview();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewNewsInfo.resumeWebview();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in initData read the new extras instead of the ones that
        // launched the activity.
        setIntent(intent);
        initData();
    }

    private void initData() {
        mNeedCollection = getIntent().getBooleanExtra(NEWS_NEED_COLLECTION_TAG, false);
        // Reload defaults to true when the extra is absent.
        mNeedReload = getIntent().getBooleanExtra(NEWS_NEED_RELOAD_TAG, true);
        mIsTongren = getIntent().getBooleanExtra(NEWS_IS_TONGREN_TAG, false);
        mColumnName = getIntent().getStringExtra(NEWS_COLUMN_NAME_TAG);
        // A missing column name becomes empty, so the service call and the events check below
        // never see null.
        if(mColumnName == null){
            mColumnName = "";
        }
        NewsInfo newsInfo = (NewsInfo)getIntent().getSerializableExtra(NEWS_INFO_TAG);
        if(newsInfo == null){
            // An intent with neither an article nor an id falls back to id 0, which is sent to the
            // service as the string "0".
            long id = getIntent().getLongExtra(NEWS_ID_TAG, 0);
            new AsyncTaskGetNewsinfo().executeOnExecutor(
                    SystemContext.getInstance().getExecutor(), id + "");
        }else{
            // When the shared URL handling takes over the article URL, this screen closes without
            // rendering anything.
            if(WebUtils.commonOverrideUrlLoading(this, null, newsInfo.getNewsUrl())){
                finish();
            }else{
                mViewNewsInfo.show(newsInfo, mNeedCollection, mNeedReload, mIsTongren);
            }
        }
    }

    private class AsyncTaskGetNewsinfo extends AsyncTask<String, Void, NewsInfo> {

        @Override
        protected void onPreExecute() {
            // The view stays hidden until a result arrives.
            mViewNewsInfo.setVisibility(View.INVISIBLE);
        }

        @Override
        protected NewsInfo doInBackground(String... params) {
            return NewsInfoService.getInstance().getNewsInfoById(params[0], mColumnName);
        }

        @Override
        protected void onPostExecute(NewsInfo result) {
            // Skips all UI work if the activity went away during the fetch.
            if (isActivityDestroy() || isActivityFinish()) {
                return;
            }
            
            if(result != null){
                mViewNewsInfo.setVisibility(View.VISIBLE);
                // Fetched articles always pass false for reload, unlike the NewsInfo path, which
                // uses mNeedReload.
                mViewNewsInfo.show(result, mNeedCollection, false, mIsTongren);
                //为活动分享的新闻添加track
                if(StringUtil.equalsIgnoreCase("events", mColumnName)){
                    // Only articles opened with the column name events, in any letter case, record
                    // a track event with their id, time, title, URL and image.
                    SystemContext.getInstance().trackEvent("文章",
                            result.getNewsId(), result.getTimeMillis(),
                            result.getTitle(), result.getNewsUrl(),
                            33816576, result.getImageUrl());
                }
            }else{
                // On failure, a missing network gets the network-error toast and anything else
                // gets the generic fetch-failure toast; the screen closes in both cases.
                if (!HttpUpDownUtil.isNetworkAvailable(NewsWebActivity.this)) {
                    ToastUtil.showToast(getString(R.string.error_network),
                            Gravity.CENTER, Toast.LENGTH_SHORT );
                }
                else {
                    ToastUtil.showToast(getString(R.string.tips_getnewsinfo_fail),
                            Gravity.CENTER, Toast.LENGTH_SHORT );
                }
                NewsWebActivity.this.finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the view before the base teardown.
        mViewNewsInfo.destroy();
        super.onDestroy();
    }


    /**
     * Passes the full article, so no fetch happens; no id or column name is set, and the column
     * name reads as empty.
     */
    public static void show(Context context, NewsInfo newsInfo,
            boolean needCollection, boolean needReload, boolean isTongren) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra(NEWS_INFO_TAG, newsInfo);
        intent.putExtra(NEWS_NEED_COLLECTION_TAG, needCollection);
        intent.putExtra(NEWS_NEED_RELOAD_TAG, needReload);
        intent.putExtra(NEWS_IS_TONGREN_TAG, isTongren);
        context.startActivity(intent);
    }
    
    /**
     * Id-only overload: reload is set true, no column name is set, and the NEWS_IS_TONGREN_TAG
     * extra is absent, so it reads false.
     */
    public static void show(Context context, long newsID, boolean needCollection) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra(NEWS_ID_TAG, newsID);
        intent.putExtra(NEWS_NEED_COLLECTION_TAG, needCollection);
        intent.putExtra(NEWS_NEED_RELOAD_TAG, true);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above plus the column name; the value events makes the fetched article
     * record a track event.
     */
    public static void show(Context context, long newsID, boolean needCollection, String columnName) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra(NEWS_ID_TAG, newsID);
        intent.putExtra(NEWS_NEED_COLLECTION_TAG, needCollection);
        intent.putExtra(NEWS_NEED_RELOAD_TAG, true);
        intent.putExtra(NEWS_COLUMN_NAME_TAG, columnName);
        context.startActivity(intent);
    }
}
