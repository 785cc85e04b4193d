/*
 * Shows and edits the signed-in user's profile: masked account, nickname, gender, birthday-derived
 * age, place of origin, signature, avatar, bound phone and voice-intro status. onCreate works on a
 * clone of the UserInfo held by LoginInfo, so edits made through the row views and dialogs stay
 * local until SetUserInfoAsyncTask reports success; only then is the clone written back and
 * re-cloned. GetUserInfoAsyncTask refreshes the same clone from the server on a fresh start. The
 * mMyInfoModified flag, set by text watchers and dialog handlers, decides whether back, fling or
 * the action-bar back button asks to save first. Avatar, camera and crop steps chain through
 * onActivityResult, and the voice row resolves a main role before opening the recorder.
 */
package com.netease.pangu.tysite.userinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.account.AccountProxy;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.AudioRecordActivity;
import com.netease.pangu.tysite.common.CropActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.AudioInfoService;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.constant.ProvinceCity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.login.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.model.VoiceInfo;
import com.netease.pangu.tysite.userinfo.model.VoiceState;
import com.netease.pangu.tysite.userinfo.service.MineInfoService;
import com.netease.pangu.tysite.userinfo.view.AddressInfoItem;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ImageUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.MyLengthFilter;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineInfoActivity extends ActionBarActivity
{
    /**
     * Tag for debug logs and crash-report breadcrumbs written by this screen.
     */
    private static final String TAG = "MineInfoActivity";
    /**
     * Gender codes stored in UserInfo and also kept as the Integer tag of mViewGender;
     * saveMineInfo reads that tag back.
     */
    private static final int GENDER_UNKNOWN = 0;
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    private static final int GENDER_SECRET = 3;
    private static final int CROP_SIZE = 180;
    /**
     * Request codes told apart in onActivityResult: crop result, camera capture and gallery pick.
     */
    private static final int REQUEST_CODE_CROP = 0;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_PICK = 2;
    private ViewGroup mVgAvatarArea;
    private ImageView mIvAvatar;
    private TextView mTvAddAvatar;
    private EditText mEtSign;
    private TextView mTvSignCount;
    private UserInfo mUserInfo;
    /**
     * Set only when a save succeeds; finish reads it to decide whether to return RESULT_OK.
     */
    private boolean mIsUserInfoSaved;
    /**
     * Limit handed to MyLengthFilter for the signature; the counter shows half of it, so 280
     * appears as 140.
     */
    private static final int MAX_SIGN_COUNT = 280;
    /**
     * Folder under the external cache path that holds the camera photo and the cropped copy.
     */
    private final static String FILE_SAVE_PATH = "/TY/Portrait/";
    private static final String TAG_CAMERA_PIC_PATH = "tag_camera_pic_path";
    /**
     * Full path of the file the camera app writes to; it is saved in the instance state so the
     * camera result can still find the file if the activity is rebuilt.
     */
    private String mCameraPicPath;
    /**
     * True once any tracked field has changed since the last load or save; drives
     * showSaveConfirmDialogIfNeed.
     */
    private boolean mMyInfoModified;

    private AddressInfoItem mViewUrs;
    private AddressInfoItem mViewNickName;
    private AddressInfoItem mViewGender;
    private AddressInfoItem mViewAge;
    private AddressInfoItem mViewPlace;
    private AddressInfoItem mViewPhone;
    private AddressInfoItem mViewVoice;
    /**
     * Created lazily and then reused, so reopening shows the last chosen date; setDialogDismissble
     * changes its mShowing field to keep it open on a bad date.
     */
    DatePickerDialog mDialogBirth;
    AlertDialog mDialogGender;
    ProgressDialog mProgressDialog;
    private static final String TAG_MY_INFO_MODIFIED = "tag_my_info_modified";
    private static final String TAG_BIRTHDAY = "tag_birthday";

    private WheelView mWvProvince;
    private WheelView mWvCity;
    /**
     * Launch mode read from the START_FROM_TAG extra; only START_FROM_PERSONAL_PAGE_INFO makes
     * finish report RESULT_OK after a save.
     */
    private int mStartFrom = START_FROM_NORMAL;
    public static final String START_FROM_TAG = "start_from_tag";
    public static final int START_FROM_NORMAL = 1;
    public static final int START_FROM_PERSONAL_PAGE_INFO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Crashlytics.log(Log.DEBUG,TAG,"onCreate savedInstanceState="+savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineinfo);
        MineInfoActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Clone so that edits never reach the shared LoginInfo object until a save succeeds; with
        // no user info the screen closes straight away.
        mUserInfo = LoginInfo.getInstance().getUserInfo() == null ? null :((UserInfo)LoginInfo.getInstance().getUserInfo().clone());
        mStartFrom=getIntent().getIntExtra(START_FROM_TAG,START_FROM_NORMAL);
        initActionBar(R.string.title_mineinfo,new int[]{R.string.title_save}, new int[]{0});
        if (mUserInfo == null)
        {
            // Returns without creating views or registering with EventBus, so onDestroy's
            // unregister must tolerate an unregistered subscriber.
            finish();
        }
        else
        {
            // Views must exist before initData fills them, and initData runs before the watchers
            // are attached so the first fill does not count as an edit.
            initView();
            initData();
            initInfoChangeListener();
            // On recreation, the modified flag, camera path and birthday come back from the
            // bundle; the birthday is restored by hand because it lives only in mUserInfo, which
            // was just re-cloned from LoginInfo, not in any view.
            if (savedInstanceState!=null)
            {
                mMyInfoModified=savedInstanceState.getBoolean(TAG_MY_INFO_MODIFIED);
                mCameraPicPath=savedInstanceState.getString(TAG_CAMERA_PIC_PATH);
                String birthday = savedInstanceState.getString(TAG_BIRTHDAY);
                if (birthday != null)
                {
                    mUserInfo.setBirthday(birthday);
                    showAge();
                }
            }
            else
            {
                // A fresh start loads the latest profile from the server with a progress dialog.
                mMyInfoModified=false;
                new GetUserInfoAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());// 获取最新个人信息
            }
            // Registers for VoiceState events handled by onVoiceStateChange; onDestroy
            // unregisters.
            EventBus.getDefault().register(this);
        }
    }

    @Override protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Closes the screen if the login ended while it was in the background.
        if(!LoginInfo.getInstance().isLoginSuccess()){
            finish();
        }
        // Reads the phone from LoginInfo, not from the local clone, so a number bound in the web
        // page opened by the phone row shows on return.
        refreshBindPhone();
    }

    /**
     * Treats a number as bound only when it has more than 10 characters, so an 11-digit number
     * passes and a 10-digit one shows the bind prompt.
     */
    private boolean isPhoneLegal(String phone){
        return  !TextUtils.isEmpty(phone)&&phone.length()>10;
    }

    private void refreshBindPhone(){
        UserInfo userInfo=LoginInfo.getInstance().getUserInfo();
        if(userInfo==null || !isPhoneLegal(userInfo.getBindPhoneNum())){
            mViewPhone.setText("绑定手机领取每日福利");
        }else{
            mViewPhone.setText(userInfo.getSecretBindPhone()+"");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Crashlytics.log(Log.DEBUG,TAG,"onSaveInstanceState outState="+outState);
        outState.putBoolean(TAG_MY_INFO_MODIFIED,mMyInfoModified);
        // Concatenation stores the text "null" when no camera photo was taken.
        outState.putString(TAG_CAMERA_PIC_PATH,""+mCameraPicPath);
        if (mUserInfo != null)
        {
            outState.putString(TAG_BIRTHDAY, mUserInfo.getBirthday());
        }
        super.onSaveInstanceState(outState);
    }

    private void initView()
    {
        mVgAvatarArea=(ViewGroup)this.findViewById(R.id.vg_avatar_area);
        mIvAvatar=(ImageView) this.findViewById(R.id.iv_avatar);
        mTvAddAvatar=(TextView) this.findViewById(R.id.tv_add_avatar);
        mViewUrs = (AddressInfoItem) findViewById(R.id.view_urs);
        mViewNickName = (AddressInfoItem) findViewById(R.id.view_nick_name);
        mViewGender = (AddressInfoItem) findViewById(R.id.view_sex);
        mViewAge = (AddressInfoItem) findViewById(R.id.view_age);
        mViewPlace = (AddressInfoItem) findViewById(R.id.view_place);
        mViewVoice= (AddressInfoItem) findViewById(R.id.view_voice);
        mViewPhone= (AddressInfoItem) findViewById(R.id.view_phone);
        mEtSign = (EditText) findViewById(R.id.et_sign);
        mTvSignCount = (TextView) findViewById(R.id.tv_count);

        // Sets up each row with its label and hint; the account row is made read-only below.
        mViewUrs.initAddressItem("帐  号", "", false,false,true);
        mViewPhone.initAddressItem("手  机", "", true,false,true);
        mViewNickName.initAddressItem("昵  称", "抢注唯一的个性昵称", false,false,true);
        mViewGender.initAddressItem("性  别", "", true,false,true);
        mViewAge.initAddressItem("年  龄", "", true,false,true);
        mViewPlace.initAddressItem("发源地", "来自哪里", true,false,true);
        mViewVoice.initAddressItem("语  音", "", true,false,true);
        mViewUrs.setSecondTips("私密");
        mViewPhone.setSecondTips("私密");
        mViewAge.setSecondTips("出生日期私密");
        mViewVoice.setSecondTips("为您的主角色录制一段语音介绍吧");
        mViewUrs.setContentEditable(false);
        // MyLengthFilter caps input at MAX_SIGN_COUNT in its own length units; the counter starts
        // at 0 of half that limit.
        mEtSign.setFilters(new InputFilter[] {new MyLengthFilter(MAX_SIGN_COUNT)});
        mEtSign.addTextChangedListener(mEtSignTextWatcher);
        mTvSignCount.setText("0/"+MAX_SIGN_COUNT/2);
        mViewGender.setOnClickListener(genderClickListener);
        mViewAge.setOnClickListener(birthClickListener);
        mViewPlace.setOnClickListener(placeClickListener);
        mViewVoice.setOnClickListener(voiceClickListener);
        mViewPhone.setOnClickListener(phoneClickListener);
        // The bind-phone row is shown or hidden by an environment switch, once per creation.
        if(SystemEnvirment.isBindPhoneEntryVisible()){
            mViewPhone.setVisibility(View.VISIBLE);
        }else{
            mViewPhone.setVisibility(View.GONE);
        }
    }

    /** 监听个性签名输入字符长度 */
    TextWatcher mEtSignTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Recomputes from the whole text on every change and halves both the measured length
            // and the limit, e.g. a measured length of 20 shows as 10/140.
            mTvSignCount.setText(StringUtil.getLength(mEtSign.getText().toString()) / 2 + "/" + MAX_SIGN_COUNT / 2);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    /** 当actionbar的返回按钮被点击时回调（在上下文提示信息关闭后） */
    @Override
    protected void onActionBarBackClick()
    {
        // Finishes only when no confirm dialog was needed; otherwise the dialog's buttons decide.
        if (!showSaveConfirmDialogIfNeed())
        {
            finish();
        }
    }

    @Override protected boolean onFlingFinish(){
        // A fling-back gesture goes through the same save check as the back button and always
        // reports it handled.
        onActionBarBackClick();
        return true;
    }

    @Override public void finish(){
        // The caller gets RESULT_OK only if a save succeeded during this visit and the launch came
        // from the personal page; any other exit leaves the default result.
        if(mIsUserInfoSaved && mStartFrom==START_FROM_PERSONAL_PAGE_INFO)
        {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActionBarActionFirstClick()
    {
        // The save action keeps the screen open after success; only the confirm dialog's save
        // passes true.
        saveMineInfo(false);
    }

    private void initData()
    {

        // Every show method reads mUserInfo, so this refills all rows from the current clone, e.g.
        // after a server refresh.
        if (mUserInfo != null)
        {
            showAccount();
            showNickname();
            showGender();
            showAge();
            showAvatar();
            showBirthLand();
            showSignature();
        }
    }

    private void initInfoChangeListener()
    {
        // Nickname, gender and signature changes mark the profile as modified; birthday and place
        // set the flag in their own dialog handlers.
        mViewNickName.setTextWatcher(mTextWatcher);
        mViewGender.setTextWatcher(mTextWatcher);
        mEtSign.addTextChangedListener(mTextWatcher);
    }

    private TextWatcher mTextWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
            // Any change, including a programmatic setText, marks the profile modified, which is
            // why loaders reset the flag after refilling the views.
            mMyInfoModified = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    private void showAccount()
    {
        if(mUserInfo!=null) {
            String account = mUserInfo.getUserName();
            if (TextUtils.isEmpty(account)) {
                mViewUrs.setText("");
            } else {
                String accountName = account;
                if (accountName.contains("@")) {
                    // Keeps only the part before '@' for masking; the domain part is added back
                    // unmasked below.
                    accountName = accountName.substring(0, account.indexOf("@"));
                }
                // Masks by length: "abcdefgh" (8) keeps the first letter and last four as
                // "a*efgh", "abc" becomes "a*bc", and a single letter "a" becomes "a*".
                if (accountName.length() >= 6) {
                    accountName = accountName.substring(0, 1) + "*" + accountName.substring(accountName.length() - 4, accountName.length());
                } else if (accountName.length() >= 2) {
                    accountName = accountName.substring(0, 1) + "*" + accountName.substring(1, accountName.length());
                } else if (accountName.length() >= 1) {
                    accountName = accountName + "*";
                }
                account = accountName + (account.contains("@") ? account.substring(account.indexOf("@"), account.length()) : "");
                mViewUrs.setText(account);
            }
        }
    }

    private void showGender()
    {
        // A negative gender leaves the row untouched; codes outside the known set fall into the
        // default branch and show empty text with tag GENDER_UNKNOWN.
        if (mUserInfo != null && mUserInfo.getGender() > -1)
        {
            String sex = "";
            switch (mUserInfo.getGender())
            {
                case GENDER_UNKNOWN:
                default:
                    sex = "";
                    mViewGender.setTag(GENDER_UNKNOWN);
                    break;
                case GENDER_MALE:
                    sex = getString(R.string.gender_male);
                    mViewGender.setTag(GENDER_MALE);
                    break;
                case GENDER_FEMALE:
                    sex = getString(R.string.gender_female);
                    mViewGender.setTag(GENDER_FEMALE);
                    break;
                case GENDER_SECRET:
                    sex = getString(R.string.gender_secret);
                    mViewGender.setTag(GENDER_SECRET);
                    break;
            }
            mViewGender.setText(sex);
        }
    }

    private void showAge()
    {
        if (mUserInfo != null)
        {
            String birthStr = mUserInfo.getBirthday();
            long birth = 0;
            // The birthday is kept as epoch milliseconds in decimal text; an empty or null value
            // means none, and any other non-numeric text makes parseLong throw.
            if (birthStr != null && birthStr.length() > 0)
            {
                birth = Long.parseLong(birthStr);
            }
            if (birth > 0)
            {
                // Shows age and star sign derived from the same millisecond value; zero or a
                // negative value clears the row.
                mViewAge.setText(TimeUtils.getAge(birth) + "岁（" + TimeUtils.getStarSign(birth) + "）");
            }
            else
            {
                mViewAge.setText("");
            }
        }
    }

    private void showAvatar()
    {
        // No null check here; initData only calls it when mUserInfo is set, with the default
        // avatar shown while loading or on failure.
        GlideImageLoader.getInstance().displayRoundCorner(this,mUserInfo.getAvatar(),mIvAvatar,R.drawable.default_pcenter_avatar,true);
    }

    private void showProvinceCity()
    {
        if (mUserInfo != null)
        {
            String province = mUserInfo.getReceiverProvince() + mUserInfo.getReceiverCity();
            if (!StringUtil.isBlank(province.trim()))
            {
                mViewPlace.setText(province);
            }
        }
    }

    /** 获取出生地 */
    private void showBirthLand()
    {
        // A blank birthland leaves whatever the row already shows.
        if (mUserInfo != null && !StringUtil.isBlank(mUserInfo.getBirthland()))
        {
            mViewPlace.setText(mUserInfo.getBirthland());
        }
    }

    /** 获取个人签名 */
    private void showSignature()
    {
        if (mUserInfo != null && !StringUtil.isBlank(mUserInfo.getSignature()))
        {
            // Stored trimmed; setText here fires both signature watchers, updating the counter and
            // the modified flag.
            mEtSign.setText(mUserInfo.getSignature().trim());
        }
    }

    private void showNickname()
    {
        if (mUserInfo != null)
        {
            // The default placeholder nickname is shown as empty so the row's hint appears
            // instead.
            if (StringUtil.equals(mUserInfo.getNickname(), "天谕玩家"))
            {
                mViewNickName.setText("");
            }
            else
            {
                if (mUserInfo.getNickname() != null)
                {
                    mViewNickName.setText(mUserInfo.getNickname());
                }
            }
        }
    }

    @Override public void onBackPressed()
    {
        // Hardware back follows the same rule as the action-bar back: leave directly only when
        // nothing is unsaved.
        if (!showSaveConfirmDialogIfNeed())
        {
            super.onBackPressed();
        }
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String[] items = new String[] { getString(R.string.getphoto_from_album), getString(R.string.getphoto_from_camera) };
            AlertDialog dialog = new AlertDialog.Builder(MineInfoActivity.this,R.style.Theme_Dialog).setItems(items, new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Both sources need external storage, since the camera photo and the crop
                    // output go under the external cache path.
                    if (FileUtils.externalMemoryAvailable())
                    {
                        if (which == 0)
                        {
                            startImagePick();
                        }
                        else if (which == 1)
                        {
                            startActionCamera();
                        }
                    }
                    else
                    {
                        ToastUtil.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                }
            }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /** 禁止通过键盘输入日期 */
    private void disableDatePicker(DatePicker datePicker)
    {
        try
        {
            // Makes the day, month and year text inputs of the picker non-editable by reaching
            // their private fields; the first missing field ends the attempt and leaves the
            // remaining inputs editable.
            Field mDaySpinnerField = datePicker.getClass().getDeclaredField("mDaySpinnerInput");
            mDaySpinnerField.setAccessible(true);
            EditText npDay = (EditText) mDaySpinnerField.get(datePicker);
            npDay.setInputType(InputType.TYPE_NULL);

            mDaySpinnerField = datePicker.getClass().getDeclaredField("mMonthSpinnerInput");
            mDaySpinnerField.setAccessible(true);
            EditText npMonth = (EditText) mDaySpinnerField.get(datePicker);
            npMonth.setInputType(InputType.TYPE_NULL);

            mDaySpinnerField = datePicker.getClass().getDeclaredField("mYearSpinnerInput");
            mDaySpinnerField.setAccessible(true);
            EditText npYear = (EditText) mDaySpinnerField.get(datePicker);
            npYear.setInputType(InputType.TYPE_NULL);

        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /** 通过反射修改 Dialog 的 mShowing，控制点击按钮后对话框是否关闭 */
    private void setDialogDismissble(boolean isDimiss)
    {
        if (mDialogBirth != null)
        {
            Field field;
            try
            {
                // Walks DatePickerDialog up through AlertDialog to Dialog, which declares
                // mShowing; with it false the dismiss that follows a button click leaves the
                // dialog on screen, and setting it true lets the next dismiss close it.
                field = mDialogBirth.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(mDialogBirth, isDimiss);
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener birthClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            Calendar calendar = Calendar.getInstance();
            // The birthday picker opens only when the gender dialog is not showing, and the gender
            // listener checks the reverse, so the two never stack.
            if (mDialogGender == null || !mDialogGender.isShowing())
            {
                if (mDialogBirth == null)
                {
                    // Starts on today's date and passes no date-set listener; both buttons are
                    // replaced below so mDialogBirthOnClick handles them.
                    mDialogBirth = new DatePickerDialog(MineInfoActivity.this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    disableDatePicker(mDialogBirth.getDatePicker());
                    mDialogBirth.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), mDialogBirthOnClick);
                    mDialogBirth.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), mDialogBirthOnClick);
                }

                if (!mDialogBirth.isShowing())
                {
                    mDialogBirth.show();
                }
            }
        }
    };

    DialogInterface.OnClickListener mDialogBirthOnClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
                int year = picker.getYear();
                int month = picker.getMonth();
                int day = picker.getDayOfMonth();
                // The picker's month is zero-based, which matches java.util.Date; picking 15 March
                // 1995 gives Date(95, 2, 15) at local midnight, stored as its millisecond value.
                java.util.Date date = new java.util.Date(year - 1900, month, day, 0, 0, 0);

                // Rejects any day after today while keeping the dialog open; today's midnight is
                // not later than now, so today is accepted.
                if (date.getTime() > System.currentTimeMillis()){
                    ToastUtil.showToast("不能选择未来的日期哦~",Gravity.CENTER,Toast.LENGTH_SHORT);
                    setDialogDismissble(false);
                    return;
                }

                mUserInfo.setBirthday(date.getTime() + "");

                showAge();
                // Every path through this handler sets mShowing back to true, so a later cancel or
                // valid pick closes the dialog.
                setDialogDismissble(true);
                mMyInfoModified=true;

            }
            else
            {
                // Cancel restores mShowing so the dialog can close even after a rejected future
                // date.
                setDialogDismissble(true);
            }
        }
    };

    private View.OnClickListener genderClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String[] items = new String[] { getString(R.string.gender_male), getString(R.string.gender_female), getString(R.string.gender_secret) };
            if (mDialogBirth == null || !mDialogBirth.isShowing())
            {
                if (mDialogGender == null)
                {
                    mDialogGender = new AlertDialog.Builder(MineInfoActivity.this,R.style.Theme_Dialog).setItems(items, new AlertDialog.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The item index maps to a gender code: 0 male, 1 female, 2 secret;
                            // the view's tag is updated with it so saveMineInfo reads the same
                            // value.
                            switch (which)
                            {
                                case 0:
                                    mUserInfo.setGender(GENDER_MALE);
                                    mViewGender.setText(getString(R.string.gender_male));
                                    mViewGender.setTag(GENDER_MALE);

                                    break;
                                case 1:
                                    mUserInfo.setGender(GENDER_FEMALE);
                                    mViewGender.setText(getString(R.string.gender_female));
                                    mViewGender.setTag(GENDER_FEMALE);
                                    break;
                                case 2:
                                    mUserInfo.setGender(GENDER_SECRET);
                                    mViewGender.setText(getString(R.string.gender_secret));
                                    mViewGender.setTag(GENDER_SECRET);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
                    mDialogGender.setCanceledOnTouchOutside(true);
                }
                if (!mDialogGender.isShowing())
                {
                    mDialogGender.show();
                }
            }
        }
    };

    private View.OnClickListener placeClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            LayoutInflater inflater = LayoutInflater.from(MineInfoActivity.this);
            // Inflates new wheels on each click and overwrites mWvProvince and mWvCity, so the
            // confirm handler reads the wheels of the dialog currently shown.
            LinearLayout viewTimeSelect = (LinearLayout) inflater.inflate(R.layout.view_provincecity_pick, null);
            mWvProvince = (WheelView) viewTimeSelect.findViewById(R.id.wv_province);
            mWvCity = (WheelView) viewTimeSelect.findViewById(R.id.wv_city);

            mWvProvince.setViewAdapter(new ArrayWheelAdapter<String>(MineInfoActivity.this, ProvinceCity.getInstance().getProvince()));
            // 设置可见条目数量
            mWvProvince.setVisibleItems(6);
            // Always starts at the first province and its city list; the user's current place is
            // not preselected.
            mWvProvince.setCurrentItem(0);

            mWvCity.setViewAdapter(new ArrayWheelAdapter<String>(MineInfoActivity.this, ProvinceCity.getInstance().getCitys(0)));

            // 省份滚动结束后刷新城市列表
            mWvProvince.addScrollingListener(new OnWheelScrollListener()
            {

                @Override
                public void onScrollingStarted(WheelView wheel)
                {
                }

                @Override
                public void onScrollingFinished(WheelView wheel)
                {
                    // Reloads cities only when scrolling stops, then resets the city wheel to its
                    // first entry so its index stays within the new list.
                    mWvCity.setViewAdapter(new ArrayWheelAdapter<String>(MineInfoActivity.this, ProvinceCity.getInstance().getCitys(wheel.getCurrentItem())));
                    mWvCity.setCurrentItem(0);
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(MineInfoActivity.this,R.style.Theme_Dialog);
            builder.setTitle(getString(R.string.please_select_provincecity)).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String province = ProvinceCity.getInstance().getProvince()[mWvProvince.getCurrentItem()];
                    String city = "";
                    // Some provinces have no cities; then only the province name is stored,
                    // otherwise province and city are joined with no separator.
                    int cityCount = ProvinceCity.getInstance().getCitys(mWvProvince.getCurrentItem()).length;
                    if (cityCount > 0)
                    {
                        city = ProvinceCity.getInstance().getCitys(mWvProvince.getCurrentItem())[mWvCity.getCurrentItem()];
                    }
                    mUserInfo.setBirthland(province + city);
                    mViewPlace.setText(province + city);
                    mMyInfoModified = true;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setView(viewTimeSelect);
            dialog.show();
        }
    };

    private View.OnClickListener voiceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Resolves the main role in the background before any recording screen opens.
            new GetMainRoleAndTipsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    } ;
    private View.OnClickListener phoneClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Opens the phone-binding page in the in-app web view; onResume refreshes the phone
            // row on return.
            ToolboxWebActivity.show(view.getContext(),"https://game.example/m/points/phone",null,false,null,false);
        }
    } ;

    /**保存个人信息*/
    private void saveMineInfo(boolean isExit)
    {
        if (mUserInfo != null)
        {
            String nickName = mViewNickName.getText();
            nickName = nickName.trim();
            // Without a network the tips dialog is shown and nothing is written into mUserInfo.
            if (!HttpUpDownUtil.isNetworkAvailable(this))
            {
                DialogUtils.showTipsDialog(this, false, "", getResources().getString(R.string.error_network), getString(R.string.iknow));
            }
            else
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    // Hides the soft keyboard before the progress dialog appears.
                    imm.hideSoftInputFromWindow(MineInfoActivity.this.getWindow().getDecorView().getWindowToken(), 0); // 强制隐藏键盘
                }

                Object genderTag = mViewGender.getTag();
                // Prefers the gender tag set by showGender or the gender dialog, falling back to
                // the model's value when no tag was set.
                int gender = genderTag == null ? mUserInfo.getGender() : (Integer) genderTag;
                mUserInfo.setNickname(nickName);
                mUserInfo.setGender(gender);
                mUserInfo.setSignature(mEtSign.getText().toString().trim());
                // Birthland is taken from the place row's text, so both the loaded value and a new
                // pick end up in the request.
                mUserInfo.setBirthland(mViewPlace.getText());
                // isExit travels as the task parameter and decides whether the screen closes after
                // a successful save.
                new SetUserInfoAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(),isExit);
            }
        }
    }

    private class SetUserInfoAsyncTask extends AsyncTask<Boolean, Void, HttpResult>
    {

        ProgressDialog progressDialog;
        boolean mExit;

        @Override
        protected void onPreExecute()
        {
            try
            {
                // Dismisses any earlier dialog on this field; any exception from the call is
                // caught and printed.
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            progressDialog = DialogUtils.createProgressDialog(MineInfoActivity.this, "正在设置个人信息...");
            progressDialog.show();
            DialogUtils.checkNightMode(progressDialog);
            // Clears the flag when the request starts.
            mMyInfoModified = false;
        }

        @Override
        protected HttpResult doInBackground(Boolean... params)
        {
            HttpResult resourceResult = null;
            try
            {
                mExit =params[0];
                // Sends the whole local clone; any exception is swallowed and results in null,
                // which onPostExecute reports as a failed save.
                resourceResult=MineInfoService.getInstance().setUserInfo(mUserInfo);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return resourceResult;
        }

        @Override
        protected void onPostExecute(HttpResult resourceResult)
        {
            // Skips all UI work if the activity is already finishing.
            if (!ContextUtils.isFinishing(MineInfoActivity.this))
            {
                DialogUtils.dismissDialog(progressDialog);
                if (mUserInfo != null )
                {
                    Crashlytics.log(Log.DEBUG,"tysitedebug","account:"+mUserInfo.getUserName());
                    Crashlytics.log(Log.DEBUG,"tysitedebug","nickname:"+mUserInfo.getNickname());
                    Crashlytics.log(Log.DEBUG,"tysitedebug","gender:"+mUserInfo.getGender());
                    Crashlytics.log(Log.DEBUG,"tysitedebug","birthday:"+mUserInfo.getBirthday());
                    Crashlytics.log(Log.DEBUG, "tysitedebug", "birthland:" + mUserInfo.getBirthland());
                    Crashlytics.log(Log.DEBUG, "tysitedebug", "signature:" + mUserInfo.getSignature());
                }
                if (resourceResult == null)
                {
                    LogUtil.d(TAG, "save fail callBack=null");
                    DialogUtils.showTipsDialog(MineInfoActivity.this, false, "", "保存失败", getString(R.string.iknow));
                }
                else if (resourceResult.resCode == Constants.RES_CODE_SUCC)
                {
                    LogUtil.d(TAG, "save success");
                    mIsUserInfoSaved=true;
                    // Publishes the saved clone to LoginInfo and the account store, then clones
                    // again so later edits stay local.
                    LoginInfo.getInstance().setUserInfo(mUserInfo);
                    AccountProxy.getInstance().update(mUserInfo);
                    mUserInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
                    Crashlytics.setUserName(mUserInfo.getNickname());
                    if(mExit){
                        // finish comes before the toast, so the toast still appears as the screen
                        // closes.
                        finish();
                    }
                    ToastUtil.showToast("保存成功",Gravity.CENTER,Toast.LENGTH_SHORT);
                }
                else
                {
                    // Concatenation keeps a null reason from crashing the dialog; it shows as
                    // "null".
                    String errMsg=""+resourceResult.resReason;
                    LogUtil.d(TAG, "save fail callBack=" + resourceResult);
                    Crashlytics.logException(new Exception(resourceResult.toString()));
                    DialogUtils.showTipsDialog(MineInfoActivity.this, false, "", errMsg, getString(R.string.iknow));
                }
            }
        }
    }

    private void startImagePick(){
        Crashlytics.log(Log.DEBUG,TAG,"startImagePick");
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Asks only for images stored on the device, wrapped in a chooser.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,"选择图片"),REQUEST_CODE_PICK);
    }

    private void startActionCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Deletes any previous capture at the fixed path first, so the file found afterwards is
        // the new photo.
        mCameraPicPath=getCameraTempPath("beforecrop");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPicPath)));
        Crashlytics.log(Log.DEBUG,TAG,"startActionCamera camerapath="+mCameraPicPath);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Creates the folder if needed and removes any old file of the same name; the name is fixed
     * per purpose, so each new capture or crop replaces the last.
     */
    private  String getCameraTempPath(String path){
        File temp=new File(SystemContext.getInstance().getExternalCachePath()+ FILE_SAVE_PATH);
        if(!temp.exists()){
            temp.mkdirs();
        }
        String tempPath="ty_camera_"+path+".jpg";
        String fullPath = SystemContext.getInstance().getExternalCachePath()+FILE_SAVE_PATH+tempPath;
        File picFile=new File(fullPath);
        if(picFile.exists()){
            picFile.delete();
        }
        return   fullPath;
    }

    private void startActionCrop(Uri data){
        // Resolves a content or file Uri to a filesystem path; a null path stops the flow with a
        // toast and a logged exception.
        String path= ImageUtils.getPath(this,data);
        Crashlytics.log(Log.DEBUG,TAG,"startActionCrop  path="+path+" data="+data);
        if(path!=null){
            Intent intent = new Intent(this,CropActivity.class);
            intent.putExtra("src_image_path",path);
            intent.putExtra("save_image_path",getCameraTempPath("aftercrop"));
            // Crop output goes to the fixed "aftercrop" file with a resolution limit of 512.
            intent.putExtra("max_resolution",512);
            startActivityForResult(intent, REQUEST_CODE_CROP);
        }else{
            Crashlytics.logException(new Exception("getCropPathfail uri="+data));
            ToastUtil.showToast("获取图片失败!",Gravity.CENTER,Toast.LENGTH_SHORT);
        }
    }



    private void uploadNewPhoto(String picPath){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are only logged, so every branch below may rely on data and
        // mCameraPicPath being set.
        if( resultCode != Activity.RESULT_OK){
            Crashlytics.log(Log.DEBUG,TAG,"onActivityResult resquestcode="+requestCode+" resultcode="+resultCode);
            return;
        }
        Crashlytics.log(Log.DEBUG,TAG,"onActivityResult requestcode="+requestCode+" camerapicpath="+mCameraPicPath+" data="+data);
        switch (requestCode){
            case REQUEST_CODE_PICK:
                // Gallery pick and camera capture both end in the crop screen, whose result
                // arrives under REQUEST_CODE_CROP.
                startActionCrop(data.getData());
                SystemContext.getInstance().trackServicesEventMap("photos", new HashMap<String, Object>());
                break;
            case REQUEST_CODE_CROP:
                // The crop screen returns the path it wrote to under the same extra key this
                // activity sent.
                String  path=data.getStringExtra("save_image_path");
                Crashlytics.log(Log.DEBUG,TAG,"getImageAfterCorp path="+path);
                uploadNewPhoto(path);
                SystemContext.getInstance().trackServicesEventMap("photos", new HashMap<String, Object>());
                break;
            case REQUEST_CODE_CAMERA:
                // Defers starting the crop screen until after onActivityResult returns; the camera
                // photo is read from the path chosen in startActionCamera.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        startActionCrop(Uri.fromFile( new File(mCameraPicPath)));
                    }
                });
                SystemContext.getInstance().trackServicesEventMap("camera", new HashMap<String, Object>());
                break;
            default:
                break;
        }
    }

    /** 显示信息是否保存的对话框 */
    private boolean showSaveConfirmDialogIfNeed()
    {
        // Returns true when a dialog was shown, telling callers not to finish; false means nothing
        // is unsaved and they may close.
        boolean shouldConfirm = true;
        if (!mMyInfoModified)
        {
            shouldConfirm = false;
        }
        else
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_Dialog);
            builder.setTitle("提醒").setMessage(getString(R.string.tips_not_have_save_info));

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // This button leaves without saving.
                    MineInfoActivity.this.finish();
                }
            });

            builder.setPositiveButton("保存", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Saving with exit true closes the screen only if the save succeeds; on
                    // failure it stays open with an error dialog.
                    saveMineInfo(true);
                }
            });
            AlertDialog dialog = builder.create();

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        return shouldConfirm;
    }
    private void showProgressDialog()
    {
        // One dialog is created and reused for every profile load.
        if (mProgressDialog == null)
        {
            mProgressDialog = DialogUtils.createProgressDialog(this, "正在获取个人信息...");
        }
        mProgressDialog.show();
        DialogUtils.checkNightMode(mProgressDialog);
    }

    private void dismissProgressDialog()
    {
        try
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    private class GetUserInfoAsyncTask extends AsyncTask<Void, Void, TwoTuple<UserInfo,Integer>>{
       private boolean mShowDialog;
        GetUserInfoAsyncTask(boolean showDialog){
            mShowDialog=showDialog;
        }
        @Override protected void onPreExecute()
        {
            try
            {
                // Clears any progress dialog left from an earlier load before possibly showing a
                // new one.
                dismissProgressDialog();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if(mShowDialog){
                showProgressDialog();
            }
        }

        @Override protected TwoTuple<UserInfo, Integer> doInBackground(Void... params){
            // Fetches the voice status and the profile in one background step; a failed profile
            // fetch yields null in the first slot.
            int voiceState= AudioInfoService.getInstance().getMyVoiceStatus();
            return Tuple.tuple(MineInfoService.getUserInfo(),voiceState);
        }

        @Override protected void onPostExecute(TwoTuple<UserInfo, Integer> result)
        {
            if (!ContextUtils.isFinishing(MineInfoActivity.this))
            {
                try
                {
                if(mShowDialog){
                    dismissProgressDialog();
                }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The voice tip is updated even when the profile fetch failed.
                updateVoiceStatus(result.second);
                if (result.first == null)
                {
                    // Chooses the message by checking the network again: offline shows the network
                    // error, otherwise a generic load failure.
                    if (!HttpUpDownUtil.isNetworkAvailable(MineInfoActivity.this))
                    {
                        ToastUtil.showToast(getString(R.string.error_network),Gravity.CENTER,Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        ToastUtil.showToast("获取个人信息失败！",Gravity.CENTER,Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    mUserInfo = result.first;
                    // Copies the password held by LoginInfo onto the fetched object so it carries
                    // over when that object replaces the stored user info.
                    if (LoginInfo.getInstance().getUserInfo() != null && LoginInfo.getInstance().getUserInfo().getPassword() != null)
                    {
                        mUserInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
                    }

                    LoginInfo.getInstance().setUserInfo(mUserInfo);
                    // Keeps the same rule as onCreate: LoginInfo holds the fetched object and the
                    // screen edits a clone.
                    mUserInfo = (UserInfo) LoginInfo.getInstance().getUserInfo().clone();
                    initData();
                    // Reset after initData, because refilling the views fires the text watchers
                    // that set the flag.
                    mMyInfoModified=false;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceStateChange(VoiceState voiceState){
        // Delivered on the main thread, so the row can be updated directly.
        updateVoiceStatus(voiceState.getVoiceState());
    }

    private void updateVoiceStatus(int voiceState){
        // Maps status codes to row tips: -2 and -1 invite a recording, 3 shows under review, 1
        // published, 4 rejected; any other code leaves the current tip.
        if(voiceState == -2 || voiceState == -1){
            mViewVoice.setSecondTips("为您的主角色录制一段语音介绍吧");
        }else if(voiceState == 3){
            mViewVoice.setSecondTips("主角色最新语音介绍审核中");
        }else if(voiceState == 1){
            mViewVoice.setSecondTips("主角色最新语音介绍已发布");
        }else if(voiceState == 4){
            mViewVoice.setSecondTips("主角色最新语音介绍未通过审核");
        }
    }
    private class GotoAudioRecordAsyncTask extends AsyncTask<Void,Void,ThreeTuple<HttpResult, VoiceInfo, VoiceInfo>>{
        ProgressDialog mProgressDialog;
        RoleInfo mRoleInfo;
        GotoAudioRecordAsyncTask(RoleInfo roleInfo){
            mRoleInfo=roleInfo;
        }
        @Override
        protected void onPreExecute() {
           // The dialog is shown before the request and dismissed in onPostExecute whatever the
           // outcome.
           mProgressDialog= DialogUtils.showProgressDialog(MineInfoActivity.this,"","正在获取语音...");
        }

        @Override
        protected ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> doInBackground(Void... params) {
            // Fetches by the role's id; the result holds the response plus two voice records,
            // passed on as the approved voice and the one under review.
            return AudioInfoService.getInstance().getVoice(mRoleInfo.getGbId());
        }

        @Override
        protected void onPostExecute(ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> result) {
            DialogUtils.dismissDialog(mProgressDialog);
            if (result == null)
            {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()))
                {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),Gravity.CENTER,Toast.LENGTH_SHORT);
                }
                else
                {
                    ToastUtil.showToast("获取语音失败！",Gravity.CENTER,Toast.LENGTH_SHORT);
                }
            }
            else
            {
                // Only a success code opens the recorder, handing it the role and both voice
                // records; otherwise the server's reason is shown.
                if(result.first.resCode==Constants.RES_CODE_SUCC){
                    Intent intent =new Intent(MineInfoActivity.this,AudioRecordActivity.class);
                    intent.putExtra("tag_role_info",mRoleInfo);
                    intent.putExtra("tag_voice_ok", result.second);
                    intent.putExtra("tag_voice_reviewing", result.third);
                    MineInfoActivity.this.startActivity(intent);
                }else{
                    ToastUtil.showToast(result.first.resReason,Gravity.CENTER,Toast.LENGTH_SHORT);
                }
            }
        }
    }
    private class GetMainRoleAndTipsAsyncTask extends AsyncTask<Void,Void,List<RoleInfo> >{
        ProgressDialog mProgressDialog;
        RoleInfo mMainRoleInfo;
        @Override
        protected void onPreExecute() {
            // If a main role is already known, no list is fetched and no progress dialog is shown.
            mMainRoleInfo=SystemEnvirment.getCurrentMainRole();
            if( mMainRoleInfo==null) {
                mProgressDialog = DialogUtils.showProgressDialog(MineInfoActivity.this, "", "加载中...");
            }
        }

        @Override
        protected List<RoleInfo>  doInBackground(Void... params) {
           // Returns null without a request when a main role exists; otherwise fetches every role.
           return mMainRoleInfo!=null ?null: RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }

        @Override
        protected void onPostExecute(final List<RoleInfo> result) {
            DialogUtils.dismissDialog(mProgressDialog);
            if(ContextUtils.isFinishing(MineInfoActivity.this)){
               return;
            }
            // Null with no main role means the role list fetch failed.
            if(result==null && mMainRoleInfo==null){
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext()))
                {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),Gravity.CENTER,Toast.LENGTH_SHORT);
                }
                else
                {
                    ToastUtil.showToast("加载失败！",Gravity.CENTER,Toast.LENGTH_SHORT);
                }
            }else{
                //有多个角色，却没有主角色，去选择主角色
                mMainRoleInfo=SystemEnvirment.getCurrentMainRole();
                // Reads the main role again after the fetch; with none set, an empty or null list
                // offers an account switch, a non-empty list offers the role manager with that
                // list, and a known main role goes straight to the recorder.
                if(mMainRoleInfo==null && (result==null || result.size()==0)){
                    //没角色啊
                    DialogUtils.showChoiceDialog(MineInfoActivity.this,false,"",getString(R.string.voice_tips_no_role),getString(R.string.cancel),"切换帐号",null,new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SwitchAccountAsyncTask().setInitInfo(MineInfoActivity.this,0,true).executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                    });
                }else if(mMainRoleInfo == null){
                    DialogUtils.showChoiceDialog(MineInfoActivity.this,false,"",getString(R.string.voice_tips_main_role),getString(R.string.cancel),"绑定主角色",null,new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent =new Intent(MineInfoActivity.this,ManagerRolesActivity.class);
                            intent.putExtra("tag_role_list",(Serializable)result);
                            intent.putExtra("start_from",ManagerRolesActivity.START_FROM_OTHER);
                            MineInfoActivity.this.startActivity(intent);
                        }
                    });
                }else{
                    gotoAudioRecord(mMainRoleInfo);
                }
            }
        }
    }
    private void  gotoAudioRecord(RoleInfo roleInfo){
        // Runs on the shared executor; the task shows its own progress dialog.
        new GotoAudioRecordAsyncTask(roleInfo).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }
}
