/*
 * Fills the leave-message history screen's view fields on the target activity and sends clicks on
 * the guide area and the refresh text to the target's onClick. The constructor does the binding
 * and must run before unbind. unbind clears the same fields and listeners, and calling it a second
 * time throws.
 */
package com.netease.pangu.tysite.view.activity.leavemsg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;

public class LeaveMsgHistoryActivity_ViewBinding<T extends LeaveMsgHistoryActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the guide view after binding so unbind can remove its click listener.
   */
  private View view2131755323;

  /**
   * Keeps the refresh view for the same reason; only its click is bound, and no field on the
   * target holds it.
   */
  private View view2131755796;

  public LeaveMsgHistoryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mViewLoading = finder.findRequiredViewAsType(source, R.id.vg_loading, "field 'mViewLoading'", LinearLayout.class);
    target.mViewLoadFail = finder.findRequiredViewAsType(source, R.id.vg_loadfail, "field 'mViewLoadFail'", LinearLayout.class);
    target.mPullListView = finder.findRequiredViewAsType(source, R.id.prlv_listview, "field 'mPullListView'", PullToRefreshListView.class);
    target.mVgNothing = finder.findRequiredViewAsType(source, R.id.vg_nothing, "field 'mVgNothing'", ViewGroup.class);
    view = finder.findRequiredView(source, R.id.vg_guide, "field 'mVgGuide' and method 'onClick'");
    target.mVgGuide = finder.castView(view, R.id.vg_guide, "field 'mVgGuide'", ViewGroup.class);
    view2131755323 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled, so a fast double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_refresh, "method 'onClick'");
    view2131755796 = view;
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
    // A null target means unbind has already run, so a second call fails here instead of
    // dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewLoading = null;
    target.mViewLoadFail = null;
    target.mPullListView = null;
    target.mVgNothing = null;
    target.mVgGuide = null;

    // Listeners are removed before the view references are dropped; afterwards those views no
    // longer hold the anonymous listeners that capture the target.
    view2131755323.setOnClickListener(null);
    view2131755323 = null;
    view2131755796.setOnClickListener(null);
    view2131755796 = null;

    this.target = null;
  }
}
