/*
 * Binds three views, found in a source through a Finder, onto the fields of a NewToolboxFragment
 * when constructed, and clears those fields again on unbind. Construction fails if any of the
 * three required ids is missing or has the wrong type.
 */
package com.netease.pangu.tysite.toolbox;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class NewToolboxFragment_ViewBinding<T extends NewToolboxFragment> implements Unbinder {
  protected T target;

  public NewToolboxFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mVgRoot = finder.findRequiredViewAsType(source, R.id.vg_root, "field 'mVgRoot'", ViewGroup.class);
    target.mListView = finder.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mSwipeRefresh = finder.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVgRoot = null;
    target.mListView = null;
    target.mSwipeRefresh = null;

    this.target = null;
  }
}
