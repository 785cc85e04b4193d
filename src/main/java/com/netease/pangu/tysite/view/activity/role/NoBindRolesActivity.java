/*
 * Screen that offers a single button which starts GotoManageRolesAsyncTask on the shared executor
 * from SystemContext, passing this activity and true. The action bar and a fling gesture both just
 * close the screen.
 */
package com.netease.pangu.tysite.view.activity.role;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.service.tasks.GotoManageRolesAsyncTask;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;

/**
 * 功能描述：无关联角色
 */
public class NoBindRolesActivity extends ActionBarActivity {
    /** 前往关联角色 */
    private Button mBtnManagerRoles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobind_roles);
        // The two empty arrays give the action bar a title but no action items.
        initActionBar(R.string.role_myroles, new int[0], new int[0]);
        mBtnManagerRoles = (Button) findViewById(R.id.btn_manager_roles);
        // A new task object is built on each tap, so repeated taps can start more than one task.
        mBtnManagerRoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行关联角色
                new GotoManageRolesAsyncTask(NoBindRolesActivity.this, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    /**
     * A fling goes through the back handler, so both close the screen the same way; returning true
     * reports the gesture as handled.
     */
    @Override protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }
}
