/*
 * Fills and later clears the eight view fields of a message row holder. The constructor looks up
 * each id in source through the finder and casts the view to its field's type. unbind sets those
 * same fields to null and drops the target, so the holder no longer keeps the row's views.
 */
package com.netease.pangu.tysite.userinfo;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class LeaveMessagesActivity$ViewHolder_ViewBinding<T extends LeaveMessagesActivity.ViewHolder> implements Unbinder {
  protected T target;

  public LeaveMessagesActivity$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The quoted field names are passed as the description text that the finder uses if a lookup
    // fails.
    target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.ivNewsFlag = finder.findRequiredViewAsType(source, R.id.iv_news_flag, "field 'ivNewsFlag'", ImageView.class);
    target.tvAppName = finder.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.ivAppSex = finder.findRequiredViewAsType(source, R.id.iv_app_sex, "field 'ivAppSex'", ImageView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvRoleInfo = finder.findRequiredViewAsType(source, R.id.tv_role_info, "field 'tvRoleInfo'", TextView.class);
    target.tvMessage = finder.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.vgNameArea = finder.findRequiredViewAsType(source, R.id.vg_name_area, "field 'vgNameArea'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.ivNewsFlag = null;
    target.tvAppName = null;
    target.ivAppSex = null;
    target.tvTime = null;
    target.tvRoleInfo = null;
    target.tvMessage = null;
    target.vgNameArea = null;

    this.target = null;
  }
}
