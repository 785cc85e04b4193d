/*
 * Connects AudioRecordActivity's view fields and click handler to its layout using Butter Knife.
 * The constructor looks up each required view in source, casts it to the field's type and stores
 * it on the target, and seven clickable views get a debouncing listener that forwards to
 * target.onClick. unbind is meant to be called once afterwards: it nulls every target field,
 * detaches the seven listeners and clears target, and a second call throws.
 */
package com.netease.pangu.tysite.view.activity;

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
import com.netease.pangu.tysite.view.widget.CircleProgress;

public class AudioRecordActivity_ViewBinding<T extends AudioRecordActivity> implements Unbinder {
  /**
   * The bound activity; null after unbind, which marks the bindings as cleared.
   */
  protected T target;

  /**
   * Each view field here holds a view that was given a click listener, so unbind can detach it
   * later.
   */
  private View viewVgBtnBottom;

  private View viewVgRerecord;

  private View viewVgPreview;

  private View viewVgClearVoice;

  /**
   * vg_back, vg_setting and iv_cover are bound only for clicks: the target has no field for them,
   * so these references are the only handles to them.
   */
  private View viewVgBack;

  private View viewVgSetting;

  private View viewIvCover;

  /**
   * Each required lookup throws if the view is absent or of the wrong type; the quoted description
   * names the field or method in that error.
   */
  public AudioRecordActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each click-bound view before it is cast and stored.
    View view;
    target.mTvRoleName = finder.findRequiredViewAsType(source, R.id.tv_role_name, "field 'mTvRoleName'", TextView.class);
    target.mViewTipsEmpty = finder.findRequiredViewAsType(source, R.id.view_tips_empty, "field 'mViewTipsEmpty'", LinearLayout.class);
    target.mViewTipsRecording = finder.findRequiredViewAsType(source, R.id.view_tips_recording, "field 'mViewTipsRecording'", TextView.class);
    target.mViewTipsRecordOverUpload = finder.findRequiredViewAsType(source, R.id.view_tips_record_over_upload, "field 'mViewTipsRecordOverUpload'", TextView.class);
    target.mViewTipsReviewingOk = finder.findRequiredViewAsType(source, R.id.view_tips_reviewing_ok, "field 'mViewTipsReviewingOk'", TextView.class);
    target.mProgress = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", CircleProgress.class);
    target.mTvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvTipsTime = finder.findRequiredViewAsType(source, R.id.tv_tips_time, "field 'mTvTipsTime'", TextView.class);
    target.mTvBtnBottom = finder.findRequiredViewAsType(source, R.id.tv_btn_bottom, "field 'mTvBtnBottom'", TextView.class);
    // The bottom button is found as a plain View first so the same object can be cast for the
    // field, remembered for unbind and given a listener.
    view = finder.findRequiredView(source, R.id.vg_btn_bottom, "field 'mVgBtnBottom' and method 'onClick'");
    target.mVgBtnBottom = finder.castView(view, R.id.vg_btn_bottom, "field 'mVgBtnBottom'", RelativeLayout.class);
    viewVgBtnBottom = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // processed; all seven handlers call the same target.onClick with the clicked view.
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
    viewVgRerecord = view;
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
    viewVgPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field mVgRerecordPreview is bound to R.id.vg_record_preview; the id and field names
    // differ.
    target.mVgRerecordPreview = finder.findRequiredViewAsType(source, R.id.vg_record_preview, "field 'mVgRerecordPreview'", LinearLayout.class);
    target.mPbLoading = finder.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mSwitchSync = finder.findRequiredViewAsType(source, R.id.switch_sync, "field 'mSwitchSync'", Switch.class);
    target.mTvClearVoice = finder.findRequiredViewAsType(source, R.id.tv_clear_voice, "field 'mTvClearVoice'", TextView.class);
    target.mVgSettingBack = finder.findRequiredViewAsType(source, R.id.vg_setting_back, "field 'mVgSettingBack'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.vg_clear_voice, "field 'mVgClearVoice' and method 'onClick'");
    target.mVgClearVoice = finder.castView(view, R.id.vg_clear_voice, "field 'mVgClearVoice'", RelativeLayout.class);
    viewVgClearVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No field here: only the click listener is attached, so the lookup description names just the
    // method.
    view = finder.findRequiredView(source, R.id.vg_back, "method 'onClick'");
    viewVgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vg_setting, "method 'onClick'");
    viewVgSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cover image shares the same onClick handler as the buttons.
    view = finder.findRequiredView(source, R.id.iv_cover, "method 'onClick'");
    viewIvCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the target's view fields so the activity stops referencing the views, then removes the
   * listeners.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // anonymous listeners that capture target.
    viewVgBtnBottom.setOnClickListener(null);
    viewVgBtnBottom = null;
    viewVgRerecord.setOnClickListener(null);
    viewVgRerecord = null;
    viewVgPreview.setOnClickListener(null);
    viewVgPreview = null;
    viewVgClearVoice.setOnClickListener(null);
    viewVgClearVoice = null;
    viewVgBack.setOnClickListener(null);
    viewVgBack = null;
    viewVgSetting.setOnClickListener(null);
    viewVgSetting = null;
    viewIvCover.setOnClickListener(null);
    viewIvCover = null;

    // Clearing target makes any later unbind throw the IllegalStateException above.
    this.target = null;
  }
}
