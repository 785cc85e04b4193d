/*
 * Shows three tabbed pages about the current main role's friends in a view pager driven by a tab
 * header. onCreate closes the screen when there is no main role. Otherwise it builds the pages in
 * initTab, sets each tab's unread flag from per-role config, and then attaches the adapter and the
 * page-change listener. Selecting a page, by swiping or by a tab click that calls setCurrentItem,
 * shows that tab and runs the Runnable stored for that position in selectedMap. That Runnable logs
 * a tracking event and calls the page view's selected(). The first page's Runnable is run directly
 * at the end of onCreate, because the pager reports no selection for its initial page.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.common.model.OnMessageReadListener;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.view.ViewEventChronicle;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.widget.GuideShadowView;
import com.netease.pangu.tysite.yubashuo.view.ViewYuBaShuo;
import com.netease.pangu.tysite.yukaxiu.view.ViewFriendsYuKaAction;

import java.util.ArrayList;
import java.util.List;

public class FriendActionsActivity extends ActionBarActivity {
    /**
     * These positions are at once indexes into titles, contentViews and the tab header, and keys
     * of selectedMap, so the add order in initTab must match them.
     */
    private static final int POSITION_YUKA = 0;
    private static final int POSITION_EVENT_CHRONICLE = 1;
    private static final int POSITION_YUBASHUO = 2;

    @BindView(R.id.viewPager) NoScrollViewPager viewPager;
    @BindView(R.id.view_tab_head) TabViewHead tabViewHead;

    private Handler handler = new Handler();
    /**
     * Page views in pager order, filled once per initTab call; the adapter hands out these same
     * instances instead of creating views.
     */
    private List<View> contentViews = new ArrayList<>();
    /**
     * Pager position to the action run when that page becomes selected; it is emptied in
     * onDestroy.
     */
    private SparseArray<Runnable> selectedMap = new SparseArray<>();
    private String[] titles = {"谕咖秀", "大事记", "谕霸说"};
    private ViewEventChronicle viewEventChronicle;
    private ViewFriendsYuKaAction viewFriendsYuKaAction;
    private ViewYuBaShuo viewFriendsYuBaShuo;
    RoleInfo mMainRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_actions);
        ButterKnife.bind(this);

        // Everything below reads the role's id or name, so without a main role the screen closes
        // before any view is set up.
        mMainRole = SystemEnvirment.getCurrentMainRole();
        if (mMainRole == null) {
            finish();
            return;
        }
        // Must run after mMainRole is assigned, since the title text includes the role's player
        // name.
        initActionBar(getActionBarText(), new int[]{}, new int[]{});

        // Filled before the listener and the direct call at the end of onCreate, both of which
        // look entries up here.
        selectedMap.put(POSITION_YUKA, viewFriendActionsSelectRunnable);
        selectedMap.put(POSITION_EVENT_CHRONICLE, viewEventChronicleSelectRunnable);
        selectedMap.put(POSITION_YUBASHUO, viewYuBaShuoSelectRunnable);

        // Runs before setAdapter so contentViews already holds all three views when the adapter
        // asks for a page.
        initTab();

        // Each flag comes from config keyed by the role's gbId, so the state is kept per role.
        tabViewHead.setUnreadFlag(POSITION_YUKA, !TianyuConfig.isNewestFriendActions(mMainRole.getGbId()));
        tabViewHead.setUnreadFlag(POSITION_EVENT_CHRONICLE, !TianyuConfig.isNewestEventChronicle(mMainRole.getGbId()));
        tabViewHead.setUnreadFlag(POSITION_YUBASHUO, !TianyuConfig.isNewestYuBaShuo(mMainRole.getGbId()));

        viewPager.setNoScroll(false);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the prebuilt view for the position, so position must be below
                // contentViews' size of three.
                View v = contentViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // A view no longer in contentViews gets POSITION_NONE, so the pager drops it on a
                // data change; any other object keeps the default answer.
                if (object instanceof View) {
                    if (contentViews.indexOf(object) == -1)
                        return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in contentViews and is added back by
                // instantiateItem.
                View view = (View)object;
                container.removeView(view);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                tabViewHead.showTab(position);
                // The null check covers positions without an entry, which is every position once
                // onDestroy has cleared the map.
                Runnable r = selectedMap.get(position);
                if (r != null)
                    r.run();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        selectedMap.get(POSITION_YUKA).run();
    }

    /**
     * Clears contentViews first so that a repeat call does not append the pages twice; the page
     * views themselves are created only once and reused.
     */
    private void initTab() {
        contentViews.clear();
        tabViewHead.initTabs(titles,
                -1,
                getResources().getColor(R.color.common_gold_color),
                getResources().getColor(R.color.event_tab_text_color),
                getResources().getColor(R.color.event_tab_text_color));
        tabViewHead.setOnTabClickListener(mOnTabClick);

        if (viewFriendsYuKaAction == null) {
            viewFriendsYuKaAction = new ViewFriendsYuKaAction(this, mMainRole);
        }
        contentViews.add(viewFriendsYuKaAction);

        if (viewEventChronicle == null)
            viewEventChronicle = new ViewEventChronicle(this);
        contentViews.add(viewEventChronicle);

        if (viewFriendsYuBaShuo == null){
            viewFriendsYuBaShuo = new ViewYuBaShuo(this, "https://hd.game.example/yubashuo/friend");
            viewFriendsYuBaShuo.forbidPull();
        }
        // The YuBaShuo page is not added itself; its getContentView() is what the pager shows.
        contentViews.add(viewFriendsYuBaShuo.getContentView());

        // Each page reports its read state through a callback, which updates the flag on that
        // page's own tab.
        viewEventChronicle.setOnUnreadMessageListener(new OnMessageReadListener() {
            @Override
            public void callBack(boolean unread) {
                tabViewHead.setUnreadFlag(POSITION_EVENT_CHRONICLE, !unread);
            }
        });

        viewFriendsYuKaAction.setOnUnreadMessageListener(new OnMessageReadListener() {
            @Override
            public void callBack(boolean unread) {
                tabViewHead.setUnreadFlag(POSITION_YUKA, !unread);
            }
        });

        viewFriendsYuBaShuo.setOnUnreadMessageListener(new OnMessageReadListener() {
            @Override
            public void callBack(boolean unread) {
                tabViewHead.setUnreadFlag(POSITION_YUBASHUO, !unread);
                // Also records YuBaShuo as newest for this role, which is what the
                // isNewestYuBaShuo check at startup reads.
                if (mMainRole != null)
                    TianyuConfig.setNewestYuBaShuo(mMainRole.getGbId());
            }
        });
    }


    /**
     * With a role, it uses the title format filled with the player name and, as a side effect,
     * sets the title text size to 16; without one, it uses the plain title string.
     */
    private String getActionBarText() {
        String text;
        if (mMainRole == null) {
            text = getString(R.string.pcenter_item_friend_actions);
        } else {
            setActionBarTitleTextSize(16);
            text = getString(R.string.pcenter_friend_actions_title, mMainRole.getPlayerName());
        }
        return text;
    }

    /**
     * Switching pages through setCurrentItem makes onPageSelected run the page's action, as a
     * swipe does.
     */
    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
        @Override
        public void onTabClick(int index) {
            viewPager.setCurrentItem(index);
        }
    };

    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            showTips();
        }
    };

    /**
     * Returns early when the activity is finishing, when guide 32 is already marked as seen, or
     * when the shadow view is missing or already showing. Otherwise it highlights the last tab:
     * top is the action bar height plus the visible frame's top, the height is the tab header's,
     * and the right edge is the header width minus the last child's width. For example, a frame
     * top of 50 and a bar of 144 give top 194.
     */
    private void showTips() {
        if (ContextUtils.isFinishing(FriendActionsActivity.this)) {
            return;
        }
        // 32: guide mask of the friend actions page
        if (TianyuConfig.isGuideVisible(32)) {
            return;
        }

        final GuideShadowView guideShadowView = getShadowView();
        if (guideShadowView == null || guideShadowView.getVisibility() == View.VISIBLE) {
            return;
        }

        guideShadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the guide as seen keeps the early return above from showing it again.
                TianyuConfig.setGuideVisible(32, true);
                guideShadowView.setVisibility(View.GONE);
            }
        });

        TypedValue tv = new TypedValue();
        // The bar height is taken from the live support action bar when it reports a non-zero
        // height, else from the theme's actionBarSize, else from the dimension resource.
        float actionBarHeight = getResources().getDimensionPixelSize(R.dimen.system_actionbar_height);
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = tv.getDimension(getResources().getDisplayMetrics());
        }
        float hh = actionBarHeight;   //默认
        if (getSupportActionBar()!=null && getSupportActionBar().getHeight()!=0) {
            hh = getSupportActionBar().getHeight();
        }

        guideShadowView.setVisibility(View.VISIBLE);

        Rect screenRect;
        Rect winRect = new Rect();
        screenRect = winRect;
        getWindow().getDecorView().getWindowVisibleDisplayFrame(winRect);

        //获取最后一个childView的坐标
        Rect showArea = new Rect();
        final View childView = tabViewHead.getChildAt(tabViewHead.getChildCount() - 1);
        showArea.top = (int)hh + screenRect.top;
        showArea.bottom = showArea.top + tabViewHead.getHeight();
        showArea.right = tabViewHead.getWidth();
        showArea.left = showArea.right - childView.getWidth();

        String text = "看看好友在谕霸说话题下有哪些\n精彩回复~";
        guideShadowView.setLeftBottomOvalTips(showArea, text);
    }

    /**
     * Each selection action checks its view for null, so it does nothing before initTab has built
     * that page.
     */
    private Runnable viewEventChronicleSelectRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewEventChronicle != null) {
                SystemContext.getInstance().trackEvent("me_whatnew_big_c");
                viewEventChronicle.selected();
            }
        }
    };

    private Runnable viewFriendActionsSelectRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewFriendsYuKaAction != null) {
                SystemContext.getInstance().trackEvent("me_whatnew_ykshow_c");
                viewFriendsYuKaAction.selected();
            }
        }
    };

    private Runnable viewYuBaShuoSelectRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewFriendsYuBaShuo != null) {
                SystemContext.getInstance().trackEvent("me_whatnew_yuba_c");
                viewFriendsYuBaShuo.selected();
            }
        }
    };


    /**
     * Only the first page closes the activity on a fling and reports it handled; on the other
     * pages it returns false.
     */
    @Override
    protected boolean onFlingFinish() {
        if (viewPager.getCurrentItem() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Emptied before the views are destroyed, so a late page selection finds no action and
        // touches no destroyed view.
        selectedMap.clear();
        if (viewFriendsYuKaAction != null)
            viewFriendsYuKaAction.destroy();
        if (viewEventChronicle != null)
            viewEventChronicle.destroy();
        if (viewFriendsYuBaShuo != null) viewFriendsYuBaShuo.destroy();
        super.onDestroy();
    }
}
