/*
 * Creates the binding for a PersonalCenterItemLinear, which assigns its views at once, and returns
 * it as the Unbinder that clears them.
 */
package com.netease.pangu.tysite.userinfo.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCenterItemLinear_ViewBinder implements ViewBinder<PersonalCenterItemLinear> {
  @Override public Unbinder bind(Finder finder, PersonalCenterItemLinear target, Object source) {
    return new PersonalCenterItemLinear_ViewBinding<>(target, finder, source);
  }
}
