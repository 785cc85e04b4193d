/*
 * ButterKnife entry point that binds a PersonalCenterFragment by creating a
 * PersonalCenterFragment_ViewBinding. The returned Unbinder later releases those bindings.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCenterFragment_ViewBinder implements ViewBinder<PersonalCenterFragment> {

  @Override
  public Unbinder bind(Finder finder, PersonalCenterFragment target, Object source) {
    return new PersonalCenterFragment_ViewBinding<>(target, finder, source);
  }
}
