/*
 * Builds the logged-in user's personal page, hosted as the ME menu page: a profile header, a
 * check-in and points area, a one-time guide overlay and a grid of entries that open other
 * screens. Resume, tab selection, relogin and handler messages all lead to loadAll, which waits
 * for any startup login, then chooses between the logged-out view and reloadUI. Header and grid
 * clicks branch on login state and start activities, some only after background tasks fetch roles,
 * the profile or the personal page. Background tasks write back into the shared mUserInfo and
 * LoginInfo, and two of them share one fragment-level progress dialog.
 */
package com.netease.pangu.tysite.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.PersonalPageInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.po.tuple.Tuple;
import com.netease.pangu.tysite.po.tuple.TwoTuple;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.http.GoudaService;
import com.netease.pangu.tysite.service.http.MineInfoService;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.GetMainRoleAsyncTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.BaseActivity;
import com.netease.pangu.tysite.view.activity.FeedbackActivity;
import com.netease.pangu.tysite.view.activity.SettingActivity;
import com.netease.pangu.tysite.view.activity.myinfo.AddressActivity;
import com.netease.pangu.tysite.view.activity.myinfo.MineInfoActivity;
import com.netease.pangu.tysite.view.activity.myinfo.MyCollectionActivity;
import com.netease.pangu.tysite.view.activity.myinfo.MyMessageActivity;
import com.netease.pangu.tysite.view.activity.myinfo.OfflineVideoActivity;
import com.netease.pangu.tysite.view.activity.myinfo.PersonalPageActivity;
import com.netease.pangu.tysite.view.activity.myinfo.PointRecordActivity;
import com.netease.pangu.tysite.view.activity.newstag.FirstTagSubscribeActivity;
import com.netease.pangu.tysite.view.activity.newstag.MySubscribeActivity;
import com.netease.pangu.tysite.view.activity.role.ManagerRolesActivity;
import com.netease.pangu.tysite.view.activity.role.NoBindRolesActivity;
import com.netease.pangu.tysite.view.activity.role.NoRolesActivity;
import com.netease.pangu.tysite.view.activity.role.RoleActivity;
import com.netease.pangu.tysite.view.activity.urs.GetVerCodeActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.urs.StartBindActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.views.role.ViewEquips;
import com.netease.pangu.tysite.view.views.role.ViewRoleFriends;
import com.netease.pangu.tysite.view.views.role.ViewRolePhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as a relogin listener while attached, so a relogin reloads the page. The static
 * mInstance exposes the attached fragment to other code and is null before attach and after
 * detach.
 */
public class MyzoneFragment extends BaseFragment implements BaseActivity.OnReloginListener {
    private static MyzoneFragment mInstance;
    /**
     * Function ids identify grid entries independently of their position. onItemClick and the
     * adapter switch on FunctionItem.id, and FUNCTION_ID_UNKNOWN marks a blank, disabled cell.
     */
    private static final int FUNCTION_ID_UNKNOWN = -1;
    private static final int FUNCTION_ID_MYINFO = 0;
    private static final int FUNCTION_ID_ADDRESS = 1;
    private static final int FUNCTION_ID_MYMSG = 2;
    private static final int FUNCTION_ID_MYTICKET = 3;
    private static final int FUNCTION_ID_FEEDBACK = 4;
    private static final int FUNCTION_ID_SETTING = 5;
    private static final int FUNCTION_ID_COLLECTION = 6;
    private static final int FUNCTION_ID_SUBSCRIBE = 7;
    private static final int FUNCTION_ID_OFFLINE_VIDEOS = 8;
    private static final int FUNCTION_ID_MYROLES = 9;
    private RelativeLayout mRlInfoEdit;
    private ImageView mIvAvatar;
    private TextView mTvNickName;
    private ViewGroup mRlAgeStarsignArea;
    private TextView mTvAge;
    private TextView mTvStarSign;
    private TextView mTvTicket;
    private RelativeLayout mRlCheckinArea;
    private TextView mTvCheckintipsCheckin;
    private LinearLayout mLlCheckedArea;
    private TextView mTvCheckincount;
    private TextView mTvCheckintipsChecked;
    private FrameLayout mFlCheckinAnimation;
    private TextView mTvCheckinAnimation;
    private LinearLayout mLlClickLogin;
    private RelativeLayout mRlMyinfoArea;
    private GridView mGvFunctionArea;
    private GridViewAdapter mAdapter;
    /**
     * Backing list for the grid. initFunctionAreaData rebuilds it in place, so mAdapter must be
     * told through notifyDataSetChanged afterwards, and onItemClick indexes it by grid position.
     */
    private List<FunctionItem> mListFunctionItems = new ArrayList<FunctionItem>();
    /**
     * Snapshot of the logged-in user, taken by loadAll and replaced by GetUserInfoAsyncTask and
     * CheckinAsyncTask. reloadUI and updateAndAddCheckInTimes read it without a null check.
     */
    private UserInfo mUserInfo;
    /**
     * Set while AsyncTaskMyRoles runs, so repeated taps on the roles entry do not start a second
     * lookup.
     */
    private boolean mIsGettingRoles;

    /**
     * Preference key storing how many guide pages have been dismissed. GUIDES_COUND is both the
     * number of guide images and the level at which the overlay is hidden.
     */
    public static final String GUIDES_CONFIG_TAG = "myzone_guide_config_tag";
    /**
     * Preference key for the one-time prompt in showBindTipsIfNeed. When the key is absent, the
     * prompt is shown.
     */
    private static final String ROLE_BIND_SHOW_TO_OTHERS_TIPS = "role_bind_show_to_other_tips";
    /**
     * Preference key that reads true until firstSubscribeCheck first runs.
     */
    private static final String FIRST_SUBSCRIBE_TAG = "isfirst_subscribe_tag";
    public static final int GUIDES_COUND = 2;
    private ViewGroup mVgGuideArea;
    private ImageView[] mIvGuides;

