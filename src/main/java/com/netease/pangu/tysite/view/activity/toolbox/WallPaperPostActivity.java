/*
 * Shows full-size wallpaper posters in a pager and lets a long-press open a bottom panel for
 * saving the poster to storage or setting it as the system wallpaper. At creation it copies the
 * list held in ViewWallPaperThumb.mListWallpapers and opens on the position passed by
 * WallPaperThumbActivity; an empty list finishes at once. Each page view gets its list position as
 * its view id, and both the image-load listener (through getCurrentViewByUrl) and the
 * set-wallpaper button find pages by that id. The load callbacks toggle each page's loading and
 * failure overlays, and the set-wallpaper action reads those overlays to decide whether the poster
 * is ready. A one-time guide image is hidden on the first touch, and a preference records that it
 * was seen.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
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

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.WallpaperItem;
import com.netease.pangu.tysite.service.tasks.DownloadImageAsyncTask;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.view.views.toolbox.ViewWallPaperThumb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallPaperPostActivity extends BaseActivity {
    /**
     * Directory on external storage that DownloadImageAsyncTask writes saved posters into; it is
     * built once, when the class loads.
     */
    private static final String WALLPAPER_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "netease" + File.separator + "tianyu" + File.separator + "Wallpaper";
    private static final String TAG = "WallPaperPostActivity";
    /**
     * Preference key; a missing value counts as true, meaning the guide image still has to be
     * shown.
     */
    private static final String GUIDE_CONFIG_LONGPRESS_DOWNPOSTER = "guide_config_longpress_downposter";
    /**
     * Prefix handed to FileUtils.getImageFileName when naming a saved poster.
     */
    private static final String DOWNLOAD_IAMGE_PREFIX = "poster_";
    /**
     * Index in this list equals pager position and page view id.
     */
    private List<WallpaperItem> mListWallpapers = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    private RelativeLayout mRlFunctionArea;
    private Button mBtnSetWallpaper;
    private Button mBtnSaveAlbum;
    private Button mBtnCancel;
    private ImageView mIvBg;
    private MyPagerAdapter mAdapter;
    /**
     * Page to open on, read from the intent extra; defaults to 0.
     */
    private int mClickPosition;
    private ImageView mIvGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_poster);
        // A copy is taken, so a later reassignment of the shared static list does not change the
        // count the pager adapter reports.
        mListWallpapers = new ArrayList<>(ViewWallPaperThumb.mListWallpapers);
        // With nothing to show, the activity finishes before any views are bound.
        if (mListWallpapers.size() == 0) {
            this.finish();
        } else {
            initViews();
        }
    }

    @Override
    protected boolean onFlingFinish() {
        //当滑到第一张时，finish activity
        if (mViewPager.getCurrentItem() == 0) {
            this.finish();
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
        // Panel and dim background start hidden; showFunctionArea reveals them on a long-press.
        mRlFunctionArea.setVisibility(View.GONE);
        mIvBg.setVisibility(View.GONE);
        mBtnSetWallpaper.setOnClickListener(mOnClickListener);
        mBtnSaveAlbum.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);
        // The thumbnail grid passes the position of the tapped cell.
        mClickPosition = getIntent().getIntExtra(WallPaperThumbActivity.CLICK_POSITION, 0);
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Only the current page and one neighbour on each side stay attached, so
        // findViewById(position) finds only those pages; for any other page the lookups return
        // null.
        mViewPager.setOffscreenPageLimit(1);
        // Called after setAdapter so the requested page exists.
        mViewPager.setCurrentItem(mClickPosition);
        // Returning false lets swipes and taps still reach the pager; any touch while the panel is
        // shown starts hiding it.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isShowFunctionArea()){
                    hideFunctionArea();
                }
                return false;
            }
        });
        // The default of true makes the guide appear until the first touch clears the preference.
        if(SystemContext.getInstance().getSettingPreferences().getBoolean(GUIDE_CONFIG_LONGPRESS_DOWNPOSTER,true)){
            mIvGuide.setVisibility(View.VISIBLE);
        }else{
            mIvGuide.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checking for ACTION_DOWN while the guide is visible writes the preference only once; the
        // event still goes on through super.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && mIvGuide.getVisibility() == View.VISIBLE){
            mIvGuide.setVisibility(View.GONE);
            SystemContext.getInstance().getSettingPreferences().edit().putBoolean(GUIDE_CONFIG_LONGPRESS_DOWNPOSTER,false).apply();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds one page per wallpaper; views are not recycled, because instantiateItem inflates a
     * new view each time and destroyItem removes it.
     */
    private class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mListWallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key object returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(WallPaperPostActivity.this);
            View convertView = inflater.inflate(R.layout.view_wallpaper_poster_item, null);
            // Position becomes the view id, which getCurrentViewByUrl and the set-wallpaper button
            // use to find this page.
            convertView.setId(position);
            ImageView posterView = (ImageView) convertView.findViewById(R.id.iv_poster);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewPager.LayoutParams.MATCH_PARENT;
            params.height = ViewPager.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(params);
            container.addView(convertView);
            // The load callbacks locate the page by poster URL rather than by the posterView
            // passed here.
            GlideImageLoader.getInstance().displayWithListener(WallPaperPostActivity.this,mListWallpapers.get(position).poster,posterView,0,true,mImageLoadListener);
            // A tap closes the panel if it is open; otherwise it leaves the screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isShowFunctionArea()){
                        hideFunctionArea();
                    }else{
                        WallPaperPostActivity.this.finish();
                    }
                }
            });
            // Returning true consumes the long-press, so no click follows it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(isShowFunctionArea()){
                        hideFunctionArea();
                    }else{
                        showFunctionArea();
                    }
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Once removed, the page can no longer be found by its position id.
            container.removeView((View) object);
        }
    }

    /**
     * One handler for the three panel buttons, dispatched on view id; each acts on the page
     * currently shown.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int currentPos = mViewPager.getCurrentItem();
            switch (v.getId()){
                case R.id.btn_cancel:
                    hideFunctionArea();
                    break;
                case R.id.btn_save_album:
                    //保存图片到手机
                    if(!FileUtils.externalMemoryAvailable()){
                        ToastUtil.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER, 0);
                    }else{
                        // The file name is derived from the poster URL with the poster_ prefix,
                        // and the download runs on the shared executor.
                        String fileName = FileUtils.getImageFileName(DOWNLOAD_IAMGE_PREFIX,mListWallpapers.get(currentPos).poster);
                        DownloadImageAsyncTask downloadTask = new DownloadImageAsyncTask(WallPaperPostActivity
                                .this,mListWallpapers.get(currentPos).poster,WALLPAPER_DOWNLOAD_PATH,fileName);
                        downloadTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                    break;
                case R.id.btn_set_wallpaper:
                    // The page is checked and drawn here on the UI thread; setting the wallpaper
                    // runs on a new thread, and every toast is posted back with runOnUiThread.
                    // Relies on the page id set in instantiateItem; the current page is
                    // always within the offscreen limit.
                    View view = mViewPager.findViewById(currentPos);
                    // These overlays are set by mImageLoadListener; if either is visible, the
                    // poster has not been drawn yet.
                    LinearLayout loading = (LinearLayout) view.findViewById(R.id.ll_loading);
                    LinearLayout loadfail = (LinearLayout) view.findViewById(R.id.ll_loadfail);
                    final boolean notReady = loading.getVisibility() == View.VISIBLE || loadfail.getVisibility() == View.VISIBLE;
                    // Stays null when the page is not ready or when drawing it runs out of memory;
                    // the worker thread turns a non-ready page into the no-wallpaper toast and a
                    // null bitmap into the decode-failure toast.
                    Bitmap captured = null;
                    if(!notReady){
                        try {
                            captured = ImageUtils.getBitmapFromView(view);
                        }catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    // A final copy so the Runnable can read it.
                    final Bitmap bitmap = captured;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(notReady){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getString(R.string.wallpaper_no_paper), Gravity.CENTER, 0);
                                    }
                                });
                            }else{
                                // 设置壁纸
                                String tips = "";
                                if(bitmap == null){
                                    tips = getString(R.string.wallpaper_decodefile_fail);
                                }else{
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(WallPaperPostActivity.this);
                                    DisplayMetrics metrics = SystemContext.getInstance().getSystemMetric();
                                    try {
                                        // Suggests screen-sized dimensions before setting the
                                        // bitmap; an IOException from either call selects the
                                        // error tip.
                                        wallpaperManager.suggestDesiredDimensions(metrics.widthPixels,metrics.heightPixels);
                                        wallpaperManager.setBitmap(bitmap);
                                        tips = getString(R.string.wallpaper_set_wallpaper_success);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        tips = getString(R.string.wallpaper_set_wallpaper_error);
                                    }
                                }
                                // A final copy for the UI-thread Runnable.
                                final String showTips = tips;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(showTips, Gravity.CENTER, 0);
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Visibility is set to GONE only when the hide animation ends, so during those 300 ms the
     * panel still counts as shown, and a touch restarts the hide.
     */
    private boolean isShowFunctionArea() {
        return mRlFunctionArea.getVisibility() == View.VISIBLE;
    }

    /**
     * Both views are made visible before animating: the panel slides up from one panel-height
     * below into place while the background fades from 0 to 0.5, and fillAfter holds the end
     * state.
     */
    private void showFunctionArea() {
        mIvBg.setVisibility(View.VISIBLE);
        mRlFunctionArea.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0,0,mRlFunctionArea.getHeight(),0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,0.5f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        mRlFunctionArea.startAnimation(animation);
        mIvBg.startAnimation(alphaAnimation);
    }

    private void hideFunctionArea() {
        // Slides the panel down by its own height; fillAfter is false because onAnimationEnd sets
        // the panel and background to GONE.
        TranslateAnimation animation = new TranslateAnimation(0,0,0,mRlFunctionArea.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mIvBg.setVisibility(View.GONE);
                mRlFunctionArea.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Fades the background to transparent, and fillAfter keeps it at 0 until onAnimationEnd
        // hides it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.35f,0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        mRlFunctionArea.startAnimation(animation);
        mIvBg.startAnimation(alphaAnimation);
    }

    /**
     * One listener shared by all pages; each callback maps the URL to a page and sets its two
     * overlays: started shows loading, complete hides both, failed and cancelled show the failure
     * overlay.
     */
    private GlideImageLoader.LoadListener mImageLoadListener = new GlideImageLoader.LoadListener() {
        @Override
        public void onLoadingStarted(String url, ImageView view) {
            View convertView = getCurrentViewByUrl(url);
            if(convertView != null){
                LinearLayout loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
                LinearLayout loadfail = (LinearLayout) convertView.findViewById(R.id.ll_loadfail);
                loading.setVisibility(View.VISIBLE);
                loadfail.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String url, ImageView view) {
            View convertView = getCurrentViewByUrl(url);
            if(convertView != null){
                LinearLayout loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
                LinearLayout loadfail = (LinearLayout) convertView.findViewById(R.id.ll_loadfail);
                loading.setVisibility(View.INVISIBLE);
                loadfail.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingComplete(String url, ImageView view, Bitmap loadedImage) {
            View convertView = getCurrentViewByUrl(url);
            if(convertView != null){
                LinearLayout loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
                LinearLayout loadfail = (LinearLayout) convertView.findViewById(R.id.ll_loadfail);
                loading.setVisibility(View.INVISIBLE);
                loadfail.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String url, ImageView view) {
            View convertView = getCurrentViewByUrl(url);
            if(convertView != null){
                LinearLayout loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
                LinearLayout loadfail = (LinearLayout) convertView.findViewById(R.id.ll_loadfail);
                loading.setVisibility(View.INVISIBLE);
                loadfail.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Scans the whole list and keeps the last match, so for posters [a, b, a] and url a it returns
     * the page with id 2. It returns null when the URL is not in the list or that page is not
     * attached.
     */
    private View getCurrentViewByUrl(String url) {
        int pos = -1;
        for(int i = 0; i < mListWallpapers.size(); i++){
            String posterPath = mListWallpapers.get(i).poster;
            if(posterPath.equals(url)){
                pos = i;
            }
        }
        return pos < 0 ? null : mViewPager.findViewById(pos);
    }
}
