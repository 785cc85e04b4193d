/*
 * Wires LeaveMessageBoardActivity's views. The constructor looks up eighteen views by resource id
 * in the source and stores them in the target's fields. It also attaches click listeners to seven
 * views, and every listener forwards to the single target.onClick. The clickable views are also
 * kept in private fields so unbind can detach their listeners. unbind undoes all of this once, and
 * the null target it leaves behind marks the binding as spent.
 */
package com.netease.pangu.tysite.view.activity.leavemsg;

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

public class LeaveMessageBoardActivity_ViewBinding<T extends LeaveMessageBoardActivity> implements Unbinder {
  /**
   * Activity whose fields get filled; a null value here means unbind has already run.
   */
  protected T target;

  /**
   * Clickable views are kept here so unbind can clear their listeners after the target's fields
   * are nulled.
   */
  private View view2131755187;

  private View view2131755188;

  private View view2131755191;

  private View view2131755193;

  private View view2131755323;

  private View view2131755327;

  /**
   * The loading_again view has no field on the activity, so this kept reference is the only handle
   * unbind has to it.
   */
  private View view2131755796;

  /**
   * Must run before the activity touches any bound field. A missing view or a view of the wrong
   * type throws here, naming the field, rather than turning up later as a null field.
   */
  public LeaveMessageBoardActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Views used only as fields are found and cast in one step.
    target.mViewLoading = finder.findRequiredViewAsType(source, R.id.loading, "field 'mViewLoading'", LinearLayout.class);
    target.mViewLoadFail = finder.findRequiredViewAsType(source, R.id.loading_fail, "field 'mViewLoadFail'", LinearLayout.class);
    target.mPullListView = finder.findRequiredViewAsType(source, R.id.prlv_listview, "field 'mPullListView'", PullToRefreshListView.class);
    // A view that also gets a listener is fetched untyped first, so the same instance can be cast
    // for the field, kept for unbind and given the listener.
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
    target.mTvCancel = finder.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    view2131755187 = view;
    // A debouncing listener drops a click that arrives before the previous click's re-enable has
    // run on the main thread, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each listener passes the clicked view on, so onClick must tell the seven sources apart
        // by that view.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_send, "field 'mIvSend' and method 'onClick'");
    target.mIvSend = finder.castView(view, R.id.iv_send, "field 'mIvSend'", ImageView.class);
    view2131755188 = view;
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
    view2131755191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVgBottom = finder.findRequiredViewAsType(source, R.id.vg_bottom, "field 'mVgBottom'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.iv_keyboard_mask, "field 'mIvKeyboardMask' and method 'onClick'");
    target.mIvKeyboardMask = finder.castView(view, R.id.iv_keyboard_mask, "field 'mIvKeyboardMask'", ImageView.class);
    view2131755193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVgNothing = finder.findRequiredViewAsType(source, R.id.vg_nothing, "field 'mVgNothing'", ViewGroup.class);
    view = finder.findRequiredView(source, R.id.vg_guide, "field 'mVgGuide' and method 'onClick'");
    target.mVgGuide = finder.castView(view, R.id.vg_guide, "field 'mVgGuide'", ViewGroup.class);
    view2131755323 = view;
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
    view2131755327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSwitchOnlyFriend = finder.findRequiredViewAsType(source, R.id.switch_only_friend, "field 'mSwitchOnlyFriend'", Switch.class);
    target.mVgSettingBack = finder.findRequiredViewAsType(source, R.id.vg_setting_back, "field 'mVgSettingBack'", RelativeLayout.class);
    // Only a listener is wanted here; the retry view is never stored on the activity.
    view = finder.findRequiredView(source, R.id.loading_again, "method 'onClick'");
    view2131755796 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local so the check and the clearing use one reference.
    T target = this.target;
    // A second unbind throws instead of doing nothing, because the first one ends by setting
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the activity's references to the views.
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

    // Listeners are removed too, because each one captures the target and would otherwise keep the
    // activity reachable from the views.
    view2131755187.setOnClickListener(null);
    view2131755187 = null;
    view2131755188.setOnClickListener(null);
    view2131755188 = null;
    view2131755191.setOnClickListener(null);
    view2131755191 = null;
    view2131755193.setOnClickListener(null);
    view2131755193 = null;
    view2131755323.setOnClickListener(null);
    view2131755323 = null;
    view2131755327.setOnClickListener(null);
    view2131755327 = null;
    view2131755796.setOnClickListener(null);
    view2131755796 = null;

    // Cleared last; this null is what the check at the top of unbind tests.
    this.target = null;
  }
}
