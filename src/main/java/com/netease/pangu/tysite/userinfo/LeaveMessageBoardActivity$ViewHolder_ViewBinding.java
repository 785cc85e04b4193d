/*
 * Wires the nine view fields of a message-board row holder to views found under a source, and
 * undoes that wiring on unbind. The constructor does every lookup at once. Unbind nulls each field
 * and the stored target, so one binding can be unbound only once.
 */
package com.netease.pangu.tysite.userinfo;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class LeaveMessageBoardActivity$ViewHolder_ViewBinding<T extends LeaveMessageBoardActivity.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup uses ButterKnife's required variant, so a missing id or a view of the wrong class
   * fails here, with the quoted field name in the error, instead of leaving a null field behind.
   */
  public LeaveMessageBoardActivity$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvAppName = finder.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.ivAppSex = finder.findRequiredViewAsType(source, R.id.iv_app_sex, "field 'ivAppSex'", ImageView.class);
    target.ivSelf = finder.findRequiredViewAsType(source, R.id.iv_flag_self, "field 'ivSelf'", ImageView.class);
    target.ivMaster = finder.findRequiredViewAsType(source, R.id.iv_flag_master, "field 'ivMaster'", ImageView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvRoleInfo = finder.findRequiredViewAsType(source, R.id.tv_role_info, "field 'tvRoleInfo'", TextView.class);
    target.tvMessage = finder.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.vgNameArea = finder.findRequiredViewAsType(source, R.id.vg_name_area, "field 'vgNameArea'", ViewGroup.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.tvAppName = null;
    target.ivAppSex = null;
    target.ivSelf = null;
    target.ivMaster = null;
    target.tvTime = null;
    target.tvRoleInfo = null;
    target.tvMessage = null;
    target.vgNameArea = null;

    this.target = null;
  }
}
