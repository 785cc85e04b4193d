/*
 * Screen with an action bar item and a button that both start the same account switch. onCreate
 * inflates the layout, sets the action bar with one action item, and then wires the button in
 * initView. Each switch runs SwitchAccountAsyncTask on the shared executor from SystemContext.
 * Back and fling gestures close the screen.
 */
package com.netease.pangu.tysite.view.activity.role;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.service.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;

public class NoRolesActivity extends ActionBarActivity {
    /** 当前帐号 */
    private TextView mTvAccount;
    /**切换帐号*/
    private Button mBtnSwitchAccount;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noroles);
        // One action item is given here; its clicks arrive at onActionBarActionFirstClick, which
        // matches the single entry in each array.
        initActionBar(R.string.role_manager_roles, new int[]{R.string.role_switch_account}, new int[]{0});
        initView();
    }

    private void initView() {
        mTvAccount = (TextView) findViewById(R.id.tv_account);
        mBtnSwitchAccount = (Button) findViewById(R.id.btn_switch_account);
        mBtnSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
    }

    @Override protected void onActionBarBackClick() {
        finish();
    }

    /**
     * Routes the action bar item to the same method as the button, so the two entry points cannot
     * drift apart.
     */
    @Override protected void onActionBarActionFirstClick() {
        switchAccount();
    }

    /**
     * Calls finish directly instead of going through onActionBarBackClick; both currently end the
     * same way.
     */
    @Override protected boolean onFlingFinish() {
        this.finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 切换帐号 */
    private void switchAccount() {
        // A new task is built for every request, and setInitInfo returns the task so that
        // execution can be chained onto it.
        new SwitchAccountAsyncTask().setInitInfo(this, 1, true).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }
}
