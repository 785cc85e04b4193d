/*
 * Lets ButterKnife bind a recent-concern row's ViewHolder: bind builds a binding object from the
 * holder, finder and row view, which fills the holder's view fields and later clears them.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentConcernListFragment$DataAdapter$ViewHolder_ViewBinder implements ViewBinder<RecentConcernListFragment.DataAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, RecentConcernListFragment.DataAdapter.ViewHolder target, Object source) {
    return new RecentConcernListFragment$DataAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
