/*
 * Looks up the four child views of a PersonalCenterItemLinear by id when constructed and nulls
 * them again on unbind; the target is held only until then.
 */
package com.netease.pangu.tysite.mvp.personalcenter.components;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class PersonalCenterItemLinear_ViewBinding<T extends PersonalCenterItemLinear> implements Unbinder {
  protected T target;

  public PersonalCenterItemLinear_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    // findRequiredViewAsType throws if the id is absent or the view has another class, and the
    // quoted field name appears in that error.
    target.mIvIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvRight = finder.findRequiredViewAsType(source, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    target.mIvRedPoint = finder.findRequiredViewAsType(source, R.id.iv_red_point, "field 'mIvRedPoint'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvTitle = null;
    target.mIvRight = null;
    target.mIvRedPoint = null;

    this.target = null;
  }
}
