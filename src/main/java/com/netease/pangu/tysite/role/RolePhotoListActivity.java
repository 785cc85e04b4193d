/*
 * Shows the main role's game album as a grid. It lets the user toggle a multi-select mode and
 * deletes the chosen photos. The activity keeps the select-mode flag in ViewRolePhoto and a local
 * copy of the selected count. The grid reports selection changes through OnEventListener, and the
 * count drives the text and enabled state of the delete button. Opening a photo starts the
 * full-screen page. When that page returns, the grid is refreshed from the returned list and the
 * count is recomputed. Delete either runs directly or first shows ViewRolePhotoDelete, whose two
 * buttons call deleteSelectedPhoto with different flags.
 */
package com.netease.pangu.tysite.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.model.RolePhotoItem;
import com.netease.pangu.tysite.role.view.ViewRolePhoto;
import com.netease.pangu.tysite.role.view.ViewRolePhotoDelete;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.util.ArrayList;
import java.util.Collections;

import butterknife.ButterKnife;

/**
 * 主角色的游戏相册：四列缩略图，点开看大图；右上角“选择”进入多选，底部“删除”删除选中的照片。
 * 启动时 extra "tag_role_info" 带角色。
 */
public class RolePhotoListActivity extends ActionBarActivity {
    public static final String TAG_ROLE_INFO = "tag_role_info";

    ViewRolePhoto mViewRolePhoto;
    ViewRolePhotoDelete mViewRolePhotoDelete;
    RelativeLayout deleteContainer;
    TextView deleteConfirm;
    TextView viewAddCapacity;

    private RoleInfo mRoleInfo;
    /**
     * This mirrors the number of checked photos and is updated only through showSelectedCount.
     */
    private int mSelectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoleInfo = (RoleInfo) getIntent().getSerializableExtra(TAG_ROLE_INFO);
        // A missing role ends the activity before the layout is set and the views are bound. Every
        // view field then stays null, which onDestroy allows for.
        if (mRoleInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_role_photo_list);
        // Binding must come after setContentView, because it looks views up in the inflated
        // layout.
        ButterKnife.bind(this);
        initActionBar(getString(R.string.pcenter_item_game_album), new int[]{R.string.role_photo_select}, new int[]{0});

        ViewRolePhoto.readFilesystemBuffer();
        mViewRolePhoto.setOnEventListener(mOnEventListener);
        mViewRolePhoto.init(this, mRoleInfo, false, false);
        mViewRolePhotoDelete.setOnPhotoDeleteClickListener(mOnPhotoDeleteListener);

