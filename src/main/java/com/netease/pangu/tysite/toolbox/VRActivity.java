/*
 * Shows a list of VR videos, lets the user download each one, and plays or deletes the downloaded
 * ones. On start, a list saved on disk is shown at once if there is one, and a background request
 * then replaces it; with no saved list, a loading view is shown until the request ends. Every
 * successful fetch is written back to the disk cache. The activity registers a listener with the
 * shared download manager so that progress and completion redraw the rows. Row clicks check the
 * screen size, then play, download or cancel depending on the item's download state.
 */
package com.netease.pangu.tysite.toolbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.service.CommonHttpService;
import com.netease.pangu.tysite.common.view.DashCircleProgress;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.mediaplay.VRDlndManager;
import com.netease.pangu.tysite.toolbox.model.VRInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class VRActivity extends ActionBarActivity {
    /**
     * Appended to the app's internal cache path to form the cache directory; the list is
     * serialized into the file named below.
     */
    public static final String VRVIDEO_FILE_PATH = "/TY/vrVideos";
    public static final String VRVIDEO_FILE_NAME = "vrVideos.data";
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRcvVrs;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerAdapter mAdapter;
    private ViewGroup mVgLoading;
    private ViewGroup mVgLoadFail;
    private ImageButton mBtnRefresh;

    /**
     * Backs the adapter and is replaced wholesale, either from the disk cache or by a fetch
     * result, so handlers look items up here by index when clicked.
     */
    private List<VRInfo> mListVrs = new ArrayList<VRInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr);
        initActionBar(getString(R.string.toolbox_toolname_vr), new int[0], new int[0]);
        initView();
    }

    private void initView() {
        // Refreshes the manager's record of finished downloads before any row is bound, so rows
        // show the right state.
        VRDlndManager.getInstance().refreshDownloadedFileList();
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mVgLoading = (ViewGroup) findViewById(R.id.vg_loading);
        mVgLoadFail = (ViewGroup) findViewById(R.id.vg_load_fail);
        mBtnRefresh = (ImageButton) findViewById(R.id.ivBtnRefresh);
        mRcvVrs = (RecyclerView) findViewById(R.id.rcv_vr);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRcvVrs.setLayoutManager(mLinearLayoutManager);
        mAdapter = new RecyclerAdapter();
        mRcvVrs.setAdapter(mAdapter);

        // With a cached list, the cached rows are shown and refreshed quietly (no loading view).
        // Without one, the task swaps in the full-screen loading view.
        if (readFromDiscCache()) {
            showViewOK();
            new GetVRAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else {
            mSwipeRefresh.setRefreshing(true);
            new GetVRAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached from the load-fail view; it shows the loading view again so a second
                // failure lands back on the fail view.
                new GetVRAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the current rows on screen; a failed fetch here only shows
                // a toast and leaves the list unchanged.
                new GetVRAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        // Added here and removed in onDestroy; the two must stay paired so the manager stops
        // calling back into this finished activity.
        VRDlndManager.getInstance().addDownloadListener(mVrDownloadListener);
    }

    @Override
    protected void onDestroy() {
        VRDlndManager.getInstance().removeDownloadListener(mVrDownloadListener);
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        // A finished fling is handled exactly like the action-bar back button and reported as
        // consumed.
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    /**
     * Fetches the list off the main thread on the app's shared executor. The result is applied on
     * the main thread.
     */
    private class GetVRAsyncTask extends AsyncTask<Void, Void, List<VRInfo>> {
        /**
         * True for the first load without cache and for the retry button. It decides whether the
         * loading view is shown and whether a failure switches to the fail view.
         */
        private boolean mShowLoading;

        GetVRAsyncTask(boolean showLoading) {
            this.mShowLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            if (mShowLoading) {
                showViewLoading();
            }
        }

        @Override
        protected List<VRInfo> doInBackground(Void... params) {
            // A null result is treated as failure; any non-null list, even an empty one, counts as
            // success.
            return CommonHttpService.getInstance().getVRList();
        }

        @Override
        protected void onPostExecute(List<VRInfo> vrInfos) {
            // Cleared in every case so the pull-to-refresh spinner never stays on after the
            // request ends.
            mSwipeRefresh.setRefreshing(false);
            if (vrInfos == null) {
                // Quiet refreshes keep whatever is on screen, so a cached list survives a failed
                // refresh.
                if (mShowLoading) {
                    showViewLoadFail();
                }

                // The toast tells a missing connection apart from a server or parse failure, so
                // the user sees why it failed.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("获取VR视频失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                showViewOK();
                // The new list is saved before the adapter is told, so the cache always matches
                // what is displayed after a successful fetch.
                mListVrs = vrInfos;
                saveToDiscCache();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * These three helpers each set all four views, so exactly one of loading, fail, or list
     * content is visible at a time.
     */
    private void showViewLoading() {
        mSwipeRefresh.setVisibility(View.GONE);
        mVgLoading.setVisibility(View.VISIBLE);
        mVgLoadFail.setVisibility(View.GONE);
        mRcvVrs.setVisibility(View.GONE);
    }

    private void showViewLoadFail() {
        mSwipeRefresh.setVisibility(View.GONE);
        mVgLoading.setVisibility(View.GONE);
        mVgLoadFail.setVisibility(View.VISIBLE);
        mRcvVrs.setVisibility(View.GONE);
    }

    private void showViewOK() {
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mVgLoading.setVisibility(View.GONE);
        mVgLoadFail.setVisibility(View.GONE);
        mRcvVrs.setVisibility(View.VISIBLE);
    }

    /**
     * Row 0 is a title header, and data rows are shifted by one. For example, a list of 3 videos
     * gives 4 rows, and row 2 shows list index 1.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private final static int VIEW_TYPE_NORMAL = 1;
        private final static int VIEW_TYPE_HEAD = 2;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEAD : VIEW_TYPE_NORMAL;
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerAdapter.ViewHolder holder = null;
            if (viewType == VIEW_TYPE_HEAD) {
                // Both layouts are inflated without a parent. The holder then sets the size
                // itself: the header gets RecyclerView layout params, and data rows get a fixed
                // image height.
                View root = LayoutInflater.from(VRActivity.this).inflate(R.layout.view_vr_title_item, null);
                holder = new RecyclerAdapter.ViewHolder(root, viewType);
            } else {
                View root = LayoutInflater.from(VRActivity.this).inflate(R.layout.view_vr_item, null);
                holder = new RecyclerAdapter.ViewHolder(root, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.ViewHolder viewHolder, int position) {
            if (position != 0) {
                // The index is stored on the holder because click listeners read it at click time.
                // A recycled holder therefore always acts on the item it currently shows.
                viewHolder.index = position - 1;
                final VRInfo item = mListVrs.get(viewHolder.index);
                GlideImageLoader.getInstance().display(VRActivity.this, item.getPosterUrl(),
                        viewHolder.ivImage, R.drawable.default_video_bg, true);
                viewHolder.tvName.setText(item.getVideoName());
                viewHolder.tvSize.setText("(" + item.getVideoSize() + ")");

                // A finished download takes priority over an in-progress one. The three branches
                // each set all seven state views, because recycled holders carry visibility from
                // their previous item.
                if (VRDlndManager.getInstance().isDownloadOK(item)) {
                    viewHolder.ivDownload.setVisibility(View.GONE);
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.tvPercent.setVisibility(View.GONE);
                    viewHolder.tvDownloading.setVisibility(View.GONE);
                    viewHolder.mVgDelete.setVisibility(View.VISIBLE);
                    viewHolder.ivCover.setVisibility(View.GONE);
                } else if (VRDlndManager.getInstance().isInDownloading(item)) {
                    viewHolder.ivDownload.setVisibility(View.GONE);
                    viewHolder.ivPlay.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    viewHolder.tvPercent.setVisibility(View.VISIBLE);
                    viewHolder.tvDownloading.setVisibility(View.VISIBLE);
                    viewHolder.mVgDelete.setVisibility(View.GONE);
                    viewHolder.ivCover.setVisibility(View.VISIBLE);

                    // The percent drives both the circular progress, initialised with a maximum of
                    // 100, and the text label.
                    int percent = VRDlndManager.getInstance().getDownloadPercent(item);
                    viewHolder.progress.setValue(percent);
                    viewHolder.tvPercent.setText(percent + "%");
                } else {
                    viewHolder.ivDownload.setVisibility(View.VISIBLE);
                    viewHolder.ivPlay.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    viewHolder.tvPercent.setVisibility(View.GONE);
                    viewHolder.tvDownloading.setVisibility(View.GONE);
                    viewHolder.mVgDelete.setVisibility(View.GONE);
                    viewHolder.ivCover.setVisibility(View.VISIBLE);
                }
            } else {
                // Marks the header so both click listeners ignore it.
                viewHolder.index = -1;
            }
        }

        @Override
        public int getItemCount() {
            // Always at least 1, so the header shows even when the list is empty.
            return mListVrs.size() + 1;
        }

        /**
         * One holder type serves both row kinds; for the header, only index is used and every view
         * field stays null.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivImage;
            private ImageView ivCover;
            private ImageView ivDownload;
            private ImageView ivPlay;
            private DashCircleProgress progress;
            private TextView tvPercent;
            private TextView tvDownloading;
            private TextView tvName;
            private TextView tvSize;
            private ViewGroup mVgDelete;
            /**
             * Position in mListVrs, or -1 for the header; set on each bind.
             */
            private int index;

            public ViewHolder(View root, int viewType) {
                super(root);
                if (viewType == VIEW_TYPE_NORMAL) {
                    ivImage = (ImageView) root.findViewById(R.id.iv_image);
                    ivCover = (ImageView) root.findViewById(R.id.iv_cover);
                    ivDownload = (ImageView) root.findViewById(R.id.iv_download);
                    ivPlay = (ImageView) root.findViewById(R.id.iv_play);
                    progress = (DashCircleProgress) root.findViewById(R.id.progress_downloading);
                    tvPercent = (TextView) root.findViewById(R.id.tv_percent);
                    tvDownloading = (TextView) root.findViewById(R.id.tv_downloading);
                    tvName = (TextView) root.findViewById(R.id.tv_name);
                    tvSize = (TextView) root.findViewById(R.id.tv_size);
                    mVgDelete = (ViewGroup) root.findViewById(R.id.vg_delete_area);
                    progress.init(UIUtil.getDimenPixel(R.dimen.vr_progress_dash_width),
                            UIUtil.getDimenPixel(R.dimen.vr_progress_dash_space),
                            UIUtil.getDimenPixel(R.dimen.vr_progress_stroke_width),
                            UIUtil.getColor(R.color.common_gold_color),
                            UIUtil.getColor(R.color.vr_progress_back_color), 100);

                    ViewGroup image = (ViewGroup) root.findViewById(R.id.vg_image_area);
                    // The holder itself is the tag on the image area and delete area. A single
                    // shared listener per action can then find the row's current index.
                    image.setTag(this);
                    mVgDelete.setTag(this);

                    image.setOnClickListener(mOnImageAreaClick);
                    mVgDelete.setOnClickListener(mOnDeleteClick);
                    int padding = getResources().getDimensionPixelOffset(R.dimen.vr_item_padding) * 2;
                    // Poster width is the screen width minus padding on both sides. For example,
                    // 1080 px wide with 16 px padding gives 1048, and 1048 × 0.4395973154362416
                    // truncates to 460 px high for both the image and its cover.
                    int width = SystemContext.getInstance().getSystemMetric().widthPixels - padding;
                    // poster aspect ratio (height / width)
                    int imageHeight = (int) (width * 0.4395973154362416);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                    params.height = imageHeight;
                    ivImage.setLayoutParams(params);
                    ivCover.setLayoutParams(params);
                } else {
                    // The header fills the row width and wraps its height, replacing the missing
                    // params left by inflating without a parent.
                    root.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        /**
         * Handles a tap on a data row's poster. Playing or downloading is allowed only on screens
         * at least 1280 high and 720 wide; smaller screens get a tips dialog.
         */
        View.OnClickListener mOnImageAreaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder.index >= 0) {
                    DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
                    int width = dm.widthPixels;
                    // The navigation bar height is added to the reported height. For example, 1200
                    // + 80 = 1280 passes the height check.
                    int height = dm.heightPixels + SystemContext.getInstance().getNavigationBarHeight();
                    if (height >= 1280 && width >= 720) {
                        final VRInfo item = mListVrs.get(holder.index);
                        // A downloaded item opens a mode-choice dialog. Either choice starts the
                        // player with the same file path and name, and the two differ only in the
                        // play-mode extra.
                        if (VRDlndManager.getInstance().isDownloadOK(item)) {
                            View choiceView = LayoutInflater.from(VRActivity.this).inflate(R.layout.view_vr_choice_mode,
                                    null);
                            final AlertDialog vrChoiceDialog = new AlertDialog.Builder(VRActivity.this,
                                    R.style.Theme_Dialog)
                                    .setView(choiceView).create();
                            vrChoiceDialog.setCanceledOnTouchOutside(true);
                            vrChoiceDialog.show();
                            // The choice layout was inflated here before the dialog was built, so
                            // its children can be found and wired after show().
                            ViewGroup vgMulti = (ViewGroup) choiceView.findViewById(R.id.vg_mode_eye);
                            ViewGroup vgThree = (ViewGroup) choiceView.findViewById(R.id.vg_mode_glass);
                            vgMulti.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent play = new Intent(VRActivity.this, VRPlayerActivity.class);
                                    play.putExtra("tag_play_mode", VRPlayerActivity.VR_PLAY_MODE_EYE);
                                    // The local file path comes from the download manager, not the
                                    // item's URL, so playback runs from the downloaded copy.
                                    play.putExtra("tag_file_path",
                                            VRDlndManager.getInstance().getFileFullPath(item));
                                    play.putExtra("tag_video_name", item.getVideoName());
                                    VRActivity.this.startActivity(play);
                                    vrChoiceDialog.dismiss();
                                }
                            });

                            vgThree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent play = new Intent(VRActivity.this, VRPlayerActivity.class);
                                    play.putExtra("tag_play_mode", VRPlayerActivity.VR_PLAY_MODE_GLASS);
                                    play.putExtra("tag_file_path",
                                            VRDlndManager.getInstance().getFileFullPath(item));
                                    play.putExtra("tag_video_name", item.getVideoName());
                                    VRActivity.this.startActivity(play);
                                    vrChoiceDialog.dismiss();
                                }
                            });
                        } else {
                            // A download in progress is only cancelled after confirmation; the
                            // null second listener means the other button does nothing extra.
                            if (VRDlndManager.getInstance().isInDownloading(item)) {
                                DialogUtils.showChoiceDialog(VRActivity.this, false, "",
                                        getString(R.string.vr_tips_cancel_download), "确定取消",
                                        getString(R.string.go_on_download), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                VRDlndManager.getInstance().cancelDownload(item);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }, null);
                            } else if (HttpUpDownUtil.isAtMobileDataConnection(VRActivity.this)) {
                                // On mobile data, the video size is put into the warning text and
                                // the download starts only after confirmation. On other
                                // connections it starts at once.
                                String tips = String.format(getString(R.string.vr_tips_mobile_network), item.getVideoSize());
                                DialogUtils.showChoiceDialog(VRActivity.this, false, "", tips,
                                        getString(R.string.go_on_download), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                VRDlndManager.getInstance().addDownloadTask(item);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }, null);
                            } else {
                                VRDlndManager.getInstance().addDownloadTask(item);
                                // Each state change redraws all rows so the tapped row switches to
                                // its downloading or idle look.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        DialogUtils.showTipsDialog(VRActivity.this, false, "",
                                getString(R.string.vr_tips_only_1280x720), getString(R.string.iknow));
                    }
                }
            }
        };

        View.OnClickListener mOnDeleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // Only data rows are handled; the header's -1 index returns early.
                if (holder.index < 0) {
                    return;
                }

                final VRInfo item = mListVrs.get(holder.index);
                DialogUtils.showChoiceDialog(VRActivity.this, false, "", getString(R.string.vr_tips_delete_video), "确定删除",
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The state is checked again when the user confirms, because the
                                // file's state may have changed while the dialog was open.
                                if (VRDlndManager.getInstance().isDownloadOK(item)) {
                                    VRDlndManager.getInstance().deleteVRFile(item);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }, null);
            }
        };
    }

    /**
     * Returns true only when a saved list was read. The field is replaced only in that case, so on
     * false the initial empty list stays in place.
     */
    private boolean readFromDiscCache() {
        Object obj = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath()
                + VRVIDEO_FILE_PATH, VRVIDEO_FILE_NAME);
        if (obj == null) {
            return false;
        }
        mListVrs = (List<VRInfo>) obj;
        if (mListVrs == null) {
            mListVrs = new ArrayList<VRInfo>();
            return false;
        }
        return true;
    }

    private void saveToDiscCache() {
        // Overwrites the whole cached list each time; it is called only after a successful fetch.
        FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath()
                + VRVIDEO_FILE_PATH, VRVIDEO_FILE_NAME, mListVrs);
    }

    /**
     * Receives download events from the shared manager; rows are redrawn through
     * notifyDataSetChanged.
     */
    VRDlndManager.VRDownloadListener mVrDownloadListener = new VRDlndManager.VRDownloadListener() {
        @Override
        public void onProgressChange(VRInfo item, int length, int total, int percent) {
            // Progress events can arrive often, so a redraw happens only when the item's row is on
            // screen.
            int first = mLinearLayoutManager.findFirstVisibleItemPosition();
            int end = mLinearLayoutManager.findLastVisibleItemPosition();
            int index = getVideoIndex(item);
            // The list index is shifted by one to get the row position. An item not in the list
            // gives -1, which maps to the header row 0, so it triggers a redraw only while the
            // header is visible.
            if (index + 1 >= first && index + 1 <= end) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadOver(VRInfo item, boolean bSuccess) {
            // The list is redrawn on both success and failure so the row leaves its downloading
            // state; only failure adds a dialog.
            mAdapter.notifyDataSetChanged();
            if (!bSuccess) {
                DialogUtils.showTipsDialog(VRActivity.this, true,
                        getString(R.string.vr_download_fail_title),
                        getString(R.string.vr_download_fail_desp), getString(R.string.iknow));
            }
        }

        // Items are matched by video URL, not by object identity. The manager's item and the
        // listed item may therefore be different instances, such as a list reloaded from cache or
        // from the server.
        private int getVideoIndex(VRInfo item) {
            for (int i = 0; i < mListVrs.size(); i++) {
                if (StringUtil.equals(item.getVideoUrl(), mListVrs.get(i).getVideoUrl())) {
                    return i;
                }
            }

            return -1;
        }
    };
}
