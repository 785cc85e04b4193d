/*
 * Sets the fragment's pull-to-refresh list field from the source view by id and nulls it on
 * unbind. A second unbind throws, because the target reference is cleared after the first.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;

public class RecentConcernListFragment_ViewBinding<T extends RecentConcernListFragment> implements Unbinder {
  protected T target;

  public RecentConcernListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Fails when the id is missing or the view is not a PullRefreshListViewTemplet.
    target.mViewPullrefresh = finder.findRequiredViewAsType(source, R.id.view_pullrefresh, "field 'mViewPullrefresh'", PullRefreshListViewTemplet.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPullrefresh = null;

    this.target = null;
  }
}
