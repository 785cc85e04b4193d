/*
 * Creates the binding for a RecentConcernEmptyFragment, which fills its tip and start text views
 * from the source and returns an Unbinder that clears them.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentConcernEmptyFragment_ViewBinder implements ViewBinder<RecentConcernEmptyFragment> {
  @Override
  public Unbinder bind(Finder finder, RecentConcernEmptyFragment target, Object source) {
    return new RecentConcernEmptyFragment_ViewBinding<>(target, finder, source);
  }
}
