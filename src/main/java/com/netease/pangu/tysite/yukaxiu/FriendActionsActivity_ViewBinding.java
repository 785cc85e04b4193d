/*
 * Fills FriendActionsActivity's viewPager and tabViewHead fields by looking up their layout ids in
 * the source, and sets both back to null on unbind.
 */
package com.netease.pangu.tysite.yukaxiu;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.adapter.NoScrollViewPager;
import com.netease.pangu.tysite.common.view.TabViewHead;

public class FriendActionsActivity_ViewBinding<T extends FriendActionsActivity> implements Unbinder {
  protected T target;

  public FriendActionsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The required lookup fails when no view has the id or the view has another type, so the
    // layout must contain both views.
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
    target.tabViewHead = finder.findRequiredViewAsType(source, R.id.view_tab_head, "field 'tabViewHead'", TabViewHead.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is set to null at the end, a second unbind call throws here instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.tabViewHead = null;

    this.target = null;
  }
}
