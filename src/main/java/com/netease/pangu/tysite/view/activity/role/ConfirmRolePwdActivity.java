/*
 * Asks a logged-in user to re-enter their password before opening role management. The account
 * name comes from LoginInfo, and LoginAsyncTask checks the password by logging in again. On
 * success it fetches the role list and passes it to ManagerRolesActivity. Back, fling and the left
 * action button all return to the screen chosen by the start_from_tag extra, and they forward the
 * bound role list when that screen is RoleActivity. The right action button runs
 * SwitchAcccountAsyncTask to log out instead.
 */
package com.netease.pangu.tysite.view.activity.role;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.LoginService;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.SwitchAcccountAsyncTask;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.ActionBarActivity;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

import java.io.Serializable;
import java.util.List;

public class ConfirmRolePwdActivity extends ActionBarActivity {
    /**
     * Intent extra key that selects where back navigation goes. Its values are the two constants
     * below, and START_FROM_ROLES is used when the extra is absent.
     */
    public static final String START_FROM_TAG = "start_from_tag";
    public static final int START_FROM_NOBIND_ROLES = 1;
    public static final int START_FROM_ROLES = 2;

    private int mStartFrom;
    private TextView mTvAccount;
    private AutoCompleteTextWithDel mEditPwd;
    private Button mBtnManagerRoles;
    private List<RoleInfo> mBindRoleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_rolepwd);
        mStartFrom = getIntent().getIntExtra(START_FROM_TAG, START_FROM_ROLES);
        // Unchecked cast of a serializable extra. It is null if the caller sent no list, and it is
        // only handed back unchanged to RoleActivity.
        mBindRoleList = (List<RoleInfo>) getIntent().getSerializableExtra(
                "tag_role_list");
        setActionBarLeftIcon(R.drawable.ic_back);
        setActionBarTitle(getString(R.string.role_manager_roles));
        setActionBarRightText(getString(R.string.role_switch_account));
        initView();
    }

    @Override
    protected void onLeftActionButtonClick() {
        // Any other start value starts no screen, so this one just finishes.
        if (mStartFrom == START_FROM_NOBIND_ROLES) {
            Intent intent = new Intent(this, NoBindRolesActivity.class);
            startActivity(intent);
        } else if (mStartFrom == START_FROM_ROLES) {
            Intent intent = new Intent(this, RoleActivity.class);
            intent.putExtra("tag_role_list", (Serializable) mBindRoleList);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
    	onLeftActionButtonClick();
        return true;
    }

    @Override
    public void onBackPressed() {
    	// Runs the same navigation as the left button before the default back handling.
    	onLeftActionButtonClick();
        super.onBackPressed();
    }

    @Override
    protected void onRightActionButtonClick() {
        switchAccount();
    }

    private void initView() {
        mTvAccount = (TextView) findViewById(R.id.tv_account);
        mEditPwd = (AutoCompleteTextWithDel) findViewById(R.id.login_psw);
        mBtnManagerRoles = (Button) findViewById(R.id.btn_manager_roles);

        // Assumes a user is logged in. getUserInfo() must not return null here.
        mTvAccount.setText(LoginInfo.getInstance().getUserInfo().getUsername());
        mEditPwd.setOnKeyListener(mPwdKeyListener);
        mBtnManagerRoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAccount();
            }
        });
    }

    private void switchAccount() {
        // Always passes START_FROM_ROLES, whatever mStartFrom holds.
        new SwitchAcccountAsyncTask().setInitInfo(this, START_FROM_ROLES).executeOnExecutor(
                SystemContext.getInstance().getExecutor());
    }

    /**
     * 监听密码输入框
     */
    View.OnKeyListener mPwdKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on key release means one Enter press starts one login, not two.
            // Returning false lets the field still process the key itself.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        loginAccount();
                        break;
                }
            }
            return false;
        }
    };

    private void loginAccount() {
        String userPw = mEditPwd.getText().toString();
        // A blank password shows a toast and sends no request.
        if (StringUtil.isBlank(userPw)) {
            ToastUtil.showToast(getString(R.string.forget_fill_passwd), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            new LoginAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Inner task, so it reads the outer activity's password field and can finish the activity.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
        ProgressDialog progressDialog;

        private String mUsername;
        private String mPwd;
        private List<RoleInfo> mListRoles;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ConfirmRolePwdActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在验证...");
            progressDialog.show();
            // Username and password are read on the UI thread before the background step starts.
            mUsername = LoginInfo.getInstance().getUserInfo().getUsername();
            mPwd = mEditPwd.getText().toString();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns 0 on success. Any other code is turned into a message by LoginErrorNum.
            int result = LoginService.getInstance().login(ConfirmRolePwdActivity.this, mUsername,
                    mPwd);
            if (result == 0) {
                // Asks for entries from 0 up to Integer.MAX_VALUE, so the whole list arrives in
                // one call.
                mListRoles = RoleService.getInstance().getRoleList(0,
                        Integer.MAX_VALUE, -1);
                if (null == mListRoles) {
                    // Login succeeded but no list came back. This code is returned so
                    // onPostExecute shows an error instead of opening management with no roles.
                    return 888810;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // If the activity was destroyed while the request ran, the dialog and navigation are
            // skipped.
            if (!isActivityDestroy()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == 0) {
                    // This screen is finished, so back from ManagerRolesActivity does not return
                    // to the password prompt.
                    finish();
                    Intent it = new Intent(ConfirmRolePwdActivity.this, ManagerRolesActivity.class);
                    it.putExtra("tag_role_list", (java.io.Serializable) mListRoles);
                    startActivity(it);
                } else {
                    ToastUtil.showToast(LoginErrorNum.getErrorDesp(result), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
