/*
 * ButterKnife calls this entry point for a RecentConcernEmptyFragment; bind wraps the target in a
 * RecentConcernEmptyFragment_ViewBinding, which does the lookups and is returned as the Unbinder.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * <p> bind generator
 */

public final class RecentConcernEmptyFragment_ViewBinder implements ViewBinder<RecentConcernEmptyFragment> {
  @Override
  public Unbinder bind(Finder finder, RecentConcernEmptyFragment target, Object source) {
    return new RecentConcernEmptyFragment_ViewBinding<>(target, finder, source);
  }
}
