/*
 * Shows wallpaper thumbnails in a three-column staggered grid inside a custom LinearLayout. It
 * starts from the locally cached list and then replaces it with a fresh first page from the
 * server. Construction inflates the layout, loads the cache through WallpaperPresenter, wires the
 * views and starts a first-page reload. Pull-down, swipe and the retry button start that same
 * reload, while pull-up fetches the next page and appends it. The static list is the adapter's
 * only data source; tasks swap or extend it in onPostExecute on the UI thread, then notify the
 * adapter. Tapping a thumbnail opens WallPaperPostActivity with the tapped position.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.toolbox.WallPaperPostActivity;
import com.netease.pangu.tysite.toolbox.model.WallpaperItem;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewWallPaperThumb extends LinearLayout {
    /// 加载失败布局
    private LinearLayout mLlViewLoadfail;
    /// 加载中视图
    private LinearLayout mLlViewLoading;

    /**
     * Context passed at construction; the holders use it for image loading and for starting the
     * post activity.
     */
    Context mContext;

    WallpaperAdapter mAdapter;

    /**
     * Pixel height given to every thumbnail view; it is computed once in initView from the screen
     * width.
     */
    private int mGridItemHeight;

    private PullToRefreshRecyclerView mPtrWallpapers;

    /**
     * Intent extra key carrying the adapter position of the tapped thumbnail.
     */
    public static final String CLICK_POSITION = "click_position";

    private SwipeRefreshLayout swipeRefreshLayout;


    /// 壁纸数据
    public static List<WallpaperItem> mListWallpapers = new ArrayList<>();

    /**
     * Holds no per-instance state, so the background tasks share this one instance for cache and
     * network reads.
     */
    private WallpaperPresenter presenter = new WallpaperPresenter();

    public ViewWallPaperThumb(Context context) {
        this(context, null);
    }

    public ViewWallPaperThumb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewWallPaperThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.activity_wallpaper_thumb, this, true);

        // The cache is read before initView creates the adapter, so the adapter's first count
        // already reflects cached items; getFromLocal returns an empty list rather than null when
        // nothing is cached.
        mListWallpapers = presenter.getFromLocal();

        initView();

        // A reload is started even when the cache has data, and the loading view stays up until
        // that reload finishes.
        new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        /// 加载中视图
        mLlViewLoading = (LinearLayout) findViewById(R.id.ll_view_loading);
        /// 加载失败时展示的内容
        mLlViewLoadfail = (LinearLayout) findViewById(R.id.ll_view_loadfail);
        /// 壁纸List
        mPtrWallpapers = (PullToRefreshRecyclerView) findViewById(R.id.ptr_thumbnails);
        /// 加载失败->重新加载
        ((ImageButton) findViewById(R.id.btnLoadAgain)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failure uses the same first-page reload as startup.
                new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture also reloads from offset zero, replacing the whole list.
                new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        // Horizontal space the thumbnails cannot use: the left and right outer margins plus the
        // two gaps between three columns.
        int gridMargin = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_left)
                + getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_right)
                + getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_horizontal_spacing) * 2;
        int gridItemWidth = (SystemContext.getInstance().getSystemMetric().widthPixels - gridMargin) / 3;
        // Keeps a 208:248 width-to-height ratio; for example, a 1080 px screen with 60 px of
        // margins gives width (1080-60)/3 = 340 and height 340*248/208.0 = 405.38, truncated to
        // 405.
        mGridItemHeight = (int) (gridItemWidth * 248 / 208.0);


        mAdapter = new WallpaperAdapter();
        // Three vertical columns, matching the division by 3 used for the item width above.
        mPtrWallpapers.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mPtrWallpapers.getRefreshableView().addItemDecoration(new ItemSpaceDecoration());
        mPtrWallpapers.getRefreshableView().setAdapter(mAdapter);
        // BOTH enables pull-down (reload) and pull-up (next page); mOnPullRefresh routes each
        // direction to its task.
        mPtrWallpapers.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrWallpapers.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPtrWallpapers.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPtrWallpapers.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPtrWallpapers.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPtrWallpapers.setOnRefreshListener(mOnPullRefresh);


        // The list stays hidden behind the loading view, even with cached items, until the first
        // reload reports back.
        showViewLoading();
    }

    /**
     * The three show methods switch among loading, failure and list views, so exactly one of them
     * is visible after each call.
     */
    private void showViewLoading() {
        mLlViewLoading.setVisibility(VISIBLE);
        mLlViewLoadfail.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(GONE);
    }

    private void showViewLoadfail() {
        mLlViewLoading.setVisibility(GONE);
        mLlViewLoadfail.setVisibility(VISIBLE);
        swipeRefreshLayout.setVisibility(GONE);
    }

    private void showViewLoadSuccess(){
        mLlViewLoading.setVisibility(GONE);
        mLlViewLoadfail.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(VISIBLE);
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The next page starts at the current list size, so each pull-up requests items after
            // those already shown.
            new GetMoreWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    private class GetWallpaperAsyncTask extends AsyncTask<Void, Void, List<WallpaperItem>> {
        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            return presenter.getFromServer();
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> wallpaperItems) {
            // Results are dropped when ContextUtils reports the context finishing, so views are
            // not touched after it goes away.
            if (!ContextUtils.isFinishing(getContext())) {
                // Both refresh indicators are cleared whichever control started the reload.
                swipeRefreshLayout.setRefreshing(false);
                mPtrWallpapers.onRefreshComplete();
                // Null means the request failed; the failure view appears only when there is no
                // cached list to fall back on.
                if (wallpaperItems == null) {
                    if (mListWallpapers == null || mListWallpapers.size() == 0) {
                        showViewLoadfail();
                    } else {
                        showViewLoadSuccess();
                    }
                } else {
                    showViewLoadSuccess();
                    // The new page replaces the list outright rather than merging, which resets
                    // paging to this first page.
                    mListWallpapers = wallpaperItems;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class GetMoreWallpaperAsyncTask extends AsyncTask<Void, Void, List<WallpaperItem>> {

        // The list the offset is taken from. A reload that finishes meanwhile replaces it.
        private final List<WallpaperItem> mRequestList = mListWallpapers;

        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            // The offset is the size of the captured list, e.g. 24 after one page, so the server
            // returns items 24 onward.
            return presenter.getMoreFromServer(mRequestList.size());
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> wallpaperItems) {
            if (!ContextUtils.isFinishing(getContext())) {
                mPtrWallpapers.onRefreshComplete();
                if (wallpaperItems == null) {
                    ToastUtil.showToast(HttpUpDownUtil.getNetworkError(getContext()));
                } else if (wallpaperItems.size() == 0) {
                    ToastUtil.showToast(getResources().getString(R.string.already_load_all));
                } else if (mRequestList == mListWallpapers) {
                    showViewLoadSuccess();
                    mListWallpapers.addAll(wallpaperItems);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each side gets the same spacing, so two neighbouring thumbnails end up two spacings
            // apart.
            outRect.top = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.left = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.right = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
        }
    }

    class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView itemView = new ImageView(parent.getContext());
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Width follows the column; the height is fixed so every cell has the precomputed
            // height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.height = mGridItemHeight;
            itemView.setLayoutParams(params);
            return new WallpaperViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            // The position indexes straight into the static list that getItemCount measures.
            holder.fillView(mListWallpapers.get(position), position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mListWallpapers == null ? 0 : mListWallpapers.size();
        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder {

            WallpaperViewHolder(View itemView) {
                super(itemView);
            }

            void fillView(WallpaperItem item, final int position) {
                if (item != null && itemView instanceof ImageView) {
                    // The listener captures the position at bind time, and the same value is sent
                    // as CLICK_POSITION.
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WallPaperPostActivity.class);
                            intent.putExtra(CLICK_POSITION, position);
                            mContext.startActivity(intent);
                        }
                    });
                    // The thumbnail URL is loaded through Glide, with the default drawable as
                    // placeholder.
                    GlideImageLoader.getInstance().display(mContext, item.thumbnail, (ImageView) itemView, R.drawable.default_wallpaper_thumb, true);
                }
            }
        }
    }
}
