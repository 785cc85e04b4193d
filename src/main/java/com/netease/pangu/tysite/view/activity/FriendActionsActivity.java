/*
 * Shows two swipeable tabs, one for the yuka show and one for the event chronicle, for the current
 * main role. The activity closes at once if there is no main role. contentViews, titles and the
 * POSITION constants share the same index order, and the pager adapter serves views straight from
 * contentViews. Selecting a page goes through onPageSelected, which highlights the tab and runs
 * the Runnable stored for that position in selectedMap. Each page view reports read state back
 * through a listener that updates its tab's unread flag. onDestroy clears the map and destroys
 * both views.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.view.views.ViewEventChronicle;
import com.netease.pangu.tysite.view.views.common.TabViewHead;
import com.netease.pangu.tysite.view.views.yukashow.ViewFriendsYuKaAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友动态
 *
 */
public class FriendActionsActivity extends ActionBarActivity {

    @BindView(R.id.vp)
    NoScrollViewPager viewPager;
    @BindView(R.id.view_tab_head)
    TabViewHead tabViewHead;
    RoleInfo mMainRole;

    private static final int POSITION_YUKA = 0;
    private static final int POSITION_EVENT_CHRONICLE = 1;
    private List<View> contentViews = new ArrayList<>();
    /**
     * Maps a page position to the action run when that page becomes selected. It is filled in
     * onCreate and cleared in onDestroy.
     */
    private SparseArray<Runnable> selectedMap = new SparseArray<>();
    private ViewEventChronicle viewEventChronicle;
    private ViewFriendsYuKaAction viewFriendsYuKaAction;
    private String[] titles = { "谕卡秀", "大事记" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_actions);
        ButterKnife.bind(this);

        mMainRole = SystemEnvirment.getCurrentMainRole();
        // Without a main role there is nothing to show, and the role's id is needed for the unread
        // checks below.
        if (mMainRole == null) {
            finish();
            return;
        }

        // Empty arrays give the action bar no action buttons.
        initActionBar(getActionBarText(), new int[0], new int[0]);

        selectedMap.put(POSITION_YUKA, viewFriendActionsSelectRunnable);
        selectedMap.put(POSITION_EVENT_CHRONICLE,
                viewEventChronicleSelectRunnable);

        // Must run before setAdapter, because instantiateItem reads contentViews by position.
        initTab();
        // The starting unread flags come from stored config for this role, and each is set to the
        // negation of the isNewest check.
        tabViewHead
                .setUnreadFlag(POSITION_YUKA,
                        !TianyuConfig
                                .isNewestFriendActions(mMainRole.getGbId()));
        tabViewHead.setUnreadFlag(POSITION_EVENT_CHRONICLE,
                !TianyuConfig.isNewestEventChronicle(mMainRole.getGbId()));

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
                View view = contentViews.get(position);
                container.addView(view);

                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // A view no longer in contentViews returns POSITION_NONE, so the pager removes it on a
            // data change. Any other object keeps the default answer.
            @Override
            public int getItemPosition(Object object) {
                if (object instanceof View) {
                    int position = contentViews.indexOf(object);
                    if (position == -1)
                        return POSITION_NONE;
                }

                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                container.removeView((View) object);
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs on each page change, whether from a swipe or from a tab click through
            // setCurrentItem. The tab header follows the page, and the page's select action runs.
            @Override
            public void onPageSelected(int position) {
                tabViewHead.showTab(position);
                Runnable runnable = selectedMap.get(position);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The pager does not report its first page as selected, so the first tab's action runs
        // here by hand.
        selectedMap.get(POSITION_YUKA).run();
    }

    private void initTab() {
        // Clearing first lets a repeat call rebuild the list without duplicates. The null checks
        // below reuse views that already exist.
        contentViews.clear();
        tabViewHead.initTabs(titles, -1,
                getResources().getColor(R.color.common_gold_color),
                getResources().getColor(R.color.event_tab_text_color),
                getResources().getColor(R.color.event_tab_text_color));
        tabViewHead.setOnTabClickListener(mOnTabClick);

        if (viewFriendsYuKaAction == null) {
            viewFriendsYuKaAction = new ViewFriendsYuKaAction(this, mMainRole);
        }
        contentViews.add(viewFriendsYuKaAction);

        if (viewEventChronicle == null) {
            viewEventChronicle = new ViewEventChronicle(this);
        }
        contentViews.add(viewEventChronicle);

        viewEventChronicle
                .setOnUnreadMessageListener(new ViewEventChronicle.OnMessageReadListener() {
                    @Override
                    public void callBack(boolean unread) {
                        // The tab flag is set to the negation of the value the view reports.
                        tabViewHead.setUnreadFlag(POSITION_EVENT_CHRONICLE,
                                !unread);
                    }
                });
        viewFriendsYuKaAction
                .setOnUnreadMessageListener(new ViewFriendsYuKaAction.OnMessageReadListener() {
                    @Override
                    public void callBack(boolean unread) {
                        tabViewHead.setUnreadFlag(POSITION_YUKA, !unread);
                    }
                });
    }

    private String getActionBarText() {
        String text = null;
        // onCreate finishes before calling this when the role is null, so from there the role
        // branch is taken.
        if (mMainRole == null) {
            text = getString(R.string.pcenter_item_friend_actions);
        } else {
            setActionBarTitleTextSize(16);
            text = getString(R.string.pcenter_friend_actions_title,
                    mMainRole.getPlayerName());
        }

        return text;
    }

    protected boolean onFlingFinish() {
        // A fling closes the activity only on the first tab. On any other tab it returns false,
        // reporting the fling as unhandled.
        if (viewPager.getCurrentItem() != POSITION_YUKA) {
            return false;
        }

        finish();
        return true;
    }

    /**
     * Logs a tracking event and tells the chronicle view it was selected. The null check keeps it
     * harmless if run before the view exists.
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

    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {

        @Override
        public void onTabClick(int position) {
            // Selecting a different page fires onPageSelected. Clicking the tab already shown
            // fires nothing.
            viewPager.setCurrentItem(position);
        }

    };

    @Override
    protected void onDestroy() {
        // Cleared before the views are destroyed. Both views are null-checked because onCreate can
        // finish before initTab creates them.
        selectedMap.clear();

        if (viewFriendsYuKaAction != null) {
            viewFriendsYuKaAction.destroy();
        }

        if (viewEventChronicle != null) {
            viewEventChronicle.destroy();
        }

        super.onDestroy();
    }

}
