/*
 * Shows four recommended news items as two rows of two, taking them from a hot list that is
 * shuffled each time it is loaded. refreshHotList installs a new list and starts at the first
 * item. The refresh button calls refreshShowList, which pages forward four items at a time,
 * reshuffles when it passes the end, and spins the refresh icon. refreshViews binds items
 * mCurrentIndex to mCurrentIndex+3 onto the slot views through the ViewHolder tags that init
 * attaches. Clicking a slot opens the item bound to it.
 */
package com.netease.pangu.tysite.news.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.dao.CommonInfoDao;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewTongrenRecommendHead extends LinearLayout {
    /**
     * Number of slots on screen, and also the step by which refreshShowList advances through the
     * hot list.
     */
    private static final int YLD_ITEM_COUNT = 4;
    private View[] mViewYLDItem = new View[YLD_ITEM_COUNT];
    private List<NewsInfo> mListHotList = new ArrayList<>();
    /**
     * Index in mListHotList of the item shown in the first slot; slot i shows index mCurrentIndex
     * + i.
     */
    private int mCurrentIndex;
    private ImageView mIvRefresh;
    private ViewGroup mVgRefresh;
    /**
     * Kept so that animateRefresh can tell whether a spin is still running.
     */
    ObjectAnimator mRotateAni;
    private Context mContext;

    public ViewTongrenRecommendHead(Context context) {
        super(context);
        init(context);
    }

    public ViewTongrenRecommendHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewTongrenRecommendHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context ctx){
        mContext = ctx;
        setOrientation(LinearLayout.VERTICAL);

        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
        LayoutInflater.from(ctx).inflate(R.layout.view_tongren_recommend_head, this, true);

        mVgRefresh = (ViewGroup) findViewById(R.id.vg_refresh);
        mIvRefresh = (ImageView) findViewById(R.id.iv_label_refresh);

        // Both rows inflate the same item ids, so each lookup is scoped to its row container
        // first; slots 0 to 3 run left-to-right, top-to-bottom.
        mViewYLDItem[0] = findViewById(R.id.view_yld_line1).findViewById(R.id.view_yld0);
        mViewYLDItem[1] = findViewById(R.id.view_yld_line1).findViewById(R.id.view_yld1);
        mViewYLDItem[2] = findViewById(R.id.view_yld_line2).findViewById(R.id.view_yld0);
        mViewYLDItem[3] = findViewById(R.id.view_yld_line2).findViewById(R.id.view_yld1);

        for(int i=0; i<YLD_ITEM_COUNT; i++) {
            mViewYLDItem[i].setOnClickListener(mOnItemClick);
            ViewHolder vh = new ViewHolder();
            vh.title = (TextView) mViewYLDItem[i].findViewById(R.id.tv_title);
            vh.browserCount = (TextView) mViewYLDItem[i].findViewById(R.id.tv_browser_count);
            vh.author = (TextView) mViewYLDItem[i].findViewById(R.id.tv_author);
            vh.image = (ImageView) mViewYLDItem[i].findViewById(R.id.iv_image);
            vh.label = (TextView) mViewYLDItem[i].findViewById(R.id.tv_tongren_label);
            // Image height is 0.765625 of one column's width, where column width is (screen width
            // minus two outer margins minus the gap) / 2; e.g. a 512 px column gives a height of
            // 392 px.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
            lp.height = (int)(0.765625 *
                    ((dm.widthPixels - UIUtil.getDimenPixel(R.dimen.tongren_margin) * 2 - UIUtil.getDimenPixel(R.dimen.tongren_item_margin)) / 2));
            // The holder stored in the tag is how refreshViews and the click listener find a
            // slot's child views and its bound item.
            mViewYLDItem[i].setTag(vh);
        }

        mVgRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemContext.getInstance().trackEvent("yldswitch_uv");
                refreshShowList();
            }
        });

    }

    /**
     * Shuffles the given list in place, so the caller's list order changes; the display restarts
     * at its first item.
     */
    public void refreshHotList(List<NewsInfo> list) {
        mListHotList = list;
        Collections.shuffle(mListHotList);
        mCurrentIndex = 0;
        refreshViews();
    }

    public void refreshShowList() {
        // For example, with 10 items the index goes 0, 4, 8, where only two slots are filled, and
        // then 12, which wraps to 0 with a fresh shuffle.
        mCurrentIndex += YLD_ITEM_COUNT;
        if (mCurrentIndex >= mListHotList.size()) {
            mCurrentIndex = 0;
            Collections.shuffle(mListHotList);
        }
        refreshViews();
        animateRefresh();
    }

    private void animateRefresh(){
        // Repeated taps while the icon is spinning do not restart the animation, but the content
        // still pages each time.
        if(mRotateAni != null && mRotateAni.isRunning()){
            return;
        }
        mRotateAni = ObjectAnimator.ofFloat(mIvRefresh, "rotation", 0.0f, 359.0f);
        mRotateAni.setDuration(450);
        mRotateAni.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateAni.start();
    }

    /**
     * Every entry equal to ni is marked read, takes ni's opinion data and is saved, and then the
     * slots are rebound so the changes show.
     */
    public void onNewsInfoChange(NewsInfo ni){
        for(NewsInfo newsInfo : mListHotList){
            if(newsInfo.equals(ni)){
                newsInfo.setIsReaded("true");
                newsInfo.syncOpinion(ni);
                CommonInfoDao.getInstance().updateNewsInfoOpinion(newsInfo);
            }
        }
        refreshViews();
    }

    private void refreshViews(){
        // Skips binding once the hosting context is finishing, so no image loads are started for a
        // closing screen.
        if(ContextUtils.isFinishing(mContext)) return;
        for(int i=0; i<YLD_ITEM_COUNT; i++){
            // With fewer than four items left, the remaining slots are hidden and cleared.
            ViewHolder vh = (ViewHolder) mViewYLDItem[i].getTag();
            if(mCurrentIndex + i >= mListHotList.size()){
                mViewYLDItem[i].setVisibility(View.INVISIBLE);
                vh.newsInfo = null;
                continue;
            }
            mViewYLDItem[i].setVisibility(View.VISIBLE);
            NewsInfo ni = mListHotList.get(mCurrentIndex + i);
            GlideImageLoader.getInstance().display(mContext, ni.getImageUrl(), vh.image, R.drawable.default_newspic_yld, true);
            vh.title.setText(ni.getTitle());
            vh.browserCount.setText(String.format("浏览(%s)", StringUtil.formatCount(ni.getBrowserCount())));
            vh.author.setText(ni.getRecommendAuthor());
            vh.label.setText(NewsConstants.getTongrenColumnNameByKindShortName(ni.getKindShortName()));
            // Recording the item here lets the click listener open exactly what the slot displays.
            vh.newsInfo = ni;
        }
    }

    OnClickListener mOnItemClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder vh = (ViewHolder) view.getTag();
            // Inside MainActivity the item opens through its static helper; from any other context
            // a NewsWebActivity is started with the same flags.
            if (mContext instanceof MainActivity) {
                MainActivity.showNewsInfo(vh.newsInfo, false, true, true);
            } else {
                NewsWebActivity.show(mContext, vh.newsInfo, false, true, true);
            }
            ViewTongrenRecommend.trackTongrenEvent(vh.newsInfo);
        }
    };

    /**
     * Per-slot cache of child views plus the item currently bound; newsInfo is null while the slot
     * is hidden.
     */
    class ViewHolder{
        NewsInfo newsInfo;
        TextView title;
        TextView browserCount;
        TextView author;
        ImageView image;
        TextView label;
    }
}
