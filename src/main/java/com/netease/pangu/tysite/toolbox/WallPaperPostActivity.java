/*
 * Shows a full-screen pager of wallpaper posters, copied at start from the list held by
 * ViewWallPaperThumb and opened at the position passed in the intent. Each page view gets its
 * position as its view id, and that id is how both the button handler and the shared image-load
 * listener find a page again. A long press slides up a function area with buttons to set the
 * wallpaper, save the poster to storage, or cancel. A one-time guide image stays up until the
 * first touch, and a preference flag records that it was dismissed.
 */
package com.netease.pangu.tysite.toolbox;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.common.service.DownloadImageAsyncTask;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.toolbox.model.WallpaperItem;
import com.netease.pangu.tysite.toolbox.view.ViewWallPaperThumb;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallPaperPostActivity extends BaseActivity {
    private static final String TAG = "WallPaperPostActivity";

    //点击了哪个图片作为参数传了进来
    private int mClickPosition;

    /**
     * Pages are looked up here with findViewById(position), so only pages the pager currently has
     * attached can be found.
     */
    private NoScrollViewPager mViewPager;
    private MyPagerAdapter mAdapter;

    /**
     * Replaced in onCreate by a snapshot of the thumbnail list; the adapter, button handler and
     * URL lookup all index into this copy.
     */
    private List<WallpaperItem> mListWallpapers = new ArrayList<WallpaperItem>();

    private RelativeLayout mRlFunctionArea;
    private Button mBtnSetWallpaper;
    private Button mBtnSaveAlbum;
    private Button mBtnCancel;
    private ImageView mIvBg;
    private ImageView mIvGuide;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_poster);

        // Copying means later changes to the static thumbnail list do not change getCount while
        // the pager is showing.
        mListWallpapers = new ArrayList<WallpaperItem>(ViewWallPaperThumb.mListWallpapers);

        // With nothing to show the activity closes before initViews, so no views or listeners are
        // set up.
        if (mListWallpapers.size() == 0) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    protected boolean onFlingFinish() {
        // Only the first page closes the activity on this callback; on any other page it returns
        // false and the base class handles the fling.
        if (mViewPager.getCurrentItem() == 0) {
            finish();
            return true;
        }
        return false;
    }

    private void initViews() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_poster);
        mRlFunctionArea = (RelativeLayout) findViewById(R.id.rl_function_area);
        mBtnSetWallpaper = (Button) findViewById(R.id.btn_set_wallpaper);
        mBtnSaveAlbum = (Button) findViewById(R.id.btn_save_album);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mIvGuide = (ImageView) findViewById(R.id.iv_guide);

        mRlFunctionArea.setVisibility(View.GONE);
        mIvBg.setVisibility(View.GONE);

        mBtnSetWallpaper.setOnClickListener(mOnClickListener);
        mBtnSaveAlbum.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);
        mClickPosition = getIntent().getIntExtra("click_position", 0);
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // One page on each side stays attached, so at most three page views exist at a time;
        // others are removed by destroyItem.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(mClickPosition);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { //为了消除弹出布局的按钮事件
                if (isShowFunctionArea()) {
                    hideFunctionArea();
                }
                return false;
            }
        });
        // The flag defaults to true, so the guide appears on first use until dispatchTouchEvent
        // stores false.
        if (SystemContext.getInstance().getSettingPreferences().getBoolean(GUIDE_CONFIG_LONGPRESS_DOWNPOSTER, true)) {
            mIvGuide.setVisibility(View.VISIBLE);
        } else {
            mIvGuide.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first finger-down anywhere hides the guide and saves the flag; the event is still
        // passed on, so that touch also acts normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mIvGuide.getVisibility() == View.VISIBLE) {
            mIvGuide.setVisibility(View.GONE);
            SystemContext.getInstance().getSettingPreferences().edit().putBoolean(GUIDE_CONFIG_LONGPRESS_DOWNPOSTER, false).apply();
        }
        return super.dispatchTouchEvent(ev);
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListWallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the pager layout params are set by hand below before
            // the view is added.
            View convertView = LayoutInflater.from(WallPaperPostActivity.this).inflate(R.layout.view_wallpaper_poster_item, null);
            // The position doubles as the view id; getCurrentViewByUrl and the set-wallpaper case
            // depend on this to find the page.
            convertView.setId(position);
            ImageView ivPoster = (ImageView) convertView.findViewById(R.id.iv_poster);

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewPager.LayoutParams.MATCH_PARENT;
            params.height = ViewPager.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(params);

            container.addView(convertView);

            // One listener serves every page, so its callbacks locate the page from the image URL
            // rather than from the ImageView.
            GlideImageLoader.getInstance().displayWithListener(WallPaperPostActivity.this, mListWallpapers.get(position).poster, ivPoster,
                    0, true, mImageLoadListener);

            // A tap first closes an open function area; only a tap with the area closed finishes
            // the activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowFunctionArea()) {
                        hideFunctionArea();
                    } else {
                        finish();
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isShowFunctionArea()) {
                        hideFunctionArea();
                    } else {
                        showFunctionArea();
                    }
                    // Returning true consumes the long press, so the same gesture does not also
                    // fire the click listener.
                    return true;
                }
            });

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After removal, findViewById no longer finds this position, and load callbacks for it
            // are ignored.
            container.removeView((View) object);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both actions act on the page shown now, not the page that was long-pressed, though
            // normally they are the same.
            final int currentPos = mViewPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.btn_set_wallpaper:
                    // The page is read and captured on the UI thread. Setting the wallpaper runs
                    // off the UI thread, and the result toast is posted back with runOnUiThread.
                    View layout = mViewPager.findViewById(currentPos);
                    LinearLayout mLlLoading = (LinearLayout) layout.findViewById(R.id.ll_loading);
                    LinearLayout mLlLoadfail = (LinearLayout) layout.findViewById(R.id.ll_loadfail);

                    // A visible loading or failure overlay means the poster is not on screen yet,
                    // so nothing is captured.
                    if (mLlLoading.getVisibility() == View.VISIBLE || mLlLoadfail.getVisibility() == View.VISIBLE) {
                        ToastUtil.showToast(WallPaperPostActivity.this.getString(R.string.wallpaper_no_paper), Gravity.CENTER, Toast.LENGTH_SHORT);
                        break;
                    }

                    // The bitmap is drawn from the page view itself, not decoded from the URL; an
                    // OutOfMemoryError leaves it null, and the thread then reports a decode
                    // failure.
                    Bitmap capturedWallpaper = null;
                    try {
                        capturedWallpaper = ImageUtils.getBitmapFromView(layout);
                    } catch (OutOfMemoryError ee) {
                        ee.printStackTrace();
                    }
                    final Bitmap bitmapWallpaper = capturedWallpaper;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String info;
                            if (bitmapWallpaper == null) {
                                info = WallPaperPostActivity.this.getString(R.string.wallpaper_decodefile_fail);
                            } else {
                                //按屏幕尺寸建议壁纸大小
                                WallpaperManager wpm = WallpaperManager.getInstance(WallPaperPostActivity.this);
                                DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
                                try {
                                    // The screen size is suggested before setBitmap so the system
                                    // sizes the wallpaper to the display.
                                    wpm.suggestDesiredDimensions(dm.widthPixels, dm.heightPixels);
                                    //使用wpm设置bitmap
                                    wpm.setBitmap(bitmapWallpaper);
                                    info = WallPaperPostActivity.this.getString(R.string.wallpaper_set_wallpaper_success);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    info = WallPaperPostActivity.this.getString(R.string.wallpaper_set_wallpaper_error);
                                }
                            }
                            // The text is copied into a final local so the UI-thread runnable can
                            // read it.
                            final String showInfo = info;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(showInfo, Gravity.CENTER, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }).start();

                    break;
                case R.id.btn_save_album:
                    if (!FileUtils.externalMemoryAvailable()) {
                        ToastUtil.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        // The file name is built from the "poster_" prefix and the poster URL, and
                        // the download runs on the shared executor.
                        String imageFileName = FileUtils.getImageFileName(DOWNLOAD_IAMGE_PREFIX, mListWallpapers.get(currentPos).poster);
                        new DownloadImageAsyncTask(WallPaperPostActivity.this, mListWallpapers.get(currentPos).poster,
                                Config.PHOTO_DOWNLOAD_PATH, imageFileName).executeOnExecutor(
                                SystemContext.getInstance().getExecutor(), new Void[0]);
                    }
                    break;
                case R.id.btn_cancel:
                    // Cancel only hides the area; nothing started by the other buttons is stopped.
                    hideFunctionArea();
                    break;
                default:
                    break;
            }
        }
    };

    private void showFunctionArea() {
        // Both views must be visible before their animations start, or nothing would be drawn.
        mIvBg.setVisibility(View.VISIBLE);
        mRlFunctionArea.setVisibility(View.VISIBLE);
        // Sliding from the area's own height to 0 moves it up from below into place; fill-after
        // keeps the end state.
        TranslateAnimation ta = new TranslateAnimation(0, 0,
                mRlFunctionArea.getHeight(), 0);
        ta.setDuration(300);
        ta.setFillAfter(true);

        // The background fades to half opacity and stays dimmed because of fill-after.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 0.5f);
        aa.setDuration(300);
        aa.setFillAfter(true);

        mRlFunctionArea.startAnimation(ta);
        mIvBg.startAnimation(aa);
    }

    private void hideFunctionArea() {
        // Views stay VISIBLE while the panel slides down, so isShowFunctionArea still returns true
        // for these 300 ms and another hide just restarts the animation.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
                mRlFunctionArea.getHeight());
        ta.setDuration(300);
        ta.setFillAfter(false);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE only at the end keeps the slide visible; after this, a long press
                // will show the area again.
                mIvBg.setVisibility(View.GONE);
                mRlFunctionArea.setVisibility(View.GONE);
            }
        });

        AlphaAnimation aa = new AlphaAnimation(0.35f, 0.0f);
        aa.setDuration(300);
        aa.setFillAfter(true);

        mRlFunctionArea.startAnimation(ta);
        mIvBg.startAnimation(aa);
    }

    /**
     * Open or closed is judged only by visibility, which hideFunctionArea clears when its
     * animation ends, not when it starts.
     */
    private boolean isShowFunctionArea() {
        return mRlFunctionArea.getVisibility() == View.VISIBLE;
    }

    /**
     * Each callback finds the page for the URL and sets its two overlays; a page that is not
     * attached (null lookup) is skipped.
     */
    private GlideImageLoader.LoadListener mImageLoadListener = new GlideImageLoader.LoadListener() {
        @Override
        public void onLoadingStarted(String imageUri, ImageView mIvPoster) {
            View layout = getCurrentViewByUrl(imageUri);
            if (layout != null) {
                LinearLayout mLlLoading = (LinearLayout) layout.findViewById(R.id.ll_loading);
                LinearLayout mLlLoadfail = (LinearLayout) layout.findViewById(R.id.ll_loadfail);
                mLlLoading.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps each overlay's space in the layout; the
                // set-wallpaper check treats only VISIBLE as not ready.
                mLlLoadfail.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onLoadingFailed(String imageUri, ImageView mIvPoster) {
            View layout = getCurrentViewByUrl(imageUri);
            if (layout != null) {
                LinearLayout mLlLoading = (LinearLayout) layout.findViewById(R.id.ll_loading);
                LinearLayout mLlLoadfail = (LinearLayout) layout.findViewById(R.id.ll_loadfail);
                mLlLoading.setVisibility(View.INVISIBLE);
                mLlLoadfail.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, ImageView mIvPoster, Bitmap loadedImage) {
            View layout = getCurrentViewByUrl(imageUri);
            if (layout != null) {
                LinearLayout mLlLoading = (LinearLayout) layout.findViewById(R.id.ll_loading);
                LinearLayout mLlLoadfail = (LinearLayout) layout.findViewById(R.id.ll_loadfail);
                // Hiding both overlays is what lets the set-wallpaper button capture this page.
                mLlLoading.setVisibility(View.INVISIBLE);
                mLlLoadfail.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, ImageView mIvPoster) {
            View layout = getCurrentViewByUrl(imageUri);
            if (layout != null) {
                LinearLayout mLlLoading = (LinearLayout) layout.findViewById(R.id.ll_loading);
                LinearLayout mLlLoadfail = (LinearLayout) layout.findViewById(R.id.ll_loadfail);
                // A cancelled load shows the failure overlay, so the wallpaper cannot be set from
                // that page until it loads again.
                mLlLoading.setVisibility(View.INVISIBLE);
                mLlLoadfail.setVisibility(View.VISIBLE);
            }

        }
    };

    private View getCurrentViewByUrl(String url) {
        // The loop does not break, so the last match wins; for example, a URL at positions 1 and 4
        // gives id 4, and if page 4 is not attached the result is null even when page 1 is.
        int id = -1;
        for (int i = 0; i < mListWallpapers.size(); i++) {
            if (mListWallpapers.get(i).poster.equals(url)) {
                id = i;
            }
        }
        // With no match the id stays -1 and null is returned without looking up a view.
        return id < 0 ? null : mViewPager.findViewById(id);
    }

    /**
     * Prefix for saved poster file names, passed to FileUtils.getImageFileName.
     */
    private static final String DOWNLOAD_IAMGE_PREFIX = "poster_";
    /**
     * Preference key for whether the long-press guide image should still be shown.
     */
    private static final String GUIDE_CONFIG_LONGPRESS_DOWNPOSTER = "guide_config_longpress_downposter";
}
