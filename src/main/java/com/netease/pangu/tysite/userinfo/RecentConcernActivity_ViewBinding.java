/*
 * Assigns the view_tab_head view found in the source to the activity's mViewTabHead as a
 * TabViewHead, and unbind sets that field back to null.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.view.TabViewHead;

public class RecentConcernActivity_ViewBinding<T extends RecentConcernActivity> implements Unbinder {
  protected T target;

  public RecentConcernActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mViewTabHead = finder.findRequiredViewAsType(source, R.id.view_tab_head, "field 'mViewTabHead'", TabViewHead.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target reference is dropped after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewTabHead = null;

    this.target = null;
  }
}
