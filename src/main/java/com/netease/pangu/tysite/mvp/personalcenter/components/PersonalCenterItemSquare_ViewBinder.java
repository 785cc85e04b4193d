/*
 * ButterKnife calls this entry point for a PersonalCenterItemSquare; bind only wraps the target in
 * a PersonalCenterItemSquare_ViewBinding, which does the lookups and is returned as the Unbinder.
 */
package com.netease.pangu.tysite.mvp.personalcenter.components;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * <p> bind generator
 */

public final class PersonalCenterItemSquare_ViewBinder implements ViewBinder<PersonalCenterItemSquare> {
  @Override
  public Unbinder bind(Finder finder, PersonalCenterItemSquare target, Object source) {
    return new PersonalCenterItemSquare_ViewBinding<>(target, finder, source);
  }
}
