/*
 * Butter Knife binding for ViewToolboxSort. The constructor finds the category text and grid in
 * source by id and assigns them to the target, failing if either is missing or of the wrong type.
 * unbind clears both fields and releases the target.
 */
package com.netease.pangu.tysite.view.views.toolbox;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.widget.ExpendHeightGridView;

public class ViewToolboxSort_ViewBinding<T extends ViewToolboxSort> implements Unbinder {
  protected T target;

  public ViewToolboxSort_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTvCategory = finder.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    target.mGridView = finder.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", ExpendHeightGridView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCategory = null;
    target.mGridView = null;

    this.target = null;
  }
}
