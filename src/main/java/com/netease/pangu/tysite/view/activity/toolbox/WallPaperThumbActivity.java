/*
 * Shows wallpaper thumbnails in a three-column staggered grid and opens WallPaperPostActivity at
 * the tapped position. On creation and on each refresh tap, GetWallpaperAsyncTask fetches the JSON
 * list on the shared executor, falls back to a copy cached in internal storage, and publishes the
 * result into the static ViewWallPaperThumb.mListWallpapers. The grid adapter here and the poster
 * screen both read that static list. The loading, failure and grid views are switched so that only
 * one is visible at a time.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.toolbox.ViewWallPaperThumb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPaperThumbActivity extends ActionBarActivity {
    /**
     * Intent extra key that WallPaperPostActivity reads for its starting page.
     */
    public static final String CLICK_POSITION = "click_position";
    private LinearLayout mLlViewLoading;
    private LinearLayout mLlViewLoadfail;
    private RecyclerView mRvWallpapers;
    private ImageButton mBtnRefresh;
    WallpaperAdapter mAdapter;
    /**
     * Cell height, computed once in initView and applied to every cell in onCreateViewHolder.
     */
    private int mGridItemHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_thumb);
        initActionBar(R.string.toolbox_toolname_wallpaper, new int[0], new int[0]);
        initView();
        GetWallpaperAsyncTask mAsyncTask = new GetWallpaperAsyncTask();
        mAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        this.finish();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    private void initView() {
        mLlViewLoading = (LinearLayout) findViewById(R.id.ll_view_loading);
        mLlViewLoadfail = (LinearLayout) findViewById(R.id.ll_view_loadfail);
        mRvWallpapers = (RecyclerView) findViewById(R.id.rv_thumbnails);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        // Each tap starts a new task, which switches back to the loading view first.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetWallpaperAsyncTask mAsyncTask = new GetWallpaperAsyncTask();
                mAsyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });
        // Horizontal space that is not cell: the left and right margins plus two gaps between the
        // three columns.
        int space = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_left) +
                getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_right) +
                getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_horizontal_spacing)*2;
        // Example: a 1080 px screen with 60 px of space gives (1080 - 60) / 3 = 340 px per cell.
        int itemWidth = (SystemContext.getInstance().getSystemMetric().widthPixels - (space))/3;
        // Keeps a 208:248 width-to-height ratio, so 340 * 248 / 208.0 = 405.38, truncated to 405
        // px.
        mGridItemHeight = (int) (itemWidth * 248 / 208.0);
        mAdapter = new WallpaperAdapter();
        mRvWallpapers.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRvWallpapers.addItemDecoration(new ItemSpaceDecoration());
        mRvWallpapers.setAdapter(mAdapter);
    }

    /**
     * Each of the three show methods leaves exactly one of the loading, failure and grid views
     * visible.
     */
    private void showViewLoading() {
        mLlViewLoading.setVisibility(View.VISIBLE);
        mLlViewLoadfail.setVisibility(View.GONE);
        mRvWallpapers.setVisibility(View.GONE);
    }

    private void showViewLoadfail() {
        mLlViewLoading.setVisibility(View.GONE);
        mLlViewLoadfail.setVisibility(View.VISIBLE);
        mRvWallpapers.setVisibility(View.GONE);
    }

    private void showViewLoadSuccess() {
        mLlViewLoading.setVisibility(View.GONE);
        mLlViewLoadfail.setVisibility(View.GONE);
        mRvWallpapers.setVisibility(View.VISIBLE);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on the executor it
     * is started on.
     */
    class GetWallpaperAsyncTask extends AsyncTask<Void,Void,List<WallpaperItem>>{
        public static final String WALLPAPER_FILE_NAME = "wallpaper.data";
        public static final String WALLPAPER_FILE_PATH = "/TY/wallpaper";

        @Override
        protected void onPreExecute() {
            showViewLoading();
        }

        /**
         * Writes the raw JSON under the internal cache path in /TY/wallpaper/wallpaper.data; the
         * caller ignores the returned flag.
         */
        public boolean saveFileSystem(String str) {
            return FileUtils.writeFile(str.getBytes(), SystemContext.getInstance().getInternalCachePath() + WALLPAPER_FILE_PATH, WALLPAPER_FILE_NAME);
        }

        /**
         * Returns null when the file is missing or cannot be opened.
         */
        public String readFileSystem() {
            String str = null;
            File file = new File(SystemContext.getInstance().getInternalCachePath() + WALLPAPER_FILE_PATH, WALLPAPER_FILE_NAME);
            if (file.exists()) {
                try {
                    str = FileUtils.readInStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return str;
        }

        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            List<WallpaperItem> mResult = null;
            String path = "https://game-site.example/app/box/wallpapers.json";
            // Network first. A response is cached only after it parses into a non-empty list, so
            // the last copy is kept otherwise. When the network gives no parseable list, the cached
            // copy is used.
            String jsonStr = HttpUpDownUtil.httpGet(path,null);
            // A null response skips straight to the cache.
            if(jsonStr != null){
                mResult = decodeWallpaperList(jsonStr);
                // A parseable but empty list is neither saved nor replaced by the cache, so the
                // grid is shown with no cells.
                if(mResult != null && !mResult.isEmpty()){
                    saveFileSystem(jsonStr);
                }
            }
            // A null result means neither the network nor the cache gave a parseable list, and the
            // failure view is shown.
            if(mResult == null){
                jsonStr = readFileSystem();
                if(jsonStr != null){
                    mResult = decodeWallpaperList(jsonStr);
                }
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> result) {
            // Skips all UI updates once the activity is finishing.
            if(!ContextUtils.isFinishing(WallPaperThumbActivity.this)){
                if(result == null){
                    showViewLoadfail();
                }else{
                    showViewLoadSuccess();
                    // The shared list is replaced before notifying the adapter; the poster screen
                    // copies this list when it starts.
                    ViewWallPaperThumb.mListWallpapers = result;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Parses from the first '[' to the end, so text before the array is ignored; for example
         * "data=[...]" parses the array. No '[' yields an empty list, not null, and an element
         * lacking a "thumbnail" or "poster" string makes the whole result null.
         */
        private List<WallpaperItem> decodeWallpaperList(String jsonStr) {
            List<WallpaperItem> mResult = new ArrayList<>();
            try {
                int index = jsonStr.indexOf("[");
                if(index >= 0){
                    String subStr = jsonStr.substring(index,jsonStr.length());
                    JSONArray array = new JSONArray(subStr);
                    for(int i = 0; i < array.length(); i++){
                        JSONObject item = array.getJSONObject(i);
                        WallpaperItem bean = new WallpaperItem();
                        bean.thumbnail = item.getString("thumbnail");
                        bean.poster = item.getString("poster");
                        mResult.add(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mResult = null;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                mResult = null;
            }
            return mResult;
        }
    }

    class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView that stretches its thumbnail with FIT_XY to the fixed
            // cell height.
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.height = mGridItemHeight;
            view.setLayoutParams(params);
            return new WallpaperViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            holder.fillView(ViewWallPaperThumb.mListWallpapers.get(position), position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first load has published a list.
            return ViewWallPaperThumb.mListWallpapers == null ? 0 : ViewWallPaperThumb.mListWallpapers.size();
        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder {
            WallpaperViewHolder(View itemView) {
                super(itemView);
            }
            void fillView(WallpaperItem data, final int position) {
                // Skips binding when there is no item, or when the cell is not an ImageView.
                if(data == null || !(itemView instanceof ImageView))return;
                // The position is captured at bind time and passed as the poster screen's starting
                // page.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WallPaperThumbActivity.this,WallPaperPostActivity.class);
                        intent.putExtra(CLICK_POSITION,position);
                        startActivity(intent);
                    }
                });
                // The default thumbnail drawable is shown until the image loads.
                GlideImageLoader.getInstance().display(WallPaperThumbActivity.this,data.thumbnail,(ImageView)itemView, R.drawable.default_wallpaper_thumb,true);
            }
        }
    }

    /**
     * Gives every cell the same spacing on all four sides, read from resources on each call.
     */
    class ItemSpaceDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.left = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.right = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
        }
    }
}
