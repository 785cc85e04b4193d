/*
 * Displays a swipeable, auto-advancing banner of news images with a row of position dots and an
 * optional scrolling headline strip. loadBanner copies the data, rebuilds the dots, resets the
 * pager and starts a Timer whose ticks reach mHandleAutoMove, which advances the ViewPager. The
 * adapter reports a very large page count and maps each page to an item with position modulo the
 * list size, so swiping appears endless in both directions. Touches pause auto-advance, and call
 * stopAutoMove before replacing data so no stale tick fires against the new list.
 */
package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.web.NewslinkWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：banner控件，含红点
 */
public class BannerControl extends RelativeLayout {
    /**
     * Start page for auto-advance wrap-around: when the pager reaches the last page, the handler
     * jumps to list size times this value. With 3 items that is page 1500, and 1500 % 3 = 0
     * selects the first item.
     */
    private static final int VIEWPAGER_DEFAULT_POSITION = 500;
    /**
     * Multiplier for the adapter's page count when there are at least two items; 3 items give
     * 60000 pages.
     */
    private static final int VIEWPAGER_COUNT_MULTIPLE = 20000;
    private static final int MSG_AUTO_MOVE = 1;
    private static final int AUTO_MOVE_INTERVAL = 5 * 1000;

    private Context mContext;

    private Timer mTimer;
    private int mBannerHeight;
    private boolean mPointsRight;

    private ViewPager mViewPager;
    private LinearLayout mLlPoints;
    private PagerAdapter mPagerAdapter;
    private ViewGroup mViewFormNews;
    private TextView mTvFormTitle;
    private ImageView[] mIvPoints = new ImageView[0];
    private List<NewsInfo> mListData = new ArrayList<>();

