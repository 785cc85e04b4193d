/*
 * Binds views from a LeaveMsgHistoryActivity layout into the activity's fields and sends clicks on
 * the guide area and the empty-state action button to target.onClick. The constructor looks up
 * each view through Finder and fails if a required view is missing. The two clickable views are
 * kept in fields so unbind can detach their listeners. unbind clears the target's fields and then
 * the target itself, so a second call throws.
 */
package com.netease.pangu.tysite.userinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;

public class LeaveMsgHistoryActivity_ViewBinding<T extends LeaveMsgHistoryActivity> implements Unbinder {
  /**
   * Becomes null once unbind runs; unbind checks this to detect a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view2131755334;

  private View view2131755831;

  public LeaveMsgHistoryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mViewLoading = finder.findRequiredViewAsType(source, R.id.ll_loading, "field 'mViewLoading'", LinearLayout.class);
    target.mViewLoadFail = finder.findRequiredViewAsType(source, R.id.ll_loadfail, "field 'mViewLoadFail'", LinearLayout.class);
    target.mPullListView = finder.findRequiredViewAsType(source, R.id.prlv_listview, "field 'mPullListView'", PullToRefreshListView.class);
    target.mVgNothing = finder.findRequiredViewAsType(source, R.id.vg_nothing, "field 'mVgNothing'", ViewGroup.class);
    // One lookup serves both the mVgGuide field and the click listener, and castView checks the
    // view's type.
    view = finder.findRequiredView(source, R.id.vg_guide, "field 'mVgGuide' and method 'onClick'");
    target.mVgGuide = finder.castView(view, R.id.vg_guide, "field 'mVgGuide'", ViewGroup.class);
    this.view2131755334 = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while an earlier one is
    // still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This button gets a listener but no target field, so view2131755831 is the only reference
    // kept to it.
    view = finder.findRequiredView(source, R.id.btn_nothing_action, "method 'onClick'");
    this.view2131755831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewLoading = null;
    target.mViewLoadFail = null;
    target.mPullListView = null;
    target.mVgNothing = null;
    target.mVgGuide = null;

    // Removing the listeners drops the anonymous listeners' hold on the target activity.
    view2131755334.setOnClickListener(null);
    view2131755334 = null;
    view2131755831.setOnClickListener(null);
    view2131755831 = null;

    this.target = null;
  }
}
