/*
 * ButterKnife calls this entry point for a RecentConcernActivity; bind wraps the target in a
 * RecentConcernActivity_ViewBinding, which does the lookup and is returned as the Unbinder.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * <p> bind generator
 */

public final class RecentConcernActivity_ViewBinder implements ViewBinder<RecentConcernActivity> {
  @Override
  public Unbinder bind(Finder finder, RecentConcernActivity target, Object source) {
    return new RecentConcernActivity_ViewBinding<>(target, finder, source);
  }
}
