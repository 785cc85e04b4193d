/*
 * Hosts a four-tab TabHost whose tab icons, labels, content views and fragments are found from
 * resource names ending in the tab index 0 to 3. Each tab's tag is the MenuType ordinal
 * Information.ordinal() plus the index, and the content factory and change listener parse it back.
 * The root view is inflated once and reused on later onCreateView calls. On each resume the
 * fragment tries to show a two-part guide overlay, posting retries every 200 ms until the anchor
 * views are laid out; pausing cancels them, and dismissing the overlay records the guide as seen
 * in TianyuConfig so it is not shown again.
 */
package com.netease.pangu.tysite.comic;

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
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.GuideShadowView;

/**
 * 动画页面
 *
 */

public class ComicModuleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sets the tab loop count and the size of mFragments; it must not be larger than the number of
     * menu_anim_item_array labels, or the drawable and layout resources indexed 0 to 3.
     */
    private static final int COUNT = 4;
    // 动画页引导提示的序号
    private static final int ORDER_TIPS_COMIC_PAGE = 21;
    private TabHost tabhost;
    /**
     * Cached root view; once it is set, onCreateView returns it without building the tabs again.
     */
    private View view;
    /**
     * Filled lazily by the content factory at index tag minus Information.ordinal(); an entry is
     * null until that tab's content is created or when no fragment has that id.
     */
    private BaseFragment[] mFragments = new BaseFragment[COUNT];
    private GuideShadowView shadowView;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed guide
     * checks.
     */
    private Handler handler = new Handler();
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndShowTips();

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tabs are built only on the first inflate.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_comic_module, container, false);
            shadowView = (GuideShadowView)view.findViewById(R.id.view_shadow_comic);
            shadowView.setOnClickListener(onShadowClickListener);
            String[] menuNames = getResources().getStringArray(R.array.menu_anim_item_array);
            tabhost = (TabHost) view.findViewById(android.R.id.tabhost);
            // setup() must come before addTab when the TabHost is not hosted by a TabActivity.
            tabhost.setup();
            tabhost.getTabWidget().setDividerDrawable(android.R.color.white);
            LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
            for (int i = 0; i < COUNT; i++) {
                ViewGroup tab = (ViewGroup) layoutInflater.inflate(R.layout.view_comic_main_menu_with_unreadcount, null);
                ImageView iconIv = (ImageView) tab.findViewById(R.id.iv_menu_icon);
                TextView labelTv = (TextView) tab.findViewById(R.id.tv_menu_text);
                // Resolved by name, for example i = 2 looks up the drawable
                // "menu_comic_2_selector".
                int layoutId = ContextUtils.getResourceId(getActivity(), "menu_comic_" + i + "_selector", "drawable");
                iconIv.setImageResource(layoutId);
                labelTv.setText(menuNames[i]);
                // The tag string is Information.ordinal() + i; createTabContent and onTabChanged
                // turn it back into a number.
                tabhost.addTab(tabhost.newTabSpec(String.valueOf((MenuType.Information.ordinal()+ i)))
                        .setIndicator(tab)
                        .setContent(new TabHost.TabContentFactory() {
                            @Override
                            public View createTabContent(String s) {
                                int type = Integer.parseInt(s);
                                // Subtracting the offset gives the index 0 to 3 again; if a view
                                // with id fg_content_anim_<index> exists it is used, otherwise
                                // layout fraglayout_anim_<index> is inflated.
                                int tabFrId = ContextUtils.getResourceId(getActivity(), "fg_content_anim_" + (type-MenuType.Information.ordinal()), "id");
                                View tab = findFragmentView(tabFrId);
                                if (tab == null) {
                                    int layoutId = ContextUtils.getResourceId(getActivity(), "fraglayout_anim_" + (type-MenuType.Information.ordinal()), "layout");
                                    tab = LayoutInflater.from(view.getContext()).inflate(layoutId, null);
                                }
                                mFragments[type-MenuType.Information.ordinal()] = (BaseFragment) getFragmentManager().findFragmentById(tabFrId);
                                return tab;
                            }
                        })
                );
            }

            selected(MenuType.Information);
            tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String s) {
                    int type = Integer.parseInt(s);
                    // Finds the MenuType whose ordinal equals the tag; a tag with no matching
                    // ordinal selects nothing.
                    for(MenuType item:MenuType.values()){
                        if(item.ordinal() == type){//是否为菜单项
                            ComicModuleFragment.this.selected(item);
                        }
                    }
                }
            });
        }
        return view;
    }

    private View.OnClickListener onShadowClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // The tag is set only when the guide is shown, so clicks before then do nothing.
            if(view.getTag()!=null){
                int order_index = (int)view.getTag();
                switch (order_index){
                    case ORDER_TIPS_COMIC_PAGE:
                        shadowView.setVisibility(View.INVISIBLE);

                        // Marks this guide as seen, so checkAndShowTips returns early from now on.
                        TianyuConfig.setGuideVisible(ORDER_TIPS_COMIC_PAGE,true);
                        break;
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
            // Runs on every resume; the visibility and seen-flag checks inside stop the guide from
            // being shown twice.
            checkAndShowTips();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending retries so no check runs while the fragment is paused.
        handler.removeCallbacks(tipRunnable);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 根据索引获取对应的菜单类型
     */
    private int getMenuType(int index){
        // Same formula as the tab tags, for example index 1 gives Information.ordinal() + 1.
        return  MenuType.Information.ordinal()+index;
    }
    /**
     * 显示引导提示
     */
    private void checkAndShowTips() {
        // The guide is already on screen.
        if (shadowView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Both tips point at the first sub-page's content and the second tab, so other tabs show
        // nothing.
        if(tabhost.getCurrentTab()!=0){
            //如果动画页不是显示第一个子页，就直接返回，后面是针对两个item的区分点亮
            return;
        }
        View anchorView = view.findViewById(R.id.tabcontent);
        // A width of 0 means layout is not done yet, so the check is posted again after 200 ms;
        // this repeats until it is measured or the fragment pauses.
        if(anchorView == null || anchorView.getWidth() == 0) {
            handler.postDelayed(tipRunnable, 200);
            return;
        }
        if(tabhost.getTabWidget() == null){
            handler.postDelayed(tipRunnable, 200);
            return;
        }
        // The second tab's indicator is the anchor for the second tip.
        View secondAcor = tabhost.getTabWidget().getChildTabViewAt(1);
        if(secondAcor == null || secondAcor.getWidth() == 0) {
            handler.postDelayed(tipRunnable, 200);
            return;
        }
        // Once the guide has been seen it stops here, without posting a retry.
        if(TianyuConfig.isGuideVisible(ORDER_TIPS_COMIC_PAGE))
            return;
        int[] location = new int[2];

        // getLeft and getTop are relative to the parent view, not the screen.
        location[0] = anchorView.getLeft();
        location[1] = anchorView.getTop();
        int right = anchorView.getRight();
        int bottom = anchorView.getBottom();
        Rect anchorRect = new Rect(location[0],location[1],right,bottom);
        int[] secondLoc = new int[2];

        secondLoc[0] = secondAcor.getLeft();
        // Tab coordinates are relative to the TabWidget, so its top is added to shift them down;
        // for example widget top 1000 and tab top 0 to 120 give a rect from 1000 to 1120, with x
        // left unshifted.
        secondLoc[1] = tabhost.getTabWidget().getTop()+secondAcor.getTop();
        int secondRight =secondAcor.getRight();
        int secondBottom = tabhost.getTabWidget().getTop()+secondAcor.getBottom();
        Rect secondAcorrect = new Rect(secondLoc[0],secondLoc[1],secondRight,secondBottom);

        if(anchorRect.width()!=0
                && secondAcorrect.width()!=0){
            shadowView.setVisibility(View.VISIBLE);
            // The tag tells the click listener which guide to dismiss.
            shadowView.setTag(ORDER_TIPS_COMIC_PAGE);
            // The first tip is drawn below the content area, aligned left, with the common side
            // margin.
            shadowView.setTipsInfo(anchorRect, R.drawable.tips_comic_page_change, GuideShadowView.POSITION_DOWN, GuideShadowView.ALIGN_LEFT, UIUtil.getColor(R.color.guide_shadow_dash_color), getResources().getDimensionPixelSize(R.dimen.common_margin_left_right));
            // The second tip is drawn above the second tab, centred on it.
            shadowView.setSecondTipsInfo(secondAcorrect,R.drawable.tips_follow_videos,GuideShadowView.POSITION_UP,GuideShadowView.ALIGN_CENTER,UIUtil.getColor(R.color.guide_shadow_dash_color));
        }
    }
}
