/*
 * Supplies the binding for a LeaveMessageBoardActivity: each bind call builds a new
 * LeaveMessageBoardActivity_ViewBinding from the finder and source and returns it as the Unbinder.
 */
package com.netease.pangu.tysite.view.activity.leavemsg;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LeaveMessageBoardActivity_ViewBinder implements ViewBinder<LeaveMessageBoardActivity> {
  @Override
  public Unbinder bind(Finder finder, LeaveMessageBoardActivity target, Object source) {
    return new LeaveMessageBoardActivity_ViewBinding<>(target, finder, source);
  }
}
