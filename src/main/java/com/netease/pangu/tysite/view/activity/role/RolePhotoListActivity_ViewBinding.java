package com.netease.pangu.tysite.view.activity.role;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.views.role.ViewRolePhoto;
import com.netease.pangu.tysite.view.views.role.ViewRolePhotoDelete;

public class RolePhotoListActivity_ViewBinding<T extends RolePhotoListActivity> implements Unbinder {
  protected T target;

  /**
   * Looks up each required view under source and stores it straight into the activity's fields; a
   * missing or wrongly typed view makes findRequiredViewAsType fail, and the quoted field name is
   * used in that error.
   */
  public RolePhotoListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mViewRolePhoto = finder.findRequiredViewAsType(source, R.id.view_role_photo, "field 'mViewRolePhoto'", ViewRolePhoto.class);
    target.mViewRolePhotoDelete = finder.findRequiredViewAsType(source, R.id.view_photo_delete, "field 'mViewRolePhotoDelete'", ViewRolePhotoDelete.class);
    target.deleteContainer = finder.findRequiredViewAsType(source, R.id.view_delete_tip, "field 'deleteContainer'", RelativeLayout.class);
    target.deleteConfirm = finder.findRequiredViewAsType(source, R.id.tv_delete_confirm, "field 'deleteConfirm'", TextView.class);
    target.viewAddCapacity = finder.findRequiredViewAsType(source, R.id.tv_add_capacity, "field 'viewAddCapacity'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field that the constructor set lets the activity drop its view references.
    target.mViewRolePhoto = null;
    target.mViewRolePhotoDelete = null;
    target.deleteContainer = null;
    target.deleteConfirm = null;
    target.viewAddCapacity = null;

    // Forgetting the target marks this binding as used up, which is what the check above tests.
    this.target = null;
  }
}
