/*
 * First step of phone binding. It validates the typed number and requests a verification code for
 * it on the shared executor. On success it hands the number to BindPhNumActivity in the "phone"
 * extra and closes. A progress dialog covers the request, and the checkup layout, hidden at each
 * click, is shown again only for result 2103.
 */
package com.netease.pangu.tysite.view.activity.urs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.service.http.MineInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.widget.AutoCompleteTextWithDel;

public class GetVerCodeActivity extends ActionBarActivity{
    private AutoCompleteTextWithDel mInputPhone;
    /**
     * Holds the trimmed number from the last click. onPostExecute reads this field, not the task's
     * parameter, when forwarding the number to the next screen.
     */
    private String mPhoneNum = "";
    private Button mBtnGetvercode;
    private View mViewCheckup;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hidden at every click so a notice from an earlier attempt does not linger while the
            // new input is checked.
            mViewCheckup.setVisibility(View.GONE);
            mPhoneNum = mInputPhone.getText().toString().trim();
            // Checks run in order: empty, then format through StringUtil.isCellphone, then
            // network. The first that fails shows its toast and no request is sent.
            if (mPhoneNum.equalsIgnoreCase("")) {
                ToastUtil.showToast(getResources().getString(R.string.tips_no_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                if (!StringUtil.isCellphone(mPhoneNum)) {
                    ToastUtil.showToast(getResources().getString(R.string.tips_wrong_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    new GetVerifyCodeAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mPhoneNum);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getvercode);
        mBtnGetvercode = (Button) findViewById(R.id.btn_getvercode);
        mInputPhone = (AutoCompleteTextWithDel) findViewById(R.id.input_phone);
        mViewCheckup = findViewById(R.id.layout_checkup);
        initActionBar(R.string.title_bindphone, new int[]{}, new int[]{});

        initView();
    }


    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    private void initView(){
        mBtnGetvercode.setOnClickListener(itemClickListener);
    }

    class GetVerifyCodeAsyncTask extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog stays up until onPostExecute dismisses it, whatever the result.
            progressDialog = DialogUtils.createProgressDialog(GetVerCodeActivity.this, "正在获取验证码...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);

        }

        @Override
        protected Integer doInBackground(String... params) {
            String phoneNum = params[0];
            int result;
            try {
                result = MineInfoService.getInstance().getVerifyCode(phoneNum);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes 99, which has no case of its own and so reaches the
                // default toast.
                return 99;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Dismiss errors are swallowed so the result is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
                //ignore
            }
            // 0 moves to BindPhNumActivity and finishes this screen, 2103 shows the checkup
            // layout, and 2104 does nothing. Any other code shows the tips_get_verify_code toast
            // and leaves the user here to retry.
            switch (result) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(GetVerCodeActivity.this, BindPhNumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", mPhoneNum);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                case 2103:
                    mViewCheckup.setVisibility(View.VISIBLE);
                    break;
                case 2104:
                    break;
                default:
                    ToastUtil.showToast(getResources().getString(R.string.tips_get_verify_code), Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }
}
