/*
 * Butter Knife binder for the chronicle row holder: bind builds a ViewBinding, which finds the
 * holder's views in source through the Finder, and returns it as the Unbinder.
 */
package com.netease.pangu.tysite.view.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewEventChronicle$EventChronicleViewHolder_ViewBinder
        implements ViewBinder<ViewEventChronicle.EventChronicleViewHolder> {
    @Override
    public Unbinder bind(Finder finder, final ViewEventChronicle.EventChronicleViewHolder target,
            Object source) {
        return new ViewEventChronicle$EventChronicleViewHolder_ViewBinding<>(target, finder, source);
    }
}
