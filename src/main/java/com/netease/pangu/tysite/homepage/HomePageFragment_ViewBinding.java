/*
 * Fills the view fields of a HomePageFragment by looking up each view in the source through a
 * Finder and assigning it to the field. It then sets those same fields back to null on unbind. The
 * constructor does every lookup at once, so the fragment's fields hold views from construction
 * until unbind. Each lookup is a required one, so a view that is missing or of the wrong type
 * makes the Finder fail with an exception, naming the field given in the quoted string. unbind
 * works once; after that the stored target is null and any further call throws.
 */
package com.netease.pangu.tysite.homepage;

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
import com.netease.pangu.tysite.common.view.BannerControl;

public class HomePageFragment_ViewBinding<T extends HomePageFragment> implements Unbinder {
  /**
   * Holds the target until unbind sets it to null; that null is the only mark that the bindings
   * have been cleared.
   */
  protected T target;

  public HomePageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each findRequiredViewAsType call finds the view by id under source and checks it against the
    // given class before assigning it. The quoted field name is used only in the error raised when
    // the view is absent or has another type.
    target.mViewLoading = finder.findRequiredViewAsType(source, 2131755832, "field 'mViewLoading'", LinearLayout.class);
    target.mBtnRefresh = finder.findRequiredViewAsType(source, 2131755831, "field 'mBtnRefresh'", ImageButton.class);
    target.mViewLoadFail = finder.findRequiredViewAsType(source, 2131755829, "field 'mViewLoadFail'", LinearLayout.class);
    target.mSwipeView = finder.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeView'", SwipeRefreshLayout.class);
    target.mIvYupiaoEnter = finder.findRequiredViewAsType(source, R.id.iv_yupiao_enter, "field 'mIvYupiaoEnter'", ImageView.class);
    target.mIvYuPiaoUnread = finder.findRequiredViewAsType(source, R.id.iv_yupiao_unread, "field 'mIvYuPiaoUnread'", ImageView.class);
    target.mViewBanner = finder.findRequiredViewAsType(source, R.id.view_banner, "field 'mViewBanner'", BannerControl.class);
    target.mVgToolboxMain = finder.findRequiredViewAsType(source, R.id.vg_toolbox_main, "field 'mVgToolboxMain'", LinearLayout.class);
    target.mVgToolboxSub = finder.findRequiredViewAsType(source, R.id.vg_toolbox_sub, "field 'mVgToolboxSub'", LinearLayout.class);
    target.mTvHeadLine = finder.findRequiredViewAsType(source, R.id.tv_headline, "field 'mTvHeadLine'", TextView.class);
    target.mVgHeadlineArea = finder.findRequiredViewAsType(source, R.id.vg_headline_new, "field 'mVgHeadlineArea'", ViewGroup.class);
    target.mVgNewsArea = finder.findRequiredViewAsType(source, R.id.vg_news_area, "field 'mVgNewsArea'", RelativeLayout.class);
    target.mVgNewsContainer = finder.findRequiredViewAsType(source, R.id.vg_news_container, "field 'mVgNewsContainer'", ViewGroup.class);
    target.mVgYukaArea = finder.findRequiredViewAsType(source, R.id.vg_yuka_area, "field 'mVgYukaArea'", ViewGroup.class);
    target.mVgYuka = finder.findRequiredViewAsType(source, R.id.vg_yuka, "field 'mVgYuka'", ViewGroup.class);
    target.mVgPlayerArea = finder.findRequiredViewAsType(source, R.id.vg_player_area, "field 'mVgPlayerArea'", ViewGroup.class);
    target.vgPlayerMain = finder.findRequiredViewAsType(source, R.id.vg_player_main, "field 'vgPlayerMain'", ViewGroup.class);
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
    target.mTvThemeName = finder.findRequiredViewAsType(source, R.id.tv_theme_name, "field 'mTvThemeName'", TextView.class);
    target.mTvThemePicCount = finder.findRequiredViewAsType(source, R.id.tv_theme_pic_count, "field 'mTvThemePicCount'", TextView.class);
    target.mTvThemeRemainTime = finder.findRequiredViewAsType(source, R.id.tv_theme_remain_time, "field 'mTvThemeRemainTime'", TextView.class);
    target.rvYubashuo = finder.findRequiredViewAsType(source, R.id.rv_yuba, "field 'rvYubashuo'", RecyclerView.class);
    // findRequiredView takes no class argument, so these two fields get a plain View with no type
    // check, unlike the ViewGroup-typed vgMorePlayer below.
    target.vgYubaArea = finder.findRequiredView(source, R.id.vg_yuba_area, "field 'vgYubaArea'");
    target.viewMorePlayer = finder.findRequiredView(source, R.id.view_player_more, "field 'viewMorePlayer'");
    target.vgMorePlayer = finder.findRequiredViewAsType(source, R.id.vg_player_more, "field 'vgMorePlayer'", ViewGroup.class);
  }

  /**
   * Sets to null every field that the constructor filled, so the fragment drops its references to
   * the views of the old hierarchy.
   */
  @Override public void unbind() {
    T target = this.target;
    // After a first unbind, this.target is null, so a second call throws an IllegalStateException
    // here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are cleared through the local copy of target, because this.target is not set to
    // null until the end of the method.
    target.mViewLoading = null;
    target.mBtnRefresh = null;
    target.mViewLoadFail = null;
    target.mSwipeView = null;
    target.mIvYupiaoEnter = null;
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
    target.mVgPlayerArea = null;
    target.vgPlayerMain = null;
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
    target.mTvThemeName = null;
    target.mTvThemePicCount = null;
    target.mTvThemeRemainTime = null;
    target.rvYubashuo = null;
    target.vgYubaArea = null;
    target.viewMorePlayer = null;
    target.vgMorePlayer = null;

    // Must come after the fields are cleared; it is what makes any later unbind call fail the
    // guard at the top.
    this.target = null;
  }
}
