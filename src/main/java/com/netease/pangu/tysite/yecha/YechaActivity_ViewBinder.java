/*
 * ButterKnife entry for YechaActivity: bind creates a YechaActivity_ViewBinding, which does the
 * binding and is returned as its Unbinder.
 */
package com.netease.pangu.tysite.yecha;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class YechaActivity_ViewBinder implements ViewBinder<YechaActivity> {
  @Override public Unbinder bind(Finder finder, YechaActivity target, Object source) {
    return new YechaActivity_ViewBinding<>(target, finder, source);
  }
}
