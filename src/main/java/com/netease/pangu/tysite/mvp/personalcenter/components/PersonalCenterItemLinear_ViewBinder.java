/*
 * ButterKnife calls this entry point for a PersonalCenterItemLinear; bind only wraps the target in
 * a PersonalCenterItemLinear_ViewBinding, which does the lookups and is returned as the Unbinder.
 */
package com.netease.pangu.tysite.mvp.personalcenter.components;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * <p> bind generator
 */

public final class PersonalCenterItemLinear_ViewBinder implements ViewBinder<PersonalCenterItemLinear> {
  @Override
  public Unbinder bind(Finder finder, PersonalCenterItemLinear target, Object source) {
    return new PersonalCenterItemLinear_ViewBinding<>(target, finder, source);
  }
}
