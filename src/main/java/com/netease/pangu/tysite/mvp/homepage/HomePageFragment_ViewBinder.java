/*
 * Binds a HomePageFragment by constructing a HomePageFragment_ViewBinding, which looks up the
 * views immediately and is returned as the Unbinder.
 */
package com.netease.pangu.tysite.mvp.homepage;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomePageFragment_ViewBinder implements ViewBinder<HomePageFragment> {
  @Override
  public Unbinder bind(Finder finder, HomePageFragment target, Object source) {
    return new HomePageFragment_ViewBinding<>(target, finder, source);
  }
}
