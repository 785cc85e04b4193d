/*
 * Looks up tv_tips and tv_start in the source, both required, and assigns them to the fragment's
 * mTvTips and mTvStart; unbind sets both back to null.
 */
package com.netease.pangu.tysite.userinfo;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class RecentConcernEmptyFragment_ViewBinding<T extends RecentConcernEmptyFragment> implements Unbinder {
  protected T target;

  public RecentConcernEmptyFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTvTips = finder.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    target.mTvStart = finder.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the target is released after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTips = null;
    target.mTvStart = null;

    this.target = null;
  }
}
