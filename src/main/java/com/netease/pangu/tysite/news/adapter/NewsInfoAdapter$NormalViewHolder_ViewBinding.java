/*
 * Connects the eight views of a NormalViewHolder to their ids in the single-image row, and later
 * disconnects them. These include the author, collection and media-icon views. The constructor
 * finds each view in the source and assigns it to the matching holder field. unbind nulls every
 * one of those fields and then the holder reference itself.
 */
package com.netease.pangu.tysite.news.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class NewsInfoAdapter$NormalViewHolder_ViewBinding<T extends NewsInfoAdapter.NormalViewHolder>
    implements Unbinder {
  protected T target;

  public NewsInfoAdapter$NormalViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvAuthor = finder.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tvPraiseCount = finder.findRequiredViewAsType(source, R.id.tv_praise_count, "field 'tvPraiseCount'", TextView.class);
    target.tvCollectionCount = finder.findRequiredViewAsType(source, R.id.tv_collection_count, "field 'tvCollectionCount'", TextView.class);
    target.ivCollectionIcon = finder.findRequiredViewAsType(source, R.id.iv_collection, "field 'ivCollectionIcon'", ImageView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivVideoMusicIcon = finder.findRequiredViewAsType(source, R.id.iv_video_music_icon, "field 'ivVideoMusicIcon'", ImageView.class);
    target.ivImageVideoDraw = finder.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImageVideoDraw'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Once target is null the bindings are gone, so a second unbind throws instead of quietly
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAuthor = null;
    target.tvPraiseCount = null;
    target.tvCollectionCount = null;
    target.ivCollectionIcon = null;
    target.tvTime = null;
    target.tvTitle = null;
    target.ivVideoMusicIcon = null;
    target.ivImageVideoDraw = null;

    // Dropping the reference lets the holder be collected, and it makes the check above reject any
    // later call.
    this.target = null;
  }
}
