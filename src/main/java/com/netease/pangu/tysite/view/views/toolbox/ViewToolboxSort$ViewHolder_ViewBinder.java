/*
 * Butter Knife binder that creates the binding for a ViewToolboxSort.ViewHolder; the Unbinder it
 * returns clears those fields.
 */
package com.netease.pangu.tysite.view.views.toolbox;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewToolboxSort$ViewHolder_ViewBinder implements ViewBinder<ViewToolboxSort.ViewHolder> {
  @Override public Unbinder bind(Finder finder, ViewToolboxSort.ViewHolder target, Object source) {
    return new ViewToolboxSort$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
