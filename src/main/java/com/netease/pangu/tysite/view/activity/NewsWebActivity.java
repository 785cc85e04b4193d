/*
 * Shows one news article in a ViewNewsInfo, taken either from a NewsInfo passed in the launch
 * intent or, when none is passed, fetched by id on a background thread through LoadNewsTask. The
 * two list positions in the intent are only held so they can be sent back. When the activity was
 * opened through start, finish returns those positions with the view's current NewsInfo as a
 * RESULT_OK result, so the caller can update the matching list entry. A failed fetch shows a toast
 * and closes the screen.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.service.news.NewsRepository;
import com.netease.pangu.tysite.utils.LoadingUtil;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.view.views.ViewNewsInfo;

public class NewsWebActivity extends BaseActivity2 {

    private static final String NEWS_INFO_TAG = "news_info_tag";
    private static final String NEWS_ID_TAG = "news_id_tag";
    private static final String NEWS_NEED_SET_RESULT_TAG = "news_need_set_result_tag";
    private static final String NEWS_POSITION_LEVEL2_TAG = "news_position_level2_tag";
    private static final String NEWS_POSITION_LEVEL3_TAG = "news_position_level3_tag";
    /**
     * Extra key under which finish returns the view's NewsInfo to the caller.
     */
    private static final String NEWS_RET_INFO_TAG = "news_ret_info_tag";

    private int level2Position, level3Position;
    private boolean needSetResult;
    private ViewNewsInfo newsView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);
        newsView = (ViewNewsInfo) findViewById(R.id.view_newsinfo);
        newsView.setNewsType(ViewNewsInfo.NewsType.NEWS_WEB);
        // Missing extras default to 0 and false, so an activity not launched through start never
        // sets a result.
        level2Position = getIntent().getIntExtra(NEWS_POSITION_LEVEL2_TAG, 0);

        level3Position = getIntent().getIntExtra(NEWS_POSITION_LEVEL3_TAG, 0);
        needSetResult = getIntent().getBooleanExtra(NEWS_NEED_SET_RESULT_TAG, false);
        NewsInfo info = (NewsInfo) getIntent().getSerializableExtra(NEWS_INFO_TAG);
        if (info == null) {
            int id = getIntent().getIntExtra(NEWS_ID_TAG, 0);
            // A missing id extra becomes 0 and is still queried. THREAD_POOL_EXECUTOR runs this
            // load in parallel rather than queuing it behind other AsyncTasks on the serial
            // executor.
            new LoadNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);  
        } else {
            newsView.showNewsInfo(info, 0, "", "", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish to reach the caller. getNewsInfo is read at
        // finish time, so any change the view made to the article while it was open is what gets
        // returned.
        if(needSetResult){
            Intent data = new Intent();
            data.putExtra(NEWS_POSITION_LEVEL2_TAG, level2Position);
            data.putExtra(NEWS_POSITION_LEVEL3_TAG, level3Position);
            data.putExtra(NEWS_RET_INFO_TAG, newsView.getNewsInfo());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    public static void start(Activity activity, NewsInfo info, int level2Position, int level3Position) {
        Intent intent = new Intent(activity, NewsWebActivity.class);
        intent.putExtra(NEWS_INFO_TAG, info);
        intent.putExtra(NEWS_POSITION_LEVEL2_TAG, level2Position);
        intent.putExtra(NEWS_POSITION_LEVEL3_TAG, level3Position);
        intent.putExtra(NEWS_NEED_SET_RESULT_TAG, true);
        // Request code 0; the caller's onActivityResult gets both positions back unchanged plus
        // the article.
        activity.startActivityForResult(intent, 0);
    }
    
    class LoadNewsTask extends AsyncTask<Integer, Integer, NewsInfo> {
	
        @Override
        protected NewsInfo doInBackground(Integer... params) {
            return queryNewsInfo(params);
        }
    
        @Override
        protected void onPostExecute(NewsInfo result) {
            onNewsLoaded(result);
        }

        protected NewsInfo queryNewsInfo(Integer... params){
            // Only the first parameter is used; executing with no argument would throw
            // ArrayIndexOutOfBoundsException here on the worker thread.
            int id = params[0];
            return NewsRepository.getInstance().getNewsInfo(id);
        }
        
        protected void onNewsLoaded(NewsInfo newsinfo){
            LoadingUtil.dismiss();
            if (newsinfo != null) {
        		newsView.showNewsInfo(newsinfo, 0, "", "", null);
        	} else {
                // A null result is reported as a network error when offline and as a load failure
                // otherwise; either way the activity then closes.
                if(!NetworkUtil.isNetworkAvailable(NewsWebActivity.this)){
                	ToastUtils.showToast(getString(R.string.error_network), Gravity.CENTER, 0);
                } else {
                    ToastUtils.showToast(getString(R.string.tips_getnewsinfo_fail), Gravity.CENTER, 0);
                }
        		NewsWebActivity.this.finish();
        	}
        }
    }
}
