/*
 * Renders one user's personal page, made of app profile, game role card, rank line, image
 * galleries, title cards, signature, birthplace and voice clip, all from the PersonalPageInfo
 * carried in the launching intent. onCreate reads the extras and the main role, initView binds
 * views and listeners, and refreshAllView then fills every section from mPersonalPageInfo. Clicks
 * open other screens or start background tasks, and those tasks write their results back into
 * mPersonalPageInfo before calling refreshAllView again. Voice playback runs from
 * DownloadAndPlayAsyncTask to startPlay, which drives mPlayer and a Timer-fed handler animation,
 * and stopPlay tears both down.
 */
package com.netease.pangu.tysite.view.activity.myinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LeaveMsgInfo;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.PersonalPageInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.VoiceInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.po.tuple.ThreeTuple;
import com.netease.pangu.tysite.service.http.AudioInfoService;
import com.netease.pangu.tysite.service.http.GoudaService;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.EventChronicleActivity;
import com.netease.pangu.tysite.view.activity.SendGoudaMessageActivity;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.leavemsg.LeaveMessageBoardActivity;
import com.netease.pangu.tysite.view.activity.role.ManagerRolesActivity;
import com.netease.pangu.tysite.view.activity.role.RoleActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.activity.yukashow.YukaShowUrsDetailActivity;
import com.netease.pangu.tysite.view.widget.CommonPopupListView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the page itself, the class exposes static readers of the cached message-board data and a
 * public static task that opens the message board from any BaseActivity.
 */
public class PersonalPageActivity extends BaseActivity {
    /**
     * Values of the NEW_START_FROM_TAG extra, read only in onNewIntent; when the extra is absent
     * the default value 1 is used.
     */
    public static final int NEW_START_FROM_DEFAULT = 1;             // 无其他start方式
    public static final int NEW_START_FROM_SEND_GOUDA_MSG = 2;      // 从偶遇-send gouda message
    public static final int NEW_START_FROM_GOUDA_PROCESS = 3;       // 从偶遇-刷新主角色

    /**
     * Intent extra keys; the page info and source role extras are read in onCreate, and
     * LEAVE_MSG_COUNT_TAG is read from the message board's result intent.
     */
    public static final String PERSONAL_PAGE_INFO_TAG = "personal_page_info_tag";
    public static final String NEW_START_FROM_TAG = "new_start_from_tag";
    public static final String FROM_GBID_TAG = "from_gbid_tag";
    public static final String FROM_GBID_GENDER_TAG = "from_gbid_gender_tag";
    public static final String FROM_GBID_SERVER_TAG = "from_gbid_server_tag";
    public static final String LEAVE_MSG_COUNT_TAG = "leave_msg_count_tag";

    /**
     * Request codes matched in onActivityResult; REQUEST_CODE_MSG_BOARD is also passed by the
     * static message-board task, so the result comes back to whichever activity started it.
     */
    private static final int REQUEST_CODE_EDIT_MINE_INFO = 10;
    private static final int REQUEST_CODE_MSG_BOARD = 11;

    /**
     * Width and height in pixels requested for every thumbnail in the three image galleries.
     */
    public static final int THUMBNAIL_SIZE = 200;

    /**
     * Rank type indices; their order matches the two popup items built in initPopupWindow and the
     * type values 0 and 1 tested in hasRankInfo.
     */
    private static final int RANK_TYPE_INDEX_GLOBAL = 0;
    private static final int RANK_TYPE_INDEX_ARENA = 1;

    /**
     * Initial delay and period, in milliseconds, of the voice animation timer, so one three-frame
     * cycle takes 3 × 350 = 1050 ms.
     */
    private static final int ANIMATION_INTEGER = 350;
    /**
     * Bundle key under which mMainRole survives activity recreation.
     */
    private static final String SAVE_MAIN_ROLE_INFO = "save_main_role_Info";

    /**
     * Slots per gallery; views are looked up by ids ending in 0, 1 and 2, and longer image lists
     * are cut to this count when displayed.
     */
    private static final int MAX_IMAGE_COUNT = 3;

    /**
     * Role the current user would act as; null means no main role is known, which sends a gouda
     * click either to login or to GetRoleAndTipsAsyncTask.
     */
    private RoleInfo mMainRole;
    /**
     * Model behind every section; it is mutated by onActivityResult, onNewIntent and the voice
     * task, and replaced wholesale by RefreshViewAndIntentAsyncTask.
     */
    private PersonalPageInfo mPersonalPageInfo;
    /**
     * Role id taken from the intent; when not blank it is used as the sender in handleOnGoudaClick
     * instead of mMainRole, together with the gender and server extras below.
     */
    private String mFromGbid;
    private int mFromRoleGender;
    private String mFromRoleServer;
    private ViewGroup vgPersonCards;

    /**
     * Audio cache keyed by the voice URL; getAsFile writes the cached bytes to
     * RECORD_TMP_PATH/AUDIO_TMP_NAME for MediaPlayer.
     */
    private ACache mCache;
    /**
     * True from DownloadAndPlayAsyncTask.onPreExecute until its onPostExecute, so repeated taps on
     * the voice area do not start a second download.
     */
    private boolean mIsDownloadingVoice;
    private String RECORD_TMP_PATH;
    private String AUDIO_TMP_NAME;
    /**
     * Non-null only while a clip is playing; startPlay does nothing while it is set, and stopPlay
     * clears it.
     */
    MediaPlayer mPlayer;
    /**
     * Animation tick counter; its value modulo 3 selects which voice-wave icons are visible.
     */
    int mTicker;
    /**
     * Non-null only while the voice animation runs; startPlayAnimation and stopPlayAnimation test
     * it to avoid a second timer or a second cancel.
     */
    Timer mTimer;

    // region view components
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvEdit;
    private ViewGroup mVgDistanceArea;
    private ViewGroup mVgNoDistanceArea;
    private ImageView mIvAppAvatar;
    private ImageView mIvAppSex;
    private TextView mTvAge;
    private TextView mTvDistance;
    private ImageView mIvMargin;
    private ViewGroup mVgGouda;
    private ViewGroup mVgLeaveMsg;
    private TextView mTvLeaveMsg;
    private ViewGroup mVgRoleArea;
    private ImageView mIvGameAvatar;
    private TextView mTvRoleName;
    private ImageView mIvMainRole;
    private ImageView mIvJieqi;
    private ImageView mIvShimen;
    private ImageView mIvGameFriend;
    private TextView mTvRoleBasicInfo;
    private ImageView mIvOffline;
    private ImageView mIvOnline;
    private ViewGroup mVgRankArea;
    private ViewGroup mVgRankSwitch;
    private TextView mTvRankType;
    private TextView mTvRankInfo;
    private ImageView mIvZhuanfangEnter;
    private ImageView mIvRankSelectIcon;
    private ViewGroup mVgCardArea;
    private ImageView mIvMarginCard;
    private ImageView mIvCardStudent;
    private ImageView mIvCardYushiMengmei;
    private ImageView mIvCardYuncuiMengzhu;

    private ViewGroup mVgBottomHasInfoArea;
    private ViewGroup mVgEventChronicle;
    private ViewGroup mVgYuBaShuo;

    private ViewGroup mVgBottomNoInfoArea;
    private ViewGroup mVgYukaArea;
    private ViewGroup mVgSignArea;
    private ViewGroup mVgBirthLandArea;
    private ViewGroup mVgMengmeiArea;
    private ViewGroup mVgNielianArea;
    private ImageView mIvMarginYuka;
    private ImageView mIvMarginYuBaShuo;
    private ImageView mIvMarginEventChronicle;
    private ImageView mIvMarginSign;
    private ImageView mIvMarginBirthLand;
    private ImageView mIvMarginMengmei;
    private ImageView mIvMarginNielian;

    ImageView mIvVoiceReviewing;
    ImageView mIvVoiceRunning1;
    ImageView mIvVoiceRunning2;

    private TextView mTvSign;
    private TextView mTvBirthLand;
    private TextView mTvEventChronicleContent;
    private TextView mTvEventChronicleTime;
    private TextView mTvYuBaShuoComment;
    private TextView mTvYuBaShuoTitle;

    ViewGroup mVgVoiceArea;
    TextView mTvVoiceDuration;

