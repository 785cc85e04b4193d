/*
 * Shows a role's photos full screen in a swipeable pager, starting from a list, position and
 * server-side total that the caller passes in the launch Intent. As the user nears the end of the
 * loaded photos, more pages are fetched in the background and appended. In normal mode a toolbar
 * offers download, share and delete; in select mode the user marks photos instead. mListPhotos is
 * the single list that the adapter, the counters and both background tasks read, and it is changed
 * only in onPostExecute on the UI thread. Every exit goes through finish, which returns the edited
 * list to the caller.
 */
package com.netease.pangu.tysite.role;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.DownloadImageAsyncTask;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.PhotoCount;
import com.netease.pangu.tysite.role.model.RolePhotoItem;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.role.view.ViewRolePhotoDelete;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class RolePhotoActivity extends BaseActivity {
    /**
     * Page size for each background fetch: each request asks for up to 20 photos, starting at the
     * number already loaded.
     */
    private static final int LIMIT = 20;
    private static final String TAG_ROLE_START_POS = "tag_start_pos";
    private static final String TAG_TOTAL_COUNT = "tag_total_count";
    public static final String TAG_ROLE_LIST = "tag_role_list";
    public static final String TAG_ROLE_INFO = "tag_role_info";
    public static final String TAG_DELETE_PHOTO_DIRECT = "tag_delete_role_photo_direct";
    private static final String TAG_IS_SELECTED_MODE = "tag_is_selected_mode";
    private static final String DOWNLOAD_IAMGE_PREFIX = "role_";
    public static final int REQUEST_CODE_ROLE_PHOTO = 101;
    private NoScrollViewPager mViewPager;
    private ArrayList<RolePhotoItem> mListPhotos;
    private RoleInfo mRoleInfo;
    private MyPagerAdapter mAdapter;
    /**
     * One worker thread, so delete and load-more tasks run one after another and never hit the
     * server at the same time for this screen.
     */
    private Executor singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set in onPreExecute and cleared in onPostExecute of the load-more task, so page changes
     * during a fetch do not queue a second fetch with the same offset.
     */
    private boolean mIsGettingMore = false;
    private int mStartPos;
    /**
     * Total photo count reported by the caller; it can exceed mListPhotos.size() until every page
     * has been fetched, and it drops by one for each successful delete.
     */
    private int mTotalCount;
    private TextView mTvCount;
    private TextView mTvTime;
    private ViewGroup mVgBack;
    private View btnSelect;
    private View vgSelect;
    private View vgDeleteBack;
    private ViewGroup mVgDownload;
    private ViewGroup mVgShare;
    private ViewGroup mVgDelete;
    private ViewGroup mVgToolbar;
    private ViewShare mViewShare;
    private View ivDeleteBack;
    private ViewRolePhotoDelete mViewRolePhotoDelete;
    private boolean isSelectMode = false;

    /**
     * Both choices hide the confirmation view and delete the current photo. The boolean is saved
     * to preferences only if the delete succeeds, and a saved true makes later delete taps skip
     * this view.
     */
    ViewRolePhotoDelete.OnFunctionClickListener mOnPhotoDeleteListener = new ViewRolePhotoDelete.OnFunctionClickListener() {

        @Override
        public void onDeleteWithTipsClick() {
            mViewRolePhotoDelete.hide();
            new DeletePhotoAsyncTask(false).executeOnExecutor(singleExecutor);
        }

        @Override
        public void onDeleteWithNoTipsClick() {
            mViewRolePhotoDelete.hide();
            new DeletePhotoAsyncTask(true).executeOnExecutor(singleExecutor);
        }
    };
    ViewPager.OnPageChangeListener mOnPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Updates the time label, select button and "n / total" counter for the page that is
            // now shown, because none of them follow the pager on their own.
            showTime(position);
            showSelectStatus(position);
            refreshCount();
            // Prefetch rule: fetch when the new position is fewer than 3 pages from the end of the
            // loaded list and not every photo is loaded yet. Example: 20 loaded, total 45,
            // position 18 gives |20 - 18| = 2 < 3, so a fetch starts at offset 20.
            if (!mIsGettingMore && Math.abs(mListPhotos.size() - position) < 3 &&
                    mListPhotos.size() != mTotalCount) {
                new AsyncTaskGetMoreImages().executeOnExecutor(singleExecutor);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Deletes the photo that was on screen when the task was created, then removes it locally and
     * rebuilds the affected pages.
     */
    private class DeletePhotoAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        private int mCurrentShowIndex;
        private RolePhotoItem mCurrentRolePhotoItem;
        private ProgressDialog mProgressDialog;
        private boolean deleteDirect;

        DeletePhotoAsyncTask(boolean deleteDirect) {
            this.deleteDirect = deleteDirect;
            // The index is read in the constructor on the UI thread, so a swipe during the network
            // call does not change which photo is deleted.
            mCurrentShowIndex = mViewPager.getCurrentItem();
            // An index outside the list leaves the item null; doInBackground then returns null and
            // the user sees the failure toast.
            if (mListPhotos.size() > mCurrentShowIndex && mCurrentShowIndex >= 0) {
                mCurrentRolePhotoItem = mListPhotos.get(mCurrentShowIndex);
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(RolePhotoActivity.this, "", getString(R.string.deleting));
        }

        @Override
        protected HttpResult doInBackground(Void... voids) {
            return mCurrentRolePhotoItem == null ? null : RoleService.getInstance().deletePhoto(mRoleInfo.getGbId(),
                    mCurrentRolePhotoItem.getKey());
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            DialogUtils.dismissDialog(mProgressDialog);
            // A null result covers both a missing item and a failed request; the toast says which
            // only by checking whether the network is up.
            if (httpResult == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("删除失败~", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else if (httpResult.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // The choice is saved only after a successful delete, so a failed attempt does not
                // switch off the confirmation view.
                SystemContext.getInstance()
                        .getSettingPreferences().edit().putBoolean(TAG_DELETE_PHOTO_DIRECT, deleteDirect).apply();
                if (mCurrentShowIndex < mListPhotos.size()) {
                    mListPhotos.remove(mCurrentShowIndex);
                }
                // Decremented on success even if the index was out of range. The new count is
                // posted so other screens that listen for PhotoCount can update for this role id.
                mTotalCount--;
                EventBus.getDefault().post(new PhotoCount(mTotalCount, mRoleInfo.getGbId()));
                refreshCount();
                // With nothing left to show, the screen closes, and finish hands the now empty
                // list back to the caller.
                if (mListPhotos.size() == 0) {
                    finish();
                } else {
                    // The item that slid into the deleted slot is flagged so getItemPosition
                    // returns POSITION_NONE once and its page is rebuilt with the new photo. The
                    // removed item's page is dropped because its key is no longer in the list.
                    if (mListPhotos.size() > mCurrentShowIndex) {
                        (mListPhotos).get(mCurrentShowIndex).setNeedReload(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Several ids share one action: all three back views close the screen, and both select
            // views toggle the current photo's mark.
            switch (v.getId()) {
                case R.id.vg_back_top:
                case R.id.iv_delete_back:
                case R.id.vg_back:
                    finish();
                    break;
                case R.id.btn_select:
                case R.id.vg_select:
                    processCurrentSelect();
                    break;
                case R.id.vg_download:
                    SystemContext.getInstance().trackEvent("me_rolepic_down");
                    if (!FileUtils.externalMemoryAvailable()) {
                        ToastUtil.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The file name is built from the prefix and the full-size src URL, while
                    // sharing uses the preview URL. The download runs on the app's shared
                    // executor, not on singleExecutor.
                    String name = FileUtils.getImageFileName(DOWNLOAD_IAMGE_PREFIX, mListPhotos.get(mViewPager.getCurrentItem()).getSrc());
                    new DownloadImageAsyncTask(RolePhotoActivity.this, mListPhotos.get(mViewPager.getCurrentItem()).getSrc(),
                            Config.PHOTO_DOWNLOAD_PATH, name).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                case R.id.vg_share:
                    SystemContext.getInstance().trackEvent("me_rolepic_share");
                    mViewShare.show(null);
                    break;
                case R.id.vg_delete:
                    // Default false, so the confirmation view is shown until a delete succeeds
                    // from its no-tips option.
                    boolean deleteDirect = SystemContext.getInstance().getSettingPreferences().getBoolean(TAG_DELETE_PHOTO_DIRECT, false);
                    if (deleteDirect) {
                        new DeletePhotoAsyncTask(true).executeOnExecutor(singleExecutor);
                    } else {
                        mViewRolePhotoDelete.show();
                    }
                    break;
            }
        }
    };

    /**
     * Held as a field so the Glide callbacks can dismiss the same dialog that this listener
     * opened.
     */
    ProgressDialog mGetImageDialog;

    ViewShare.OnShareClickListener mOnShareClickListener = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(int shareId, Object extra) {
            // Shares the photo that is on screen when the share button is tapped. If its preview
            // bitmap cannot be loaded, it is still shared, passing a null bitmap.
            RolePhotoItem rolePhotoItem = mListPhotos.get(mViewPager.getCurrentItem());
            mGetImageDialog = DialogUtils.showProgressDialog(RolePhotoActivity.this, "", "正在加载...");
            GlideImageLoader.getInstance().getBitmap(rolePhotoItem.getPreview(), new GlideImageLoader.BitmapGetListener() {
                @Override
                public void onGetOK(Bitmap bitmap) {
                    share(shareId, bitmap);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }

                @Override
                public void onGetFail() {
                    share(shareId, null);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });
        }
    };

    /**
     * Fetches the next page of photos for the role. The result tuple holds the HTTP status, a
     * count and the new items; only the status and items are used here.
     */
    private class AsyncTaskGetMoreImages extends AsyncTask<Void, Void, ThreeTuple<HttpResult, Integer, List<RolePhotoItem>>> {
        private int mOffset;
        private RoleInfo mCurRoleInfo;

        @Override
        protected void onPreExecute() {
            mIsGettingMore = true;
            // Captures the role and the offset before the background call, so the request and the
            // later check both use the state from when the fetch began.
            mCurRoleInfo = mRoleInfo;
            mOffset = mListPhotos.size();
        }

        @Override
        protected ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> doInBackground(Void... aVoid) {
            return RoleService.getInstance().getPhotosWithCount(mOffset, LIMIT, mCurRoleInfo.getGbId());
        }

        @Override
        protected void onPostExecute(ThreeTuple<HttpResult, Integer, List<RolePhotoItem>> data) {
            // Cleared before any early return, so a discarded or failed fetch still lets the next
            // page change try again.
            mIsGettingMore = false;
            // Drops the result if the screen is closing or mRoleInfo now has a different game id,
            // so photos are not appended to another role's list.
            if (ContextUtils.isFinishing(RolePhotoActivity.this) ||
                    !StringUtil.equals(mCurRoleInfo.getGbId(), mRoleInfo.getGbId())) {
                return;
            }

            if (data == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                return;
            }

            if (data.first.resCode != Constants.RES_CODE_SUCC) {
                // A not-logged-in code fails without a toast; any other error code shows the
                // server's reason.
                if (data.first.resCode != Constants.RES_CODE_NO_LOGIN) {
                    ToastUtil.showToast(data.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                return;
            }

            // An empty page leaves the list unchanged, and the next qualifying page change will
            // request the same offset again.
            if (data.third.size() == 0) return;
            refreshCount();
            // New items are appended after the existing ones, matching the offset sent (the old
            // size), so adapter positions of loaded pages do not shift.
            mListPhotos.addAll(data.third);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the share caption from the role's player name, level, school and server. The Weibo
     * caption adds a game-name prefix that the other targets do not get.
     */
    void share(int shareId, Bitmap bitmap) {
        String text = shareId == ViewShare.SHARE_BUTTON_WEIBO
                ? String.format(Locale.CHINA, "【天谕】 我是%s，等级%d级的%s，来自%s!", mRoleInfo.getPlayerName(), mRoleInfo.getLv(), mRoleInfo.getSchoolName(), mRoleInfo.getServerName())
                : String.format(Locale.CHINA, "我是%s，等级%d级的%s，来自%s!", mRoleInfo.getPlayerName(), mRoleInfo.getLv(), mRoleInfo.getSchoolName(), mRoleInfo.getServerName());
        mViewShare.shareImage(RolePhotoActivity.this, shareId, text, 5, "1", bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_photo);
        mRoleInfo = (RoleInfo) getIntent().getSerializableExtra(TAG_ROLE_INFO);
        // This list is the adapter's backing data and is changed in place by deletes, fetches and
        // selection marks. If the caller leaves the list extra out, this is null and initView will
        // throw.
        mListPhotos = (ArrayList<RolePhotoItem>) getIntent().getSerializableExtra(TAG_ROLE_LIST);
        mStartPos = getIntent().getIntExtra(TAG_ROLE_START_POS, 0);
        mTotalCount = getIntent().getIntExtra(TAG_TOTAL_COUNT, 0);
        // Select mode is off unless the caller asks for it through the six-argument launcher.
        isSelectMode = getIntent().getBooleanExtra(TAG_IS_SELECTED_MODE, false);
        initView();
    }

    /**
     * Every way of leaving the screen ends here, so the caller always gets RESULT_OK with the
     * current list (deletions, appended pages and selection flags) and the role info.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(TAG_ROLE_LIST, mListPhotos);
        intent.putExtra(TAG_ROLE_INFO, mRoleInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Opens the viewer in normal toolbar mode.
     */
    public static void showRolePhotoActivity(Activity activity, ArrayList<RolePhotoItem> list, int pos, RoleInfo roleInfo,
                                             int totalCount) {
        showRolePhotoActivity(activity, list, pos, roleInfo, totalCount, false);
    }

    /**
     * Starts the viewer for a result with REQUEST_CODE_ROLE_PHOTO. The caller reads the edited
     * list back from TAG_ROLE_LIST in its result handler.
     */
    public static void showRolePhotoActivity(Activity activity, ArrayList<RolePhotoItem> list, int pos, RoleInfo roleInfo,
                                             int totalCount, boolean selectPhotoMode) {
        Intent intent = new Intent(activity, RolePhotoActivity.class);
        intent.putExtra(TAG_ROLE_INFO, roleInfo);
        intent.putExtra(TAG_ROLE_LIST, list);
        intent.putExtra(TAG_ROLE_START_POS, pos);
        intent.putExtra(TAG_TOTAL_COUNT, totalCount);
        intent.putExtra(TAG_IS_SELECTED_MODE, selectPhotoMode);
        activity.startActivityForResult(intent, REQUEST_CODE_ROLE_PHOTO);
    }

    private void initView() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_poster);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mVgBack = (ViewGroup) findViewById(R.id.vg_back);
        btnSelect = findViewById(R.id.btn_select);
        vgSelect = findViewById(R.id.vg_select);
        vgDeleteBack = findViewById(R.id.vg_back_top);
        mVgDownload = (ViewGroup) findViewById(R.id.vg_download);
        mVgShare = (ViewGroup) findViewById(R.id.vg_share);
        mVgDelete = (ViewGroup) findViewById(R.id.vg_delete);
        mVgToolbar = (ViewGroup) findViewById(R.id.rl_tools);
        mViewShare = (ViewShare) findViewById(R.id.view_share);
        ivDeleteBack = findViewById(R.id.iv_delete_back);
        mViewRolePhotoDelete = (ViewRolePhotoDelete) findViewById(R.id.view_photo_delete);
        // The delete view routes its two buttons to mOnPhotoDeleteListener, which starts the
        // delete task.
        mViewRolePhotoDelete.setOnPhotoDeleteClickListener(mOnPhotoDeleteListener);

        // Only the remaining share targets appear; the grid is then resized for them with
        // resetNumColumns.
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_QZONE);
        mViewShare.resetNumColumns(4, 1);

        ivDeleteBack.setOnClickListener(mOnClickListener);
        vgDeleteBack.setOnClickListener(mOnClickListener);
        mVgBack.setOnClickListener(mOnClickListener);
        btnSelect.setOnClickListener(mOnClickListener);
        vgSelect.setOnClickListener(mOnClickListener);
        mVgDownload.setOnClickListener(mOnClickListener);
        mVgShare.setOnClickListener(mOnClickListener);
        mVgDelete.setOnClickListener(mOnClickListener);
        mViewShare.setOnShareClickListener(mOnShareClickListener);

        // The adapter is set before setCurrentItem so the start position exists in the pager. The
        // page-change listener is attached only after the jump, so the first page does not go
        // through onPageSelected. That is why the manual calls at the end of this method are
        // needed.
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(mStartPos);
        mViewPager.setOnPageChangeListener(mOnPagerChangeListener);

        // Select mode replaces the bottom toolbar with the select button and a top back bar;
        // normal mode does the reverse.
        if (isSelectMode) {
            ivDeleteBack.setVisibility(View.VISIBLE);
            vgDeleteBack.setVisibility(View.VISIBLE);
            mVgToolbar.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
            vgSelect.setVisibility(View.VISIBLE);
        } else {
            mVgToolbar.setVisibility(View.VISIBLE);
            ivDeleteBack.setVisibility(View.GONE);
            vgDeleteBack.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
            vgSelect.setVisibility(View.GONE);
        }

        // These calls do for the first page what onPageSelected does for later pages.
        checkAndGetMore();
        refreshCount();

        showTime(mViewPager.getCurrentItem());
        initCurrentSelect();
    }

    /**
     * Fetches only when the viewer opens on the last loaded photo and more remain. Example: 20
     * loaded, total 45: a start position of 19 fetches, while 18 waits for the next swipe.
     */
    private void checkAndGetMore() {
        if (mStartPos != mListPhotos.size() - 1 || mListPhotos.size() == mTotalCount) return;
        new AsyncTaskGetMoreImages().executeOnExecutor(singleExecutor);
    }

    private void refreshCount() {
        // One-based position over the server total. For example, the first of 45 photos shows "1 /
        // 45", even when only 20 are loaded.
        mTvCount.setText(String.format(Locale.CHINA, "%1$d / %2$d", mViewPager.getCurrentItem() + 1, mTotalCount));
    }

    /**
     * Counts only the photos loaded into this screen, not mTotalCount.
     */
    public int getTotalCount() {
        return mListPhotos == null ? 0 : mListPhotos.size();
    }

    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Linear scan that matches by key, so a page counts as present if any loaded item has the
         * same key, even when it is a different object.
         */
        private boolean isRolePhotoItemExist(RolePhotoItem rolePhotoItem) {
            boolean isExist = false;
            for (int i = 0; i < mListPhotos.size(); i++) {
                if (StringUtil.equals(rolePhotoItem.getKey(), mListPhotos.get(i).getKey())) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and re-create that page on
         * notifyDataSetChanged. This happens when the page's photo was deleted, or, just once,
         * when it was flagged for reload because the flag is cleared here. Other pages keep the
         * PagerAdapter default of POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object != null) {
                // Every page object is the root view from instantiateItem, whose tag is always a
                // ViewItem, so the cast holds.
                ViewItem viewItem = (ViewItem) (((View) object).getTag());
                if (!isRolePhotoItemExist(viewItem.rpi)) {
                    return POSITION_NONE;
                }
                if (viewItem.rpi.isNeedReload()) {
                    viewItem.rpi.setNeedReload(false);
                    return POSITION_NONE;
                }
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return mListPhotos == null ? 0 : mListPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Inflates one full-screen page for the photo at this position, wires tap and image-load
         * callbacks, and adds it to the container. The returned view is also the key object, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = LayoutInflater.from(RolePhotoActivity.this).inflate(R.layout.view_role_photo_item,
                    container, false);

            final ViewItem viewItem = new ViewItem();
            viewItem.mVgLoading = (ViewGroup) view.findViewById(R.id.ll_loading);
            viewItem.mVgLoadFail = (ViewGroup) view.findViewById(R.id.ll_loadfail);
            viewItem.imageview = (ImageViewTouch) view.findViewById(R.id.iv_photo);
            viewItem.rpi = mListPhotos.get(position);
            // The ViewItem is tagged on the image view for the loader callbacks, which get only
            // the ImageView, and on the root view for getItemPosition, which gets only the page
            // object.
            viewItem.imageview.setTag(R.id.tag_role_photo, viewItem);
            view.setTag(viewItem);
            view.setId(position);

            viewItem.imageview.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // A single tap toggles the overlay controls with INVISIBLE, so the layout does not
            // jump. In select mode it toggles the time and top back bar; otherwise it toggles the
            // toolbar and time.
            viewItem.imageview.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                @Override
                public void onSingleTapConfirmed() {
                    if (isSelectMode) {
                        if (mTvTime.getVisibility() == View.VISIBLE) {
                            mTvTime.setVisibility(View.INVISIBLE);
                            ivDeleteBack.setVisibility(View.INVISIBLE);
                            vgDeleteBack.setVisibility(View.INVISIBLE);
                        } else {
                            mTvTime.setVisibility(View.VISIBLE);
                            ivDeleteBack.setVisibility(View.VISIBLE);
                            vgDeleteBack.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mVgToolbar.getVisibility() == View.VISIBLE) {
                            mVgToolbar.setVisibility(View.INVISIBLE);
                            mTvTime.setVisibility(View.INVISIBLE);
                        } else {
                            mVgToolbar.setVisibility(View.VISIBLE);
                            mTvTime.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Loads the preview URL, not the full src. Each callback finds its page through the
            // image view's tag, so it updates the loading and failure views of the page it belongs
            // to.
            GlideImageLoader.getInstance().displayWithListener(RolePhotoActivity.this, viewItem.rpi.getPreview(),
                    viewItem.imageview, 0, true, new GlideImageLoader.LoadListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                            if (view != null) {
                                ViewItem item = (ViewItem) view.getTag(R.id.tag_role_photo);
                                item.mVgLoading.setVisibility(View.GONE);
                                item.mVgLoadFail.setVisibility(View.GONE);
                                // The loaded bitmap is set on the zoomable view directly by this
                                // callback.
                                item.imageview.setImageBitmap(loadedImage, null, 1, 5);
                            }
                        }


                        @Override
                        public void onLoadingFailed(String imageUri, ImageView view) {
                            // A failure is handled the same as a cancel: the spinner is hidden and
                            // the failure view is shown.
                            onLoadingCancelled(imageUri, view);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, ImageView view) {
                            ViewItem item = (ViewItem) view.getTag(R.id.tag_role_photo);
                            item.mVgLoading.setVisibility(View.VISIBLE);
                            item.mVgLoadFail.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, ImageView view) {
                            if (view != null) {
                                ViewItem item = (ViewItem) view.getTag(R.id.tag_role_photo);
                                item.mVgLoading.setVisibility(View.GONE);
                                item.mVgLoadFail.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is removed from the container when the pager drops it, either for paging
            // or because getItemPosition returned POSITION_NONE.
            container.removeView((View) object);
        }
    }

    /**
     * Per-page holder linking a page's views to the photo item it shows.
     */
    private class ViewItem {
        ImageViewTouch imageview;
        ViewGroup mVgLoading;
        ViewGroup mVgLoadFail;
        RolePhotoItem rpi;
    }

    /**
     * The bounds check skips the update for an index past the loaded list. Timestamps are stored
     * in seconds and scaled by 1000 to milliseconds before formatting.
     */
    private void showTime(int index) {
        if (mListPhotos.size() > index) {
            long timeStamp = mListPhotos.get(index).getTimeStamp();
            mTvTime.setText(StringUtil.getReadableTime(timeStamp * 1000L));
        }
    }

    /**
     * Shows the stored mark of the photo now on screen; the flag lives on the item, so it survives
     * swiping away and back.
     */
    private void showSelectStatus(int index) {
        if (mListPhotos.size() > index) {
            boolean isSelected = mListPhotos.get(index).isSelected();
            btnSelect.setSelected(isSelected);
        }
    }

    private void initCurrentSelect() {
        int index = mViewPager.getCurrentItem();
        if (index < mListPhotos.size()) {
            btnSelect.setSelected(mListPhotos.get(index).isSelected());
        }
    }

    /**
     * Counts marks across every loaded photo, not just visible pages, so the selection cap applies
     * to the whole list.
     */
    private int getSelectedCount() {
        int selectedCount = 0;
        if (mListPhotos != null) {
            for (RolePhotoItem rolePhotoItem : mListPhotos) {
                if (rolePhotoItem.isSelected()) ++selectedCount;
            }
        }
        return selectedCount;
    }

    /**
     * Unmarking is always allowed. Marking is refused when the count already reaches
     * Constants.LIMIT_DELETE_PHOTO. The button state is then copied to the current item, and
     * finish returns it with the list.
     */
    private void processCurrentSelect() {
        if (btnSelect.isSelected()) {
            btnSelect.setSelected(false);
        } else {
            int curTotalCount = getSelectedCount();
            if (curTotalCount >= Constants.LIMIT_DELETE_PHOTO) {
                // at most 80 photos can be selected at once
                ToastUtil.showToast("每次最多选择80张哦");
                return;
            }
            btnSelect.setSelected(true);
        }
        int index = mViewPager.getCurrentItem();
        if (index < mListPhotos.size()) {
            mListPhotos.get(index).setSelected(btnSelect.isSelected());
        }
    }
}