    /**
     * Receives ticks posted from the Timer's background thread so that the page change runs on the
     * thread that created this control.
     */
    private Handler mHandleAutoMove = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == MSG_AUTO_MOVE) {
                int currentItem = mViewPager.getCurrentItem();
                int item;
                // Wraps before running past the adapter's end. With 3 items the count is 60000, so
                // at page 59999 the next item is 1500 instead of 60000.
                if (currentItem + 1 >= mPagerAdapter.getCount()) {
                    item = mListData.size() * VIEWPAGER_DEFAULT_POSITION;
                } else {
                    item = mViewPager.getCurrentItem() + 1;
                }
                mViewPager.setCurrentItem(item);
            }
        }
    };

    public BannerControl(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BannerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BannerControl(Context context, boolean pointsRight) {
        super(context);
        mContext = context;
        mPointsRight = pointsRight;
        init();
    }

    public int getBannerHeight() {
        return mBannerHeight;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_banner, this, true);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_image);
        mLlPoints = (LinearLayout) view.findViewById(R.id.ll_points);
        mViewFormNews = (ViewGroup) view.findViewById(R.id.view_formnews);
        mTvFormTitle = (TextView) view.findViewById(R.id.tv_headline_title);
        mViewFormNews.setVisibility(View.GONE);

        // Height is a fixed fraction of screen width; a 1080-pixel-wide screen gives (int) 417.6 =
        // 417.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
        lp.height = (int) (0.38666666666666666 * dm.widthPixels);
        mBannerHeight = lp.height;
        mViewPager.setLayoutParams(lp);

        mPagerAdapter = new BannerPageAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new BannerPageChangeListener());
    }

    /**
     * Kept in a field so the click listener opens the most recently set headline.
     */
    private NewsInfo mFormNewsInfo;

    public void refreshFormNewsView(NewsInfo formNewsInfo) {
        mFormNewsInfo = formNewsInfo;
        mViewFormNews.setVisibility(View.VISIBLE);
        mTvFormTitle.setText(formNewsInfo.getTitle());
        // Selecting and focusing the TextView lets it marquee-scroll if its layout enables that.
        mTvFormTitle.setSelected(true);
        mTvFormTitle.requestFocus();
        mViewFormNews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NewslinkWebActivity.show(mContext, mFormNewsInfo.getNewsUrl(), mFormNewsInfo.getTitle(), mFormNewsInfo.getSubTitle());
            }
        });
    }

    public void hideFormView() {
        mViewFormNews.setVisibility(View.GONE);
    }

    /**
     * Creates one dot per item and places the dot row at the right or centred according to the
     * constructor flag.
     */
    private void initBannerPoints() {
        mLlPoints.removeAllViews();
        mIvPoints = new ImageView[mListData.size()];
        for (int i = 0; i < mListData.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            mIvPoints[i] = imageView;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.role_points_margin);
            linearParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.role_points_margin);
            mLlPoints.addView(imageView, linearParams);
        }
        RelativeLayout.LayoutParams lp = (LayoutParams) mLlPoints.getLayoutParams();
        if (mPointsRight) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // Highlights the dot for the page the pager is already on, since onPageSelected will not
        // fire for it.
        displayBannerPoint(mViewPager.getCurrentItem());
    }

    private void displayBannerPoint(int position) {
        // Reduces the virtual page to an item index; page 500 with 3 items gives 500 % 3 = 2, so
        // the third dot is lit.
        int dotPosition = position % mListData.size();
        for (int i = 0; i < mIvPoints.length; i++) {
            if (i == dotPosition) {
                mIvPoints[i].setBackgroundResource(R.drawable.bannerpoint_selected);
            } else {
                mIvPoints[i].setBackgroundResource(R.drawable.bannerpoint);
            }
        }
    }

    /**
     * A null list is ignored and the current banner stays. Lists with zero or one item hide the
     * dots and do not auto-advance.
     */
    public void loadBanner(List<NewsInfo> data, boolean hasFormView) {
        if (data == null) {
            return;
        }
        stopAutoMove();
        // Copies the list so later changes to the caller's list do not alter what the adapter
        // reads.
        mListData = new ArrayList<>(data);
        if (mListData.size() <= 1) {
            mPagerAdapter.notifyDataSetChanged();
            mLlPoints.setVisibility(View.INVISIBLE);
        } else {
            mLlPoints.setVisibility(View.VISIBLE);
            initBannerPoints();
            mPagerAdapter.notifyDataSetChanged();
            // Jumps to page 500 so there are many pages to swipe back through; with 3 items this
            // shows item 2 first.
            mViewPager.setCurrentItem(VIEWPAGER_DEFAULT_POSITION);
            startAutoMove();
        }
    }

    private OnSimpleClickListener mSimpleClickListener;

    public void setOnSimpleClickListener(OnSimpleClickListener listener) {
        this.mSimpleClickListener = listener;
    }

    public interface OnSimpleClickListener {
        void onBannerClick(NewsInfo newsInfo, int position);
    }

    /**
     * Builds each page as a fresh ImageView: placeholder first, then the remote image, and a click
     * handler that reports the item shown.
     */
    private class BannerPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With zero or one item the real count is used, so a single banner cannot be swiped.
            if (mListData.size() <= 1) {
                return mListData.size();
            }
            return mListData.size() * VIEWPAGER_COUNT_MULTIPLE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.default_banner);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            // The modulo maps the virtual page back to an item, e.g. page 1501 with 3 items is
            // item 1.
            String imageUrl = mListData.get(position % mListData.size()).getImageUrl();
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                GlideImageLoader.getInstance().displayWithListener(mContext, imageUrl, imageView, R.drawable.default_banner, true, new GlideImageLoader.LoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, ImageView iv) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, ImageView iv) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, ImageView iv, Bitmap loadedImage) {
                        // On API 21 and above the loaded bitmap is wrapped in a RippleDrawable
                        // with a translucent black ripple, giving touch feedback over the image.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (iv != null && loadedImage != null) {
                                iv.setImageDrawable(new RippleDrawable(ColorStateList.valueOf(0x3F000000), new BitmapDrawable(loadedImage), null));
                            }
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, ImageView iv) {
                    }
                });
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSimpleClickListener != null) {
                        // Uses the pager's current page rather than this page's position, which
                        // gives the same item for the visible page and is reduced the same way.
                        int clickPosition = mViewPager.getCurrentItem() % mListData.size();
                        NewsInfo clickBannerNews = mListData.get(clickPosition);
                        mSimpleClickListener.onBannerClick(clickBannerNews, clickPosition);
                    }
                }
            });
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the ViewPager drop and rebuild every page on notifyDataSetChanged, so new data
            // replaces the old images.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            displayBannerPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    /**
     * Only one timer runs at a time, and none for fewer than two items; the first tick comes after
     * 5 seconds and repeats every 5 seconds.
     */
    public void startAutoMove() {
        if (mTimer == null && mListData.size() > 1) {
            mTimer = new Timer("bannerTimer" + System.currentTimeMillis());
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandleAutoMove.sendEmptyMessage(MSG_AUTO_MOVE);
                }
            }, AUTO_MOVE_INTERVAL, AUTO_MOVE_INTERVAL);
        }
    }

    public void stopAutoMove() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clears a tick already queued by the timer, so the banner does not move once stopped.
            mHandleAutoMove.removeMessages(MSG_AUTO_MOVE);
            mTimer = null;
        }
    }

    /**
     * Offsets from the ACTION_DOWN point, used to decide whether a drag is mainly horizontal.
     */
    float mXDistance, mYDistance;
    PointF mDownPoint = new PointF();

    /**
     * Pauses auto-move while a finger is down and resumes it on ACTION_UP or ACTION_CANCEL.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoMove();
                mXDistance = mYDistance = 0f;
                mDownPoint.x = ev.getX();
                mDownPoint.y = ev.getY();
                // With more than one page attached, the parent is asked not to intercept so a
                // horizontal swipe reaches the pager.
                if (mViewPager.getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoMove();
                break;

            case MotionEvent.ACTION_MOVE:
                mXDistance = Math.abs(ev.getX() - mDownPoint.x);
                mYDistance = Math.abs(ev.getY() - mDownPoint.y);
                // A mainly horizontal drag keeps the parent from intercepting; a mainly vertical
                // one hands the gesture back so an enclosing scroll container can scroll.
                if (mXDistance > mYDistance) {
                    if (mViewPager.getChildCount() > 1) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
