/*
 * Supplies ButterKnife's ViewBinder entry point for the chronicle list's view holder: bind passes
 * the finder, holder and source to a new binding object and returns that object as the Unbinder.
 */
package com.netease.pangu.tysite.role.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ViewEventChronicle$EventChronicleViewHolder_ViewBinder implements ViewBinder<
        ViewEventChronicle.EventChronicleViewHolder> {

    @Override
    public Unbinder bind(final Finder finder, final ViewEventChronicle.EventChronicleViewHolder target, Object source) {
        return new ViewEventChronicle$EventChronicleViewHolder_ViewBinding<>(target, finder, source);
    }
}
