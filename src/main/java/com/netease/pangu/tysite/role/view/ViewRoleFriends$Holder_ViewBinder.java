/*
 * Supplies Butter Knife with a ViewBinder for ViewRoleFriends.Holder, whose bind call creates the
 * ViewBinding that looks up and fills the row's view fields.
 */
package com.netease.pangu.tysite.role.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewRoleFriends$Holder_ViewBinder implements ViewBinder<ViewRoleFriends.Holder> {
  @Override
  public Unbinder bind(Finder finder, ViewRoleFriends.Holder target, Object source) {
    return new ViewRoleFriends$Holder_ViewBinding<>(target, finder, source);
  }
}
