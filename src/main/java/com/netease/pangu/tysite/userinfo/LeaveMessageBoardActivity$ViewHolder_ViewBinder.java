/*
 * Factory that ButterKnife calls to bind a LeaveMessageBoardActivity.ViewHolder; each bind call
 * creates a new ViewBinding that looks up the row's views under source.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LeaveMessageBoardActivity$ViewHolder_ViewBinder implements ViewBinder<LeaveMessageBoardActivity.ViewHolder> {
  @Override public Unbinder bind(Finder finder, LeaveMessageBoardActivity.ViewHolder target, Object source) {
    return new LeaveMessageBoardActivity$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
