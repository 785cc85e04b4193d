/*
 * Fills every view field of a HomePageFragment through a Finder and clears them all again in
 * unbind. All lookups happen in the constructor and are required lookups; in ButterKnife a missing
 * view throws, and the description string names the field in that error. unbind may run only once,
 * because it nulls target and a second call throws IllegalStateException.
 */
package com.netease.pangu.tysite.mvp.homepage;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.views.common.BannerControl;

public class HomePageFragment_ViewBinding<T extends HomePageFragment> implements Unbinder {
  /**
   * The bound fragment, held until unbind; null means the bindings are already cleared.
   */
  protected T target;

  /**
   * source is the object the Finder searches for each id. Every field is assigned before
   * construction returns, so the fragment can use its views right after binding.
   */
  public HomePageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The first four lookups pass literal ids while the rest use R.id constants. All of them
    // resolve the same way, so the searched views must contain views with those ids.
    target.mViewLoading = finder.findRequiredViewAsType(source, 2131755797, "field 'mViewLoading'", LinearLayout.class);
    target.mBtnRefresh = finder.findRequiredViewAsType(source, 2131755796, "field 'mBtnRefresh'", ImageButton.class);
    target.mViewLoadFail = finder.findRequiredViewAsType(source, 2131755794, "field 'mViewLoadFail'", LinearLayout.class);
    target.mSwipeView = finder.findRequiredViewAsType(source, 2131755692, "field 'mSwipeView'", SwipeRefreshLayout.class);
    target.mIvYupiaoEnter = finder.findRequiredViewAsType(source, R.id.iv_yupiao_enter, "field 'mIvYupiaoEnter'", ImageView.class);
    target.mIvPageChange = finder.findRequiredViewAsType(source, R.id.iv_page_change, "field 'mIvPageChange'", ImageView.class);
    target.mIvYuPiaoUnread = finder.findRequiredViewAsType(source, R.id.iv_yupiao_unread, "field 'mIvYuPiaoUnread'", ImageView.class);
    // Cast to BannerControl through the typed lookup, so the view with this id must be of that
    // type or the cast fails.
    target.mViewBanner = finder.findRequiredViewAsType(source, R.id.view_banner, "field 'mViewBanner'", BannerControl.class);
    target.mVgToolboxMain = finder.findRequiredViewAsType(source, R.id.vg_toolbox_main, "field 'mVgToolboxMain'", LinearLayout.class);
    target.mVgToolboxSub = finder.findRequiredViewAsType(source, R.id.vg_toolbox_sub, "field 'mVgToolboxSub'", LinearLayout.class);
    target.mTvHeadLine = finder.findRequiredViewAsType(source, R.id.tv_headline, "field 'mTvHeadLine'", TextView.class);
    target.mVgHeadlineArea = finder.findRequiredViewAsType(source, R.id.vg_headline_new, "field 'mVgHeadlineArea'", ViewGroup.class);
    target.mVgNewsArea = finder.findRequiredViewAsType(source, R.id.vg_news_area, "field 'mVgNewsArea'", RelativeLayout.class);
    target.mVgNewsContainer = finder.findRequiredViewAsType(source, R.id.vg_news_container, "field 'mVgNewsContainer'", ViewGroup.class);
    target.mVgYukaArea = finder.findRequiredViewAsType(source, R.id.vg_yuka_area, "field 'mVgYukaArea'", ViewGroup.class);
    target.mVgYuka = finder.findRequiredViewAsType(source, R.id.vg_yuka, "field 'mVgYuka'", ViewGroup.class);
    // Untyped lookup: the field receives a plain View and no cast is applied.
    target.mViewChangePlayerArea = finder.findRequiredView(source, R.id.view_change_player_area, "field 'mViewChangePlayerArea'");
    target.mVgPlayerArea = finder.findRequiredViewAsType(source, R.id.vg_player_area, "field 'mVgPlayerArea'", ViewGroup.class);
    target.mVgPlayer = finder.findRequiredViewAsType(source, R.id.vg_player, "field 'mVgPlayer'", ViewGroup.class);
    target.mVgTongrenArea = finder.findRequiredViewAsType(source, R.id.vg_tongren_area, "field 'mVgTongrenArea'", ViewGroup.class);
    target.mVgTongren = finder.findRequiredViewAsType(source, R.id.vg_tongren, "field 'mVgTongren'", ViewGroup.class);
    target.mVgBeautyArea = finder.findRequiredViewAsType(source, R.id.vg_beauty_area, "field 'mVgBeautyArea'", ViewGroup.class);
    target.mVgBeauty = finder.findRequiredViewAsType(source, R.id.vg_beauty, "field 'mVgBeauty'", ViewGroup.class);
    target.mVgStrategyArea = finder.findRequiredViewAsType(source, R.id.vg_strategy_area, "field 'mVgStrategyArea'", ViewGroup.class);
    target.mVgStrategyContainer = finder.findRequiredViewAsType(source, R.id.vg_strategy_container, "field 'mVgStrategyContainer'", ViewGroup.class);
    target.mIvRecommendBig = finder.findRequiredViewAsType(source, R.id.iv_recommend_0, "field 'mIvRecommendBig'", ImageView.class);
    target.mIvRecommendLittle1 = finder.findRequiredViewAsType(source, R.id.iv_recommend_1, "field 'mIvRecommendLittle1'", ImageView.class);
    target.mIvRecommendLittle2 = finder.findRequiredViewAsType(source, R.id.iv_recommend_2, "field 'mIvRecommendLittle2'", ImageView.class);
    target.mTvChangePlayer = finder.findRequiredViewAsType(source, R.id.tv_change_player, "field 'mTvChangePlayer'", TextView.class);
    target.mTvThemeName = finder.findRequiredViewAsType(source, R.id.tv_theme_name, "field 'mTvThemeName'", TextView.class);
    target.mTvThemePicCount = finder.findRequiredViewAsType(source, R.id.tv_theme_pic_count, "field 'mTvThemePicCount'", TextView.class);
    target.mTvThemeRemainTime = finder.findRequiredViewAsType(source, R.id.tv_theme_remain_time, "field 'mTvThemeRemainTime'", TextView.class);
    // The typed lookup requires a RecyclerView under this id.
    target.rvYubashuo = finder.findRequiredViewAsType(source, R.id.rv_yuba, "field 'rvYubashuo'", RecyclerView.class);
    // Like mViewChangePlayerArea, bound as a plain View without a type check.
    target.vgYubaArea = finder.findRequiredView(source, R.id.vg_yuba_area, "field 'vgYubaArea'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewLoading = null;
    target.mBtnRefresh = null;
    target.mViewLoadFail = null;
    target.mSwipeView = null;
    target.mIvYupiaoEnter = null;
    target.mIvPageChange = null;
    target.mIvYuPiaoUnread = null;
    target.mViewBanner = null;
    target.mVgToolboxMain = null;
    target.mVgToolboxSub = null;
    target.mTvHeadLine = null;
    target.mVgHeadlineArea = null;
    target.mVgNewsArea = null;
    target.mVgNewsContainer = null;
    target.mVgYukaArea = null;
    target.mVgYuka = null;
    target.mViewChangePlayerArea = null;
    target.mVgPlayerArea = null;
    target.mVgPlayer = null;
    target.mVgTongrenArea = null;
    target.mVgTongren = null;
    target.mVgBeautyArea = null;
    target.mVgBeauty = null;
    target.mVgStrategyArea = null;
    target.mVgStrategyContainer = null;
    target.mIvRecommendBig = null;
    target.mIvRecommendLittle1 = null;
    target.mIvRecommendLittle2 = null;
    target.mTvChangePlayer = null;
    target.mTvThemeName = null;
    target.mTvThemePicCount = null;
    target.mTvThemeRemainTime = null;
    target.rvYubashuo = null;
    target.vgYubaArea = null;

    // Clearing target last marks the binding as spent for the guard above.
    this.target = null;
  }
}
