/*
 * Looks up the views of AudioRecordActivity from the given source, assigns them to the activity's
 * fields, and routes clicks on seven views to its onClick; unbind undoes all of this. Every lookup
 * is required, so a layout lacking any listed id makes Butter Knife throw while binding. Clickable
 * views are kept in private fields because unbind must detach their listeners. unbind clears the
 * activity's fields and every listener, and can run only once per binding.
 */
package com.netease.pangu.tysite.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.widget.CircleProgress;

// Generated code from Butter Knife. Do not modify!
public class AudioRecordActivity_ViewBinding<T extends AudioRecordActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which also marks the binding as cleared.
   */
  protected T target;

  /**
   * Holds the bottom button container so unbind can remove its click listener; the six fields
   * below do the same for their views.
   */
  private View vgBtnBottomView;

  private View vgRerecordView;

  private View vgPreviewView;

  private View vgClearVoiceView;

  private View vgBackView;

  private View vgSettingView;

  private View ivCoverView;

  /**
   * The local view is reused for every clickable lookup. It is fetched untyped, cast into the
   * activity's field where one exists, remembered for unbind, and then given a listener.
   */
  public AudioRecordActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Plain fields use findRequiredViewAsType, which finds the view and casts it in one step.
    target.mTvRoleName = finder.findRequiredViewAsType(source, R.id.tv_role_name, "field 'mTvRoleName'", TextView.class);
    target.mViewTipsEmpty = finder.findRequiredViewAsType(source, R.id.view_tips_empty, "field 'mViewTipsEmpty'", LinearLayout.class);
    target.mViewTipsRecording = finder.findRequiredViewAsType(source, R.id.view_tips_recording, "field 'mViewTipsRecording'", TextView.class);
    target.mViewTipsRecordOverUpload = finder.findRequiredViewAsType(source, R.id.view_tips_record_over_upload, "field 'mViewTipsRecordOverUpload'", TextView.class);
    target.mViewTipsReviewingOk = finder.findRequiredViewAsType(source, R.id.view_tips_reviewing_ok, "field 'mViewTipsReviewingOk'", TextView.class);
    target.mProgress = finder.findRequiredViewAsType(source, R.id.cp_progress, "field 'mProgress'", CircleProgress.class);
    target.mTvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvTipsTime = finder.findRequiredViewAsType(source, R.id.tv_tips_time, "field 'mTvTipsTime'", TextView.class);
    target.mTvBtnBottom = finder.findRequiredViewAsType(source, R.id.tv_btn_bottom, "field 'mTvBtnBottom'", TextView.class);
    // The description string names both the field and the onClick method, and it appears in Butter
    // Knife's error if the id is missing.
    view = finder.findRequiredView(source, R.id.vg_btn_bottom, "field 'mVgBtnBottom' and method 'onClick'");
    target.mVgBtnBottom = finder.castView(view, R.id.vg_btn_bottom, "field 'mVgBtnBottom'", RelativeLayout.class);
    vgBtnBottomView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks. Every listener here forwards to
    // the same target.onClick, which must tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvTipsRerecord = finder.findRequiredViewAsType(source, R.id.tv_tips_rerecord, "field 'mTvTipsRerecord'", TextView.class);
    target.mIvRerecord = finder.findRequiredViewAsType(source, R.id.iv_rerecord, "field 'mIvRerecord'", ImageView.class);
    target.mTvRerecord = finder.findRequiredViewAsType(source, R.id.tv_rerecord, "field 'mTvRerecord'", TextView.class);
    view = finder.findRequiredView(source, R.id.vg_rerecord, "field 'mVgRerecord' and method 'onClick'");
    target.mVgRerecord = finder.castView(view, R.id.vg_rerecord, "field 'mVgRerecord'", LinearLayout.class);
    vgRerecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvRerecordMargin = finder.findRequiredViewAsType(source, R.id.iv_rerecord_margin, "field 'mIvRerecordMargin'", ImageView.class);
    target.mIvPreview = finder.findRequiredViewAsType(source, R.id.iv_preview, "field 'mIvPreview'", ImageView.class);
    view = finder.findRequiredView(source, R.id.vg_preview, "field 'mVgPreview' and method 'onClick'");
    target.mVgPreview = finder.castView(view, R.id.vg_preview, "field 'mVgPreview'", LinearLayout.class);
    vgPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVgRerecordPreview = finder.findRequiredViewAsType(source, R.id.vg_record_preview, "field 'mVgRerecordPreview'", LinearLayout.class);
    target.mPbLoading = finder.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mSwitchSync = finder.findRequiredViewAsType(source, R.id.switch_sync, "field 'mSwitchSync'", Switch.class);
    target.mTvClearVoice = finder.findRequiredViewAsType(source, R.id.tv_clear_voice, "field 'mTvClearVoice'", TextView.class);
    target.mVgSettingBack = finder.findRequiredViewAsType(source, R.id.vg_setting_back, "field 'mVgSettingBack'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.vg_clear_voice, "field 'mVgClearVoice' and method 'onClick'");
    target.mVgClearVoice = finder.castView(view, R.id.vg_clear_voice, "field 'mVgClearVoice'", RelativeLayout.class);
    vgClearVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Back, setting and cover are bound for clicks only. The activity has no field for them, so
    // this binding is the only holder of their references.
    view = finder.findRequiredView(source, R.id.vg_back, "method 'onClick'");
    vgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vg_setting, "method 'onClick'");
    vgSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cover, "method 'onClick'");
    ivCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local first lets the check below fail fast on a second unbind.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these lines the activity no longer references any of the bound views.
    target.mTvRoleName = null;
    target.mViewTipsEmpty = null;
    target.mViewTipsRecording = null;
    target.mViewTipsRecordOverUpload = null;
    target.mViewTipsReviewingOk = null;
    target.mProgress = null;
    target.mTvTime = null;
    target.mTvTipsTime = null;
    target.mTvBtnBottom = null;
    target.mVgBtnBottom = null;
    target.mTvTipsRerecord = null;
    target.mIvRerecord = null;
    target.mTvRerecord = null;
    target.mVgRerecord = null;
    target.mIvRerecordMargin = null;
    target.mIvPreview = null;
    target.mVgPreview = null;
    target.mVgRerecordPreview = null;
    target.mPbLoading = null;
    target.mSwitchSync = null;
    target.mTvClearVoice = null;
    target.mVgSettingBack = null;
    target.mVgClearVoice = null;

    // Each stored view loses its listener, which captured target, before the reference here is
    // dropped.
    vgBtnBottomView.setOnClickListener(null);
    vgBtnBottomView = null;
    vgRerecordView.setOnClickListener(null);
    vgRerecordView = null;
    vgPreviewView.setOnClickListener(null);
    vgPreviewView = null;
    vgClearVoiceView.setOnClickListener(null);
    vgClearVoiceView = null;
    vgBackView.setOnClickListener(null);
    vgBackView = null;
    vgSettingView.setOnClickListener(null);
    vgSettingView = null;
    ivCoverView.setOnClickListener(null);
    ivCoverView = null;

    // Cleared last, so a repeated unbind hits the IllegalStateException above.
    this.target = null;
  }
}
