/*
 * Lets ButterKnife bind the fragment: bind builds a binding that sets mViewPullrefresh from the
 * source view and can clear it later.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentConcernListFragment_ViewBinder implements ViewBinder<RecentConcernListFragment> {
  @Override
  public Unbinder bind(Finder finder, RecentConcernListFragment target, Object source) {
    return new RecentConcernListFragment_ViewBinding<>(target, finder, source);
  }
}
