/*
 * Creates the binding for a RecentConcernActivity, which fills its bound field from the source and
 * returns an Unbinder that clears it again.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentConcernActivity_ViewBinder implements ViewBinder<RecentConcernActivity> {
  @Override
  public Unbinder bind(Finder finder, RecentConcernActivity target, Object source) {
    return new RecentConcernActivity_ViewBinding<>(target, finder, source);
  }
}
