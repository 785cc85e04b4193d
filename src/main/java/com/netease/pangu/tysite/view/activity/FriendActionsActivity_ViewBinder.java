/*
 * Entry point that the ButterKnife library calls to bind FriendActionsActivity, returning the
 * binding object that fills and later clears its views.
 */
package com.netease.pangu.tysite.view.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendActionsActivity_ViewBinder implements ViewBinder<FriendActionsActivity> {
  @Override
  public Unbinder bind(Finder finder, FriendActionsActivity target, Object source) {
    return new FriendActionsActivity_ViewBinding<>(target, finder, source);
  }
}
