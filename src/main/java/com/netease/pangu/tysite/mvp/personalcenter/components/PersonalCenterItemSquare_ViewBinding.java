/*
 * Looks up the icon, text and red-dot views of a PersonalCenterItemSquare by id on construction,
 * failing if any is missing or has the wrong class, and nulls them on unbind.
 */
package com.netease.pangu.tysite.mvp.personalcenter.components;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class PersonalCenterItemSquare_ViewBinding<T extends PersonalCenterItemSquare> implements Unbinder {
  protected T target;

  public PersonalCenterItemSquare_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    target.mIvIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvText = finder.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
    target.mIvRedPoint = finder.findRequiredViewAsType(source, R.id.iv_red_point, "field 'mIvRedPoint'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is cleared last, a repeated unbind fails here instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvText = null;
    target.mIvRedPoint = null;

    this.target = null;
  }
}
