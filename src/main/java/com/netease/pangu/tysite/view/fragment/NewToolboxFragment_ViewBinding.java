/*
 * Binds and releases the three views a NewToolboxFragment uses. The constructor looks up the root
 * group, the list and the swipe-refresh layout by id in the given source and stores them in the
 * target's fields. unbind nulls those fields, so it only works after the constructor has run.
 */
package com.netease.pangu.tysite.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;

public class NewToolboxFragment_ViewBinding<T extends NewToolboxFragment> implements Unbinder {
    protected T target;

    public NewToolboxFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mVgRoot = finder.findRequiredViewAsType(source, R.id.vg_root, "field 'mVgRoot'", ViewGroup.class);
        target.mListView = finder.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
        target.mSwipeRefresh = finder.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mVgRoot = null;
        target.mListView = null;
        target.mSwipeRefresh = null;

        this.target = null;
    }
}
