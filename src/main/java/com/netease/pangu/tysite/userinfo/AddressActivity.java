/*
 * Lets the logged-in user edit a delivery address (receiver name, province and city, detail
 * address, phone number and QQ) and upload it. onCreate works on a clone of the LoginInfo user
 * info and fills the AddressInfoItem fields from it, and one shared TextWatcher raises mIsModified
 * on any edit. Province and city come only from a wheel dialog that writes them straight into the
 * clone, while saveAddressInfo copies the other fields in after its checks.
 * AsyncTaskSaveAddressinfo uploads the clone, and on success the clone replaces the user info in
 * LoginInfo. The back key, the action-bar back button and a fling all go through the
 * unsaved-changes dialog.
 */
package com.netease.pangu.tysite.userinfo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.constant.ProvinceCity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.userinfo.view.AddressInfoItem;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 收货地址设置页面
 */
public class AddressActivity extends ActionBarActivity {

    private AddressInfoItem mViewName;
    private AddressInfoItem mViewProvinceCity;
    private AddressInfoItem mViewDetails;
    private AddressInfoItem mViewPhoneNum;
    private AddressInfoItem mViewPhoneQQ;

    /**
     * Set by any text change in the five fields. It is cleared when initDate refills the fields
     * and after a successful save, and it decides whether leaving the page asks to save.
     */
    private boolean mIsModified;
    /**
     * Working copy cloned from LoginInfo; edits land here and reach LoginInfo only after the
     * server accepts the save.
     */
    private UserInfo mUserInfo;

    /**
     * Wheels of the province/city dialog; they are replaced each time the dialog is built and read
     * by its OK handler.
     */
    private WheelView mWvProvince;
    private WheelView mWvCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initActionBar(R.string.title_contact_address, new int[]{R.string.save}, new int[]{0});

        // Cloned before initDate reads it, so unsaved edits stay out of the user info held by
        // LoginInfo.
        mUserInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();

