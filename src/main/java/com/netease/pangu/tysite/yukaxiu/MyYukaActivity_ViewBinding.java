/*
 * Assigns MyYukaActivity's mViewMyYuka from its layout id, failing when it is missing or of
 * another type, and clears it on unbind.
 */
package com.netease.pangu.tysite.yukaxiu;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.yukaxiu.view.ViewYukaShowMy;

public class MyYukaActivity_ViewBinding<T extends MyYukaActivity> implements Unbinder {
  protected T target;

  public MyYukaActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mViewMyYuka = finder.findRequiredViewAsType(source, R.id.view_my_yukashow, "field 'mViewMyYuka'", ViewYukaShowMy.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null after the first unbind, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewMyYuka = null;

    this.target = null;
  }
}
