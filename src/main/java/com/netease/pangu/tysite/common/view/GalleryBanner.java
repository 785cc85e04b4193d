package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.web.NewslinkWebActivity;
import com.netease.pangu.tysite.widget.vp.IndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Image carousel that loops by giving the pager far more pages than items and mapping each page
 * back to an item with a modulo.
 */
public class GalleryBanner extends RelativeLayout {

    private static final int VIEWPAGER_DEFAULT_POSITION = 500;
    private static final int VIEWPAGER_COUNT_MULTIPLE = 20000;
    private static final int AUTO_MOVE_INTERVAL = 5000;
    private ViewGroup mViewFormNews;
    private IndicatorView indicatorView;
    private ViewPager mViewPager;
    private Timer mTimer;
    private final int MSG_AUTO_MOVE = 12;
    private float MIN_SCALE = 0.85f;
    private List<NewsInfo> mListData = new ArrayList<NewsInfo>();
    private Context mContext;
    private PagerAdapter mPagerAdapter;
    /**
     * Timer ticks arrive on a background thread, so they are posted here to change the page on the
     * thread that built this view.
     */
    private Handler mHandleAutoMove = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == MSG_AUTO_MOVE) {

                    int nextPos;
                    // Before the virtual page count runs out, jump back to a page that shows item
                    // 0. Example: 3 items give 60000 pages, and page 59999 jumps to 1500, which is
                    // 1500 % 3 = 0.
                    if ((mViewPager.getCurrentItem() + 1) >= mPagerAdapter.getCount()) {
                        nextPos = mListData.size() * (VIEWPAGER_DEFAULT_POSITION);
                    } else {
                        nextPos = mViewPager.getCurrentItem() + 1;
                    }
                    mViewPager.setCurrentItem(nextPos);

                }
            }
        }
    };
    private int mTouchSlop;
    PointF mDownPoint = new PointF();
    float mXDistance, mYDistance;
    private TextView mTvFormTitle;
    private NewsInfo mFormNewsInfo;
    private OnSimpleClickListener mSimpleClickListener;
    private boolean mPointsRight;
    private int mBannerHeight;


    public int getBannerHeight() {
        return mBannerHeight;
    }

    public GalleryBanner(Context context, boolean pointsRight) {
        super(context);
        this.mContext = context;
        mPointsRight = pointsRight;
        init();
    }

    public GalleryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public GalleryBanner(Context context) {
        super(context);
        this.mContext = context;
        init();
    }


    private void init() {
        // Lets pages draw outside the pager's own bounds, so the neighbouring pages show beside
        // the current one.
        setClipChildren(false);

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setBackgroundColor(Color.WHITE);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_gallery_banner, this, true);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp_image);
        mViewFormNews = (ViewGroup) rootView.findViewById(R.id.view_formnews);
        mTvFormTitle = (TextView) rootView.findViewById(R.id.tv_headline_title);
        indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator);
        mViewFormNews.setVisibility(View.GONE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mViewPager.getLayoutParams();
        // Pager height is derived from screen width less 35dp. Example: 1080 px wide at density 3
        // gives 1080 - 105 = 975, and a height of 378 px.
        float sideMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                35, this.getResources().getDisplayMetrics());
        float width = metrics.widthPixels - sideMargin;
        layoutParams.height = (int) (0.3880597014925373 * width);
        mBannerHeight = layoutParams.height;
        mViewPager.setLayoutParams(layoutParams);
        // Keeps up to five pages alive on each side of the current page.
        mViewPager.setOffscreenPageLimit(5);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, this.getResources().getDisplayMetrics());
        mViewPager.setPageMargin(margin);
        mPagerAdapter = new BannerPageAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        indicatorView.setViewPager(mViewPager);


        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Only the height is scaled. Neighbours at position ±1 shrink to MIN_SCALE, and a
                // page at 0.1 is scaled to 0.9.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                if (position != 0) {
                    page.setScaleY(scaleFactor);
                } else {
                    page.setScaleY(1.0f);
                }


            }
        });
        mViewPager.addOnPageChangeListener(new BannerPageChangeListener());
    }

    /**
     * 显示表单新闻标题，点击打开对应链接
     */
    public void refreshFormNewsView(NewsInfo newsInfo) {
        // The click listener reads this field when clicked, so the latest news passed in is the
        // one opened. newsInfo must not be null.
        mFormNewsInfo = newsInfo;
        mViewFormNews.setVisibility(View.VISIBLE);
        mTvFormTitle.setText(newsInfo.getTitle());
        mTvFormTitle.setSelected(true);
        mTvFormTitle.requestFocus();

        mViewFormNews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewslinkWebActivity.show(mContext, mFormNewsInfo.getNewsUrl(),
                        mFormNewsInfo.getTitle(), mFormNewsInfo.getSubTitle());
            }
        });
    }

    public void hideFormView() {
        mViewFormNews.setVisibility(View.GONE);
    }

    /**
     * 加载轮播图片
     */
    public void loadBanner(List<NewsInfo> listData, boolean autoMove) {
        if (listData != null) {
            stopAutoMove();
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            mListData = new ArrayList<NewsInfo>(listData);
            if (mListData.size() <= 1) {

                mPagerAdapter.notifyDataSetChanged();
                indicatorView.setVisibility(View.INVISIBLE);
            } else {
                indicatorView.setVisibility(View.VISIBLE);
                // The count must be updated before the jump: ViewPager clamps the item to the
                // adapter's current count.
                mPagerAdapter.notifyDataSetChanged();
                // Starts in the middle so the user can swipe backwards at once. The first item
                // shown is 500 % size.
                mViewPager.setCurrentItem(VIEWPAGER_DEFAULT_POSITION);
                startAutoMove();

            }


        }
    }


    public void setOnSimpleClickListener(OnSimpleClickListener listener) {
        mSimpleClickListener = listener;
    }

    /**
     * Does nothing while a timer is running or with fewer than two items. The first tick comes
     * after one interval.
     */
    public void startAutoMove() {
        if (mTimer == null) {
            if (mListData.size() > 1) {
                mTimer = new Timer("bannerTimer" + System.currentTimeMillis());
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandleAutoMove.sendEmptyMessage(MSG_AUTO_MOVE);
                    }
                }, AUTO_MOVE_INTERVAL, AUTO_MOVE_INTERVAL);
            }
        }
    }

    public void stopAutoMove() {
        if (mTimer != null) {
            mTimer.cancel();
            // Also drops a tick that is already queued, so the page does not move after stopping.
            mHandleAutoMove.removeMessages(MSG_AUTO_MOVE);
            mTimer = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Auto-move pauses while a finger is down and resumes on ACTION_UP or ACTION_CANCEL.
                stopAutoMove();
                mXDistance = 0f;
                mYDistance = 0f;
                mDownPoint.x = ev.getX();
                mDownPoint.y = ev.getY();

                if (mViewPager.getChildCount() > 1) {
                    // keep the parent from intercepting the banner's touch events
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // a tap on either side of the pager moves to the neighbouring page
                if (mDownPoint.x < mViewPager.getX()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                } else if (mDownPoint.x > mViewPager.getX() + mViewPager.getWidth()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }


                break;
            case MotionEvent.ACTION_MOVE:
                mXDistance = Math.abs(ev.getX() - mDownPoint.x);
                mYDistance = Math.abs(ev.getY() - mDownPoint.y);

                if (mXDistance > mYDistance) {
                    if (mViewPager.getChildCount() > 1) {
                        // horizontal swipe: keep the parent from intercepting
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // Mostly vertical movement gives the gesture back to the parent so it can
                    // scroll.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoMove();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Invalidates the whole banner on every scroll step, not only the pager.
            postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class BannerPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero or one item uses the real count, so a single banner cannot be swiped. Example:
            // 3 items give 60000 pages.
            return mListData.size() > 1 ? mListData.size() * VIEWPAGER_COUNT_MULTIPLE : mListData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int realPosition) {
            final ImageView ivBanner = new ImageView(mContext);
            ivBanner.setImageResource(R.drawable.default_banner);
            ivBanner.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(ivBanner);
            // Maps the virtual page to an item. The default drawable is shown until the image
            // loads.
            NewsInfo info = mListData.get(realPosition % mListData.size());
            String imgUrl = info.getImageUrl();

            if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {

                GlideImageLoader.getInstance().displayRoundCornerWithListener(mContext, imgUrl, ivBanner,
                        R.drawable.default_banner_blue,
                        true,new GlideImageLoader.LoadListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, ImageView view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, ImageView view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null && loadedImage != null) {
                                    // On API 21 and later the loaded bitmap is wrapped in a ripple
                                    // with a translucent black tint for press feedback.
                                    RippleDrawable selectableBackground = new RippleDrawable(ColorStateList.valueOf(0x3f000000), new BitmapDrawable(loadedImage), null);
                                    view.setImageDrawable(selectableBackground);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, ImageView view) {

                            }
                        });
            }
            ivBanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleClickListener != null) {
                        // The item comes from the pager's current item, not from the position this
                        // page was built for.
                        int pos = (mViewPager.getCurrentItem() % mListData.size());
                        NewsInfo bannerItem = mListData.get(pos);
                        mSimpleClickListener.onBannerClick(bannerItem, pos);
                    }
                }
            });

            return ivBanner;
        }


    }

    public interface OnSimpleClickListener {
        /**
         * realPosition is an index into the loaded list, from 0 to size - 1.
         */
        public void onBannerClick(NewsInfo newsInfo, int realPosition);
    }

}