        // Views must be found before they are configured and filled, and the listeners are
        // attached before initDate runs, which is why initDate clears mIsModified at its end.
        findAllViews();
        initAllViews();
        initDate();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills the fields from mUserInfo after the framework restores view state, so the shown
        // text matches the working copy and the modified flag starts cleared.
        initDate();
    }

    @Override
    protected void onActionBarBackClick() {
        // showSaveConfirmDialogIfNeed returns true when it opened a dialog; that dialog then
        // decides whether to finish.
        if (!showSaveConfirmDialogIfNeed()) {
            finish();
        }
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        // Returning true reports the fling as handled even when the confirm dialog keeps the page
        // open.
        return true;
    }

    @Override
    protected void onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick();
        // false: stay on the page after a successful save.
        saveAddressInfo(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here by returning true, so the default handler does not close the page
        // before the confirm dialog can appear.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!showSaveConfirmDialogIfNeed()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findAllViews() {
        mViewName = (AddressInfoItem) findViewById(R.id.view_name);
        mViewProvinceCity = (AddressInfoItem) findViewById(R.id.view_province_city);
        mViewDetails = (AddressInfoItem) findViewById(R.id.view_detail_address);
        mViewPhoneNum = (AddressInfoItem) findViewById(R.id.view_phonenum);
        mViewPhoneQQ = (AddressInfoItem) findViewById(R.id.view_qq);
    }

    private void initAllViews() {
        mViewName.initAddressItem(getString(R.string.address_item_name), "", false, false, true);
        mViewProvinceCity.initAddressItem(getString(R.string.address_item_province_city), getString(R.string.address_hint_provice_city), true, false, true);
        mViewDetails.initAddressItem(getString(R.string.address_item_detail_address), getString(R.string.address_hint_detail_address), false, false, false);
        mViewPhoneNum.initAddressItem(getString(R.string.address_item_phonenum), "", false, true, true);
        mViewPhoneQQ.initAddressItem(getString(R.string.address_item_qq), "", false, true, true);
        //添加监听
        mViewProvinceCity.setOnClickListener(mOnProviceClickListener);
        mViewName.setTextWatcher(mTextWatcher);
        mViewProvinceCity.setTextWatcher(mTextWatcher);
        mViewDetails.setTextWatcher(mTextWatcher);
        mViewPhoneNum.setTextWatcher(mTextWatcher);
        mViewPhoneQQ.setTextWatcher(mTextWatcher);

    }

    private void initDate() {
        mViewName.setText(mUserInfo.getReceiverName());
        // Province and city are shown joined with no separator, the same form the dialog's OK
        // handler writes.
        mViewProvinceCity.setText(mUserInfo.getReceiverProvince() + mUserInfo.getReceiverCity());
        mViewDetails.setText(mUserInfo.getReceiverAddress());
        mViewPhoneNum.setText(mUserInfo.getReceiverPhonenum());
        mViewPhoneQQ.setText(mUserInfo.getQqAcount());
        // Cleared after the setText calls so that filling the fields is not counted as a user
        // edit.
        mIsModified = false;
    }

    private void showProvinceCityDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_provincecity_pick, null);
        mWvProvince = (WheelView) layout.findViewById(R.id.wv_province);
        mWvCity = (WheelView) layout.findViewById(R.id.wv_city);
        // The dialog always opens at the first province and its cities, not at the saved choice.
        mWvProvince.setViewAdapter(new ArrayWheelAdapter<>(this, ProvinceCity.getInstance().getProvince()));
        mWvProvince.setVisibleItems(5);
        mWvProvince.setCurrentItem(0);

        mWvCity.setViewAdapter(new ArrayWheelAdapter<>(this, ProvinceCity.getInstance().getCitys(0)));

        //省份change监听
        mWvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When the province wheel stops, the city wheel gets that province's cities and is
                // reset to its first entry, which keeps the two wheels in step.
                mWvCity.setViewAdapter(new ArrayWheelAdapter<>(AddressActivity.this, ProvinceCity.getInstance().getCitys(wheel.getCurrentItem())));
                mWvCity.setCurrentItem(0);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Dialog);
        builder.setTitle(getString(R.string.please_select_provincecity))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String province = ProvinceCity.getInstance().getProvince()[mWvProvince.getCurrentItem()];
                        // The city index is clamped because the city wheel may still hold a
                        // position from a longer list. For example, position 7 with 3 cities picks
                        // index 2, and a province with no cities gives an empty city.
                        String[] citys = ProvinceCity.getInstance().getCitys(mWvProvince.getCurrentItem());
                        String city = "";
                        if (citys.length > 0) {
                            city = citys[Math.min(mWvCity.getCurrentItem(), citys.length - 1)];
                        }
                        // Province and city go straight into mUserInfo here; saveAddressInfo does
                        // not read them back from the text field and only checks that the field is
                        // non-empty.
                        mUserInfo.setReceiverProvince(province);
                        mUserInfo.setReceiverCity(city);
                        mViewProvinceCity.setText(province + city);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The wheel layout is set as the dialog's content before it is shown.
        dialog.setView(layout);
        dialog.show();
    }

    private boolean showSaveConfirmDialogIfNeed() {
        // With no edits it returns false, so the caller finishes at once.
        if (!mIsModified) {
            return false;
        }
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Dialog).
                setTitle("提醒")
                .setMessage(getString(R.string.tips_not_have_save_info))
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // true: finish only if the save succeeds; after failed validation or a
                        // failed upload the page stays open.
                        saveAddressInfo(true);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    /**
     * Checks name, phone, province/city and detail address in that order, shows a toast and stops
     * at the first empty one; QQ may be empty. It then copies the text fields into mUserInfo and
     * starts the upload with isExitAfterSave as the task parameter.
     */
    private void saveAddressInfo(boolean isExitAfterSave){
        //检查用户输入的有效性
        String realName = mViewName.getText();
        String provinceCity = mViewProvinceCity.getText();
        String detailAdress = mViewDetails.getText();
        String phoneNum = mViewPhoneNum.getText();
        String qq = mViewPhoneQQ.getText();
        if(realName.length()==0){
            ToastUtil.showToast(getString(R.string.please_input_realname), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (phoneNum.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (provinceCity.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_provincecity), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (detailAdress.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_detailaddress), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        mUserInfo.setReceiverName(realName);
        mUserInfo.setReceiverAddress(detailAdress);
        mUserInfo.setReceiverPhonenum(phoneNum);
        mUserInfo.setQqAcount(qq);
        // Runs on the app-wide executor from SystemContext rather than on AsyncTask's default one.
        new AsyncTaskSaveAddressinfo().executeOnExecutor(SystemContext.getInstance().getExecutor(),isExitAfterSave);
    }

    //==============================
    //============监听器=============
    //==============================
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change in any of the five fields marks the page as modified.
            mIsModified = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mOnProviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProvinceCityDialog();
        }
    };


    /**
     * 保存地址信息异步请求
     * isExitAfterSaveSuccess 如果是true的话,表示保存成功,退出界面
     */
    private class AsyncTaskSaveAddressinfo extends AsyncTask<Boolean, Void, HttpResult> {
        private ProgressDialog mProgressDialog;
        /**
         * Copied from the task parameter in doInBackground and read in onPostExecute.
         */
        private boolean mIsExitAfterSaveSuccess;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(AddressActivity.this, "", "正在保存...");
        }

        @Override
        protected HttpResult doInBackground(Boolean... params) {
            // params[0] is the isExitAfterSave flag passed by saveAddressInfo.
            mIsExitAfterSaveSuccess = params[0];
            // Sends every receiver field from mUserInfo, including postcode and email, which this
            // page does not edit, so those go out as they were in the clone.
            return MineInfoService.getInstance().setPlayerAddressInfo(mUserInfo.getReceiverName(),
                    mUserInfo.getReceiverProvince(),
                    mUserInfo.getReceiverCity(),
                    mUserInfo.getReceiverAddress(),
                    mUserInfo.getReceiverPhonenum(),
                    mUserInfo.getReceiverPostcode(),
                    mUserInfo.getReceiverEmail(),
                    mUserInfo.getQqAcount());
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // The progress dialog is dismissed first on every path.
            DialogUtils.dismissDialog(mProgressDialog);
            // A null result counts as failure: it shows a network error toast when no network is
            // available, and a generic failure toast otherwise.
            if (result == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(AddressActivity.this)) {
                    ToastUtil.showToast(getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("保存失败", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                if (result.resCode != Constants.RES_CODE_SUCC) {
                    // Any non-success code shows the server's reason; appending an empty string
                    // turns it into a String for the toast.
                    ToastUtil.showToast(result.resReason + "", Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("保存成功", Gravity.CENTER, Toast.LENGTH_SHORT);
                    mIsModified = false;
                    // The working copy becomes the logged-in user info, and a new clone is taken
                    // so further edits on this page do not change the object just stored.
                    LoginInfo.getInstance().setUserInfo(mUserInfo);
                    mUserInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
                    // Only the confirm dialog's save passes true; the action-bar save stays on the
                    // page.
                    if (mIsExitAfterSaveSuccess) {
                        finish();
                    }
                }
            }
        }
    }

}
