/*
 * Butter Knife entry point that binds a LeaveMessageBoardActivity by creating its ViewBinding,
 * which does the lookups and serves as the Unbinder.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LeaveMessageBoardActivity_ViewBinder implements ViewBinder<LeaveMessageBoardActivity> {
  @Override public Unbinder bind(final Finder finder, final LeaveMessageBoardActivity target, Object source) {
    return new LeaveMessageBoardActivity_ViewBinding<>(target, finder, source);
  }
}
