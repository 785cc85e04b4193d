/*
 * Creates the activity's view binding by passing the target, finder and source to its binding
 * class, which is returned as the Unbinder.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LeaveMsgHistoryActivity_ViewBinder implements ViewBinder<LeaveMsgHistoryActivity> {
  @Override public Unbinder bind(Finder finder, LeaveMsgHistoryActivity target, Object source) {
    return new LeaveMsgHistoryActivity_ViewBinding<>(target, finder, source);
  }
}
