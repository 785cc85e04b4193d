/*
 * Hosts a four-tab screen of recent concern lists for the current main role, and hands fragment
 * switching to a presenter. onCreate reads the role, sets the title and binds the tab header. It
 * then builds the presenter, wires tab clicks to switchTab plus an analytics event, and starts the
 * presenter. The presenter gets this activity as its View, whose show, hide and add methods run
 * transactions on the support FragmentManager. The presenter sits in a static field so fragments
 * can fetch it through getPresenter, and onDestroy stops it and clears that field.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.utils.ContextUtils;

public class RecentConcernActivity extends ActionBarActivity implements RecentConcernContract.View {

    FragmentManager mFragmentManager;
    @BindView(R.id.view_tab_head)
    TabViewHead mViewTabHead;

    /**
     * Titles appear in array order, so positions 0 to 3 must line up with INDEX_FRIEND through
     * INDEX_MESSAGEBOARD, the indices that trackEvent and switchTab receive.
     */
    private String[] mStrTitles = new String[]{"好友", "谕咖秀", "撩一下", "留言"};

    /**
     * Static so getPresenter works without an activity reference; it holds the most recently
     * created presenter and is null before init runs and after onDestroy.
     */
    private static RecentConcernContract.Presenter mPresenter;
    private RoleInfo roleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_concern);
        // Read before initActionBar because getActionText picks the title from it.
        roleInfo = SystemEnvirment.getCurrentMainRole();

        initActionBar(getActionText(), new int[0], new int[0]);
        // Binding must follow setContentView, since the tab header is looked up in the inflated
        // layout, and init relies on mViewTabHead already being set.
        ButterKnife.bind(this);

        init();
    }

    private String getActionText() {
        String actionText;
        if (roleInfo == null) {
            actionText = getString(R.string.pcenter_item_recent_browsers);
        } else {
            // The smaller title size is applied only when the title includes the role's player
            // name.
            setActionBarTitleTextSize(16);
            actionText = getString(R.string.pcenter_recent_browsers_title, roleInfo.getPlayerName());
        }
        return actionText;
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    private void init() {
        mFragmentManager = getSupportFragmentManager();
        // The presenter must exist before start is called and before the tab listener can fire.
        mPresenter = new RecentConcernPresenter(this, mFragmentManager);
        mViewTabHead.initTabs(mStrTitles, -1, getResources().getColor(R.color.common_gold_color), getResources().getColor(R.color.event_tab_text_color), getResources().getColor(R.color.event_tab_text_color));
        mViewTabHead.setOnTabClickListener(mOnTabClick);

        mPresenter.start();
        // The first tab is logged at launch, because no click event occurs for the tab shown
        // initially.
        trackEvent(RecentConcernContract.INDEX_FRIEND);
    }

    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
        @Override
        public void onTabClick(int i) {
            mPresenter.switchTab(i);
            trackEvent(i);
        }
    };

    public static RecentConcernContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.stop();
        }
        // Cleared after stopping, so getPresenter returns null to any fragment created afterwards.
        mPresenter = null;
        super.onDestroy();
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Transactions are skipped once the activity is finishing, and a null fragment is ignored.
        if (ContextUtils.isFinishing(this)) {
            return;
        }
        if (fragment != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.show(fragment);
            ft.commit();
        }
    }

    @Override
    public void hideFragment(Fragment fragment) {
        if (ContextUtils.isFinishing(this)) {
            return;
        }
        if (fragment != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.hide(fragment);
            ft.commit();
        }
    }

    @Override
    public void addFragment(Fragment fragment, String tag) {
        // Unlike show and hide there is no null check, so the caller must pass a fragment; it is
        // placed in vg_container under the given tag.
        if (ContextUtils.isFinishing(this)) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.vg_container, fragment, tag);
        ft.commit();
    }

    @Override
    public void needTab(boolean isNeed) {
        if (isNeed == true) {
            mViewTabHead.setVisibility(View.VISIBLE);
        } else {
            mViewTabHead.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTabHead(int tab) {
        mViewTabHead.showTab(tab);
    }

    /**
     * Maps a tab index to its analytics event name; an index outside 0 to 3 logs nothing.
     */
    private void trackEvent(int tabPosition){
        if(tabPosition == RecentConcernContract.INDEX_YUKAXIU){
            SystemContext.getInstance().trackEvent("me_eyeon_yk_c");
        }else if(tabPosition == RecentConcernContract.INDEX_APPSEDUCE){
            SystemContext.getInstance().trackEvent("me_eyeon_hello_c");
        }else if(tabPosition == RecentConcernContract.INDEX_MESSAGEBOARD){
            SystemContext.getInstance().trackEvent("me_eyeon_chat_c");
        }else if(tabPosition == RecentConcernContract.INDEX_FRIEND){
            SystemContext.getInstance().trackEvent("me_eyeon_friend_c");
        }
    }
}
