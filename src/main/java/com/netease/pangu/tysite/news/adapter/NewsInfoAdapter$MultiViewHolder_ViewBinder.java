/*
 * Creates the ButterKnife binding for a MultiViewHolder by passing the finder, holder and source
 * view straight to the binding constructor.
 */
package com.netease.pangu.tysite.news.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewsInfoAdapter$MultiViewHolder_ViewBinder implements ViewBinder<NewsInfoAdapter.MultiViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final NewsInfoAdapter.MultiViewHolder target,
      Object source) {
    return new NewsInfoAdapter$MultiViewHolder_ViewBinding<>(target, finder, source);
  }
}
