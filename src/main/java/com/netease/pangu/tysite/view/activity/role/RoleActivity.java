/*
 * Shows a profile screen for one or several game roles: a looping ViewPager of role header cards
 * on top, a rank line, and a tabbed detail area (equipment, major events, photos, friends, plus a
 * share menu) inside a vertical scroll view. Intent extras choose single or multi mode, the
 * own-role flag, the role list and the first tab, and init wires every view and listener in a
 * fixed order. A page swipe is debounced through a handler and then refreshes the dots, rank line,
 * title and detail tab for the role at pager position modulo list size. Scroll offsets drive the
 * title fade and the top and bottom flags that the photo view reads. Background tasks refresh
 * equip scores and send friend-remind changes to the server.
 */
package com.netease.pangu.tysite.view.activity.role;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.po.roles.RolePhotoItem;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.EquipmentCompareAsyncTask;
import com.netease.pangu.tysite.service.tasks.GotoManageRolesAsyncTask;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.base.BaseActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;
import com.netease.pangu.tysite.view.views.common.ViewNotificationChecker;
import com.netease.pangu.tysite.view.views.common.ViewRemindSetting;
import com.netease.pangu.tysite.view.views.common.ViewShare;
import com.netease.pangu.tysite.view.views.role.ViewEquips;
import com.netease.pangu.tysite.view.views.role.ViewRoleBigthing;
import com.netease.pangu.tysite.view.views.role.ViewRoleFriends;
import com.netease.pangu.tysite.view.views.role.ViewRolePhoto;
import com.netease.pangu.tysite.view.widget.CommonPopupListView;
import com.netease.pangu.tysite.view.widget.CustomVerticalScrollView;
import com.netease.pangu.tysite.view.widget.GuideShadowView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RoleActivity extends BaseActivity {

    /**
     * Intent and saved-state keys; the trailing comments give the value type each one holds.
     * TAG_NEED_REFRESH_ROLE_LIST makes init start UpdateRoleListAsyncTask.
     */
    public static final String TAG_SHOW_MODE = "tag_show_mode";// int
    public static final String TAG_IS_MYROLE = "tag_is_myrole";// boolean
    public static final String TAG_ROLE_LIST = "tag_role_list";// serialize
    public static final String TAG_TAB_NUMBER = "tag_tab_number";// int，详情页选中的Tab值
    public static final String TAG_NEED_REFRESH_ROLE_LIST = "tag_need_refresh_role_list";// boolean,需要刷新角色列表的装备评分

    /**
     * Tab indexes are used for mVgTabs, mViewTabs and the tags that mOnTabClick reads.
     * TAB_ITEM_SHARE has no detail view. TAB_INVALID is passed to setRemindFunc to hide the remind
     * checkbox, and to the share popup to mean no preselected row.
     */
    private static final int TAB_ITEM_ROLEEQUIP = 0;
    private static final int TAB_ITEM_BIGTHING = 1;
    private static final int TAB_ITEM_PHOTO = 2;
    public static final int TAB_ITEM_FRIEND = 3;
    private static final int TAB_ITEM_SHARE = 4;
    private static final int TAB_INVALID = -1;

    private ViewGroup mVgRoot;
    private ViewGroup mVgActionBar;
    private ViewGroup mVgBack;
    private ViewGroup mVgSetting;
    private ViewGroup mVgEquipCompare;
    private ViewGroup mVgGuideArea;
    private ViewGroup mVgSwitch;
    private TextView mTvActionBarName;
    private CustomVerticalScrollView mScrollView;
    private ViewPager mVpBasicInfo;
    private LinearLayout mLlPoints;
    private ViewGroup mVgRankArea;
    private ViewGroup mVgRankSwitch;
    private TextView mTvRankType;
    private TextView mTvRankInfo;
    private ImageView mIvZhuanfangEnter;
    private ImageView mIvRankSelectIcon;
    private LinearLayout mLlTabs;
    private FrameLayout mFlDetails;
    private ViewEquips mDetailViewEquips;
    private ViewRoleFriends mRoleFriends;
    private ViewRolePhoto mRolePhoto;
    private ViewRoleBigthing mViewBigthing;
    private ViewShare mViewShare;
    /**
     * Tab header views built by initTabs, one per label; each carries its own index as its tag.
     */
    private ViewGroup[] mVgTabs;

    /**
     * One dot per bound role, highlighted by showPoints.
     */
    private ImageView[] mIvPoints;
    private CommonPopupListView mPopupRank;
    private CommonPopupListView mPopupRoles;
    private CommonPopupListView mPopupShares;
    private BasicInfoAdapter mPagerAdapter;

    private ViewRemindSetting mViewRemindSetting;
    private ViewNotificationChecker mViewNotificationChecker;
    private CheckBox cbRemind;
    /**
     * A single thread runs the remind updates and equipment compare tasks one at a time, in
     * submission order; onDestroy shuts it down.
     */
    private Executor mSingleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Detail views for tab indexes 0 to 3; showTabs makes the matching one visible and the others
     * invisible.
     */
    private View[] mViewTabs = new View[4];

    /**
     * Progress dialog shown while the head image for sharing loads; both load callbacks dismiss
     * it.
     */
    ProgressDialog mGetImageDialog;

    //根据该控件在屏幕中的最终位置设置detail高度，避免在没有分类信息时detailHeight一直改变
    int mCurrentHeight;

    /**
     * Returns true when any bound role has bind status 2, the same value the header card uses to
     * show the main-role tag. An empty list gives false, which in multi mode triggers the prompt
     * in init.
     */
    private boolean hasMainRole() {
        for (RoleInfo roleInfo : mListBindRoles) {
            if (roleInfo.getBindstatus() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the intent extras first, because every later step depends on the mode and the role
     * list. A missing role list becomes an empty list, and mListGbids collects each role's id in
     * list order for the equipment view.
     */
    private void init() {
        needRefreshRoleList = getIntent().getBooleanExtra(TAG_NEED_REFRESH_ROLE_LIST, false);
        mShowMode = getIntent().getIntExtra(TAG_SHOW_MODE, SHOW_MODE_MULTI);
        mIsMyRole = getIntent().getBooleanExtra(TAG_IS_MYROLE, false);
        // The extra is cast unchecked; a list of any other element type would only fail later,
        // when an element is read as RoleInfo.
        mListBindRoles = (List<RoleInfo>) getIntent().getSerializableExtra(TAG_ROLE_LIST);
        mListGbids = new ArrayList<>();
        if (mListBindRoles == null) {
            mListBindRoles = new ArrayList<>();
        }
        for (RoleInfo role : mListBindRoles) {
            mListGbids.add(role.getGbId());
        }
        mVgActionBar = (ViewGroup) findViewById(R.id.vg_actionbar);
        mVgRoot = (ViewGroup) findViewById(R.id.vg_root);
        mVgBack = (ViewGroup) findViewById(R.id.vg_back);
        mVgSetting = (ViewGroup) findViewById(R.id.vg_setting);
        mVgSwitch = (ViewGroup) findViewById(R.id.vg_switch);
        mVgEquipCompare = (ViewGroup) findViewById(R.id.vg_equip_compare);
        mTvActionBarName = (TextView) findViewById(R.id.tv_actionbar_name);
        mScrollView = (CustomVerticalScrollView) findViewById(R.id.scroll_view);
        mVpBasicInfo = (ViewPager) findViewById(R.id.vp_basicinfo);
        mLlPoints = (LinearLayout) findViewById(R.id.ll_points);
        mVgRankArea = (ViewGroup) findViewById(R.id.vg_rankarea);
        mVgRankSwitch = (ViewGroup) findViewById(R.id.vg_rankswitch);
        mTvRankType = (TextView) findViewById(R.id.tv_ranktype);
        mTvRankInfo = (TextView) findViewById(R.id.tv_rank_info);
        mIvZhuanfangEnter = (ImageView) findViewById(R.id.iv_zhuanfang_enter);
        mIvRankSelectIcon = (ImageView) findViewById(R.id.iv_rank_select_icon);
        mLlTabs = (LinearLayout) findViewById(R.id.ll_tabs);
        mFlDetails = (FrameLayout) findViewById(R.id.vg_details);
        mDetailViewEquips = (ViewEquips) findViewById(R.id.view_detail_equip);
        mRoleFriends = (ViewRoleFriends) findViewById(R.id.view_detail_friends);
        mRolePhoto = (ViewRolePhoto) findViewById(R.id.view_detail_photo);
        mViewBigthing = (ViewRoleBigthing) findViewById(R.id.view_detail_bigthing);
        mViewShare = (ViewShare) findViewById(R.id.view_share);
        mViewRemindSetting = (ViewRemindSetting) findViewById(R.id.view_remind_setting);
        cbRemind = (CheckBox) findViewById(R.id.cb_remind_setting);
        mVgGuideArea = (ViewGroup) findViewById(R.id.vg_guide_area);
        mShadowView = (GuideShadowView) findViewById(R.id.view_shadow);
        mViewNotificationChecker = (ViewNotificationChecker) findViewById(R.id.view_notification_checker);

        mShadowView.setOnClickListener(shadowClickListener);
        cbRemind.setOnClickListener(mOnClickListener);
        mRoleFriends.setOnEventClickListener(mOnEventClickListener);
        mRolePhoto.setOnEventListener(mOnPhotoSelectEvent);

        mVgGuideArea.setOnClickListener(mOnGuideClick);

        //initGuide
        initGuideView();

        mViewShare.setOnShareClickListener(mOnShareClick);
        // mViewTabs is filled before initTabs runs, because showTabs walks it to show the selected
        // detail view.
        mViewTabs[TAB_ITEM_ROLEEQUIP] = mDetailViewEquips;
        mViewTabs[TAB_ITEM_BIGTHING] = mViewBigthing;
        mViewTabs[TAB_ITEM_PHOTO] = mRolePhoto;
        mViewTabs[TAB_ITEM_FRIEND] = mRoleFriends;
        mScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        mPagerAdapter = new BasicInfoAdapter();
        mVpBasicInfo.setAdapter(mPagerAdapter);
        mVpBasicInfo.setOnPageChangeListener(mOnPageChangeListener);

        // Single mode hides the settings and role-switch buttons. The equipment compare button is
        // visible only for another player's role, and stays INVISIBLE in multi mode; INVISIBLE
        // still reserves its space in the action bar.
        if (mShowMode == SHOW_MODE_SINGLE) {
            mVgSetting.setVisibility(View.GONE);
            mVgSwitch.setVisibility(View.GONE);
            mVgEquipCompare.setVisibility(mIsMyRole ? View.INVISIBLE : View.VISIBLE);
        } else {
            mVgEquipCompare.setVisibility(View.INVISIBLE);
        }
        // The detail height must be set before initTabs, since showTabs passes mDetailHeight to
        // the equipment view's init. initRankInfo(0) matches the first role, which the pager shows
        // at start.
        initDetailsAreaHeight();
        // The starting tab comes from TAG_TAB_NUMBER and defaults to 0, the equipment tab.
        initTabs(getIntent().getIntExtra(TAG_TAB_NUMBER, 0));
        initPoints();
        initRankInfo(0);
        initPopupWindows();

        mVgRankArea.setOnClickListener(mOnActionClick);
        mVgBack.setOnClickListener(mOnActionClick);
        mVgSetting.setOnClickListener(mOnActionClick);
        mVgSwitch.setOnClickListener(mOnActionClick);
        mVgEquipCompare.setOnClickListener(mOnActionClick);
        mVgRankSwitch.setOnClickListener(mOnActionClick);
        mScrollView.setOnScrollListener(mOnScrollChangeListener);

        mVpBasicInfo.setFocusable(true);
        mVpBasicInfo.setFocusableInTouchMode(true);
        mVpBasicInfo.requestFocus();

        mTvActionBarName.setText(mListBindRoles.get(0).getPlayerName());
        // With several roles the pager starts in the middle of its size × VIEWPAGER_COUNT_POWER
        // pages, so it can be swiped both ways. For 3 roles it starts at 3 × 1000 / 2 = 1500, and
        // 1500 % 3 = 0 shows the first role, matching the title set just above. A single role
        // stays on item 0.
        if (mListBindRoles.size() > 1) {
            mVpBasicInfo.setCurrentItem(mListBindRoles.size() * VIEWPAGER_COUNT_POWER / 2);
        }
        // This listener recomputes the detail height whenever the root height changes and retries
        // the equipment tip; onDestroy removes it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // In multi mode, a role list without a main role shows a choice dialog. Only the second
        // listener does anything here: it opens role management.
        if (mShowMode == SHOW_MODE_MULTI) {
            if (!hasMainRole()) {
                DialogUtils.showChoiceDialog(this, false, "",
                        getString(R.string.role_no_main_role),
                        getString(R.string.role_set_main_next),
                        getString(R.string.role_set_main_now), null,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new GotoManageRolesAsyncTask(RoleActivity.this, true)
                                .executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                });
            }
        }
        // Equip scores are refreshed in the background, and the pager is rebuilt if any role
        // matched.
        if (needRefreshRoleList) {
            // 角色列表有一些变化
            new UpdateRoleListAsyncTask()
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Shows the equipment-compare tip over the compare button and returns true only when all hold:
     * the button has been laid out (its width is not 0), the screen is in single mode on someone
     * else's role, the tip was never dismissed, and no other tip is showing.
     */
    private boolean showEquipmentEntryTips() {
        if (mVgEquipCompare.getWidth() != 0 && mShowMode != SHOW_MODE_MULTI && !mIsMyRole && !TianyuConfig.hasEquipmentEntryTip()
                && mShadowView.getVisibility() != View.VISIBLE) {
            // The highlight rect is the button's bounds inset by common_tips_padding on the right,
            // top and bottom, but not the left. Tag 23 lets shadowClickListener record the
            // dismissal.
            Rect rect = new Rect();
            rect.right = mVgEquipCompare.getRight() - getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
            rect.left = mVgEquipCompare.getLeft();
            rect.top = mVgEquipCompare.getTop() + getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
            rect.bottom = mVgEquipCompare.getBottom() - getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
            mShadowView.setVisibility(View.VISIBLE);
            mShadowView.setTag(23);
            mShadowView.setTipsInfo(rect, R.drawable.tips_equipment_entry, 2, 2,
                    -1, getResources().getDimensionPixelSize(R.dimen.common_margin_left_right));
            return true;
        }
        return false;
    }

    /**
     * Handles request code 101 with RESULT_OK; the result carries a photo list and a RoleInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            ArrayList list = (ArrayList) data.getSerializableExtra(TAG_ROLE_LIST);
            RoleInfo info = (RoleInfo) data.getSerializableExtra("tag_role_info");
            // If the user never opened the photo tab, the photo view is first initialised for the
            // current role, so refreshBufferAndView works on a set-up view.
            if (!mRolePhoto.isInited()) {
                mRolePhoto.init(this, mListBindRoles.get(getCurrentViewpagerIndex()), true);
            }
            mRolePhoto.refreshBufferAndView(info, list);
        }
    }

    /**
     * The layout must be set before init, because init finds every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);
        init();
    }

    /**
     * Runs after onCreate, so the mode and role list read here replace the ones init took from the
     * intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mShowMode = savedInstanceState.getInt(TAG_SHOW_MODE, SHOW_MODE_MULTI);
        mListBindRoles =  (List<RoleInfo>) savedInstanceState.getSerializable(TAG_ROLE_LIST);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the mode and role list for onRestoreInstanceState; the list is cast to Serializable,
     * the same way it travels in the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(TAG_SHOW_MODE, mShowMode);
        outState.putSerializable(TAG_ROLE_LIST, (Serializable) mListBindRoles);
        super.onSaveInstanceState(outState);
    }

    /**
     * Removes the layout listener added in init, releases the photo view and its listener, and
     * shuts down mSingleExecutor. The cast holds because Executors.newSingleThreadExecutor returns
     * an ExecutorService.
     */
    @Override
    protected void onDestroy() {
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        if (mRolePhoto != null) {
            mRolePhoto.destroy();
            mRolePhoto.setOnEventListener(null);
        }
        ((ExecutorService) mSingleExecutor).shutdown();
        super.onDestroy();
    }

    /**
     * Finishes the activity and returns true in single mode, or when there is at most one role.
     * With several roles it returns false without finishing.
     */
    @Override
    protected boolean onFlingFinish() {
        if (mShowMode == SHOW_MODE_SINGLE) {
            finish();
            return true;
        } else {
            if (mListBindRoles.size() <= 1) {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing before sending leaves exactly one pending MSG_HANDLE_NOTIFY, so the notification
     * area is checked once per resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHandleNotify.removeMessages(MSG_HANDLE_NOTIFY);
        mHandleNotify.sendEmptyMessage(MSG_HANDLE_NOTIFY);
    }
    /**
     * Back first closes an open remind-setting panel and consumes the key; otherwise the default
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mViewRemindSetting != null && mViewRemindSetting.isShowing()) {
            mViewRemindSetting.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //Guide define
    private void initGuideView() {
        mIvGuides = new View[GUIDES_COUND];
        for (int i = 0; i < GUIDES_COUND; i++) {
            mIvGuides[i] = findViewById(getResources().getIdentifier("iv_guide_" + i, "id", getPackageName()));
        }
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mIvGuides[1].getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mIvGuides[2].getLayoutParams();
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, 0) || hasRankInfo(RANK_TYPE_INDEX_ARENA, 0)) {
            params1.topMargin = getResources().getDimensionPixelSize(R.dimen.role_tips_1_margin_top) + getResources().getDimensionPixelSize(R.dimen.role_tips_rank_height);
            params2.topMargin = getResources().getDimensionPixelSize(R.dimen.role_tips_2_margin_top) + getResources().getDimensionPixelSize(R.dimen.role_tips_rank_height);
        } else {
            params1.topMargin = getResources().getDimensionPixelSize(R.dimen.role_tips_1_margin_top);
            params2.topMargin = getResources().getDimensionPixelSize(R.dimen.role_tips_2_margin_top);
        }
        showGuideLevel(getGuideLevel());
    }

    /**
     * Guide progress lives in the settings preferences under GUIDES_CONFIG_TAG and defaults to 0,
     * the first guide.
     */
    private int getGuideLevel() {
        return SystemContext.getInstance().getSettingPreferences().getInt(GUIDES_CONFIG_TAG, 0);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory value changes at once, so the next
     * getGuideLevel already sees the new level.
     */
    private void setGuideLevel(int level) {
        SystemContext.getInstance().getSettingPreferences().edit().putInt(GUIDES_CONFIG_TAG, level).apply();
    }

    /**
     * The notification checker shows only while the friends view is visible and has friends. The
     * detail height is recomputed afterwards, because initDetailsAreaHeight subtracts
     * notify_height only while the checker is visible.
     */
    private void handleNotifyArea() {
        if (mRoleFriends.getVisibility() == View.VISIBLE && mRoleFriends.hasFriends()) {
            mViewNotificationChecker.check();
        } else {
            mViewNotificationChecker.setVisibility(View.GONE);
        }
        initDetailsAreaHeight();
    }

    /**
     * A level of GUIDES_COUND or more means every guide was clicked through. Single mode never
     * shows guides and tries the equipment tip instead. Otherwise exactly the guide at index level
     * is visible; level 2 shows iv_guide_2 and hides the other four.
     */
    private void showGuideLevel(int level) {
        if (level >= GUIDES_COUND || mShowMode != SHOW_MODE_MULTI) {
            mVgGuideArea.setVisibility(View.GONE);
            if (mShowMode != SHOW_MODE_MULTI) {
                showEquipmentEntryTips();
            }
            return;
        }
        for (int i = 0; i < GUIDES_COUND; i++) {
            if (level == i) {
                mIvGuides[i].setVisibility(View.VISIBLE);
            } else {
                mIvGuides[i].setVisibility(View.GONE);
            }
        }
    }

    //detail container height define!
    private void initDetailsAreaHeight() {
        // Detail height is the root height minus the action bar, the tab bar and, if visible, the
        // notify strip. Before the first layout the root reports 0, so the screen height stands
        // in. Example: root 1920, action bar 150, tabs 120, checker gone gives 1650. Single mode
        // adds the tab height back (1770), because the tab bar is GONE there.
        int SystemHeight = SystemContext.getInstance().getSystemMetric().heightPixels;
        int contentHeight = mVgRoot.getHeight() == 0 ? SystemHeight : mVgRoot.getHeight();
        mDetailHeight = contentHeight -
                (getResources().getDimensionPixelSize(R.dimen.role_actionbar_height) + getResources().getDimensionPixelSize(R.dimen.role_tab_height)
                        + (mViewNotificationChecker.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelSize(R.dimen.notify_height) : 0));
        if (mShowMode == SHOW_MODE_SINGLE) {
            mDetailHeight += getResources().getDimensionPixelSize(R.dimen.role_tab_height);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDetailHeight);
        mFlDetails.setLayoutParams(params);
    }

    /**
     * Rebuilds one dot per role. With one role or none the row is INVISIBLE, which keeps its
     * space. The first dot starts selected, matching the starting pager item.
     */
    private void initPoints() {
        mLlPoints.removeAllViews();
        mIvPoints = new ImageView[mListBindRoles.size()];
        for (int i = 0; i < mListBindRoles.size(); i++) {
            ImageView imageView = new ImageView(this);
            mIvPoints[i] = imageView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.role_points_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.role_points_margin);
            mLlPoints.addView(imageView, params);
        }
        if (mListBindRoles.size() <= 1) {
            mLlPoints.setVisibility(View.INVISIBLE);
        }
        showPoints(0);
    }

    /**
     * Builds one tab header per label; mVgTabs is sized by GUIDES_COUND (5), which matches the
     * five labels. The first four share the width equally (width 0, weight 1). The last one,
     * share, shows only its icon at a fixed role_share_icon_width.
     */
    private void initTabs(int tabIndex) {
        if (mShowMode == SHOW_MODE_MULTI) {
            mLlTabs.setVisibility(View.VISIBLE);
        } else {
            mLlTabs.setVisibility(View.GONE);
        }
        mVgTabs = new ViewGroup[GUIDES_COUND];
        String[] names = new String[]{"角色", "大事记", "相册", "好友", "分享"};
        for (int i = 0; i < mVgTabs.length; i++) {
            mVgTabs[i] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_role_tabitem, null);
            TextView textView = (TextView) mVgTabs[i].findViewById(R.id.tv_name);
            textView.setText(names[i]);
            mVgTabs[i].setTag(i);
            mVgTabs[i].setOnClickListener(mOnTabClick);

            ImageView iconView = (ImageView) mVgTabs[i].findViewById(R.id.iv_icon);
            ViewGroup vgTextArea = (ViewGroup) mVgTabs[i].findViewById(R.id.vg_textarea);
            if (i != (mVgTabs.length - 1)) {
                iconView.setVisibility(View.GONE);
                vgTextArea.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                mLlTabs.addView(mVgTabs[i], params);
            } else {
                iconView.setVisibility(View.VISIBLE);
                vgTextArea.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = getResources().getDimensionPixelSize(R.dimen.role_share_icon_width);
                mLlTabs.addView(mVgTabs[i], params);
            }
        }
        // Selecting the starting tab also initialises its detail view.
        showTabs(tabIndex);
    }

    /**
     * Rank popup row ids 0 and 1 equal RANK_TYPE_INDEX_GLOBAL and RANK_TYPE_INDEX_ARENA, so the
     * chosen id is stored and shown directly.
     */
    private void initPopupWindows() {
        mPopupRank = new CommonPopupListView(this, new String[]{"战神榜", "竞技榜"},
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_width),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_height),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_item_height),
                Color.BLACK, getResources().getColor(R.color.common_gold_color),
                Color.WHITE, getResources().getColor(R.color.role_margin_color),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize), Gravity.CENTER,
                new CommonPopupListView.OnPopItemSelectListener() {

                    @Override
                    public void onPopItemSelect(int id) {
                        mRankTypeIndex = id;
                        showRankInfo(id, getCurrentViewpagerIndex());
                    }
                });
        // One row per role in list order, so a row id equals that role's list index.
        String[] strList = new String[mListBindRoles.size()];
        for (int i = 0; i < mListBindRoles.size(); i++) {
            strList[i] = "    " + "【" + mListBindRoles.get(i).getServerName() + "】" + mListBindRoles.get(i).getPlayerName();
        }

        // The role popup is at most six rows tall, and each row is the item height plus the
        // divider width. With 8 roles, count is 6 and the height is 6 × (item + divider).
        int count = mListBindRoles.size() > 6 ? 6 : mListBindRoles.size();
        int height = (getResources().getDimensionPixelSize(R.dimen.role_popup_roles_item_height) + getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width)) * count;
        mPopupRoles = new CommonPopupListView(this, strList, SystemContext.getInstance().getSystemMetric().widthPixels,
                height,
                getResources().getDimensionPixelSize(R.dimen.role_popup_roles_item_height),
                Color.BLACK, getResources().getColor(R.color.common_gold_color),
                Color.WHITE, getResources().getColor(R.color.role_margin_color),
                getResources().getDimensionPixelSize(R.dimen.role_popup_role_textsize), Gravity.LEFT | Gravity.CENTER_VERTICAL,
                new CommonPopupListView.OnPopItemSelectListener() {

                    @Override
                    public void onPopItemSelect(int id) {
                        // Jumps to the middle block plus the chosen index, so item % size equals
                        // id. The posted scroll runs after the page change; if the header was
                        // already scrolled past, fullScroll keeps the view at the bottom.
                        if (id != getCurrentViewpagerIndex()) {
                            mVpBasicInfo.setCurrentItem(mListBindRoles.size() * VIEWPAGER_COUNT_POWER / 2 + id);
                            Handler handler = new Handler();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mIsScrollViewTop) {
                                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                }
                            });
                        }
                    }
                });

        mPopupShares = new CommonPopupListView(this, new String[]{"分享角色名片", "分享装备/角色", "分享大事记"},
                getResources().getDimensionPixelSize(R.dimen.role_popup_share_width),
                getResources().getDimensionPixelSize(R.dimen.role_popup_share_height),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_item_height),
                Color.BLACK, getResources().getColor(R.color.common_gold_color),
                Color.WHITE, getResources().getColor(R.color.role_margin_color),
                getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize), Gravity.CENTER,
                new CommonPopupListView.OnPopItemSelectListener() {

                    @Override
                    public void onPopItemSelect(int id) {
                        // Row 0 shares the role card with the current rank type. Row 1 shares a
                        // snapshot of the current equipment image. Row 2 opens the share panel,
                        // whose click goes through mOnShareClick to share.
                        if (id == 0) {
                            RoleShareActivity.showRoleBasicInfo(RoleActivity.this, mListBindRoles.get(getCurrentViewpagerIndex()), mRankTypeIndex);
                        } else if (id == 1) {
                            // Building the bitmap can run out of memory; the error is logged and
                            // the share is dropped with no dialog.
                            Bitmap bitmap = null;
                            try {
                                bitmap = mDetailViewEquips.getCurrentEquipImage();
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                                Crashlytics.logException(error);
                                LogUtil.e("tysitedebug", "get equipdetailimage outofmemory");
                                return;
                            }
                            // With no image there is nothing to share, so a tip dialog is shown
                            // instead.
                            if (bitmap == null) {
                                DialogUtils.showTipsDialog(RoleActivity.this, false, "",
                                        getString(R.string.role_not_share_content),
                                        getString(R.string.iknow));
                            } else {
                                RoleShareActivity.showRoleEquipInfo(RoleActivity.this, mListBindRoles.get(getCurrentViewpagerIndex()), mDetailViewEquips.getCurrentPart(), bitmap,
                                        mDetailViewEquips.getCurrentEquipName());
                            }
                        } else if (id == 2) {
                            SystemContext.getInstance().trackEvent("me_role_big_share");
                            mViewShare.show(null);
                        }
                    }
                });
    }

    /**
     * Exposes the scroll flags set by mHandleResize.
     */
    public boolean isScrollViewBottom() {
        return mIsScrollViewBottom;
    }

    public boolean isScrollViewTop() {
        return mIsScrollViewTop;
    }

    /**
     * Builds and sends the major-events share for the current role. The URL comes from the events
     * view, route "3" and icon id 5 are fixed, and headImage is null when loading the head image
     * failed. Types 1, 3 and 7 each get their own title, and type 7 also gets a shorter desc. Any
     * other type uses the default title with the generic desc built first.
     */
    void share(int type, Bitmap headImage) {
        RoleInfo roleInfo = mListBindRoles.get(getCurrentViewpagerIndex());
        String url = mViewBigthing.getBigThingShareUrl(roleInfo);
        String route = "3";
        String desc = String.format("我是“%s”的%s，快来看看我的游戏成长记录吧~", roleInfo.getServerName(), roleInfo.getPlayerName());
        int iconId = 5;
        switch (type) {
            case 1:
                String title = String.format("#天谕# 我是%s，来自%s，在这个充满幻想的世界里，度过了很多精彩时光！和我一起分享，在游戏中的成长事记吧~",
                        roleInfo.getPlayerName(), roleInfo.getServerName());
                mViewShare.shareWebpage(this, type, title, "", url, route, iconId, headImage);
                break;
            case 3:
                title = String.format("我是天谕“%s”的%s，快来看看我的游戏成长记录吧~", roleInfo.getServerName(), roleInfo.getPlayerName());
                mViewShare.shareWebpage(this, type, title, "", url, route, iconId, headImage);
                break;
            case 7:
                title = "我在《天谕》的成长大事记";
                desc = String.format("我是“%s”的%s", roleInfo.getServerName(), roleInfo.getPlayerName());
                mViewShare.shareWebpage(this, type, title, desc, url, route, iconId, headImage);
                break;
            default:
                title = "我在《天谕》的成长大事记";
                mViewShare.shareWebpage(this, type, title, desc, url, route, iconId, headImage);
                break;
        }
    }

    /**
     * position is reduced modulo the role count, so raw pager items also work. The matching dot
     * gets the selected drawable and every other dot the plain one.
     */
    private void showPoints(int position) {
        position %= mListBindRoles.size();
        for (int i = 0; i < mIvPoints.length; i++) {
            if (i == position) {
                mIvPoints[i].setBackgroundResource(R.drawable.bannerpoint_selected);
            } else {
                mIvPoints[i].setBackgroundResource(R.drawable.bannerpoint);
            }
        }
    }

    /**
     * Checkbox path: treats the friends tab as the current tab.
     */
    private void setRemindFunc(boolean isOpen) {
        setRemindFunc(TAB_ITEM_FRIEND, isOpen);
    }

    /**
     * Syncs the remind checkbox and the friends view to isOpen, shows the checkbox only for the
     * friends tab, and reposts a single notify check. The friends tab then tries its online tip.
     * Other tabs hide the shadow if the equipment tip was already dismissed, or else try that tip.
     * Nothing happens before cbRemind is found.
     */
    private void setRemindFunc(int type, boolean isOpen) {
        if (cbRemind != null) {
            cbRemind.setChecked(isOpen);
            mRoleFriends.setRemindSetting(isOpen);
            cbRemind.setVisibility(type == TAB_ITEM_FRIEND ? View.VISIBLE : View.INVISIBLE);
            mHandleNotify.removeMessages(MSG_HANDLE_NOTIFY);
            mHandleNotify.sendEmptyMessage(MSG_HANDLE_NOTIFY);
            if (type == TAB_ITEM_FRIEND) {
                showFriendGuide();
            } else {
                if (TianyuConfig.hasEquipmentEntryTip()) {
                    hideFriendGuide();
                } else {
                    showEquipmentEntryTips();
                }
            }
        }
    }

    /**
     * Each tab switch turns remind editing off. Each detail view is initialised lazily on its
     * first visit with the current role, and only refreshed after that. The equipment view treats
     * the role as the user's own in multi mode, and uses mIsMyRole otherwise.
     */
    private void showTabs(int index) {
        for (int i = 0; i < mVgTabs.length; i++) {
            if (i == index) {
                mVgTabs[i].findViewById(R.id.tv_name).setSelected(true);
            } else {
                mVgTabs[i].findViewById(R.id.tv_name).setSelected(false);
            }
        }
        setRemindFunc(index, false);
        switch (index) {
            case TAB_ITEM_ROLEEQUIP:
                if (!mDetailViewEquips.isInited()) {
                    boolean isMyRole = (mShowMode == SHOW_MODE_MULTI) ? true : mIsMyRole;
                    mDetailViewEquips.init(this, mDetailHeight, mListBindRoles.get(getCurrentViewpagerIndex()), mListGbids, mScrollView, isMyRole);
                } else {
                    mDetailViewEquips.refreshView(mListBindRoles.get(getCurrentViewpagerIndex()));
                }
                break;
            case TAB_ITEM_BIGTHING:
                if (!mViewBigthing.isInited()) {
                    mViewBigthing.init(this, mListBindRoles.get(getCurrentViewpagerIndex()));
                } else {
                    mViewBigthing.refresh(mListBindRoles.get(getCurrentViewpagerIndex()));
                }
                break;
            case TAB_ITEM_FRIEND:
                if (!mRoleFriends.isInited()) {
                    mRoleFriends.init(this, mListBindRoles.get(getCurrentViewpagerIndex()).getGbId(),
                            mListBindRoles.get(getCurrentViewpagerIndex()).getSex(),
                            mListBindRoles.get(getCurrentViewpagerIndex()).getServerName());
                } else {
                    mRoleFriends.refreshView(mListBindRoles.get(getCurrentViewpagerIndex()).getGbId(), false);
                }
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            case TAB_ITEM_PHOTO:
                if (!mRolePhoto.isInited()) {
                    mRolePhoto.init(this, mListBindRoles.get(getCurrentViewpagerIndex()), true);
                } else {
                    mRolePhoto.refreshView(mListBindRoles.get(getCurrentViewpagerIndex()), false);
                }
                break;
        }
        // Only the detail view whose index matches becomes visible; INVISIBLE keeps the others
        // laid out. An index of 4 or -1 hides all four.
        for (int i = 0; i < mViewTabs.length; i++) {
            if (mViewTabs[i] != null)
                if (index == i) {
                    mViewTabs[i].setVisibility(View.VISIBLE);
                } else {
                    mViewTabs[i].setVisibility(View.INVISIBLE);
                }
        }
    }

    /**
     * Hides whichever tip the shadow is showing, friend or equipment.
     */
    private void hideFriendGuide() {
        mShadowView.setVisibility(View.INVISIBLE);
    }

    /**
     * Skips when a tip is already visible, when the role has no friends, or when the online tip
     * was already seen. The highlight is a square of side system_total_height centred on the
     * remind checkbox. With centre (500, 300) and side 100, the rect is 450, 250, 550, 350. Tag 60
     * lets shadowClickListener record the dismissal.
     */
    private void showFriendGuide() {
        if (mShadowView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!mRoleFriends.hasFriends() || TianyuConfig.hasTipsFriendOnline()) {
            return;
        }
        View btnRemindSetting = findViewById(R.id.cb_remind_setting);
        if (btnRemindSetting != null) {
            Rect rect = new Rect();
            int centerX = (int) (btnRemindSetting.getX() + btnRemindSetting.getWidth() / 2);
            int centerY = (int) (btnRemindSetting.getY() + btnRemindSetting.getHeight() / 2);
            int deta = UIUtil.getDimenPixel(R.dimen.system_total_height);
            rect.left = centerX - deta / 2;
            rect.top = centerY - deta / 2;
            rect.right = centerX + deta / 2;
            rect.bottom = centerY + deta / 2;
            mShadowView.setTipsInfo(rect, R.drawable.tips_friend_online, 1, 3, -1);
            mShadowView.setVisibility(View.VISIBLE);
            mShadowView.setTag(60);
        }
    }

    /**
     * Returns false for a missing list or an index past its end. The global type counts when the
     * server or server-school rank is above 0; any other type checks the three arena ranks. Ranks
     * of 0 or below count as absent.
     */
    private boolean hasRankInfo(int type, int roleListIndex) {
        if (mListBindRoles == null || mListBindRoles.size() == 0
                || roleListIndex >= mListBindRoles.size()) {
            return false;
        }
        RoleInfo role = mListBindRoles.get(roleListIndex);
        if (role != null) {
            if (type == RANK_TYPE_INDEX_GLOBAL) {
                return role.getServerRank() > 0 || role.getServerSchoolRank() > 0;
            } else {
                return role.getArenaGlobalRank() > 0 || role.getArenaServerRank() > 0 || role.getArenaGlobalSchoolRank() > 0;
            }
        }
        return false;
    }

    /**
     * The select arrow shows only when both rank types exist, since only then can the popup switch
     * between them. mTotalMoveHeight grows by the rank row height when either type exists. The
     * global rank is preferred for display, and with neither type the rank row is GONE.
     */
    private void initRankInfo(final int roleListIndex) {
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, roleListIndex) && hasRankInfo(RANK_TYPE_INDEX_ARENA, roleListIndex)) {
            mIvRankSelectIcon.setVisibility(View.VISIBLE);
        } else {
            mIvRankSelectIcon.setVisibility(View.GONE);
        }
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, roleListIndex) || hasRankInfo(RANK_TYPE_INDEX_ARENA, roleListIndex)) {
            mTotalMoveHeight = getResources().getDimensionPixelSize(R.dimen.role_basicinfo_height) +
                    getResources().getDimensionPixelSize(R.dimen.role_rankinfo_height);
        } else {
            mTotalMoveHeight = getResources().getDimensionPixelSize(R.dimen.role_basicinfo_height);
        }

        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, roleListIndex)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_GLOBAL, roleListIndex);
        } else if (hasRankInfo(RANK_TYPE_INDEX_ARENA, roleListIndex)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_ARENA, roleListIndex);
        } else {
            mVgRankArea.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the rank line for one role and colours each number gold, then stores the type in
     * mRankTypeIndex. Global shows combat power plus the server and server-school ranks, and end
     * is fixed at -1, so the all-server part is skipped. Arena shows the tier level plus the
     * global, server and school ranks. Any part with a value of 0 or less is left out.
     */
    private void showRankInfo(int type, int rankListIndex) {
        RoleInfo role = mListBindRoles.get(rankListIndex);
        if (role.getNewsId() > 0) {
            mIvZhuanfangEnter.setVisibility(View.VISIBLE);
        } else {
            mIvZhuanfangEnter.setVisibility(View.GONE);
        }
        String first = null;
        String end = null;
        String serverRank = null;
        String schoolRank = null;
        String content = null;
        if (type == RANK_TYPE_INDEX_GLOBAL) {
            mTvRankType.setText("战神榜");
            first = role.getCombatScore() + "";
            content = "战斗力 " + first + "  ";
            end = -1 + "";
            serverRank = role.getServerRank() + "";
            schoolRank = role.getServerSchoolRank() + "";
        } else {
            mTvRankType.setText("竞技榜");
            first = role.getDwLevel() + "";
            content = "段位等级 " + first + "  ";
            end = role.getArenaGlobalRank() + "";
            serverRank = role.getArenaServerRank() + "";
            schoolRank = role.getArenaGlobalSchoolRank() + "";
        }
        mRankTypeIndex = type;

        // Example for global: combat 5000, server rank 12, school rank 3 gives "战斗力 5000  本服 12
        // 本服门派 3".
        if (Integer.parseInt(end) > 0) {
            content += "全服 " + end + "  ";
        }
        if (Integer.parseInt(serverRank) > 0) {
            content += "本服 " + serverRank + "  ";
        }
        if (Integer.parseInt(schoolRank) > 0) {
            if (type == RANK_TYPE_INDEX_GLOBAL) {
                content += "本服门派 " + schoolRank;
            } else {
                content += "门派 " + schoolRank;
            }
        }

        // Each span searches forward from the end of the previous number, so a value equal to an
        // earlier one is not coloured twice. In the example, 5000 is coloured first, then 12 is
        // searched for from just after it, then 3.
        SpannableStringBuilder spb = new SpannableStringBuilder(content);
        int index = content.indexOf(first);
        spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), index, index + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += first.length();
        if (Integer.parseInt(end) > 0) {
            index = content.indexOf(end, index);
            spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), index, index + end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += end.length();
        }
        if (Integer.parseInt(serverRank) > 0) {
            index = content.indexOf(serverRank, index);
            spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), index, index + serverRank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += serverRank.length();
        }
        if (Integer.parseInt(schoolRank) > 0) {
            index = content.indexOf(schoolRank, index);
            spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)), index, index + schoolRank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvRankInfo.setText(spb);
    }

    /**
     * Maps the pager's virtual item to a list index; with 3 roles, item 1501 is role 1.
     */
    private int getCurrentViewpagerIndex() {
        return mVpBasicInfo.getCurrentItem() % mListBindRoles.size();
    }

    /**
     * Fetches the user's role list and copies each matching role's equip score, matched by game
     * id, into the RoleInfo objects already held. Returns true if any id matched. A null list
     * leaves every role unchanged and returns false.
     */
    private class UpdateRoleListAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isHasUpateData = false;
            List<RoleInfo> list = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1);
            if (list != null) {
                if (mListBindRoles != null) {
                    for (RoleInfo roleOld : mListBindRoles) {
                        if (roleOld == null)
                            continue;
                        for (RoleInfo roleNew : list) {
                            if (roleNew == null)
                                continue;
                            if (TextUtils.equals(roleNew.getGbId(), roleOld.getGbId())) {
                                roleOld.setEquipScore(roleNew.getEquipScore());
                                isHasUpateData = true;
                            }
                        }
                    }
                }
            }
            return isHasUpateData;
        }

        /**
         * Skips UI work once the activity is finishing. Because getItemPosition returns
         * POSITION_NONE, notifyDataSetChanged rebuilds every header card, so the new scores
         * appear.
         */
        @Override
        protected void onPostExecute(Boolean isHasUpateData) {
            super.onPostExecute(isHasUpateData);
            if (ContextUtils.isFinishing(RoleActivity.this))
                return;
            if (isHasUpateData != null && isHasUpateData) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Set from TAG_NEED_REFRESH_ROLE_LIST in init.
     */
    private boolean needRefreshRoleList = false;

    /**
     * Shadow overlay that shows one highlight tip at a time; its tag says which tip it is.
     */
    private GuideShadowView mShadowView;
    /**
     * One guide view per level, found by name in initGuideView.
     */
    private View[] mIvGuides;

    /**
     * Roles shown, one per pager page. init reads the first role's name, so it needs at least one
     * role.
     */
    private List<RoleInfo> mListBindRoles;

    private int mShowMode;
    private boolean mIsMyRole;
    /**
     * Scroll flags set by mHandleResize: top becomes true once the offset reaches
     * mTotalMoveHeight, and bottom only at offset 0.
     */
    private boolean mIsScrollViewBottom;
    private boolean mIsScrollViewTop;
    /**
     * Pixel height given to the detail frame by initDetailsAreaHeight, and passed to the equipment
     * view.
     */
    private int mDetailHeight;
    /**
     * Scroll distance over which the title fades in and the top flag is reached; set by
     * initRankInfo.
     */
    private int mTotalMoveHeight;
    private List<String> mListGbids;
    /**
     * Rank type currently shown; it preselects the rank popup row and goes into the role card
     * share.
     */
    private int mRankTypeIndex = RANK_TYPE_INDEX_GLOBAL;
    private static final int RANK_TYPE_INDEX_ARENA = 1;
    private static final int RANK_TYPE_INDEX_GLOBAL = 0;

    private static final int MSG_HANDLE_NOTIFY = 1;

    public static final String GUIDES_CONFIG_TAG = "role_guides_config_tag";
    /**
     * Number of guide steps, also used as the tab count in initTabs.
     */
    public static final int GUIDES_COUND = 5;
    public static final int SHOW_MODE_MULTI = 1;
    public static final int SHOW_MODE_SINGLE = 2;
    /**
     * Multiplier for the looping pager: with several roles the adapter reports size × 1000 pages.
     */
    public static final int VIEWPAGER_COUNT_POWER = 1000;

    /**
     * With one role there is a single page. With more, there are size × VIEWPAGER_COUNT_POWER
     * pages, each mapped back with position % size, so swiping wraps from the last role to the
     * first.
     */
    class BasicInfoAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes every page be recreated on notifyDataSetChanged, which is how
         * updated equip scores reach the cards.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            if (mListBindRoles.size() == 1) {
                return mListBindRoles.size();
            } else {
                return VIEWPAGER_COUNT_POWER * mListBindRoles.size();
            }
        }

        /**
         * Inflates a fresh card for each page. The head image is loaded as a circle from the
         * role's head snapshot, with the school's default avatar id passed as the fallback.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = position % mListBindRoles.size();
            View basicInfo = LayoutInflater.from(RoleActivity.this).inflate(R.layout.view_role_basicinfo, null);
            ImageView iv_head = (ImageView) basicInfo.findViewById(R.id.iv_head);
            TextView tv_name = (TextView) basicInfo.findViewById(R.id.tv_name);
            ImageView iv_sex = (ImageView) basicInfo.findViewById(R.id.iv_sex);
            ImageView iv_main_role_tag = (ImageView) basicInfo.findViewById(R.id.iv_main_role_tag);
            ImageView iv_offline = (ImageView) basicInfo.findViewById(R.id.iv_offline);
            ImageView iv_online = (ImageView) basicInfo.findViewById(R.id.iv_online);
            TextView tv_basicinfo = (TextView) basicInfo.findViewById(R.id.tv_basicinfo);

            RoleInfo role = mListBindRoles.get(position);
            GlideImageLoader.getInstance().displayCircle(RoleActivity.this,
                    StringUtil.getNosUrlWidthQuality(role.getHeadSnapshot(), 60),
                    iv_head, Constants.getSchoolDefaultAvatarId(role.getSchool()), true);

            //判断用户是否在线
            if (role.getBindstatus() == 0) {
                // Bind status 0 shows neither status icon. Otherwise game status 0 shows the
                // offline icon, and any other value shows the online icon.
                iv_offline.setVisibility(View.GONE);
                iv_online.setVisibility(View.GONE);
            } else if (role.getGameStatus() == 0) {
                iv_offline.setVisibility(View.VISIBLE);
                iv_online.setVisibility(View.GONE);
            } else {
                iv_offline.setVisibility(View.GONE);
                iv_online.setVisibility(View.VISIBLE);
            }

            tv_name.setText(role.getPlayerName());
            UIUtil.setGenderImageView(iv_sex, role.getSex());
            // The main-role tag appears only in multi mode.
            if (role.getBindstatus() == 2 && mShowMode == SHOW_MODE_MULTI) {
                iv_main_role_tag.setVisibility(View.VISIBLE);
            } else {
                iv_main_role_tag.setVisibility(View.GONE);
            }
            String str = String.format(getString(R.string.role_basicinfo), role.getServerName(),
                    role.getSchoolName(), role.getLv());
            // The equip score is appended only when it is not negative and the role is the user's:
            // multi mode, or single mode with mIsMyRole. The title and guild lines are skipped
            // when blank or the literal text null.
            if (role.getEquipScore() >= 0
                    && (mShowMode == SHOW_MODE_MULTI || mIsMyRole)) {
                str += "\n装评  " + role.getEquipScore();
            }
            if (!StringUtil.isBlank(role.getTitle()) && !StringUtil.equalsIgnoreCase(role.getTitle(), "null"))
                str += "\n" + "称号" + "  " + role.getTitle();
            if (!StringUtil.isBlank(role.getGuildName()) && !StringUtil.equalsIgnoreCase(role.getGuildName(), "null"))
                str += "\n" + "公会" + "  " + role.getGuildName();

            tv_basicinfo.setText(str);

            // The pager needs the view added to the container. Returning the view itself as the
            // key is what lets isViewFromObject match by identity.
            container.addView(basicInfo);

            return basicInfo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Runs on every layout pass. The detail height is recomputed only when the root height
     * changes, for example from 0 to 1920 on the first layout, and mCurrentHeight remembers the
     * last value. The equipment tip is retried on each pass because it needs the compare button to
     * have a width.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (mCurrentHeight != mVgRoot.getHeight()) {
                initDetailsAreaHeight();
                mCurrentHeight = mVgRoot.getHeight();
            }
            showEquipmentEntryTips();
        }
    };

    /**
     * Only the remind checkbox uses this listener; its new checked state goes through
     * setRemindFunc for the friends tab.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_remind_setting:
                    setRemindFunc(cbRemind.isChecked());
                    break;

            }
        }
    };

    private ViewRoleFriends.OnEventClickListener mOnEventClickListener = new ViewRoleFriends.OnEventClickListener() {


        // Opens the remind panel for one friend with that friend's current remind and night flags.
        // Each toggle sends an UpdateRemindStatusTask on mSingleExecutor, so rapid toggles reach
        // the server one after another.
        @Override
        public void openSettingPanel(final String fromGbId, final RoleInfo toRoleInfo) {
            mViewRemindSetting.show(toRoleInfo.isFriendRemindOpen(),
                    toRoleInfo.isRemindOnNight(),
                    new ViewRemindSetting.OnRemindListener() {
                @Override
                public void onClickRemind(boolean isRemindOpen, @NonNull ViewRemindSetting.OnUpdateStatusListener onUpdateStatusListener) {
                    // For the remind toggle, the new state fills both isOpen and needTrack, so
                    // only switching it on is tracked.
                    new UpdateRemindStatusTask(RoleActivity.this, fromGbId, toRoleInfo, isRemindOpen
                            , UpdateRemindStatusTask.TYPE_REMIND, isRemindOpen, onUpdateStatusListener)
                            .executeOnExecutor(mSingleExecutor);
                }

                @Override
                public void onClickOnRemindNight(boolean isRemind, boolean isNightOpen, @NonNull ViewRemindSetting.OnUpdateStatusListener onUpdateStatusListener) {
                    // For the night toggle, isRemind fills the isOpen slot, isNightOpen fills
                    // needTrack, and the type is TYPE_REMIND_NIGHT.
                    new UpdateRemindStatusTask(RoleActivity.this, fromGbId, toRoleInfo, isRemind, UpdateRemindStatusTask.TYPE_REMIND_NIGHT, isNightOpen, onUpdateStatusListener)
                            .executeOnExecutor(mSingleExecutor);
                }
            });
        }

        // Shows the remind checkbox while the friends view is editing and hides it otherwise
        // (TAB_INVALID), keeping its checked state.
        @Override
        public void onEditRemind(boolean isShow) {
            setRemindFunc(isShow ? TAB_ITEM_FRIEND : TAB_INVALID, cbRemind.isChecked());
        }
    };

    /**
     * Photo clicks open RolePhotoActivity with the list, type index, role and position. The scroll
     * queries return the flags from mHandleResize, and clicks are always allowed.
     */
    ViewRolePhoto.OnEventListener mOnPhotoSelectEvent = new ViewRolePhoto.OnEventListener() {

        @Override
        public void onPhotoClickListener(ArrayList<RolePhotoItem> photos,
                                         int typeIndex, RoleInfo info, int position) {
            RolePhotoActivity.showRolePhotoActivity(RoleActivity.this, photos, typeIndex, info, position);
        }

        @Override
        public boolean isScrollViewBottom() {
            return mIsScrollViewBottom;
        }

        @Override
        public boolean isScrollViewTop() {
            return mIsScrollViewTop;
        }

        @Override
        public void onSelected(int index) {
        }

        @Override
        public boolean canClicked() {
            return true;
        }
    };

    /**
     * Each tap on the guide area advances the level and stores it. After the last guide,
     * showGuideLevel hides the area, and the stored level keeps it hidden on later visits.
     */
    View.OnClickListener mOnGuideClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int currentLevel = getGuideLevel();
            currentLevel++;
            setGuideLevel(currentLevel);
            showGuideLevel(currentLevel);
        }
    };

    /**
     * Fades the title in over mTotalMoveHeight pixels of scroll: alpha = min(255, t / total ×
     * 255), placed in the top byte of a white colour. With total 300 and t 150, alpha is 127 and
     * the colour is 0x7FFFFFFF; a t of 300 or more is fully opaque. The offsets then go to
     * mHandleResize at the front of its queue.
     */
    CustomVerticalScrollView.OnScrollChangedListener mOnScrollChangeListener = new CustomVerticalScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (t >= 0) {
                int alpha = Math.min(255, (int) (((t + 0.0) / mTotalMoveHeight) * 255.0));
                mTvActionBarName.setTextColor((alpha << 24) | 0xffffff);

                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = t;
                msg.arg2 = oldt;
                mHandleResize.sendMessageAtFrontOfQueue(msg);
            }
        }
    };

    /**
     * Handles only the newest scroll message, dropping any what-0 messages still queued before it
     * updates the flags.
     */
    private Handler mHandleResize = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int t = msg.arg1;
                int oldt = msg.arg2;
                mHandleResize.removeMessages(0);

                // With mTotalMoveHeight 300: t 300 sets top, t 0 sets bottom, and t 120 clears
                // both.
                if ((t >= mTotalMoveHeight)) {
                    mIsScrollViewTop = true;
                    mIsScrollViewBottom = false;
                } else if (t == 0) {
                    mIsScrollViewTop = false;
                    mIsScrollViewBottom = true;
                } else {
                    mIsScrollViewTop = false;
                    mIsScrollViewBottom = false;
                }
            }
        }

    };

    /**
     * Runs handleNotifyArea on the main thread. Callers remove pending messages first, so at most
     * one is queued.
     */
    private Handler mHandleNotify = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HANDLE_NOTIFY) {
                handleNotifyArea();
            }
        }

    };

    View.OnClickListener mOnActionClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vg_back:
                    finish();
                    break;
                // Settings opens role management through GotoManageRolesAsyncTask on the shared
                // executor, just as the no-main-role dialog does.
                case R.id.vg_setting:
                    GotoManageRolesAsyncTask task = new GotoManageRolesAsyncTask(RoleActivity.this, true);
                    task.executeOnExecutor(SystemContext.getInstance().getExecutor());
                    break;
                case R.id.vg_equip_compare:
                    SystemContext.getInstance().trackEvent("roleequip_vs");
                    // The compare needs a first role with a game id, and the compare task uses the
                    // first role in the list.
                    if (mListBindRoles == null || mListBindRoles.size() == 0 || TextUtils.isEmpty(mListBindRoles.get(0).getGbId())) {
                        return;
                    }
                    ActionExecutor.ActionRunnable actionRunnable = new ActionExecutor.ActionRunnable() {

                        @Override
                        public void run() {
                            EquipmentCompareAsyncTask equipmentCompareAsyncTask = new EquipmentCompareAsyncTask(RoleActivity.this, mListBindRoles.get(0).getGbId());
                            equipmentCompareAsyncTask.executeOnExecutor(mSingleExecutor);
                        }
                    };
                    // A logged-in user starts the compare at once. Otherwise the runnable is
                    // handed to ActionExecutor.setAction before the login screen opens.
                    if (LoginInfo.getInstance().isLoginSuccess()) {
                        actionRunnable.run();
                    } else {
                        ActionExecutor.setAction(actionRunnable);
                        UIUtil.startActivity(RoleActivity.this, LoginActivity.class);
                    }
                    break;
                // Role-switch popup anchored to the action bar, with the current role preselected.
                case R.id.vg_switch:
                    mPopupRoles.show(mVgActionBar, getCurrentViewpagerIndex());
                    break;
                // The rank row opens the linked news page only when the role has a news id, the
                // same condition that shows iv_zhuanfang_enter.
                case R.id.vg_rankarea:
                    RoleInfo role = mListBindRoles.get(getCurrentViewpagerIndex());
                    if (role.getNewsId() > 0) {
                        NewsWebActivity.show(RoleActivity.this, role.getNewsId(), false);
                    }
                    break;
                // The rank type popup opens only when both types exist, which matches the select
                // arrow in initRankInfo.
                case R.id.vg_rankswitch:
                    if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, getCurrentViewpagerIndex()) && hasRankInfo(RANK_TYPE_INDEX_ARENA, getCurrentViewpagerIndex())) {
                        mPopupRank.show(mVgRankArea, mRankTypeIndex);
                    }
                    break;
            }
        }
    };

    /**
     * Loads the current role's head image before sharing. Both success and failure call share,
     * with the bitmap or null, and close the loading dialog.
     */
    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {

        @Override
        public void onShareBtnClick(final int shareId, Object o) {
            String headSnapshot = mListBindRoles.get(getCurrentViewpagerIndex()).getHeadSnapshot();
            mGetImageDialog = DialogUtils.showProgressDialog(RoleActivity.this, "", "正在加载...");
            // 先取头像图片再分享，取图失败时不带图分享
            GlideImageLoader.getInstance().getBitmap(headSnapshot, new GlideImageLoader.BitmapGetListener() {

                @Override
                public void onGetFail() {
                    share(shareId, null);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }

                @Override
                public void onGetOK(Bitmap bitmap) {
                    share(shareId, bitmap);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });
        }
    };

    /**
     * Sends one friend-remind change to the server and applies it locally on success. It uses the
     * activity's dialogs, mRoleFriends and isFinishing, so it belongs to the activity instance.
     */
    class UpdateRemindStatusTask extends AsyncTask<Void, Void, HttpResult> {

        /**
         * Type codes sent to RoleService; they also pick which local flag is updated.
         */
        private static final int TYPE_REMIND = 1;
        private static final int TYPE_REMIND_NIGHT = 2;

        private ProgressDialog mProgressDialog;
        private RoleInfo toRoleInfo;
        private String fromGbId;
        private int type;
        private boolean isOpen;
        private int status;
        private ViewRemindSetting.OnUpdateStatusListener onUpdateStatusListener;
        private boolean needTrack;
        private Context mContext;

        private UpdateRemindStatusTask(@NonNull Context mContext, String fromGbId,
                                       RoleInfo toRoleInfo, boolean isOpen, int type,
                                       boolean needTrack, ViewRemindSetting.OnUpdateStatusListener onUpdateStatusListener) {
            this.mContext = mContext;
            this.fromGbId = fromGbId;
            this.toRoleInfo = toRoleInfo;
            this.type = type;
            this.isOpen = isOpen;
            this.onUpdateStatusListener = onUpdateStatusListener;
            this.needTrack = needTrack;
        }

        /**
         * Shows a progress dialog on the main thread before the request; onPostExecute dismisses
         * it on every outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogUtils.showProgressDialog(mContext, "", "修改中...");
        }

        /**
         * Encodes the wanted state as status 1 for on and 2 for off, for both types, and keeps it
         * in a field so onPostExecute can store it locally. A null target role returns null, which
         * counts as a failure.
         */
        @Override
        protected HttpResult doInBackground(Void... params) {
            if (toRoleInfo == null) return null;
            if (type == TYPE_REMIND) {
                status = (isOpen) ? 1 : 2;
            } else {
                status = (isOpen) ? 1 : 2;
            }
            return RoleService.getInstance().updateRemindStatus(fromGbId, toRoleInfo.getGbId(), status, type);
        }

        /**
         * resCode 11 triggers MainActivity.relogin and counts as a failure; only resCode 0 is
         * success. On failure the panel gets the role's unchanged flags back through the listener,
         * so its toggles revert, and a toast is shown.
         */
        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            DialogUtils.dismissDialog(mProgressDialog);
            boolean isSuccess;
            if (result != null && result.resCode == 11) {
                isSuccess = false;
                MainActivity.relogin();
            } else {
                isSuccess = (result != null && result.resCode == 0);
            }
            if (isSuccess) {
                if (needTrack) {
                    SystemContext.getInstance().trackEvent("me_role_fri_notice");
                }
                // isFinishing is the activity's own, since this inner class is not static. The
                // local status and friends list are updated only while the activity is alive.
                if (!isFinishing()) {
                    if (type == TYPE_REMIND) {
                        toRoleInfo.setFriendOnlineStatus(status);
                    } else if (type == TYPE_REMIND_NIGHT) {
                        toRoleInfo.setTimeStatus(status);
                    }
                    mRoleFriends.refreshList();
                }
            } else {
                if (onUpdateStatusListener != null) {
                    onUpdateStatusListener.update(toRoleInfo.isFriendRemindOpen(), toRoleInfo.isRemindOnNight());
                }
                ToastUtil.showToast("修改提醒失败", Gravity.CENTER, 0);
            }
        }
    }

    /**
     * The tag is the tab index set in initTabs. Content tabs switch through showTabs and scroll
     * the outer view to the bottom. The share tab opens its popup under itself with no row
     * preselected. Clicks on photo, friends and events are tracked; equipment and share are not.
     */
    View.OnClickListener mOnTabClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            setRemindFunc(index, false);
            switch (index) {
                case TAB_ITEM_ROLEEQUIP:
                case TAB_ITEM_BIGTHING:
                case TAB_ITEM_PHOTO:
                case TAB_ITEM_FRIEND:
                    showTabs(index);
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case TAB_ITEM_SHARE:
                    mPopupShares.show(mVgTabs[TAB_ITEM_SHARE], TAB_INVALID);
                    break;
            }

            if (index == TAB_ITEM_PHOTO) {
                SystemContext.getInstance().trackEvent("me_role_pic");
            } else if (index == TAB_ITEM_FRIEND) {
                SystemContext.getInstance().trackEvent("me_role_fri");
            } else if (index == TAB_ITEM_BIGTHING) {
                SystemContext.getInstance().trackEvent("me_role_big");
            }
        }
    };

    /**
     * Dismisses the shadow tip and records it as seen, chosen by the tag the tip set: 60 for the
     * friend-online tip, 23 for the equipment tip. An untagged shadow ignores clicks.
     */
    private View.OnClickListener shadowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                int guideCode = (Integer) v.getTag();
                if (guideCode == 60) {
                    hideFriendGuide();
                    TianyuConfig.setHasTipsFriendOnline();
                } else if (guideCode == 23) {
                    hideFriendGuide();
                    TianyuConfig.setEquipmentEntryTip();
                }
            }
        }
    };

    /**
     * Defers page handling by 400 ms through mHandlerPageSelect, so a quick run of swipes is
     * handled once.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Message msg = Message.obtain();
            msg.what = 0;
            mHandlerPageSelect.sendMessageDelayed(msg, 400);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Handles the settled page: it drops queued duplicates, then updates the dots, rank row, title
     * and detail tab for the current role. The tab comes from TAG_TAB_NUMBER, and the extra is
     * removed afterwards, so later page changes fall back to tab 0, the equipment tab.
     */
    private Handler mHandlerPageSelect = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            removeMessages(0);
            int index = mVpBasicInfo.getCurrentItem() % mListBindRoles.size();
            showPoints(index);
            initRankInfo(index);
            mTvActionBarName.setText(mListBindRoles.get(index).getPlayerName());
            showTabs(getIntent().getIntExtra(TAG_TAB_NUMBER, 0));
            getIntent().removeExtra(TAG_TAB_NUMBER);
        }
    };
}