    /**
     * Returns the attached instance, or null when none is attached, so callers must null-check.
     */
    public static MyzoneFragment getInstance() {
        return mInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets this page's menu type while attached. onDetach resets it to UNKNOWN and removes the
        // listener, keeping registration paired with attachment.
        mMenuType = MenuType.ME;
        mInstance = this;
        BaseActivity.addReloginListener(this);
    }

    @Override
    public void onDetach() {
        mInstance = null;
        mMenuType = MenuType.UNKNOWN;
        BaseActivity.removeReloginListener(this);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_myzone, null);
        mRlInfoEdit = (RelativeLayout) view.findViewById(R.id.rl_infoedit);
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mTvNickName = (TextView) view.findViewById(R.id.tv_nickname);
        mRlAgeStarsignArea = (ViewGroup) view.findViewById(R.id.rl_age_starsign);
        mTvAge = (TextView) view.findViewById(R.id.tv_age);
        mTvStarSign = (TextView) view.findViewById(R.id.tv_starsign);
        mTvTicket = (TextView) view.findViewById(R.id.tv_ticket);
        mRlCheckinArea = (RelativeLayout) view.findViewById(R.id.rl_checkin_area);
        mTvCheckintipsCheckin = (TextView) view.findViewById(R.id.tv_checkintips_checkin);
        mLlCheckedArea = (LinearLayout) view.findViewById(R.id.ll_checked_area);
        mTvCheckincount = (TextView) view.findViewById(R.id.tv_checkincount);
        mTvCheckintipsChecked = (TextView) view.findViewById(R.id.tv_checkintips_checked);
        mFlCheckinAnimation = (FrameLayout) view.findViewById(R.id.fl_checkin_animation);
        mTvCheckinAnimation = (TextView) view.findViewById(R.id.tv_checkin_animation);
        mLlClickLogin = (LinearLayout) view.findViewById(R.id.ll_click_login);
        mRlMyinfoArea = (RelativeLayout) view.findViewById(R.id.rl_myinfo_area);
        mGvFunctionArea = (GridView) view.findViewById(R.id.gv_function_area);
        mGvFunctionArea.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Gap between the nickname text and the gender icon that reloadUI sets as the right
        // compound drawable.
        mTvNickName.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
                R.dimen.myzone_sex_icon_margin_left));

        mVgGuideArea = (ViewGroup) view.findViewById(R.id.vg_guide_area);
        // A tap anywhere on the guide area advances to the next guide page. initGuideView then
        // shows the level already stored, so a finished guide stays hidden across launches.
        mVgGuideArea.setOnClickListener(mOnGuideClick);
        initGuideView(view);

        ViewEquips.readFilesystemBuffer();
        ViewRoleFriends.readFilesystemBuffer();
        ViewRolePhoto.readFilesystemBuffer();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRlInfoEdit.setOnClickListener(mOnClickListener);
        mRlCheckinArea.setOnClickListener(mOnClickListener);
        // Splits the screen width into three columns, each one pixel narrower. For example, 1080
        // px gives 1080 / 3 - 1 = 359 px. The grid starts with the logged-out item set, and
        // loadAll rebuilds it once login state is known.
        int columnWidth = SystemContext.getInstance().getSystemMetric().widthPixels / 3 - 1;
        initFunctionAreaData(false);
        mAdapter = new GridViewAdapter();
        mGvFunctionArea.setColumnWidth(columnWidth);
        mGvFunctionArea.setAdapter(mAdapter);
        mGvFunctionArea.setOnItemClickListener(mOnItemClickListener);
    }

    private void initGuideView(View parent) {
        mIvGuides = new ImageView[GUIDES_COUND];
        for (int i = 0; i < GUIDES_COUND; ++i) {
            // Finds guide images by the resource names iv_guide_0, iv_guide_1 and so on. Adding a
            // guide page needs both a layout view with the next index and a larger GUIDES_COUND.
            mIvGuides[i] = (ImageView) parent.findViewById(getResources().getIdentifier("iv_guide_" + i, "id",
                    getActivity().getPackageName()));
        }
        showGuideLevel(getGuideLevel());
    }

    private int getGuideLevel() {
        return SystemContext.getInstance().getSettingPreferences().getInt(GUIDES_CONFIG_TAG, 0);
    }

    private void setGuideLevel(int level) {
        SystemContext.getInstance().getSettingPreferences().edit().putInt(GUIDES_CONFIG_TAG, level).commit();
    }

    /**
     * Shows only the guide image whose index equals level and hides the rest. Once level reaches
     * GUIDES_COUND, the whole area is hidden. Example: stored level 1 shows iv_guide_1; one more
     * tap stores 2, and 2 >= 2 hides the area.
     */
    private void showGuideLevel(int level) {
        if (level >= GUIDES_COUND) {
            mVgGuideArea.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < GUIDES_COUND; ++i) {
                if (level == i) {
                    mIvGuides[i].setVisibility(View.VISIBLE);
                } else {
                    mIvGuides[i].setVisibility(View.GONE);
                }
            }
        }
    }

    View.OnClickListener mOnGuideClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads, increments and persists the level before showing it, so progress through the
            // guide survives a restart part-way through.
            int guidelevel = getGuideLevel() + 1;
            setGuideLevel(guidelevel);
            showGuideLevel(guidelevel);
        }
    };

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        ((BaseActivity) getActivity()).checkIfNeedRelogin();
        showBindTipsIfNeed();
        loadAll();
    }

    @Override
    public void onRelogin() {
        loadAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        showBindTipsIfNeed();
        loadAll();
    }

    private void showBindTipsIfNeed() {
        // shown only once, the first time a logged-in user sees this page
        if (LoginInfo.getInstance().isLoginSuccess() && isFragmentSelected()) {
            // Both checks matter. onResume also calls this method, and without isFragmentSelected
            // the prompt could appear while another page is showing.
            SharedPreferences settingPreference = SystemContext.getInstance().getSettingPreferences();
            boolean needShow = settingPreference.getBoolean(ROLE_BIND_SHOW_TO_OTHERS_TIPS, true);
            if (needShow) {
                // Only the positive button gets a listener, which opens MineInfoActivity. The
                // negative button just closes the dialog.
                DialogUtils.showChoiceDialog(getActivity(), true, getString(R.string.personal_page_bind_show_others_tips_title),
                        getString(R.string.personal_page_bind_show_others_tips_content), "以后再说", "更新个人资料", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                                startActivity(intent);
                            }
                        });
                // The flag is cleared as soon as the dialog is shown, not when a button is
                // pressed, so closing it any way still keeps it from returning.
                settingPreference.edit().putBoolean(ROLE_BIND_SHOW_TO_OTHERS_TIPS, false).commit();
            }
        }
    }

    public void loadAll() {
        // Does nothing unless the fragment is resumed, since the later steps touch views and
        // resources. There are three outcomes. While the startup login runs, a waiting task polls
        // and then calls loadAll again. With no user or a failed login, the logged-out view is
        // shown. Otherwise the profile is drawn from mUserInfo.
        if (isResumed()) {
            mUserInfo = LoginInfo.getInstance().getUserInfo();
            if (SystemEnvirment.isInitLogining()) {
                new WaitLoginAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else if (mUserInfo == null || !LoginInfo.getInstance().isLoginSuccess()) {
                showLogoutView();
            } else {
                reloadUI();
            }
        }
    }

    /**
     * Holds the page behind a non-cancelable progress dialog until the startup login finishes,
     * then re-enters loadAll, which now takes one of its other two branches.
     */
    class WaitLoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mDialogWait;

        @Override
        protected void onPreExecute() {
            mDialogWait = new ProgressDialog(getActivity());
            mDialogWait.setCancelable(false);
            mDialogWait.setCanceledOnTouchOutside(false);
            mDialogWait.setMessage("正在登录...");
            mDialogWait.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls the login flag every 50 ms on the executor thread. There is no timeout, so
            // this waits as long as the login does.
            while (SystemEnvirment.isInitLogining()) {
                SystemClock.sleep(50);
            }
            UserInfo userinfo = LoginInfo.getInstance().getUserInfo();
            if (userinfo == null || !LoginInfo.getInstance().isLoginSuccess()) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mDialogWait.isShowing() && mDialogWait.isShowing()) {
                mDialogWait.dismiss();
            }
            // Calling loadAll here, rather than reloadUI, reruns the isResumed check, so nothing
            // is drawn if the user left the page while waiting.
            loadAll();
        }
    }

    /**
     * Fills the logged-in header from mUserInfo. Callers must ensure mUserInfo is non-null, as
     * loadAll and GetUserInfoAsyncTask do.
     */
    private void reloadUI() {
        showLoginView();
        // Rebuilds the grid items and refreshes the adapter before the header, so both reflect the
        // same login state.
        if (mUserInfo.getIsAllMustTodoDone()) {
            initFunctionAreaData(true);
        } else {
            initFunctionAreaData(false);
        }
        mAdapter.notifyDataSetChanged();
        // Falls back to the bundled favicon_b drawable when no avatar bitmap has been loaded.
        if (LoginInfo.getInstance().getAvatarBitmap() != null) {
            mIvAvatar.setImageBitmap(LoginInfo.getInstance().getAvatarBitmap());
        } else {
            mIvAvatar.setImageDrawable(getResources().getDrawable(R.drawable.favicon_b));
        }
        // An empty nickname, or one equal to the default placeholder nickname, shows a prompt to
        // choose a name in the muted age-text colour instead.
        if (mUserInfo.getNickname().length() < 1 || StringUtil.equals(mUserInfo.getNickname(), "天谕玩家")) {
            mTvNickName.setText("快给自己起个名字吧~");
            mTvNickName.setTextColor(getActivity().getResources().getColor(R.color.myzone_agetext_color));
        } else {
            mTvNickName.setText(mUserInfo.getNickname());
            mTvNickName.setTextColor(Color.WHITE);
        }
        // Gender codes 1, 2 and 3 pick the gender_male, gender_female and gender_secrect icons at
        // the right of the nickname. Any other value clears the icon.
        if (mUserInfo.getGender() == 1) {
            mTvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_male, 0);
        } else if (mUserInfo.getGender() == 2) {
            mTvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_female, 0);
        } else if (mUserInfo.getGender() == 3) {
            mTvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_secrect, 0);
        } else {
            mTvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The birthday string is parsed to a long. A null or empty string leaves 0, and 0 hides
        // the age and star sign row rather than passing 0 to TimeUtils.
        long birthmils = 0;
        String birthday = mUserInfo.getBirthday();
        if (birthday != null && birthday.length() > 0) {
            birthmils = Long.parseLong(birthday);
        }
        if (birthmils == 0) {
            mRlAgeStarsignArea.setVisibility(View.GONE);
        } else {
            mRlAgeStarsignArea.setVisibility(View.VISIBLE);
            mTvAge.setText(TimeUtils.getAge(birthmils) + "岁");
            mTvStarSign.setText(TimeUtils.getStarSign(birthmils));
        }

        // The points shown here are set again by updateAndAddCheckInTimes after a successful
        // check-in.
        mTvTicket.setText("谕票" + mUserInfo.getPoints() + "点");
    }

    /**
     * Shows the login prompt, hides the profile area and resets the avatar and grid. The grid
     * entries stay clickable, and onItemClick redirects to login for the entries that need it.
     */
    private void showLogoutView() {
        mLlClickLogin.setVisibility(View.VISIBLE);
        mRlMyinfoArea.setVisibility(View.GONE);
        mIvAvatar.setImageDrawable(getResources().getDrawable(R.drawable.favicon_b));
        initFunctionAreaData(false);
        mAdapter.notifyDataSetChanged();
    }

    private void showLoginView() {
        mLlClickLogin.setVisibility(View.GONE);
        mRlMyinfoArea.setVisibility(View.VISIBLE);
    }

    /**
     * Clears and refills the shared list in a fixed display order: roles, ticket, messages,
     * subscriptions, collection, offline videos, info, feedback, settings. That is nine entries,
     * or three full rows at three columns. Grid position follows this order, so reordering moves
     * entries on screen, while clicks still follow each item's id.
     */
    private void initFunctionAreaData(boolean hasAddress) {
        mListFunctionItems.clear();
        FunctionItem roles;
        roles = new FunctionItem();
        roles.id = FUNCTION_ID_MYROLES;
        roles.resid = R.drawable.myzone_roles;
        roles.desp = getString(R.string.infoitem_myroles);
        mListFunctionItems.add(roles);
        FunctionItem ticket;
        ticket = new FunctionItem();
        ticket.id = FUNCTION_ID_MYTICKET;
        ticket.resid = R.drawable.myzone_myticket;
        ticket.desp = getString(R.string.title_mineticket);
        mListFunctionItems.add(ticket);
        FunctionItem msg;
        msg = new FunctionItem();
        msg.id = FUNCTION_ID_MYMSG;
        msg.resid = R.drawable.myzone_mymsg;
        msg.desp = getString(R.string.infoitem_mymessage);
        mListFunctionItems.add(msg);
        FunctionItem subscribe;
        subscribe = new FunctionItem();
        subscribe.id = FUNCTION_ID_SUBSCRIBE;
        subscribe.resid = R.drawable.myzone_subscribe;
        subscribe.desp = getString(R.string.title_mysubscribe);
        mListFunctionItems.add(subscribe);
        FunctionItem collection;
        collection = new FunctionItem();
        collection.id = FUNCTION_ID_COLLECTION;
        collection.resid = R.drawable.myzone_collection;
        collection.desp = getString(R.string.title_mycollection);
        mListFunctionItems.add(collection);
        FunctionItem offlineVideos;
        offlineVideos = new FunctionItem();
        offlineVideos.id = FUNCTION_ID_OFFLINE_VIDEOS;
        offlineVideos.resid = R.drawable.myzone_offlinevideos;
        offlineVideos.desp = getString(R.string.title_myofflinevideos);
        mListFunctionItems.add(offlineVideos);
        FunctionItem info;
        info = new FunctionItem();
        info.id = FUNCTION_ID_MYINFO;
        info.resid = R.drawable.myzone_myinfo;
        info.desp = getString(R.string.title_mineinfo);
        mListFunctionItems.add(info);
        FunctionItem feedback;
        feedback = new FunctionItem();
        feedback.id = FUNCTION_ID_FEEDBACK;
        feedback.resid = R.drawable.myzone_feedback;
        feedback.desp = getString(R.string.title_feedback);
        mListFunctionItems.add(feedback);
        FunctionItem setting;
        setting = new FunctionItem();
        setting.id = FUNCTION_ID_SETTING;
        setting.resid = R.drawable.myzone_setting;
        setting.desp = getString(R.string.fragment_title_setting);
        mListFunctionItems.add(setting);
    }

    /**
     * Header click handler. When not logged in, every tap opens LoginActivity. When logged in, the
     * info area opens the personal page through EnterMyPageAsyncTask, and the check-in area either
     * asks for phone binding or opens the points web page.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginInfo.getInstance().isLoginSuccess()) {
                switch (v.getId()) {
                    case R.id.rl_infoedit:
                        new EnterMyPageAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                        break;
                    case R.id.rl_checkin_area:
                        // A bound phone number is required before the points page. Without one,
                        // the user is sent to GetVerCodeActivity.
                        if (!LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
                            getActivity().startActivity(new Intent(getActivity(), GetVerCodeActivity.class));
                        } else {
                            ToolboxWebActivity.show(getActivity(),
                                    Config.URL_YUPIAO_SYSTEM,
                                    "谕票系统",
                                    true,
                                    Arrays.asList(new Integer[]{2, 1, 3, 0})
                            );
                        }
                        break;
                }
            } else {
                Intent intent = new Intent(MyzoneFragment.this.getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the item by grid position, which matches because the adapter reports this
            // same list.
            FunctionItem fi = mListFunctionItems.get(position);
            // settings, offline videos and feedback are available without login
            if (fi.id == FUNCTION_ID_SETTING || fi.id == FUNCTION_ID_OFFLINE_VIDEOS || fi.id == FUNCTION_ID_FEEDBACK
                    || LoginInfo.getInstance().isLoginSuccess()) {
                // Most cases launch their screen directly. Messages, ticket, subscriptions and
                // roles first need, respectively, a main role, a bound phone, a first-visit check
                // or a role lookup.
                switch (fi.id) {
                    case FUNCTION_ID_MYINFO:
                        Intent intent = new Intent(MyzoneFragment.this.getActivity(), MineInfoActivity.class);
                        startActivity(intent);
                        break;
                    case FUNCTION_ID_ADDRESS:
                        intent = new Intent(MyzoneFragment.this.getActivity(), AddressActivity.class);
                        startActivity(intent);
                        break;
                    case FUNCTION_ID_MYMSG:
                        // Tracks the tap, then ensures a current main role exists before opening
                        // messages. If none is cached, GetMainRoleAsyncTask fetches it. Only a
                        // successful fetch opens MyMessageActivity; a failure shows a toast
                        // instead.
                        SystemContext.getInstance().trackEvent("me_msg_c");
                        if (SystemEnvirment.getCurrentMainRole() == null) {
                            new GetMainRoleAsyncTask(getActivity(), new GetMainRoleAsyncTask.OnGetMainRoleListener() {
                                @Override
                                public void onGetMainRole(boolean suc, RoleInfo ri) {
                                    if (!suc) {
                                        ToastUtil.showToast("获取主角色失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                                    } else {
                                        Intent it = new Intent(MyzoneFragment.this.getActivity(), MyMessageActivity.class);
                                        MyzoneFragment.this.startActivity(it);
                                    }
                                }
                            }).executeOnExecutor(SystemContext.getInstance().getExecutor());
                        } else {
                            Intent it = new Intent(MyzoneFragment.this.getActivity(), MyMessageActivity.class);
                            MyzoneFragment.this.startActivity(it);
                        }
                        break;
                    case FUNCTION_ID_MYTICKET:
                        SystemContext.getInstance().trackEvent("me_point_c");
                        // Unlike the header's check-in area, an unbound phone here leads to
                        // StartBindActivity rather than GetVerCodeActivity.
                        if (!LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
                            MyzoneFragment.this.startActivity(new Intent(getActivity(), StartBindActivity.class));
                        } else {
                            Intent it;
                            it = new Intent(MyzoneFragment.this.getActivity(), PointRecordActivity.class);
                            MyzoneFragment.this.getActivity().startActivity(it);
                        }
                        break;
                    case FUNCTION_ID_FEEDBACK:
                        intent = new Intent(MyzoneFragment.this.getActivity(), FeedbackActivity.class);
                        MyzoneFragment.this.startActivity(intent);
                        break;
                    case FUNCTION_ID_SETTING:
                        intent = new Intent(MyzoneFragment.this.getActivity(), SettingActivity.class);
                        MyzoneFragment.this.startActivity(intent);
                        break;
                    case FUNCTION_ID_COLLECTION:
                        SystemContext.getInstance().trackEvent("me_fav_c");
                        intent = new Intent(MyzoneFragment.this.getActivity(), MyCollectionActivity.class);
                        MyzoneFragment.this.startActivity(intent);
                        break;
                    case FUNCTION_ID_SUBSCRIBE:
                        SystemContext.getInstance().trackEvent("me_rss_c");
                        // firstSubscribeCheck opens the first-time tag screen and returns true on
                        // the first visit only. In that case MySubscribeActivity is not opened
                        // this time.
                        if (!firstSubscribeCheck()) {
                            intent = new Intent(MyzoneFragment.this.getActivity(), MySubscribeActivity.class);
                            MyzoneFragment.this.startActivity(intent);
                        }
                        break;
                    case FUNCTION_ID_OFFLINE_VIDEOS:
                        SystemContext.getInstance().trackEvent("me_video_c");
                        intent = new Intent(MyzoneFragment.this.getActivity(), OfflineVideoActivity.class);
                        MyzoneFragment.this.startActivity(intent);
                        break;
                    case FUNCTION_ID_MYROLES:
                        SystemContext.getInstance().trackEvent("me_role_c");
                        // Prevents a second role lookup while one is running.
                        // AsyncTaskMyRoles.onPostExecute resets the flag.
                        if (!mIsGettingRoles) {
                            new AsyncTaskMyRoles().executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                        break;
                }
            } else {
                // Entries other than settings, offline videos and feedback open the login screen
                // when the user is not logged in.
                Intent intent = new Intent(MyzoneFragment.this.getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * One grid entry: id selects the click behaviour, resid the icon background and desp the label
     * text.
     */
    private class FunctionItem {
        public int id;
        public int resid;
        public String desp;
    }

    /**
     * Decides which role screen to open. It asks for bound roles first and, only if there are
     * none, asks whether any roles exist. The outcome is published as a single progress value, so
     * the activity starts on the main thread while the loading dialog is still up. onPostExecute
     * then clears the busy flag and closes the dialog.
     */
    class AsyncTaskMyRoles extends AsyncTask<Void, Integer, Void> {
        private static final int LIMIT = Integer.MAX_VALUE;
        /**
         * Progress codes, published once per run from doInBackground and dispatched in
         * onProgressUpdate.
         */
        private static final int PROGRESS_NO_ROLES = 1;
        private static final int PROGRESS_NO_BIND = 2;
        private static final int PROGRESS_HAS_BIND = 3;
        private static final int PROGRESS_ERROR = 4;

        private ProgressDialog mProgressDialog;
        private List<RoleInfo> mListRoleListBind;
        private List<RoleInfo> mListRoleListAll;

        @Override
        protected void onPreExecute() {
            mIsGettingRoles = true;
            mProgressDialog = DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null result means the request failed and maps to PROGRESS_ERROR. A non-empty list
            // opens RoleActivity with that list. An empty list triggers the second query.
            mListRoleListBind = RoleService.getInstance().getRoleList(0, LIMIT, 1);
            if (mListRoleListBind == null) {
                LogUtil.e("tysitedebug", "get bind roles fail");
                publishProgress(PROGRESS_ERROR);
            } else if (mListRoleListBind.size() > 0) {
                publishProgress(PROGRESS_HAS_BIND);
            } else {
                // The second query runs only when there are no bound roles. An empty result leads
                // to NoRolesActivity; a non-empty one means roles exist but none are bound.
                mListRoleListAll = RoleService.getInstance().getRoleList(0, 1, -1);
                if (mListRoleListAll == null) {
                    LogUtil.e("tysitedebug", "get all roles fail");
                    publishProgress(PROGRESS_ERROR);
                } else {
                    if (mListRoleListAll.size() == 0) {
                        publishProgress(PROGRESS_NO_ROLES);
                    } else {
                        publishProgress(PROGRESS_NO_BIND);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            if (progress == PROGRESS_NO_ROLES) {
                Intent intent = new Intent(getActivity(), NoRolesActivity.class);
                startActivity(intent);
            } else if (progress == PROGRESS_NO_BIND) {
                Intent intent = new Intent(getActivity(), NoBindRolesActivity.class);
                startActivity(intent);
            } else if (progress == PROGRESS_HAS_BIND) {
                Intent intent = new Intent(getActivity(), RoleActivity.class);
                // The bound list travels as a Serializable extra, so the List returned by
                // RoleService must implement Serializable or this cast throws ClassCastException.
                intent.putExtra("tag_role_list", (Serializable) mListRoleListBind);
                startActivity(intent);
            } else if (progress == PROGRESS_ERROR) {
                // On error, a network check chooses between the network error message and the
                // role-info error message.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                            Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(SystemContext.getInstance().getContext()
                            .getString(R.string.role_get_roleinfo_error), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            mIsGettingRoles = false;
            DialogUtils.dismissDialog(mProgressDialog);
        }
    }

    /**
     * Refetches the user profile from the server. A null result, including one caused by an
     * exception that is only printed, leaves the UI unchanged. Otherwise the new profile replaces
     * mUserInfo and LoginInfo, and the header is redrawn.
     */
    class GetUserInfoAsyncTask extends AsyncTask<Void, Void, UserInfo> {
        private boolean mShowDialog;

        public GetUserInfoAsyncTask(boolean bShowDialog) {
            mShowDialog = bShowDialog;
        }

        @Override
        protected void onPreExecute() {
            // Closes whatever the shared fragment dialog is showing before it is reused.
            // Exceptions from dismissing are swallowed.
            try {
                dismissProgressDialog();
            } catch (Exception e) {
            }
            if (mShowDialog) {
                showProgressDialog("正在获取个人信息...");
            }
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            UserInfo userinfo = null;
            try {
                userinfo = MineInfoService.getUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return userinfo;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            try {
                if (mShowDialog) {
                    dismissProgressDialog();
                }
            } catch (Exception e) {
            }
            if (result != null) {
                mUserInfo = result;
                // keep the password of the current login
                if (LoginInfo.getInstance().getUserInfo() != null
                        && LoginInfo.getInstance().getUserInfo().getPassword() != null) {
                    mUserInfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
                }
                // Stored back into LoginInfo so other code reading LoginInfo gets the refreshed
                // profile, then drawn with reloadUI.
                LoginInfo.getInstance().setUserInfo(mUserInfo);
                reloadUI();
            }
        }
    }

    /**
     * Opens the personal page. doInBackground returns null only when there is no network.
     * Otherwise it returns a pair. The role list is fetched only when no main role was cached, and
     * the page info only when a main role is known. onPostExecute uses mCurrentMainRole to decide
     * which half applies.
     */
    class EnterMyPageAsyncTask extends AsyncTask<Void, Void, TwoTuple<List<RoleInfo>, PersonalPageInfo>> {
        private RoleInfo mCurrentMainRole;
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(getActivity(), "", "正在获取...");
            // Read on the main thread before the work starts. doInBackground may replace it after
            // fetching roles.
            mCurrentMainRole = SystemEnvirment.getCurrentMainRole();
        }

        @Override
        protected TwoTuple<List<RoleInfo>, PersonalPageInfo> doInBackground(Void... params) {
            List<RoleInfo> listBindRoles = null;
            PersonalPageInfo ppi = null;
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                return null;
            }
            if (mCurrentMainRole == null) {
                // The current main role is read again after the role list is fetched. If it is now
                // set, the personal page is fetched in the same run.
                listBindRoles = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
                mCurrentMainRole = SystemEnvirment.getCurrentMainRole();
            }
            if (mCurrentMainRole != null) {
                // The main role's gbId is passed as both arguments.
                ppi = GoudaService.getInstance().getPersonalPageInfo(mCurrentMainRole.getGbId(),
                        mCurrentMainRole.getGbId());
            }

            return Tuple.tuple(listBindRoles, ppi);
        }

        @Override
        protected void onPostExecute(final TwoTuple<List<RoleInfo>, PersonalPageInfo> result) {
            // Dismissed first, so every outcome below, including the early returns, closes the
            // dialog.
            mProgressDialog.dismiss();
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                return;
            }
            // With a main role, a missing page shows an error toast; otherwise
            // PersonalPageActivity receives the page info and the gbId. Without one, a null list
            // is an error and an empty list opens NoRolesActivity. A list with no role of bind
            // status 1 or 2 opens NoBindRolesActivity. Any other list gets a dialog offering
            // ManagerRolesActivity.
            if (mCurrentMainRole != null) {
                if (result.second == null) {
                    ToastUtil.showToast("获取个人主页失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(getActivity(), PersonalPageActivity.class);
                intent.putExtra("personal_page_info_tag", result.second);
                intent.putExtra("from_gbid_tag", mCurrentMainRole.getGbId());
                getActivity().startActivity(intent);
            } else {
                if (result.first == null) {
                    ToastUtil.showToast("获取角色信息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                } else if (result.first.size() == 0) {
                    Intent intent = new Intent(getActivity(), NoRolesActivity.class);
                    startActivity(intent);
                } else {
                    if (!hasBindRoles(result.first)) {
                        Intent intent = new Intent(getActivity(), NoBindRolesActivity.class);
                        startActivity(intent);
                    } else {
                        DialogUtils.showChoiceDialog(getActivity(),
                                false,
                                "",
                                getString(R.string.user_homepage_no_bind_roles),
                                getString(R.string.cancel),
                                "设置主角色",
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), ManagerRolesActivity.class);
                                        intent.putExtra("start_from", 3);
                                        intent.putExtra("tag_role_list", (Serializable) result.first);
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                }
            }
        }
    }

    /**
     * Performs a check-in, then refreshes the profile. resCode 0 is treated as success. Code 2001
     * shows an already-checked-in toast and refetches the profile, 2010 shows an info dialog with
     * tips_taskundo, and other codes show the server's reason.
     */
    class CheckinAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dismissProgressDialog();
            showProgressDialog("正在签到...");
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // A null result means the request failed; onPostExecute reports it.
            HttpResult result = MineInfoService.checkIn();
            if (result != null) {
                if (result.resCode == 0) {
                    // On success, the freshly fetched profile replaces mUserInfo, keeping the
                    // current password. If that refetch returns null, the local copy is updated
                    // instead.
                    UserInfo userinfo = MineInfoService.getUserInfo();
                    if (userinfo != null) {
                        // keep the password of the current login
                        if (LoginInfo.getInstance().getUserInfo() != null
                                && LoginInfo.getInstance().getUserInfo().getPassword() != null) {
                            userinfo.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
                        }
                        LoginInfo.getInstance().setUserInfo(userinfo);
                        mUserInfo = userinfo;
                    } else {
                        // Local estimate used when the profile refetch fails. It marks today as
                        // checked in, adds one to the total and to the streak, and adds 15 points
                        // when the new streak is a multiple of 7, otherwise 5. Example: streak 6
                        // becomes 7, and 7 % 7 == 0, so +15; streak 7 becomes 8, so +5.
                        mUserInfo.setIsCheckinToday(true);
                        mUserInfo.setTotalSigninDays(mUserInfo.getTotalSigninDays() + 1);
                        mUserInfo.setContinuousSigninDays(mUserInfo.getContinuousSigninDays() + 1);
                        if (mUserInfo.getContinuousSigninDays() % 7 == 0) {
                            mUserInfo.setPoints(mUserInfo.getPoints() + 15);
                        } else {
                            mUserInfo.setPoints(mUserInfo.getPoints() + 5);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == null) {
                String reason;
                if (!HttpUpDownUtil.isNetworkAvailable(getActivity())) {
                    reason = getString(R.string.error_network);
                } else {
                    reason = "未知错误！";
                }
                ToastUtil.showToast(reason, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else if (result.resCode == 0) {
                // Only success updates the streak text and plays the points animation.
                updateAndAddCheckInTimes();
            } else if (result.resCode == 2001) {
                ToastUtil.showToast("您今天已经签到过了哦！", Gravity.CENTER, Toast.LENGTH_SHORT);
                new GetUserInfoAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else if (result.resCode == 2010) {
                String reason = getString(R.string.tips_taskundo);
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.tips))
                        .setMessage(reason)
                        .setPositiveButton(getString(R.string.iknow),
                                null
                        ).create().show();
            } else {
                // The empty-string prefix turns a null reason into the text "null" rather than
                // throwing.
                ToastUtil.showToast("" + result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Adapter over mListFunctionItems. It keeps no data of its own, so every change to the list
     * needs notifyDataSetChanged.
     */
    class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListFunctionItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListFunctionItems.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank entries with FUNCTION_ID_UNKNOWN are drawn but cannot be clicked.
            FunctionItem fi = mListFunctionItems.get(position);
            return fi.id != FUNCTION_ID_UNKNOWN;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView;
            // Reuses the recycled cell when one is given. Because cells are reused, every field,
            // including the unread flag, is reset below for each position.
            if (convertView == null) {
                retView = LayoutInflater.from(getActivity()).inflate(R.layout.view_myzone_function_item, null);
            } else {
                retView = convertView;
            }
            ImageView image = (ImageView) retView.findViewById(R.id.iv_icon);
            TextView text = (TextView) retView.findViewById(R.id.tv_name);
            ImageView ivUnreadflag = (ImageView) retView.findViewById(R.id.iv_unreadflag);
            // Starts hidden, so a recycled cell that showed a flag does not keep it.
            ivUnreadflag.setVisibility(View.INVISIBLE);
            if (mListFunctionItems.get(position).id != FUNCTION_ID_UNKNOWN) {
                image.setBackgroundResource(mListFunctionItems.get(position).resid);
                text.setText(mListFunctionItems.get(position).desp);
            } else {
                image.setBackgroundResource(R.drawable.default_background_selector);
                text.setText("");
            }
            // The unread check uses the current main role's gbId, or an empty string when there is
            // no main role.
            RoleInfo currentMainRole = SystemEnvirment.getCurrentMainRole();
            String s = currentMainRole == null ? "" : currentMainRole.getGbId();
            // Messages show the flag when logged in and the general or the gbId-specific message
            // state is not newest.
            if (mListFunctionItems.get(position).id == FUNCTION_ID_MYMSG
                    && LoginInfo.getInstance().isLoginSuccess()
                    && !(TianyuConfig.getIsNewestMsg() && TianyuConfig.isNewestGoudaMessage(s))) {
                ivUnreadflag.setVisibility(View.VISIBLE);
            }
            // Subscriptions show the flag only when logged in and not newest. Offline videos show
            // it regardless of login unless both of their states are newest.
            if (mListFunctionItems.get(position).id == FUNCTION_ID_SUBSCRIBE
                    && LoginInfo.getInstance().isLoginSuccess() && !TianyuConfig.getMysubscribeIsNewest()) {
                ivUnreadflag.setVisibility(View.VISIBLE);
            }

            if (mListFunctionItems.get(position).id == FUNCTION_ID_OFFLINE_VIDEOS
                    && !(TianyuConfig.getOfflineVideoCGIsNewest() && TianyuConfig.getOfflineVideoStragegyIsNewest())) {
                ivUnreadflag.setVisibility(View.VISIBLE);
            }

            // A fixed row height from resources is applied on every call. Cells inflated with a
            // null parent get no layout params from their XML root.
            int height = getResources().getDimensionPixelSize(R.dimen.myzone_function_item_height);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            retView.setLayoutParams(lp);

            return retView;
        }
    }

    /**
     * Updates the streak count and the tip line after a successful check-in. When the streak
     * modulo 7 is 6, the tip announces the extra reward for the next day; otherwise it shows the
     * total days. Example: streak 13 gives 13 % 7 == 6 and the reward tip. Streak 14 gives 0 and
     * animates +15, matching the points in the local estimate.
     */
    private void updateAndAddCheckInTimes() {
        mTvCheckincount.setText("" + mUserInfo.getContinuousSigninDays());
        if (mUserInfo.getContinuousSigninDays() % 7 == 6) {
            mTvCheckintipsChecked.setText("再连续签1天，即可获10点的额外奖励哦~");
        } else {
            mTvCheckintipsChecked.setText("共签到" + mUserInfo.getTotalSigninDays() + "天");
        }
        if (mUserInfo.getContinuousSigninDays() % 7 == 0) {
            startCheckinAnimation(15);
        } else {
            startCheckinAnimation(5);
        }
        mTvTicket.setText("谕票" + mUserInfo.getPoints() + "点");
    }

    /**
     * Floats the "+N" label 70 px up while fading it out, both over 2 s. The parameter is the
     * number of points shown.
     */
    private void startCheckinAnimation(int checkinTimes) {
        mTvCheckinAnimation.setText("+" + checkinTimes);
        mFlCheckinAnimation.setVisibility(View.VISIBLE);
        mFlCheckinAnimation.bringToFront();
        ObjectAnimator obaMove = ObjectAnimator.ofFloat(mFlCheckinAnimation, View.TRANSLATION_Y, 0, -70);
        ObjectAnimator obaAlpha = ObjectAnimator.ofFloat(mFlCheckinAnimation, View.ALPHA, 1, 0);
        obaMove.setDuration(2000);
        obaAlpha.setDuration(2000);
        AnimatorSet obs = new AnimatorSet();
        obs.playTogether(obaMove, obaAlpha);
        obs.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the translation and hides the label when the animation ends, so the next
                // check-in starts from the original position.
                mFlCheckinAnimation.setTranslationY(0);
                mFlCheckinAnimation.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        obs.start();
    }

    /**
     * Returns true at the first role with bind status 1 or 2, and false for an empty list or when
     * no role matches.
     */
    private boolean hasBindRoles(List<RoleInfo> listRoles) {
        boolean suc = true;
        for (RoleInfo roleInfo : listRoles) {
            if (roleInfo.getBindstatus() == 1
                    || roleInfo.getBindstatus() == 2) {
                return suc;
            }
        }
        suc = false;
        return suc;
    }

    /**
     * Any message, whatever its content, reloads the whole page through loadAll, which also
     * refreshes the grid and its unread flags.
     */
    public Handler mhandlerUnreadflagchange = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadAll();
        }
    };

    /**
     * Opens FirstTagSubscribeActivity only while the stored flag is true. The flag is written
     * false on every call, so the method returns true once until the preference is cleared.
     */
    private boolean firstSubscribeCheck() {
        boolean isfirst = SystemContext.getInstance().getSettingPreferences().getBoolean(FIRST_SUBSCRIBE_TAG, true);
        if (isfirst) {
            Intent it = new Intent(MyzoneFragment.this.getActivity(), FirstTagSubscribeActivity.class);
            MyzoneFragment.this.getActivity().startActivity(it);
        }
        SystemContext.getInstance().getSettingPreferences().edit().putBoolean(FIRST_SUBSCRIBE_TAG, false).commit();
        return isfirst;
    }

    /**
     * Dialog shared by GetUserInfoAsyncTask and CheckinAsyncTask. It is created once and reused,
     * so a new message replaces the old one rather than stacking dialogs.
     */
    ProgressDialog mProgressDialog;

    /**
     * Creates the dialog lazily on first use and makes it non-cancelable on every call.
     */
    private void showProgressDialog(String info) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(info);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
