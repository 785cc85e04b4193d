/*
 * Looks up by id the three views that ViewRoleAttr annotates, assigns them to its fields, and
 * clears those fields again on unbind.
 */
package com.netease.pangu.tysite.role.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class ViewRoleAttr_ViewBinding<T extends ViewRoleAttr> implements Unbinder {
    protected T target;

    public ViewRoleAttr_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        // Each lookup is required, and the quoted description names the field in the error raised
        // when the id is absent.
        target.mIvMargin = (ImageView) finder.findRequiredViewAsType(source, R.id.iv_margin, "field 'mIvMargin'", ImageView.class);
        target.mTvFightattr = (TextView) finder.findRequiredViewAsType(source, R.id.tv_fightattr, "field 'mTvFightattr'", TextView.class);
        target.mIvMarginBottom = (ImageView) finder.findRequiredViewAsType(source, R.id.iv_margin_bottom, "field 'mIvMarginBottom'", ImageView.class);
    }

    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mIvMargin = null;
        target.mTvFightattr = null;
        target.mIvMarginBottom = null;
        this.target = null;
    }
}
