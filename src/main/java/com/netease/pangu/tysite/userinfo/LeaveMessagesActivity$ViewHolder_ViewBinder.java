/*
 * Butter Knife entry point for the message row holder: bind returns a new binding that fills the
 * holder's view fields from source.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LeaveMessagesActivity$ViewHolder_ViewBinder implements ViewBinder<LeaveMessagesActivity.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, LeaveMessagesActivity.ViewHolder target, Object source) {
    return new LeaveMessagesActivity$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
