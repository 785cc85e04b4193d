/*
 * Signs a user in with an email-style account name and password, or hands off to AccountProxy for
 * the third-party logins, then routes to a screen chosen by the START_FROM_TAG extra. Every edit
 * to the name field rebuilds the suggestion list from the email_array resource. loginAction
 * validates the form and passes a LoginCallBack to AccountProxy; its success path and
 * onActivityResult both end in loginSuccess, which finishes, opens a web or personal page, or
 * starts AsyncTaskMyRoles. That task loads the role lists, opens a role screen or shows a failure
 * toast, and finishes this activity itself. ActionExecutor actions are run after a login and
 * cancelled when the activity is destroyed.
 */
package com.netease.pangu.tysite.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.account.LoginClient;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.adapter.AutoCompleteTextViewAdapter;
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.DevManager;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.NoBindRolesActivity;
import com.netease.pangu.tysite.role.NoRolesActivity;
import com.netease.pangu.tysite.role.RoleActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.PersonalPageActivity;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.widget.AutoCompleteTextWithDel;

import java.io.Serializable;
import java.util.List;

/**
 * 登录页面
 */

public class LoginActivity extends ActionBarActivity implements TextWatcher {

    /**
     * Optional extra with an account name; when present, onCreate fills the name field and moves
     * focus to the password field.
     */
    public static final String CURRENT_USER_NAME_TAG = "current_user_name_tag";

    /**
     * Extra read once in onCreate into mStartFrom, defaulting to START_FROM_NONE; loginSuccess
     * branches on it. NOROLES, ROLE_SETTING and CONFIRM_PWD share the role-loading path, and any
     * value without its own branch just finishes.
     */
    public static final String START_FROM_TAG = "start_from";
    public static final int START_FROM_NONE = 0;
    public static final int START_FROM_NOROLES = 1;
    public static final int START_FROM_CONFIRM_PWD = 2;
    public static final int START_FROM_ROLE_SETTING = 3;
    public static final int START_FROM_TOOLBOX_WEBPAGE = 4;
    public static final int START_FROM_OUYU = 5;
    public static final int START_FROM_TY_INVALID = 6;
    public static final int START_FROM_GOUDA = 7;

    /**
     * Extras read only when mStartFrom is START_FROM_TOOLBOX_WEBPAGE, to reopen that page after
     * login; the need-bind flag defaults to false.
     */
    public static final String TAG_TOOLBOX_WEBPAGE_URL = "tag_toolbox_webpage_url";
    public static final String TAG_TOOLBOX_WEBPAGE_NAME = "tag_toolbox_webpage_name";
    public static final String TAG_TOOLBOX_WEBPAGE_ACTIONS = "tag_toolbox_webpage_actions";
    public static final String TAG_TOOLBOX_WEBPAGE_NEED_BIND_PHONE = "tag_toolbox_need_bind_phone";

    /**
     * Backs the name field's dropdown; afterTextChanged clears and refills its mList on each edit.
     */
    private AutoCompleteTextViewAdapter mAutoCompleteTextViewAdapter;

    private AutoCompleteTextWithDel mEtUsername;
    private AutoCompleteTextWithDel mEtPsw;

    /**
     * Suffixes from the email_array resource that autoAddEmails appends to the typed name.
     */
    private String[] mEmailArray;
    private String mCurrentUserName;
    private int mStartFrom;

