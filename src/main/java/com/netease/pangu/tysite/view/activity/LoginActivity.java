/*
 * A login screen that takes an account and a password, suggests full addresses while the account
 * is typed, and runs the login on a background thread behind a modal progress dialog. The login
 * button and the Enter key in the password field both lead to attemptLogin. That method checks the
 * network, then whether the account is present and well formed, then whether a password is
 * present, and only then starts a LoginTask. Enter in the account field moves focus to the
 * password field. A result of 0 closes the screen, and any other code is shown through
 * ErrorMessages. The register and forgot-password buttons open web pages instead.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.netease.stat.StatAgent;
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.common.ErrorMessages;
import com.netease.pangu.tysite.data.api.LoginService;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.utils.UrlUtils;
import com.netease.pangu.tysite.view.adapter.EmailSuggestAdapter;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

public class LoginActivity extends BaseActivity implements TextWatcher {

    private AutoCompleteTextWithDel accountInput;
    private AutoCompleteTextWithDel passwordInput;
    private Button loginButton;
    private Button registerButton;
    private ImageButton forgetPswButton;
    /**
     * Domain suffixes loaded from a string array resource. Each one is appended to the typed name
     * to build a suggestion.
     */
    private String[] emailSuffixes;
    private EmailSuggestAdapter emailAdapter;
    /**
     * Holds only the most recently started task, so onDestroy can close that task's dialog.
     */
    private LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountInput = (AutoCompleteTextWithDel) findViewById(R.id.login_username);
        passwordInput = (AutoCompleteTextWithDel) findViewById(R.id.login_psw);
        loginButton = (Button) findViewById(R.id.login_btn);
        registerButton = (Button) findViewById(R.id.register_btn);
        forgetPswButton = (ImageButton) findViewById(R.id.forgetPsw_btn);
        initToolBarText(getString(R.string.title_login));
        initToolBar(R.drawable.ic_back);

        loginButton.setOnClickListener(loginClickListener);
        registerButton.setOnClickListener(linkClickListener);
        forgetPswButton.setOnClickListener(linkClickListener);

        emailSuffixes = getResources().getStringArray(R.array.email_array);
        emailAdapter = new EmailSuggestAdapter(this);
        accountInput.setAdapter(emailAdapter);
        // A threshold of 1 lets the dropdown appear after the first typed character.
        accountInput.setThreshold(1);
        accountInput.addTextChangedListener(this);
        accountInput.setOnKeyListener(accountKeyListener);
        passwordInput.setOnKeyListener(passwordKeyListener);

        StatAgent.init(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");

    }

    @Override
    protected void goBack() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the window is destroyed, because the
        // login result may not have arrived yet.
        if (loginTask != null && loginTask.progressDialog != null && loginTask.progressDialog.isShowing()) {
            loginTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        // Suggestions are rebuilt from scratch on every edit. The list is cleared and refilled,
        // and the adapter is notified before the dropdown is shown.
        emailAdapter.suggestions.clear();
        fillEmailSuggestions(input);
        emailAdapter.notifyDataSetChanged();
        accountInput.showDropDown();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    View.OnKeyListener accountKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    passwordInput.requestFocus();
                }
            }
            // Returning false leaves the key event unconsumed, so the view's normal key handling
            // still runs.
            return false;
        }
    };

    View.OnKeyListener passwordKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on the key-up of Enter means a single press starts one login attempt,
            // not two.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    attemptLogin();
                }
            }
            return false;
        }
    };

    // Suggests full addresses by combining the typed account name with the known mail domains
    private void fillEmailSuggestions(String input) {

        System.out.println("input-->" + input);
        // Empty input produces no suggestions.
        if (input.length() > 0) {
            for (int i = 0; i < emailSuffixes.length; i++) {
                // Example: for the input "abc@x", the filter is "x", and each suffix containing
                // "x" is appended to "abc". Input ending in "@" gives an empty filter, which every
                // suffix contains. Input without "@" has every suffix appended to the whole text.
                if (input.contains("@")) {
                    String filter = input.substring(input.indexOf("@") + 1, input.length());
                    System.out.println("filter-->" + filter);
                    if (emailSuffixes[i].contains(filter)) {
                        String mail = input.substring(0, input.indexOf("@")) + emailSuffixes[i];
                        emailAdapter.suggestions.add(mail);
                    }
                } else {
                    String mail = input + emailSuffixes[i];
                    emailAdapter.suggestions.add(mail);
                }
            }
        }

    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            attemptLogin();

        }
    };

    private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener, and the view id decides which web page opens. Only
            // the register path logs an event.
            switch (v.getId()) {
            case R.id.register_btn:
                AppConfig.getInstance().logEvent("reg_c");
                WebActivity.start(LoginActivity.this, "https://account.example/reg/regClient.jsp?product=tianyu_client&url=http://game.example/app/urs/reg/success.html", getResources().getString(
                        R.string.page_title_register));
                break;
            case R.id.forgetPsw_btn:
                WebActivity.start(LoginActivity.this, "https://account.example/getpasswd/RetakePassword.jsp", getResources().getString(R.string.page_title_forgetpsw));
                break;
            }

        }
    };

    class LoginTask extends AsyncTask<String, Object, Integer> {

        /**
         * Created in onPreExecute on the UI thread. Both handleLoginResult and onDestroy check
         * isShowing before dismissing it.
         */
        ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(String... arg0) {
            return loginInBackground(arg0);

        }

        @Override
        protected void onPostExecute(Integer result) {
            handleLoginResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在登录...");
            progressDialog.show();
        }

        protected Integer loginInBackground(String... data) {

            String username = data[0];
            String psw = data[1];
            // Runs on a worker thread. data[0] is the account and data[1] the password, in the
            // order attemptLogin passes them.
            return LoginService.getInstance().login(LoginActivity.this, username, psw);
        }

        protected void handleLoginResult(Integer result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.intValue() == 0) {
                LoginActivity.this.finish();
            } else {
                // ErrorMessages turns each non-zero result code into text for the user.
                ToastUtils.showToast(ErrorMessages.getMessage(result.intValue()), Gravity.CENTER, 0);
            }
        }

    }

    private void attemptLogin() {
        // The click is logged before any check, so attempts that fail validation are counted as
        // well.
        AppConfig.getInstance().logEvent("login_c");
        if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            ToastUtils.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, 0);
        } else {
            // The account is trimmed but the password is not, so spaces inside or around the
            // password are kept.
            String account = accountInput.getText().toString().trim();
            String psw = passwordInput.getText().toString();

            if (UrlUtils.isEmpty(account)) {
                ToastUtils.showToast(getResources().getString(R.string.forget_fill_account), Gravity.CENTER, 0);
            } else if (!UrlUtils.isValidAccount(account)) {
                ToastUtils.showToast(getResources().getString(R.string.wrong_account_format), Gravity.CENTER, 0);
            } else if (UrlUtils.isEmpty(psw)) {
                ToastUtils.showToast(getResources().getString(R.string.forget_fill_passwd), Gravity.CENTER, 0);
            } else {
                // Each valid attempt creates a new task, because an AsyncTask instance can run
                // only once. The field is overwritten with the newest task.
                loginTask = new LoginTask();
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, account, psw);
            }
        }
    }
}
