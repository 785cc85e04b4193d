/*
 * Fills five view fields of a RolePhotoListActivity from the given source through Butter Knife's
 * Finder. Construction does the binding, and unbind sets the same fields back to null. Because
 * unbind also clears target, a binding can be unbound only once.
 */
package com.netease.pangu.tysite.role;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.role.view.ViewRolePhoto;
import com.netease.pangu.tysite.role.view.ViewRolePhotoDelete;

public class RolePhotoListActivity_ViewBinding<T extends RolePhotoListActivity> implements Unbinder {
  protected T target;

  public RolePhotoListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Butter Knife throws if the id is not found or the view has a different type. The quoted
    // field name is used in that error message.
    target.mViewRolePhoto = finder.findRequiredViewAsType(source, R.id.view_role_photo, "field 'mViewRolePhoto'", ViewRolePhoto.class);
    target.mViewRolePhotoDelete = finder.findRequiredViewAsType(source, R.id.view_photo_delete, "field 'mViewRolePhotoDelete'", ViewRolePhotoDelete.class);
    target.deleteContainer = finder.findRequiredViewAsType(source, R.id.view_delete_tip, "field 'deleteContainer'", RelativeLayout.class);
    target.deleteConfirm = finder.findRequiredViewAsType(source, R.id.tv_delete_confirm, "field 'deleteConfirm'", TextView.class);
    target.viewAddCapacity = finder.findRequiredViewAsType(source, R.id.tv_add_capacity, "field 'viewAddCapacity'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewRolePhoto = null;
    target.mViewRolePhotoDelete = null;
    target.deleteContainer = null;
    target.deleteConfirm = null;
    target.viewAddCapacity = null;

    // Clearing target is what makes a repeated unbind fail at the check above.
    this.target = null;
  }
}
