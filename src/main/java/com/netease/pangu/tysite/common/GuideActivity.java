/*
 * A first-run guide screen with three panels: a new/old user chooser, an image pager guide and a
 * web page guide. onCreate prepares the web view, which starts loading a remote page, and the
 * pager; when settings preferences already hold entries and local debug mode is off, the chooser
 * is skipped and the image guide is shown at once. Choosing old user fills the pager from the
 * drawables named guide_game_page_0, _1, and so on, and slides it in, while choosing new user
 * slides in the web guide. Each path that leaves the chooser writes a per-version "guide shown"
 * flag. The go button on the last image page opens the main screen, and a row of dots follows the
 * current page.
 */
package com.netease.pangu.tysite.common;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.manager.DevManager;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.utils.WebUtils;
import com.netease.pangu.tysite.web.CommonJSHelper;
import com.netease.pangu.tysite.web.ImageHelperJsInterface;
import com.netease.pangu.tysite.web.VideoHelperJsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 引导界面…
 */
public class GuideActivity extends BaseActivity {
    /**
     * Upper bound on the drawable lookup; pages past this count are never loaded.
     */
    private static final int MAX_PAGES = 20;

    private GuidePagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ImageView mIvGo;
    private LinearLayout mLlPoints;
    private ImageView[] mIvPoints;

    /**
     * Ordered drawable ids shared by the pager adapter, the page dots and the page listener.
     */
    private List<Integer> mListImageRes = new ArrayList<Integer>();

    private WebView wv;

    private View viewChooser;//新用户/老用户选择
    private View viewGuide;//游戏介绍引导页
    private View viewWebGuide;//webview引导页

    /**
     * Opens the main screen and finishes so back does not return to the guide.
     */
    private View.OnClickListener mOnBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemContext.getInstance().trackEvent("version_c");
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On the last page the go button replaces the dots. Example: with 5 pages, position 4
            // shows the button.
            if (position == mListImageRes.size() - 1) {
                mIvGo.setVisibility(View.VISIBLE);
                mLlPoints.setVisibility(View.INVISIBLE);
            } else {
                mIvGo.setVisibility(View.INVISIBLE);
                mLlPoints.setVisibility(View.VISIBLE);
            }
            displayPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIvGo = (ImageView) findViewById(R.id.iv_go);
        mLlPoints = (LinearLayout) findViewById(R.id.ll_points);

        viewChooser = findViewById(R.id.view_chooser);
        viewGuide = findViewById(R.id.view_guide);
        viewWebGuide = findViewById(R.id.view_web_guide);
        wv = findViewById(R.id.webview);
        initWebView();

        mAdapter = new GuidePagerAdapter();
        mViewPager.setAdapter(mAdapter);

