/*
 * Edits the user's delivery contact (name, province and city, detail address, phone, QQ) on a
 * clone() of the logged-in UserInfo and saves it to the server in an AsyncTask. A shared
 * TextWatcher sets mIsModified on any field change. The back key, the action-bar back button and a
 * fling all go through showSaveConfirmDialogIfNeed, which asks whether to save or discard when
 * there are unsaved edits. The save action checks the required fields and then starts
 * AsyncTaskSaveAddressinfo. On success that task writes the clone into LoginInfo and takes a new
 * clone; on failure it sets the modified flag again.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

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
import com.netease.pangu.tysite.constant.ProvinceCity;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.service.http.MineInfoService;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.common.AddressInfoItem;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class AddressActivity extends ActionBarActivity {
    private AddressInfoItem mViewName;
    private AddressInfoItem mViewProvinceCity;
    private AddressInfoItem mViewDetails;
    private AddressInfoItem mViewPhoneNum;
    private AddressInfoItem mViewPhoneQQ;
    private WheelView mWvProvince;
    private WheelView mWvCity;
    private UserInfo mUserInfo;
    /**
     * True after any field text change. initDate and the start of a save reset it, and a failed
     * save sets it again. When it is true, leaving the screen shows the save prompt.
     */
    private boolean mIsModified;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initActionBar(R.string.title_contact_address, new int[]{R.string.save}, new int[]{0});
        // Edits are made on this clone() result; LoginInfo only receives them through setUserInfo
        // after the server accepts a save.
        mUserInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
        findAllViews();
        initAllViews();
        // initDate runs after the watchers are attached and clears mIsModified as its last step,
        // so any watcher calls caused by filling the fields do not count as user edits.
        initDate();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills every field from mUserInfo, replacing the text the views restored themselves,
        // and clears the modified flag again.
        initDate();
    }

    @Override
    protected void onActionBarBackClick() {
        if (!showSaveConfirmDialogIfNeed()) {
            finish();
        }
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling follows the same path as back: it prompts if there are unsaved edits and
        // otherwise finishes.
        onActionBarBackClick();
        return true;
    }

    @Override
    protected void onActionBarActionFirstClick() {
        super.onActionBarActionFirstClick();
        saveAddressInfo(false);
    }

    /**
     * The back key is always consumed here, and the screen finishes only when no prompt was shown.
     * Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventUsed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!showSaveConfirmDialogIfNeed()) {
                    finish();
                }
                break;
            default:
                isEventUsed = super.onKeyDown(keyCode, event);
                break;
        }
        return isEventUsed;
    }

    /**
     * A single watcher is shared by all five items, so a change in any one of them marks the form
     * modified.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            mIsModified = true;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    private View.OnClickListener mOnProviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProvinceCityDialog();
        }
    };

    private void findAllViews() {
        mViewName = (AddressInfoItem) findViewById(R.id.view_name);
        mViewProvinceCity = (AddressInfoItem) findViewById(R.id.view_province_city);
        mViewDetails = (AddressInfoItem) findViewById(R.id.view_detail_address);
        mViewPhoneNum = (AddressInfoItem) findViewById(R.id.view_phonenum);
        mViewPhoneQQ = (AddressInfoItem) findViewById(R.id.view_qq);
    }

    private void initAllViews() {
        mViewName.initAddressItem(getString(R.string.address_item_name), "", false,false,true);
        mViewProvinceCity.initAddressItem(getString(R.string.address_item_province_city), getString(R.string.address_hint_provice_city), true,false,true);
        mViewDetails.initAddressItem(getString(R.string.address_item_detail_address), getString(R.string.address_hint_detail_address), false,false,false);
        mViewPhoneNum.initAddressItem(getString(R.string.address_item_phonenum), "", false,true,true);
        mViewPhoneQQ.initAddressItem(getString(R.string.address_item_qq), "",false ,true,true);
        // The province and city item opens the wheel picker when tapped.
        mViewProvinceCity.setOnClickListener(mOnProviceClickListener);
        mViewName.setTextWatcher(mTextWatcher);
        mViewProvinceCity.setTextWatcher(mTextWatcher);
        mViewDetails.setTextWatcher(mTextWatcher);
        mViewPhoneNum.setTextWatcher(mTextWatcher);
        mViewPhoneQQ.setTextWatcher(mTextWatcher);

    }

    /**
     * 初始化数据
     */
    private void initDate() {
        mViewName.setText(mUserInfo.getReceiverName());
        // Province and city are joined with no separator, for example "A" + "B" gives "AB".
        // saveAddressInfo only checks this combined text for being empty.
        mViewProvinceCity.setText(mUserInfo.getReceiverProvince() + mUserInfo.getReceiverCity());
        mViewDetails.setText(mUserInfo.getReceiverAddress());
        mViewPhoneNum.setText(mUserInfo.getReceiverPhonenum());
        mViewPhoneQQ.setText(mUserInfo.getQqAcount());
        mIsModified = false;
    }

    /**
     * 显示省份 城市选择框
     */
    private void showProvinceCityDialog() {
        // Builds a fresh pair of wheels each time the picker opens and replaces mWvProvince and
        // mWvCity, which the scroll listener and the OK handler read.
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_provincecity_pick, null);
        mWvProvince = (WheelView) view.findViewById(R.id.wv_province);
        mWvCity = (WheelView) view.findViewById(R.id.wv_city);
        mWvProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, ProvinceCity.getInstance().getProvince()));
        mWvProvince.setVisibleItems(5);
        // The picker always opens on the first province and its cities, not on the value already
        // stored.
        mWvProvince.setCurrentItem(0);
        mWvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, ProvinceCity.getInstance().getCitys(0)));
        mWvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When the province wheel stops scrolling, the city wheel is reloaded with that
                // province's cities and goes back to the first one.
                mWvCity.setViewAdapter(new ArrayWheelAdapter<String>(AddressActivity.this, ProvinceCity.getInstance().getCitys(wheel.getCurrentItem())));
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
                        String[] citys = ProvinceCity.getInstance().getCitys(mWvProvince.getCurrentItem());
                        String city = "";
                        // A province with no cities leaves city as "". Min keeps the index inside
                        // the current list: a city index of 7 against a list of 3 picks index 2.
                        if (citys.length > 0) {
                            city = citys[Math.min(mWvCity.getCurrentItem(), citys.length - 1)];
                        }
                        // Province and city go into mUserInfo here, not in saveAddressInfo, which
                        // reads only the joined display text.
                        mUserInfo.setReceiverProvince(province);
                        mUserInfo.setReceiverCity(city);
                        mViewProvinceCity.setText(province + city);
                    }

                });
        AlertDialog mCardDialog = builder.create();
        mCardDialog.setCanceledOnTouchOutside(true);
        mCardDialog.setView(view);
        mCardDialog.show();
    }

    /**
     * 显示是否保存对话框
     *
     * @return 是否显示了对话框
     */
    private boolean showSaveConfirmDialogIfNeed() {
        // Returns true only when the prompt was shown; callers finish the screen only on false.
        // "Don't save" finishes. "Save" calls saveAddressInfo(true), which finishes only after a
        // successful save. Dismissing the prompt keeps the screen open.
        boolean isShow = true;
        if (mIsModified) {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Dialog).setTitle("提醒").setMessage(getString(R.string.tips_not_have_save_info)).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveAddressInfo(true);
                }
            }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * 保存按键
     *
     * @param isExitAfterSave 保存后是否退出
     */
    private void saveAddressInfo(boolean isExitAfterSave) {
        String name = mViewName.getText();
        // This is the joined province and city text, used here only to check that it is not empty.
        String province = mViewProvinceCity.getText();
        String detailAddress = mViewDetails.getText();
        String phonenum = mViewPhoneNum.getText();
        String qq = mViewPhoneQQ.getText();
        // Checks name, phone, province/city and detail address in that order. The first empty one
        // shows a toast and stops the save; QQ may be empty.
        if (name.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_realname), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (phonenum.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_phonenum), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (province.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_provincecity), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else if (detailAddress.length() == 0) {
            ToastUtil.showToast(getString(R.string.please_input_detailaddress), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            mUserInfo.setReceiverName(name);
            mUserInfo.setReceiverAddress(detailAddress);
            mUserInfo.setReceiverPhonenum(phonenum);
            mUserInfo.setQqAcount(qq);
            // The exit choice is the task's only parameter, and the task runs on the app-wide
            // executor from SystemContext.
            new AsyncTaskSaveAddressinfo().executeOnExecutor(SystemContext.getInstance().getExecutor(), isExitAfterSave);
        }
    }

    /**
     * 异步线程 保存用户地址信息
     */
    private class AsyncTaskSaveAddressinfo extends AsyncTask<Boolean, Void, HttpResult> {
        private ProgressDialog mProgressDialog;
        private boolean mIsExitAfterSaveSuccess; //是否 保存成功后退出活动

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(AddressActivity.this, "", "正在保存...");
            // Cleared as the save starts. A failed save sets it again, so back still prompts.
            mIsModified = false;
        }

        @Override
        protected HttpResult doInBackground(Boolean... params) {
            // Stored here in the background thread and read in onPostExecute to decide whether to
            // finish.
            mIsExitAfterSaveSuccess = params[0];
            // Postcode and email have no fields on this screen, so they are sent as they are in
            // the cloned UserInfo.
            HttpResult result = MineInfoService.getInstance().setPlayerAddressInfo(
                    mUserInfo.getReceiverName(),
                    mUserInfo.getReceiverProvince(),
                    mUserInfo.getReceiverCity(),
                    mUserInfo.getReceiverAddress(),
                    mUserInfo.getReceiverPhonenum(),
                    mUserInfo.getReceiverPostcode(),
                    mUserInfo.getReceiverEmail(),
                    mUserInfo.getQqAcount()
            );
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            DialogUtils.dismissDialog(mProgressDialog);
            // Both no response (null) and a non-zero resCode count as failure and mark the form as
            // modified again.
            if (result == null || result.resCode != 0) {
                mIsModified = true;
            }
            if (result == null) {
                // A null result is reported as a network error when no network is available, and
                // as a generic save failure otherwise.
                if (!HttpUpDownUtil.isNetworkAvailable(AddressActivity.this)) {
                    ToastUtil.showToast(getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("保存失败", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                if (result.resCode == 0) {
                    ToastUtil.showToast("保存成功", Gravity.CENTER, Toast.LENGTH_SHORT);
                    //save data
                    LoginInfo.getInstance().setUserInfo(mUserInfo);
                    // Takes a fresh clone() so later edits work on a new result of clone() instead
                    // of on the object just passed to setUserInfo.
                    mUserInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
                    if (mIsExitAfterSaveSuccess) {
                        finish();
                    }
                } else {
                    // Appending "" turns a null resReason into the text "null" rather than passing
                    // null to the toast.
                    ToastUtil.showToast(result.resReason + "", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
