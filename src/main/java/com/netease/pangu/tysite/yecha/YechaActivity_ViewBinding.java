/*
 * Binds YechaActivity's annotated fields and click handlers, and clears them again in unbind. The
 * constructor fills the five ViewStub fields through required lookups. It also hooks the five back
 * icons to the activity's onClick through debouncing listeners. Each back icon is kept in its own
 * field so unbind can detach its listener, and target marks whether the binding is still active.
 */
package com.netease.pangu.tysite.yecha;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class YechaActivity_ViewBinding<T extends YechaActivity> implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null.
   */
  protected T target;

  /**
   * Back icon references, held so unbind can detach their listeners.
   */
  private View view2131755623;

  private View view2131755624;

  private View view2131755625;

  private View view2131755626;

  private View view2131755627;

  public YechaActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups: the description string names the field in the error raised when the view
    // is missing or has the wrong type.
    target.mVsNone = finder.findRequiredViewAsType(source, R.id.vs_none, "field 'mVsNone'", ViewStub.class);
    target.mVsSearch = finder.findRequiredViewAsType(source, R.id.vs_search, "field 'mVsSearch'", ViewStub.class);
    target.mVsSearchError = finder.findRequiredViewAsType(source, R.id.vs_search_error, "field 'mVsSearchError'", ViewStub.class);
    target.mVsUpdate = finder.findRequiredViewAsType(source, R.id.vs_update, "field 'mVsUpdate'", ViewStub.class);
    target.mVsFind = finder.findRequiredViewAsType(source, R.id.vs_find, "field 'mVsFind'", ViewStub.class);
    View view;
    view = finder.findRequiredView(source, R.id.iv_back_none, "method 'onClick'");
    view2131755623 = view;
    // Repeated clicks are debounced, then the view goes to target.onClick, which switches on its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back_searching, "method 'onClick'");
    view2131755624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back_search_error, "method 'onClick'");
    view2131755625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back_updating, "method 'onClick'");
    view2131755626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back_find, "method 'onClick'");
    view2131755627 = view;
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
    // A second unbind throws, since the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVsNone = null;
    target.mVsSearch = null;
    target.mVsSearchError = null;
    target.mVsUpdate = null;
    target.mVsFind = null;

    // Listeners are removed from the held views so they no longer reach the activity.
    view2131755623.setOnClickListener(null);
    view2131755623 = null;
    view2131755624.setOnClickListener(null);
    view2131755624 = null;
    view2131755625.setOnClickListener(null);
    view2131755625 = null;
    view2131755626.setOnClickListener(null);
    view2131755626 = null;
    view2131755627.setOnClickListener(null);
    view2131755627 = null;

    this.target = null;
  }
}
