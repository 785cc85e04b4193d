/*
 * Shows one user's personal page: a profile header with gender, age and distance, their game role
 * with rank figures, several optional sections (yuka shows, event chronicle, yubashuo, nielian,
 * cards, signature, birthplace) and a playable voice clip. The page model arrives as a serialized
 * PersonalPageInfo extra; onCreate and onNewIntent read it, initView binds the views and one
 * shared click listener, and refreshAllView recomputes every text and visibility from that model.
 * Later changes (edit and message-board results, the voice lookup run on each resume, the refresh
 * after a gouda flow) update mPersonalPageInfo and call refreshAllView again. Role-dependent
 * actions load the role list in AsyncTasks before choosing a dialog or screen. Voice playback
 * keeps a single MediaPlayer, and a Timer posts ticks to a main-thread Handler that animates two
 * indicator images.
 */
package com.netease.pangu.tysite.userinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.AudioInfoService;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.login.tasks.SwitchAccountAsyncTask;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.EventChronicleActivity;
import com.netease.pangu.tysite.role.ManagerRolesActivity;
import com.netease.pangu.tysite.role.RoleActivity;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.model.PersonalPageInfo;
import com.netease.pangu.tysite.userinfo.model.VoiceInfo;
import com.netease.pangu.tysite.userinfo.presenter.UserAlbumContract;
import com.netease.pangu.tysite.userinfo.service.GoudaService;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.widget.CommonPopupListView;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuoInfo;
import com.netease.pangu.tysite.yukaxiu.YukaShowUrsDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Almost every method reads mPersonalPageInfo without its own null check, so they rely on
 * refreshAllView and initAvatarArea having returned early when the model or its user info is
 * missing. The rank, voice and gouda paths also assume the model carries a role.
 */
public class PersonalPageActivity extends BaseActivity {

    /**
     * 个人详情数据
     */
    private PersonalPageInfo mPersonalPageInfo;

    private ImageView mIvBack;
    private TextView mTvEdit;
    private TextView mTvTitle;
    private ViewGroup mVgDistanceArea;
    private ViewGroup mVgNoDistanceArea;
    private ImageView mIvAppSex;
    private TextView mTvAge;
    private ImageView mIvMargin;
    private TextView mTvDistance;
    private ViewGroup mVgGouda;
    private TextView mTvLeaveMsgCount;
    private TextView mTvGouDaCount;
    private ViewGroup mVgLeaveMsg;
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
    /**
     * The viewer's main role, not the page owner's. It decides whether a gouda message can be sent
     * and which way the event chronicle is opened. It is restored from saved state on recreation
     * and otherwise read from SystemEnvirment.
     */
    private RoleInfo mMainRole;
    private ViewGroup mVgRankArea;
    private TextView mTvRankType;
    private TextView mTvRankInfo;
    private ImageView mIvZhuanfangEnter;
    private ImageView mIvRankSelectIcon;
    private ViewGroup mVgRankSwitch;
    private ViewGroup mVgYukaArea;
    private ViewGroup mVgMengmeiArea;
    private ViewGroup mVgNielianArea;
    private ImageView mIvMarginYuka;
    private ImageView mIvMarginMengmei;
    private ImageView mIvMarginNielian;
    /**
     * Each array holds MAX_IMAGE_COUNT image views found in initView by generated ids such as
     * iv_yuka_0 to iv_yuka_2. Index i shows the i-th URL of the matching list.
     */
    private ImageView[] mIvYukaImages;
    private ImageView[] mIvMengmeiImages;
    private ImageView[] mIvNielianImages;

    private ViewGroup vgPersonCards; // 整个个人名片的区域
    private ViewGroup mVgCardArea; // mVgCardArea为卡片区域
    private ImageView mIvMarginCard;
    private ImageView mIvCardStudent;
    private ImageView mIvCardYushiMengmei;
    private ImageView mIvCardYuncuiMengzhu;
    private ViewGroup mVgBottomHasInfoArea;
    private TextView mTvEventChronicleContent;
    private TextView mTvEventChronicleTime;
    private TextView mTvYuBaShuoTitle;
    private TextView mTvYuBaShuoComment;
    private ViewGroup mVgYuBaShuo;
    private ViewGroup mVgBottomNoInfoArea;
    private ViewGroup mVgSignArea;
    private ViewGroup mVgBirthLandArea;
    private TextView mTvSign;
    private TextView mTvBirthLand;
    private ViewGroup mVgEventChronicle;
    private ImageView mIvMarginYuBaShuo;
    private ImageView mIvMarginEventChronicle;
    private ImageView mIvMarginSign;
    private ImageView mIvMarginBirthLand;

    private CommonPopupListView mPopupRank;

    private GridLayout glAvatar;
    /**
     * The avatar grid shows at most 8 cells, 4 per row. When more photos exist, the eighth cell
     * becomes a view-more image, so at most 7 photos appear.
     */
    private static final int MAX_HEAD_PHOTO_COUNT = 8;
    private static final int PHOTO_ROW_COUNT = 4;
    /**
     * Pixel size passed to the thumbnail URL builder for the yuka and nielian rows. The avatar
     * grid uses the album contract's own size instead.
     */
    public final static int THUMBNAIL_SIZE = 200; //缩略图尺寸

    /**
     * Used as both the first delay and the period of the playback-animation timer, in
     * milliseconds.
     */
    private static final int ANIMATION_INTEGER = 350;
    /**
     * Set in the download task's onPreExecute and cleared in its onPostExecute. The voice click
     * checks it so a second tap during a download does not start a second task.
     */
    private boolean mIsDownloadingVoice;
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * Written by showRankInfo and by the popup selection. It is passed back to the popup so the
     * current list entry shows as selected.
     */
    private int mRankTypeIndex = 0; // 当前是哪个排行榜，0为战神榜，1为竞技榜
    private static final int RANK_TYPE_INDEX_GLOBAL = 0;
    private static final int RANK_TYPE_INDEX_ARENA = 1;

    private static final int REQUEST_CODE_EDIT_MINE_INFO = 10;
    private static final int REQUEST_CODE_MSG_BOARD = 11;

    /**
     * Bundle key under which onSaveInstanceState stores mMainRole and onCreate reads it back.
     */
    private static final String SAVE_MAIN_ROLE_INFO = "save_main_role_Info"; //保存当前绑定的角色

    // 从哪个gbid过来，可能为空
    private String mFromGbid;

    /**
     * Read only from the launching intent in onCreate, and used only as tracking values when a
     * gouda message is sent from mFromGbid.
     */
    private int mFromRoleGender;
    private String mFromRoleServer;

