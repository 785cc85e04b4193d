/*
 * Creates a HomePageFragment_ViewBinding, which fills the target fragment's view fields from the
 * source and returns the handle that later clears them.
 */
package com.netease.pangu.tysite.homepage;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomePageFragment_ViewBinder implements ViewBinder<HomePageFragment> {
  @Override public Unbinder bind(Finder finder, HomePageFragment target, Object source) {
    return new HomePageFragment_ViewBinding<>(target, finder, source);
  }
}
