/*
 * Looks up twelve views in the source by id and stores each one in the matching field of the
 * chronicle view holder, then clears those fields again on unbind. The constructor does every
 * lookup at once. The binding keeps a reference to the holder only so that unbind can null its
 * fields. unbind may run at most once, because a second call finds the holder reference already
 * null and throws.
 */
package com.netease.pangu.tysite.role.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class ViewEventChronicle$EventChronicleViewHolder_ViewBinding<T extends ViewEventChronicle.EventChronicleViewHolder> implements Unbinder {

    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    protected T target;
    public ViewEventChronicle$EventChronicleViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Required lookups fail at once if an id is absent; the quoted field name identifies the
        // field in that error, which is also raised when the view has an unexpected type.
        target.tvNickName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvNickName'", TextView.class);
        target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.ivSex = finder.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
        target.tvGameName = finder.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tvGameName'", TextView.class);
        target.tvServerName = finder.findRequiredViewAsType(source, R.id.tv_server_name, "field 'tvServerName'", TextView.class);
        target.tvSchool = finder.findRequiredViewAsType(source, R.id.tv_school, "field 'tvSchool'", TextView.class);
        target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvEditCount = finder.findRequiredViewAsType(source, R.id.tv_counts, "field 'tvEditCount'", TextView.class);
        target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        // These three areas are used only as click targets, so they are kept as plain Views with
        // no type check.
        target.viewContentArea = finder.findRequiredView(source, R.id.vg_content_area, "field 'viewContentArea'");
        target.viewRoleInfoArea = finder.findRequiredView(source, R.id.vg_role_info_area, "field 'viewRoleInfoArea'");
        target.viewCounts = finder.findRequiredView(source, R.id.vg_counts, "field 'viewCounts'");

    }

    @Override
    public void unbind() {
        // Copied to a local so the null check and every field reset use the same reference.
        T target = this.target;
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

        // Dropping the reference makes any later unbind call throw at the check above.
        this.target = null;
    }
}
