/*
 * Creates the binding for a PersonalCenterItemSquare, assigning its three views at once, and
 * returns it as the Unbinder that clears them.
 */
package com.netease.pangu.tysite.userinfo.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCenterItemSquare_ViewBinder implements ViewBinder<PersonalCenterItemSquare> {
  @Override public Unbinder bind(Finder finder, PersonalCenterItemSquare target, Object source) {
    return new PersonalCenterItemSquare_ViewBinding<>(target, finder, source);
  }
}
