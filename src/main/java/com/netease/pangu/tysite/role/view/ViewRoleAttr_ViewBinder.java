/*
 * Creates the ButterKnife binding that fills ViewRoleAttr's three annotated view fields from the
 * given source.
 */
package com.netease.pangu.tysite.role.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewRoleAttr_ViewBinder implements ViewBinder<ViewRoleAttr> {
    public Unbinder bind(Finder finder, ViewRoleAttr target, Object source) {
        return new ViewRoleAttr_ViewBinding(target, finder, source);
    }
}
