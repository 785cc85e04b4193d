/*
 * Gives ButterKnife the binding for this fragment: bind wraps the target, finder and source in a
 * new NewToolboxFragment_ViewBinding.
 */
package com.netease.pangu.tysite.view.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewToolboxFragment_ViewBinder implements ViewBinder<NewToolboxFragment> {
  @Override
  public Unbinder bind(Finder finder, NewToolboxFragment target, Object source) {
    return new NewToolboxFragment_ViewBinding<>(target, finder, source);
  }
}
