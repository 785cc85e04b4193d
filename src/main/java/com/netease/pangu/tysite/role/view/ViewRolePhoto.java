/*
 * Shows one game role's photo album as a four-column pull-to-refresh grid, with a selection mode
 * used for batch deletion. Background tasks fetch photos in pages of 32 together with the server's
 * total count. The first page of each role is kept in a static map keyed by role id and fetch
 * time, and that map is written to an internal-cache file, so a view can show buffered photos
 * while a fresh fetch runs. init must run once before the refresh, delete and selection methods,
 * since it inflates the layout, builds the adapter and registers for EventBus; destroy
 * unregisters. Photo totals are shared through a common cache and PhotoCount events, and when the
 * view sits inside a scroll view the touch methods decide whether the grid or that parent owns a
 * vertical drag.
 */
package com.netease.pangu.tysite.role.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseViewHolder;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.Mapkey;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.PhotoCount;
import com.netease.pangu.tysite.role.model.RolePhotoItem;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewRolePhoto extends RelativeLayout {

    /**
     * Host callbacks: the two scroll checks feed touchHandler, onSelected receives the current
     * selected count, onPhotoClickListener receives the list, tapped index, role and server total,
     * and canClicked gates both photo taps and selection taps.
     */
    public interface OnEventListener {
        boolean isScrollViewTop();

        boolean isScrollViewBottom();

        void onSelected(int selected);

        void onPhotoClickListener(ArrayList<RolePhotoItem> photos, int clickedIndex, RoleInfo roleInfo, int photoCount);

        boolean canClicked();
    }


    /**
     * Also caps how many photos refreshBufferAndView keeps in the buffer for a role.
     */
    private static final int LIMIT = 32; //每次拉取照片数目
    private static final String TAG_DELETE_BACTCH_PHOTO_DIRECT = "tag_delete_bactch_photo_direct";
    private static final String FILE_NAME = "rolephotos";
    private static final String CACHE_COUNT_PREFIX = "role_photo_count_prefix_";
    private static final String CACHE_PATH = "/rolephotoscache";
    private static final int THUMBNAIL_QUALITY = 50;

    /**
     * Static, so every instance reads and writes the same map; a key's time is when its list was
     * fetched, and readFilesystemBuffer can replace the whole map with the file's contents.
     */
    private static Map<Mapkey, List<RolePhotoItem>> mPhotosBuffer = new HashMap<>();

    private static final String TAG_PHOTO_TOO_MUCH_WARNING = "tag_photo_too_much_warning_";
    private static final int MAX_PHOTO_COUNT = 200;
    /**
     * Warning bands for tipsPhotoCount: a count falls in band i when it is at least the first
     * value and below the second, e.g. 172 gives index 2, and the index becomes part of the
     * one-time warning key.
     */
    private static final int[][] mWallingCount = new int[][]{{150, 159}, {160, 169}, {170, 179}, {180, 189}, {190, 199}};
    private ViewGroup mVgLoadFail;

    private Context mCtx;
    private RoleInfo mRoleInfo;
    private OnEventListener mOnEventListener;
    private List<RolePhotoItem> mListPhotos = new ArrayList<>();
    /**
     * In selection mode pulling is limited to pull-up paging and every cell shows a select button
     * and mask.
     */
    private boolean isSelectedStatus = false;
    private static final int NUM_COLUMNS = 4;

    private AlumAdapter mAdapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * One thread shared by all instances, so delete tasks run one after another even across views.
     */
    private static final Executor singleExecutor = Executors.newSingleThreadExecutor();
    private boolean isInited;
    /**
     * A buffer entry counts as fresh only when its fetch time is later than this value; see
     * isValidMapKey.
     */
    private long mInitTime;
    /**
     * Cell edge in pixels, computed once in init from screen width, margin and column count.
     */
    private int mImageSize;
    private int mMargin;

    /**
     * Retry button on the load-fail panel: switches back to the loading panel and reloads the
     * first page.
     */
    private View.OnClickListener mOnRefreshClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showViewLoading();
            new AsyncTaskGetImages().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
    private ImageButton mBtnRefresh;

    /**
     * Set by init; when false the touch methods fall straight through to RelativeLayout behaviour.
     */
    private boolean mIsWrapperedScrollView;
    /**
     * Sent to the parent on every dispatched event; reset to true on each ACTION_DOWN and changed
     * by touchHandler once a drag direction is clear.
     */
    private boolean mDisallowInterceptTouchEvent;
    private int mTouchSlop;

    public ViewRolePhoto(Context context) {
        super(context);
    }

    public ViewRolePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public boolean isSelectedStatus() {
        return isSelectedStatus;
    }

    /**
     * Acts only on a real change; before init the adapter is null, so only the flag is stored and
     * init later applies the matching pull mode.
     */
    public void setSelectedStatus(boolean selectedStatus) {
        if (isSelectedStatus != selectedStatus) {
            isSelectedStatus = selectedStatus;
            if (mAdapter != null) {
                mPullToRefreshRecyclerView.setMode(isSelectedStatus ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.BOTH);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Server-side total for the current role, which can exceed the loaded list; it is what
     * onPhotoClickListener receives as the count.
     */
    private int mPhotoCount;

    /**
     * Returns 0 when nothing is cached for the role; a non-numeric stored string would make
     * Integer.valueOf throw NumberFormatException.
     */
    public int getCachePhotoCount(String gbId) {
        String cache = SystemContext.getInstance().getCommonCache().getAsString(CACHE_COUNT_PREFIX + gbId);
        return TextUtils.isEmpty(cache) ? 0 : Integer.valueOf(cache);
    }

    private void setCachePhotoCount(String gbId, int count) {
        SystemContext.getInstance().getCommonCache().put(CACHE_COUNT_PREFIX + gbId, "" + count);
    }

    /**
     * Runs on the main thread; the field changes only for the role on display, but the cache is
     * written for any role, so counts posted by other views still persist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoCountChange(PhotoCount info) {
        if (StringUtil.equals(info.getGbid(), mRoleInfo.getGbId())) {
            mPhotoCount = info.getCount();
        }
        setCachePhotoCount(info.getGbid(), info.getCount());
    }

    /**
     * Stores the selection flag first so the init call below picks the matching pull mode and cell
     * layout.
     */
    public void init(Context context, RoleInfo roleInfo, boolean wrapperedScrollView, boolean isSelectionStatus) {
        this.isSelectedStatus = isSelectionStatus;
        init(context, roleInfo, wrapperedScrollView);
    }

    /**
     * Works only on the first call; later calls are ignored, and refreshView is the way to switch
     * roles afterwards.
     */
    public void init(Context context, RoleInfo roleInfo, boolean wrapperedScrollView) {
        if (!isInited) {
            mCtx = context;
            mRoleInfo = roleInfo;
            mIsWrapperedScrollView = wrapperedScrollView;
            mPhotoCount = getCachePhotoCount(roleInfo.getGbId());
            mInitTime = System.currentTimeMillis();
            mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();
            mMargin = getResources().getDimensionPixelSize(R.dimen.role_album_image_margin);
            // E.g. a 1080-pixel-wide screen with an 8-pixel margin gives (1080 - 8 * 5) / 4 = 260
            // pixels per cell.
            mImageSize = (SystemContext.getInstance().getSystemMetric().widthPixels - mMargin * (NUM_COLUMNS + 1)) / NUM_COLUMNS;
            // Attaching to this view is what lets the findViewById calls below find the panels.
            LayoutInflater.from(mCtx).inflate(R.layout.view_role_photo, this, true);

            mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.prlv_recyclerview);
            mVgContent = (ViewGroup) findViewById(R.id.vg_content);
            mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
            mVgLoading = (ViewGroup) findViewById(R.id.vg_loading);
            mVgLoadFail = (ViewGroup) findViewById(R.id.vg_load_fail);
            mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
            mTvTips = (TextView) findViewById(R.id.tv_tips);
            mTvTipsNothing = (TextView) findViewById(R.id.tv_tips_nothing);
            mBtnRefresh.setOnClickListener(mOnRefreshClick);

            initTips();

            // BOTH allows pull-down to reload the first page and pull-up to fetch the next page.
            mPullToRefreshRecyclerView.setMode(isSelectedStatus ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.BOTH);
            mPullToRefreshRecyclerView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
            mPullToRefreshRecyclerView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
            mPullToRefreshRecyclerView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
            mPullToRefreshRecyclerView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
            mPullToRefreshRecyclerView.setOnRefreshListener(mOnPullRefresh);

            mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            gridLayoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mAdapter = new AlumAdapter();
            mRecyclerView.setAdapter(mAdapter);

            // Passing true forces the buffer lookup and, when needed, a fetch for the initial
            // role.
            refreshView(mRoleInfo, true);
            // Registration follows view setup because onPhotoCountChange reads mRoleInfo.
            EventBus.getDefault().register(this);
            isInited = true;
        }
    }

    /**
     * Only unregisters from EventBus; tasks already running still finish and update this view.
     */
    public void destroy() {
        if (isInited) {
            EventBus.getDefault().unregister(this);
        }
    }

    private ViewGroup mVgLoading;
    private ViewGroup mVgNothing;
    private ViewGroup mVgContent;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private RecyclerView mRecyclerView;

    /**
     * Exactly one of the four panels is visible after each of these helpers.
     */
    private void showViewLoading() {
        mVgContent.setVisibility(INVISIBLE);
        mVgNothing.setVisibility(INVISIBLE);
        mVgLoadFail.setVisibility(INVISIBLE);
        mVgLoading.setVisibility(VISIBLE);
    }

    /**
     * Only replaces the loading panel, so a failed pull-to-refresh over existing content keeps
     * showing that content.
     */
    private void showViewLoadFailIfNeed() {
        if (mVgLoading.getVisibility() == VISIBLE) {
            mVgContent.setVisibility(INVISIBLE);
            mVgNothing.setVisibility(INVISIBLE);
            mVgLoadFail.setVisibility(VISIBLE);
            mVgLoading.setVisibility(INVISIBLE);
        }
    }

    /**
     * noPhoto picks between the empty-album panel and the grid.
     */
    private void showViewContent(boolean noPhoto) {
        showNothing(noPhoto);
        mVgLoadFail.setVisibility(INVISIBLE);
        mVgLoading.setVisibility(INVISIBLE);
    }

    private TextView mTvTips;
    private TextView mTvTipsNothing;

    /**
     * Colours the listed phrases in gold inside each tip; both tips open the same help page in the
     * toolbox web view.
     */
    private void initTips() {
        UIUtil.drawForegroundColorText(mTvTips, mCtx.getString(R.string.role_tips_photo), new String[]{"相册容量扩容攻略>>"}, R.color.common_gold_color);
        UIUtil.drawForegroundColorText(mTvTipsNothing, mCtx.getString(R.string.role_tips_photo_none), new String[]{"保存相片到APP", "查看详细>>"}, R.color.common_gold_color);

        mTvTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolboxWebActivity.show(mCtx, "https://help.example/news/app/photohelp.html", "如何保存相片、扩充容量", true, Collections.singletonList(ToolboxInfo.ACTION_REFRESH), false);
            }
        });
        mTvTipsNothing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolboxWebActivity.show(mCtx, "https://help.example/news/app/photohelp.html", "如何保存相片、扩充容量", true, Collections.singletonList(ToolboxInfo.ACTION_REFRESH), false);
            }
        });
    }

    /**
     * Static, so it can fill the shared buffer before any view exists; each key's time is set to 0
     * so isValidMapKey treats every loaded entry as stale, and selection flags are cleared so no
     * photo starts out selected.
     */
    public static void readFilesystemBuffer() {
        Object cacheRole = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME);
        if (cacheRole != null) {
            mPhotosBuffer = (Map<Mapkey, List<RolePhotoItem>>) cacheRole;
        }
        if (mPhotosBuffer != null) {
            // Entries are copied to an array before the loop, and the loop mutates keys and items
            // without changing the map's structure.
            Object[] entry = mPhotosBuffer.entrySet().toArray();

            for (Object value : entry) {
                Map.Entry<Mapkey, List<RolePhotoItem>> elt = (Map.Entry<Mapkey, List<RolePhotoItem>>) value;
                elt.getKey().setTime(0L);
                List<RolePhotoItem> l = elt.getValue();
                if (l != null) {
                    for (RolePhotoItem rolePhotoItem : l) {
                        rolePhotoItem.resetSelected();
                    }
                }
            }
        }
    }

    /**
     * Clears selection on the current list only; buffered lists of other roles keep their flags.
     */
    public void resetRolePhotoStatus() {
        if (mListPhotos != null) {
            for (RolePhotoItem item : mListPhotos) {
                item.resetSelected();
            }
        }
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * With dataChange false it is recomputed as true when the role changed, the buffer entry is
     * missing or stale, or the list is empty; e.g. after readFilesystemBuffer the entry's time is
     * 0, so cached photos are shown and a fetch still starts.
     */
    public void refreshView(RoleInfo roleInfo, boolean dataChange) {
        if (!dataChange) {
            dataChange = !StringUtil.equals(mRoleInfo.getGbId(), roleInfo.getGbId()) || !isValidMapKey(getMapkey(roleInfo.getGbId(), mPhotosBuffer)) || mListPhotos.size() == 0;
        }
        if (dataChange) {
            mRoleInfo = roleInfo;
            // Ends any pull spinner left from the previous role before the list is swapped.
            mPullToRefreshRecyclerView.onRefreshComplete();
            if (getMapkey(mRoleInfo.getGbId(), mPhotosBuffer) != null) {
                mListPhotos = mPhotosBuffer.get(new Mapkey(mRoleInfo.getGbId(), 0));
                // A buffered but empty list shows the empty-album panel instead of the loading
                // panel.
                if (mListPhotos.size() == 0) {
                    showViewContent(true);
                } else {
                    showViewContent(false);
                }
            } else {
                mListPhotos = new ArrayList<>();
                showViewLoading();
            }
            // The adapter reads mListPhotos directly, so every replacement of that list needs a
            // notify like this one.
            mAdapter.notifyDataSetChanged();

            // Fetch only when the buffer cannot be trusted: no entry, an entry fetched before
            // init, or an empty list.
            if (!isValidMapKey(getMapkey(mRoleInfo.getGbId(), mPhotosBuffer)) || mListPhotos.size() == 0) {
                new AsyncTaskGetImages().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    /**
     * Buffers a copy of at most the first LIMIT photos under a key stamped now, saves the map to
     * file, and shows the full list only if the role is still on display; e.g. 45 photos buffer
     * the first 32 while all 45 stay in the grid.
     */
    public void refreshBufferAndView(RoleInfo roleInfo, List<RolePhotoItem> listPhotos) {
        Mapkey mapkeyRole = new Mapkey(roleInfo.getGbId(), System.currentTimeMillis());
        List<RolePhotoItem> photos = new ArrayList<>(listPhotos.subList(0, listPhotos.size() > LIMIT ? LIMIT : listPhotos.size()));
        // HashMap.put keeps an existing equal key object, so removing first makes the stored key
        // the new one carrying the new fetch time.
        mPhotosBuffer.remove(mapkeyRole);
        mPhotosBuffer.put(mapkeyRole, photos);
        FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME, mPhotosBuffer);
        // The buffer and file are updated even when the activity is finishing; only the view
        // updates are skipped.
        if (!ContextUtils.isFinishing(getContext())) {
            if (StringUtil.equals(mRoleInfo.getGbId(), roleInfo.getGbId())) {
                mListPhotos = listPhotos;
                mAdapter.notifyDataSetChanged();
            }
            if (mOnEventListener != null) {
                mOnEventListener.onSelected(getSelectedCount());
            }

            // An empty list, for example after deleting every loaded photo, triggers a reload of
            // the first page.
            if (mListPhotos.size() == 0) {
                new AsyncTaskGetImages().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    public void showNothing(boolean nothing) {
        if (nothing) {
            mVgContent.setVisibility(INVISIBLE);
            mVgNothing.setVisibility(VISIBLE);
        } else {
            mVgContent.setVisibility(VISIBLE);
            mVgNothing.setVisibility(INVISIBLE);
        }
    }

    /**
     * Counts selected items in the current list; 0 when the list is null.
     */
    private int getSelectedCount() {
        int count = 0;
        if (mListPhotos != null) {
            for (RolePhotoItem rolePhotoItem : mListPhotos) {
                if (rolePhotoItem.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * onPreExecute runs on the calling thread when the task is submitted, so the selected photos
     * and the role are captured at call time even if the task then waits behind an earlier delete.
     */
    public void deleteSelectedPhoto(boolean deleteDirect) {
        new DeletePhotoAsyncTask(deleteDirect, mRoleInfo).executeOnExecutor(singleExecutor); // 互斥，后面执行的需等前面的执行完毕
    }

    /**
     * Returns the deleteDirect value saved by the last successful delete, or false before any.
     */
    public boolean shouldDeletePhotoDirect() {
        return SystemContext.getInstance().getSettingPreferences().getBoolean(TAG_DELETE_BACTCH_PHOTO_DIRECT, false);
    }

    /**
     * At 200 or more the max-count toast shows every time; below that, the first band containing
     * the count shows its warning once per role and band, e.g. role id "A" with 185 photos hits
     * band 3 and stores a flag under the prefix plus "A3".
     */
    private void tipsPhotoCount(RoleInfo roleInfo, int count) {
        if (count < MAX_PHOTO_COUNT) {
            for (int i = 0; i < mWallingCount.length; i++) {
                if (count >= mWallingCount[i][0] && count < mWallingCount[i][1]) {
                    if (!SystemContext.getInstance().getConfigCache().getAsBoolean(TAG_PHOTO_TOO_MUCH_WARNING + roleInfo.getGbId() + i, false)) {
                        ToastUtil.showToast(mCtx.getString(R.string.pcenter_role_photo_too_much), Gravity.CENTER, Toast.LENGTH_LONG);
                        SystemContext.getInstance().getConfigCache().put(TAG_PHOTO_TOO_MUCH_WARNING + roleInfo.getGbId() + i, true);
                    }
                    break;
                }
            }
        } else {
            ToastUtil.showToast(mCtx.getString(R.string.pcenter_role_photo_max_count), Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * Loads the first page (offset 0) with the total count; the role is captured in onPreExecute
     * on the main thread so the result can be matched against the role shown when it returns.
     */
    class AsyncTaskGetImages extends AsyncTask<Void, Void, ThreeTuple<HttpResult, Integer, List<RolePhotoItem>>> {

        private RoleInfo mCurRoleInfo;

        @Override
        protected void onPreExecute() {
            mCurRoleInfo = mRoleInfo;
        }

        @Override
        protected ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> doInBackground(Void... voids) {
            return RoleService.getInstance().getPhotosWithCount(0, LIMIT, mCurRoleInfo.getGbId());
        }

        @Override
        protected void onPostExecute(ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> tuple) {
            if (!ContextUtils.isFinishing(getContext())) {
                // UI changes happen only if the role is still the one on display; a successful
                // result is still buffered and counted for the captured role below.
                if (StringUtil.equals(mCurRoleInfo.getGbId(), mRoleInfo.getGbId())) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    if (tuple == null) {
                        HttpUpDownUtil.checkAndTipsNetworkError();
                        // Ends loading with the fail panel only when the loading panel was
                        // showing.
                        showViewLoadFailIfNeed();
                        return;
                    }
                    if (tuple.first.resCode != Constants.RES_CODE_SUCC) {
                        // A not-logged-in result fails silently, without a toast.
                        if (tuple.first.resCode != Constants.RES_CODE_NO_LOGIN) {
                            ToastUtil.showToast(tuple.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                        showViewLoadFailIfNeed();
                        return;
                    }
                    // Replaces the list with the fresh first page, dropping any pages appended
                    // earlier.
                    mListPhotos = tuple.third;
                    mAdapter.notifyDataSetChanged();
                    if (mListPhotos.size() == 0) {
                        showViewContent(true);
                    } else {
                        showViewContent(false);
                    }
                }
                // A null or failed result leaves the buffer and the count untouched.
                if (tuple == null || tuple.first.resCode != Constants.RES_CODE_SUCC) {
                    return;
                }
                // Stamping the key now makes it later than mInitTime, so isValidMapKey treats this
                // entry as fresh.
                Mapkey mapkeyRole = new Mapkey(mCurRoleInfo.getGbId(), System.currentTimeMillis());
                mPhotosBuffer.remove(mapkeyRole);
                mPhotosBuffer.put(mapkeyRole, tuple.third);
                FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME, mPhotosBuffer);

                if (StringUtil.equals(mCurRoleInfo.getGbId(), mRoleInfo.getGbId())) {
                    mPhotoCount = tuple.second;
                }
                setCachePhotoCount(mCurRoleInfo.getGbId(), tuple.second);
                // This view's own onPhotoCountChange also receives the event and sets the same
                // values again.
                EventBus.getDefault().post(new PhotoCount(tuple.second, mCurRoleInfo.getGbId()));
            }
        }
    }

    /**
     * Deletes the selected photos on the server, then trims the local list, adjusts the count and
     * refills the grid.
     */
    private class DeletePhotoAsyncTask extends AsyncTask<Void, Void, HttpResult> {

        private ProgressDialog mProgressDialog;
        private boolean deleteDirect;
        private RoleInfo currentRoleInfo;
        private List<RolePhotoItem> preDeletePhotos = new ArrayList<>();

        DeletePhotoAsyncTask(boolean deleteDirect, RoleInfo currentRoleInfo) {
            this.deleteDirect = deleteDirect;
            this.currentRoleInfo = currentRoleInfo;
            preDeletePhotos.clear();
        }

        @Override
        protected void onPreExecute() {
            // Shows a progress dialog, then gathers the selected photos from the current list
            // while still on the main thread.
            mProgressDialog = DialogUtils.showProgressDialog(getContext(), "", getResources().getString(R.string.deleting));
            if (mListPhotos != null) {
                for (RolePhotoItem photo : mListPhotos) {
                    if (photo.isSelected()) {
                        preDeletePhotos.add(photo);
                    }
                }
            }
        }

        @Override
        protected HttpResult doInBackground(Void... voids) {
            // A null role yields a null result, which is reported as a failed delete.
            return currentRoleInfo == null ? null : RoleService.getInstance().deletePhoto(currentRoleInfo.getGbId(), preDeletePhotos);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            DialogUtils.dismissDialog(mProgressDialog);
            // A null result toasts either the network error or a generic failure, depending on
            // connectivity.
            if (httpResult == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("删除失败~", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else if (httpResult.resCode == Constants.RES_CODE_NOT_SERVER_CONNECT_FAIL || httpResult.resCode == Constants.RES_CODE_DELETE_PHOTO_FAIL) {
                ToastUtil.showToast("游戏服务器连接失败，请稍后再试试~", Gravity.CENTER, Toast.LENGTH_SHORT);
            } else if (httpResult.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // The deleteDirect choice is persisted only after a successful delete.
                SystemContext.getInstance().getSettingPreferences().edit().putBoolean(TAG_DELETE_BACTCH_PHOTO_DIRECT, deleteDirect).apply();
                mListPhotos.removeAll(preDeletePhotos);
                // The new total is the cached count minus the deleted number, e.g. 120 cached and
                // 5 deleted posts 115 before the list is rebuffered.
                EventBus.getDefault().post(new PhotoCount(getCachePhotoCount(currentRoleInfo.getGbId()) - preDeletePhotos.size(), currentRoleInfo.getGbId()));
                // Buffers the trimmed list as the role's first page and shows it; an emptied list
                // triggers a full reload there.
                refreshBufferAndView(currentRoleInfo, mListPhotos);
                // 请求刷新
                if (mOnEventListener != null) {
                    mOnEventListener.onSelected(getSelectedCount());
                    // Appends a page from the remaining list size to refill the grid, with toasts
                    // silenced; it runs only when a listener is set.
                    new AsyncTaskGetMoreImages(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    }

    /**
     * Fetches the next page using the current list size as offset and appends it; the role is
     * captured at start, like the first-page task.
     */
    class AsyncTaskGetMoreImages extends AsyncTask<Void, Void, ThreeTuple<HttpResult, Integer, List<RolePhotoItem>>> {
        private RoleInfo mCurRoleInfo;
        private int mOffset;
        /**
         * False silences the network, error and already-loaded toasts, as used by the refill after
         * a delete.
         */
        private boolean needToast = true;

        AsyncTaskGetMoreImages(boolean needToast) {
            this.needToast = needToast;
        }

        @Override
        protected void onPreExecute() {
            mCurRoleInfo = mRoleInfo;
            mOffset = mListPhotos.size();

        }

        @Override
        protected ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> doInBackground(Void... voids) {
            return RoleService.getInstance().getPhotosWithCount(mOffset, LIMIT, mCurRoleInfo.getGbId());
        }

        @Override
        protected void onPostExecute(ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> tuple) {
            if (!ContextUtils.isFinishing(getContext())) {
                if (StringUtil.equals(mCurRoleInfo.getGbId(), mRoleInfo.getGbId())) {
                    // Stops the pull-up spinner whatever the outcome.
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    if (tuple == null) {
                        if (needToast) {
                            HttpUpDownUtil.checkAndTipsNetworkError();
                        }
                    } else if (tuple.first.resCode != Constants.RES_CODE_SUCC) {
                        if (tuple.first.resCode != Constants.RES_CODE_NO_LOGIN && needToast) {
                            ToastUtil.showToast(tuple.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    } else if (tuple.third.size() == 0 && needToast) {
                        ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {

                        // Count, cache, event and selection callback are updated only for a
                        // successful page.
                        mPhotoCount = tuple.second;
                        setCachePhotoCount(mCurRoleInfo.getGbId(), mPhotoCount);
                        EventBus.getDefault().post(new PhotoCount(mPhotoCount, mCurRoleInfo.getGbId()));
                        if (mOnEventListener != null) {
                            mOnEventListener.onSelected(getSelectedCount());
                        }
                        mListPhotos.addAll(tuple.third);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Pull-down reloads the first page; pull-up appends the next one.
     */
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            new AsyncTaskGetImages().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            new AsyncTaskGetMoreImages(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Reads mListPhotos directly at bind time, so its item count always follows whatever list is
     * current.
     */
    private class AlumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_view_photo, parent, false);
            return new AlbumViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            // Guards against a bind after the list has shrunk.
            if (position < mListPhotos.size()) {
                holder.fillView(mListPhotos.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return mListPhotos.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    /**
     * Grid cell: thumbnail, select button and a mask shown over selected photos in selection mode.
     */
    private class AlbumViewHolder extends BaseViewHolder<RolePhotoItem> {
        private ImageView ivPhoto;
        private ImageView btnSelect;
        private View layerMask;

        AlbumViewHolder(@NotNull View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            btnSelect = (ImageView) itemView.findViewById(R.id.btn_select);
            layerMask = itemView.findViewById(R.id.layer_mask);
        }

        @Override
        public void fillView(@Nullable final RolePhotoItem rolePhotoItem, final int position) {
            // The cast resolves to RelativeLayout.LayoutParams, so these views need a
            // RelativeLayout parent in the item layout; size is re-applied on each bind.
            LayoutParams ivPhotoParams = (LayoutParams) ivPhoto.getLayoutParams();
            ivPhotoParams.height = mImageSize;
            ivPhotoParams.width = mImageSize;

            LayoutParams layerMaskParams = (LayoutParams) layerMask.getLayoutParams();
            layerMaskParams.height = mImageSize;
            layerMaskParams.width = mImageSize;
            if (rolePhotoItem != null) {
                if (isSelectedStatus) {
                    btnSelect.setVisibility(VISIBLE);
                    btnSelect.setSelected(rolePhotoItem.isSelected());
                    layerMask.setVisibility(rolePhotoItem.isSelected() ? VISIBLE : GONE);
                    // Deselecting is always allowed; selecting stops at
                    // Constants.LIMIT_DELETE_PHOTO with a toast, and after any change the host
                    // gets the new count and this cell is rebound so button and mask follow the
                    // item's flag.
                    btnSelect.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnEventListener == null || mOnEventListener.canClicked()) {
                                if (btnSelect.isSelected()) {
                                    rolePhotoItem.setSelected(false);
                                } else {
                                    if (getSelectedCount() >= Constants.LIMIT_DELETE_PHOTO) {
                                        ToastUtil.showToast("每次最多选择80张哦");
                                        return;
                                    }
                                    rolePhotoItem.setSelected(true);
                                }
                                btnSelect.setSelected(btnSelect.isSelected());
                                if (mOnEventListener != null) {
                                    mOnEventListener.onSelected(getSelectedCount());
                                }
                                // Uses the position captured at bind time.
                                mAdapter.notifyItemChanged(position);
                            }
                        }
                    });
                } else {
                    btnSelect.setVisibility(GONE);
                    layerMask.setVisibility(GONE);
                }
                // Outside selection mode too, a tap hands the host the whole list, the tapped
                // index and the server total.
                ivPhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnEventListener != null) {
                            if (mOnEventListener.canClicked()) {
                                mOnEventListener.onPhotoClickListener((ArrayList<RolePhotoItem>) mListPhotos, position, mRoleInfo, mPhotoCount);
                            }
                        }
                    }
                });

                // Loads the thumbnail at quality 50, centre-cropped, with a placeholder until it
                // arrives.
                GlideImageLoader.getInstance().displayCenter(mCtx, StringUtil.getNosUrlWidthQuality(rolePhotoItem.getThumbnail(), THUMBNAIL_QUALITY), ivPhoto, R.drawable.default_wallpaper_thumb, true);
            }
        }
    }

    //////////////////// wrapperScrollView ////////////////////
    private float mYTmp = -1;

    /**
     * Each ACTION_DOWN tells the parent not to intercept, so a gesture starts inside the grid;
     * every later event re-sends the current flag, so a change made in touchHandler reaches the
     * parent on the next event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsWrapperedScrollView) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mDisallowInterceptTouchEvent = true;
            }

            getParent().requestDisallowInterceptTouchEvent(mDisallowInterceptTouchEvent);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * When touchHandler returns true this layout takes the gesture from its children, and the
     * cleared flag then lets the outer scroll view intercept the rest of the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsWrapperedScrollView) {
            boolean consumed = touchHandler(ev);
            if (consumed) {
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Applies the same drag rule to events reaching a view this listener is set on; returns false
     * when not wrapped.
     */
    OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            boolean consumed = false;
            if (mIsWrapperedScrollView) {
                consumed = touchHandler(ev);
            }
            return consumed;
        }
    };

    /**
     * Compares the current y with the ACTION_DOWN y; true means the drag should leave the grid.
     * E.g. with a slop of 16, a finger moving from y 100 to 120 is a downward drag (20 at least
     * 16), handed to the parent only if the grid is at its top and the host's scroll view is not
     * at its bottom.
     */
    private boolean touchHandler(MotionEvent ev) {
        float y = ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYTmp = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mYTmp = -1;
                break;
            case MotionEvent.ACTION_MOVE:

                // A move with no recorded down, -1, starts tracking from this move.
                if (mYTmp < 0) {
                    mYTmp = y;
                }
                if (y - mYTmp >= mTouchSlop) {
                    if (isGridViewTop()) {
                        if (mOnEventListener != null && mOnEventListener.isScrollViewBottom()) {
                            mDisallowInterceptTouchEvent = true;
                            break;
                        }
                        mDisallowInterceptTouchEvent = false;
                        return true;
                    }
                    break;
                } else if (mYTmp - y >= mTouchSlop) {
                    if (mOnEventListener == null || mOnEventListener.isScrollViewTop()) {
                        mDisallowInterceptTouchEvent = true;
                        break;
                    }
                    mDisallowInterceptTouchEvent = false;
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * True for an empty grid or when item 0 is at least partly visible.
     */
    private boolean isGridViewTop() {
        return mRecyclerView.getChildCount() == 0 || gridLayoutManager.findFirstVisibleItemPosition() == 0;
    }

    //////////////////// wrapperScrollView end ////////////////////

    //////////////////// cacheHelper ////////////////////

    private boolean isValidMapKey(Mapkey mapkey) {
        // E.g. init at 1000 ms and a key time of 0 from the file gives -1000, so the entry is
        // stale; only fetches after init are valid.
        return mapkey != null && (mapkey.getTime() - mInitTime) > 0;
    }

    /**
     * Linear scan for the first key with this role id; null when the role has no entry.
     */
    private Mapkey getMapkey(String gbId, Map<Mapkey, ?> source) {
        for (Map.Entry<Mapkey, ?> entry : source.entrySet()) {
            if (StringUtil.equals(entry.getKey().getId(), gbId)) {
                return entry.getKey();
            }
        }

        return null;
    }


}
