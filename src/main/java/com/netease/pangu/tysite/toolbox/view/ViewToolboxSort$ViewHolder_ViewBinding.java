/*
 * Wires a ViewToolboxSort.ViewHolder to one grid cell. The constructor looks up the icon, name and
 * badge views in source and stores them on the holder, and unbind clears them again.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class ViewToolboxSort$ViewHolder_ViewBinding<T extends ViewToolboxSort.ViewHolder> implements Unbinder {
  protected T target;

  public ViewToolboxSort$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ivToolIcon = finder.findRequiredViewAsType(source, R.id.iv_toolicon, "field 'ivToolIcon'", ImageView.class);
    target.tvToolName = finder.findRequiredViewAsType(source, R.id.tv_toolname, "field 'tvToolName'", TextView.class);
    target.ivFlag = finder.findRequiredViewAsType(source, R.id.iv_flag, "field 'ivFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind works once: it nulls the stored target at the end, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivToolIcon = null;
    target.tvToolName = null;
    target.ivFlag = null;

    this.target = null;
  }
}
