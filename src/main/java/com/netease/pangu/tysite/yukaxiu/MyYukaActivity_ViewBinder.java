/*
 * Returns a MyYukaActivity_ViewBinding for the target, which assigns its bound view in its
 * constructor.
 */
package com.netease.pangu.tysite.yukaxiu;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyYukaActivity_ViewBinder implements ViewBinder<MyYukaActivity> {
  @Override
  public Unbinder bind(Finder finder, MyYukaActivity target, Object source) {
    return new MyYukaActivity_ViewBinding<>(target, finder, source);
  }
}
