/*
 * Collects a phone number, checks it locally and asks MineInfoService for a verification code on a
 * background task. The click listener validates input in a fixed order: not empty, cellphone
 * format, then network. It stores the trimmed number in mPhoneNum before it starts
 * GetVerifyCodeAsyncTask, and onPostExecute reads that same field when it forwards the number. A
 * result of 0 opens BindPhNumActivity and closes this screen, the bound-elsewhere code reveals the
 * checkup view, the limit code does nothing, and any other code shows a generic toast.
 */
package com.netease.pangu.tysite.login;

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
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.widget.AutoCompleteTextWithDel;

public class GetVerCodeActivity extends ActionBarActivity {

    private Button mBtnGetvercode;
    private AutoCompleteTextWithDel mInputPhone;
    /**
     * Notice shown only after the server reports the number as bound to another account; each new
     * click hides it again.
     */
    private View mViewCheckup;

    /**
     * Number from the latest click; GetVerifyCodeAsyncTask reads it in onPostExecute, so it must
     * be set before the task starts.
     */
    private String mPhoneNum = "";

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Hide any notice left from an earlier attempt before validating again.
            mViewCheckup.setVisibility(View.GONE);

            mPhoneNum = mInputPhone.getText().toString().trim();

            // Each check shows its own toast and returns, so no request goes out until the trimmed
            // number is non-empty, passes the cellphone check and a network is available.
            if (mPhoneNum.equalsIgnoreCase("")) {
                ToastUtil.showToast(getResources().getString(R.string.tips_no_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }

            if (!StringUtil.isCellphone(mPhoneNum)) {
                ToastUtil.showToast(getResources().getString(R.string.tips_wrong_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }

            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(getResources().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }

            // Runs on the shared executor from SystemContext; the number is also passed as the
            // task parameter used for the request.
            new GetVerifyCodeAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), mPhoneNum);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getvercode);

        mBtnGetvercode = (Button) this.findViewById(R.id.btn_getvercode);
        mInputPhone = (AutoCompleteTextWithDel) this.findViewById(R.id.input_phone);
        mViewCheckup = this.findViewById(R.id.layout_checkup);
        initActionBar(R.string.title_bindphone, new int[0], new int[0]);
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

    private void initView() {
        mBtnGetvercode.setOnClickListener(itemClickListener);
    }


    class GetVerifyCodeAsyncTask extends AsyncTask<String, Void, Integer> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            try{
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
            progressDialog = DialogUtils.createProgressDialog(GetVerCodeActivity.this, "正在获取验证码...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
        }

        @Override
        protected Integer doInBackground(String... phone) {

            String phoneNum = phone[0];
            int codeResult;
            try {
                // Any exception from the service becomes code 99, which the switch in
                // onPostExecute then handles like a code from the server.
                codeResult = MineInfoService.getInstance().getVerifyCode(phoneNum);
            } catch (Exception e) {
                e.printStackTrace();
                return 99;
            }
            return codeResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Closes the progress dialog on every outcome, before the switch picks the next step.
            try{
                progressDialog.dismiss();
            }catch (Exception e){

            }

            switch (result) {
                case 0:

                    // Success: the number goes to BindPhNumActivity under "phone", and finishing
                    // here keeps this screen out of the back stack.
                    Intent intent = new Intent();
                    intent.setClass(GetVerCodeActivity.this, BindPhNumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", mPhoneNum);
                    intent.putExtras(bundle);
                    GetVerCodeActivity.this.startActivity(intent);
                    GetVerCodeActivity.this.finish();
                    break;

                case Constants.RES_CODE_POINTS_PHONE_BINDOTHER:
                    mViewCheckup.setVisibility(View.VISIBLE);
                    break;

                // The limit code is handled silently, with no toast and no view change.
                case Constants.RES_CODE_POINTS_PHONE_LIMIT:
                    break;

                default:
                    // Every code without its own case, including the 99 from a failed request
                    // unless it matches one, ends in this generic toast.
                    ToastUtil.showToast(getResources().getString(R.string.tips_get_verify_code), Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
            }

        }
    }

}
