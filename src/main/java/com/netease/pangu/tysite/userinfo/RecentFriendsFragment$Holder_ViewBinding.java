/*
 * Binds the row views of a RecentFriendsFragment.Holder by id into its fields, and clears them
 * again on unbind.
 */
package com.netease.pangu.tysite.userinfo;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class RecentFriendsFragment$Holder_ViewBinding<T extends RecentFriendsFragment.Holder> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses it to detect a second call.
   */
  protected T target;

  /**
   * Each findRequiredViewAsType looks the id up in source and casts it to the given class; a
   * missing view or a view of the wrong type throws, and the quoted field description goes into
   * the error message.
   */
  public RecentFriendsFragment$Holder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivSex = finder.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
    target.ivJieqi = finder.findRequiredViewAsType(source, R.id.iv_jieqi, "field 'ivJieqi'", ImageView.class);
    target.ivShimen = finder.findRequiredViewAsType(source, R.id.iv_shimen, "field 'ivShimen'", ImageView.class);
    target.tvServer = finder.findRequiredViewAsType(source, R.id.tv_server, "field 'tvServer'", TextView.class);
    target.tvSchool = finder.findRequiredViewAsType(source, R.id.tv_school, "field 'tvSchool'", TextView.class);
    target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.ivRemindSet = finder.findRequiredViewAsType(source, R.id.iv_remind_set, "field 'ivRemindSet'", ImageView.class);
    target.tvIntimacy = finder.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'tvIntimacy'", TextView.class);
    target.ivOffline = finder.findRequiredViewAsType(source, R.id.iv_offline, "field 'ivOffline'", ImageView.class);
    target.ivOnline = finder.findRequiredViewAsType(source, R.id.iv_online, "field 'ivOnline'", ImageView.class);
    target.ivEnter = finder.findRequiredViewAsType(source, R.id.iv_enter, "field 'ivEnter'", ImageView.class);
    target.ivFriendRemindTag = finder.findRequiredViewAsType(source, R.id.iv_friend_remind_tag, "field 'ivFriendRemindTag'", ImageView.class);
  }

  /**
   * Nulls every field filled in the constructor, so the holder no longer references the row's
   * views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAvatar = null;
    target.tvName = null;
    target.ivSex = null;
    target.ivJieqi = null;
    target.ivShimen = null;
    target.tvServer = null;
    target.tvSchool = null;
    target.tvLevel = null;
    target.ivRemindSet = null;
    target.tvIntimacy = null;
    target.ivOffline = null;
    target.ivOnline = null;
    target.ivEnter = null;
    target.ivFriendRemindTag = null;

    // Marks this binding as used up, which makes the check above fail on any later call.
    this.target = null;
  }
}
