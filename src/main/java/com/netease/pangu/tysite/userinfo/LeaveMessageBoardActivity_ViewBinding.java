/*
 * Butter Knife binding for LeaveMessageBoardActivity. The constructor looks up each required view
 * in source, assigns it to the matching target field, and routes clicks on seven views to
 * target.onClick through debouncing listeners. Each view that gets a listener is also kept in a
 * private field so unbind can detach it. unbind may run only once after binding; it nulls the
 * target's view fields, removes the listeners and then drops the target.
 */
package com.netease.pangu.tysite.userinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;

// Generated code from Butter Knife. Do not modify!
public class LeaveMessageBoardActivity_ViewBinding<T extends LeaveMessageBoardActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the other six view fields below
   * serve the same role.
   */
  private View view2131755198;

  private View view2131755199;

  private View view2131755202;

  private View view2131755204;

  private View view2131755334;

  private View view2131755338;

  private View view2131755831;

  public LeaveMessageBoardActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused holder for each view that needs both a typed field and a click listener.
    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is missing from
    // source, so the layout must contain every one of these ids.
    target.mViewLoading = finder.findRequiredViewAsType(source, R.id.layout_loading, "field 'mViewLoading'", LinearLayout.class);
    target.mViewLoadFail = finder.findRequiredViewAsType(source, R.id.vg_load_fail, "field 'mViewLoadFail'", LinearLayout.class);
    target.mPullListView = finder.findRequiredViewAsType(source, R.id.prlv_listview, "field 'mPullListView'", PullToRefreshListView.class);
    // Views that also take clicks are found untyped first and then cast, so the same View object
    // can get the listener and be stored for unbind.
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
    target.mTvCancel = finder.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    view2131755198 = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession. Every
    // bound view hands its click to the single target.onClick, which must tell the views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_send, "field 'mIvSend' and method 'onClick'");
    target.mIvSend = finder.castView(view, R.id.iv_send, "field 'mIvSend'", ImageView.class);
    view2131755199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvTextCount = finder.findRequiredViewAsType(source, R.id.tv_text_count, "field 'mTvTextCount'", TextView.class);
    target.mVgController = finder.findRequiredViewAsType(source, R.id.vg_controller, "field 'mVgController'", RelativeLayout.class);
    target.mEtComment = finder.findRequiredViewAsType(source, R.id.et_comment, "field 'mEtComment'", EditText.class);
    view = finder.findRequiredView(source, R.id.iv_comment_cover, "field 'mIvCommentCover' and method 'onClick'");
    target.mIvCommentCover = finder.castView(view, R.id.iv_comment_cover, "field 'mIvCommentCover'", ImageView.class);
    view2131755202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVgBottom = finder.findRequiredViewAsType(source, R.id.vg_bottom, "field 'mVgBottom'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.iv_keyboard_mask, "field 'mIvKeyboardMask' and method 'onClick'");
    target.mIvKeyboardMask = finder.castView(view, R.id.iv_keyboard_mask, "field 'mIvKeyboardMask'", ImageView.class);
    view2131755204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVgNothing = finder.findRequiredViewAsType(source, R.id.vg_nothing, "field 'mVgNothing'", ViewGroup.class);
    view = finder.findRequiredView(source, R.id.vg_guide, "field 'mVgGuide' and method 'onClick'");
    target.mVgGuide = finder.castView(view, R.id.vg_guide, "field 'mVgGuide'", ViewGroup.class);
    view2131755334 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVgNewMsg = finder.findRequiredViewAsType(source, R.id.vg_new_msg, "field 'mVgNewMsg'", ViewGroup.class);
    target.mTvNewMsg = finder.findRequiredViewAsType(source, R.id.tv_new_msg, "field 'mTvNewMsg'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_cover, "field 'mIvCover' and method 'onClick'");
    target.mIvCover = finder.castView(view, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    view2131755338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSwitchOnlyFriend = finder.findRequiredViewAsType(source, R.id.switch_only_friend, "field 'mSwitchOnlyFriend'", Switch.class);
    target.mVgSettingBack = finder.findRequiredViewAsType(source, R.id.vg_setting_back, "field 'mVgSettingBack'", RelativeLayout.class);
    // vg_setting is bound only for clicks; the activity has no field for it.
    view = finder.findRequiredView(source, R.id.vg_setting, "method 'onClick'");
    view2131755831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of failing on the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewLoading = null;
    target.mViewLoadFail = null;
    target.mPullListView = null;
    target.mTvCancel = null;
    target.mIvSend = null;
    target.mTvTextCount = null;
    target.mVgController = null;
    target.mEtComment = null;
    target.mIvCommentCover = null;
    target.mVgBottom = null;
    target.mIvKeyboardMask = null;
    target.mVgNothing = null;
    target.mVgGuide = null;
    target.mVgNewMsg = null;
    target.mTvNewMsg = null;
    target.mIvCover = null;
    target.mSwitchOnlyFriend = null;
    target.mVgSettingBack = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listeners, which capture target.
    view2131755198.setOnClickListener(null);
    view2131755198 = null;
    view2131755199.setOnClickListener(null);
    view2131755199 = null;
    view2131755202.setOnClickListener(null);
    view2131755202 = null;
    view2131755204.setOnClickListener(null);
    view2131755204 = null;
    view2131755334.setOnClickListener(null);
    view2131755334 = null;
    view2131755338.setOnClickListener(null);
    view2131755338 = null;
    view2131755831.setOnClickListener(null);
    view2131755831 = null;

    // Cleared last, which is what makes a later unbind throw.
    this.target = null;
  }
}
