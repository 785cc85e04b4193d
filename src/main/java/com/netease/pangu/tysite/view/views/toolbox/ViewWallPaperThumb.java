/*
 * Shows a three-column grid of wallpaper thumbnails, with a loading panel and a retry panel.
 * Building the view starts a background task at once, and the refresh button starts the same task
 * again. The task downloads the wallpaper JSON and caches the raw text in the app's internal cache
 * directory. If the download gives nothing, it reads the cached copy instead, then parses each
 * array entry into thumbnail and poster strings. On the UI thread the task swaps the visible panel
 * and publishes the list to a static field that the adapter reads. Tapping a thumbnail starts the
 * poster activity and passes only the tapped index.
 */
package com.netease.pangu.tysite.view.views.toolbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.WallpaperItem;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.view.activity.toolbox.WallPaperPostActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewWallPaperThumb extends LinearLayout {

    /**
     * Intent extra key that carries the tapped index, so the receiver must resolve it against the
     * same list order.
     */
    public static final String CLICK_POSITION = "click_position";
    private RecyclerView mRvWallpapers;
    WallpaperAdapter mAdapter;
    Context mContext;
    private LinearLayout mLlViewLoading;
    private LinearLayout mLlViewLoadfail;
    private ImageButton mBtnRefresh;
    /**
     * Static, so it is shared by every instance of this view. onPostExecute replaces the whole
     * reference and never mutates it in place, and the adapter reads it for both the count and the
     * binding.
     */
    public static List<WallpaperItem> mListWallpapers = new ArrayList<>();
    /**
     * Computed once in initView from the screen width, and given to every cell in
     * onCreateViewHolder.
     */
    private int mGridItemHeight;


    public ViewWallPaperThumb(Context context) {
        super(context);
        init(context);
    }

    public ViewWallPaperThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewWallPaperThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.activity_wallpaper_thumb, this, true);
        initView();
        // initView must run first, because onPreExecute at once shows the loading panel it looked
        // up.
        new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    private void initView() {
        mLlViewLoading = (LinearLayout) findViewById(R.id.ll_view_loading);
        mLlViewLoadfail = (LinearLayout) findViewById(R.id.ll_view_loadfail);
        mRvWallpapers = (RecyclerView) findViewById(R.id.rv_thumbnails);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });
        // Doubled because three columns have two gaps between them.
        int horizontalSpacing = 2 * getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_horizontal_spacing);
        int marginLeftAndRight = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_left) + getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_right);
        // Example: width 1080, margins 20+20 and spacing 2*10 give (1080-40-20)/3 = 340 px per
        // column.
        int gridItemWidth = (SystemContext.getInstance().getSystemMetric().widthPixels - marginLeftAndRight - horizontalSpacing) / 3;
        // Fixed 208:248 width-to-height ratio. Continuing the example, 340*248/208.0 = 405.38,
        // which truncates to 405 px.
        mGridItemHeight = (int) (gridItemWidth * 248 / 208.0);
        mAdapter = new WallpaperAdapter();
        // Three spans, to match the divide-by-3 used for the cell width.
        mRvWallpapers.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRvWallpapers.addItemDecoration(new ItemSpaceDecoration());
        mRvWallpapers.setAdapter(mAdapter);
    }

    private void showViewLoading() {
        mLlViewLoading.setVisibility(VISIBLE);
        mLlViewLoadfail.setVisibility(GONE);
        mRvWallpapers.setVisibility(GONE);
    }

    private void showViewLoadfail() {
        mLlViewLoading.setVisibility(GONE);
        mLlViewLoadfail.setVisibility(VISIBLE);
        mRvWallpapers.setVisibility(GONE);
    }

    private void showViewLoadSuccess() {
        mLlViewLoading.setVisibility(GONE);
        mLlViewLoadfail.setVisibility(GONE);
        mRvWallpapers.setVisibility(VISIBLE);
    }

    /**
     * 异步获取壁纸缩略图及原图url
     */
    class GetWallpaperAsyncTask extends AsyncTask<Void, Void, List<WallpaperItem>> {

        static final String WALLPAPER_FILE_PATH = "/TY/wallpaper";
        static final String WALLPAPER_FILE_NAME = "wallpaper.data";

        @Override
        protected void onPreExecute() {
            showViewLoading();
        }

        /**
         * Writes the response bytes using the platform default charset. The caller ignores the
         * returned flag, so a failed write only costs the offline fallback.
         */
        public boolean saveFileSystem(String data) {
            return FileUtils.writeFile(data.getBytes(), SystemContext.getInstance().getInternalCachePath() + WALLPAPER_FILE_PATH, WALLPAPER_FILE_NAME);
        }

        /**
         * Returns null when the cache file is absent or cannot be opened, and doInBackground
         * treats that like no data.
         */
        public String readFileSystem() {
            String file = null;

            File localFile = new File(SystemContext.getInstance().getInternalCachePath()
                    + WALLPAPER_FILE_PATH, WALLPAPER_FILE_NAME);

            if (localFile.exists()) {
                FileInputStream fin;
                try {
                    fin = new FileInputStream(localFile);
                    file = FileUtils.readInStream(fin);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return file;
        }

        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            List<WallpaperItem> WallpaperItemList = null;
            // Fall back to the cached copy when the download fails
            String wallpaperInfo = null;
            // A null result is treated as a failed download and routes to the cache.
            wallpaperInfo = HttpUpDownUtil.httpGet("https://app.example/app/box/wallpapers.json", null);
            if (wallpaperInfo == null) {
                wallpaperInfo = readFileSystem();
            } else {
                // Only a fresh response overwrites the cache, so a failed download never erases
                // the last good copy.
                saveFileSystem(wallpaperInfo);
            }

            if (wallpaperInfo != null) {
                WallpaperItemList = decodeWallpaperList(wallpaperInfo);
            }
            // Null when neither the network nor the cache gave text, or when parsing failed. Text
            // with no '[' gives an empty list instead.
            return WallpaperItemList;
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> data) {
            // Skips touching views once the hosting context is finishing.
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            // Only null shows the retry panel. An empty list shows the grid with no cells.
            if (data == null) {
                showViewLoadfail();
            } else {
                showViewLoadSuccess();
                mListWallpapers = data;
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * 解析返回壁纸列表，每个item中包含thumbnail及poster
         *
         * @param wallpaperInfo
         * @return 返回解析结果，为null表示解析失败
         */
        private List<WallpaperItem> decodeWallpaperList(String wallpaperInfo) {
            List<WallpaperItem> itemList = new ArrayList<>();
            try {
                // Parsing starts at the first '[', so any prefix before the array is skipped.
                if (wallpaperInfo.indexOf("[") >= 0) {
                    String strList = wallpaperInfo.substring(wallpaperInfo.indexOf("["), wallpaperInfo.length());

                    JSONArray jsonListArr = new JSONArray(strList);
                    for (int i = 0; i < jsonListArr.length(); i++) {
                        JSONObject jsonItem = jsonListArr.getJSONObject(i);
                        WallpaperItem item = new WallpaperItem();
                        // getString throws when a key is missing, so one incomplete entry turns
                        // the whole result into null.
                        item.thumbnail = jsonItem.getString("thumbnail");
                        item.poster = jsonItem.getString("poster");
                        itemList.add(item);
                    }
                }
            } catch (JSONException e) {
                itemList = null;
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                itemList = null;
                e.printStackTrace();
            }
            return itemList;
        }
    }

    class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are bare ImageViews built in code with no layout file, which is why fillView
            // checks instanceof.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // FIT_XY plus this fixed height stretches every thumbnail to the 208:248 cell shape.
            lp.height = mGridItemHeight;
            imageView.setLayoutParams(lp);
            return new WallpaperViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            holder.fillView(mListWallpapers.get(position), position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Null-guarded, so a missing list shows zero cells.
            return mListWallpapers == null ? 0 : mListWallpapers.size();
        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder {
            WallpaperViewHolder(View itemView) {
                super(itemView);
            }

            void fillView(WallpaperItem wallpaperItem, final int position) {
                if (wallpaperItem != null && itemView instanceof ImageView) {

                    // Re-set on every bind so the listener captures the position this holder
                    // currently shows.
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(mContext, WallPaperPostActivity.class);
                            it.putExtra(CLICK_POSITION, position);
                            mContext.startActivity(it);
                        }
                    });

                    // Shows the default thumbnail drawable until the remote image arrives.
                    GlideImageLoader.getInstance().display(mContext, wallpaperItem.thumbnail, (ImageView) itemView,
                            R.drawable.default_wallpaper_thumb, true);
                }
            }
        }
    }

    class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The same inset on all four sides means neighbouring cells are two insets apart, and
            // outer cells sit one inset from the edges.
            outRect.top = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.left = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.right = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
        }
    }
}
