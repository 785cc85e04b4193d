/*
 * Builds a RolePhotoListActivity_ViewBinding for a given activity and view source, returned as the
 * Unbinder that later clears those fields.
 */
package com.netease.pangu.tysite.view.activity.role;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RolePhotoListActivity_ViewBinder implements ViewBinder<RolePhotoListActivity> {
    @Override public Unbinder bind(Finder finder, RolePhotoListActivity target, Object source) {
        return new RolePhotoListActivity_ViewBinding<>(target, finder, source);
    }
}
