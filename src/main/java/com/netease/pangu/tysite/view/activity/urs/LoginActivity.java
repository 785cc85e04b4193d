/*
 * Collects an email-style account and password, checks them, and passes them to AccountProxy for
 * login, with a progress dialog shown around the request. Each edit of the account field rebuilds
 * an autocomplete list by joining the typed prefix with the configured email suffixes. After a
 * successful login, the start_from code read in onCreate decides where control goes: a background
 * role lookup that opens one of three role screens, a toolbox web page, a personal page, or simply
 * closing. A layout-change listener detects the soft keyboard and, through a Handler, hides or
 * restores the flag image and the placeholder views. Third-party login buttons and a
 * forgot-password page are also wired here.
 */
package com.netease.pangu.tysite.view.activity.urs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.netease.pangu.tysite.constant.LoginErrorNum;
import com.netease.pangu.tysite.global.DevManager;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.activity.myinfo.PersonalPageActivity;
import com.netease.pangu.tysite.view.activity.role.NoBindRolesActivity;
import com.netease.pangu.tysite.view.activity.role.NoRolesActivity;
import com.netease.pangu.tysite.view.activity.role.RoleActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;
import com.netease.pangu.tysite.view.adapter.AutoCompleteTextViewAdapter;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

import java.io.Serializable;
import java.util.List;

public class LoginActivity extends ActionBarActivity implements TextWatcher {

    /**
     * Intent extra key under which callers pass one of the START_FROM_* codes; onCreate defaults
     * it to START_FROM_NONE, and loginSuccess branches on it.
     */
    public final static String START_FROM_TAG = "start_from";
    public final static int START_FROM_NONE = 0;
    public final static int START_FROM_NOROLES = 1;
    public final static int START_FROM_CONFIRM_PWD = 2;
    public final static int START_FROM_ROLE_SETTING = 3;
    public final static int START_FROM_TOOLBOX_WEBPAGE = 4;
    public final static int START_FROM_OUYU = 5;
    public final static int START_FROM_TY_INVALID = 6;
    public final static int START_FROM_GOUDA = 7;

    /**
     * These extras are read only when the code is START_FROM_TOOLBOX_WEBPAGE, and are then
     * forwarded to ToolboxWebActivity after login.
     */
    public final static String TAG_TOOLBOX_WEBPAGE_NAME = "tag_toolbox_webpage_name";
    public final static String TAG_TOOLBOX_WEBPAGE_URL = "tag_toolbox_webpage_url";
    public final static String TAG_TOOLBOX_WEBPAGE_ACTIONS = "tag_toolbox_webpage_actions";
    public final static String TAG_TOOLBOX_WEBPAGE_NEED_BIND_PHONE = "tag_toolbox_need_bind_phone";

    /**
     * Optional extra; when present it prefills the account field and moves focus to the password
     * field.
     */
    public final static String CURRENT_USER_NAME_TAG = "current_user_name_tag";
    /**
     * Tallest root-layout height seen so far, used as the baseline that separates a
     * keyboard-shrunk layout from the full one; it only grows and is never reset.
     */
    private int contentHeight = 0;

    private AutoCompleteTextWithDel mEtUsername;
    private AutoCompleteTextWithDel mEtPsw;
    private View viewFlag;
    private View viewPlaceholder1;
    private View viewPlaceholder2;
    private View viewPlaceholder3;
    private View viewPlaceholder4;

    private int mStartFrom;

    private String mCurrentUserName;

    /**
     * Handler codes: ORIGIN shows the flag and placeholder views again, POP hides them while the
     * layout is shrunk.
     */
    private final static int MSG_WHAT_ORIGIN = 1;
    private final static int MSG_WHAT_POP = 2;

    private String[] mEmailArray;
    private AutoCompleteTextViewAdapter mAutoCompleteTextViewAdapter;

