/*
 * Factory that ButterKnife calls to bind a RecentFriendsFragment.Holder: it builds the binding
 * object, which fills the holder's views and serves as its Unbinder.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecentFriendsFragment$Holder_ViewBinder implements ViewBinder<RecentFriendsFragment.Holder> {
  @Override
  public Unbinder bind(Finder finder, RecentFriendsFragment.Holder target, Object source) {
    return new RecentFriendsFragment$Holder_ViewBinding<>(target, finder, source);
  }
}
