/*
 * Runs the recent-concern screen, a four-tab header above a fragment container. onCreate reads the
 * current main role for the title, binds the header, and then creates and starts a
 * RecentConcernPresenter. The presenter drives the screen by calling back the View methods to add,
 * show and hide fragments and to show or hide the header. The presenter is kept in a static field
 * so that fragments can fetch it, and tab clicks go both to the presenter and to event tracking.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.common.TabViewHead;

/**
 *@最近关注
 */
public class RecentConcernActivity extends ActionBarActivity implements RecentConcernContract.View{
    @BindView(R.id.view_tab_head)
    TabViewHead mViewTabHead;
    /**
     * Static so that fragments can reach it through getPresenter; it is set in init and cleared in
     * onDestroy, so it is null before onCreate and after destruction.
     */
    private static RecentConcernContract.Presenter mPresenter;
    FragmentManager mFragmentManager;
    private RoleInfo roleInfo;
    private String[] mStrTitles = new String[]{"好友", "谕咖秀", "撩一下", "留言"};
    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
        @Override
        public void onTabClick(int tabIndex) {
            mPresenter.switchTab(tabIndex);
            trackEvent(tabIndex);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_concern);
        // Read before initActionBar, because getActionText builds the title from it.
        roleInfo= SystemEnvirment.getCurrentMainRole();//当前主角色
        initActionBar(getActionText(),new int[0], new int[0]);
        ButterKnife.bind(this);
        init();

    }

    private String getActionText(){
        String str;
        // With no main role the generic title is used; with one, the title includes the player
        // name and the title text size is set to 16.
        if (roleInfo==null){
            str=getString(R.string.pcenter_item_recent_browsers);
        }else{
            setActionBarTitleTextSize(16);
            str=getString(R.string.pcenter_recent_browsers_title, roleInfo.getPlayerName());
        }
        return str;
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    private void init(){
        mFragmentManager =getFragmentManager();
        mPresenter = new RecentConcernPresenter(this, this, mFragmentManager);
        mViewTabHead.initTabs(mStrTitles, -1, this.getResources().getColor(R.color.common_gold_color), this.getResources().getColor(R.color.event_tab_text_color), this.getResources().getColor(R.color.event_tab_text_color));
        mViewTabHead.setOnTabClickListener(mOnTabClick);
        mPresenter.start();

        // Tracks the friend tab once when the screen opens, since no tab click has happened yet.
        trackEvent(RecentConcernContract.INDEX_FRIEND);
    }

    public static RecentConcernContract.Presenter getPresenter(){
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // Stopped and then nulled, so the static field does not keep this presenter after the
        // activity is gone.
        mPresenter.stop();
        mPresenter=null;
        super.onDestroy();
    }

    @Override
    public void showFragment(Fragment f) {
        // A null fragment is ignored, and each call commits its own transaction.
        if (f!=null){
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.show(f);
            ft.commit();
        }
    }

    @Override
    public void hideFragment(Fragment f) {
        if (f!=null){
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.hide(f);
            ft.commit();
        }
    }

    @Override
    public void addFragment(Fragment f, String tag) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.vg_container, f, tag);
        ft.commit();
    }

    @Override
    public void needTab(boolean need) {
        // Uses GONE rather than INVISIBLE, so the hidden header frees its space.
        mViewTabHead.setVisibility(need ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void showTabHead(int index) {
        mViewTabHead.showTab(index);
    }


    /**
     * tab点击埋点
     * @param pos
     */
    private void trackEvent(int pos){
        // Maps a tab index to its tracking event name; an index outside the four constants sends
        // nothing.
        if(pos == RecentConcernContract.INDEX_YUKAXIU){
            SystemContext.getInstance().trackEvent("me_eyeon_yk_c");
        }else if(pos == RecentConcernContract.INDEX_APPSEDUCE){
            SystemContext.getInstance().trackEvent("me_eyeon_hello_c");
        }else if (pos == RecentConcernContract.INDEX_MESSAGEBOARD){
            SystemContext.getInstance().trackEvent("me_eyeon_chat_c");
        }else if(pos == RecentConcernContract.INDEX_FRIEND){
            SystemContext.getInstance().trackEvent("me_eyeon_friend_c");
        }
    }

}
