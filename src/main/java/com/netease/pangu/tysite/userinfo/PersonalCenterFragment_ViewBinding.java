/*
 * Binds the personal-center fragment's view fields to views found in a layout source, and later
 * clears them. The constructor stores the target and asks the Finder to look up each view by
 * resource id, casting it to the field's declared type. unbind nulls every field the constructor
 * set and then drops the target. The constructor must run before unbind, and unbind may run only
 * once, because a second call throws. The quoted description passed with each lookup names the
 * field, so Butter Knife can report which required view was missing.
 */
package com.netease.pangu.tysite.userinfo;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.userinfo.view.PersonalCenterItemLinear;
import com.netease.pangu.tysite.userinfo.view.PersonalCenterItemSquare;
import com.netease.pangu.tysite.widget.CustomVerticalScrollView;

/**
 * Generic over any PersonalCenterFragment subtype, so one binding class can serve subclasses; it
 * writes the fragment's fields directly, so those fields must not be private.
 */
public class PersonalCenterFragment_ViewBinding<T extends PersonalCenterFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; null then marks the binding as already cleared and
     * is checked at the start of unbind.
     */
    protected T target;

    /**
     * Every lookup is required, so a layout missing any of these ids throws partway through, and
     * the fields assigned before that point stay set. The source is whatever object the Finder
     * knows how to search.
     */
    public PersonalCenterFragment_ViewBinding(T target, Finder finder, Object source) {
        // Stored before any lookup so that unbind can reach the same fragment later.
        this.target = target;

        target.mTvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvSetting = finder.findRequiredViewAsType(source, R.id.tv_setting, "field 'mTvSetting'", TextView.class);
        target.mIvAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
        target.mLoginHint = finder.findRequiredViewAsType(source, R.id.iv_login_hint, "field 'mLoginHint'", ImageView.class);
        target.mVgUserArea = finder.findRequiredViewAsType(source, R.id.vg_user_area, "field 'mVgUserArea'", ViewGroup.class);
        target.ivAvatarMask = finder.findRequiredViewAsType(source, R.id.iv_avatar_mask, "field 'ivAvatarMask'", ImageView.class);
        target.tvAuditStatus = finder.findRequiredViewAsType(source, R.id.tv_audit_status, "field 'tvAuditStatus'", TextView.class);
        target.tvNickName = finder.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
        target.btnUploadAvatar = finder.findRequiredViewAsType(source, R.id.btn_upload_avatar, "field 'btnUploadAvatar'", Button.class);
        target.tvInfoHint = finder.findRequiredViewAsType(source, R.id.tv_info_hint, "field 'tvInfoHint'", TextView.class);
        target.mIvGameAvatar = finder.findRequiredViewAsType(source, R.id.iv_game_avatar, "field 'mIvGameAvatar'", ImageView.class);

        target.mVgActionBar = finder.findRequiredViewAsType(source, R.id.vg_action_bar, "field 'mVgActionBar'", ViewGroup.class);
        target.mIvActionBarBg = finder.findRequiredViewAsType(source, R.id.iv_action_bar_bg, "field 'mIvActionBarBg'", ImageView.class);

        target.mVgUnloginHead = finder.findRequiredViewAsType(source, R.id.vg_un_login_head, "field 'mVgUnloginHead'", ViewGroup.class);
        // Uses the untyped lookup, so the field receives a plain View and no class check is made;
        // any view type at this id is accepted.
        target.mBtnLogin = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin'");

        target.mVgRoleInfoArea = finder.findRequiredViewAsType(source, R.id.vg_role_info_area, "field 'mVgRoleInfoArea'", ViewGroup.class);
        target.mVgNoRoleInfoArea = finder.findRequiredViewAsType(source, R.id.vg_no_role_info_area, "field 'mVgNoRoleInfoArea'", ViewGroup.class);
        target.mTvRoleName = finder.findRequiredViewAsType(source, R.id.tv_role_name, "field 'mTvRoleName'", TextView.class);
        target.mIvMainRole = finder.findRequiredViewAsType(source, R.id.iv_main_role, "field 'mIvMainRole'", ImageView.class);
        target.mTvRoleBasicinfo = finder.findRequiredViewAsType(source, R.id.tv_role_basicinfo, "field 'mTvRoleBasicinfo'", TextView.class);
        target.mIvOffline = finder.findRequiredViewAsType(source, R.id.iv_offline, "field 'mIvOffline'", ImageView.class);
        target.mIvOnline = finder.findRequiredViewAsType(source, R.id.iv_online, "field 'mIvOnline'", ImageView.class);

        target.mVgSquareItemArea = finder.findRequiredViewAsType(source, R.id.vg_square_item_area, "field 'mVgSquareItemArea'", LinearLayout.class);

        // These four ids must be PersonalCenterItemSquare views in the layout, otherwise the typed
        // lookup fails its cast. Changing the widget class in the layout requires changing it here
        // too.
        target.mItemFriendActions = finder.findRequiredViewAsType(source, R.id.item_friend_actions, "field 'mItemFriendActions'", PersonalCenterItemSquare.class);
        target.mItemRecentBrowsers = finder.findRequiredViewAsType(source, R.id.item_recent_browsers, "field 'mItemRecentBrowsers'", PersonalCenterItemSquare.class);
        target.mItemMyMessage = finder.findRequiredViewAsType(source, R.id.item_my_message, "field 'mItemMyMessage'", PersonalCenterItemSquare.class);
        target.mItemDailyCheckIn = finder.findRequiredViewAsType(source, R.id.item_daily_check_in, "field 'mItemDailyCheckIn'", PersonalCenterItemSquare.class);

        // The eleven list-style entries below must be PersonalCenterItemLinear views, following
        // the same cast rule as the square items above.
        target.mItemPersonalPage = finder.findRequiredViewAsType(source, R.id.item_personal_page, "field 'mItemPersonalPage'", PersonalCenterItemLinear.class);
        target.mItemMessageBoard = finder.findRequiredViewAsType(source, R.id.item_message_board, "field 'mItemMessageBoard'", PersonalCenterItemLinear.class);
        target.mItemUserPhoto = finder.findRequiredViewAsType(source, R.id.item_user_photo, "field 'mItemUserPhoto'", PersonalCenterItemLinear.class);
        target.mItemGameAlbum = finder.findRequiredViewAsType(source, R.id.item_game_album, "field 'mItemGameAlbum'", PersonalCenterItemLinear.class);
        target.mItemYuka = finder.findRequiredViewAsType(source, R.id.item_yuka, "field 'mItemYuka'", PersonalCenterItemLinear.class);
        target.mItemQR = finder.findRequiredViewAsType(source, R.id.item_my_qr, "field 'mItemQR'", PersonalCenterItemLinear.class);
        target.mItemAsset = finder.findRequiredViewAsType(source, R.id.item_asset, "field 'mItemAsset'", PersonalCenterItemLinear.class);
        target.mItemSubscribe = finder.findRequiredViewAsType(source, R.id.item_subscribe, "field 'mItemSubscribe'", PersonalCenterItemLinear.class);
        target.mItemCollection = finder.findRequiredViewAsType(source, R.id.item_collection, "field 'mItemCollection'", PersonalCenterItemLinear.class);
        target.mItemOfflineVideo = finder.findRequiredViewAsType(source, R.id.item_offline_video, "field 'mItemOfflineVideo'", PersonalCenterItemLinear.class);
        target.mItemSetting = finder.findRequiredViewAsType(source, R.id.item_setting, "field 'mItemSetting'", PersonalCenterItemLinear.class);//我的设置

        // The scroll view is cast to the app's own CustomVerticalScrollView, not to the platform
        // ScrollView, so the layout must declare that class.
        target.mScrollView = finder.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", CustomVerticalScrollView.class);
        // Like the login button, this is bound as a plain View with no type check.
        target.parentItemView = finder.findRequiredView(source, R.id.view_item_parent, "field 'parentItemView'");
    }

    @Override
    public void unbind() {
        // Reads the field into a local so the null check and the clears below all act on the same
        // reference.
        T target = this.target;
        // A second unbind, or an unbind after the target was cleared, fails here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Each assignment made in the constructor has a matching null here, so the fragment stops
        // referencing the old views. Any field added to the constructor needs a line in this list
        // as well.
        target.mTvName = null;
        target.mTvSetting = null;
        target.mIvAvatar = null;
        target.mLoginHint = null;
        target.mVgUserArea = null;

        target.ivAvatarMask = null;
        target.tvAuditStatus = null;
        target.tvNickName = null;
        target.btnUploadAvatar = null;
        target.tvInfoHint = null;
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
        target.mItemUserPhoto = null;
        target.mItemGameAlbum = null;
        target.mItemYuka = null;
        target.mItemQR = null;
        target.mItemAsset = null;
        target.mItemSubscribe = null;
        target.mItemCollection = null;
        target.mItemOfflineVideo = null;
        target.mItemSetting = null;

        target.mScrollView = null;
        target.parentItemView = null;

        // Clearing the target last makes any later unbind call hit the guard above, and releases
        // the binding's own hold on the fragment.
        this.target = null;
    }
}
