/*
 * Shows wallpaper thumbnails in a three-column staggered grid backed by the static list
 * ViewWallPaperThumb.mListWallpapers, which onCreate seeds from presenter.getFromLocal() before a
 * server fetch runs. Swipe refresh, the retry button and pull-down each start
 * GetWallpaperAsyncTask, which replaces that list. Pull-up starts GetMoreWallpaperAsyncTask, which
 * appends items fetched using the current list size as the offset. The adapter holds no data of
 * its own and reads the shared list on every count and bind, so each list change on the main
 * thread is followed by notifyDataSetChanged. Tapping a thumbnail opens WallPaperPostActivity with
 * the tapped position under CLICK_POSITION.
 */
package com.netease.pangu.tysite.toolbox;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.toolbox.model.WallpaperItem;
import com.netease.pangu.tysite.toolbox.view.ViewWallPaperThumb;
import com.netease.pangu.tysite.toolbox.view.WallpaperPresenter;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.List;

public class WallPaperThumbActivity extends ActionBarActivity {

    /**
     * One presenter serves the local read, the full reload and the load-more requests.
     */
    private WallpaperPresenter presenter = new WallpaperPresenter();

    private PullToRefreshRecyclerView ptrWallpapers;
    WallpaperAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Fixed pixel height of every thumbnail cell, computed once in initView and read by
     * onCreateViewHolder.
     */
    private int mGridItemHeight;

    /**
     * The loading panel, the fail panel and the grid's swipe layout are switched together by the
     * showView* methods.
     */
    private LinearLayout mLlViewLoading;
    private LinearLayout mLlViewLoadfail;
    private ImageButton mBtnRefresh;

    /**
     * Intent extra key carrying the adapter position of the tapped thumbnail.
     */
    public static final String CLICK_POSITION = "click_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_thumb);
        initActionBar(R.string.toolbox_toolname_wallpaper, new int[] {}, new int[] {});

        // Cached items appear at once while the server fetch runs; getItemCount treats a null list
        // as empty.
        ViewWallPaperThumb.mListWallpapers = presenter.getFromLocal();

        initView();

        // The initial server fetch; a non-null result replaces the cached list.
        new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling that finishes the screen is handled like the back button; returning true reports
        // it handled.
        onActionBarBackClick();
        return true;
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mLlViewLoading = (LinearLayout) findViewById(R.id.ll_network_loading);
        mLlViewLoadfail = (LinearLayout) findViewById(R.id.ll_network_loadfail);
        ptrWallpapers = (PullToRefreshRecyclerView) findViewById(R.id.ptr_thumbnails);

