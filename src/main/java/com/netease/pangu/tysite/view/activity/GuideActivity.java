/*
 * Shows a first-run guide: either a chooser between two modules, or a swipeable series of
 * full-screen images for one module. When needViewChooser returns false, onCreate goes straight to
 * the guide for the module ModuleConfig last stored; otherwise the views stay as the layout sets
 * them until gotoComicModule or gotoGameModule runs. Each path marks the guide as shown for the
 * current app version, loads that module's drawables into mListImageRes, rebuilds the dot row and
 * stores the module. The pager adapter, the dot row and the page listener all read mListImageRes,
 * so setupResources must fill it before any page is selected.
 */
package com.netease.pangu.tysite.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.ModuleConfig;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuideActivity extends BaseActivity {
    /**
     * Preference key read by needViewChooser; nothing in this class writes it.
     */
    private static final String KEY_IS_MODULE_CHOSEN = "GuideActivity:key_is_module_chosen";
    GuidePagerAdapter mAdapter;
    ViewPager mViewPager;
    ImageView mIvGo;
    LinearLayout mLlPoints;
    ImageView[] mIvPoints;
    /**
     * Upper bound on guide pages probed per module; drawables with an index of 20 or more are
     * never looked up.
     */
    int MAX_PAGES = 20;
    /**
     * Created during field initialisation, which runs on the main thread, so posted runnables run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Drawable ids of the current guide pages, in page order; the adapter, dots and page listener
     * all index into it.
     */
    List<Integer> mListImageRes = new ArrayList<>();
    private View.OnClickListener mOnBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Event is tracked before MainActivity starts; finish() then removes the guide from
            // the back stack.
            SystemContext.getInstance().trackEvent("version_c");
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On the last page the go button replaces the dots; with 4 pages, position 3 shows the
            // button and positions 0 to 2 show the dots.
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
        public void onPageScrollStateChanged(int state) {

        }
    };
    View viewChooser;
    View viewGuide;
    private final Runnable hideRunnable = new Runnable() {

        // Posted via the handler rather than run inline, so the flag change is applied on a later
        // pass of the UI loop.
        @Override
        public void run() {
            // Go full screen by hiding the status bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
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

        mAdapter = new GuidePagerAdapter();
        mViewPager.setAdapter(mAdapter);

        mIvGo.setVisibility(View.INVISIBLE);
        mIvGo.setOnClickListener(mOnBtnClick);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // No-chooser path: the guide is shown at once and the chooser is hidden without animation.
        if (!needViewChooser()) {
            String appversion = Config.getAppVersion(this);
            // The key includes the app version, so the flag is stored separately for each version.
            SystemContext.getInstance().getSettingPreferences().edit().putBoolean(
                    "guide_has_showed_prefix_" + appversion, true).apply();
            handler.post(hideRunnable);
            // Any stored value other than 1, including whatever getLastDisplayModule returns when
            // nothing was saved, falls through to module 2.
            if (ModuleConfig.getLastDisplayModule() == 1) {
                viewChooser.setVisibility(View.GONE);
                viewGuide.setVisibility(View.VISIBLE);
                setupResources(1);
                ModuleConfig.saveLastDisplayModule(1);
            } else {
                viewChooser.setVisibility(View.GONE);
                viewGuide.setVisibility(View.VISIBLE);
                setupResources(2);
                ModuleConfig.saveLastDisplayModule(2);
            }
        }
    }

    private boolean needViewChooser() {
        Map map = SystemContext.getInstance().getSettingPreferences().getAll();
        // An empty preferences store counts as a first run and shows the chooser; otherwise the
        // KEY_IS_MODULE_CHOSEN flag decides, defaulting to false.
        if (map == null || map.size() == 0) return true;
        return SystemContext.getInstance().getSettingPreferences().getBoolean(KEY_IS_MODULE_CHOSEN, false);
    }

    private void setupResources(int module) {
        mListImageRes.clear();
        // Probes page_0, page_1, ... in order and stops at the first name with no drawable, so
        // page_0..page_3 present with page_4 missing gives 4 pages even if page_5 exists.
        for (int i = 0;i < MAX_PAGES;i++) {
            int resId = 0;
            // A module other than 1 or 2 leaves resId at 0, so the loop stops at once and the list
            // stays empty.
            switch (module) {
                case 1:
                    resId = UIUtil.getResourceIdByName(this, "guide_comic_page_" + i, "drawable");
                    break;
                case 2:
                    resId = UIUtil.getResourceIdByName(this, "guide_game_page_" + i, "drawable");
                    break;
            }
            if (resId == 0) break;
            mListImageRes.add(resId);
        }
        // The adapter is notified before initPoints so the page count and the dot count both come
        // from the same refreshed list.
        mAdapter.notifyDataSetChanged();
        initPoints();
    }

    /**
     * Rebuilds one dot ImageView per page; the old dots are removed first so switching modules
     * does not leave stale dots.
     */
    private void initPoints() {
        mLlPoints.removeAllViews();
        // mIvPoints is allocated here, so displayPoint must not run before the first call to
        // initPoints.
        mIvPoints = new ImageView[mListImageRes.size()];
        ImageView iv;
        LinearLayout.LayoutParams params;
        for (int i = 0;i < mListImageRes.size();i++) {
            iv = new ImageView(this);
            mIvPoints[i] = iv;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guide_point_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.guide_point_margin);
            mLlPoints.addView(iv, params);
        }
        // Marks the dot for the pager's current item, which is 0 on first setup.
        displayPoint(mViewPager.getCurrentItem());
    }

    /**
     * Gives the dot at the page's index the selected background and every other dot the unselected
     * one.
     */
    private void displayPoint(int position) {
        // The modulo divides by the page count, so the list must not be empty here; with 5 pages,
        // position 7 maps to dot 2.
        int n = position % mListImageRes.size();
        for (int i = 0;i < mIvPoints.length;i++) {
            if (i == n) {
                mIvPoints[i].setBackgroundResource(R.drawable.guide_point_select);
            } else {
                mIvPoints[i].setBackgroundResource(R.drawable.guide_point_unselect);
            }
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListImageRes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the MATCH_PARENT size is applied by the addView call
            // below.
            View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.view_guide_page, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_page);
            iv.setImageResource(mListImageRes.get(position));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * Chooser handler for module 1: records the choice, builds the comic guide, then grows the
     * guide view out from the tapped button.
     */
    public void gotoComicModule(View view) {
        SystemContext.getInstance().trackEvent("newuser_anime");
        String appVersionCode = Config.getAppVersion(this);
        SystemContext.getInstance().getSettingPreferences().edit().putBoolean("guide_has_showed_prefix_" + appVersionCode, true).apply();
        // Made visible before the animation starts; the scale starts at 0, so the guide appears to
        // grow from the button.
        viewGuide.setVisibility(View.VISIBLE);
        setupResources(1);
        ModuleConfig.saveLastDisplayModule(1);
        // 从点击的按钮处放大展开
        View parentLayout = (View) view.getParent();
        // The pivot is the button's centre in its parent's parent coordinates: parent x 100,
        // button x 40 and width 200 give pivotX 240; the integer division turns a width of 201
        // into 100.
        float px = parentLayout.getX() + view.getX();
        float pivotX = px + view.getWidth()/2;
        float py = parentLayout.getY() + view.getY() + view.getHeight() / 2;
        // ScaleAnimation with explicit pivot values treats them as absolute pixels in the animated
        // view.
        Animation a = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, pivotX, py);
        a.setDuration(800);
        // Fill-after keeps the guide at full scale once the 800 ms animation ends.
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The chooser is hidden only after the guide fully covers it, then the window goes
                // full screen.
                viewChooser.setVisibility(View.GONE);
                handler.post(hideRunnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewGuide.startAnimation(a);
    }

    /**
     * Same flow as gotoComicModule, but with a different tracked event and the game module's
     * drawables (module 2).
     */
    public void gotoGameModule(View view) {
        SystemContext.getInstance().trackEvent("newuser_game");
        String appVersionCode = Config.getAppVersion(this);
        SystemContext.getInstance().getSettingPreferences().edit().putBoolean("guide_has_showed_prefix_" + appVersionCode, true).apply();
        viewGuide.setVisibility(View.VISIBLE);
        setupResources(2);
        ModuleConfig.saveLastDisplayModule(2);
        // 从点击的按钮处放大展开
        View parentLayout = (View) view.getParent();
        float px = parentLayout.getX() + view.getX();
        float pivotX = px + view.getWidth()/2;
        float py = parentLayout.getY() + view.getY() + view.getHeight() / 2;
        Animation a = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, pivotX, py);
        a.setDuration(800);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewChooser.setVisibility(View.GONE);
                handler.post(hideRunnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewGuide.startAnimation(a);
    }
}
