/*
 * Shows a pull-to-refresh list of videos loaded as JSON over HTTP, falling back to a copy cached
 * on disk, and lets the user play or share each entry. GetVideoAsyncTask fetches in the
 * background, caches the raw body, decodes it into VideoItem objects and swaps them into
 * mListVideos, which VideoAdapter and the click handlers read. The three show methods choose
 * whether the loading panel, failure panel or list is visible. A row tap plays the video, after a
 * confirmation on mobile data; a share tap fetches a NewsInfo by the item's id, opens the
 * ViewShare panel, and loads the poster bitmap before sharing.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.VideoHelperJsInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewVideos extends RelativeLayout {
    /**
     * Replaced as a whole on each successful load rather than mutated; the adapter and click
     * handlers always index whatever list is current.
     */
    private List<VideoItem> mListVideos = new ArrayList<>();
    private PullToRefreshListView mPullListView;
    private ListView mLvVideos;

    private VideoAdapter mListAdapter;

    private LinearLayout mLlLoading;
    private LinearLayout mLlLoadFail;
    private ImageButton mBtnRefresh;

    private Context mCtx;

    private ViewShare mViewShare;

    /**
     * Kept in a field so the Glide callbacks in mOnShareClick can dismiss the dialog that was
     * opened before the bitmap request.
     */
    ProgressDialog mGetImageDialog;

    public ViewVideos(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewVideos(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    /**
     * Inflation comes first so the findViewById calls work, and the first load starts last, after
     * the adapter and listeners are in place to receive its result. The copy-link and browser
     * entries are taken out of the share panel.
     */
    private void init() {
        View v = LayoutInflater.from(mCtx).inflate(R.layout.view_videos, this, true);
        mLlLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
        mLlLoadFail = (LinearLayout) v.findViewById(R.id.ll_load_failed);
        mPullListView = (PullToRefreshListView) v.findViewById(R.id.prlv_videos);
        mViewShare = (ViewShare) v.findViewById(R.id.view_share);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
        mViewShare.setOnShareClickListener(mOnShareClick);
        mLvVideos = mPullListView.getRefreshableView();

        mBtnRefresh = (ImageButton) v.findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button starts a full load, not a pull load, so the loading panel replaces
                // the failure panel while it runs.
                new GetVideoAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        mListAdapter = new VideoAdapter();
        mLvVideos.setAdapter(mListAdapter);
        mLvVideos.setOnItemClickListener(mOnItemClickListener);
        // Only pulling from the top is enabled, which is why onPullUpToRefresh is empty.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnPullRefresh);
        new GetVideoAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * Each of the three show methods sets all three panels, so exactly one is visible whatever the
     * previous state was.
     */
    private void showViewLoading() {
        mLlLoading.setVisibility(VISIBLE);
        mLlLoadFail.setVisibility(GONE);
        mPullListView.setVisibility(GONE);
    }

    private void showViewLoadfail() {
        mLlLoading.setVisibility(GONE);
        mLlLoadFail.setVisibility(VISIBLE);
        mPullListView.setVisibility(GONE);
    }

    private void showViewVideos() {
        mLlLoading.setVisibility(GONE);
        mLlLoadFail.setVisibility(GONE);
        mPullListView.setVisibility(VISIBLE);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The pull-down flag keeps the current list on screen instead of the loading panel;
            // the pull header stays until onPostExecute calls onRefreshComplete.
            new GetVideoAsyncTask().setIsPullDownLoading(true)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(final int shareId, final Object showContext) {

            // showContext is the NewsInfo that GetNewsInfoAsyncTask passed to mViewShare.show,
            // whose image URL was set to the video's poster.
            NewsInfo newsInfo = (NewsInfo) showContext;
            mGetImageDialog = DialogUtils.showProgressDialog(mCtx, "", "正在加载中...");

            // Both callbacks share and then dismiss the dialog; on failure the bitmap is null, so
            // the share still goes out without a thumbnail.
            GlideImageLoader.getInstance().getBitmap(newsInfo.getImageUrl(), new GlideImageLoader.BitmapGetListener() {
                @Override
                public void onGetFail() {
                    share(shareId, showContext, null);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }

                @Override
                public void onGetOK(Bitmap bm) {
                    share(shareId, showContext, bm);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });

        }
    };


    void share(int shareId, Object showContext, Bitmap bm) {
        NewsInfo newsInfo = (NewsInfo) showContext;
        String title = newsInfo.getTitle();
        String subTitle = newsInfo.getSubTitle();
        // Only the Weibo target gets the fixed bracketed tag prefixed to the title; every other
        // target uses the title unchanged.
        if (shareId == ViewShare.SHARE_BUTTON_WEIBO) {
            title = "【天谕】 " + title;
        }
        mViewShare.shareWebpage(mCtx, shareId, title, subTitle, newsInfo.getNewsUrl(), newsInfo.getNewsId(), 6, bm);
    }


    /**
     * One entry of the video list, filled in decodeVideoList from the JSON keys of the same names;
     * an empty id turns off sharing for that row.
     */
    class VideoItem {
        protected String poster;
        protected String src;
        protected String description;
        protected String id;
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListVideos.size();
        }

        @Override
        public Object getItem(int position) {
            return mListVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is kept, so the child views are looked up on every call; the row is
            // inflated without a parent and handed back to the ListView to attach.
            if (convertView == null) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_video_item, null);
            }
            ImageView ivBg = (ImageView) convertView.findViewById(R.id.iv_video_bg);
            TextView tvDesp = (TextView) convertView.findViewById(R.id.tv_video_desp);
            ViewGroup vgShare = (ViewGroup) convertView.findViewById(R.id.vg_share);
            // Tag and listener are reset on every call because a recycled row would otherwise
            // still point at the item it showed before.
            vgShare.setTag(mListVideos.get(position));
            vgShare.setOnClickListener(mOnShareBtnClick);

            DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
            int padding = mCtx.getResources().getDimensionPixelSize(R.dimen.videolist_item_padding);
            // Height follows the screen width minus padding on both sides at a fixed ratio; for
            // example width 1080 and padding 24 give (1080 - 48) / 2.275 = 453.6, cast down to 453
            // pixels.
            int imgHeight = (int) ((dm.widthPixels - padding - padding) / 2.2750);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.height = imgHeight;
            ivBg.setLayoutParams(params);
            GlideImageLoader.getInstance().display(mCtx, mListVideos.get(position).poster,
                    ivBg, R.drawable.default_video_bg, true);

            tvDesp.setText(mListVideos.get(position).description);
            // The share control is hidden for a blank id because GetNewsInfoAsyncTask needs the id
            // to look up the news entry.
            if (StringUtil.isBlank(mListVideos.get(position).id)) {
                vgShare.setVisibility(GONE);
            } else {
                vgShare.setVisibility(VISIBLE);
            }
            return convertView;
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id) {
            // On mobile data playback waits for the user to confirm; the cancel button has a null
            // listener, so cancelling does nothing.
            if (HttpUpDownUtil.isAtMobileDataConnection(mCtx)) {
                DialogUtils.showChoiceDialog(mCtx, true, mCtx.getString(R.string.friendly_tips),
                        mCtx.getString(R.string.alert_network_type), mCtx.getString(R.string.go_on_play),
                        mCtx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // id is used instead of position: getItemId returns the adapter
                                // position, so id indexes mListVideos directly, while position
                                // would also count any header rows the list holds.
                                new VideoHelperJsInterface(mCtx).playFromCG(mListVideos.get((int) id).src, mListVideos.get((int) id).poster, mListVideos.get((int) id).description, mListVideos.get((int) id).id);
                            }
                        }, null);
            } else {
                new VideoHelperJsInterface(mCtx).playFromCG(mListVideos.get((int) id).src, mListVideos.get((int) id).poster, mListVideos.get((int) id).description, mListVideos.get((int) id).id);
            }
        }
    };

    OnClickListener mOnShareBtnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            VideoItem videoItem = (VideoItem) view.getTag();
            new GetNewsInfoAsyncTask(videoItem).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Shows a progress dialog from onPreExecute until onPostExecute, looks up the news entry for
     * the video's id in the background, then either reports a network error on null or opens the
     * share panel.
     */
    class GetNewsInfoAsyncTask extends AsyncTask<Void, Void, NewsInfo> {

        private VideoItem mVideoItem;

        private ProgressDialog mDialog;

        GetNewsInfoAsyncTask(VideoItem videoItem) {
            mVideoItem = videoItem;
        }

        @Override
        protected void onPreExecute() {
            mDialog = DialogUtils.showProgressDialog(mCtx, null, "正在获取...");
        }

        @Override
        protected NewsInfo doInBackground(Void... params) {
            return NewsInfoService.getInstance().getNewsInfoById(mVideoItem.id, "");
        }

        @Override
        protected void onPostExecute(NewsInfo newsInfo) {
            mDialog.dismiss();
            if (newsInfo == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else {
                // The poster URL is copied onto the NewsInfo so the bitmap load in mOnShareClick
                // fetches the video's poster as the share thumbnail.
                newsInfo.setImageUrl(mVideoItem.poster);
                mViewShare.show(newsInfo);
            }
        }
    }

    private class GetVideoAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * False means a full load that swaps in the loading or failure panel; true means a pull
         * load that leaves the list in place.
         */
        private boolean mIsPullDownLoading = false;

        static final String VIDEO_FILE_PATH = "/TY/videos";
        static final String VIDEO_FILE_NAME = "videos.data";

        /**
         * Returns this so it can be chained before executeOnExecutor; it has to be set before
         * execution because onPreExecute reads it.
         */
        GetVideoAsyncTask setIsPullDownLoading(boolean isPullDownLoading) {
            mIsPullDownLoading = isPullDownLoading;
            return this;
        }

        @Override
        protected void onPreExecute() {
            if (!mIsPullDownLoading) {
                showViewLoading();
            }
        }

        public boolean saveFileSystem(String newsLog) {
            // The raw response body is written under the internal cache path, to the same location
            // readFileSystem reads from.
            return FileUtils.writeFile(newsLog.getBytes(), SystemContext.getInstance().getInternalCachePath() + VIDEO_FILE_PATH, VIDEO_FILE_NAME);

        }

        /**
         * Returns null when the file is missing or cannot be opened, and doInBackground passes
         * that on as a failed load.
         */
        public String readFileSystem() {
            File file = new File(SystemContext.getInstance().getInternalCachePath() + VIDEO_FILE_PATH, VIDEO_FILE_NAME);
            String readStr = null;
            if (file.exists()) {
                try {
                    InputStream inputStream = new FileInputStream(file);
                    readStr = FileUtils.readInStream(inputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return readStr;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A null body counts as a failed request and falls back to the cache. A non-null body
            // is cached before it is decoded, so one that later fails to decode still replaces the
            // previous cache.
            String result = HttpUpDownUtil.httpGet("https://videos.example/app/box/videolist.json", null);
            if (result == null) {
                result = readFileSystem();
            } else {
                saveFileSystem(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The offline toast appears even when cached data was loaded, telling the user the
            // list may be stale.
            if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
                ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            // On failure a full load shows the failure panel, while a pull load only ends the
            // refresh and keeps the old list visible.
            if (result == null) {
                if (!mIsPullDownLoading) {
                    showViewLoadfail();
                } else {
                    mPullListView.onRefreshComplete();
                }
            } else {
                List<VideoItem> decodedVideos = decodeVideoList(result);
                if (decodedVideos == null) {
                    if (!mIsPullDownLoading) {
                        showViewLoadfail();
                    } else {
                        mPullListView.onRefreshComplete();
                    }
                } else {
                    // On success both modes end here: the list is replaced, made visible, redrawn,
                    // and any pull header is closed.
                    mListVideos = decodedVideos;
                    showViewVideos();
                    mListAdapter.notifyDataSetChanged();
                    mPullListView.onRefreshComplete();
                }
            }
        }

        /**
         * Returns the decoded list, or null when the text has no '[', is not a valid JSON array,
         * or any entry lacks a required key.
         */
        List<VideoItem> decodeVideoList(String response) {
            List<VideoItem> listVideos = null;

            //获取json有效位置
            int firstIndex = response.indexOf("[");
            // Any text before the first '[' is dropped so the array can be parsed from the
            // response; without a '[' the result stays null.
            if (firstIndex >= 0) {
                try {
                    String strVideos = response.substring(response.indexOf("["), response.length());
                    JSONArray jsonArray = new JSONArray(strVideos);
                    List<VideoItem> parsedVideos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonVideo = jsonArray.getJSONObject(i);
                        VideoItem item = new VideoItem();
                        // getString throws when poster, src or description is missing, which makes
                        // the whole decode return null; id uses optString, so a missing id does
                        // not fail the parse.
                        item.poster = jsonVideo.getString("poster");
                        item.src = jsonVideo.getString("src");
                        item.description = jsonVideo.getString("description");
                        item.id = jsonVideo.optString("id");
                        parsedVideos.add(item);
                    }
                    // only a fully parsed list is returned
                    listVideos = parsedVideos;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            return listVideos;
        }
    }
}
