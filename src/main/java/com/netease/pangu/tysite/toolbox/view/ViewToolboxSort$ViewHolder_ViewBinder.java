/*
 * Gives ButterKnife the binding for a ViewToolboxSort.ViewHolder: bind builds a
 * ViewToolboxSort$ViewHolder_ViewBinding, which fills the holder's views at once and is returned
 * as its Unbinder.
 */
package com.netease.pangu.tysite.toolbox.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewToolboxSort$ViewHolder_ViewBinder implements ViewBinder<ViewToolboxSort.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ViewToolboxSort.ViewHolder target, Object source) {
    return new ViewToolboxSort$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
