/*
 * Two-tab ranking screen built on TabActivity: tab 0 is a native ViewRank and tab 1 is a
 * ViewWebInfo web page. Each view is created on first demand, whether the pager asks for it or the
 * tab is selected. Selecting a tab also marks the view selected and records a tracking event.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.os.Bundle;
import android.view.View;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.view.activity.TabActivity;
import com.netease.pangu.tysite.view.views.common.ViewWebInfo;
import com.netease.pangu.tysite.view.views.rank.ViewRank;

public class NewRankActivity extends TabActivity {

    private ViewRank mViewRank;
    private ViewWebInfo mViewPvpRank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLeftActionButtonClick() {
        finish();
    }
    
    @Override
	protected boolean onFlingFinish() {
    	boolean finish = false;
		// A fling closes the screen only on the first tab; on any other tab this returns false.
		int current = mViewPager.getCurrentItem();
		if (current == 0) {
			finish = true;
			onLeftActionButtonClick();
		}
		return finish;
	}

    @Override
    protected String[] getTitles() {
        return new String[]{"战神榜", "竞技榜"};
    }

    @Override
    protected View getViewPagerView(int index) {
        // Indexes other than 0 and 1 return null.
        View view = null;
        if(index == 0){
            initRankViewIfNeed();
            view = mViewRank;
        }else if(index == 1){
            initPvpRankViewIfNeed();
            view = mViewPvpRank;
        }

        return  view;
    }

    private void initRankViewIfNeed() {
        if(mViewRank == null){
            mViewRank = new ViewRank(this);
            mViewRank.init();
        }
    }

    private void initPvpRankViewIfNeed() {
        if(mViewPvpRank == null){
            mViewPvpRank = ViewWebInfo.create(this, "https://hd.site.example/rank/pvp_mobile_2", null);
        }
    }

    @Override
    protected void onTabSelected(int index) {
        // Creation is checked here as well, so selecting works whichever of the two callbacks runs
        // first.
        if(index == 0){
            initRankViewIfNeed();
            mViewRank.selected();

            SystemContext.getInstance().trackEvent("rank_zs_c");
        }else if(index == 1){
            initPvpRankViewIfNeed();
            mViewPvpRank.selected();

            SystemContext.getInstance().trackEvent("rank_jj_c");
        }
    }

    @Override
    protected void init() {
    }
}
