/*
 * Looks up three required views by id and assigns them to the target's fields; unbind clears them
 * and drops the target.
 */
package com.netease.pangu.tysite.view.views.role;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class ViewRoleAttr_ViewBinding<T extends ViewRoleAttr> implements Unbinder {
  protected T target;

  public ViewRoleAttr_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mIvMargin = finder.findRequiredViewAsType(source, R.id.iv_margin, "field 'mIvMargin'", ImageView.class);
    target.mTvFightattr = finder.findRequiredViewAsType(source, R.id.tv_fightattr, "field 'mTvFightattr'", TextView.class);
    target.mIvMarginBottom = finder.findRequiredViewAsType(source, R.id.iv_margin_bottom, "field 'mIvMarginBottom'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the target reference is cleared at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvMargin = null;
    target.mTvFightattr = null;
    target.mIvMarginBottom = null;

    this.target = null;
  }
}