        // Stays hidden until onPageSelected reaches the last page.
        mIvGo.setVisibility(View.INVISIBLE);
        mIvGo.setOnClickListener(mOnBtnClick);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // 已有设置记录时，跳过新用户/老用户选择，直接显示游戏介绍引导页
        if (!needViewChooser() && !DevManager.getInstance().isLocalDebugMode()) {
            // The key includes the app version, so the flag is stored separately for each version.
            String name = "guide_has_showed_prefix_" + Config.getAppVersion(this);
            SystemContext.getInstance().getSettingPreferences().edit()
                    .putBoolean(name, true).apply();
            viewChooser.setVisibility(View.GONE);
            viewGuide.setVisibility(View.VISIBLE);
            // 2 selects the game guide images.
            setupResources(2);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // All web view setup, including loading the page, is skipped when the layout has no such
        // view.
        if (wv != null) {
            VideoHelperJsInterface.addToWebView(this, wv);
            ImageHelperJsInterface.addToWebView(this, wv);
            CommonJSHelper.addToWebView(this, wv, null);

            WebSettings ws = wv.getSettings();

            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);

            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setDisplayZoomControls(false);

            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Network images are held back while loading and let through again in onPageFinished.
            ws.setBlockNetworkImage(true);
            ws.setAllowFileAccess(true);//允许访问文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed content mode exists only from API 21, hence the version check.
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            WebUtils.setUserAgent(ws);
            wv.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load instead of proceeding.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.getSettings().setBlockNetworkImage(false);
                }
            });
            // The app version is passed to the page as a query parameter.
            wv.loadUrl("https://tianyu.example/news/app/tianyuapp.html?appversion="+Config.getAppVersion(SystemContext.getInstance().getContext()));
        }
    }

    /**
     * Treats the user as new only when settings preferences are null or hold no entries at all;
     * any stored setting counts as an existing user.
     */
    private boolean needViewChooser() {
        boolean isNew;

        Map<String, ?> all = SystemContext.getInstance().getSettingPreferences().getAll();
        isNew = (all == null || all.size() == 0);

        return isNew;
    }

    // type: 1 漫画引导图, 2 游戏引导图
    private void setupResources(int type) {
        // Cleared first so repeated calls do not append pages twice.
        mListImageRes.clear();
        int resId;
        int i = 0;
        // Scans names from 0 up until one has no drawable (id 0) or MAX_PAGES is reached, so page
        // names must be contiguous from 0. Example: pages 0 to 3 exist and 4 is missing, giving 4
        // pages.
        for (;i < MAX_PAGES; ++i) {
            switch (type) {
                case 1:
                    resId = UIUtil.getResourceIdByName(this, "guide_comic_page_" + i, "drawable");
                    break;
                case 2:
                    resId = UIUtil.getResourceIdByName(this, "guide_game_page_" + i, "drawable");
                    break;
                default:
                    // An unknown type yields no pages.
                    resId = 0;
                    break;
            }
            if (resId == 0) break;
            mListImageRes.add(resId);
        }
        mAdapter.notifyDataSetChanged();
        // Dots are rebuilt after the pager update because their count follows the list size.
        initPoints();
    }

    private void initPoints() {
        mLlPoints.removeAllViews();
        // One dot per page, with equal margins on both sides.
        mIvPoints = new ImageView[mListImageRes.size()];
        for (int i = 0; i < mListImageRes.size(); i++) {
            ImageView iv = new ImageView(this);
            mIvPoints[i] = iv;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guide_point_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.guide_point_margin);
            mLlPoints.addView(iv, params);
        }
        displayPoint(mViewPager.getCurrentItem());
    }

    private void displayPoint(int position) {
        // Highlights the dot at position modulo the page count and sets all others to unselected.
        position = position % mListImageRes.size();
        for (int i = 0; i < mIvPoints.length; i++) {
            if (i == position) {
                mIvPoints[i].setBackgroundResource(R.drawable.guide_point_select);
            } else {
                mIvPoints[i].setBackgroundResource(R.drawable.guide_point_unselect);
            }
        }
    }

    /**
     * Inflates a fresh page view each time and removes it in destroyItem; since instantiateItem
     * returns the view itself, isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mListImageRes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.view_guide_page, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_page);
            iv.setImageResource(mListImageRes.get(position));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Takes a View, the signature Android uses for onClick handlers named in layouts. Opens the
     * main screen on the ME menu and closes the guide.
     */
    public void toBindRole(View view) {
        MainActivity.toPage(this, MenuType.ME.ordinal());
        finish();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        WebUtils.destroy(wv);
        super.onDestroy();
    }

    /**
     * Old user path: writes the flag, fills the pager, then over 600 ms slides the chooser out to
     * the right while the image guide comes in from the left.
     */
    public void gotoOlder(View view) {
        SystemContext.getInstance().trackEvent("appold_c");
        String name = "guide_has_showed_prefix_" + Config.getAppVersion(this);
        SystemContext.getInstance().getSettingPreferences().edit()
                .putBoolean(name, true).apply();
        viewGuide.setVisibility(View.VISIBLE);
        setupResources(2);
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewChooser, "translationX", 0, viewChooser.getWidth()).setDuration(600);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();

        anim = ObjectAnimator.ofFloat(viewGuide, "translationX", -viewGuide.getWidth(), 0).setDuration(600);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    /**
     * New user path: writes the flag and, over 600 ms, slides the chooser out to the left while
     * the web guide comes in from the right; the image pager is not filled here.
     */
    public void gotoNewer(View view) {
        SystemContext.getInstance().trackEvent("appnew_c");
        String name = "guide_has_showed_prefix_" + Config.getAppVersion(this);
        SystemContext.getInstance().getSettingPreferences().edit()
                .putBoolean(name, true).apply();
        viewWebGuide.setVisibility(View.VISIBLE);

        ObjectAnimator anim = ObjectAnimator.ofFloat(viewChooser, "translationX", 0, -viewChooser.getWidth()).setDuration(600);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();

        anim = ObjectAnimator.ofFloat(viewWebGuide, "translationX", viewWebGuide.getWidth(), 0).setDuration(600);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }
}
