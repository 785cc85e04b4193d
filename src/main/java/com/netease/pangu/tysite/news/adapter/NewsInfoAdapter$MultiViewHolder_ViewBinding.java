/*
 * Connects the six views of a MultiViewHolder to their ids in the multi-picture row, and later
 * disconnects them. The constructor finds each view in the source by id and stores it on the
 * holder. unbind nulls those same fields and then drops the holder reference, so each binding can
 * be unbound only once.
 */
package com.netease.pangu.tysite.news.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class NewsInfoAdapter$MultiViewHolder_ViewBinding<T extends NewsInfoAdapter.MultiViewHolder>
    implements Unbinder {
  protected T target;

  public NewsInfoAdapter$MultiViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivPic0 = finder.findRequiredViewAsType(source, R.id.iv_pic0, "field 'ivPic0'", ImageView.class);
    target.ivPic1 = finder.findRequiredViewAsType(source, R.id.iv_pic1, "field 'ivPic1'", ImageView.class);
    target.ivPic2 = finder.findRequiredViewAsType(source, R.id.iv_pic2, "field 'ivPic2'", ImageView.class);
    target.tvPraiseCount = finder.findRequiredViewAsType(source, R.id.tv_praise_count, "field 'tvPraiseCount'", TextView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already unbound, so a second call fails here instead of
    // touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivPic0 = null;
    target.ivPic1 = null;
    target.ivPic2 = null;
    target.tvPraiseCount = null;
    target.tvTime = null;

    this.target = null;
  }
}
