/*
 * Builds a four-tab comic screen on a TabHost, caching the inflated root so the tabs are set up
 * only once per fragment instance. Each tab's icon, content id and content layout are found by
 * name from the tab index, and each tab's content is built on first demand. On resume the fragment
 * may jump to a tab requested through the "key_to_special_page" argument and then clear that
 * request. It also tries to show a one-time guide shadow over the nav button and the second tab,
 * polling every 200 ms until both views are measured; onPause cancels the polling. Tapping the
 * shadow hides it and records the tip through TianyuConfig.
 */
package com.netease.pangu.tysite.mvp.comicmodule;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.fragment.BaseFragment;
import com.netease.pangu.tysite.view.widget.GuideShadowView;

/**
 * 漫画主Fragment,包含资讯Fragment、动画Fragment等等
 */
public class ComicModuleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Number of tabs. It sizes mFragments and the setup loop, so the menu string array and the
     * resources named with the suffixes 0 to COUNT-1 must all exist.
     */
    private static final int COUNT = 4;
    /**
     * Root view kept across onCreateView calls; when it is already set, the cached view is
     * returned and no tabs are added again.
     */
    private View view;
    private TabHost tabhost;
    /**
     * Filled in createTabContent at the index tag minus Information.ordinal(). A slot stays null
     * until its tab's content is first built, or when no fragment has that id.
     */
    private BaseFragment[] mFragments = new BaseFragment[COUNT];
    private GuideShadowView shadowView;
    /**
     * Created with the Looper of the constructing thread; it runs tipRunnable for the polling
     * retries.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {

            view = inflater.inflate(R.layout.fragment_comic_module, container, false);

            shadowView = view.findViewById(R.id.view_shadow_comic);
            shadowView.setOnClickListener(onShadowClickListener);

            String[] strings = getResources().getStringArray(R.array.menu_anim_item_array);

            tabhost = view.findViewById(android.R.id.tabhost);
            // Without a TabActivity, setup() must run before any addTab call or the TabHost has no
            // widget and content to fill.
            tabhost.setup();
            tabhost.getTabWidget().setDividerDrawable(android.R.color.white);

            LayoutInflater mInflater = LayoutInflater.from(view.getContext());
            for (int i = 0; i < COUNT; i++) {
                ViewGroup tab = (ViewGroup) mInflater
                        .inflate(R.layout.view_comic_main_menu_with_unreadcount, null);
                ImageView item = tab.findViewById(R.id.iv_menu_icon);
                TextView text = tab.findViewById(R.id.tv_menu_text);
                // The drawable is looked up by a name built from the index; tab 2, for example,
                // uses "menu_comic_2_selector".
                item.setImageResource(ContextUtils.getResourceId(getActivity(), "menu_comic_" + i + "_selector", "drawable"));
                text.setText(strings[i]);

                // Tab i gets the decimal string of Information.ordinal() + i as its tag. Both the
                // content factory and the change listener parse it back and subtract the ordinal
                // to recover i.
                tabhost.addTab(tabhost.newTabSpec(String.valueOf(MenuType.Information.ordinal() + i))
                        .setIndicator(tab).setContent(
                                new TabHost.TabContentFactory() {

                                    @Override
                                    public View createTabContent(String tag) {
                                        int type = Integer.parseInt(tag);
                                        int fragId = ContextUtils.getResourceId(getActivity(), "fg_content_anim_" + (type - MenuType.Information.ordinal()), "id");
                                        // Looks for an existing view under the id named
                                        // "fg_content_anim_<i>" before falling back to inflating
                                        // the layout "fraglayout_anim_<i>" unattached.
                                        View rootView = findFragmentView(fragId);
                                        if (rootView == null) {
                                            int layout = ContextUtils.getResourceId(getActivity(), "fraglayout_anim_" + (type - MenuType.Information.ordinal()), "layout");
                                            rootView = LayoutInflater.from(view.getContext()).inflate(layout, null);
                                        }
                                        // findFragmentById returns null when no fragment is
                                        // registered with that id, so the slot can remain null.
                                        mFragments[type - MenuType.Information.ordinal()] = (BaseFragment) getFragmentManager().findFragmentById(fragId);

                                        return rootView;
                                    }

                                }));
            }

            // Called directly because the change listener is attached only afterwards and would
            // not report the first tab.
            selected(MenuType.Information);

            tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {
                    // Finds the MenuType whose ordinal equals the parsed tag. If no ordinal
                    // matches, selected is not called.
                    int type = Integer.parseInt(tabId);
                    for (MenuType t : MenuType.values()) {
                        if (t.ordinal() == type) {
                            selected(t);
                        }
                    }
                }
            });
        }

        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; the shadow-visible and config checks inside keep the tip from
        // showing twice.
        checkAndShowTips();

        int skipTo;
        // skipTo falls back to UNKNOWN's ordinal both when there are no arguments and when the key
        // is absent.
        if (getArguments() == null) {
            skipTo = MenuType.UNKNOWN.ordinal();
        } else {
            skipTo = getArguments().getInt("key_to_special_page", MenuType.UNKNOWN.ordinal());
        }

        // Only ordinals from Information to Poster trigger a jump; the tab index is the offset
        // from Information. Resetting the argument afterwards keeps a later resume on the tab the
        // user picked.
        if (skipTo >= MenuType.Information.ordinal() && skipTo <= MenuType.Poster.ordinal()) {
            tabhost.setCurrentTab(skipTo - MenuType.Information.ordinal());
            getArguments().putInt("key_to_special_page", MenuType.UNKNOWN.ordinal());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending retry so the tip check does not keep running while the fragment is
        // paused.
        handler.removeCallbacks(tipRunnable);
    }

    @Override
    public void onClick(View view) {
        MainActivity.toggle();
    }

    /**
     * Inverse of the tag offset: tab index 2 gives Information.ordinal() + 2.
     */
    private int getMenuType(int tabId) {
        return MenuType.Information.ordinal() + tabId;
    }

    /**
     * Shows the guide only on the first tab. While the nav button, the tab widget or the second
     * tab indicator is missing or has zero width, it reposts itself after 200 ms instead of
     * showing the guide.
     */
    private void checkAndShowTips() {
        if (shadowView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (tabhost.getCurrentTab() == 0) {
            View leftView = view.findViewById(R.id.btn_nav);
            if(leftView == null || leftView.getWidth() == 0){
                handler.postDelayed(tipRunnable, 200);
                return;
            }

            if (tabhost.getTabWidget() == null) {
                handler.postDelayed(tipRunnable, 200);
                return;
            }

            // Child tab view 1 is the second tab's indicator, which the second tip points at.
            View rightView = tabhost.getTabWidget().getChildTabViewAt(1);
            if (rightView == null || rightView.getWidth() == 0) {
                handler.postDelayed(tipRunnable, 200);
                return;
            }

            if (!TianyuConfig.hasComicHomeTip()) {
                Rect leftPosition = new Rect(leftView.getLeft(), leftView.getTop(), leftView.getRight(), leftView.getBottom());
                // rightView's top and bottom are relative to the tab widget, so the widget's own
                // top is added to place them one level up. Left and right are left unchanged.
                Rect rightPosition = new Rect(rightView.getLeft(), tabhost.getTabWidget().getTop() + rightView.getTop(),
                        rightView.getRight(), tabhost.getTabWidget().getTop() + rightView.getBottom());
                // Returns without rescheduling, so a zero-width rectangle here ends this round of
                // attempts.
                if(leftPosition.width() == 0 || rightPosition.width() == 0){
                    return;
                }
                shadowView.setVisibility(View.VISIBLE);
                // Tag 21 is the value the shadow click listener switches on to dismiss the tip.
                shadowView.setTag(21);

                //头部左侧按钮
                shadowView.setTipsInfo(leftPosition, R.drawable.tips_comic_page_change,
                        2, 1, UIUtil.getColor(R.color.guide_shadow_dash_color), getResources().getDimensionPixelSize(R.dimen.common_margin_left_right));

                //资讯右侧漫展视频
                shadowView.setSecondTipsInfo(rightPosition, R.drawable.tips_follow_videos, 1, 3, UIUtil.getColor(R.color.guide_shadow_dash_color));
            }
        }
    }

    /**
     * Calls the check again; together with the postDelayed calls inside it, this forms the polling
     * loop that ends on success, on an early return or in onPause.
     */
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndShowTips();
        }
    };

    private View.OnClickListener onShadowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object tags = v.getTag();
            if (tags != null) {
                // The tag is unboxed as an Integer, so a tag of another type would throw
                // ClassCastException here.
                switch ((int) tags) {
                    case 21:
                        shadowView.setVisibility(View.INVISIBLE);
                        // Records the tip; the show path in checkAndShowTips is gated on
                        // TianyuConfig.hasComicHomeTip.
                        TianyuConfig.setComicHomeTip();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