    /**
     * Each array holds MAX_IMAGE_COUNT image views, filled in initView and indexed by image
     * position in refreshAllView.
     */
    private ImageView[] mIvYukaImages;
    private ImageView[] mIvMengmeiImages;
    private ImageView[] mIvNielianImages;

    /**
     * Popup for switching rank type; mRankTypeIndex is the type currently shown and is passed to
     * the popup so it can mark that item.
     */
    private CommonPopupListView mPopupRank;
    private int mRankTypeIndex = 0;
    // endregion

    // region override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_homepage);
        UIUtil.setStatusBarColor(this, getResources().getColor(R.color.common_text_black_color));
        // The gender extra defaults to 0 when missing; the other extras stay null if absent.
        mPersonalPageInfo = (PersonalPageInfo) getIntent().getSerializableExtra(PERSONAL_PAGE_INFO_TAG);
        mFromGbid = getIntent().getStringExtra(FROM_GBID_TAG);
        mFromRoleGender = getIntent().getIntExtra(FROM_GBID_GENDER_TAG, 0);
        mFromRoleServer = getIntent().getStringExtra(FROM_GBID_SERVER_TAG);

        // After recreation the saved role is restored, so the page keeps the role it had; a fresh
        // start takes the current global main role.
        if (savedInstanceState != null) {
            mMainRole = (RoleInfo) savedInstanceState.getSerializable(SAVE_MAIN_ROLE_INFO);
        } else {
            mMainRole = SystemEnvirment.getCurrentMainRole();
        }