    /**
     * Reads the page model and the sender fields from the intent, chooses the main role, prepares
     * the voice cache paths, and then builds the views. initView must run last because
     * refreshAllView depends on all of these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_homepage);

        UIUtil.setStatusBarColor(this, getResources().getColor(R.color.common_text_black_color));

        // The extra may be absent, which leaves the model null. initAvatarArea and refreshAllView
        // then return early and the page stays empty.
        mPersonalPageInfo = (PersonalPageInfo) getIntent()
                .getSerializableExtra(PERSONAL_PAGE_INFO_TAG);
        mFromGbid = getIntent().getStringExtra(FROM_GBID_TAG);
        // Defaults to 0 when the launcher did not supply a gender.
        mFromRoleGender = getIntent().getIntExtra(FROM_GBID_GENDER_TAG, 0);
        mFromRoleServer = getIntent().getStringExtra(FROM_GBID_SERVER_TAG);

        // On recreation the saved role wins over the global current role, so the page keeps the
        // role it had when it was destroyed.
        if (savedInstanceState != null) {
            mMainRole = (RoleInfo) savedInstanceState.getSerializable(SAVE_MAIN_ROLE_INFO);
        } else {
            mMainRole = SystemEnvirment.getCurrentMainRole();
        }

        // The voice download task passes these two values to the audio cache every time it looks
        // up a file, so they must be set before any voice tap can happen.
        RECORD_TMP_PATH = getFilesDir().getAbsolutePath() + "/record";
        AUDIO_TMP_NAME = "audio_tmp.amr";
        mCache = SystemContext.getInstance().getAudioCache();

        initView();
    }

    /**
     * Only the main role is saved. The page model itself is read again from the intent, which
     * RefreshViewAndIntentAsyncTask keeps up to date.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVE_MAIN_ROLE_INFO, mMainRole);
        super.onSaveInstanceState(outState);
    }

    /**
     * Leaving the foreground stops any playing clip and its animation. stopPlay does nothing when
     * no player exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    /**
     * The voice record is fetched on every resume, including the first, so a clip recorded or
     * reviewed elsewhere shows when the user returns. The view changes only if that request
     * reports success.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new GetAudioRecordAsyncTask()
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * The launcher chooses one of three reactions through NEW_START_FROM_TAG. An intent without
     * the tag falls back to NEW_START_FROM_DEFAULT and takes the full-reload branch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int fromOuyuProcess = intent.getIntExtra(NEW_START_FROM_TAG, NEW_START_FROM_DEFAULT);

        // After a gouda message has been sent, the button is turned off locally without a network
        // round trip. The model flag is updated too, so a later refreshAllView keeps it off.
        if (fromOuyuProcess == NEW_START_FROM_SEND_GOUDA_MSG) {
            mPersonalPageInfo.setCanSeduce(false);
            setViewGroupEnable(mVgGouda, false);
        } else if (fromOuyuProcess == NEW_START_FROM_GOUDA_PROCESS) {
            // Returning from the gouda flow may have bound a main role, so the whole page is
            // fetched again in the background.
            new RefreshViewAndIntentAsyncTask()
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        } else {
            // setIntent makes later getIntent calls, here and in RefreshViewAndIntentAsyncTask,
            // see the new extras. Gender and server of the sender are not read again on this path.
            setIntent(intent);
            //完全更新页面
            mPersonalPageInfo = (PersonalPageInfo) getIntent()
                    .getSerializableExtra(PERSONAL_PAGE_INFO_TAG);
            mFromGbid = getIntent().getStringExtra(FROM_GBID_TAG);
            mMainRole = SystemEnvirment.getCurrentMainRole();

            // Binds the same views again, registers the listeners again and redraws everything for
            // the new model.
            initView();
        }
    }

    /**
     * Looks up every view, fills the three image arrays, builds the rank popup and the avatar
     * grid, attaches the shared listener, sizes the three image rows, and ends with
     * refreshAllView. onCreate and the full-reload branch of onNewIntent both call it.
     */
    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        glAvatar = (GridLayout) findViewById(R.id.vg_avatar);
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
        mTvLeaveMsgCount = (TextView) findViewById(R.id.tv_leave_msg_count);
        mTvGouDaCount = (TextView) findViewById(R.id.tv_gouda_count);
        mTvEventChronicleContent = (TextView) findViewById(R.id.tv_event_chronicle_content);
        mTvEventChronicleTime = (TextView) findViewById(R.id.tv_event_chronicle_time);
        mTvYuBaShuoComment = (TextView) findViewById(R.id.tv_yubashuo_comment);
        mTvYuBaShuoTitle = (TextView) findViewById(R.id.tv_yubashuo_title);
        // The voice views are declared near the playback code at the end of the class but are
        // bound here with the others.
        mVgVoiceArea = (ViewGroup) findViewById(R.id.vg_voice_area);
        mIvVoiceReviewing = (ImageView) findViewById(R.id.iv_voice_reviewing);
        mIvVoiceRunning1 = (ImageView) findViewById(R.id.voice_running_1);
        mIvVoiceRunning2 = (ImageView) findViewById(R.id.voice_running_2);
        mTvVoiceDuration = (TextView) findViewById(R.id.tv_voice_duration);

