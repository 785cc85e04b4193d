/*
 * Connects a personal-center fragment's view fields to views looked up by resource id, and later
 * disconnects them. The constructor takes the fragment as target, asks the Finder to locate each
 * view inside the given source and assigns it straight into the fragment's fields. unbind nulls
 * those same fields and then the stored target. Calls must come in order: construct first, then
 * unbind at most once, because a second unbind finds the target already cleared and throws.
 */
package com.netease.pangu.tysite.mvp.personalcenter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.mvp.personalcenter.components.PersonalCenterItemLinear;
import com.netease.pangu.tysite.mvp.personalcenter.components.PersonalCenterItemSquare;
import com.netease.pangu.tysite.view.widget.CustomVerticalScrollView;

/**
 * The type parameter lets a subclass of PersonalCenterFragment be bound with the same code.
 * Because fields are assigned directly, every bound field in the fragment must be visible from
 * this package, so it cannot be private.
 */
public class PersonalCenterFragment_ViewBinding<T extends PersonalCenterFragment> implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; a null value here marks the bindings as
   * already cleared.
   */
  protected T target;

  /**
   * The source is the object the Finder searches, such as an inflated root view, and the Finder
   * decides how an id is resolved inside it. Binding happens eagerly, so the layout must already
   * contain every id listed below.
   */
  public PersonalCenterFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup fails instead of returning null when the id is absent, and the quoted
    // description names the field in that error. If a view with the right id has a different
    // class, the typed lookup also fails rather than storing a wrong type.
    target.mTvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mIvSetting = finder.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mIvAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mIvGameAvatar = finder.findRequiredViewAsType(source, R.id.iv_game_avatar, "field 'mIvGameAvatar'", ImageView.class);
    target.mVgActionBar = finder.findRequiredViewAsType(source, R.id.vg_action_bar, "field 'mVgActionBar'", ViewGroup.class);
    target.mIvActionBarBg = finder.findRequiredViewAsType(source, R.id.iv_action_bar_bg, "field 'mIvActionBarBg'", ImageView.class);
    target.mVgUnloginHead = finder.findRequiredViewAsType(source, R.id.vg_un_login_head, "field 'mVgUnloginHead'", ViewGroup.class);
    // The login button is fetched without a type argument, so it arrives as a plain View and no
    // class check is made.
    target.mBtnLogin = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin'");
    target.mVgRoleInfoArea = finder.findRequiredViewAsType(source, R.id.vg_role_info_area, "field 'mVgRoleInfoArea'", ViewGroup.class);
    target.mVgNoRoleInfoArea = finder.findRequiredViewAsType(source, R.id.vg_no_role_info_area, "field 'mVgNoRoleInfoArea'", ViewGroup.class);
    target.mTvRoleName = finder.findRequiredViewAsType(source, R.id.tv_role_name, "field 'mTvRoleName'", TextView.class);
    target.mIvMainRole = finder.findRequiredViewAsType(source, R.id.iv_main_role, "field 'mIvMainRole'", ImageView.class);
    target.mTvRoleBasicinfo = finder.findRequiredViewAsType(source, R.id.tv_role_basicinfo, "field 'mTvRoleBasicinfo'", TextView.class);
    target.mIvOffline = finder.findRequiredViewAsType(source, R.id.iv_offline, "field 'mIvOffline'", ImageView.class);
    target.mIvOnline = finder.findRequiredViewAsType(source, R.id.iv_online, "field 'mIvOnline'", ImageView.class);
    target.mVgSquareItemArea = finder.findRequiredViewAsType(source, R.id.vg_square_item_area, "field 'mVgSquareItemArea'", LinearLayout.class);
    // The next four entries are square-style items inside the square item area; the ones after
    // them use the linear item style.
    target.mItemFriendActions = finder.findRequiredViewAsType(source, R.id.item_friend_actions, "field 'mItemFriendActions'", PersonalCenterItemSquare.class);
    target.mItemRecentBrowsers = finder.findRequiredViewAsType(source, R.id.item_recent_browsers, "field 'mItemRecentBrowsers'", PersonalCenterItemSquare.class);
    target.mItemMyMessage = finder.findRequiredViewAsType(source, R.id.item_my_message, "field 'mItemMyMessage'", PersonalCenterItemSquare.class);
    target.mItemDailyCheckIn = finder.findRequiredViewAsType(source, R.id.item_daily_check_in, "field 'mItemDailyCheckIn'", PersonalCenterItemSquare.class);
    target.mItemPersonalPage = finder.findRequiredViewAsType(source, R.id.item_personal_page, "field 'mItemPersonalPage'", PersonalCenterItemLinear.class);
    target.mItemMessageBoard = finder.findRequiredViewAsType(source, R.id.item_message_board, "field 'mItemMessageBoard'", PersonalCenterItemLinear.class);
    target.mItemGameAlbum = finder.findRequiredViewAsType(source, R.id.item_game_album, "field 'mItemGameAlbum'", PersonalCenterItemLinear.class);
    target.mItemYuka = finder.findRequiredViewAsType(source, R.id.item_yuka, "field 'mItemYuka'", PersonalCenterItemLinear.class);
    target.mItemAsset = finder.findRequiredViewAsType(source, R.id.item_asset, "field 'mItemAsset'", PersonalCenterItemLinear.class);
    target.mItemSubscribe = finder.findRequiredViewAsType(source, R.id.item_subscribe, "field 'mItemSubscribe'", PersonalCenterItemLinear.class);
    target.mItemCollection = finder.findRequiredViewAsType(source, R.id.item_collection, "field 'mItemCollection'", PersonalCenterItemLinear.class);
    target.mItemOfflineVideo = finder.findRequiredViewAsType(source, R.id.item_offline_video, "field 'mItemOfflineVideo'", PersonalCenterItemLinear.class);
    target.mItemSetting = finder.findRequiredViewAsType(source, R.id.item_setting, "field 'mItemSetting'", PersonalCenterItemLinear.class);
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", CustomVerticalScrollView.class);
    // Like the login button, the parent item view is taken as an untyped View.
    target.parentItemView = finder.findRequiredView(source, R.id.view_item_parent, "field 'parentItemView'");
  }

  /**
   * Should run when the fragment's views go away, so the fragment does not keep references to
   * views that are no longer shown.
   */
  @Override public void unbind() {
    T target = this.target;
    // Reading the field into a local and checking it makes a repeated unbind fail loudly, since
    // the last step below sets the field to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here. A field added to the constructor list
    // must also be added to this list, or it keeps its stale view.
    target.mTvName = null;
    target.mIvSetting = null;
    target.mIvAvatar = null;
    target.mIvGameAvatar = null;
    target.mVgActionBar = null;
    target.mIvActionBarBg = null;
    target.mVgUnloginHead = null;
    target.mBtnLogin = null;
    target.mVgRoleInfoArea = null;
    target.mVgNoRoleInfoArea = null;
    target.mTvRoleName = null;
    target.mIvMainRole = null;
    target.mTvRoleBasicinfo = null;
    target.mIvOffline = null;
    target.mIvOnline = null;
    target.mVgSquareItemArea = null;
    target.mItemFriendActions = null;
    target.mItemRecentBrowsers = null;
    target.mItemMyMessage = null;
    target.mItemDailyCheckIn = null;
    target.mItemPersonalPage = null;
    target.mItemMessageBoard = null;
    target.mItemGameAlbum = null;
    target.mItemYuka = null;
    target.mItemAsset = null;
    target.mItemSubscribe = null;
    target.mItemCollection = null;
    target.mItemOfflineVideo = null;
    target.mItemSetting = null;
    target.mScrollView = null;
    target.parentItemView = null;

    // Cleared last, after all fields are reset. This drops the binding's reference to the fragment
    // and arms the guard above.
    this.target = null;
  }
}
