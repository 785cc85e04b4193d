/*
 * Butter Knife entry point that binds an AudioRecordActivity by creating its ViewBinding, which is
 * also the Unbinder returned for later release.
 */
package com.netease.pangu.tysite.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AudioRecordActivity_ViewBinder implements ViewBinder<AudioRecordActivity> {
  @Override public Unbinder bind(Finder finder, AudioRecordActivity target, Object source) {
    return new AudioRecordActivity_ViewBinding<>(target, finder, source);
  }
}
