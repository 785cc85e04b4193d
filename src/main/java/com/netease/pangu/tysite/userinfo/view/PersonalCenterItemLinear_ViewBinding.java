/*
 * Assigns each annotated view field of a PersonalCenterItemLinear by id from the source, and
 * clears them all again on unbind.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class PersonalCenterItemLinear_ViewBinding<T extends PersonalCenterItemLinear> implements Unbinder {
  protected T target;

  public PersonalCenterItemLinear_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source or the view is not of the given
    // class; the quoted field name goes into that message.
    target.mIvIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvRight = finder.findRequiredViewAsType(source, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    target.mIvRedPoint = finder.findRequiredViewAsType(source, R.id.iv_red_point, "field 'mIvRedPoint'", ImageView.class);
    target.tvHint = finder.findRequiredViewAsType(source, R.id.tv_right_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvTitle = null;
    target.mIvRight = null;
    target.mIvRedPoint = null;
    target.tvHint = null;

    this.target = null;
  }
}
