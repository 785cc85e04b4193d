/*
 * Builds a FriendActionsActivity_ViewBinding for the target, which finds and assigns its bound
 * views right away.
 */
package com.netease.pangu.tysite.yukaxiu;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendActionsActivity_ViewBinder implements ViewBinder<FriendActionsActivity> {
  @Override
  public Unbinder bind(Finder finder, FriendActionsActivity target, Object source) {
    return new FriendActionsActivity_ViewBinding<>(target, finder, source);
  }
}