        deleteConfirm.setOnClickListener(mOnClickListener);
        viewAddCapacity.setOnClickListener(mOnClickListener);
        showSelectedCount(0);
        deleteContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The view is null when onCreate finished early, so it is checked before the listener is
        // detached and the view is destroyed.
        if (mViewRolePhoto != null) {
            mViewRolePhoto.setOnEventListener(null);
            mViewRolePhoto.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    /**
     * “选择”/“取消”：切换多选状态；退出多选时清掉已选的照片。
     */
    @Override
    protected void onActionBarActionFirstClick() {
        setSelectMode(!mViewRolePhoto.isSelectedStatus());
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: first the delete panel, then select mode, and only
        // then does the activity close.
        if (mViewRolePhotoDelete.getVisibility() == View.VISIBLE) {
            mViewRolePhotoDelete.hide();
        } else if (mViewRolePhoto.isSelectedStatus()) {
            setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void setSelectMode(boolean select) {
        // Leaving select mode clears every checkmark and zeroes the count before the flag changes,
        // so no stale selection survives into browse mode.
        if (!select) {
            mViewRolePhoto.resetRolePhotoStatus();
            showSelectedCount(0);
        }
        mViewRolePhoto.setSelectedStatus(select);
        deleteContainer.setVisibility(select ? View.VISIBLE : View.GONE);
        // The action bar is rebuilt, so its single button reads "cancel" while selecting and
        // "select" otherwise.
        initActionBar(getString(R.string.pcenter_item_game_album),
                new int[]{select ? R.string.cancel : R.string.role_photo_select}, new int[]{0});
    }

    private void showSelectedCount(int count) {
        mSelectedCount = count;
        // With a count of 3, the button shows the formatted count string with 3 and is enabled.
        // With a count of 0, it shows the plain delete text and is disabled.
        deleteConfirm.setText(count > 0 ? getString(R.string.role_photo_delete_count, count) : getString(R.string.role_photo_delete));
        deleteConfirm.setEnabled(count > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 大图页返回：照片可能被删除、勾选或加载了更多
        if (requestCode == RolePhotoActivity.REQUEST_CODE_ROLE_PHOTO && resultCode == RESULT_OK && data != null) {
            // This is an unchecked cast. The extra must be an ArrayList of RolePhotoItem. Both
            // extras must be present, or nothing is refreshed.
            ArrayList<RolePhotoItem> list = (ArrayList<RolePhotoItem>) data.getSerializableExtra(RolePhotoActivity.TAG_ROLE_LIST);
            RoleInfo info = (RoleInfo) data.getSerializableExtra(RolePhotoActivity.TAG_ROLE_INFO);
            if (list != null && info != null) {
                mViewRolePhoto.refreshBufferAndView(info, list);
                // Selection may have changed on the full-screen page, so the count is rebuilt from
                // the returned items. Five items with two selected give a count of 2.
                int count = 0;
                for (RolePhotoItem item : list) {
                    if (item.isSelected()) {
                        count++;
                    }
                }
                showSelectedCount(count);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete_confirm:
                    // This guards the button even though it is disabled at zero.
                    if (mSelectedCount == 0) {
                        return;
                    }
                    // When the grid allows direct deletion, it deletes with true, the same flag as
                    // the "no tips" choice. Otherwise the user must first choose on the delete
                    // panel.
                    if (mViewRolePhoto.shouldDeletePhotoDirect()) {
                        mViewRolePhoto.deleteSelectedPhoto(true);
                    } else {
                        mViewRolePhotoDelete.show();
                    }
                    break;
                case R.id.tv_add_capacity:
                    // Opens the help page in the in-app web view with the refresh action enabled.
                    ToolboxWebActivity.show(RolePhotoListActivity.this, "https://help.example/news/app/photohelp.html",
                            "如何保存相片、扩充容量", true, Collections.singletonList(ToolboxInfo.ACTION_REFRESH), false);
                    break;
            }
        }
    };

    private ViewRolePhotoDelete.OnFunctionClickListener mOnPhotoDeleteListener = new ViewRolePhotoDelete.OnFunctionClickListener() {
        @Override
        public void onDeleteWithTipsClick() {
            // Both choices hide the panel first and differ only in the flag passed to
            // deleteSelectedPhoto: false here, true below.
            mViewRolePhotoDelete.hide();
            mViewRolePhoto.deleteSelectedPhoto(false);
        }

        @Override
        public void onDeleteWithNoTipsClick() {
            mViewRolePhotoDelete.hide();
            mViewRolePhoto.deleteSelectedPhoto(true);
        }
    };

    private ViewRolePhoto.OnEventListener mOnEventListener = new ViewRolePhoto.OnEventListener() {
        @Override
        public boolean isScrollViewTop() {
            // This page always reports both scroll edges as reached.
            return true;
        }

        @Override
        public boolean isScrollViewBottom() {
            return true;
        }

        @Override
        public void onSelected(int selected) {
            showSelectedCount(selected);
        }

        @Override
        public void onPhotoClickListener(ArrayList<RolePhotoItem> photos, int clickedIndex, RoleInfo roleInfo, int photoCount) {
            // The current select mode is passed along, so the full-screen page opens in the same
            // mode. onActivityResult handles its result under
            // RolePhotoActivity.REQUEST_CODE_ROLE_PHOTO.
            RolePhotoActivity.showRolePhotoActivity(RolePhotoListActivity.this, photos, clickedIndex, roleInfo, photoCount,
                    mViewRolePhoto.isSelectedStatus());
        }

        @Override
        public boolean canClicked() {
            // Photo taps are ignored while the delete panel is showing.
            return mViewRolePhotoDelete.getVisibility() != View.VISIBLE;
        }
    };
}
