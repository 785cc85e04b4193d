/*
 * Butter Knife binding for ViewToolboxSort.ViewHolder. The constructor finds the icon, name and
 * flag views in source by id and stores them on the holder; findRequiredViewAsType fails if a view
 * is missing or of the wrong type. unbind clears those fields and drops the target.
 */
package com.netease.pangu.tysite.view.views.toolbox;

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

  @Override public void unbind() {
    T target = this.target;
    // target is cleared by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivToolIcon = null;
    target.tvToolName = null;
    target.ivFlag = null;

    this.target = null;
  }
}
