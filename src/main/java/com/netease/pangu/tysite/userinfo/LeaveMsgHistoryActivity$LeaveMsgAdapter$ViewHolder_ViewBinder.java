/*
 * Gives ButterKnife the binding for one message row holder: bind builds the binding object for
 * that holder, which fills its views and is returned as the Unbinder.
 */
package com.netease.pangu.tysite.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LeaveMsgHistoryActivity$LeaveMsgAdapter$ViewHolder_ViewBinder implements ViewBinder<LeaveMsgHistoryActivity.LeaveMsgAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder, LeaveMsgHistoryActivity.LeaveMsgAdapter.ViewHolder target, Object source) {
    return new LeaveMsgHistoryActivity$LeaveMsgAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
