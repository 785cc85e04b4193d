/*
 * Looks up the category title and the grid in source when constructed and stores them on the
 * ViewToolboxSort. unbind nulls both fields and the stored target, so a second unbind throws.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.widget.ExpendHeightGridView;

public class ViewToolboxSort_ViewBinding<T extends ViewToolboxSort> implements Unbinder {
  protected T target;

  public ViewToolboxSort_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails immediately when the id is missing or of another type; the quoted field
    // name goes into that error.
    target.mTvCategory = finder.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    target.mGridView = finder.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", ExpendHeightGridView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCategory = null;
    target.mGridView = null;

    this.target = null;
  }
}
