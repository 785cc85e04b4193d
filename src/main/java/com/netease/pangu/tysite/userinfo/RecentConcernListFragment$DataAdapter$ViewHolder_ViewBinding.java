/*
 * Looks up the twelve views of a recent-concern row by id, stores them in the ViewHolder's fields,
 * and nulls those same fields on unbind. The constructor does every lookup at once, and each
 * lookup fails if the id is missing or the view has another type. unbind may run only once: it
 * clears the target reference at the end, so a second call finds it null and throws.
 */
package com.netease.pangu.tysite.userinfo;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class RecentConcernListFragment$DataAdapter$ViewHolder_ViewBinding<T extends RecentConcernListFragment.DataAdapter.ViewHolder> implements Unbinder {
  /**
   * The holder whose fields are filled; set to null by unbind so that a repeated unbind can be
   * detected.
   */
  protected T target;

  public RecentConcernListFragment$DataAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The quoted field name appears only in the error raised when the id is missing or the view
    // has the wrong type.
    target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvNickname = finder.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.ivGender = finder.findRequiredViewAsType(source, R.id.iv_gender, "field 'ivGender'", ImageView.class);
    target.tvPlayerInfo = finder.findRequiredViewAsType(source, R.id.tv_player_info, "field 'tvPlayerInfo'", TextView.class);
    target.ivMsgBoard = finder.findRequiredViewAsType(source, R.id.iv_message_board, "field 'ivMsgBoard'", ImageView.class);
    target.tvSign = finder.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", TextView.class);
    target.tvRoleInfo = finder.findRequiredViewAsType(source, R.id.tv_role_info, "field 'tvRoleInfo'", TextView.class);
    target.ivJieqi = finder.findRequiredViewAsType(source, R.id.iv_jieqi, "field 'ivJieqi'", ImageView.class);
    target.ivShimen = finder.findRequiredViewAsType(source, R.id.iv_shimen, "field 'ivShimen'", ImageView.class);
    target.ivOnlineStatus = finder.findRequiredViewAsType(source, R.id.iv_online_status, "field 'ivOnlineStatus'", ImageView.class);
    target.mRoleArea = finder.findRequiredViewAsType(source, R.id.vg_role_area, "field 'mRoleArea'", ViewGroup.class);
    target.mPlayerArea = finder.findRequiredViewAsType(source, R.id.vg_player_area, "field 'mPlayerArea'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the holder's references to the row's views.
    target.ivAvatar = null;
    target.tvNickname = null;
    target.ivGender = null;
    target.tvPlayerInfo = null;
    target.ivMsgBoard = null;
    target.tvSign = null;
    target.tvRoleInfo = null;
    target.ivJieqi = null;
    target.ivShimen = null;
    target.ivOnlineStatus = null;
    target.mRoleArea = null;
    target.mPlayerArea = null;

    this.target = null;
  }
}
