/*
 * Collects a phone number, checks it locally, then requests a verification code on a background
 * thread and chooses what to do from the integer result. The click handler stores the trimmed
 * number in phoneNumber, and the result handler later passes that value to BindPhNumActivity, so
 * this field is shared between the click and the post-execute step. A modal progress dialog stays
 * up while the request runs. A result of 0 moves to the binding screen and closes this one, 2103
 * reveals checkupLayout, 2104 changes nothing, and any other code shows a generic toast.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.netease.stat.StatAgent;
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.data.api.UserApi;
import com.netease.pangu.tysite.utils.NetworkUtil;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.utils.UrlUtils;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

public class GetVerCodeActivity extends BaseActivity {

    private AutoCompleteTextWithDel phoneInput;
    private Button getCodeButton;
    private String phoneNumber = "";
    private View checkupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getvercode);
        getCodeButton = (Button) findViewById(R.id.btn_getvercode);
        phoneInput = (AutoCompleteTextWithDel) findViewById(R.id.input_phone);
        checkupLayout = (View) findViewById(R.id.layout_checkup);
        initToolBarText(getString(R.string.title_bindphone));
        initToolBar(R.drawable.ic_back);
        setListeners();
        // The stats agent is set up here, and onPause and onResume forward lifecycle events to its
        // singleton, so this init has to run before those callbacks.
        StatAgent.init(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");
        AppConfig.getInstance().logEvent("phone1_uv");
    }

    /**
     * Finishes directly without calling the base goBack.
     */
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

    private void setListeners() {
        getCodeButton.setOnClickListener(getCodeClickListener);
    }

    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the layout revealed by an earlier 2103 result, so each new attempt starts
            // without it.
            checkupLayout.setVisibility(View.GONE);
            phoneNumber = phoneInput.getText().toString().trim();
            // The checks run in order: empty input, bad format, then no network. Each failure
            // shows exactly one toast, and a request starts only when all three checks pass.
            if (phoneNumber.equalsIgnoreCase("")) {
                ToastUtils.showToast(getResources().getString(R.string.tips_no_phonenum), Gravity.CENTER, 0);
            } else if (!UrlUtils.isPhoneNumber(phoneNumber)) {
                ToastUtils.showToast(getResources().getString(R.string.tips_wrong_phonenum), Gravity.CENTER, 0);
            } else if (!NetworkUtil.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                ToastUtils.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, 0);
            } else {
                // Running on the thread pool executor lets this task run alongside other
                // AsyncTasks instead of waiting in the default serial queue.
                new VerCodeRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
            }
        }
    };

    class VerCodeRequestTask extends AsyncTask<String, Object, Integer> {

        /**
         * Created in onPreExecute and dismissed in handleResult, so each task instance owns its
         * own dialog.
         */
        ProgressDialog progressDialog;;

        @Override
        protected Integer doInBackground(String... arg0) {
            return requestVerCode(arg0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        };

        @Override
        protected void onPreExecute() {
            try {
                // Closes any dialog this task already shows. Exceptions are ignored, including the
                // one raised when the dialog has not been created yet.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = new ProgressDialog(GetVerCodeActivity.this);
            // Because the dialog is not cancelable, the back key cannot close it while the request
            // runs; only handleResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在获取验证码...");
            progressDialog.show();
        };

        protected Integer requestVerCode(String... arg0) {
            String phonenum = arg0[0];
            int ret;
            try {
                // Only the first argument is used, and it is taken as the phone number.
                ret = UserApi.getInstance().getVerCode(phonenum);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the API becomes code 99. That code falls to the default
                // branch and shows the generic verify-code toast.
                return 99;
            }
            return ret;
        }

        @SuppressWarnings("deprecation")
        protected void handleResult(Integer ret) {
            super.onPostExecute(ret);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            switch (ret.intValue()) {
            case 0:
                Intent intent = new Intent();
                // Passes phoneNumber, the value saved at click time, under the key "phone". This
                // screen then finishes, so pressing back does not return to it.
                intent.setClass(GetVerCodeActivity.this, BindPhNumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", phoneNumber);
                intent.putExtras(bundle);
                startActivity(intent);
                GetVerCodeActivity.this.finish();
                break;
            case 2103:
                checkupLayout.setVisibility(View.VISIBLE);
                break;
            case 2104:
                // 2104 ends silently, with no toast and no layout change.
                break;
            default:
                ToastUtils.showToast(getResources().getString(R.string.tips_get_verify_code), Gravity.CENTER, 0);
                break;
            }
        }

    }
}
