/*
 * Creates the ButterKnife binding for a NormalViewHolder by passing the finder, holder and source
 * view straight to the binding constructor.
 */
package com.netease.pangu.tysite.news.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewsInfoAdapter$NormalViewHolder_ViewBinder implements ViewBinder<NewsInfoAdapter.NormalViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final NewsInfoAdapter.NormalViewHolder target,
      Object source) {
    return new NewsInfoAdapter$NormalViewHolder_ViewBinding<>(target, finder, source);
  }
}