    /**
     * Enter on key-up in the name field moves focus to the password field; returning false still
     * lets the default key handling run.
     */
    View.OnKeyListener mUserNameKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
                mEtPsw.requestFocus();
            return false;
        }
    };

    /**
     * Enter on key-up in the password field submits the form, just like the login button.
     */
    View.OnKeyListener mPwdKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
                loginAction();
            return false;
        }
    };

    private View.OnClickListener onLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loginAction();
        }
    };

    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // Opens the password recovery page in a WebActivity.
                case R.id.forgetPsw_btn:
                    WebActivity.show(
                            LoginActivity.this,
                            "https://account.example/getpasswd/RetakePassword.jsp",
                            LoginActivity.this.getResources().getString(
                                    R.string.page_title_forgetpsw));
                    break;
                case R.id.tv_feihuo:
                    // These buttons skip the form and ask AccountProxy for a login, each with its
                    // own target.
                    AccountProxy.getInstance().requestLogin(LoginActivity.this, LoginClient.TARGET_FEIHUO);
                    break;
                case R.id.tv_yiyou:
                    AccountProxy.getInstance().requestLogin(LoginActivity.this, LoginClient.TARGET_YIYOU);
                    break;
                case R.id.tv_shunwang:
                    AccountProxy.getInstance().requestLogin(LoginActivity.this, LoginClient.TARGET_SHUNWANG);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One action-bar item, the register text, which onActionBarActionFirstClick handles.
        initActionBar(R.string.title_login, new int[] { R.string.register },
                new int[] { 0 });
        mStartFrom = getIntent().getIntExtra(START_FROM_TAG, START_FROM_NONE);
        mCurrentUserName = getIntent().getStringExtra(CURRENT_USER_NAME_TAG);
        mEtUsername = (AutoCompleteTextWithDel) findViewById(R.id.login_username);
        mEtPsw = (AutoCompleteTextWithDel) findViewById(R.id.login_psw);

        View iv_login = findViewById(R.id.iv_login);
        View forgetPsw_btn = findViewById(R.id.forgetPsw_btn);
        View tv_feihuo = findViewById(R.id.tv_feihuo);
        View tv_shunwang = findViewById(R.id.tv_shunwang);
        View tv_yiyou = findViewById(R.id.tv_yiyou);
        tv_feihuo.setOnClickListener(onBtnClickListener);
        tv_shunwang.setOnClickListener(onBtnClickListener);
        tv_yiyou.setOnClickListener(onBtnClickListener);
        iv_login.setOnClickListener(onLoginClickListener);
        forgetPsw_btn.setOnClickListener(onBtnClickListener);

        mEmailArray = getResources().getStringArray(R.array.email_array);
        mAutoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(this);
        mEtUsername.setAdapter(mAutoCompleteTextViewAdapter);
        // A threshold of 1 lets suggestions appear from the first typed character.
        mEtUsername.setThreshold(1);

        mEtUsername.addTextChangedListener(this);
        mEtUsername.setOnKeyListener(mUserNameKeyListener);
        mEtPsw.setOnKeyListener(mPwdKeyListener);

        // The prefill comes after the text watcher is attached, so it also passes through
        // afterTextChanged, which only rebuilds suggestions when getIsResumed returns true.
        if (mCurrentUserName != null) {
            mEtUsername.setText(mCurrentUserName);
            mEtPsw.requestFocus();
        }

    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected void onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick();
        // Opens the registration page in a WebActivity.
        WebActivity.show(
                LoginActivity.this,
                "https://account.example/reg/regClient.jsp?product=app_client&url=https://site.example/app/urs/reg/success.html",
                getResources().getString(R.string.page_title_register));
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling closes the screen like the back button; returning true reports the fling as
        // handled.
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Drops pending ActionExecutor actions when this screen goes away; loginSuccess calls
        // executeLast when a login succeeds.
        ActionExecutor.cancelAllActions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

        // Edits made while the activity is destroyed, or while getIsResumed returns false, leave
        // the suggestion list as it was.
        if (isActivityDestroy() || !getIsResumed()) {
            return;
        }

        String inputUserName = s.toString();
        // The list is rebuilt from scratch on each edit; the dropdown is then refreshed and opened
        // if it is hidden.
        mAutoCompleteTextViewAdapter.mList.clear();

        autoAddEmails(inputUserName);
        mAutoCompleteTextViewAdapter.notifyDataSetChanged();
        if (!mEtUsername.isPopupShowing()) {
            mEtUsername.showDropDown();
        }
    }

    private void autoAddEmails(String input) {
        if(input.length() > 0){
            for (int i = 0; i < mEmailArray.length; i++) {
                if (input.contains("@")) {
                    String inputSuffixAfterName = input.substring(input.indexOf("@") + 1,
                            input.length());
                    if (mEmailArray[i].contains(inputSuffixAfterName)) {
                        String suggestion = input.substring(0, input.indexOf("@"))
                                + mEmailArray[i];

                        mAutoCompleteTextViewAdapter.mList.add(suggestion);
                    }
                } else {
                    String suggestion = input + mEmailArray[i];
                    mAutoCompleteTextViewAdapter.mList.add(suggestion);

                }
            }
        }
    }

    /**
     * Checks run in order: network, blank name, email format, blank password; each failure shows a
     * toast and stops. The name is trimmed but the password is used exactly as typed.
     */
    private void loginAction() {
        if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return;
        }
        String username = mEtUsername.getText().toString().trim();
        final String psw = mEtPsw.getText().toString();
        if (StringUtil.isBlank(username)) {
            ToastUtil.showToast(getResources().getString(R.string.forget_fill_account),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (!StringUtil.isEmail(username)) {
            ToastUtil.showToast(getResources().getString(R.string.wrong_account_format),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtil.isBlank(psw)) {
            ToastUtil.showToast(getResources().getString(R.string.forget_fill_passwd),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        final String userName = username;

        // The callback shows a progress dialog in beforeLogin and dismisses it in afterLogin
        // unless the activity is destroyed; a failure becomes a toast via LoginErrorNum.
        AccountProxy.getInstance().requestLogin(username, psw, new LoginClient.LoginCallBack() {
            /**
             * 登录过程中显示登录进度条
             */
            ProgressDialog progressDialog;

            @Override
            public void beforeLogin() {
                progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, "正在登录...");
                progressDialog.show();
                DialogUtils.checkNightMode(progressDialog);
            }

            @Override
            public void afterLogin() {
                if (!isActivityDestroy() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void success() {
                // Broadcasts a true re-login result before routing on through loginSuccess.
                Intent intent = new Intent("action_relogin_result_toolbox");
                intent.putExtra("relogin_result_key", true);
                sendBroadcast(intent);

                loginSuccess(userName);
            }

            @Override
            public void fail(int errorNum) {
                ToastUtil.showToast(LoginErrorNum.getErrorDesp(errorNum), Gravity.CENTER,
                        Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * The three role modes start AsyncTaskMyRoles and leave finishing to it. The toolbox mode
     * reopens the page, GOUDA opens PersonalPageActivity, and every other value just finishes.
     * ActionExecutor.executeLast runs after whichever branch ran.
     */
    private void loginSuccess(String userName) {
        if (mStartFrom == START_FROM_NOROLES) {
            new AsyncTaskMyRoles().executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if (mStartFrom == START_FROM_ROLE_SETTING) {
            new AsyncTaskMyRoles().executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if (mStartFrom == START_FROM_CONFIRM_PWD) {
            new AsyncTaskMyRoles().executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else if (mStartFrom == START_FROM_TOOLBOX_WEBPAGE) {

            final String url = getIntent().getStringExtra(TAG_TOOLBOX_WEBPAGE_URL);
            final String name = getIntent().getStringExtra(TAG_TOOLBOX_WEBPAGE_NAME);
            final List actions = (List)getIntent()
        			.getSerializableExtra(TAG_TOOLBOX_WEBPAGE_ACTIONS);
            // The page is reopened when binding is not needed or the user has a bound phone;
            // otherwise the screen just closes. Example: needBind true with isBinded false skips
            // ToolboxWebActivity but still finishes.
            boolean needBind = getIntent().getBooleanExtra(TAG_TOOLBOX_WEBPAGE_NEED_BIND_PHONE, false);
            boolean isBinded = LoginInfo.getInstance().getUserInfo().isBindPhoneNum();
            if (!needBind || (needBind && isBinded)) {
            	ToolboxWebActivity.show(LoginActivity.this, url, name, true, actions, needBind);
            }
            finish();
        } else if (mStartFrom == START_FROM_OUYU) {
            finish();
        } else if (mStartFrom == START_FROM_TY_INVALID) {
            finish();
        } else if (mStartFrom == START_FROM_GOUDA) {
            Intent intent = new Intent(this, PersonalPageActivity.class);
            // NEW_TASK with CLEAR_TOP opens PersonalPageActivity with the GOUDA start tag;
            // CLEAR_TOP closes any activities above an instance already in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("new_start_from_tag", PersonalPageActivity.NEW_START_FROM_GOUDA_PROCESS);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
        ActionExecutor.executeLast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries "username" counts as a login. On the role paths,
        // AsyncTaskMyRoles finishes this screen instead.
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("username")) {
                loginSuccess(data.getStringExtra("username"));
                if (mStartFrom != START_FROM_NOROLES && mStartFrom != START_FROM_ROLE_SETTING
                        && mStartFrom != START_FROM_CONFIRM_PWD) {
                    finish();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void devSetData(DevManager.DevAccount dataEntity) {
        if (dataEntity != null) {
            mEtUsername.setText(dataEntity.username);
            mEtPsw.setText(dataEntity.password);
        }
    }

    /**
     * Loads the user's roles after a login on a role path and opens the matching screen. Each
     * branch of doInBackground reports exactly one outcome through publishProgress, so
     * onProgressUpdate runs once: it opens a screen or shows a failure toast, then finishes
     * LoginActivity. onPostExecute then closes the dialog.
     */
    class AsyncTaskMyRoles extends AsyncTask<Void, Integer, Void> {

        private static final int PROGRESS_NO_ROLES = 1;
        private static final int PROGRESS_NO_BIND = 2;
        private static final int PROGRESS_HAS_BIND = 3;
        private static final int PROGRESS_LOAD_FAIL = 4;

        /**
         * The maximum int as page size asks for all roles in one request.
         */
        private static final int LIMIT = Integer.MAX_VALUE;

        ProgressDialog progressDialog;

        private List<RoleInfo> mListRoleListAll;
        private List<RoleInfo> mListRoleListBind;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, "加载中...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
        }

        /**
         * Counts a role as bound when its status is BIND or MAINACTOR; an empty list gives false.
         */
        private boolean hasBindRoles(List<RoleInfo> listRole) {
            for (RoleInfo roleInfo : listRole) {
                if (roleInfo.getBindStatus() == RoleInfo.BIND || roleInfo.getBindStatus() == RoleInfo.MAINACTOR) {
                    return true;
                }
            }
            return false;
        }

        private boolean hasMainactorRole(List<RoleInfo> listRole) {
            for (RoleInfo roleInfo : listRole) {
                if (roleInfo.getBindStatus() == RoleInfo.MAINACTOR) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Offset 0, LIMIT, and -1 for the full list; null means the request failed. A null
            // list gives LOAD_FAIL, an empty one NO_ROLES, and one with no bound role NO_BIND.
            // Otherwise a second request with 1 fetches the list passed to RoleActivity, and a
            // null there is also LOAD_FAIL.
            mListRoleListAll = RoleService.getInstance().getRoleList(0, LIMIT, -1);
            if (mListRoleListAll == null) {
                LogUtil.e("tysitedebug", "get all roles fail");
                publishProgress(PROGRESS_LOAD_FAIL);
            } else if (mListRoleListAll.size() == 0) {
                publishProgress(PROGRESS_NO_ROLES);
            } else if (hasBindRoles(mListRoleListAll) == false) {
                publishProgress(PROGRESS_NO_BIND);
            } else {
                mListRoleListBind = RoleService.getInstance().getRoleList(0, LIMIT, 1);
                if (mListRoleListBind == null) {
                    LogUtil.e("tysitedebug", "get bind roles fail");
                    publishProgress(PROGRESS_LOAD_FAIL);
                } else {
                    publishProgress(PROGRESS_HAS_BIND);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int result = values[0];

            if (result == PROGRESS_NO_ROLES) {
                Intent intent = new Intent(LoginActivity.this, NoRolesActivity.class);
                LoginActivity.this.startActivity(intent);
            } else if (result == PROGRESS_NO_BIND) {
                Intent intent = new Intent(LoginActivity.this, NoBindRolesActivity.class);
                LoginActivity.this.startActivity(intent);
            } else if (result == PROGRESS_HAS_BIND) {
                Intent intent = new Intent(LoginActivity.this, RoleActivity.class);
                // The second list goes to RoleActivity as a Serializable extra under
                // "tag_role_list".
                intent.putExtra("tag_role_list", (Serializable) mListRoleListBind);
                LoginActivity.this.startActivity(intent);
            } else if (result == PROGRESS_LOAD_FAIL) {
                // 请求服务器失败
                ToastUtil.showToast("加载数据失败...", Gravity.CENTER, Toast.LENGTH_SHORT);
            }

            // Finishes after every outcome, including the failure toast, which is why
            // onActivityResult leaves these start modes to this task.
            LoginActivity.this.finish();
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed only while the activity is not destroyed.
            if (!isActivityDestroy() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }
}