        mIvYukaImages = new ImageView[MAX_IMAGE_COUNT];
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            mIvYukaImages[i] = (ImageView) findViewById(UIUtil.getResourceIdByName(this, "iv_yuka_" + i, "id"));
        }

        mIvMengmeiImages = new ImageView[MAX_IMAGE_COUNT];
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            mIvMengmeiImages[i] =
                    (ImageView) findViewById(UIUtil.getResourceIdByName(this, "iv_mengmei_" + i, "id"));
        }

        mIvNielianImages = new ImageView[MAX_IMAGE_COUNT];
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            mIvNielianImages[i] =
                    (ImageView) findViewById(UIUtil.getResourceIdByName(this, "iv_nielian_" + i, "id"));
        }

        // The popup must exist before any click can reach mPopupRank.show. The avatar grid is
        // built before refreshAllView because it reads the photo list directly.
        initPopupWindow();
        initAvatarArea();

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
        mVgYuBaShuo.setOnClickListener(mOnClickListener);

        mIvCardStudent.setOnClickListener(mOnClickListener);
        mIvCardYushiMengmei.setOnClickListener(mOnClickListener);
        mIvCardYuncuiMengzhu.setOnClickListener(mOnClickListener);

        // Each row is one square thumbnail high plus top and bottom padding. The thumbnail side is
        // the screen width minus the label column, four image margins and two side paddings,
        // divided by 3. With a width of 1080, a label of 200, a margin of 10 and a padding of 20:
        // (1080 - (200 + 40 + 40)) / 3 = 266 in integer arithmetic, plus 40 gives a height of 306.
        ViewGroup.LayoutParams params = mVgYukaArea.getLayoutParams();
        ViewGroup.LayoutParams mengmeiParams = mVgMengmeiArea.getLayoutParams();
        ViewGroup.LayoutParams nielianParams = mVgNielianArea.getLayoutParams();

        params.height = (SystemContext.getInstance().getSystemMetric().widthPixels -
                (UIUtil.getDimenPixel(R.dimen.user_homepage_text_info_width)
                        + UIUtil.getDimenPixel(R.dimen.personalpage_yuka_image_margin) * 4
                        + UIUtil.getDimenPixel(R.dimen.user_homepage_info_padding) * 2)) / 3
                + UIUtil.getDimenPixel(R.dimen.user_homepage_info_padding) * 2;

        // All three rows get the same height, so their thumbnails line up.
        mengmeiParams.height = params.height;
        nielianParams.height = params.height;

        mVgYukaArea.setLayoutParams(params);

        mVgMengmeiArea.setLayoutParams(mengmeiParams);
        mVgNielianArea.setLayoutParams(nielianParams);

        refreshAllView();
    }

    /**
     * 动态加载头像
     */
    private void initAvatarArea() {
        // The early return comes before removeAllViews, so a grid built for an earlier model stays
        // on screen when the new model has no photo list.
        if (mPersonalPageInfo == null || mPersonalPageInfo.getUserInfo() == null ||
                mPersonalPageInfo.getPlayerPhotos() == null) {
            return;
        }

        final int totalAvatarCount = mPersonalPageInfo.getPlayerPhotos().size();

        int showCount = 0;
        boolean showMorePhoto = false;

        // With 5 photos all 5 show and there is no view-more cell. With 11 photos showCount is 8,
        // and the cell at index 7 shows the view-more image instead of a photo.
        if (totalAvatarCount <= MAX_HEAD_PHOTO_COUNT) {
            showCount = totalAvatarCount;
            showMorePhoto = false;
        } else {
            showCount = MAX_HEAD_PHOTO_COUNT;
            showMorePhoto = true;
        }

        // Row count is showCount / 4 + 1. That gives 2 rows for 5 photos, and 3 rows for 8 photos,
        // where the last row stays empty.
        glAvatar.setRowCount(showCount / PHOTO_ROW_COUNT + 1);
        glAvatar.setColumnCount(PHOTO_ROW_COUNT);

        // 15 dp in pixels. It serves both as the outer left and right padding and as the vertical
        // gap between rows.
        final int padding = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15
                        , getResources().getDisplayMetrics());

        final int margin =
                getResources().getDimensionPixelSize(R.dimen.role_album_image_margin);

        // Cell side is the screen width minus two outer paddings and three inter-column margins,
        // shared by 4 columns. With 1080, a padding of 45 and a margin of 12: (1080 - 90 - 36) / 4
        // = 238.
        final int width =
                (SystemContext.getInstance().getSystemMetric().widthPixels - padding * 2 - margin * (PHOTO_ROW_COUNT - 1)) / PHOTO_ROW_COUNT;

        glAvatar.removeAllViews();
        for (int i = 0; i < showCount; i++) {
            ImageView photo = new ImageView(this);
            // Every cell, including the view-more cell, opens the same album for the page owner.
            // No photo index is passed, and nothing happens when the owner's user id is empty.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemContext.getInstance().trackEvent("home_photo_c");
                    if (null != mPersonalPageInfo) {
                        final UserInfo ursInfo = mPersonalPageInfo.getUserInfo();
                        if (null != ursInfo) {
                            String ursId = ursInfo.getUserId();
                            if (!TextUtils.isEmpty(ursId)) {
                                UserAlbumActivity.start(v.getContext(), ursId, ursInfo.getNickname(), false);
                            }
                        }
                    }

                }
            });
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (showMorePhoto && i == showCount - 1) {
                photo.setImageResource(R.drawable.ic_view_more);
            } else {
                String imageUrl = StringUtil.getNosThumbnailUrl(mPersonalPageInfo.getPlayerPhotos().get(i),
                        "y",
                        UserAlbumContract.Companion.getIMAGE_THUMB_SIZE(),
                        UserAlbumContract.Companion.getIMAGE_THUMB_SIZE());
                GlideImageLoader.getInstance().display(this, imageUrl, photo,
                        R.drawable.avatar_default_round_corner, true);
            }

            // Cell i goes to row i / 4 and column i % 4. For example, i = 5 lands in row 1, column
            // 1.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams
                    (GridLayout.spec(i / PHOTO_ROW_COUNT), GridLayout.spec(i % PHOTO_ROW_COUNT));
            layoutParams.height = width;
            layoutParams.width = width;
            layoutParams.setGravity(Gravity.CENTER);
            // The first row sits flush with the top. Later rows are separated by the padding
            // value.
            int topMargin = 0;
            if (i / PHOTO_ROW_COUNT == 0) {
                topMargin = 0;
            } else {
                topMargin = padding;
            }
            // The outer columns take the full padding on their outer side. Every inner edge takes
            // half a margin, so two neighbours add up to one full margin, for example 6 + 6 = 12.
            if (i % PHOTO_ROW_COUNT == 0) {
                layoutParams.setMargins(padding, topMargin, margin / 2, 0);
            } else if (i % PHOTO_ROW_COUNT == PHOTO_ROW_COUNT - 1) {
                layoutParams.setMargins(margin / 2, topMargin, padding, 0);
            } else {
                layoutParams.setMargins(margin / 2, topMargin, margin / 2, 0);
            }
            glAvatar.addView(photo, layoutParams);
        }
    }

    /**
     * The order of the two labels must match RANK_TYPE_INDEX_GLOBAL (0) and RANK_TYPE_INDEX_ARENA
     * (1), because the selected position is used directly as the rank type.
     */
    private void initPopupWindow() {
        mPopupRank = new CommonPopupListView(this,
                new String[]{"战神榜", "竞技榜"},
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_width),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_height),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_item_height),
                0xFF000000,
                getResources().getColor(R.color.common_gold_color),
                0xFFFFFFFF,
                getResources().getColor(R.color.role_margin_color),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize),
                Gravity.CENTER,
                new CommonPopupListView.OnPopItemSelectListener() {
                    @Override
                    public void onPopItemSelect(int index) {
                        mRankTypeIndex = index;
                        showRankInfo(index);
                    }
                });
    }

    /**
     * Compares the page owner's user id with the logged-in user's id. When nobody is logged in,
     * the comparison is made against null. Requires the model and its user info to be present.
     */
    private boolean isSelf() {
        String userId = null;
        if (LoginInfo.getInstance().isLoginSuccess()) {
            UserInfo ursInfo = LoginInfo.getInstance().getUserInfo();
            if (ursInfo != null) {
                userId = ursInfo.getUserId();
            }
        }
        return StringUtil.equals(mPersonalPageInfo.getUserInfo().getUserId(), userId);
    }

    /**
     * 性别、距离、生日任一有数据时显示距离那一排
     */
    private boolean isHasGoudaAreaInfo() {
        // Long.parseLong also throws NumberFormatException for a null birthday, so a missing or
        // non-numeric birthday leaves birth at 0 and does not count. Because && binds tighter than
        // ||, any one of three tests is enough: a gender from 1 to 3, a non-blank distance on
        // someone else's page, or a positive birthday.
        UserInfo ursInfo = mPersonalPageInfo.getUserInfo();
        boolean isShow = false;
        if (ursInfo != null) {
            long birth = 0;
            try {
                birth = Long.parseLong(ursInfo.getBirthday());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            isShow = ursInfo.getGender() >= 1 && ursInfo.getGender() <= 3 ||
                    !StringUtil.isBlank(mPersonalPageInfo.getDistance()) && !isSelf() ||
                    birth > 0;
        }
        return isShow;
    }

    /**
     * 签名、出生地、语卡秀等 底部任一一个有数据显示有内容的界面
     */
    private boolean isHasBottomAreaInfo() {
        // Returns true if any bottom section has content. Cards and the voice clip are not part of
        // this test. The list getters are called without null checks.
        UserInfo userInfo = mPersonalPageInfo.getUserInfo();
        return userInfo != null && (
                mPersonalPageInfo.getListYukaShows().size() != 0
                        || mPersonalPageInfo.getListGirlGod().size() != 0
                        || mPersonalPageInfo.getListNielian().size() != 0
                        || mPersonalPageInfo.getEventChronicle() != null
                        || mPersonalPageInfo.getYuBaShuoInfo() != null &&
                        !mPersonalPageInfo.getYuBaShuoInfo().isEmpty()
                        || !StringUtil.isBlank(userInfo.getSignature())
                        || !StringUtil.isBlank(userInfo.getBirthland()));
    }

    /**
     * Recomputes every text and visibility from the current model, so any change to
     * mPersonalPageInfo only needs this one call afterwards. It returns without touching the views
     * when the model or its user info is null.
     */
    private void refreshAllView() {
        if (mPersonalPageInfo == null)
            return;
        UserInfo ursInfo = mPersonalPageInfo.getUserInfo();
        if (ursInfo == null) {
            return;
        }

        // INVISIBLE, not GONE, keeps the title bar layout the same whether or not the edit button
        // is shown.
        if (isSelf()) {
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            mTvEdit.setVisibility(View.INVISIBLE);
        }

        mTvTitle.setText(ursInfo.getNickname());
        UIUtil.setGenderImageView(mIvAppSex, ursInfo.getGender());
        // Parsed with the same rule as in isHasGoudaAreaInfo, so the header row and the age text
        // agree on whether a birthday exists.
        long birth = 0;
        try {
            birth = Long.parseLong(ursInfo.getBirthday());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (isHasGoudaAreaInfo()) {
            mVgDistanceArea.setVisibility(View.VISIBLE);
            mVgNoDistanceArea.setVisibility(View.GONE);
        } else {
            mVgDistanceArea.setVisibility(View.GONE);
            mVgNoDistanceArea.setVisibility(View.VISIBLE);
        }


        // The age and the star sign are both derived from the same birthday value by TimeUtils.
        if (birth <= 0) {
            mTvAge.setVisibility(View.GONE);
        } else {
            mTvAge.setVisibility(View.VISIBLE);
            mTvAge.setText(TimeUtils.getAge(birth) + "岁  " + TimeUtils.getStarSign(birth));
        }

        // On the owner's own page the distance is always hidden, even when the model carries one.
        if (StringUtil.isBlank(mPersonalPageInfo.getDistance()) || isSelf()) {
            mTvDistance.setVisibility(View.GONE);
        } else {
            mTvDistance.setVisibility(View.VISIBLE);
            mTvDistance.setText(mPersonalPageInfo.getDistance());
        }

        // The separator between age and distance shows only when both of them show.
        if (birth <= 0 || StringUtil.isBlank(mPersonalPageInfo.getDistance()) || isSelf()) {
            mIvMargin.setVisibility(View.GONE);
        } else {
            mIvMargin.setVisibility(View.VISIBLE);
        }

        // The gouda button and each of its direct children follow the model's seduce flag.
        if (mPersonalPageInfo.isCanSeduce()) {
            setViewGroupEnable(mVgGouda, true);
        } else {
            setViewGroupEnable(mVgGouda, false);
        }

        // Counts show in brackets only when non-zero, for example 3 becomes "(3)".
        if (mPersonalPageInfo.getMsgCount() == 0) {
            mTvLeaveMsgCount.setVisibility(View.GONE);
        } else {
            mTvLeaveMsgCount.setVisibility(View.VISIBLE);
            mTvLeaveMsgCount.setText("(" + mPersonalPageInfo.getMsgCount() + ")");
        }

        if (mPersonalPageInfo.getGoudaCount() == 0) {
            mTvGouDaCount.setVisibility(View.GONE);
        } else {
            mTvGouDaCount.setVisibility(View.VISIBLE);
            mTvGouDaCount.setText("(" + mPersonalPageInfo.getGoudaCount() + ")");
        }

        // Loads the role's head snapshot at quality 50 as a circle. The default avatar for the
        // role's school is shown while loading and on failure.
        RoleInfo roleInfo = mPersonalPageInfo.getRoleInfo();
        GlideImageLoader.getInstance().displayCircle(this,
                StringUtil.getNosUrlWidthQuality(roleInfo.getHeadSnapshot(), 50), mIvGameAvatar,
                Constants.getSchoolDefaultAvatarId(roleInfo.getSchool()), true);
        mTvRoleName.setText(roleInfo.getPlayerName());
        // The main-role badge shows only on the owner's own page, and only when the bound status
        // is MAINACTOR.
        if (mPersonalPageInfo.getBindStatus() == RoleInfo.MAINACTOR && isSelf()) {
            mIvMainRole.setVisibility(View.VISIBLE);
        } else {
            mIvMainRole.setVisibility(View.GONE);
        }
        if (mPersonalPageInfo.getRoleInfo().hasFriendTypeShimen()) {
            mIvShimen.setVisibility(View.VISIBLE);
        } else {
            mIvShimen.setVisibility(View.GONE);
        }

        if (mPersonalPageInfo.getRoleInfo() != null && mPersonalPageInfo.getRoleInfo().hasFriendTypeJieqi()) {
            mIvJieqi.setVisibility(View.VISIBLE);
        } else {
            mIvJieqi.setVisibility(View.GONE);
        }

        // The plain friend badge shows only for another user's friend when neither the shimen nor
        // the jieqi relationship applies, so it never appears next to those two badges.
        if (mPersonalPageInfo.isFriend()
                && !isSelf()
                && mPersonalPageInfo.getRoleInfo() != null
                && !mPersonalPageInfo.getRoleInfo().hasFriendTypeShimen()
                && !mPersonalPageInfo.getRoleInfo().hasFriendTypeJieqi()
                ) {
            mIvGameFriend.setVisibility(View.VISIBLE);
        } else {
            mIvGameFriend.setVisibility(View.GONE);
        }

        // Server, school and level fill the format string. Title and guild are each added on a new
        // line only when non-blank and not the literal text null in any letter case.
        String strBasicInfo =
                String.format(getString(R.string.role_basicinfo),
                        roleInfo.getServerName(),
                        roleInfo.getSchoolName(),
                        roleInfo.getLv()
                );
        if (!StringUtil.isBlank(roleInfo.getTitle()) &&
                !StringUtil.equalsIgnoreCase(roleInfo.getTitle(), "null")) {
            strBasicInfo = strBasicInfo + "\n称号  " + roleInfo.getTitle();
        }
        if (!StringUtil.isBlank(roleInfo.getGuildName()) &&
                !StringUtil.equalsIgnoreCase(roleInfo.getGuildName(), "null")) {
            strBasicInfo = strBasicInfo + "\n公会  " + roleInfo.getGuildName();
        }
        mTvRoleBasicInfo.setText(strBasicInfo);
        // A game status of 0 means offline. Any other value shows the online icon. INVISIBLE lets
        // the two icons share the same space.
        if (roleInfo.getGameStatus() == 0) {
            mIvOffline.setVisibility(View.VISIBLE);
            mIvOnline.setVisibility(View.INVISIBLE);
        } else {
            mIvOffline.setVisibility(View.INVISIBLE);
            mIvOnline.setVisibility(View.VISIBLE);
        }

        // The switch icon appears only when both rank types have data, which is also the only case
        // in which the switch click opens the popup.
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL) && hasRankInfo(RANK_TYPE_INDEX_ARENA)) {
            mIvRankSelectIcon.setVisibility(View.VISIBLE);
        } else {
            mIvRankSelectIcon.setVisibility(View.GONE);
        }
        // The global rank is preferred. showRankInfo resets mRankTypeIndex, so every refresh
        // returns to the global rank even if the user had picked the arena rank.
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_GLOBAL);
        } else if (hasRankInfo(RANK_TYPE_INDEX_ARENA)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_ARENA);
        } else {
            mVgRankArea.setVisibility(View.GONE);
        }

        if (isHasBottomAreaInfo()) {
            mVgBottomHasInfoArea.setVisibility(View.VISIBLE);
            mVgBottomNoInfoArea.setVisibility(View.GONE);
        } else {
            mVgBottomHasInfoArea.setVisibility(View.GONE);
            mVgBottomNoInfoArea.setVisibility(View.VISIBLE);
        }

        // 语卡秀
        List<String> listYukaUrls = mPersonalPageInfo.getListYukaShows();
        // At most 3 thumbnails load. When the list is shorter, the remaining image views keep
        // whatever they showed before.
        if (listYukaUrls == null || listYukaUrls.size() == 0) {
            mVgYukaArea.setVisibility(View.GONE);
            mIvMarginYuka.setVisibility(View.GONE);
        } else {
            mVgYukaArea.setVisibility(View.VISIBLE);
            mIvMarginYuka.setVisibility(View.VISIBLE);

            int loadCount = Math.min(listYukaUrls.size(), MAX_IMAGE_COUNT);
            for (int i = 0; i < loadCount; i++) {
                String imageUrl = StringUtil.getNosThumbnailUrl(listYukaUrls.get(i), "y",
                        THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                GlideImageLoader.getInstance().display(this, imageUrl, mIvYukaImages[i],
                        R.drawable.default_yuka_show, true);
            }
        }

        // 事件纪
        if (mPersonalPageInfo.getEventChronicle() != null) {
            mIvMarginEventChronicle.setVisibility(View.VISIBLE);
            mVgEventChronicle.setVisibility(View.VISIBLE);
            mTvEventChronicleContent.setText(mPersonalPageInfo.getEventChronicle().getContent());
            mTvEventChronicleTime.setText(TimeUtils
                    .formatTimeFromCurrent(mPersonalPageInfo.getEventChronicle().getTime()));
        } else {
            mIvMarginEventChronicle.setVisibility(View.GONE);
            mVgEventChronicle.setVisibility(View.GONE);
        }

        // 语吧说
        if (mPersonalPageInfo.getYuBaShuoInfo() != null &&
                !mPersonalPageInfo.getYuBaShuoInfo().isEmpty()) {
            mIvMarginYuBaShuo.setVisibility(View.VISIBLE);
            mVgYuBaShuo.setVisibility(View.VISIBLE);
            String topic = mPersonalPageInfo.getYuBaShuoInfo().getTopicTitle();
            String comment = mPersonalPageInfo.getYuBaShuoInfo().getCommentContent();
            mTvYuBaShuoComment.setText(comment);

            SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
            mStringBuilder.append(topic).setSpan(
                    new UnderlineSpan(), 0,
                    topic.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mTvYuBaShuoTitle.setText(mStringBuilder);
        } else {
            mIvMarginYuBaShuo.setVisibility(View.GONE);
            mVgYuBaShuo.setVisibility(View.GONE);
        }

        // 萌妹区域始终隐藏
        mPersonalPageInfo.getListGirlGod();
        mVgMengmeiArea.setVisibility(View.GONE);
        mIvMarginMengmei.setVisibility(View.GONE);

        List<String> listNielians = mPersonalPageInfo.getListNielian();
        // Nielian images need both the user's show flag and a non-empty list. Otherwise the row
        // and its separator are hidden.
        boolean isShowAureola = false;
        if (mPersonalPageInfo.getUserInfo() != null && mPersonalPageInfo.getUserInfo().isShowNielian()) {
            isShowAureola = true;
        }

        if (isShowAureola && listNielians != null && listNielians.size() != 0) {
            mVgNielianArea.setVisibility(View.VISIBLE);
            mIvMarginNielian.setVisibility(View.VISIBLE);

            int loadCount = Math.min(listNielians.size(), MAX_IMAGE_COUNT);
            for (int i = 0; i < loadCount; i++) {
                String imageUrl = StringUtil.getNosThumbnailUrl(listNielians.get(i), "y",
                        THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                GlideImageLoader.getInstance().display(this, imageUrl, mIvNielianImages[i],
                        R.drawable.default_yuka_show, true);
            }
        } else {
            mVgNielianArea.setVisibility(View.GONE);
            mIvMarginNielian.setVisibility(View.GONE);
        }


        // 名片区域，没有学生证时整个隐藏
        if (mPersonalPageInfo.getCards().size() == 0) {
            mVgCardArea.setVisibility(View.GONE);
            mIvMarginCard.setVisibility(View.GONE);
        } else {
            mVgCardArea.setVisibility(View.VISIBLE);
            mIvMarginCard.setVisibility(View.VISIBLE);

            if (mPersonalPageInfo.hasCardStudent()) {
                mIvCardStudent.setVisibility(View.VISIBLE);
            } else {
                mIvCardStudent.setVisibility(View.GONE);
            }

            if (mPersonalPageInfo.hasCardYushiMengmei()) {
                mIvCardYushiMengmei.setVisibility(View.VISIBLE);
            } else {
                mIvCardYushiMengmei.setVisibility(View.GONE);
            }

            if (mPersonalPageInfo.hasCardYuncuiMengzhu()) {
                mIvCardYuncuiMengzhu.setVisibility(View.VISIBLE);
            } else {
                mIvCardYuncuiMengzhu.setVisibility(View.GONE);
            }

            if (!mPersonalPageInfo.hasCardStudent()) {
                mVgCardArea.setVisibility(View.GONE);
                mIvMarginCard.setVisibility(View.GONE);
            }
        }

        // The signature is trimmed for display, while the blank test below decides whether its row
        // is shown. Birthplace follows the same pattern without the trim.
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

        // Status 1 shows the playable clip with its length in whole seconds from milliseconds, so
        // 15600 becomes 15". Any other status shows only the reviewing icon, and a null voice
        // hides both.
        if (mPersonalPageInfo.getVoiceInfo() == null) {
            mVgVoiceArea.setVisibility(View.GONE);
            mIvVoiceReviewing.setVisibility(View.GONE);
        } else {
            if (mPersonalPageInfo.getVoiceInfo().getStatus() == 1) {
                mVgVoiceArea.setVisibility(View.VISIBLE);
                mIvVoiceReviewing.setVisibility(View.GONE);

                mTvVoiceDuration.setText(String.format("%d\"", mPersonalPageInfo
                        .getVoiceInfo().getDuration() / 1000));
            } else {
                mVgVoiceArea.setVisibility(View.GONE);
                mIvVoiceReviewing.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Enables or disables the group and its direct children only. Views nested deeper keep their
     * own state.
     */
    private void setViewGroupEnable(ViewGroup vgGroup, boolean enabled) {
        vgGroup.setEnabled(enabled);
        for (int i = 0; i < vgGroup.getChildCount(); i++) {
            View view = vgGroup.getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    /**
     * Builds one line of rank figures and colors each number. The global type sets its global
     * value to "-1" so that part is always skipped. Each number is searched only after the
     * previous one, so equal digits match the right place. Arena with level 12, global 305, server
     * 12 and school 0 gives "段位等级 12  全服 305  本服 12  ". The level is found at 5, the global rank
     * is searched from 7 and found at 12, and the server rank is searched from 15 and found at 20,
     * not at 5.
     */
    private void showRankInfo(int type) {
        RoleInfo roleInfo = mPersonalPageInfo.getRoleInfo();
        if (roleInfo != null) {
            if (roleInfo.getNewsId() > 0) {
                mIvZhuanfangEnter.setVisibility(View.VISIBLE);
            } else {
                mIvZhuanfangEnter.setVisibility(View.GONE);
            }

            String infoString = "";
            String basicLeft = "";
            String global = "";
            String server = "";
            String school = "";
            if (type == RANK_TYPE_INDEX_GLOBAL) {
                mTvRankType.setText("战神榜");
                basicLeft = roleInfo.getCombatScore() + "";
                infoString = "战斗力 " + basicLeft + "  ";
                global = "-1";
                server = roleInfo.getServerRank() + "";
                school = roleInfo.getServerSchoolRank() + "";
            } else {
                mTvRankType.setText("竞技榜");
                basicLeft = roleInfo.getDwLevel() + "";
                infoString = "段位等级 " + basicLeft + "  ";
                global = roleInfo.getArenaGlobalRank() + "";
                server = roleInfo.getArenaServerRank() + "";
                school = roleInfo.getArenaGlobalSchoolRank() + "";
            }

            // Keeps the field in step with what is displayed, whether the call came from the popup
            // or from refreshAllView.
            mRankTypeIndex = type;

            // The figures come from ints turned into strings, so parseInt only restores the
            // number. A value of 0 or less leaves that part out of both the text and the coloring.
            if (Integer.parseInt(global) > 0) {
                infoString += "全服 " + global + "  ";
            }
            if (Integer.parseInt(server) > 0) {
                infoString += "本服 " + server + "  ";
            }
            if (Integer.parseInt(school) > 0) {
                if (type == RANK_TYPE_INDEX_GLOBAL) {
                    infoString += "本服门派 " + school;
                } else {
                    infoString += "门派 " + school;
                }
            }

            SpannableStringBuilder style = new SpannableStringBuilder(infoString);

            int indexBasic = infoString.indexOf(basicLeft);
            style.setSpan(new ForegroundColorSpan(getResources().
                            getColor(R.color.personalpage_role_score_color)),
                    indexBasic, indexBasic + basicLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 每一段数值都从上一段数值之后开始查找
            int lastIndex = indexBasic;
            int offset = basicLeft.length();

            if (Integer.parseInt(global) > 0) {
                int indexGlobal = infoString.indexOf(global, lastIndex + offset);
                lastIndex = indexGlobal;
                offset = global.length();
                style.setSpan(new ForegroundColorSpan(getResources().
                                getColor(R.color.personalpage_role_score_color)),
                        indexGlobal, indexGlobal + global.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (Integer.parseInt(server) > 0) {
                int indexServer = infoString.indexOf(server, lastIndex + offset);
                lastIndex = indexServer;
                offset = server.length();
                style.setSpan(new ForegroundColorSpan(getResources().
                                getColor(R.color.personalpage_role_score_color)),
                        indexServer, indexServer + server.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (Integer.parseInt(school) > 0) {
                int indexSchool = infoString.indexOf(school, lastIndex + offset);
                style.setSpan(new ForegroundColorSpan(getResources().
                                getColor(R.color.personalpage_role_score_color)),
                        indexSchool, indexSchool + school.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mTvRankInfo.setText(style);
        }
    }

    /**
     * The global type counts only the server and server-school ranks, not the combat score. The
     * arena type counts any of its three ranks. A missing role means no rank info.
     */
    private boolean hasRankInfo(int type) {
        boolean hasRankInfo = false;
        RoleInfo roleInfo = mPersonalPageInfo.getRoleInfo();
        if (roleInfo != null) {
            if (type == RANK_TYPE_INDEX_GLOBAL) {
                if (roleInfo.getServerRank() > 0 || roleInfo.getServerSchoolRank() > 0) {
                    hasRankInfo = true;
                }
            } else {
                if (roleInfo.getArenaGlobalRank() > 0 || roleInfo.getArenaServerRank() > 0 ||
                        roleInfo.getArenaGlobalSchoolRank() > 0) {
                    hasRankInfo = true;
                }
            }
        }

        return hasRankInfo;
    }

    /**
     * One listener serves every clickable view in initView, switching on the view id. Several
     * branches track an event before acting.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_card_student:
                    SystemContext.getInstance().trackEvent("home_id_c");
                    ToolboxWebActivity.show(PersonalPageActivity.this,
                            "https://portal.example/app/tips/xueshengka.html",
                            getString(R.string.title_get_student_card), true, null, false);
                    break;
                case R.id.iv_card_yushi_mengmei:
                case R.id.iv_card_yuncui_mengzhu:
                    SystemContext.getInstance().trackEvent("home_id_c");
                    ToolboxWebActivity.show(PersonalPageActivity.this,
                            "https://portal.example/news/app/2016/10/24/19643_649796.html",
                            "「萌妹团」第二季称号说明", true, null, false);
                    break;
                case R.id.vg_gouda:
                    SystemContext.getInstance().trackEvent("home_hello_c");
                    // Sending gouda to your own page only shows a toast.
                    if (isSelf()) {
                        ToastUtil.showToast("不能撩自己哦~", Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        handleOnGoudaClick();
                    }
                    break;
                case R.id.tv_edit:
                    // The result comes back in onActivityResult under REQUEST_CODE_EDIT_MINE_INFO,
                    // where the model's user info is replaced by the logged-in user's data.
                    Intent intent = new Intent(PersonalPageActivity.this, MineInfoActivity.class);
                    intent.putExtra("start_from_tag", MineInfoActivity.START_FROM_PERSONAL_PAGE_INFO);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_MINE_INFO);
                    break;
                case R.id.vg_leave_msg:
                    SystemContext.getInstance().trackEvent("home_chat_c");
                    // Guests are sent to login. Logged-in users go through the task with
                    // lookMainRole false, so the board opens for the page's role once the viewer's
                    // main role is confirmed.
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        intent = new Intent(PersonalPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        new GetMainRoleAndOpenMessageBoardAsyncTask(
                                PersonalPageActivity.this,
                                mPersonalPageInfo.getRoleInfo(),
                                false,
                                mPersonalPageInfo.getUserInfo()
                        ).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                    break;
                case R.id.vg_role_area:
                    SystemContext.getInstance().trackEvent("home_role_c");
                    // The role screen gets a one-element list in single-show mode. It is flagged
                    // as the viewer's own role only when the page owner is the logged-in user.
                    String myUserId = null;
                    if (LoginInfo.getInstance().isLoginSuccess()) {
                        myUserId = LoginInfo.getInstance().getUserInfo().getUserId();
                    }
                    ArrayList<RoleInfo> roleList = new ArrayList<>();
                    roleList.add(mPersonalPageInfo.getRoleInfo());
                    intent = new Intent(PersonalPageActivity.this, RoleActivity.class);
                    intent.putExtra("tag_role_list", roleList);
                    intent.putExtra("tag_show_mode", RoleActivity.SHOW_MODE_SINGLE);

                    if (StringUtil.equals(myUserId, mPersonalPageInfo.getUserInfo().getUserId())) {
                        intent.putExtra("tag_is_myrole", true);
                    }
                    startActivity(intent);
                    break;
                case R.id.vg_role_rank_area:
                    // Matches the enter arrow drawn by showRankInfo: only a positive news id opens
                    // the news page.
                    if (mPersonalPageInfo.getRoleInfo().getNewsId() > 0) {
                        NewsWebActivity.show(PersonalPageActivity.this,
                                mPersonalPageInfo.getRoleInfo().getNewsId(), false);
                    }
                    break;
                case R.id.vg_rankswitch:
                    // The popup opens with the current type selected, and only when both rank
                    // types have data.
                    if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL) && hasRankInfo(RANK_TYPE_INDEX_ARENA)) {
                        mPopupRank.show(mVgRankArea, mRankTypeIndex);
                    }
                    break;
                case R.id.vg_yuka_area:
                    SystemContext.getInstance().trackEvent("home_yukashow_c");
                    intent = new Intent(PersonalPageActivity.this, YukaShowUrsDetailActivity.class);
                    intent.putExtra("tag_yuka_show_nickname",
                            mPersonalPageInfo.getUserInfo().getNickname());
                    intent.putExtra("tag_yuka_show_urs",
                            mPersonalPageInfo.getUserInfo().getUserId());
                    startActivity(intent);
                    break;
                case R.id.vg_mengmei_area:
                    SystemContext.getInstance().trackEvent("home_cuteshow_c");
                    intent = new Intent(PersonalPageActivity.this, MengmeiPhotoActivity.class);
                    intent.putExtra("tag_photo_list",
                            (Serializable) mPersonalPageInfo.getListGirlGod());
                    startActivity(intent);
                    break;
                case R.id.vg_nielian_area:
                    SystemContext.getInstance().trackEvent("home_avatar_c");

                    // Guests are sent to login. Otherwise the web tool opens with the owner's user
                    // id added to the page address.
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        intent = new Intent(PersonalPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        String url = "https://hd.portal.example/avatar/m/me?userId="
                                + mPersonalPageInfo.getUserInfo().getUserId();
                        ToolboxWebActivity.show(PersonalPageActivity.this, url, "捏脸秀", true, new ArrayList(), false);
                    }

                    break;
                case R.id.vg_voice_area:
                    SystemContext.getInstance().trackEvent("home_voice_c");

                    // Taps during a running download are ignored. A tap during playback starts a
                    // task, but startPlay does nothing while a player exists.
                    if (!mIsDownloadingVoice) {
                        new DownloadAndPlayAsyncTask()
                                .executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }

                    break;
                case R.id.vg_event_chronicle_area:
                    SystemContext.getInstance().trackEvent("home_big_c");
                    RoleInfo roleInfo = mPersonalPageInfo.getRoleInfo();
                    if (roleInfo != null) {
                        // When the page role is the viewer's own main role, the chronicle opens by
                        // gbId and name. Otherwise the page's RoleInfo is passed.
                        if (mMainRole != null && TextUtils.equals(mMainRole.getGbId(), roleInfo.getGbId())) {
                            EventChronicleActivity.start(v.getContext(), mMainRole.getGbId(), mMainRole.getPlayerName());
                        } else {
                            EventChronicleActivity.start(v.getContext(), roleInfo);
                        }
                    }
                    break;
                case R.id.vg_yubashuo_area:
                    SystemContext.getInstance().trackEvent("home_yuba_c");
                    YuBaShuoInfo yubashuo = mPersonalPageInfo.getYuBaShuoInfo();
                    if (yubashuo != null) {
                        // The topic id is put into the address through the %1$s placeholder.
                        String url = String.format("https://hd.portal.example/yubashuo/topic?topicId=%1$s",
                                yubashuo.getTopicId());
                        ToolboxWebActivity.show(v.getContext(), url);
                    }
            }
        }
    };

    /**
     * Only RESULT_OK results change anything. The edit result takes the global login user info;
     * the message-board result takes the new message count from its extra. Both then redraw the
     * whole page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_MINE_INFO) {
                UserInfo ursInfo = LoginInfo.getInstance().getUserInfo();
                mPersonalPageInfo.setUserInfo(ursInfo);
                refreshAllView();
            } else if (requestCode == REQUEST_CODE_MSG_BOARD) {
                int msgCount = data.getIntExtra(LEAVE_MSG_COUNT_TAG, 0);
                mPersonalPageInfo.setMsgCount(msgCount);
                refreshAllView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 撩，需判断是否开启此功能
     */
    private void handleOnGoudaClick() {
        // An app seduce value of 2 shows the not-enabled tip. Sending needs a sender role, either
        // mFromGbid from the intent or the viewer's main role. Without either, guests go to login,
        // and logged-in users get GetRoleAndTipsAsyncTask to explain what is missing.
        if (mPersonalPageInfo.getUserInfo() != null) {
            if (mPersonalPageInfo.getUserInfo().getAppSeduce() == 2) {
                DialogUtils.showTipsDialog(PersonalPageActivity.this,
                        false,
                        "", getString(R.string.ouyu_not_enable_gouda),
                        getString(R.string.iknow));
            } else {
                LogUtil.e("tysitedebug", "fromgbid:" + mFromGbid + " mainRole:" + mMainRole);
                if (StringUtil.isBlank(mFromGbid) && mMainRole == null) {//判断是否绑定了主角色
                    LogUtil.e("tysitedebug", "islogin:" + LoginInfo.getInstance().isLoginSuccess());
                    if (!LoginInfo.getInstance().isLoginSuccess()) { // 还没有登录
                        Intent intent = new Intent(PersonalPageActivity.this, LoginActivity.class);
                        intent.putExtra("start_from", LoginActivity.START_FROM_GOUDA);
                        startActivity(intent);
                    } else {
                        new GetRoleAndTipsAsyncTask()
                                .executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                } else {
                    // mFromGbid takes priority over the main role as the sender, and the tracking
                    // event uses the same source for gbId, gender and server. The receiver is
                    // always the page's role.
                    Intent intent = new Intent(PersonalPageActivity.this, SendGoudaMessageActivity.class);
                    // Ouyu trace
                    if (!StringUtil.isBlank(mFromGbid)) {
                        intent.putExtra("send_gouda_msg_from_gbid_tag", mFromGbid);
                        SystemContext.getInstance().trackOuyuSeduce("撩一下",
                                Constants.CATEGORY_OUYU, mFromGbid, mFromRoleGender,
                                LoginInfo.getInstance().getUserName(), mFromRoleServer);
                    } else {
                        intent.putExtra("send_gouda_msg_from_gbid_tag",
                                mMainRole.getGbId());
                        SystemContext.getInstance().trackOuyuSeduce("撩一下",
                                Constants.CATEGORY_OUYU,
                                mMainRole.getGbId(),
                                mMainRole.getSex(),
                                LoginInfo.getInstance().getUserName(),
                                mMainRole.getServerName());
                    }
                    intent.putExtra("send_gouda_msg_to_gbid_tag",
                            mPersonalPageInfo.getRoleInfo().getGbId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * A fling gesture closes the page.
     */
    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }

    /**
     * Static, so it holds only the Context it is given, not this activity instance. If a main role
     * is already known, it skips the network and opens the board at once. Otherwise it loads the
     * role list behind a progress dialog and then picks a tip, a bind-main-role prompt or the
     * board.
     */
    public static class GetMainRoleAndOpenMessageBoardAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {


        RoleInfo mMainRoleInfo;
        RoleInfo mLookRoleInfo;
        boolean mLookMainRole;
        ProgressDialog mProgressDialog;

        UserInfo mUserInfo;
        Context mContext;


        public GetMainRoleAndOpenMessageBoardAsyncTask(Context context, RoleInfo lookRoleInfo,
                                                       boolean lookMainRole,
                                                       UserInfo userInfo) {
            mContext = context;
            mLookRoleInfo = lookRoleInfo;
            mLookMainRole = lookMainRole;
            mUserInfo = userInfo;
        }

        @Override
        protected void onPreExecute() {

            // Read on the UI thread before the background step. A non-null value makes
            // doInBackground return null and suppresses the progress dialog.
            mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
            if (mMainRoleInfo == null) {
                mProgressDialog = DialogUtils.showProgressDialog(mContext, "",
                        "加载中...");
            }
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {

            if (mMainRoleInfo != null) {
                return null;
            }

            return RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, -1);
        }

        @Override
        protected void onPostExecute(final List<RoleInfo> roleList) {

            // The dialog is null when a main role was known at the start and no dialog was shown.
            DialogUtils.dismissDialog(mProgressDialog);

            if (ContextUtils.isFinishing(mContext)) {
                return;
            }
            // Both values null means the role list fetch failed. The toast separates no network
            // from other failures.
            if (roleList == null && mMainRoleInfo == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().
                            getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.
                            showToast("加载失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                // 判断主角色是否存在
                this.mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
                // The main role is read again after the fetch. No main role and no roles gives a
                // tip. Roles but no main role offers binding, with the fetched list passed to the
                // role manager. Otherwise the board opens.
                if (mMainRoleInfo == null && (roleList == null || roleList.size() == 0)) {
                    DialogUtils.showTipsDialog(mContext, false,
                            "", mContext.getString(R.string.voice_enter_board_role_tips),
                            mContext.getString(R.string.iknow));
                } else if (mMainRoleInfo == null) {
                    DialogUtils.showChoiceDialog(mContext,
                            false, "", mContext.getString(R.string.voice_enter_board_no_main_role),
                            mContext.getString(R.string.cancel), "绑定主角色", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, ManagerRolesActivity.class);
                                    intent.putExtra("tag_role_list", (Serializable) roleList);
                                    intent.putExtra("start_from", ManagerRolesActivity.START_FROM_OTHER);
                                    mContext.startActivity(intent);
                                }
                            }
                    );
                } else {
                    Intent intent = new Intent(mContext, LeaveMessageBoardActivity.class);

                    // lookMainRole picks the viewer's main role instead of the role passed in.
                    // This page always passes false.
                    RoleInfo roleInfo = mLookMainRole ? mMainRoleInfo : mLookRoleInfo;

                    // Cached count, messages and config for the chosen role's gbId go along so the
                    // board can show something before its own load.
                    intent.putExtra("tag_role_info", roleInfo);
                    intent.putExtra("tag_player_info",
                            mUserInfo);
                    intent.putExtra("tag_total_count",
                            getCacheCount(roleInfo));
                    intent.putExtra("tag_list_message",
                            (Serializable) getCacheList(roleInfo));
                    intent.putExtra("tag_current_config",
                            getCacheConfig(roleInfo));

                    // The cast requires the Context to be a BaseActivity. The result returns under
                    // REQUEST_CODE_MSG_BOARD, which this activity uses to update its message
                    // count.
                    BaseActivity baseActivity = (BaseActivity) mContext;
                    baseActivity.startActivityForResult(intent, REQUEST_CODE_MSG_BOARD);
                }
            }
        }
    }

    /**
     * Started only for a logged-in viewer with neither a sender gbId nor a main role. It loads the
     * role list to explain why gouda cannot be sent: a failed load gives a toast, no roles offers
     * switching account, and some roles offer binding a main role.
     */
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

            mProgressDialog.dismiss();

            if (ContextUtils.isFinishing(PersonalPageActivity.this)) {
                return;
            }
            if (roleList == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().
                            getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("加载失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else if (roleList.size() == 0) {
                DialogUtils.showChoiceDialog(PersonalPageActivity.this,
                        false, "", getString(R.string.ouyu_gouda_no_roles),
                        "下次再说", "换个帐号试试", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the account switch with this activity and the arguments 7
                                // and false.
                                new SwitchAccountAsyncTask().
                                        setInitInfo(PersonalPageActivity.this,
                                                7, false).
                                        executeOnExecutor(SystemContext.getInstance().getExecutor());
                            }
                        });
            } else {
                DialogUtils.showChoiceDialog(PersonalPageActivity.this,
                        false, "", getString(R.string.ouyu_gouda_no_main_role),
                        getString(R.string.cancel), "绑定主角色", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(PersonalPageActivity.this, ManagerRolesActivity.class);
                                intent.putExtra("tag_role_list", (Serializable) roleList);
                                // Same role manager as the message-board path, but started with
                                // the gouda origin flag.
                                intent.putExtra("start_from", ManagerRolesActivity.START_FROM_GOUDA);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Runs after the gouda flow returns. It refreshes the main role, and if there is none it
     * fetches the role list and reads the main role again. It then loads the page again from the
     * main role's gbId to the page role's gbId. Failures are reported through publishProgress so
     * the toast appears on the UI thread.
     */
    private class RefreshViewAndIntentAsyncTask
            extends AsyncTask<Void, Void, PersonalPageInfo> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {

            mProgressDialog = DialogUtils.showProgressDialog(PersonalPageActivity.this, "", "正在刷新...");
            mMainRole = SystemEnvirment.getCurrentMainRole();
        }

        @Override
        protected PersonalPageInfo doInBackground(Void... params) {

            PersonalPageInfo newInfo = null;

            if (mMainRole == null) {
                List<RoleInfo> roleList = RoleService.getInstance().getRoleList(
                        0, Integer.MAX_VALUE, 1);
                if (roleList == null) {
                    // A failed role list fetch ends the task with no new page data. The toast
                    // comes from onProgressUpdate.
                    publishProgress();
                    return null;
                } else {
                    mMainRole = SystemEnvirment.getCurrentMainRole();
                }
            }

            // When the list loads but still yields no main role, nothing is fetched, no toast
            // appears and the page stays as it was.
            if (mMainRole != null) {
                newInfo = GoudaService.getInstance().getPersonalPageInfo(
                        mMainRole.getGbId(), mPersonalPageInfo.getRoleInfo().getGbId());
                if (newInfo == null) {
                    publishProgress();
                }
            }

            return newInfo;
        }

        /**
         * Only reached as a failure signal. It picks between the no-network text and the
         * refresh-failed text.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().
                        getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast("刷新失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPostExecute(PersonalPageInfo overviewInfo) {

            mProgressDialog.dismiss();

            if (ContextUtils.isFinishing(PersonalPageActivity.this)) {
                return;
            }

            // A null result leaves the old model on screen.
            if (overviewInfo != null) {
                //更新数据
                mPersonalPageInfo = overviewInfo;
                // Writing the new model back into the intent means a recreated activity reads the
                // refreshed data in onCreate instead of the original extra.
                getIntent().putExtra(PERSONAL_PAGE_INFO_TAG, mPersonalPageInfo);
                refreshAllView();
            }
        }
    }

    /**
     * Extra key for the serialized page model, read in onCreate and onNewIntent and rewritten by
     * the refresh task.
     */
    public static final String PERSONAL_PAGE_INFO_TAG = "personal_page_info_tag";

    /**
     * Values of NEW_START_FROM_TAG handled in onNewIntent: send-gouda disables the button,
     * gouda-process refetches the page, and anything else reloads from the new intent.
     */
    public static final int NEW_START_FROM_DEFAULT = 1;
    public static final int NEW_START_FROM_SEND_GOUDA_MSG = 2;
    public static final int NEW_START_FROM_GOUDA_PROCESS = 3;

    public static final String NEW_START_FROM_TAG = "new_start_from_tag";
    /**
     * Extra key through which the message board reports the new message count.
     */
    public static final String LEAVE_MSG_COUNT_TAG = "leave_msg_count_tag";

    // 从哪个gbid过来
    public static final String FROM_GBID_TAG = "from_gbid_tag";
    public static final String FROM_GBID_GENDER_TAG = "from_gbid_gender_tag";
    public static final String FROM_GBID_SERVER_TAG = "from_gbid_server_tag";

    /**
     * Voice views bound in initView: the clip area, the reviewing icon, the two animated
     * indicators and the length text.
     */
    ViewGroup mVgVoiceArea;
    ImageView mIvVoiceReviewing;
    ImageView mIvVoiceRunning1;
    ImageView mIvVoiceRunning2;
    TextView mTvVoiceDuration;

    private ACache mCache;

    private String RECORD_TMP_PATH; //音频文件存放位置

    private String AUDIO_TMP_NAME;//下载的音频文件名

    /**
     * mPlayer is non-null exactly while a clip is prepared or playing, and mTimer is non-null
     * while the animation runs. mTicker counts animation ticks since the last start.
     */
    Timer mTimer;
    MediaPlayer mPlayer;
    int mTicker;

    /**
     * Created during construction on the main thread, so its messages are handled there and can
     * change views that the timer thread must not touch. Ticks 1, 2 and 0 mod 3 show one, two and
     * no indicators, which repeats every 3 × 350 = 1050 ms.
     */
    Handler mHandlerPlayAnimation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTicker++;
            if (mTicker % 3 == 0) {
                mIvVoiceRunning1.setVisibility(View.INVISIBLE);
                mIvVoiceRunning2.setVisibility(View.INVISIBLE);
            } else if (mTicker % 3 == 1) {
                mIvVoiceRunning1.setVisibility(View.VISIBLE);
                mIvVoiceRunning2.setVisibility(View.INVISIBLE);
            } else if (mTicker % 3 == 2) {
                mIvVoiceRunning1.setVisibility(View.VISIBLE);
                mIvVoiceRunning2.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Plays the file only when no player exists, so a second call during playback does nothing.
     * Completion and errors go through stopPlay. A failed setDataSource or prepare only releases
     * the player, which was never prepared and cannot be stopped.
     */
    void startPlay(File file) {
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(file.getAbsolutePath());
                mPlayer.prepare();
                mPlayer.start();
                // The animation starts only after prepare and start succeed, so a failed file
                // never leaves the indicators cycling.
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
                        // The framework codes are logged as a non-fatal exception before the
                        // player is released through stopPlay.
                        Crashlytics.logException(new IOException("play voice error what:" + what + " extra:" + extra));
                        stopPlay();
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


    /**
     * Stops and releases the player before stopping the animation. It does nothing when no player
     * exists, which lets onPause, completion and error all call it.
     */
    void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            stopPlayAnimation();
        }
    }

    /**
     * Does nothing when a timer already runs. The first tick comes 350 ms after start, and each
     * tick only posts message 0 to the handler.
     */
    void startPlayAnimation() {
        if (mTimer == null) {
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
     * Pending ticks are removed after the cancel so a late message cannot toggle the images again.
     * Both indicators are then left visible as the resting look.
     */
    void stopPlayAnimation() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;

            mHandlerPlayAnimation.removeMessages(0);

            mIvVoiceRunning1.setVisibility(View.VISIBLE);
            mIvVoiceRunning2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads the voice record for the page role's gbId. On success, the second tuple value is used
     * if present, otherwise the third, otherwise the voice is cleared. Results that fail or arrive
     * after the activity is destroyed are dropped.
     */
    private class GetAudioRecordAsyncTask
            extends AsyncTask<Void, Void, ThreeTuple<HttpResult, VoiceInfo, VoiceInfo>> {

        @Override
        protected ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> doInBackground(Void... params) {
            if (mPersonalPageInfo == null || mPersonalPageInfo.getRoleInfo() == null) {
                return null;
            }
            return AudioInfoService.getInstance().getVoice(mPersonalPageInfo.getRoleInfo().getGbId());
        }

        @Override
        protected void onPostExecute(ThreeTuple<HttpResult, VoiceInfo, VoiceInfo> voiceInfos) {
            // The success code is checked before any voice value is used, so a failed request
            // keeps the previous voice state.
            if (null != voiceInfos && voiceInfos.first.resCode == Constants.RES_CODE_SUCC && !isActivityDestroy()) {
                if (voiceInfos.second != null) {
                    mPersonalPageInfo.setVoiceInfo(voiceInfos.second);
                } else if (voiceInfos.third != null) {
                    mPersonalPageInfo.setVoiceInfo(voiceInfos.third);
                } else {
                    mPersonalPageInfo.setVoiceInfo(null);
                }

                refreshAllView();
            }
        }
    }

    /**
     * 用于决定是否要播放 并且下载并播放
     */
    private class DownloadAndPlayAsyncTask extends AsyncTask<Void, Void, byte[]> {

        /**
         * mFileCache is non-null when the clip was already in the cache. The progress dialog is
         * shown only when a download is needed, so it may stay null.
         */
        ProgressDialog mProgressDialog;
        File mFileCache;

        @Override
        protected void onPreExecute() {

            // The cache is keyed by the voice URL and writes the file into the fixed temp path and
            // name. Every lookup therefore reuses the same file.
            mFileCache = mCache.getAsFile(mPersonalPageInfo.getVoiceInfo().getUrl(),
                    RECORD_TMP_PATH, AUDIO_TMP_NAME);
            if (mFileCache == null) {
                mProgressDialog = DialogUtils.showProgressDialog(PersonalPageActivity.this, "",
                        "正在下载语音...");
            }
            // Set on the UI thread before the background step, so the click check sees it at once.
            mIsDownloadingVoice = true;
        }

        @Override
        protected byte[] doInBackground(Void... params) {

            if (mFileCache == null || mPersonalPageInfo.getVoiceInfo() == null) {
                // The clip is downloaded only when no cached file exists. A cached file makes the
                // background step return null.
                return HttpUpDownUtil.httpGetBytes(mPersonalPageInfo.getVoiceInfo().getUrl(), null);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] result) {

            DialogUtils.dismissDialog(mProgressDialog);
            mIsDownloadingVoice = false;

            if (ContextUtils.isFinishing(PersonalPageActivity.this)) {
                return;
            }

            // No download result and no cached file means the download failed. The toast separates
            // no network from other failures.
            if (result == null && mFileCache == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().
                            getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("下载语音失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }

                return;
            }

            //缓存语音文件
            if (mFileCache == null) {
                mCache.put(mPersonalPageInfo.getVoiceInfo().getUrl(), result);
                mFileCache = mCache.getAsFile(mPersonalPageInfo.getVoiceInfo().getUrl(),
                        RECORD_TMP_PATH, AUDIO_TMP_NAME);
            }

            if (mFileCache == null) {
                LogUtil.d(getClass().getSimpleName(), "cache not worked");
            } else {
                // A page that finished or was destroyed during the download does not start
                // playing.
                if (!isActivityFinish() && !isActivityDestroy()) {
                    startPlay(mFileCache);
                }
            }
        }
    }

    /**
     * Reads the cached message total for a role from the common cache, keyed by prefix plus gbId.
     * An absent entry gives 0, and the stored value must be an Integer. Count, config and list use
     * three different prefixes.
     */
    static int getCacheCount(RoleInfo roleInfo) {
        String prefix = "leave_msg_board_board_cache_prefix_";
        Object cache = SystemContext.getInstance().getCommonCache().getAsObject(
                prefix + roleInfo.getGbId());
        return cache != null ? (Integer) cache : 0;
    }

    /**
     * Same lookup as the count, under the config prefix. An absent entry gives 0.
     */
    public static int getCacheConfig(RoleInfo roleInfo) {
        String prefix = "leave_msg_board_config_prefix_";
        Object cache = SystemContext.getInstance().getCommonCache().getAsObject(
                prefix + roleInfo.getGbId());
        return cache != null ? (Integer) cache : 0;
    }

    /**
     * An absent entry gives a new empty list, so the board always receives a list. A present entry
     * is cast unchecked to a list of LeaveMsgInfo.
     */
    static List<LeaveMsgInfo> getCacheList(RoleInfo roleInfo) {
        String prefix = "leave_msg_board_cache_prefix_";
        Object cache = SystemContext.getInstance().getCommonCache().getAsObject(
                prefix + roleInfo.getGbId());
        return cache != null ? (List<LeaveMsgInfo>) cache : new ArrayList<LeaveMsgInfo>();
    }
}
