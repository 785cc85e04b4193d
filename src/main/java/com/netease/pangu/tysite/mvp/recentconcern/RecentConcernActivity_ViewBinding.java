/*
 * Assigns the activity's tab header by id on construction, failing if it is missing or is not a
 * TabViewHead, and clears it on unbind.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.views.common.TabViewHead;

public class RecentConcernActivity_ViewBinding<T extends RecentConcernActivity> implements Unbinder {
  protected T target;

  public RecentConcernActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    target.mViewTabHead = finder.findRequiredViewAsType(source, R.id.view_tab_head, "field 'mViewTabHead'", TabViewHead.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled last, so unbinding twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewTabHead = null;

    this.target = null;
  }
}
