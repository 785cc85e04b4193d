/*
 * Connects each view field of an EventChronicleViewHolder to its layout id, and later clears those
 * fields. The constructor fills all twelve fields through the Finder, casting nine to TextView or
 * ImageView and keeping three as plain View. unbind nulls the same twelve fields and drops the
 * target, so each binding can be unbound only once.
 */
package com.netease.pangu.tysite.view.views;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class ViewEventChronicle$EventChronicleViewHolder_ViewBinding<T extends ViewEventChronicle.EventChronicleViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup is a required one, and the quoted description names the field in Butter Knife's
   * error when its id is absent from source.
   */
  public ViewEventChronicle$EventChronicleViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvNickName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvNickName'", TextView.class);
    target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.ivSex = finder.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
    target.tvGameName = finder.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tvGameName'", TextView.class);
    target.tvServerName = finder.findRequiredViewAsType(source, R.id.tv_server_name, "field 'tvServerName'", TextView.class);
    target.tvSchool = finder.findRequiredViewAsType(source, R.id.tv_school, "field 'tvSchool'", TextView.class);
    target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvEditCount = finder.findRequiredViewAsType(source, R.id.tv_counts, "field 'tvEditCount'", TextView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // These three container views are fetched without a type cast because the holder only attaches
    // click listeners to them.
    target.viewContentArea = finder.findRequiredView(source, R.id.vg_content_area, "field 'viewContentArea'");
    target.viewRoleInfoArea = finder.findRequiredView(source, R.id.vg_role_info_area, "field 'viewRoleInfoArea'");
    target.viewCounts = finder.findRequiredView(source, R.id.vg_counts, "field 'viewCounts'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNickName = null;
    target.ivAvatar = null;
    target.ivSex = null;
    target.tvGameName = null;
    target.tvServerName = null;
    target.tvSchool = null;
    target.tvContent = null;
    target.tvEditCount = null;
    target.tvTime = null;
    target.viewContentArea = null;
    target.viewRoleInfoArea = null;
    target.viewCounts = null;

    // Clearing target is what makes a repeat call fail at the check above.
    this.target = null;
  }
}
