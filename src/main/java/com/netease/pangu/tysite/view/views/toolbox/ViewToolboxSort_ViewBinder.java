/*
 * Butter Knife binder that creates the ViewToolboxSort binding, whose Unbinder clears the bound
 * fields.
 */
package com.netease.pangu.tysite.view.views.toolbox;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewToolboxSort_ViewBinder implements ViewBinder<ViewToolboxSort> {
  @Override public Unbinder bind(Finder finder, ViewToolboxSort target, Object source) {
    return new ViewToolboxSort_ViewBinding<>(target, finder, source);
  }
}
