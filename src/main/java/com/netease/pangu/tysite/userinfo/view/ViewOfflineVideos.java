/*
 * Shows the offline video list: strategy and CG downloads merged newest first, each row with its
 * download status, plus a line giving the space the videos use and the free disk space. init must
 * run once before anything else, since it inflates the layout, builds the adapter and registers
 * mDlndStateListener with VideoDlndManager. onActivityResume reloads the list through
 * mergeVideoLists and refreshView. After that, download callbacks redraw only the rows on screen,
 * without a full adapter refresh. mListVideos is shared by the adapter, the click handlers and the
 * download listener. The row index is the only link between a list row and its VideoDlndInfo.
 * destroy removes the listener again.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.VideoActivity;
import com.netease.pangu.tysite.common.view.ViewNothing;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.mediaplay.VideoDlndManager;
import com.netease.pangu.tysite.toolbox.model.VideoDlndInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 离线视频界面
 */
public class ViewOfflineVideos extends RelativeLayout {
    /**
     * Preference key that becomes true once the user has dismissed the guide overlay;
     * checkTipsVisible reads it and the guide's click handler writes it.
     */
    private static final String TIPS_OFFLINE_VIDEO = "tips_offline_video";
    private Context mCtx;

    /**
     * Replaced by refreshView with the list from mergeVideoLists, so rows removed after a delete
     * come out of this merged copy and not out of the manager's own lists.
     */
    private List<VideoDlndInfo> mListVideos = new ArrayList<VideoDlndInfo>();
    private TextView mTvSpace;
    private ListView mLvVideos;
    private VideoAdapter mAdapter;
    private ViewNothing mViewNothing;
    private ViewGroup mVgSpaceArea;
    private boolean mIsInited;

