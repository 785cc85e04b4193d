/*
 * Creates the binding that fills the view's annotated fields from the given source.
 */
package com.netease.pangu.tysite.view.views.role;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewRoleAttr_ViewBinder implements ViewBinder<ViewRoleAttr> {
  @Override
  public Unbinder bind(Finder finder, final ViewRoleAttr target, Object source) {
    return new ViewRoleAttr_ViewBinding<>(target, finder, source);
  }
}
