/*
 * Shows a pull-to-refresh list of themes that is built on first init(), cached on disk and
 * reloaded when selected() finds the data stale. The list widget drives everything through
 * mOnPullEventListener: it reads the disk cache, fetches the first page of LIMIT themes, saves it,
 * and appends later pages using the current list size as the offset. mListThemes is the single
 * list that the listener fills and ThemeAdapter renders through refreshHolder. Clicking a row
 * opens YukaThemeDetailActivity for that row's theme and then notifies any registered
 * OnYukaItemClickListener.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;
import com.netease.pangu.tysite.yukaxiu.YukaThemeDetailActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;

import java.util.ArrayList;
import java.util.List;

public class ViewYukaShowThemes extends RelativeLayout {

    /**
     * Cache directory, resolved once at class load from the SystemContext singleton's internal
     * cache path.
     */
    private static final String YUKASHOW_THEME_PATH = SystemContext.getInstance().getInternalCachePath()
            + "/TY/yukashowthemes/";

    private static final String YUKASHOW_THEME_FILE = "yukashow_theme.data";

    /**
     * Page size used for both the first-page and the load-more requests.
     */
    private static final int LIMIT = 20;

    /**
     * Starts at zero, so the first selected() after init() always refreshes: current millis minus
     * 0 is far above the two-hour limit.
     */
    private long mLastRefreshTime;

    /**
     * Stops a second init() from adding a second list view; selected() does nothing until this is
     * true.
     */
    boolean mIsInited;

    private PullRefreshListViewTemplet mPullRefreshListView;

    private ThemeAdapter mAdapter;

    private List<YukaThemeInfo> mListThemes = new ArrayList<YukaThemeInfo>();

    private Context mCtx;

    private OnYukaItemClickListener onYukaItemClickListener;

    public ViewYukaShowThemes(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewYukaShowThemes(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    public void setOnItemClickListener(OnYukaItemClickListener onYukaItemClickListener) {
        this.onYukaItemClickListener = onYukaItemClickListener;
    }

    public void init() {
        if (mIsInited) {
            return;
        }
        mPullRefreshListView = new PullRefreshListViewTemplet(mCtx);
        addView(mPullRefreshListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mAdapter = new ThemeAdapter();
        // The adapter and listener must exist before init() hands them over; the string resource
        // is the text shown when the list is empty.
        mPullRefreshListView.init(true, mOnPullEventListener, mAdapter, mCtx.getString(R.string.yukashow_no_themes),
                "", "");
        mPullRefreshListView.setDividerHeight(1);
        mIsInited = true;
    }

    public void destroy() {
        if (!mIsInited) {
            return;
        }
    }

    /**
     * Refreshes when more than 7,200,000 ms (2 × 3600 × 1000) have passed, or when the
     * TianyuConfig flag is set. Both branches clear the flag, but only the time branch resets the
     * timer here.
     */
    public void selected() {
        if (mIsInited) {

            if (System.currentTimeMillis() - mLastRefreshTime > 2 * 3600 * 1000) {// 2小时刷新一次数据
                TianyuConfig.setYukaShowThemesDectectOver(false);
                mLastRefreshTime = System.currentTimeMillis();
                mPullRefreshListView.refresh();
            } else if (TianyuConfig.getYukaShowThemesDetectOver()) {
                TianyuConfig.setYukaShowThemesDectectOver(false);
                mPullRefreshListView.refresh();
            }
        }
    }

    PullRefreshListViewTemplet.EventListener mOnPullEventListener = new PullRefreshListViewTemplet.EventListener() {

        @Override
        public boolean onGetBufferData() {

            boolean bLoadDataOk = false;
            List<YukaThemeInfo> listDatas = ViewYukaShowThemes.this.readFromFileSystem();
            if (listDatas != null) {
                mListThemes.clear();
                mListThemes.addAll(listDatas);
                bLoadDataOk = true;
            }
            return bLoadDataOk;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object onGetData() {
            // Offset 0 requests the first page, which replaces the list in onGetDataPost.
            return YukaShowService.getInstance().getThemeList(LIMIT, 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onGetDataPost(Object data) {
            boolean bLoadDataOk = false;
            if (data == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();

                List<YukaThemeInfo> listDatas = ViewYukaShowThemes.this.readFromFileSystem();
                if (listDatas != null) {
                    mListThemes.clear();
                    mListThemes.addAll(listDatas);
                    bLoadDataOk = true;
                }

            } else {
                mLastRefreshTime = System.currentTimeMillis();

                List<YukaThemeInfo> list = (List<YukaThemeInfo>) data;
                mListThemes.clear();
                mListThemes.addAll(list);
                // The cast holds because mListThemes is created as an ArrayList and never
                // reassigned.
                ViewYukaShowThemes.this.saveToFileSystem((ArrayList<YukaThemeInfo>) mListThemes);
                bLoadDataOk = true;
            }
            return bLoadDataOk;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object onGetMoreData() {
            // The offset is the number of themes already loaded; with 40 loaded, this asks for 20
            // themes starting at 40.
            return YukaShowService.getInstance().getThemeList(LIMIT, mListThemes.size());
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onGetMoreDataPost(Object data) {
            // An empty page still counts as success and only shows the "all loaded" toast; null
            // data returns false and leaves the list unchanged.
            boolean bLoadOk = false;
            if (data != null) {
                List<YukaThemeInfo> list = (List<YukaThemeInfo>) data;
                mListThemes.addAll(list);

                if (list.size() == 0) {
                    ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                }

                bLoadOk = true;
            }
            return bLoadOk;
        }

        @Override
        public int onGetItemCount() {
            return mListThemes.size();
        }

        @Override
        public void onTipsClick() {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the ViewHolder set in getView, holding the theme bound at its last
            // refresh.
            ViewHolder holder = (ViewHolder) view.getTag();
            Intent i = new Intent(mCtx, YukaThemeDetailActivity.class);
            i.putExtra("tag_theme_info", holder.mYukaThemeInfo);
            mCtx.startActivity(i);

            if (onYukaItemClickListener != null) {
                onYukaItemClickListener.onItemClick(view, position, holder.mYukaThemeInfo);
            }
        }

        @Override
        public boolean needLogin() {
            return false;
        }

    };

    private List<YukaThemeInfo> readFromFileSystem() {

        // Unchecked cast of whatever was serialized; both callers handle a null result.
        return (List<YukaThemeInfo>) FileUtils.readObject(YUKASHOW_THEME_PATH, YUKASHOW_THEME_FILE);
    }

    private boolean saveToFileSystem(ArrayList<YukaThemeInfo> yukaShowInfoList) {

        return FileUtils.writeObject(YUKASHOW_THEME_PATH, YUKASHOW_THEME_FILE, yukaShowInfoList);

    }

    /**
     * Renders mListThemes, so the list must change only through the listener callbacks that the
     * widget follows with a notify.
     */
    class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListThemes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the theme; the click handler reads the theme from
            // the holder instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and tags a holder only for new rows; recycled rows reuse their tagged
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_yukashow_theme_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            YukaThemeInfo themeInfo = mListThemes.get(position);
            refreshHolder(mCtx, holder, themeInfo);

            return convertView;

        }

    }

    /**
     * Binds the theme to the holder, then sets the title, the status line and up to IMAGE_COUNT
     * thumbnails.
     */
    public static void refreshHolder(Context context, ViewHolder holder, YukaThemeInfo themeInfo) {
        holder.mYukaThemeInfo = themeInfo;
        holder.mTvTitle.setText(themeInfo.getThemeName());

        // A remaining time of zero or less shows the ended label in the over color; otherwise it
        // shows the participant count in gold.
        if (themeInfo.getRemainMils() <= 0) {
            holder.mTvNumber.setTextColor(UIUtil.getColor(R.color.yuka_theme_over_tips_color));
            holder.mTvNumber.setText("已结束");
        } else {
            holder.mTvNumber.setTextColor(UIUtil.getColor(R.color.common_gold_color));
            holder.mTvNumber.setText(themeInfo.getWorkNumbers() + "人参与");
        }

        List<String> listPics = themeInfo.getListPics();
        // Slots beyond the picture list, or every slot when the list is null, get the default
        // drawable so a recycled row keeps no old image; with 2 pictures, slots 0 and 1 load and
        // slot 2 resets.
        for (int i = 0; i < holder.mIvImage.length; i++) {

            if (listPics != null && listPics.size() > i) {
                String pic = listPics.get(i);
                String url = YukaShowInfo.getThumbnailUrlBySrc(pic);

                // Loads the thumbnail URL derived from the source, at quality 50, with the default
                // drawable as placeholder.
                GlideImageLoader.getInstance().display(
                        context,
                        StringUtil.getNosUrlWidthQuality(url,
                                50),
                        holder.mIvImage[i], R.drawable.yuka_theme_default_pic, true);
            } else {
                holder.mIvImage[i].setImageResource(R.drawable.yuka_theme_default_pic);
            }
        }
    }

    public static class ViewHolder {
        private static final int IMAGE_COUNT = 3;

        /**
         * Computed once per process: screen width minus both side paddings, three picture margins
         * and the right picture width, shared by three; for example (1080 − 2×30 − 3×10 − 60) / 3
         * = 310.
         */
        private static int mPicHeight = (SystemContext.getInstance().getSystemMetric().widthPixels
                - UIUtil.getDimenPixel(R.dimen.yukashow_theme_padding_left_right) * 2 - UIUtil
                    .getDimenPixel(R.dimen.yukashow_theme_pic_margin)
                * 3 - UIUtil.getDimenPixel(R.dimen.yukashow_theme_right_pic_width))
                / IMAGE_COUNT;

        private YukaThemeInfo mYukaThemeInfo;
        private TextView mTvTitle;
        private TextView mTvNumber;
        private ImageView[] mIvImage = new ImageView[IMAGE_COUNT];
        private ViewGroup mVgPics;

        public ViewHolder(View view) {
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvNumber = (TextView) view.findViewById(R.id.tv_numbers);

            alignImage(view);
        }

        private void alignImage(View view) {
            mVgPics = (ViewGroup) view.findViewById(R.id.vg_pics);
            mIvImage[0] = (ImageView) view.findViewById(R.id.iv_image_0);
            mIvImage[1] = (ImageView) view.findViewById(R.id.iv_image_1);
            mIvImage[2] = (ImageView) view.findViewById(R.id.iv_image_2);

            // Fixes the picture row's height to mPicHeight so the thumbnails scale with screen
            // width.
            LinearLayout.LayoutParams vgParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mPicHeight);
            vgParam.topMargin = UIUtil.getDimenPixel(R.dimen.yukashow_theme_pics_margin_top);
            mVgPics.setLayoutParams(vgParam);

        }

    }

    /**
     * Called after the detail activity has been started, with the clicked row's position and
     * theme.
     */
    public interface OnYukaItemClickListener {
        public void onItemClick(View view, int position, YukaThemeInfo themeInfo);
    }

}
