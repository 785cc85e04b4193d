/*
 * Butter Knife binder that creates a RolePhotoListActivity_ViewBinding, which looks up and assigns
 * the activity's views.
 */
package com.netease.pangu.tysite.role;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RolePhotoListActivity_ViewBinder implements ViewBinder<RolePhotoListActivity> {
  @Override public Unbinder bind(Finder finder, RolePhotoListActivity target, Object source) {
    return new RolePhotoListActivity_ViewBinding<>(target, finder, source);
  }
}