    /**************************
     * 视频下载相关处理
     **********************************/
    VideoDlndManager.DlndStateListener mDlndStateListener = new VideoDlndManager.DlndStateListener() {// 供每行显示一个下载进度

        @Override
        public void onStart(VideoDlndInfo dlndInfo) {
            // A row that is not on screen is skipped; getView redraws it from the same
            // VideoDlndInfo when it scrolls into view.
            View viewItem = getDlndView(dlndInfo);
            if(viewItem != null) {// 若是控件在屏幕内，即刷新
                refreshVideoViewItem(viewItem, dlndInfo);
                refreshSpaceDisplay();// 展示总共占用空间
            }
        }

        @Override
        public void onProgressChange(VideoDlndInfo dlndInfo, int dlndedSize, int totalSize, int percent) {
            View viewItem = getDlndView(dlndInfo);
            if(viewItem != null) {// 若是控件在屏幕内，即刷新
                refreshVideoViewItem(viewItem, dlndInfo);
                refreshSpaceDisplay();// 展示总共占用空间
            }
        }

        @Override
        public void onEnd(VideoDlndInfo dlndInfo) {
            View viewItem = getDlndView(dlndInfo);
            if(viewItem != null) {// 若是控件在屏幕内，即刷新
                refreshVideoViewItem(viewItem, dlndInfo);
                refreshSpaceDisplay();// 展示总共占用空间
            }
        }

        // Maps a download to its row view. indexOf finds the list position, and subtracting the
        // first visible position gives the child index. Example: the item at position 7 with first
        // visible 5 is child 2. Rows above the screen give a negative offset and are filtered out.
        // getChildAt returns null for rows below the last visible child, so callers always
        // null-check.
        private View getDlndView(VideoDlndInfo dlndInfo) {
            View viewItem = null;
            int position = mListVideos.indexOf(dlndInfo);
            if(position >= 0) {// 若是控件在屏幕内，即刷新
                final int firstVisiblePosition = mLvVideos.getFirstVisiblePosition();

                if (position >= firstVisiblePosition) {// 已看见，在可视区刷新
                    viewItem = mLvVideos.getChildAt(position - firstVisiblePosition);
                }
            }
            return viewItem;
        }

        @Override
        public void onCancelOver(VideoDlndInfo videoDlndInfo) {
            // The row is not redrawn here; only the total-size line changes, because cancelling
            // frees the space the partial file used.
            refreshSpaceDisplay();// 展示总共占用空间
        }
    };
    /*********************************************************************************/

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer added in init is one position past the data, so clicks on it give
            // position == size and are ignored here.
            if(position < mListVideos.size()) {
                final VideoDlndInfo vdi = mListVideos.get(position);
                // States 1, 2 and 3 (downloading, queued, stopped, going by the row labels in
                // refreshVideoViewItem) have no complete local file, so the low-quality online
                // stream of the original URL is played. Over mobile data this happens only after
                // the user confirms.
                if(vdi.getDlndState() == 3 || vdi.getDlndState() == 2
                        || vdi.getDlndState() == 1) 
                {// 未下载完成时，判断网络情况后在线播放
                    if(!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
                        ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    else if(HttpUpDownUtil.isAtMobileDataConnection(mCtx)) {
                        DialogUtils.showChoiceDialog(mCtx, true, mCtx.getString(R.string.friendly_tips), mCtx.getString(R.string.tips_4g_show_video), mCtx.getString(R.string.go_on_play), mCtx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {// 确认4G播放
                                VideoActivity.show(mCtx, VideoActivity.getLowQualityVideo(vdi.getOriginalVideoUrl()), vdi);
                            }
                        }, null);
                    }else {
                        VideoActivity.show(mCtx, VideoActivity.getLowQualityVideo(vdi.getOriginalVideoUrl()), vdi);
                    }
                }else if(vdi.getDlndState() == 4) {
                    // State 4 is a finished download; getVideoUrl is passed in place of the online
                    // URL, and no network check is made.
                    VideoActivity.show(mCtx, vdi.getVideoUrl(), vdi);// 直接播放已下载的本地视频
                }
            }
        }
    };

    AdapterView.OnItemLongClickListener mOnItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(position < mListVideos.size()) {
                VideoDlndInfo vdi = mListVideos.get(position);
                deleteVideoItem(vdi);
            }
            return true;
        }
    };

    /**
     * 长按删除
     */
    View.OnLongClickListener mOnShadowLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The position was stored as an Integer tag on the shadow view in getView, which
            // re-tags recycled rows on every bind, so the tag always matches the row now shown.
            final int position = (Integer) v.getTag();
            VideoDlndInfo vdi = mListVideos.get(position);
            deleteVideoItem(vdi);
            return true;
        }
    };

    /**
     * 视频蒙板区域点击：已停止时恢复下载，下载中时可取消下载
     */
    View.OnClickListener mOnShadowClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            final VideoDlndInfo vdi = mListVideos.get(position);
            // A tap on the shadow of a queued row (state 2) matches neither branch and does
            // nothing; finished rows hide the shadow as INVISIBLE, so it takes no touches and the
            // tap goes to the row's item click.
            if (vdi.getDlndState() == 3) {// 已停止状态
                // 已停止状态的，点击后判断网络，再加入下载队列

                if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
                    ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else if (HttpUpDownUtil.isAtMobileDataConnection(mCtx)) {
                    //移动网络,需要弹框提示
                    DialogUtils.showChoiceDialog(mCtx, true, mCtx.getString(R.string.friendly_tips), mCtx.getString(R.string.tips_4g_download_video), mCtx.getString(R.string.go_on_download), mCtx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //加入下载队列
                            VideoDlndManager.getInstance().addDownloadTask(vdi);
                        }
                    }, null);
                } else {
                    //加入下载队列
                    VideoDlndManager.getInstance().addDownloadTask(vdi);
                }
            } else if (vdi.getDlndState() == 1) {// 下载中状态
                // 下载中的状态，点击后弹框确认取消下载
                DialogUtils.showChoiceDialog(mCtx, true, mCtx.getString(R.string.friendly_tips), mCtx.getString(R.string.tips_stop_video_download), mCtx.getString(R.string.cancel), mCtx.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoDlndManager.getInstance().cancelDownloadTask(vdi);
                    }
                });
            }
        }
    };


    public ViewOfflineVideos(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewOfflineVideos(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    /**
     * Guarded by mIsInited so that repeated calls neither inflate the layout a second time nor
     * register the download listener twice.
     */
    public void init() {
        if (!mIsInited) {
            // 加载布局
            LayoutInflater.from(mCtx).inflate(R.layout.view_offlinevideos, this, true);

            mLvVideos = (ListView) findViewById(R.id.lv_videos);
            mTvSpace = (TextView) findViewById(R.id.tv_space);
            mVgSpaceArea = (ViewGroup) findViewById(R.id.vg_space_area);
            mViewNothing = (ViewNothing) findViewById(R.id.view_nothing);

            viewGuide = findViewById(R.id.view_guide);
            vgViewGuide = findViewById(R.id.vg_view_guide);

            // An empty footer with a fixed height from a dimension resource adds that much blank
            // scroll room after the last row. It is added before setAdapter, which older ListView
            // versions require for footers.
            LinearLayout layout = new LinearLayout(mCtx);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.height = mCtx.getResources().getDimensionPixelSize(R.dimen.offlinevideo_remain_space_total_height);
            layout.setLayoutParams(params);
            mLvVideos.addFooterView(layout);

            mAdapter = new VideoAdapter();
            mLvVideos.setAdapter(mAdapter);

            mLvVideos.setOnItemClickListener(mOnItemClick);
            mLvVideos.setOnItemLongClickListener(mOnItemLongClick);

            VideoDlndManager.getInstance().addDlndStateListener(mDlndStateListener);

            // Runs before any list is loaded, so the space line already shows the manager's total
            // and the free disk space before onActivityResume fills the rows.
            refreshSpaceDisplay();
            mViewNothing.initView(mCtx.getString(R.string.tips_no_videos), "", "");
            mIsInited = true;

            vgViewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SharedPreferences prefs = SystemContext.getInstance().getSettingPreferences();
                    // Saving the flag keeps checkTipsVisible from showing the guide again on later
                    // resumes.
                    prefs.edit().putBoolean(TIPS_OFFLINE_VIDEO, true).apply();
                    vgViewGuide.setVisibility(View.GONE);
                }
            });
        }
    }

    public void onActivityResume() {
        // checkAllVideos is called before the lists are read, so the merge sees whatever state the
        // manager settles on there.
        VideoDlndManager.getInstance().checkAllVideos();
        refreshView(mergeVideoLists(VideoDlndManager.getInstance().getVideoListStrategy(), VideoDlndManager.getInstance().getVideoListCG()));
        // Posted so that it runs after the list has laid out its rows; before that, child 0 may be
        // missing or have zero height, and the guide would stay hidden.
        mLvVideos.post(new Runnable() {
            @Override
            public void run() {
                checkTipsVisible();
            }
        });
    }

    private void checkTipsVisible() {
        SharedPreferences prefs = SystemContext.getInstance().getSettingPreferences();
        boolean tipsForVideo = prefs.getBoolean(TIPS_OFFLINE_VIDEO, false);
        // The guide is shown only when it has not been dismissed, the list is not empty and the
        // first row has a measured height; its inner view is then sized to exactly that row.
        if (tipsForVideo || mAdapter.getCount() == 0) {
            vgViewGuide.setVisibility(View.GONE);
        } else {
            // The guide overlay takes the height of the first row
            View view = mLvVideos.getChildAt(0);
            if (view == null || view.getHeight() == 0) {
                vgViewGuide.setVisibility(View.GONE);
            } else {
                vgViewGuide.setVisibility(View.VISIBLE);
                viewGuide.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getHeight()));
            }
        }
    }

    /**
     * 将攻略下载视频，与CG中的视频列表，融合在一起按时间倒序排序
     *
     * @param listStrategy 攻略列表
     * @param listCG       CG列表
     * @return 排序的新列表
     */
    private List<VideoDlndInfo> mergeVideoLists(List<VideoDlndInfo> listStrategy, List<VideoDlndInfo> listCG) {
        // A new list is built so that sorting and later removals do not reorder or shrink either
        // source list.
        List<VideoDlndInfo> list = new ArrayList<VideoDlndInfo>();
        list.addAll(listStrategy);
        list.addAll(listCG);
        Collections.sort(list, new Comparator<VideoDlndInfo>() {
            @Override
            public int compare(VideoDlndInfo obj1, VideoDlndInfo obj2) {
                int ret = 0;
                // The arguments are reversed to give newest first. Example: times 5 and 9 sort as
                // 9, then 5. Collections.sort is stable, so equal times keep strategy entries
                // ahead of CG entries.
                ret = obj2.getTime().compareTo(obj1.getTime());
                return ret;
            }
        });
        return list;
    }

    public void refreshView(List<VideoDlndInfo> infos) {
        // The given list is kept by reference; later deletes remove from this same object.
        mListVideos = infos;

        // An empty list shows the "no videos" view and hides the space area; the same switch is
        // repeated after each delete in deleteVideoItem.
        if (mListVideos.size() == 0) {
            mViewNothing.setVisibility(View.VISIBLE);
            mVgSpaceArea.setVisibility(View.GONE);
        } else {
            mViewNothing.setVisibility(View.GONE);
            mVgSpaceArea.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();

        refreshSpaceDisplay();// 刷新已占用的空间信息
    }

    public void destroy() {
        VideoDlndManager.getInstance().removeDlndStateListener(mDlndStateListener);
    }


    /**
     * 刷新剩余空间的显示
     */
    private void refreshSpaceDisplay() {
        // Formats the total size of the manager's video files and the free disk space, both made
        // readable by StringUtil.friendlySize, into the tips_remian_space string resource.
        String content = String.format(mCtx.getString(R.string.tips_remian_space), StringUtil.friendlySize(VideoDlndManager.getInstance().getTotalVideoFileSize()), StringUtil.friendlySize(FileUtils.getFreeDiskSpace()));
        mTvSpace.setText(content);
    }

    private void deleteVideoItem(final VideoDlndInfo vdi) {
        // The message differs depending on whether a file exists on disk, but in both cases OK
        // deletes the video.
        String content = VideoDlndManager.getInstance().isVideoFileExists(vdi) ? mCtx.getString(R.string.tips_delete_video_exist) : mCtx.getString(R.string.tips_delete_video_no_exist);
        DialogUtils.showChoiceDialog(mCtx, false, "", content, mCtx.getString(R.string.cancel), mCtx.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoDlndManager.getInstance().deleteVideo(vdi);
                // The manager deletes first, then the row is taken out of the merged list and the
                // adapter is notified, so the list redraws without a reload from the manager.
                mListVideos.remove(vdi);

                if (mListVideos.size() == 0) {
                    mViewNothing.setVisibility(View.VISIBLE);
                    mVgSpaceArea.setVisibility(View.GONE);
                } else {
                    mViewNothing.setVisibility(View.GONE);
                    mVgSpaceArea.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();

                refreshSpaceDisplay();// 刷新已占用的空间信息
            }
        });
    }

    /**
     * Binds one row from the fields of a VideoDlndInfo and its state code. getView calls it for a
     * full bind, and the download listener calls it on the row already on screen, so it has to set
     * every state-dependent view in each branch. A state outside 1 to 4 only updates the image,
     * title and author.
     */
    private void refreshVideoViewItem(View view, VideoDlndInfo vdi) {
        final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final TextView tvAuthor = (TextView) view.findViewById(R.id.tv_author);
        final TextView tvDlndState = (TextView) view.findViewById(R.id.tv_dlnd_state);
        final ProgressBar pbDownload = (ProgressBar) view.findViewById(R.id.pb_download);

        final ViewGroup vgShadow = (ViewGroup) view.findViewById(R.id.vg_shadow);
        final ImageView ivShadowDlndState = (ImageView) view.findViewById(R.id.iv_shadow_dlnd_state);
        final TextView tvShadowDlndState = (TextView) view.findViewById(R.id.tv_shadow_dlnd_state);

        GlideImageLoader.getInstance().display(mCtx, vdi.getImgUrl(), ivImage, R.drawable.default_offline_video, true);

        tvTitle.setText(vdi.getTitle());
        tvAuthor.setText(vdi.getAuthor());
        if (vdi.getDlndState() == 1) {
            tvDlndState.setText("下载中：" + StringUtil.friendlySize(vdi.getCurrentSize()) + "/" + StringUtil.friendlySize(vdi.getTotalSize()));
            pbDownload.setVisibility(View.VISIBLE);
            // Percent done, with floating-point division so integer truncation does not give 0: 30
            // of 120 bytes gives 100 × 0.25 = 25.
            pbDownload.setProgress((int) (100.0 * ((vdi.getCurrentSize() + 0.0) / vdi.getTotalSize())));
            tvDlndState.setTextColor(mCtx.getResources().getColor(R.color.offlinevideo_state_text_color));

            // 添加蒙板及图标说明
            vgShadow.setVisibility(View.VISIBLE);

            ivShadowDlndState.setVisibility(View.VISIBLE);
            ivShadowDlndState.setImageResource(R.drawable.icon_video_buffering);
            tvShadowDlndState.setText("下载中");
        } else if (vdi.getDlndState() == 3) {
            tvDlndState.setText("已停止：点击视频尝试再次下载");
            pbDownload.setVisibility(View.GONE);
            tvDlndState.setTextColor(mCtx.getResources().getColor(R.color.offlinevideo_stop_color));

            // 添加蒙板及图标说明
            vgShadow.setVisibility(View.VISIBLE);

            ivShadowDlndState.setVisibility(View.VISIBLE);
            ivShadowDlndState.setImageResource(R.drawable.icon_video_stop);
            tvShadowDlndState.setText("已停止");
        } else if (vdi.getDlndState() == 4) {
            tvDlndState.setText("已完成：" + StringUtil.friendlySize(vdi.getTotalSize()));
            pbDownload.setVisibility(View.GONE);
            tvDlndState.setTextColor(mCtx.getResources().getColor(R.color.offlinevideo_state_text_color));

            // 不需要添加蒙板及图标说明
            vgShadow.setVisibility(View.INVISIBLE);
        } else if (vdi.getDlndState() == 2) {
            tvDlndState.setText("正在排队... ...");
            pbDownload.setVisibility(View.GONE);
            tvDlndState.setTextColor(mCtx.getResources().getColor(R.color.offlinevideo_state_text_color));

            // 添加蒙板及图标说明
            vgShadow.setVisibility(View.VISIBLE);

            // Queued rows show only the shadow text, with no icon; the icon is set VISIBLE again
            // in the other branches, so a recycled row cannot keep the wrong one.
            ivShadowDlndState.setVisibility(View.GONE);
            tvShadowDlndState.setText("正在排队中... ...");
        }
    }


    /**
     * 离线视频列表的数据适配器
     */
    private class VideoAdapter extends BaseAdapter {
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
            if (convertView == null) {
                // Rows are inflated with a null parent, so layout params from the item's root in
                // the XML are not applied.
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_offlinevideo_item, null);
            }

            ViewGroup vgShadow = (ViewGroup) convertView.findViewById(R.id.vg_shadow);
            // Listeners and the position tag are set again on every bind, because convertView may
            // be a recycled row that was showing a different position.
            vgShadow.setTag(Integer.valueOf(position));
            vgShadow.setOnClickListener(mOnShadowClick);
            vgShadow.setOnLongClickListener(mOnShadowLongClick);

            VideoDlndInfo vdi = (VideoDlndInfo) getItem(position);

            refreshVideoViewItem(convertView, vdi);

            return convertView;
        }
    }

    /**
     * Both are found in init: vgViewGuide is the tappable container that hides the guide, and
     * viewGuide is resized in checkTipsVisible to the height of the first row.
     */
    private View vgViewGuide;
    private View viewGuide;
}
