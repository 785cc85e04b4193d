/*
 * Assigns the tip and start-button TextViews of a RecentConcernEmptyFragment by id on construction
 * and nulls them on unbind.
 */
package com.netease.pangu.tysite.mvp.recentconcern;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class RecentConcernEmptyFragment_ViewBinding<T extends RecentConcernEmptyFragment> implements Unbinder {
  protected T target;

  public RecentConcernEmptyFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    // Each lookup fails if the id is missing from the source view or the view is not a TextView.
    target.mTvTips = finder.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    target.mTvStart = finder.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Since target is cleared last, unbind works once and a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTips = null;
    target.mTvStart = null;

    this.target = null;
  }
}
