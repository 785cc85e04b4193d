/*
 * Fills the activity's two @BindView fields when constructed and nulls them in unbind(). Each
 * lookup is a required view of the stated type, so a missing or mismatched view fails at bind time
 * instead of leaving a null field.
 */
package com.netease.pangu.tysite.view.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.view.views.common.TabViewHead;

public class FriendActionsActivity_ViewBinding<T extends FriendActionsActivity> implements Unbinder {
  protected T target;

  public FriendActionsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.viewPager = finder.findRequiredViewAsType(source, R.id.vp, "field 'viewPager'", NoScrollViewPager.class);
    target.tabViewHead = finder.findRequiredViewAsType(source, R.id.view_tab_head, "field 'tabViewHead'", TabViewHead.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.tabViewHead = null;

    this.target = null;
  }
}
