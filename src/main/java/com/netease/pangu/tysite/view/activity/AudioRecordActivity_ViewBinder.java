/*
 * Butter Knife entry point for AudioRecordActivity: bind creates an
 * AudioRecordActivity_ViewBinding, which performs the view lookups and is returned as the
 * Unbinder.
 */
package com.netease.pangu.tysite.view.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioRecordActivity_ViewBinder implements ViewBinder<AudioRecordActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioRecordActivity target, Object source) {
    return new AudioRecordActivity_ViewBinding<>(target, finder, source);
  }
}