        mBtnRefresh = (ImageButton)findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed load reuses the full reload.
                new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        // initialize height of grid item
        int spacingWidth = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_left)
                + getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_right)
                + getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_horizontal_spacing) * 2;
        // Subtracts both outer margins and the two gaps between three columns, then scales column
        // width by 248/208 for a taller-than-wide cell. The division by 3 is integer division
        // before the multiply, e.g. width 1080, spacing 60: 1020/3=340, 340*248=84320,
        // /208.0=405.38, cast to 405.
        mGridItemHeight = (int) ((SystemContext.getInstance().getSystemMetric().widthPixels - spacingWidth) / 3 * 248 / 208.0);

        mAdapter = new WallpaperAdapter();

        // Three vertical columns; every cell gets the same height, so columns stay aligned.
        ptrWallpapers.getRefreshableView().setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        ptrWallpapers.getRefreshableView().addItemDecoration(new ItemSpaceDecoration());
        ptrWallpapers.getRefreshableView().setAdapter(mAdapter);

        // BOTH enables pull-down (full reload) and pull-up (load more), routed through
        // mOnPullRefresh.
        ptrWallpapers.setMode(PullToRefreshBase.Mode.BOTH);
        // The (false, true) proxy is the footer used for pull-up; (true, false) is the header for
        // pull-down.
        ptrWallpapers.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        ptrWallpapers.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        // Release and refreshing labels apply to both header and footer.
        ptrWallpapers.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        ptrWallpapers.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");

        ptrWallpapers.setOnRefreshListener(mOnPullRefresh);
    }

    /**
     * Adds the same spacing on all four sides, so neighbouring items end up two spacings apart.
     */
    private class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing);
            outRect.bottom = (getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing));
            outRect.left = (getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing));
            outRect.right = (getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_spacing));
        }
    }

    class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Height is replaced by mGridItemHeight, and FIT_XY stretches each image to fill that
            // fixed cell.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.height = mGridItemHeight;
            imageView.setLayoutParams(layoutParams);
            return new WallpaperViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            // The position is valid only because the list is replaced or extended on the main
            // thread and notifyDataSetChanged follows right after.
            holder.fillView(ViewWallPaperThumb.mListWallpapers.get(position), position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id does not follow an item across a reload.
            return position;
        }

        @Override
        public int getItemCount() {
            return (ViewWallPaperThumb.mListWallpapers == null) ? 0 : ViewWallPaperThumb.mListWallpapers.size();
        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder {
            WallpaperViewHolder(View itemView) {
                super(itemView);
            }
            void fillView(final WallpaperItem item, final int position) {
                if (item != null && itemView instanceof ImageView) {

                    // The listener is set on every bind so a recycled view opens the position it
                    // currently shows.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(WallPaperThumbActivity.this, WallPaperPostActivity.class);
                            intent.putExtra(CLICK_POSITION, position);
                            startActivity(intent);
                        }
                    });

                    // Shows the placeholder drawable until the thumbnail URL loads into this cell.
                    GlideImageLoader.getInstance().display(WallPaperThumbActivity.this, item.thumbnail, ((ImageView) itemView), R.drawable.default_wallpaper_thumb, true);
                }
            }
        }

    }

    /**
     * 从服务器异步获取壁纸信息
     */
    private class GetWallpaperAsyncTask extends AsyncTask<Void, Void, List<WallpaperItem>> {
        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            // Runs on the shared executor; onPostExecute treats a null result as a failed request.
            return presenter.getFromServer();
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> result) {
            // 判断页面是否已关闭
            if (ContextUtils.isFinishing(WallPaperThumbActivity.this)) return;
            // Both indicators are stopped because a reload may have come from either the swipe
            // layout or the pull-down header.
            swipeRefreshLayout.setRefreshing(false);
            ptrWallpapers.onRefreshComplete();
            // On failure, existing items stay visible; the fail panel shows only when there is
            // nothing to display.
            if (result == null) {
                if (ViewWallPaperThumb.mListWallpapers == null || ViewWallPaperThumb.mListWallpapers.size() == 0) {
                    showViewLoadfail();
                } else {
                    showViewLoadSuccess();
                }
            } else {
                showViewLoadSuccess();
                // The reference is replaced before notifying, so the adapter reads the new list.
                ViewWallPaperThumb.mListWallpapers = result;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 从服务器异步获取更多壁纸信息
     */
    private class GetMoreWallpaperAsyncTask extends AsyncTask<Void, Void, List<WallpaperItem>> {
        // The list the offset is taken from. A reload that finishes meanwhile replaces it.
        private final List<WallpaperItem> mRequestList = ViewWallPaperThumb.mListWallpapers;

        @Override
        protected List<WallpaperItem> doInBackground(Void... params) {
            // The offset is the size of the list captured at task creation, e.g. 30 loaded items
            // requests items starting at 30.
            return presenter.getMoreFromServer(mRequestList.size());
        }

        @Override
        protected void onPostExecute(List<WallpaperItem> result) {
            // 判断页面是否已关闭
            if (ContextUtils.isFinishing(WallPaperThumbActivity.this)) return;
            ptrWallpapers.onRefreshComplete();
            // Null means the request failed and gives a network error toast; an empty list means
            // nothing remains and gives an "all loaded" toast.
            if (result == null) {
                ToastUtil.showToast(HttpUpDownUtil.getNetworkError(WallPaperThumbActivity.this));
            } else if(result.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.already_load_all));
            } else if (mRequestList == ViewWallPaperThumb.mListWallpapers) {
                // Reached only when no reload replaced the list while this task ran; otherwise the
                // results are dropped without a toast, since their offset refers to the old list.
                showViewLoadSuccess();
                // Appends in place to the shared list that the adapter reads.
                ViewWallPaperThumb.mListWallpapers.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each of these methods leaves exactly one of the three areas visible.
     */
    private void showViewLoading(){
        mLlViewLoading.setVisibility(View.VISIBLE);
        mLlViewLoadfail.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    private void showViewLoadfail(){
        mLlViewLoading.setVisibility(View.GONE);
        mLlViewLoadfail.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    private void showViewLoadSuccess(){
        mLlViewLoading.setVisibility(View.GONE);
        mLlViewLoadfail.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A field initializer, so the listener exists before onCreate calls initView and registers it.
     */
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            new GetWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Load more always appends after the current list rather than reloading.
            new GetMoreWallpaperAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
}
