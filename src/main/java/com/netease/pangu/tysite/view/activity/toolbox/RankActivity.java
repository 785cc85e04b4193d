/*
 * Shows two rankings on one screen and lets the user switch between them from an action bar
 * pull-down list. Both views fill the same container and sit on top of each other, so switching
 * only changes which one is visible. Index 0 of mStrTitles is the native ViewRank, and index 1 is
 * a web page view. The popup reports the chosen index, which is stored in mCurrentIndex and also
 * sets the action bar title.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.view.ViewWebInfo;
import com.netease.pangu.tysite.toolbox.view.ViewRank;
import com.netease.pangu.tysite.widget.CommonPopupListView;

public class RankActivity extends ActionBarActivity {
    /**
     * Index into mStrTitles of the visible ranking. It starts at 0 and is passed to the popup so
     * the current choice is highlighted.
     */
    private int mCurrentIndex;
    private ViewRank mViewRank;
    private ViewWebInfo mViewPvpRank;
    private CommonPopupListView mPopup;
    private ViewGroup mVgContainer;
    /**
     * The order matters: index 0 maps to mViewRank and any other index maps to mViewPvpRank.
     */
    private String[] mStrTitles = new String[] {
            "战神榜", "竞技榜"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        setActionBarBackButtonIcon(R.drawable.ic_back);
        initActionBar(mStrTitles[0], new int[]{R.string.toolbox_toolname_rank}, new int[]{R.drawable.pulldown_white});
        init();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        // The popup is anchored to the action bar's custom view.
        mPopup.show(getSupportActionBar().getCustomView(), mCurrentIndex);
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    private void init() {
        mViewRank = new ViewRank(this);
        // The second ranking is a web page loaded from a fixed address. Only ViewRank needs an
        // explicit init call.
        mViewPvpRank = ViewWebInfo.create(this, "http://hd.game.example/rank/pvp_mobile_2");
        mViewRank.init();

        mVgContainer = ((ViewGroup) findViewById(R.id.vg_container));
        // Each child gets its own full-size LayoutParams, so the two views overlap exactly. The
        // later one, the web view, is drawn on top.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVgContainer.addView(mViewRank, lp);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVgContainer.addView(mViewPvpRank, lp2);

        DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
        // The popup spans the full screen width, and its height, row height and text size come
        // from dimension resources. The colours are passed in as four values.
        mPopup = new CommonPopupListView(this, mStrTitles, dm.widthPixels,
                this.getResources()
                        .getDimensionPixelSize(R.dimen.role_popup_rank_height),
                this.getResources().getDimensionPixelSize(R.dimen.role_popup_rank_item_height),
                Color.BLACK, this.getResources().getColor(R.color.common_gold_color), Color.WHITE,
                this.getResources().getColor(R.color.role_margin_color),
                this.getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize),
                Gravity.CENTER, new CommonPopupListView.OnPopItemSelectListener() {
                    @Override
                    public void onPopItemSelect(int index) {
                        mCurrentIndex = index;
                        // Any index other than 0 shows the web ranking. selected() is called after
                        // the view becomes visible.
                        if (index == 0) {
                            mViewRank.setVisibility(View.VISIBLE);
                            mViewPvpRank.setVisibility(View.INVISIBLE);
                            mViewRank.selected();
                        } else {
                            mViewRank.setVisibility(View.INVISIBLE);
                            mViewPvpRank.setVisibility(View.VISIBLE);
                            mViewPvpRank.selected();
                        }
                        setActionBarTitle(mStrTitles[index]);
                    }
                });
        setActionBarTitle(mStrTitles[0]);

        // Sets the starting state to match mCurrentIndex 0. Without this, both views would be
        // visible and the web view would cover the ranking.
        mViewRank.setVisibility(View.VISIBLE);
        mViewPvpRank.setVisibility(View.INVISIBLE);
    }
}