        // These paths must be set before any DownloadAndPlayAsyncTask runs, since its onPreExecute
        // passes them to the cache.
        RECORD_TMP_PATH = this.getFilesDir().getAbsolutePath() + "/record";
        AUDIO_TMP_NAME = "audio_tmp.amr";
        mCache = SystemContext.getInstance().getAudioCache();
        // initView runs last because it ends with refreshAllView, which dereferences
        // mPersonalPageInfo and the fields set above.
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVE_MAIN_ROLE_INFO, mMainRole);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops any playing clip; stopPlay is a no-op when nothing plays.
        stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The voice record is fetched again on each resume, so an updated or newly approved clip
        // shows up after returning to the page.
        new GetAudioRecordAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }
    // endregion

    // region onActivityResult
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when this running instance receives a new intent; the start mode decides whether to
        // patch state, refetch it, or load a different page.
        int newStartFrom = intent.getIntExtra(NEW_START_FROM_TAG, NEW_START_FROM_DEFAULT);
        if (newStartFrom == NEW_START_FROM_SEND_GOUDA_MSG) {
            // After a message has been sent from this page, further gouda is blocked locally
            // without a server round trip.
            mPersonalPageInfo.setCanSeduce(false);
            setViewGroupEnable(mVgGouda, false);
        } else if (newStartFrom == NEW_START_FROM_GOUDA_PROCESS) {
            // The gouda flow may have changed the main role, so the page info is fetched again
            // relative to the new role.
            new RefreshViewAndIntentAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else {
            // Any other start shows a different page: the intent is replaced so later getIntent
            // calls see the new extras, then every view is bound and refreshed again.
            setIntent(intent);
            mPersonalPageInfo = (PersonalPageInfo) getIntent().getSerializableExtra(PERSONAL_PAGE_INFO_TAG);
            mFromGbid = getIntent().getStringExtra(FROM_GBID_TAG);
            mMainRole = SystemEnvirment.getCurrentMainRole();
            initView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; super is still called afterwards.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_MINE_INFO) {
                // The edit screen updates the logged-in user's info, which is copied into the page
                // model before redrawing.
                UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
                mPersonalPageInfo.setUserInfo(userInfo);
                refreshAllView();
            } else if (requestCode == REQUEST_CODE_MSG_BOARD) {
                // The board reports its message count; with no extra the count becomes 0 and the
                // leave-message label falls back to its plain title.
                int msgCount = data.getIntExtra(LEAVE_MSG_COUNT_TAG, 0);
                mPersonalPageInfo.setMsgCount(msgCount);
                refreshAllView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener serves every clickable view registered in initView and dispatches on the view
     * id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    PersonalPageActivity.this.finish();
                    break;
                case R.id.tv_edit:
                    Intent intent = new Intent(PersonalPageActivity.this, MineInfoActivity.class);
                    intent.putExtra("start_from_tag", 2);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_MINE_INFO);
                    break;
                case R.id.vg_voice_area: {
                    SystemContext.getInstance().trackEvent("home_voice_c");
                    // mIsDownloadingVoice drops taps while a download or cache read is still in
                    // progress.
                    if (!mIsDownloadingVoice)
                        new DownloadAndPlayAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                }
                case R.id.vg_role_area: {
                    SystemContext.getInstance().trackEvent("home_role_c");
                    // urs stays null when nobody is logged in.
                    String urs = null;
                    if(LoginInfo.getInstance().isLoginSuccess()) {
                        urs = LoginInfo.getInstance().getUserInfo().getUserId();
                    }

                    // The role screen gets a one-element list holding the page's role, and is
                    // flagged as the viewer's own role only when the logged-in user id matches the
                    // page user id.
                    ArrayList<RoleInfo> list = new ArrayList<>();
                    list.add(mPersonalPageInfo.getRoleInfo());

                    intent =
                        new Intent(PersonalPageActivity.this, RoleActivity.class);
                    intent.putExtra("tag_role_list", list);
                    intent.putExtra("tag_show_mode", 2);
                    if(StringUtil.equals(urs, mPersonalPageInfo.getUserInfo().getUserId())) {
                        intent.putExtra("tag_is_myrole", true);
                    }
                    startActivity(intent);
                    break;
                }
                case R.id.vg_role_rank_area: {
                    // The rank area opens an article only for a positive news id, the same
                    // condition under which showRankInfo shows the entry arrow.
                    if (mPersonalPageInfo.getRoleInfo().getNewsId() >0) {

                        NewsWebActivity.show(PersonalPageActivity.this, mPersonalPageInfo.getRoleInfo().getNewsId(),false);
                    }
                    break;
                }
                case R.id.vg_event_chronicle_area: {
                    SystemContext.getInstance().trackEvent("home_big_c");
                    // When the page role has the same gbid as the viewer's main role, the
                    // chronicle is opened by the main role's id and name; otherwise the page role
                    // itself is passed.
                    RoleInfo role = mPersonalPageInfo.getRoleInfo();

                    if (role != null) {
                        if (mMainRole != null && TextUtils.equals(mMainRole.getGbId(), role.getGbId())) {
                            EventChronicleActivity.start(v.getContext(), mMainRole.getGbId(),
                                                         mMainRole.getPlayerName());
                        } else {
                            EventChronicleActivity.start(v.getContext(), role);
                        }
                    }

                    break;
                }
                case R.id.vg_mengmei_area: {
                    SystemContext.getInstance().trackEvent("home_cuteshow_c");
                    intent = new Intent(PersonalPageActivity.this, MengmeiPhotoActivity.class);
                    intent.putExtra("tag_photo_list",
                                    (Serializable) mPersonalPageInfo.getListGirlGod());
                    startActivity(intent);
                    break;
                }
                case R.id.vg_nielian_area: {
                    SystemContext.getInstance().trackEvent("home_avatar_c");
                    // Viewing this section requires login; otherwise the login screen opens and
                    // nothing else happens.
                    if(!LoginInfo.getInstance().isLoginSuccess()) {
                        intent = new Intent(PersonalPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    }
                    // The page user's id is appended as the userId query parameter of the web
                    // page.
                    String webUrl = "https://hd.portal.example/avatar/m/me?userId="
                                    + mPersonalPageInfo.getUserInfo().getUserId();
                    ToolboxWebActivity.show(PersonalPageActivity.this, webUrl, "捏脸秀", true,
                                            new ArrayList(), false);
                    break;
                }
                case R.id.vg_yuka_area: {
                    SystemContext.getInstance().trackEvent("home_yukashow_c");
                    intent = new Intent(PersonalPageActivity.this, YukaShowUrsDetailActivity.class);
                    intent.putExtra("tag_yuka_show_nickname",
                                    mPersonalPageInfo.getUserInfo().getNickname());
                    intent.putExtra("tag_yuka_show_urs",
                                    mPersonalPageInfo.getUserInfo().getUserId());
                    startActivity(intent);
                    break;
                }
                case R.id.vg_gouda:
                    SystemContext.getInstance().trackEvent("home_hello_c");
                    // Gouda on one's own page is refused with a toast; all other cases go to
                    // handleOnGoudaClick.
                    if (isSelf()) {
                        ToastUtil.showToast("不能撩自己哦~", Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else
                        handleOnGoudaClick();
                    break;
                case R.id.vg_leave_msg:
                    SystemContext.getInstance().trackEvent("home_chat_c");
                    // Login is required first; the task then resolves the viewer's main role and
                    // opens the board of the page role (lookMainRole is false).
                    if(!LoginInfo.getInstance().isLoginSuccess()) {
                        intent = new Intent(PersonalPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    }
                    new GetMainRoleAndOpenMessageBoardAsyncTask(PersonalPageActivity.this, mPersonalPageInfo.getRoleInfo(),
                            false, mPersonalPageInfo.getUserInfo()).executeOnExecutor(SystemContext.getInstance()
                                                                                            .getExecutor());
                    break;
                case R.id.iv_card_student:{
                    SystemContext.getInstance().trackEvent("home_id_c");
                    String url = "https://www.portal.example/app/tips/xueshengka.html";
                    ToolboxWebActivity.show(PersonalPageActivity.this, url,
                                            getString(R.string.title_get_student_card), true, null, false);
                    break;
                }
                // Both titles share one explanation page.
                case R.id.iv_card_yushi_mengmei:
                case R.id.iv_card_yuncui_mengzhu:{
                    SystemContext.getInstance().trackEvent("home_id_c");
                    String url = "https://www.portal.example/news/app/2016/10/24/19643_649796.html";
                    ToolboxWebActivity.show(PersonalPageActivity.this, url, "「萌妹团」第二季称号说明", true, null,
                                            false);
                    break;
                }
                case R.id.vg_rankswitch: {
                    // 同时有战神榜和竞技榜时，才需要切换，否则不需要
                    if(hasRankInfo(RANK_TYPE_INDEX_GLOBAL)
                        && hasRankInfo(RANK_TYPE_INDEX_ARENA)) {
                        // The popup is anchored to the rank area and receives the current index so
                        // it can mark the shown type.
                        mPopupRank.show(mVgRankArea, mRankTypeIndex);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Compares the page user's id with the logged-in user's id; selfUrs stays null when logged out
     * or when no user info exists. refreshAllView calls this several times per redraw.
     */
    private boolean isSelf() {
        String selfUrs = null;
        if (LoginInfo.getInstance().isLoginSuccess()) {
            UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
            if (userInfo != null) {
                selfUrs = userInfo.getUserId();
            }
        }
        return StringUtil.equals(mPersonalPageInfo.getUserInfo().getUserId(), selfUrs);
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    // endregion

    // region init
    private void initView() {
        // Looks up every view, wires click listeners, sizes the galleries and then redraws;
        // onNewIntent calls it again for a new page.
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);

        mIvAppAvatar = (ImageView) findViewById(R.id.iv_app_avatar);
        mVgDistanceArea = (ViewGroup) findViewById(R.id.vg_distance_area);
        mVgNoDistanceArea = (ViewGroup) findViewById(R.id.vg_no_distance_area);
        mIvAppSex = (ImageView) findViewById(R.id.iv_app_sex);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mIvMargin = (ImageView) findViewById(R.id.iv_margin);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mVgGouda = (ViewGroup) findViewById(R.id.vg_gouda);
        mVgLeaveMsg = (ViewGroup) findViewById(R.id.vg_leave_msg);
        mVgRoleArea = (ViewGroup) findViewById(R.id.vg_role_area);

        mIvGameAvatar = (ImageView) findViewById(R.id.iv_game_avatar);
        mTvRoleName = (TextView) findViewById(R.id.tv_role_name);
        mIvMainRole = (ImageView) findViewById(R.id.iv_main_role);
        mIvJieqi = (ImageView) findViewById(R.id.iv_jieqi);
        mIvShimen = (ImageView) findViewById(R.id.iv_shimen);
        mIvGameFriend = (ImageView) findViewById(R.id.iv_game_friend);
        mTvRoleBasicInfo = (TextView) findViewById(R.id.tv_role_basicinfo);
        mIvOffline = (ImageView) findViewById(R.id.iv_offline);
        mIvOnline = (ImageView) findViewById(R.id.iv_online);
        mVgRankArea = (ViewGroup) findViewById(R.id.vg_role_rank_area);
        mVgRankSwitch = (ViewGroup) findViewById(R.id.vg_rankswitch);
        mTvRankType = (TextView) findViewById(R.id.tv_ranktype);
        mTvRankInfo = (TextView) findViewById(R.id.tv_rank_info);
        mIvZhuanfangEnter = (ImageView) findViewById(R.id.iv_zhuanfang_enter);
        mIvRankSelectIcon = (ImageView) findViewById(R.id.iv_rank_select_icon);
        // The rank area gets its pressed-state background here rather than in the layout.
        mVgRankArea.setBackgroundResource(R.drawable.personalpage_role_click_background);

        vgPersonCards = (ViewGroup) findViewById(R.id.vg_person_cards);
        mVgCardArea = (ViewGroup) findViewById(R.id.vg_card_area);
        mIvMarginCard = (ImageView) findViewById(R.id.iv_margin_card);
        mIvCardStudent = (ImageView) findViewById(R.id.iv_card_student);
        mIvCardYushiMengmei = (ImageView) findViewById(R.id.iv_card_yushi_mengmei);
        mIvCardYuncuiMengzhu = (ImageView) findViewById(R.id.iv_card_yuncui_mengzhu);

        mVgBottomHasInfoArea = (ViewGroup) findViewById(R.id.vg_bottom_has_info_area);
        mVgEventChronicle = (ViewGroup) findViewById(R.id.vg_event_chronicle_area);
        mVgYuBaShuo = (ViewGroup) findViewById(R.id.vg_yubashuo_area);

        mVgBottomNoInfoArea = (ViewGroup) findViewById(R.id.vg_bottom_no_info_area);
        mVgYukaArea = (ViewGroup) findViewById(R.id.vg_yuka_area);
        mVgSignArea = (ViewGroup) findViewById(R.id.vg_sign_area);
        mVgBirthLandArea = (ViewGroup) findViewById(R.id.vg_birth_land_area);
        mVgMengmeiArea = (ViewGroup) findViewById(R.id.vg_mengmei_area);
        mVgNielianArea = (ViewGroup) findViewById(R.id.vg_nielian_area);
        mIvMarginYuka = (ImageView) findViewById(R.id.iv_margin_yukaxiu);
        mIvMarginYuBaShuo = (ImageView) findViewById(R.id.iv_margin_yubashuo);
        mIvMarginEventChronicle = (ImageView) findViewById(R.id.iv_margin_event_chronicle);
        mIvMarginSign = (ImageView) findViewById(R.id.iv_margin_sign);
        mIvMarginBirthLand = (ImageView) findViewById(R.id.iv_margin_birth_land);
        mIvMarginMengmei = (ImageView) findViewById(R.id.iv_margin_mengmei);
        mIvMarginNielian = (ImageView) findViewById(R.id.iv_margin_nielian);

        mTvSign = (TextView) findViewById(R.id.tv_sign);
        mTvBirthLand = (TextView) findViewById(R.id.tv_birth_land);
        mTvLeaveMsg = (TextView) findViewById(R.id.tv_leave_msg);
        mTvEventChronicleContent = (TextView) findViewById(R.id.tv_event_chronicle_content);
        mTvEventChronicleTime = (TextView) findViewById(R.id.tv_event_chronicle_time);
        mTvYuBaShuoComment = (TextView) findViewById(R.id.tv_yubashuo_comment);
        mTvYuBaShuoTitle = (TextView) findViewById(R.id.tv_yubashuo_title);

        mVgVoiceArea = (ViewGroup) findViewById(R.id.vg_voice_area);
        mIvVoiceReviewing = (ImageView) findViewById(R.id.iv_voice_reviewing);
        mIvVoiceRunning1 = (ImageView) findViewById(R.id.voice_running_1);
        mIvVoiceRunning2 = (ImageView) findViewById(R.id.voice_running_2);
        mTvVoiceDuration = (TextView) findViewById(R.id.tv_voice_duration);

        // Gallery views are found by building resource names iv_yuka_0 to iv_yuka_2 (and likewise
        // for the other two), so the layout must define every one of these ids.
        mIvYukaImages = new ImageView[MAX_IMAGE_COUNT];
        for (int i = 0; i < MAX_IMAGE_COUNT; ++i) {
            mIvYukaImages[i] = (ImageView) findViewById(UIUtil.getResourceIdByName(this, "iv_yuka_" + i, "id"));
        }
        mIvMengmeiImages = new ImageView[MAX_IMAGE_COUNT];
        for (int i = 0; i < MAX_IMAGE_COUNT; ++i) {
            mIvMengmeiImages[i] =
                (ImageView) findViewById(UIUtil.getResourceIdByName(this, "iv_mengmei_" + i, "id"));
        }
        mIvNielianImages = new ImageView[MAX_IMAGE_COUNT];
        for (int i = 0; i < MAX_IMAGE_COUNT; ++i) {
            mIvNielianImages[i] =
                (ImageView) findViewById(UIUtil.getResourceIdByName(this, "iv_nielian_" + i, "id"));
        }

        // The popup must exist before the rank switch can be clicked, because the click handler
        // calls mPopupRank.show.
        initPopupWindow();

        mIvBack.setOnClickListener(mOnClickListener);
        mTvEdit.setOnClickListener(mOnClickListener);
        mVgGouda.setOnClickListener(mOnClickListener);
        mVgLeaveMsg.setOnClickListener(mOnClickListener);
        mVgRoleArea.setOnClickListener(mOnClickListener);
        mVgRankArea.setOnClickListener(mOnClickListener);
        mVgRankSwitch.setOnClickListener(mOnClickListener);
        mVgYukaArea.setOnClickListener(mOnClickListener);
        mVgMengmeiArea.setOnClickListener(mOnClickListener);
        mVgNielianArea.setOnClickListener(mOnClickListener);
        mVgVoiceArea.setOnClickListener(mOnClickListener);
        mVgEventChronicle.setOnClickListener(mOnClickListener);
        mIvCardStudent.setOnClickListener(mOnClickListener);
        mIvCardYushiMengmei.setOnClickListener(mOnClickListener);
        mIvCardYuncuiMengzhu.setOnClickListener(mOnClickListener);

        // All three galleries get one height: the screen width minus paddingVgside, divided among
        // three images, plus top and bottom padding. paddingVgside is the text column width, plus
        // MAX_IMAGE_COUNT + 1 = 4 image margins (around and between three images), plus two side
        // paddings. Example: width 1080, text 200, margin 10, padding 20 gives 200 + 40 + 40 =
        // 280, then (1080 − 280) / 3 = 266, plus 40 = 306 px.
        LayoutParams lpYuka = mVgYukaArea.getLayoutParams();
        LayoutParams lpMengmei = mVgMengmeiArea.getLayoutParams();
        LayoutParams lpNielian = mVgNielianArea.getLayoutParams();
        int paddingVgside =
            UIUtil.getDimenPixel(R.dimen.user_homepage_text_info_width)
                + UIUtil.getDimenPixel(R.dimen.personalpage_yuka_image_margin) * (MAX_IMAGE_COUNT + 1)
                + UIUtil.getDimenPixel(R.dimen.user_homepage_info_padding) * 2;
        lpYuka.height =
            (SystemContext.getInstance().getSystemMetric().widthPixels - paddingVgside) / 3
                + UIUtil.getDimenPixel(R.dimen.user_homepage_info_padding) * 2;
        lpMengmei.height = lpYuka.height;
        lpNielian.height = lpYuka.height;
        mVgYukaArea.setLayoutParams(lpYuka);
        mVgMengmeiArea.setLayoutParams(lpMengmei);
        mVgNielianArea.setLayoutParams(lpNielian);

        // Redrawing comes last, after every view field is bound.
        refreshAllView();
    }

    /**
     * The two items must stay in the order of RANK_TYPE_INDEX_GLOBAL and RANK_TYPE_INDEX_ARENA,
     * since the selected position is used directly as the rank type.
     */
    private void initPopupWindow() {
        String[] items = new String[]{"战神榜", "竞技榜"};

        mPopupRank = new CommonPopupListView(this, items,
                                             getResources().getDimensionPixelSize(R.dimen.role_popup_rank_width),
                                             getResources().getDimensionPixelSize(R.dimen.role_popup_rank_height),
                                             getResources().getDimensionPixelSize(R.dimen.role_popup_rank_item_height),
                                             Color.BLACK,
                                             getResources().getColor(R.color.common_gold_color),
                                             Color.WHITE,
                                             getResources().getColor(R.color.role_margin_color),
                                             getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize),
                                             Gravity.CENTER,
                                             new CommonPopupListView.OnPopItemSelectListener() {
                                                 @Override
                                                 public void onPopItemSelect(int index) {
                                                     // Stores the choice and redraws only the rank line;
                                                     // showRankInfo sets the same index again.
                                                     mRankTypeIndex = index;
                                                     showRankInfo(index);
                                                 }
                                             }
        );
    }


    /**
     * Picks among three outcomes: a blocking tip when the page user's appSeduce is 2, a login or
     * role-check flow when no sender role is known, or the send-message screen.
     */
    private void handleOnGoudaClick() {
        if (mPersonalPageInfo.getUserInfo().getAppSeduce() == 2) {
            DialogUtils.showTipsDialog(this, false, "", getString(R.string.ouyu_not_enable_gouda),
                                       getString(R.string.iknow));
            return;
        }

        LogUtil.e("tysitedebug", "fromgbid:" + mFromGbid + " mainRole:" + mMainRole);
        // No sender role is known when the intent gave no gbid and there is no main role. A
        // logged-out user is sent to login; a logged-in one triggers a role list fetch so the
        // dialog can say why gouda is unavailable.
        if (StringUtil.isBlank(mFromGbid) && mMainRole == null) {
            LogUtil.e("tysitedebug", "islogin:" + LoginInfo.getInstance().isLoginSuccess());

            if (!LoginInfo.getInstance().isLoginSuccess()) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("start_from", 7);
                startActivity(intent);
            } else {
                new GetRoleAndTipsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        } else {
            // The sender is the intent's gbid when present, otherwise the main role; the receiver
            // is always the page role's gbid. The tracking call reports the sender's gender and
            // server from the same source.
            Intent intent = new Intent(this, SendGoudaMessageActivity.class);
            if (!StringUtil.isBlank(mFromGbid)) {
                intent.putExtra("send_gouda_msg_from_gbid_tag", mFromGbid);
                SystemContext
                    .getInstance()
                    .trackOuyuSeduce("撩一下", 67108864,
                                     mFromGbid, mFromRoleGender,
                                     LoginInfo.getInstance().getUserInfo().getUserName(), mFromRoleServer);
            } else {
                intent.putExtra("send_gouda_msg_from_gbid_tag", mMainRole.getGbId());
                SystemContext
                    .getInstance()
                    .trackOuyuSeduce("撩一下", 67108864,
                                     mMainRole.getGbId(), mMainRole.getSex(),
                                     LoginInfo.getInstance().getUserInfo().getUserName(), mMainRole.getServerName());
            }
            intent.putExtra("send_gouda_msg_to_gbid_tag", mPersonalPageInfo.getRoleInfo()
                                                                           .getGbId());

            startActivity(intent);
        }
    }
    // endregion

    // region refresh
    private void refreshAllView() {
        // Rewrites every section from mPersonalPageInfo and sets visibility explicitly in both
        // branches of each check, so it can be called again after any change to the model.
        UserInfo userInfo = mPersonalPageInfo.getUserInfo();
        if (isSelf()) {
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the title bar layout unchanged.
            mTvEdit.setVisibility(View.INVISIBLE);
        }
        mTvTitle.setText(userInfo.getNickname());
        // For one's own page an already loaded avatar bitmap is drawn directly; otherwise the
        // avatar URL is loaded at quality 50 with a rounded default.
        if (isSelf() && LoginInfo.getInstance().getAvatarBitmap() != null) {
            SystemContext
                .getInstance()
                .getRounderCornerBitmapDisplayer()
                .display(LoginInfo.getInstance().getAvatarBitmap(), new ImageViewAware(mIvAppAvatar),
                         LoadedFrom.DISC_CACHE);
        } else {
            GlideImageLoader
                .getInstance()
                .displayRoundCorner(this, StringUtil.getNosUrlWidthQuality(userInfo.getAvatar(), 50), mIvAppAvatar,
                                    R.drawable.avatar_default_round_corner, true);
        }
        UIUtil.setGenderImageView(mIvAppSex, userInfo.getGender());

        // birthday &  distance
        long birthday = 0;
        try {
            birthday = Long.parseLong(userInfo.getBirthday());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The distance row or its empty placeholder is chosen by isHasGoudaAreaInfo, which looks
        // at gender, distance and birthday.
        if (isHasGoudaAreaInfo()) {
            mVgDistanceArea.setVisibility(View.VISIBLE);
            mVgNoDistanceArea.setVisibility(View.GONE);
        } else {
            mVgDistanceArea.setVisibility(View.GONE);
            mVgNoDistanceArea.setVisibility(View.VISIBLE);
        }

        // Age and star sign appear only for a positive birthday.
        if (birthday <= 0) {
            mTvAge.setVisibility(View.GONE);
        } else {
            mTvAge.setVisibility(View.VISIBLE);
            mTvAge.setText(TimeUtils.getAge(birthday) + "岁  " + TimeUtils.getStarSign(birthday));
        }
        // Distance is hidden on one's own page even when the model has a value.
        if (StringUtil.isBlank(mPersonalPageInfo.getDistance()) || isSelf()) {
            mTvDistance.setVisibility(View.GONE);
        } else {
            mTvDistance.setVisibility(View.VISIBLE);
            mTvDistance.setText(mPersonalPageInfo.getDistance());
        }

        // The separator shows only when both a positive birthday and a non-blank distance exist.
        if (birthday <= 0 || StringUtil.isBlank(mPersonalPageInfo.getDistance())) {
            mIvMargin.setVisibility(View.GONE);
        } else {
            mIvMargin.setVisibility(View.VISIBLE);
        }

        // gouda, leave msg
        if (mPersonalPageInfo.isCanSeduce()) {
            setViewGroupEnable(mVgGouda, true);
        } else {
            setViewGroupEnable(mVgGouda, false);
        }

        // A count of 0 shows the plain title; otherwise the count is formatted into the label,
        // e.g. 5 fills the format string's placeholder with 5.
        if (mPersonalPageInfo.getMsgCount() == 0) {
            mTvLeaveMsg.setText(getString(R.string.title_leavemsg_bottom));
        } else {
            mTvLeaveMsg.setText(String.format(getString(R.string.title_leave_msg_personpage_info),
                                              mPersonalPageInfo.getMsgCount())
            );
        }

        // role-icon,name, mainrole, friend, basicinfo, offline, score, event chronicle
        RoleInfo roleInfo = mPersonalPageInfo.getRoleInfo();
        // The role avatar falls back to the default picture of the role's school.
        GlideImageLoader
            .getInstance()
            .displayCircle(this, StringUtil.getNosUrlWidthQuality(roleInfo.getHeadSnapshot(), 50), mIvGameAvatar,
                           Constants.getSchoolDefaultAvatarId(roleInfo.getSchool()), true);
        mTvRoleName.setText(roleInfo.getPlayerName());
        // The main-role badge appears only on one's own page with bind status 2.
        if (mPersonalPageInfo.getBindStatus() == 2 && isSelf()) {
            mIvMainRole.setVisibility(View.VISIBLE);
        } else {
            mIvMainRole.setVisibility(View.GONE);
        }

        if (mPersonalPageInfo.getRoleInfo().hasFriendTypeShimen()) {
            mIvShimen.setVisibility(View.VISIBLE);
        } else {
            mIvShimen.setVisibility(View.GONE);
        }

        if (mPersonalPageInfo.getRoleInfo().hasFriendTypeJieqi()) {
            mIvJieqi.setVisibility(View.VISIBLE);
        } else {
            mIvJieqi.setVisibility(View.GONE);
        }

        // The generic friend badge appears only for a non-self friend who has neither of the two
        // specific relation badges, so it never shows next to them.
        if (mPersonalPageInfo.isFriend() && !isSelf()
                && !mPersonalPageInfo.getRoleInfo().hasFriendTypeShimen()
                && !mPersonalPageInfo.getRoleInfo().hasFriendTypeJieqi()) {
            mIvGameFriend.setVisibility(View.VISIBLE);
        } else {
            mIvGameFriend.setVisibility(View.GONE);
        }
        String basicInfo = String.format(getString(R.string.role_basicinfo),
                                         roleInfo.getServerName(), roleInfo.getSchoolName(),
                                         roleInfo.getLv());
        // Title and guild are each appended on a new line, skipped when blank or equal to the text
        // "null" in any letter case.
        if (!StringUtil.isBlank(roleInfo.getTitle()) &&
                !StringUtil.equalsIgnoreCase(roleInfo.getTitle(),"null")) {
            basicInfo += "\n称号  " + roleInfo.getTitle();
        }
        if((!StringUtil.isBlank(roleInfo.getGuildName()))&&
                !StringUtil.equalsIgnoreCase(roleInfo.getGuildName(),"null")) {
            basicInfo += "\n公会  " + roleInfo.getGuildName();
        }
        mTvRoleBasicInfo.setText(basicInfo);
        // Game status 0 shows the offline icon and any other value the online icon; INVISIBLE
        // keeps the space for the unused one.
        if (roleInfo.getGameStatus() == 0) {
            mIvOffline.setVisibility(View.VISIBLE);
            mIvOnline.setVisibility(View.INVISIBLE);
        } else {
            mIvOffline.setVisibility(View.INVISIBLE);
            mIvOnline.setVisibility(View.VISIBLE);
        }

        // The selector arrow shows only when both rank types have data, the same condition the
        // rank switch click checks.
        if(hasRankInfo(RANK_TYPE_INDEX_GLOBAL) && hasRankInfo(RANK_TYPE_INDEX_ARENA))
            mIvRankSelectIcon.setVisibility(View.VISIBLE);
        else mIvRankSelectIcon.setVisibility(View.GONE);
        // Each redraw shows the first rank type when it has data and falls back to the second;
        // with neither, the whole rank area is hidden.
        if(hasRankInfo(RANK_TYPE_INDEX_GLOBAL)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_GLOBAL);
        } else if(hasRankInfo(RANK_TYPE_INDEX_ARENA)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_ARENA);
        } else {
            mVgRankArea.setVisibility(View.GONE);
        }

        // bottom area
        if (isHasBottomAreaInfo()) {
            mVgBottomHasInfoArea.setVisibility(View.VISIBLE);
            mVgBottomNoInfoArea.setVisibility(View.GONE);
        } else {
            mVgBottomHasInfoArea.setVisibility(View.GONE);
            mVgBottomNoInfoArea.setVisibility(View.VISIBLE);
        }

        // The yuka gallery hides with its separator when the list is null or empty; otherwise up
        // to three thumbnails load into the first slots.
        List<String> imgs = mPersonalPageInfo.getListYukaShows();
        if (imgs == null || imgs.size() == 0) {
            mVgYukaArea.setVisibility(View.GONE);
            mIvMarginYuka.setVisibility(View.GONE);
        } else {
            mVgYukaArea.setVisibility(View.VISIBLE);
            mIvMarginYuka.setVisibility(View.VISIBLE);
            int size = Math.min(imgs.size(), MAX_IMAGE_COUNT);
            for (int i = 0; i < size; ++i) {
                GlideImageLoader.getInstance().display(this,
                                                       StringUtil.getNosThumbnailUrl(imgs.get(i), "y", THUMBNAIL_SIZE,
                                                                                     THUMBNAIL_SIZE),
                                                       mIvYukaImages[i],
                                                       R.drawable.default_yuka_show, true);
            }
        }

        if (mPersonalPageInfo.getEventChronicle() != null) {
            mIvMarginEventChronicle.setVisibility(View.VISIBLE);
            mVgEventChronicle.setVisibility(View.VISIBLE);

            mTvEventChronicleContent.setText(mPersonalPageInfo.getEventChronicle().getContent());
            mTvEventChronicleTime
                .setText(TimeUtils.formatTimeFromCurrent(mPersonalPageInfo.getEventChronicle().getTime()));
        } else {
            mIvMarginEventChronicle.setVisibility(View.GONE);
            mVgEventChronicle.setVisibility(View.GONE);
        }

        // This section and its separator are hidden on every redraw.
        mIvMarginYuBaShuo.setVisibility(View.GONE);
        mVgYuBaShuo.setVisibility(View.GONE);

        imgs = mPersonalPageInfo.getListGirlGod();
        // The mengmei gallery needs both the user's show flag and a non-empty list; the same flag
        // also gates the two mengmei-related cards below.
        boolean isShowMengmei = mPersonalPageInfo.getUserInfo() != null &&
        mPersonalPageInfo.getUserInfo().isShowMengMei();
        if (!isShowMengmei || imgs == null || imgs.size() == 0) {
            mVgMengmeiArea.setVisibility(View.GONE);
            mIvMarginMengmei.setVisibility(View.GONE);
        } else {
            mVgMengmeiArea.setVisibility(View.VISIBLE);
            mIvMarginMengmei.setVisibility(View.VISIBLE);
            int size = Math.min(imgs.size(), MAX_IMAGE_COUNT);
            for (int i = 0; i < size; ++i) {
                GlideImageLoader
                    .getInstance()
                    .display(this,
                             StringUtil.getNosThumbnailUrl(imgs.get(i), "y", THUMBNAIL_SIZE, THUMBNAIL_SIZE),
                             mIvMengmeiImages[i], R.drawable.default_yuka_show, true);
            }
        }

        imgs = mPersonalPageInfo.getListNielian();
        boolean isShowNielian = mPersonalPageInfo.getUserInfo() != null &&
                mPersonalPageInfo.getUserInfo().isShowNielian();
        if (!isShowNielian || imgs == null || imgs.size() == 0) {
            mVgNielianArea.setVisibility(View.GONE);
            mIvMarginNielian.setVisibility(View.GONE);
        } else {
            mVgNielianArea.setVisibility(View.VISIBLE);
            mIvMarginNielian.setVisibility(View.VISIBLE);
            int size = Math.min(imgs.size(), MAX_IMAGE_COUNT);
            for (int i = 0; i < size; ++i) {
                GlideImageLoader.getInstance().display(this,
                                                       StringUtil.getNosThumbnailUrl(imgs.get(i), "y", THUMBNAIL_SIZE,
                                                                                     THUMBNAIL_SIZE),
                                                       mIvNielianImages[i],
                                                       R.drawable.default_yuka_show, true);
            }
        }

        // Card area: each card shows by its own check, but with the mengmei flag off both mengmei
        // cards are hidden, and the area hides when no student card is left. Example: only a yushi
        // card with the flag off hides that card, and then the whole area.
        if(mPersonalPageInfo.getCards().size() == 0){
            mVgCardArea.setVisibility(View.GONE);
            mIvMarginCard.setVisibility(View.GONE);
        }else{
            mVgCardArea.setVisibility(View.VISIBLE);
            mIvMarginCard.setVisibility(View.VISIBLE);
            if(mPersonalPageInfo.hasCardStudent()){
                mIvCardStudent.setVisibility(View.VISIBLE);
            }else{
                mIvCardStudent.setVisibility(View.GONE);
            }
            if(mPersonalPageInfo.hasCardYushiMengmei()){
                mIvCardYushiMengmei.setVisibility(View.VISIBLE);
            }else{
                mIvCardYushiMengmei.setVisibility(View.GONE);
            }
            if (mPersonalPageInfo.hasCardYuncuiMengzhu()) {
                mIvCardYuncuiMengzhu.setVisibility(View.VISIBLE);
            } else {
                mIvCardYuncuiMengzhu.setVisibility(View.GONE);
            }

            if (!isShowMengmei) {
                mIvCardYuncuiMengzhu.setVisibility(View.GONE);
                mIvCardYushiMengmei.setVisibility(View.GONE);

                if (!mPersonalPageInfo.hasCardStudent()) {
                    mVgCardArea.setVisibility(View.GONE);
                    mIvMarginCard.setVisibility(View.GONE);
                }
            }
        }

        // The signature is shown trimmed, while its visibility depends on StringUtil.isBlank of
        // the untrimmed value.
        mTvSign.setText(mPersonalPageInfo.getUserInfo().getSignature().trim());
        mTvBirthLand.setText(mPersonalPageInfo.getUserInfo().getBirthland());

        if (StringUtil.isBlank(mPersonalPageInfo.getUserInfo().getSignature())) {
            mVgSignArea.setVisibility(View.GONE);
            mIvMarginSign.setVisibility(View.GONE);
        } else {
            mVgSignArea.setVisibility(View.VISIBLE);
            mIvMarginSign.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isBlank(mPersonalPageInfo.getUserInfo().getBirthland())) {
            mVgBirthLandArea.setVisibility(View.GONE);
            mIvMarginBirthLand.setVisibility(View.GONE);
        } else {
            mVgBirthLandArea.setVisibility(View.VISIBLE);
            mIvMarginBirthLand.setVisibility(View.VISIBLE);
        }
        // No voice info hides the section; status 1 shows a playable clip; any other status shows
        // only the reviewing icon.
        if (mPersonalPageInfo.getVoiceInfo() == null) {
            mVgVoiceArea.setVisibility(View.GONE);
            mIvVoiceReviewing.setVisibility(View.GONE);
        } else if (mPersonalPageInfo.getVoiceInfo().getStatus() == 1) {
            mVgVoiceArea.setVisibility(View.VISIBLE);
            mIvVoiceReviewing.setVisibility(View.GONE);
            // The duration is in milliseconds and integer division truncates, so 12800 ms displays
            // as 12".
            mTvVoiceDuration.setText(String.format("%d\"", mPersonalPageInfo.getVoiceInfo().getDuration() / 1000));
        } else {
            mVgVoiceArea.setVisibility(View.GONE);
            mIvVoiceReviewing.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Enables or disables the group and its direct children only; deeper descendants keep their
     * state.
     */
    private void setViewGroupEnable(ViewGroup vg, boolean isEnabled) {
        vg.setEnabled(isEnabled);
        for (int i = 0; i < vg.getChildCount(); ++i) {
            vg.getChildAt(i).setEnabled(isEnabled);
        }
    }

    /**
     * Builds the rank line for the given type and colours every number in it. The global type uses
     * a fixed "-1" world rank, so that part never appears. Example: combat 5000, server rank 12,
     * school rank 3 gives the label followed by 5000, then 12, then 3, each coloured.
     */
    private void showRankInfo(int rank) {
        RoleInfo role = mPersonalPageInfo.getRoleInfo();
        if(role.getNewsId() > 0) {
            mIvZhuanfangEnter.setVisibility(View.VISIBLE);
        } else {
            mIvZhuanfangEnter.setVisibility(View.GONE);
        }

        // Values are kept as strings because the same text is both appended to sInfo and searched
        // for when placing colour spans.
        String sVal, sGlobalVal, sServerVal, sSchoolVal, sInfo;
        if(rank == RANK_TYPE_INDEX_GLOBAL) {
            mTvRankType.setText("战神榜");
            sVal = "" + role.getCombatScore();
            sInfo = "战斗力 " + sVal + "  ";
            sGlobalVal = "-1";
            sServerVal = "" + role.getServerRank();
            sSchoolVal = "" + role.getServerSchoolRank();
        } else {
            mTvRankType.setText("竞技榜");
            sVal = "" + role.getDwLevel();
            sInfo = "段位等级 " + sVal + "  ";
            sGlobalVal = "" + role.getArenaGlobalRank();
            sServerVal = "" + role.getArenaServerRank();
            sSchoolVal = "" + role.getArenaGlobalSchoolRank();
        }
        // Remembers the shown type so the popup marks it the next time it opens.
        mRankTypeIndex = rank;
        // Only positive ranks are appended; 0 or a negative value means no rank of that kind.
        if(Integer.parseInt(sGlobalVal) > 0)
            sInfo += "全服 " + sGlobalVal + "  ";
        if(Integer.parseInt(sServerVal) > 0)
            sInfo += "本服 " + sServerVal + "  ";
        if(Integer.parseInt(sSchoolVal) > 0) {
            if(rank == RANK_TYPE_INDEX_GLOBAL)
                sInfo += "本服门派 " + sSchoolVal;
            else
                sInfo += "门派 " + sSchoolVal;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(sInfo);
        // Each search starts after the previous coloured value, so when a rank equals an earlier
        // number (say score 12 and server rank 12) the later occurrence gets the span.
        int index = sInfo.indexOf(sVal);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.personalpage_role_score_color)), index, index+sVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = sInfo.indexOf(sVal) + sVal.length();

        if(Integer.parseInt(sGlobalVal) > 0) {
            index = sInfo.indexOf(sGlobalVal, index);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.personalpage_role_score_color)), index, index + sGlobalVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index + sGlobalVal.length();
        }
        if(Integer.parseInt(sServerVal) > 0) {
            index = sInfo.indexOf(sServerVal, index);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.personalpage_role_score_color)), index, index + sServerVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index + sServerVal.length();
        }
        if(Integer.parseInt(sSchoolVal) > 0) {
            index = sInfo.indexOf(sSchoolVal, index);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.personalpage_role_score_color)), index, index + sSchoolVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvRankInfo.setText(style);
    }

    // 判断是否有排行信息 0：战神榜   1：竞技榜
    private boolean hasRankInfo(int type) {
        RoleInfo role = mPersonalPageInfo.getRoleInfo();
        if(type == 0) {
            if(role.getServerRank() > 0 || role.getServerSchoolRank() > 0)
                return true;
        } else {
            if(role.getArenaGlobalRank() > 0 || role.getArenaServerRank() > 0 ||
                    role.getArenaGlobalSchoolRank() > 0)
                return true;
        }
        return false;
    }

    /**
     * The distance row has content when gender is 1 to 3, when another user's distance is known,
     * or when the birthday parses to a positive value.
     */
    private boolean isHasGoudaAreaInfo() {
        UserInfo userInfo = mPersonalPageInfo.getUserInfo();
        long birthday = 0;
        try {
            birthday = Long.parseLong(userInfo.getBirthday());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return (userInfo.getGender() >= 1 && userInfo.getGender() <= 3)
                   || (!StringUtil.isBlank(mPersonalPageInfo.getDistance()) && !isSelf())
                   || (birthday > 0);
    }

    /**
     * The bottom section has content when any gallery list is non-empty or a chronicle, signature
     * or birthplace exists.
     */
    private boolean isHasBottomAreaInfo() {
        UserInfo userInfo = mPersonalPageInfo.getUserInfo();
        return mPersonalPageInfo.getListYukaShows().size() != 0
                   || mPersonalPageInfo.getListGirlGod().size() != 0
                   || mPersonalPageInfo.getListNielian().size() != 0
                   || mPersonalPageInfo.getEventChronicle() != null
                   || !StringUtil.isBlank(userInfo.getSignature())
                   || !StringUtil.isBlank(userInfo.getBirthland());
    }

    // endregion

    // region leave msg logic
    // return the number of message
    static int getCacheCount(RoleInfo role) {
        // Each of the three cache readers uses its own key prefix plus the role's gbid; a missing
        // entry yields 0 here.
        String key = "leave_msg_board_board_cache_prefix_" + role.getGbId();
        Object obj = SystemContext.getInstance().getCommonCache().getAsObject(key);
        return obj != null ? (Integer) obj : 0;
    }

    /**
     * Message-board setting of the role as stored in the common cache, 0 when nothing is cached.
     */
    public static int getCacheConfig(RoleInfo role) {
        String key = "leave_msg_board_config_prefix_" + role.getGbId();
        Object obj = SystemContext.getInstance().getCommonCache().getAsObject(key);
        return obj != null ? (Integer) obj : 0;
    }

    static List<LeaveMsgInfo> getCacheList(RoleInfo role) {
        String key = "leave_msg_board_cache_prefix_" + role.getGbId();
        Object obj = SystemContext.getInstance().getCommonCache().getAsObject(key);
        // A missing entry yields a new empty list, so callers always get a list to put into the
        // intent.
        return obj != null ? (List<LeaveMsgInfo>) obj : new ArrayList<LeaveMsgInfo>();
    }

    // endregion

    // region  async tasks
    private class GetRoleAndTipsAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(PersonalPageActivity.this, "", "加载中...");
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }

        @Override
        protected void onPostExecute(final List<RoleInfo> roleList) {
            // The dialog is dismissed before the finishing check, so it is closed even when the
            // page is gone.
            mProgressDialog.dismiss();
            if (!ContextUtils.isFinishing(PersonalPageActivity.this)) {
                // A null list means the request failed and the toast tells a missing network apart
                // from other errors; an empty list offers an account switch; a non-empty one
                // offers to bind a main role.
                if (roleList == null) {
                    if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                                            Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast("加载失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else if (roleList.size() == 0) {
                    DialogUtils.showChoiceDialog(PersonalPageActivity.this, false, "",
                                                 getString(R.string.ouyu_gouda_no_roles),
                                                 "下次再说", "换个帐号试试", null,
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         new SwitchAccountAsyncTask()
                                                             .setInitInfo(PersonalPageActivity.this,
                                                                          7, false)
                                                             .executeOnExecutor(SystemContext.getInstance()
                                                                                             .getExecutor());
                                                     }
                                                 });
                } else {
                    // The fetched list is passed on so the role manager can offer these roles for
                    // binding.
                    DialogUtils.showChoiceDialog(PersonalPageActivity.this, false, "",
                                                 getString(R.string.ouyu_gouda_no_main_role),
                                                 getString(R.string.cancel), "绑定主角色", null,
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         Intent intent =
                                                             new Intent(PersonalPageActivity.this, ManagerRolesActivity.class);
                                                         intent.putExtra("tag_role_list",
                                                                         (Serializable) roleList);
                                                         intent.putExtra("start_from", 4);
                                                         PersonalPageActivity.this.startActivity(intent);
                                                     }
                                                 });
                }
            }
        }
    }

    /**
     * Reloads the page info after the gouda flow, relative to the current main role.
     */
    private class RefreshViewAndIntentAsyncTask extends AsyncTask<Void, Void, PersonalPageInfo> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(PersonalPageActivity.this, "", "正在刷新...");
            // The main role is read again on the UI thread because the gouda flow may have changed
            // it.
            mMainRole = SystemEnvirment.getCurrentMainRole();
        }

        @Override
        protected PersonalPageInfo doInBackground(Void... params) {
            // Without a main role the role list is requested first; a null list signals failure
            // through publishProgress and ends the task. Otherwise the main role is read once
            // more.
            if (mMainRole == null) {
                if (RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1) == null) {
                    publishProgress();
                    return null;
                }
                mMainRole = SystemEnvirment.getCurrentMainRole();
            }

            // The page info is requested for the pair of main role and viewed role; a null answer
            // also shows the failure toast.
            if (mMainRole != null) {
                PersonalPageInfo personalPageInfo =
                    GoudaService
                        .getInstance()
                        .getPersonalPageInfo(mMainRole.getGbId(), mPersonalPageInfo.getRoleInfo().getGbId());
                if (personalPageInfo == null) {
                    publishProgress();
                }
                return personalPageInfo;
            }
            return null;
        }

        /**
         * publishProgress is used only as a failure signal, so this toast runs on the UI thread
         * while doInBackground returns.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                                    Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast("刷新失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPostExecute(PersonalPageInfo personalPageInfo) {
            mProgressDialog.dismiss();
            // A successful result replaces the model and the intent extra, so the intent carries
            // the refreshed info, then everything is redrawn.
            if (personalPageInfo != null && !ContextUtils.isFinishing(PersonalPageActivity.this)) {
                mPersonalPageInfo = personalPageInfo;
                getIntent().putExtra(PERSONAL_PAGE_INFO_TAG, mPersonalPageInfo);

                refreshAllView();
            }
        }
    }

    /**
     * Fetches the voice record of the page role. The result is ignored when null, when the first
     * element's resCode is not 0, or when the activity is destroyed; the second element is
     * preferred over the third, and when both are null the voice is cleared.
     */
    private class GetAudioRecordAsyncTask
    extends AsyncTask<Void, Void, ThreeTuple<HttpResult, VoiceInfo, VoiceInfo>> {
        @Override
        protected ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> doInBackground(Void... params) {
            ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> result =
                AudioInfoService.getInstance().getVoice(mPersonalPageInfo.getRoleInfo().getGbId());
            return result;
        }

        @Override
        protected void onPostExecute(ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> result) {
            if(result == null || result.first.resCode != 0 || isActivityDestroy()) {
                return;
            }
            if(result.second != null) {
                mPersonalPageInfo.setVoiceInfo(result.second);
            } else if(result.third != null) {
                mPersonalPageInfo.setVoiceInfo(result.third);
            } else {
                mPersonalPageInfo.setVoiceInfo(null);
            }
            refreshAllView();
        }
    }

    /**
     * Static so other screens can open a message board; mContext must be a BaseActivity, because
     * the result is requested through it with REQUEST_CODE_MSG_BOARD.
     */
    public static class GetMainRoleAndOpenMessageBoardAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {

        RoleInfo mLookRoleInfo;
        boolean mLookMainRole;
        Context mContext;
        ProgressDialog mProgressDialog;
        RoleInfo mMainRoleInfo;

        UserInfo mUserInfo;

        public GetMainRoleAndOpenMessageBoardAsyncTask(Context context, RoleInfo role,
                                                       boolean lookMainRole, UserInfo userInfo) {
            mContext = context;
            mLookRoleInfo = role;
            mLookMainRole = lookMainRole;
            mUserInfo = userInfo;
        }

        @Override
        protected void onPreExecute() {
            // The main role is read on the UI thread; a progress dialog appears only when a
            // network fetch will follow.
            mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
            if (mMainRoleInfo == null) {
                mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "加载中...");
            }
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            // With a known main role nothing is fetched and the list is null, which onPostExecute
            // treats as success because mMainRoleInfo is set.
            return (mMainRoleInfo != null) ? null :
                       RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }

        @Override
        protected void onPostExecute(final List<RoleInfo> roleList) {
            // The progress dialog is dismissed before the finishing check.
            DialogUtils.dismissDialog(mProgressDialog);
            if (ContextUtils.isFinishing(mContext)) {
                return;
            }

            // A null list with no main role means the fetch failed. Otherwise the main role is
            // read again: no role at all gives a tip, roles without a main role give a bind offer,
            // and a main role opens the board.
            if (roleList == null && mMainRoleInfo == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                                        Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("加载失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
                if (mMainRoleInfo == null && (roleList == null || roleList.size() == 0)) {
                    DialogUtils.showTipsDialog(mContext, false, "",
                                               mContext.getString(R.string.voice_enter_board_role_tips),
                                               mContext.getString(R.string.iknow));
                } else if (mMainRoleInfo == null) {
                    DialogUtils.showChoiceDialog(mContext, false, "",
                                                 mContext.getString(R.string.voice_enter_board_no_main_role),
                                                 mContext.getString(R.string.cancel), "绑定主角色", null,
                                                 new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         Intent intent =
                                                             new Intent(mContext, ManagerRolesActivity.class);
                                                         intent.putExtra("tag_role_list",
                                                                         (Serializable) roleList);
                                                         intent.putExtra("start_from", 6);
                                                         mContext.startActivity(intent);
                                                     }
                                                 });
                } else {
                    Intent intent = new Intent(mContext, LeaveMessageBoardActivity.class);
                    // The board shows either the viewer's main role or the looked-at role, and is
                    // seeded with that role's cached count, message list and setting from the
                    // static readers above.
                    RoleInfo lookRole = mLookMainRole ? mMainRoleInfo : mLookRoleInfo;
                    intent.putExtra("tag_role_info", lookRole);

                    intent.putExtra("tag_player_info", mUserInfo);
                    intent
                        .putExtra("tag_total_count", PersonalPageActivity.getCacheCount(lookRole));
                    intent.putExtra("tag_list_message",
                                    (Serializable) PersonalPageActivity.getCacheList(lookRole));
                    intent.putExtra("tag_current_config",
                                    PersonalPageActivity.getCacheConfig(lookRole));
                    ((BaseActivity) mContext).startActivityForResult(intent, REQUEST_CODE_MSG_BOARD);
                }
            }
        }
    }

    /**
     * Plays the page's voice clip, reading it from the audio cache when present and downloading it
     * otherwise; a progress dialog is shown only for a download.
     */
    private class DownloadAndPlayAsyncTask extends AsyncTask<Void, Void, byte[]> {
        ProgressDialog mProgressDialog;
        File mFileCache;
        @Override
        protected void onPreExecute() {
            mFileCache = mCache.getAsFile(mPersonalPageInfo.getVoiceInfo().getUrl(), RECORD_TMP_PATH, AUDIO_TMP_NAME);
            if(mFileCache == null) {
                mProgressDialog =
                    DialogUtils.showProgressDialog(PersonalPageActivity.this, "", "正在下载语音...");
            }
            mIsDownloadingVoice = true;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // On a cache hit nothing is downloaded and null is returned; together with a non-null
            // mFileCache this means play from the cache.
            return mFileCache == null ?
                HttpUpDownUtil.httpGetBytes(mPersonalPageInfo.getVoiceInfo().getUrl(), null) : null;
        }
        @Override
        protected void onPostExecute(byte[] param) {
            DialogUtils.dismissDialog(mProgressDialog);
            mIsDownloadingVoice = false;
            if (ContextUtils.isFinishing(PersonalPageActivity.this)) {
                return;
            }

            // Both null means the download failed; the toast tells a missing network apart from
            // other errors.
            if (param == null && mFileCache == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                                        Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("下载语音失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                return;
            }

            // Downloaded bytes are stored under the URL and then written to the temp file; when no
            // file comes back the clip is not played.
            if(mFileCache == null) {
                mCache.put(mPersonalPageInfo.getVoiceInfo().getUrl(), param);
                mFileCache = mCache.getAsFile(mPersonalPageInfo.getVoiceInfo().getUrl(), RECORD_TMP_PATH, AUDIO_TMP_NAME);
            }
            if(mFileCache == null) {
                LogUtil.d(getClass().getSimpleName(), "cache not worked");
                return;
            }

            // The page may have finished during the download, so playback is skipped then.
            if(isActivityFinish() || isActivityDestroy()) {
                return;
            }

            startPlay(mFileCache);
        }
    }

    // endregion
    Handler mHandlerPlayAnimation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTicker ++;
            if(mTicker % 3 == 0) {
                mIvVoiceRunning1.setVisibility(View.INVISIBLE);
                mIvVoiceRunning2.setVisibility(View.INVISIBLE);
            } else if(mTicker %3 == 1) {
                mIvVoiceRunning1.setVisibility(View.VISIBLE);
                mIvVoiceRunning2.setVisibility(View.INVISIBLE);
            } else if(mTicker %3== 2)
            {
                mIvVoiceRunning1.setVisibility(View.VISIBLE);
                mIvVoiceRunning2.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Plays the file when nothing is playing; prepare runs synchronously. Completion and error
     * both end in stopPlay, and on an IOException the half-built player is released and cleared so
     * a later tap can retry.
     */
    void startPlay(File file) {
        if(mPlayer == null)
        {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(file.getAbsolutePath());
                mPlayer.prepare();
                mPlayer.start();
                startPlayAnimation();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlay();
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Crashlytics.logException(
                            new IOException("play voice error what:" + what + " extra:" + extra));
                        stopPlay();
                        // Returning false makes MediaPlayer also call the completion listener,
                        // whose stopPlay then finds mPlayer already null and does nothing.
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    void stopPlay()
    {
        // Does nothing when no player exists. That is why onPause, completion and error can all
        // call it.
        if(mPlayer != null)
        {
            // The player is stopped and released before the reference is cleared, and the
            // animation is stopped with it.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            stopPlayAnimation();
        }
    }

    /**
     * Starts a Timer that, after 350 ms and then every 350 ms, posts an empty message; the views
     * are changed in the handler because the TimerTask runs on the Timer's own thread.
     */
    void startPlayAnimation()
    {
        if(mTimer == null) {
            mTicker = 0;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandlerPlayAnimation.sendEmptyMessage(0);
                }
            }, ANIMATION_INTEGER, ANIMATION_INTEGER);
        }
    }

    /**
     * Cancels the timer, drops queued messages so no late frame runs, and leaves both wave icons
     * visible as the resting state.
     */
    void stopPlayAnimation()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mHandlerPlayAnimation.removeMessages(0);
            mIvVoiceRunning1.setVisibility(View.VISIBLE);
            mIvVoiceRunning2.setVisibility(View.VISIBLE);
        }
    }
}