    /**
     * Created as a field, so it is bound to the main looper; posting to it from the layout
     * listener defers the visibility changes until after the current layout pass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_WHAT_ORIGIN:
                viewFlag.setVisibility(View.VISIBLE);
                viewPlaceholder1.setVisibility(View.VISIBLE);
                viewPlaceholder2.setVisibility(View.VISIBLE);
                viewPlaceholder3.setVisibility(View.VISIBLE);
                viewPlaceholder4.setVisibility(View.VISIBLE);
                break;
            case MSG_WHAT_POP:
                viewFlag.setVisibility(View.GONE);
                viewPlaceholder1.setVisibility(View.GONE);
                viewPlaceholder2.setVisibility(View.GONE);
                viewPlaceholder3.setVisibility(View.GONE);
                viewPlaceholder4.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };

    /**
     * A released Enter in the account field moves focus to the password field; returning false
     * still lets the field handle the key itself.
     */
    View.OnKeyListener mUserNameKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                mEtPsw.requestFocus();
            }
            return false;
        }
    };

    /**
     * A released Enter in the password field submits the form, the same as tapping the login
     * button.
     */
    View.OnKeyListener mPwdKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                loginAction();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A single action-bar button for registration, handled by onActionBarActionFirstClick.
        initActionBar(R.string.title_login, new int[] { R.string.register },
                new int[] { 0 });

        mStartFrom = getIntent().getIntExtra(START_FROM_TAG, START_FROM_NONE);
        mCurrentUserName = getIntent().getStringExtra(CURRENT_USER_NAME_TAG);

        mEtUsername = (AutoCompleteTextWithDel) findViewById(R.id.login_username);
        mEtPsw = (AutoCompleteTextWithDel) findViewById(R.id.login_psw);
        viewFlag = findViewById(R.id.iv_flag);
        viewPlaceholder1 = findViewById(R.id.view_placeholder1);
        viewPlaceholder2 = findViewById(R.id.view_placeholder2);
        viewPlaceholder3 = findViewById(R.id.view_placeholder3);
        viewPlaceholder4 = findViewById(R.id.view_placeholder4);

        View ivLogin = (View) findViewById(R.id.iv_login);
        View forgetPswBtn = (View) findViewById(R.id.forgetPsw_btn);

        findViewById(R.id.tv_feihuo).setOnClickListener(onBtnClickListener);
        findViewById(R.id.tv_shunwang).setOnClickListener(onBtnClickListener);
        findViewById(R.id.tv_yiyou).setOnClickListener(onBtnClickListener);

        ivLogin.setOnClickListener(onLoginClickListener);
        forgetPswBtn.setOnClickListener(onBtnClickListener);
        // Keyboard detection: when the root's bottom really changes and either the old or the new
        // bottom reaches contentHeight, the new bottom is compared with the old bottom minus
        // frame.top. Example: contentHeight 1800, frame.top 60, oldBottom 1800, bottom 1000 gives
        // 1000 < 1740, so POP. Going back from 1000 to 1800 gives 1800 >= contentHeight and 1800 <
        // 940 is false, so ORIGIN.
        findViewById(R.id.ll_layout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldleft, int oldTop, int oldRight, int oldBottom) {

                Rect frame = new Rect();
                view.getWindowVisibleDisplayFrame(frame);

                // Measurements are ignored while the visible frame reports a top of 0.
                if (frame.top != 0) {
                    if (view.getHeight() > contentHeight) {
                        contentHeight = view.getHeight();
                    }

                    // Needs a non-zero, changed bottom, and one of the two states must be full
                    // height, so resizes between two shrunk heights send nothing.
                    if ((bottom != 0) && (bottom != oldBottom)
                            && ((bottom >= contentHeight) || (oldBottom >= contentHeight))) {

                        handler.sendEmptyMessage(((bottom < oldBottom - frame.top) ? MSG_WHAT_POP
                                : MSG_WHAT_ORIGIN));
                    }
                }
            }
        });

        // Email suffixes that autoAddEmails combines with the typed text.
        mEmailArray = getResources().getStringArray(R.array.email_array);
        mAutoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(this);
        mEtUsername.setAdapter(mAutoCompleteTextViewAdapter);
        // A threshold of 1 makes the dropdown eligible after one typed character.
        mEtUsername.setThreshold(1);
        mEtUsername.addTextChangedListener(this);
        mEtUsername.setOnKeyListener(this.mUserNameKeyListener);
        mEtPsw.setOnKeyListener(this.mPwdKeyListener);

        // setText fires afterTextChanged, whose destroyed and resumed checks decide whether
        // suggestions are built at this point.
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
        // Opens the registration page in the in-app web view.
        WebActivity.show(this,
                "https://reg.example/reg/regClient.jsp?product=tianyu_client&url=https://portal.example/app/urs/reg/success.html",
                getResources().getString(R.string.page_title_register));
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops actions queued in ActionExecutor; on a successful login, loginSuccess instead runs
        // the last one through executeLast.
        ActionExecutor.cancelAllActions();
    }

    /**
     * Rebuilds suggestions from scratch on every edit: it clears the adapter list, refills it
     * through autoAddEmails, notifies the adapter, then opens the dropdown if it is closed.
     * Nothing happens when the activity is destroyed or not resumed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if ((!isActivityDestroy()) && (getIsResumed())) {
            String str = s.toString();
            mAutoCompleteTextViewAdapter.mList.clear();

            autoAddEmails(str);

            mAutoCompleteTextViewAdapter.notifyDataSetChanged();
            if (!mEtUsername.isPopupShowing()) {
                mEtUsername.showDropDown();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void autoAddEmails(String text) {
        if (text.length() > 0) {
            for (int i = 0; i < mEmailArray.length; i++) {
                if (text.contains("@")) {
                    String textAfterAt = text.substring(text.indexOf("@") + 1, text.length());
                    if (mEmailArray[i].contains(textAfterAt)) {
                        String emailstr = text.substring(0, text.indexOf("@")) + mEmailArray[i];
                        mAutoCompleteTextViewAdapter.mList.add(emailstr);
                    }
                } else {
                    String emailstr = text + mEmailArray[i];
                    mAutoCompleteTextViewAdapter.mList.add(emailstr);
                }
            }
        }
    }

    /**
     * Checks the network first, then that the account is not blank, that it is an email, and that
     * the password is not blank; the first failed check shows a toast and stops. Only the account
     * is trimmed, the password is sent as typed.
     */
    private void loginAction() {
        if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            ToastUtil.showToast(getResources().getString(R.string.error_network),
                    Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            final String username = mEtUsername.getText().toString().trim();
            final String psw = mEtPsw.getText().toString();

            if (StringUtil.isBlank(username)) {
                ToastUtil.showToast(getResources().getString(R.string.forget_fill_account),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
            } else if (!StringUtil.isEmail(username)) {
                ToastUtil.showToast(getResources().getString(R.string.wrong_account_format),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
            } else if (StringUtil.isBlank(psw)) {
                ToastUtil.showToast(getResources().getString(R.string.forget_fill_passwd),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // The callback keeps its own progress dialog: it is created in beforeLogin and
                // dismissed in afterLogin only if the activity is alive and the dialog is still
                // showing.
                AccountProxy.getInstance().requestLogin(username, psw, new LoginClient.LoginCallBack() {

                    ProgressDialog progressDialog;

                    @Override
                    public void beforeLogin() {
                        progressDialog = DialogUtils.createProgressDialog(LoginActivity.this,
                                "正在登录...");
                        progressDialog.show();
                        DialogUtils.checkNightMode(progressDialog);
                    }

                    @Override
                    public void afterLogin() {
                        if ((!isActivityDestroy()) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void success() {
                        // Broadcasts a relogin result of true to receivers of this action before
                        // routing through loginSuccess.
                        Intent i = new Intent("action_relogin_result_toolbox");
                        i.putExtra("relogin_result_key", true);
                        sendBroadcast(i);
                        loginSuccess(username);
                    }

                    @Override
                    public void fail(int result) {
                        // LoginErrorNum turns the failure code into the toast text; the activity
                        // stays open for another try.
                        ToastUtil.showToast(LoginErrorNum.getErrorDesp(result), Gravity.CENTER,
                                Toast.LENGTH_SHORT);

                    }
                });
            }
        }
    }

    /**
     * Routes by mStartFrom. Role-related starts launch AsyncTaskMyRoles, which finishes the
     * activity itself; the other branches finish here. executeLast runs in every case, after
     * routing.
     */
    private void loginSuccess(String username) {
        if (mStartFrom == START_FROM_NOROLES || mStartFrom == START_FROM_ROLE_SETTING
                || mStartFrom == START_FROM_CONFIRM_PWD) {
            new AsyncTaskMyRoles().executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else {
            if (mStartFrom == START_FROM_TOOLBOX_WEBPAGE) {
                String url = getIntent().getStringExtra(TAG_TOOLBOX_WEBPAGE_URL);
                String title = getIntent().getStringExtra(TAG_TOOLBOX_WEBPAGE_NAME);
                @SuppressWarnings("unchecked")
                List actions = (List) getIntent().getSerializableExtra(
                        TAG_TOOLBOX_WEBPAGE_ACTIONS);
                boolean needBindPhone = getIntent().getBooleanExtra(
                        TAG_TOOLBOX_WEBPAGE_NEED_BIND_PHONE, false);

                boolean bindPhone = LoginInfo.getInstance().getUserInfo().isBindPhoneNum();

                // The toolbox page opens unless it requires a bound phone and the user has none;
                // the activity finishes either way.
                if (!needBindPhone || bindPhone) {
                    ToolboxWebActivity.show(LoginActivity.this, url, title, true, actions,
                            needBindPhone);
                }
                finish();
            } else if (mStartFrom == START_FROM_OUYU) {
                finish();
            } else if (mStartFrom == START_FROM_TY_INVALID) {
                finish();
            } else if (mStartFrom == START_FROM_GOUDA) {
                // CLEAR_TOP brings an existing PersonalPageActivity forward and clears the
                // activities above it; that activity receives START_FROM_ROLE_SETTING under its
                // own extra key.
                Intent intent = new Intent(this, PersonalPageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("new_start_from_tag", START_FROM_ROLE_SETTING);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
        ActionExecutor.executeLast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK carrying a "username" extra counts as a completed login and goes through the
        // same routing as a direct login.
        if ((resultCode == RESULT_OK) && (data != null) && (data.hasExtra("username"))) {
            String username = data.getStringExtra("username");
            loginSuccess(username);
            if (mStartFrom != START_FROM_NOROLES && mStartFrom != START_FROM_ROLE_SETTING
                    && mStartFrom != START_FROM_CONFIRM_PWD) {
                finish();
            }
        }
    }

    private View.OnClickListener onLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loginAction();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after login for role-related starts. It fetches roles in the background and opens
     * NoRolesActivity, NoBindRolesActivity or RoleActivity depending on the result, then finishes
     * LoginActivity. The outcome is passed through publishProgress, so the screen is launched on
     * the main thread.
     */
    class AsyncTaskMyRoles extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;
        private List<RoleInfo> mListRoleListAll;
        private List<RoleInfo> mListRoleListBind;

        /**
         * No real page limit, so the whole list comes back in one call.
         */
        private static final int LIMIT = Integer.MAX_VALUE;
        /**
         * Outcome codes sent through publishProgress; they are not progress amounts.
         */
        private static final int PROGRESS_NO_ROLES = 1;
        private static final int PROGRESS_NO_BIND = 2;
        private static final int PROGRESS_HAS_BIND = 3;
        private static final int PROGRESS_LOAD_FAIL = 4;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, "加载中...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
        }

        /**
         * True as soon as any role has bind status 1 or 2; an empty list gives false.
         */
        private boolean hasBindRoles(List<RoleInfo> list) {
            boolean hasBindRoles = false;
            for (RoleInfo roleInfo : list) {
                if ((roleInfo.getBindstatus() == 1)
                        || (roleInfo.getBindstatus() == 2)) {
                    hasBindRoles = true;
                    break;
                }
            }

            return hasBindRoles;
        }

        /**
         * Like hasBindRoles, but matches only bind status 2.
         */
        private boolean hasMainactorRole(List<RoleInfo> list) {
            boolean hasBindRoles = false;
            for (RoleInfo roleInfo : list) {
                if (roleInfo.getBindstatus() == 2) {
                    hasBindRoles = true;
                    break;
                }
            }

            return hasBindRoles;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The first fetch passes -1 as the last argument; null means failure and an empty list
            // means no roles. Only when some role is bound is a second list fetched with 1 and
            // handed to RoleActivity. Example: statuses [0, 0] give PROGRESS_NO_BIND, while [0, 1]
            // trigger the second fetch.
            mListRoleListAll = RoleService.getInstance().getRoleList(0, LIMIT, -1);
            if (mListRoleListAll == null) {
                LogUtil.e("tysitedebug", "get all roles fail");
                publishProgress(PROGRESS_LOAD_FAIL);
            } else if (mListRoleListAll.size() == 0) {
                publishProgress(PROGRESS_NO_ROLES);
            } else if (!hasBindRoles(mListRoleListAll)) {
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
            // Each outcome starts at most one screen, and the activity finishes in all four cases,
            // including after the load-failure toast.
            int progress = values[0];
            if (progress == PROGRESS_NO_ROLES) {
                Intent intent = new Intent(LoginActivity.this, NoRolesActivity.class);
                startActivity(intent);
            } else if (progress == PROGRESS_NO_BIND) {
                Intent intent = new Intent(LoginActivity.this, NoBindRolesActivity.class);
                startActivity(intent);
            } else if (progress == PROGRESS_HAS_BIND) {
                Intent intent = new Intent(LoginActivity.this, RoleActivity.class);
                intent.putExtra("tag_role_list",
                        (Serializable) mListRoleListBind);
                startActivity(intent);
            } else if (progress == PROGRESS_LOAD_FAIL) {
                ToastUtil.showToast("加载数据失败...", Gravity.CENTER, Toast.LENGTH_SHORT);
            }

            finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog once the fetch is done, with the same guard as afterLogin.
            if ((!isActivityDestroy()) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fills both fields from a dev account; null leaves them unchanged.
     */
    private void devSetData(DevManager.DevAccount account) {
        if (account != null) {
            mEtUsername.setText(account.username);
            mEtPsw.setText(account.password);
        }
    }

    /**
     * The three text buttons each call requestLogin with this activity and a numeric code; the
     * forgot-password button opens the recovery page in the web view.
     */
    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_feihuo:
                AccountProxy.getInstance().requestLogin(LoginActivity.this, 21);
                break;
            case R.id.tv_yiyou:
                AccountProxy.getInstance().requestLogin(LoginActivity.this, 99);
                break;
            case R.id.tv_shunwang:
                AccountProxy.getInstance().requestLogin(LoginActivity.this, 14);
                break;
            case R.id.forgetPsw_btn:
                WebActivity.show(LoginActivity.this, "https://reg.example/getpasswd/RetakePassword.jsp",
                        getResources().getString(R.string.page_title_forgetpsw));
                break;
            default:
                break;
            }
        }

    };
}
