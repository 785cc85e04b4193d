/*
 * Fills the time, avatar and message views of a row holder from the source view when it is built,
 * and the finder fails if a required view is missing. unbind clears the three fields again.
 */
package com.netease.pangu.tysite.userinfo;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class LeaveMsgHistoryActivity$LeaveMsgAdapter$ViewHolder_ViewBinding<T extends LeaveMsgHistoryActivity.LeaveMsgAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    public LeaveMsgHistoryActivity$LeaveMsgAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvMessage = finder.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, because the first call sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTime = null;
        target.ivAvatar = null;
        target.tvMessage = null;

        this.target = null;
    }
}
