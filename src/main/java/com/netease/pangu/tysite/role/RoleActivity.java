/*
 * Shows one or more game roles in a wrapping pager, with each role's rank line and a details area
 * that flips between an equipment face and a fashion face, plus first-run guide overlays and tip
 * masks. onCreate reads the role list, show mode and own-role flag from the Intent, builds the
 * views and wires one shared click listener for the action bar, rank row and switch buttons. Each
 * page selection is debounced through a Handler that refreshes the dots, rank text, title and
 * details for role currentItem % role count. The details are only built once a global layout
 * listener has measured the content height. Guide overlays advance a level saved in settings
 * preferences, and after the last level a Runnable chains the menu, equipment-entry and fashion
 * tips, retrying every 200 ms until the target views are laid out.
 */
package com.netease.pangu.tysite.role;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.presenter.RoleEquipPresenter;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.role.tasks.EquipmentCompareAsyncTask;
import com.netease.pangu.tysite.role.tasks.GotoManageRolesAsyncTask;
import com.netease.pangu.tysite.role.view.ViewEquips;
import com.netease.pangu.tysite.role.view.ViewFashion;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.utils.ViewUtils;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.widget.CommonPopupListView;
import com.netease.pangu.tysite.widget.CustomVerticalScrollView;
import com.netease.pangu.tysite.widget.GuideShadowView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends BaseActivity and overrides its onFlingFinish and needTranslucentStatusBar hooks; every
 * listener and Handler below is a field of this activity and reads its role list directly.
 */
public class RoleActivity extends BaseActivity {
    private Toolbar mVgActionBar;
    private ViewGroup mVgRankArea;
    private ViewGroup mVgRankSwitch;
    private TextView mTvRankInfo;
    private TextView mTvRankType;
    private CommonPopupListView mPopupRank;
    private ViewPager mVpBasicInfo;
    private CustomVerticalScrollView mScrollView;
    private LinearLayout mLlPoints;
    /**
     * Roles shown, one per pager position modulo the list size; a missing extra becomes an empty
     * list in onCreate, but onCreate then reads element 0, so at least one role is expected.
     */
    private List<RoleInfo> mListBindRoles;
    /**
     * GbIds of mListBindRoles in the same order, collected once in onCreate and handed to the
     * equipment and fashion views when they are first initialised.
     */
    private List<String> mListGbids;
    private View mDetails;
    private View mViewContent;
    private ViewEquips viewEquip;
    private ViewFashion viewFashion;
    /**
     * Pixel height given to the details area; it stays 0 until initDetailsAreaHeight runs, and
     * initDetails does nothing while it is 0.
     */
    private int mDetailHeight;
    private TextView mTvActionBarName;
    /**
     * From the TAG_IS_MYROLE extra; in single mode it chooses between the fashion tip and the
     * equipment-compare entry, and it also enables the avatar click and the equipment score line
     * there.
     */
    private boolean mIsMyRole;
    private ViewGroup vgActionBarMore;
    private ViewGroup mVgEquipCompare;
    private ImageView mIvZhuanfangEnter;
    private ImageView mIvRankSelectIcon;

    /**
     * One indicator dot per role, built by initPoints and recoloured by showPoints.
     */
    private ImageView[] mIvPoints;

    /**
     * Each function id equals the position of its label in FUNCTIONS, which is the index the
     * function popup reports on selection.
     */
    private static final int FUNCTION_ID_FRIENDS = 0;
    private static final int FUNCTION_ID_PHOTO = 1;
    private static final int FUNCTION_ID_EVENT_CHRONICLE = 2;
    private static final int FUNCTION_ID_PASSPORT  = 3;
    private static final int FUNCTION_ID_ROLE = 4;
    private static final String[] FUNCTIONS = {"好友", "相册","大事记","角色证件照","管理角色"};
    private CommonPopupListView mPopFunction;

    /**
     * Multiplier for the pager's virtual page count: with n > 1 roles the adapter reports n × 1000
     * pages and onCreate starts in the middle, so swiping works in both directions; e.g. 3 roles
     * give 3000 pages, the start is 1500, and 1500 % 3 = 0 shows the first role.
     */
    public static final int VIEWPAGER_COUNT_POWER = 1000;
    /**
     * Intent and saved-state keys; the role list travels as a Serializable list of RoleInfo.
     */
    public static final String TAG_ROLE_LIST = "tag_role_list";
    public static final String TAG_SHOW_MODE = "tag_show_mode";
    public static final String TAG_IS_MYROLE = "tag_is_myrole";

    /**
     * 如果本地保存的角色数据有变动，刷新服务器后返回当前角色列表
     */
    public static final String TAG_NEED_REFRESH_ROLE_LIST = "tag_need_refresh_role_list";
    public static final String TAG_TAB_NUMBER = "tag_tab_number";

    /**
     * Multi mode shows the menu button and the main-role prompt; single mode hides the menu and
     * shows the equipment-compare entry unless the role is the user's own.
     */
    public static final int SHOW_MODE_MULTI = 1;
    public static final int SHOW_MODE_SINGLE= 2;
    /**
     * Preference key for the guide level; GUIDES_COUND is the number of guide overlays, looked up
     * as iv_guide_0 and iv_guide_1 in the layout.
     */
    public static final String GUIDES_CONFIG_TAG = "role_guides_config_tag";
    public static final int GUIDES_COUND = 2;
    /**
     * Rank type indices; they match the item order of the rank popup built in checkRankPopWindow.
     */
    private static final int RANK_TYPE_INDEX_GLOBAL = 0;
    private static final int RANK_TYPE_INDEX_ARENA = 1;


    public static final String TAG = "RoleActivity";
    /**
     * What code of the delayed page-selected message handled by mHandlerPageSelect.
     */
    private static final int MSG_SELECTED = 16;
    private int mShowMode;
    /**
     * Runs EquipmentCompareAsyncTask instances one at a time in submission order; onDestroy casts
     * it back to ExecutorService to shut it down.
     */
    private Executor mSingleExecutor = Executors.newSingleThreadExecutor();
    private ViewGroup mVgGuideArea;
    private View[] mIvGuides;
    private BasicInfoAdapter mPagerAdapter;
    private GuideShadowView mShadowView;
    /**
     * Rank type currently shown in mTvRankInfo; written by showRankInfo and the rank popup, and
     * passed to the popup as its highlighted item.
     */
    private int mRankTypeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.begin("onCreate");
        ViewUtils.begin("setContentView");
        setContentView(R.layout.activity_role);
        ViewUtils.print("setContentView");

        // Extras are read before any view is touched because the show mode, own-role flag and role
        // list decide the layout choices below.
        boolean needUpdateRoleList = getIntent().getBooleanExtra(TAG_NEED_REFRESH_ROLE_LIST, false);
        mShowMode = getIntent().getIntExtra(TAG_SHOW_MODE, SHOW_MODE_MULTI);
        mIsMyRole = getIntent().getBooleanExtra(TAG_IS_MYROLE, false);
        mListBindRoles = (List<RoleInfo>) getIntent().getSerializableExtra(TAG_ROLE_LIST);
        mListGbids = new ArrayList<String>();
        // A missing list becomes empty here, yet the action bar title further down still reads
        // element 0 of it.
        if (mListBindRoles == null)
            mListBindRoles = new ArrayList<RoleInfo>();
        for (RoleInfo roleInfo : mListBindRoles) {
            mListGbids.add(roleInfo.getGbId());
        }

        //初始化各个控件
        mVgActionBar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(mVgActionBar);
        mViewContent = findViewById(R.id.view_content);
        ViewGroup vgActionBarBack = (ViewGroup) findViewById(R.id.vg_back);
        vgActionBarMore = (ViewGroup) findViewById(R.id.vg_more);
        mVgEquipCompare = (ViewGroup) findViewById(R.id.vg_equip_compare);
        mTvActionBarName = (TextView) findViewById(R.id.tv_actionbar_name);

        mScrollView = (CustomVerticalScrollView) findViewById(R.id.scroll_view);
        mVpBasicInfo = (ViewPager) findViewById(R.id.vp_basicinfo);
        mLlPoints = (LinearLayout) findViewById(R.id.ll_points);

        mVgRankArea = (ViewGroup) findViewById(R.id.vg_rankarea);
        mVgRankSwitch = (ViewGroup) findViewById(R.id.vg_rankswitch);
        mTvRankType = (TextView) findViewById(R.id.tv_ranktype);
        mTvRankInfo = (TextView) findViewById(R.id.tv_rank_info);
        mIvZhuanfangEnter =(ImageView) findViewById(R.id.iv_zhuanfang_enter);
        mIvRankSelectIcon = (ImageView) findViewById(R.id.iv_rank_select_icon);
        mDetails = findViewById(R.id.vg_details);
        viewEquip = (ViewEquips) findViewById(R.id.view_equip);
        viewFashion = (ViewFashion) findViewById(R.id.view_fashion);
        mDetails = findViewById(R.id.vg_details);

        mVgGuideArea = (ViewGroup) findViewById(R.id.vg_guide_area);
        mShadowView = (GuideShadowView) findViewById(R.id.view_shadow);
        // The shadow view carries the tip type as its tag, which shadowClickListener reads to
        // record that tip as seen.
        mShadowView.setOnClickListener(shadowClickListener);

        mVgGuideArea.setOnClickListener(mOnGuideClick);
        // initGuideView may hide the guide area and post tipsRunnable at once, so the shadow view
        // and its listener have to be set up before it.
        initGuideView();

        //初始化布局
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPagerAdapter = new BasicInfoAdapter();
        mVpBasicInfo.setAdapter(mPagerAdapter);
        mVpBasicInfo.setOnPageChangeListener(mOnPageChangeListener);
        // Single mode hides the menu and shows the compare entry only for another player's role;
        // multi mode shows the menu and keeps the compare entry invisible but still taking space.
        if (mShowMode == SHOW_MODE_SINGLE) {
            vgActionBarMore.setVisibility(View.GONE);
            mVgEquipCompare.setVisibility(mIsMyRole? View.INVISIBLE : View.VISIBLE);
        } else {
            vgActionBarMore.setVisibility(View.VISIBLE);
            mVgEquipCompare.setVisibility(View.INVISIBLE);
        }
        // Dots are built before the first rank info and page refresh use them; the rank row then
        // starts with role 0, and the middle page chosen below is a multiple of the role count, so
        // it also maps to role 0.
        initPoints();

        //显示界面信息
        initRankInfo(0);

        //监听事件
        mVgRankArea.setOnClickListener(mOnActionClick);
        vgActionBarBack.setOnClickListener(mOnActionClick);
        vgActionBarMore.setOnClickListener(mOnActionClick);
        mVgEquipCompare.setOnClickListener(mOnActionClick);
        mVgRankSwitch.setOnClickListener(mOnActionClick);
        mScrollView.setOnScrollListener(mOnScrollChangeListener);
        mVpBasicInfo.setFocusable(true);
        mVpBasicInfo.setFocusableInTouchMode(true);
        mVpBasicInfo.requestFocus();

        mTvActionBarName.setText(mListBindRoles.get(0).getPlayerName());
        if (mListBindRoles.size() > 1) {
            // Only done with several roles; moving the pager fires onPageSelected, which queues
            // the delayed refresh for that page.
            mVpBasicInfo.setCurrentItem(mListBindRoles.size() * VIEWPAGER_COUNT_POWER / 2);
        }
        // The listener stays registered for the activity's life and is removed in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // In multi mode with no role marked MAINACTOR, a non-cancelable choice dialog appears; one
        // button starts GotoManageRolesAsyncTask on the shared executor, the other has no
        // listener.
        if (mShowMode == SHOW_MODE_MULTI && !hasMainRole()) {
            DialogUtils.showChoiceDialog(RoleActivity.this, false, "", getString(R.string.role_no_main_role), getString(R.string.role_set_main_next),
                    getString(R.string.role_set_main_now), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GotoManageRolesAsyncTask(RoleActivity.this, true)
                                    .executeOnExecutor(
                                            SystemContext.getInstance().getExecutor(),
                                            new Void[0]);
                        }
                    });


        }
        // Refreshes equipment scores from the server in the background when the caller asked for
        // it.
        if (needUpdateRoleList) {
            new UpdateRoleListAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[0]);
        }

        ViewUtils.print("onCreate");
    }

    @Override
    protected boolean onFlingFinish() {
        // Single mode, or multi mode with at most one role, finishes the activity and reports
        // true; with several roles in multi mode it returns false and leaves the activity open.
        if (mShowMode == SHOW_MODE_SINGLE) {
            finish();
            return true;
        } else if (mListBindRoles.size() > 1) {
            return false;
        } else {
            finish();
            return true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the two fields written by onSaveInstanceState before letting the base class
        // restore view state.
        mShowMode = savedInstanceState.getInt(TAG_SHOW_MODE, SHOW_MODE_MULTI);
        mListBindRoles = (List<RoleInfo>) savedInstanceState.getSerializable(TAG_ROLE_LIST);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(TAG_SHOW_MODE, mShowMode);
        outState.putSerializable(TAG_ROLE_LIST, (Serializable) mListBindRoles);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Drops pending tip retries and queued page refreshes so none run after destruction, then
        // unregisters the layout listener and stops the compare executor.
        handler.removeCallbacks(tipsRunnable);
        mHandlerPageSelect.removeMessages(MSG_SELECTED);
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        ((ExecutorService) mSingleExecutor).shutdown();
        super.onDestroy();
    }

    /**
     * Fetches the bound role list in the background and copies each fresh equipment score onto the
     * role in mListBindRoles with the same gbId.
     */
    private class UpdateRoleListAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The range 0 to Integer.MAX_VALUE asks for every bound role in one call.
            List<RoleInfo> newRoleList = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, RoleInfo.BIND);
            if(newRoleList != null && mListBindRoles != null) {
                boolean needUpdate = false;
                // Nested scan: each old role is compared with every new role, null entries on
                // either side are skipped, and a gbId match updates the score on the existing
                // object in place.
                for (RoleInfo oldRole : mListBindRoles) {
                    if(oldRole == null) {
                        continue;
                    }
                    for(RoleInfo newUpdateRole : newRoleList) {
                        if(newUpdateRole == null) {
                            continue;
                        }
                        if(TextUtils.equals(newUpdateRole.getGbId(), oldRole.getGbId())) {
                            oldRole.setEquipScore(newUpdateRole.getEquipScore());
                            needUpdate = true;
                        }
                    }
                }
                // True as soon as any role matched, even when its score did not change; a null
                // list on either side gives false.
                return needUpdate;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(ContextUtils.isFinishing(RoleActivity.this) || result == null || !result) {
                return;
            }
            // The adapter returns POSITION_NONE for every page, so this re-creates the visible
            // pages and shows the new scores.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when any role has bind status MAINACTOR; an empty list gives false.
     */
    private boolean hasMainRole() {
        for (RoleInfo roleInfo: mListBindRoles) {
            if (roleInfo.getBindStatus() == RoleInfo.MAINACTOR)
                return true;
        }
        return false;
    }
    @Override
    protected boolean needTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 两个引导的位置
     */
    private void initGuideView() {
        // Guide views are found by composed resource names, iv_guide_0 up to
        // iv_guide_(GUIDES_COUND - 1).
        mIvGuides = new View[GUIDES_COUND];
        for (int i = 0; i < GUIDES_COUND; i++) {
            mIvGuides[i] = findViewById(getResources().getIdentifier("iv_guide_" + i, "id", getPackageName()));
        }
        // The second guide sits lower when the first role shows a rank row: its top margin adds
        // role_tips_rank_height when either rank type has data at position 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvGuides[1].getLayoutParams();

        if (!hasRankInfo(RANK_TYPE_INDEX_GLOBAL, 0) && !hasRankInfo(RANK_TYPE_INDEX_ARENA, 0))
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.role_tips_1_margin_top);
        else
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.role_tips_1_margin_top) +
                    getResources().getDimensionPixelSize(R.dimen.role_tips_rank_height);
        // Shows the guide matching the saved level, or starts the tip chain when every guide has
        // been seen.
        showGuideLevel(getGuideLevel());
    }

    /**
     * 获取引导等级
     */
    private int getGuideLevel() {
        // Defaults to 0 on a first run, so the first guide overlay is shown.
        return SystemContext.getInstance().getSettingPreferences()
                .getInt(GUIDES_CONFIG_TAG, 0);
    }

    /**
     * 设置引导等级
     */
    private void setGuideLevel(int guideLevel) {
        // Written with apply, so the new level is kept in memory at once and saved to disk
        // asynchronously.
        SystemContext.getInstance().getSettingPreferences().edit()
                .putInt(GUIDES_CONFIG_TAG, guideLevel).apply();
    }

    /**
     * 装备对比入口的蒙层提示
     */
    private boolean showEquipmentEntryTips() {
        // A width of 0 means the entry is not laid out yet; the whole tip chain is retried through
        // tipsRunnable 200 ms later.
        if (mVgEquipCompare.getWidth() == 0) {
            handler.postDelayed(tipsRunnable, 200); //如果还未绘制好，延时200ms
            return false;
        }
        // Only one tip is shown at a time; a visible shadow means another tip is still waiting for
        // a tap.
        if (mShadowView.getVisibility() == View.VISIBLE)
            return false;

        // Not yet seen: highlight the compare entry; once seen, fall through to the fashion tip
        // instead.
        if (!TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_EQUIPMENT_ENTER)) {
            ViewGroup vgParent = (ViewGroup) mVgEquipCompare.getParent();
            Rect rect = new Rect();
            // The highlight is inset by common_tips_padding on the right, top and bottom, and its
            // top adds the parent's top because the entry's own top is relative to its parent.
            rect.right = mVgEquipCompare.getRight() - getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
            rect.left = mVgEquipCompare.getLeft();
            rect.top = vgParent.getTop() + mVgEquipCompare.getTop() + getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
            rect.bottom = mVgActionBar.getHeight() - getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
            mShadowView.setVisibility(View.VISIBLE);
            mShadowView.setTag(TianyuConfig.TIPS_TYPE_EQUIPMENT_ENTER);
            mShadowView.setTipsInfo(rect, R.drawable.tips_equipment_entry, GuideShadowView.POSITION_DOWN,
                    GuideShadowView.ALIGN_RIGHT, Color.WHITE, getResources().getDimensionPixelSize(R.dimen.common_margin_left_right));
            return true;
        } else {
            showSwitchFashionTips();
            return false;
        }
    }

    /**
     * 菜单入口的蒙层提示
     */
    private boolean showMenuTips() {
        // Same retry rule as the equipment-entry tip: a missing or unmeasured menu button re-posts
        // tipsRunnable after 200 ms.
        if (vgActionBarMore == null || vgActionBarMore.getWidth() == 0) {
            handler.postDelayed(tipsRunnable, 200); //如果还未绘制好，延时200ms
            return false;
        }
        if (mShadowView.getVisibility() == View.VISIBLE)
            return false;

        if (!TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_ROLE_MENU_MORE)) {
            Rect rect = new Rect();
            rect.left = vgActionBarMore.getLeft();
            rect.right = rect.left + vgActionBarMore.getWidth();
            // The rectangle covers the menu button exactly, shifted down by its parent's top so it
            // is in the shadow view's coordinates.
            rect.top = ((View)vgActionBarMore.getParent()).getTop() + vgActionBarMore.getTop();
            rect.bottom = rect.top + vgActionBarMore.getHeight();
            mShadowView.setVisibility(View.VISIBLE);
            mShadowView.setTag(TianyuConfig.TIPS_TYPE_ROLE_MENU_MORE);
            mShadowView.setLeftBottomOvalTips(rect, "游戏好友、管理角色 在新菜单里");
            return true;
        } else {
            showSwitchFashionTips();
            return false;
        }
    }

    /**
     * 是否切换时装的蒙层提示
     */
    private boolean showSwitchFashionTips() {
        //只在装备界面显示时装提示
        if (viewEquip == null || viewEquip.getVisibility() != View.VISIBLE || viewEquip.getAlpha() != 1f) {
            // The fashion tip needs the equipment face showing at full alpha; during a flip or
            // while the fashion face is shown it keeps re-posting tipsRunnable every 200 ms.
            handler.postDelayed(tipsRunnable, 200); //如果还未绘制好，延时200ms
            return false;
        }

        // Already seen, or another tip visible: stop here without any retry.
        if (TianyuConfig.isGuideVisible(TianyuConfig.TIPS_TYPE_SWITCH_FASHION) || mShadowView.getVisibility() == View.VISIBLE)
            return false;

        // Scrolls to the bottom first so the fashion button is on screen before its position is
        // measured.
        mScrollView.fullScroll(View.FOCUS_DOWN);
        View btnFashion = findViewById(R.id.btn_switch_fashion);
        if (btnFashion == null) {
            //如果还未绘制好，延时200ms
            handler.postDelayed(tipsRunnable, 200);
            return false;
        }
        View vgParent = (View) btnFashion.getParent();
        Rect rect = new Rect();
        rect.left = vgParent.getLeft() + btnFashion.getLeft();
        rect.right = rect.left + btnFashion.getWidth();
        // The rectangle's top adds the action bar height to the button's own top, and its left
        // adds the parent's left.
        rect.top = btnFashion.getTop() + mVgActionBar.getHeight();
        rect.bottom = rect.top + btnFashion.getHeight();
        mShadowView.setVisibility(View.VISIBLE);
        mShadowView.setTag(TianyuConfig.TIPS_TYPE_SWITCH_FASHION);
        mShadowView.setCenterTopCircleTips(rect, "点击这里查看时装属性");
        return true;
    }

    /**
     * 检测应该显示哪个蒙层
     */
    private void showGuideLevel(int level) {
        // Past the last guide, or outside multi mode where guides never show, the guide area is
        // hidden and the tip chain starts; otherwise only the guide whose index equals level is
        // visible, e.g. level 1 shows iv_guide_1 and hides iv_guide_0.
        if (level >= GUIDES_COUND || mShowMode != SHOW_MODE_MULTI) {
            mVgGuideArea.setVisibility(View.GONE);
            handler.post(tipsRunnable);
        } else {
            for (int i = 0; i < GUIDES_COUND; i++) {
                if (level == i) {
                    mIvGuides[i].setVisibility(View.VISIBLE);
                } else {
                    mIvGuides[i].setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Each tap on the guide area raises the saved level by one, so two taps from level 0 reach 2
     * and hand over to the tips.
     */
    View.OnClickListener mOnGuideClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int level = getGuideLevel() + 1;
            setGuideLevel(level);
            showGuideLevel(level);
        }
    };

    /**
     * Main-thread handler for the tip chain; tipsRunnable is the only task posted to it, so
     * onDestroy cancels every retry with one call.
     */
    private Handler handler = new Handler();

    /**
     * Picks the first tip by mode: multi mode starts with the menu tip, single mode with the
     * equipment-entry tip for another player's role or the fashion tip for the user's own; the
     * menu and equipment-entry tips fall through to the fashion tip once seen.
     */
    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowMode != SHOW_MODE_MULTI) {
                if (mIsMyRole) {
                    showSwitchFashionTips();
                } else {
                    showEquipmentEntryTips();
                }
            } else {
                showMenuTips();
            }
        }
    };

    /**
     * 装备、时装两个布局的高度在代码中设置
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Fires on every layout pass but only rebuilds the details when the content height
            // differs from the last value handled, e.g. the first pass with a non-zero height or a
            // later resize.
            int height = mViewContent.getHeight();
            if (mCurrentHeight != height) {
                initDetailsAreaHeight();
                mCurrentHeight = height;
            }
        }
    };
    /**
     * Last content height handled by the layout listener; it starts at 0, so the first measured
     * height always triggers a rebuild.
     */
    int mCurrentHeight;
    /**
     * 充满剩余空间
     */
    private void initDetailsAreaHeight() {
        ViewUtils.begin("initDetailsAreaHeight");
        // Fallback height is the screen height minus the status bar height, used only while the
        // content view still reports 0.
        int rootHeight = SystemContext.getInstance().getSystemMetric().heightPixels;
        rootHeight -= SystemContext.getInstance().getStatusBarHeight();
        int systemHeight = mViewContent.getHeight();
        if(systemHeight != 0)
        {
            rootHeight = systemHeight;
        }
        if(mShowMode == SHOW_MODE_SINGLE)
        {
            mDetailHeight += getResources().getDimensionPixelSize(R.dimen.role_tab_height);
        }
        // The details area is given the whole content height as a fixed LinearLayout height.
        mDetailHeight = rootHeight;
        LogUtil.d(TAG,"initDetailsAreaHeight,rootHeight:"+systemHeight+",contentHeight:"+rootHeight+",height:"+mDetailHeight
                +"viewContent:"+mViewContent.getHeight());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDetailHeight);
        mDetails.setLayoutParams(layoutParams);
        // Rebuilds the equipment and fashion views with the new height now that it is non-zero.
        initDetails();
        ViewUtils.print("initDetailsAreaHeight");
    }

    /**
     * Debounced page refresh: it reads the pager's current item when handled, not the position
     * from the message, so a burst of selections ends on the page the user stopped on.
     */
    private Handler mHandlerPageSelect = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Converts the virtual pager item into a role index before updating the dots, rank
            // row, title and details.
            int position = mVpBasicInfo.getCurrentItem() % mListBindRoles.size();
            showPoints(position);

            initRankInfo(position);
            mTvActionBarName.setText(mListBindRoles.get(position).getPlayerName());

            initDetails();

            getIntent().removeExtra(TAG_TAB_NUMBER);
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Message msg = Message.obtain();
            msg.what = MSG_SELECTED;
            // Each selection queues a refresh 400 ms later; earlier messages are not removed, so
            // several can run, each for the then-current page.
            mHandlerPageSelect.sendMessageDelayed(msg, 400);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds one dot per role with equal left and right margins; with one role or none the row
     * is made invisible but keeps its space.
     */
    private void initPoints() {
        mLlPoints.removeAllViews();
        mIvPoints = new ImageView[mListBindRoles.size()];
        LinearLayout.LayoutParams params;
        for (int i = 0; i < mListBindRoles.size(); i++) {
            ImageView ivPoint = new ImageView(this);
            mIvPoints[i] = ivPoint;
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.role_points_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.role_points_margin);
            mLlPoints.addView(ivPoint, params);
        }
        if (mListBindRoles.size() <= 1)
            mLlPoints.setVisibility(View.INVISIBLE);
        showPoints(0);
    }

    private void checkRankPopWindow() {
        // Built on first use and reused afterwards; picking an item switches the rank text for the
        // current role without moving the pager.
        if (mPopupRank == null) {
            mPopupRank = new CommonPopupListView(this, new String[]{"战神榜", "竞技榜"},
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
                            mRankTypeIndex = index;
                            showRankInfo(mRankTypeIndex, getCurrentViewpagerIndex());
                        }
                    });
        }
    }

    private void checkFuncPopWindow() {
        if (mPopFunction == null) {
            // Popup height is the item count times (item height + divider line width); e.g. five
            // items of 48 px with 1 px lines give 5 × 49 = 245 px.
            int popItemCount = (FUNCTIONS.length);
            int popupHeight = (getResources().getDimensionPixelSize(R.dimen.role_popup_roles_item_height) + getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width)) * popItemCount;
            // Spans the full screen width over a semi-transparent black background, with the same
            // gold and white colours as the rank popup.
            mPopFunction = new CommonPopupListView (this, FUNCTIONS,
                    SystemContext.getInstance().getSystemMetric().widthPixels,
                    popupHeight,
                    getResources().getDimensionPixelSize(R.dimen.role_popup_rank_item_height),
                    Color.parseColor("#90000000"),
                    getResources().getColor(R.color.common_gold_color),
                    Color.WHITE,
                    getResources().getColor(R.color.role_margin_color),
                    getResources().getDimensionPixelSize(R.dimen.role_popup_rank_textsize),
                    Gravity.CENTER,
                    new CommonPopupListView.OnPopItemSelectListener() {
                        @Override
                        public void onPopItemSelect(int index) {
                            // The current role is resolved when an item is tapped, not when the
                            // popup was built, so the menu acts on whichever role is on screen.
                            final int currentIndex = getCurrentViewpagerIndex();
                            // Guards against an empty list and an index past its end before
                            // reading the role.
                            if (mListBindRoles != null && mListBindRoles.size() != 0 && mListBindRoles.size() > currentIndex) {
                                RoleInfo currentRoleInfo = mListBindRoles.get(currentIndex);
                                if(currentRoleInfo != null) {
                                    switch (index) {
                                        case FUNCTION_ID_FRIENDS: {
                                            SystemContext.getInstance().trackEvent("me_role_fri");
                                            RoleFriendsActivity.call(RoleActivity.this, currentRoleInfo);
                                            break;
                                        }
                                        case FUNCTION_ID_PHOTO: {
                                            SystemContext.getInstance().trackEvent("me_role_pic");
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("tag_role_info", currentRoleInfo);
                                            bundle.putBoolean("tag_menu_visible", false);
                                            UIUtil.startActivity(RoleActivity.this, RolePhotoListActivity.class, bundle);
                                            break;
                                        }
                                        case FUNCTION_ID_EVENT_CHRONICLE: {
                                            SystemContext.getInstance().trackEvent("me_role_big");
                                            EventChronicleActivity.start(RoleActivity.this, currentRoleInfo.getGbId(), currentRoleInfo.getPlayerName(),
                                                    currentRoleInfo.getServerName(),
                                                    currentRoleInfo.getHeadSnapshot(), true);
                                            break;
                                        }
                                        case FUNCTION_ID_PASSPORT:{
                                            SystemContext.getInstance().trackEvent("me_rolecard");
                                            String snapShot =  currentRoleInfo.getHeadSnapshot();
                                            // A missing snapshot, including the literal text
                                            // "null", shows a toast instead of opening the
                                            // passport page.
                                            if(TextUtils.isEmpty(snapShot) || StringUtil.equalsIgnoreCase(snapShot,"null")){
                                                ToastUtil.showToast("您还没有角色证件照哦~");
                                            }else {
                                                PassportActivity.start(RoleActivity.this, currentRoleInfo);
                                            }
                                            break;
                                        }
                                        case FUNCTION_ID_ROLE:{
                                            SystemContext.getInstance().trackEvent("me_role_pic");
                                            new GotoManageRolesAsyncTask(RoleActivity.this, true)
                                                    .executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[0]);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    CustomVerticalScrollView.OnScrollChangedListener mOnScrollChangeListener = new CustomVerticalScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The title fades in as the page scrolls up: alpha is the scroll offset divided by the
            // action bar height, falling back to system_actionbar_height before the bar is
            // measured; e.g. t = 75 over a 150 px bar gives 0.5, and t = 150 reaches 1.
            if (t >= 0) {
                float height = mVgActionBar.getHeight();
                if (height == 0) {
                    height = getResources().getDimensionPixelSize(R.dimen.system_actionbar_height);
                }
                float alpha = t / height;
                mTvActionBarName.setAlpha(alpha);
            }
        }
    };
    /**
     * One listener for the action bar, rank row and the equipment/fashion switch buttons; the
     * switch buttons reach it because refreshEquip and refreshFashion hand it to those views.
     */
    View.OnClickListener mOnActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vg_back:
                    finish();
                    break;
                case R.id.vg_more:
                    checkFuncPopWindow();
                    mPopFunction.show(v, -1);
                    break;
                case R.id.vg_equip_compare:
                     SystemContext.getInstance().trackEvent("roleequip_vs");
                    // Comparison always uses the gbId of the first role in the list; an empty list
                    // or an empty gbId leaves the click without effect.
                    if (mListBindRoles == null || mListBindRoles.size() == 0 || TextUtils
                            .isEmpty(mListBindRoles.get(0).getGbId())) {
                        break;
                    }

                    ActionExecutor.ActionRunnable runnable = new ActionExecutor.ActionRunnable() {
                        @Override
                        public void run() {
                            new EquipmentCompareAsyncTask(RoleActivity.this, mListBindRoles.get(0).getGbId())
                                    .executeOnExecutor(mSingleExecutor, new Void[0]);}
                    };
                    // Without a login the comparison is stored with ActionExecutor and the login
                    // screen opens instead of running it now.
                    if (!LoginInfo.getInstance().isLoginSuccess()) {
                        ActionExecutor.setAction(runnable);
                        UIUtil.startActivity(RoleActivity.this, LoginActivity.class);
                    } else {
                        runnable.run();
                    }
                    break;
                case R.id.vg_rankarea:
                    //专访入口
                    RoleInfo role = mListBindRoles.get(getCurrentViewpagerIndex());
                    // Opens the news page of the role when it has a positive news id, the same
                    // condition under which mIvZhuanfangEnter is shown.
                    if(role.getNewsId() > 0) {
                        NewsWebActivity.show(RoleActivity.this, role.getNewsId(), false);
                    }
                    break;

                case R.id.btn_switch_fashion:	//切换时装
                    switchToFashion();
                    break;
                case R.id.btn_switch_equip:	//切换装备
                    switchToEquip();
                    break;
                case R.id.vg_rankswitch:
                    // The rank-type popup only opens when the current role has both rank types,
                    // the same condition that shows the selector icon.
                    if ((hasRankInfo(RANK_TYPE_INDEX_GLOBAL, getCurrentViewpagerIndex()) && hasRankInfo(RANK_TYPE_INDEX_ARENA, getCurrentViewpagerIndex()))) {
                        checkRankPopWindow();
                        mPopupRank.show(mVgRankArea, mRankTypeIndex);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener shadowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the tip type set when the tip was shown and is unboxed to int; a
            // shadow without a tag ignores the click.
            if (v.getTag() == null)
                return;
            int type = (int) v.getTag();
            // Each branch hides the shadow and records its tip as seen; the equipment-entry and
            // menu branches re-post tipsRunnable so the fashion tip can follow.
            if (type == TianyuConfig.TYPE_FRIEND_ONLINE) {
                mShadowView.setVisibility(View.GONE);
                TianyuConfig.setHasTipsFriendOnline();
            } else if (type == TianyuConfig.TIPS_TYPE_EQUIPMENT_ENTER) {
                mShadowView.setVisibility(View.GONE);
                TianyuConfig.setGuideVisible(TianyuConfig.TIPS_TYPE_EQUIPMENT_ENTER, true);
                handler.post(tipsRunnable);
            } else if (type == TianyuConfig.TIPS_TYPE_SWITCH_FASHION) {
                mShadowView.setVisibility(View.GONE);
                TianyuConfig.setGuideVisible(TianyuConfig.TIPS_TYPE_SWITCH_FASHION, true);
            } else if (type == TianyuConfig.TIPS_TYPE_ROLE_MENU_MORE) {
                mShadowView.setVisibility(View.GONE);
                TianyuConfig.setGuideVisible(TianyuConfig.TIPS_TYPE_ROLE_MENU_MORE, true);
                handler.post(tipsRunnable);
            }
        }
    };

    private void switchToEquip() {
        // Both faces render through hardware layers while they rotate.
        viewEquip.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        viewFashion.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The equipment face is made visible but fully transparent, so only the fashion face is
        // seen during the first half of the flip.
        viewEquip.setVisibility(View.VISIBLE);
        viewEquip.setAlpha(0);
        viewFashion.setAlpha(1f);

        AnimatorSet objectAnimator = new AnimatorSet();
        // First half turns the fashion face edge-on over 400 ms and its end listener reveals the
        // equipment face, which then turns from 90° back to 0 over 200 ms, giving a card flip.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewFashion, "rotationY", 0f, -90).setDuration(400);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewEquip.setAlpha(1f);
            }
        });
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewEquip, "rotationY", 90, 0f).setDuration(200);
        animator2.setInterpolator(new LinearInterpolator());
        objectAnimator.playSequentially(animator1, animator2);
        objectAnimator.start();
        // After both halves the fashion face is hidden by alpha and the equipment view reloads its
        // content.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewFashion.setAlpha(0f);
                viewEquip.refreshView();
            }
        });
    }

    /**
     * Mirror of switchToEquip: the equipment face turns to 90°, then the fashion face turns from
     * -90° to 0; it also records the me_role_dress event.
     */
    private void switchToFashion() {
        SystemContext.getInstance().trackEvent("me_role_dress");
        viewEquip.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        viewFashion.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        viewFashion.setVisibility(View.VISIBLE);
        viewFashion.setAlpha(0f);
        viewEquip.setAlpha(1f);

        AnimatorSet objectAnimator = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewEquip, "rotationY", 0f, 90).setDuration(400);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewFashion.setAlpha(1f);
            }
        });
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewFashion, "rotationY", -90, 0f).setDuration(200);
        animator2.setInterpolator(new LinearInterpolator());
        objectAnimator.playSequentially(animator1, animator2);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewEquip.setAlpha(0f);
                viewFashion.refreshView();
            }
        });
    }

    private void showPoints(int position) {
        // Raw pager positions are folded into the role range again; the dot at that index gets
        // bannerpoint and every other dot gets bannerpoint_selected.
        position = position % mListBindRoles.size();
        for (int i = 0; i < mIvPoints.length; i++) {
            if (i == position) {
                mIvPoints[i].setBackgroundResource(R.drawable.bannerpoint);
            } else {
                mIvPoints[i].setBackgroundResource(R.drawable.bannerpoint_selected);
            }
        }
    }

    /**
     * 渲染装备、时装指标信息
     */
    private void initDetails() {
        ViewUtils.begin("initDetails");
        // Skipped until the layout listener has set a height, so page refreshes before the first
        // layout only update the header parts.
        if (mDetailHeight == 0) {
            return;
        }
        refreshEquip();
        refreshFashion();
        // resetView runs last so each refresh ends on the equipment face, unrotated, with the
        // fashion face hidden.
        resetView();
        ViewUtils.print("initDetails");
    }

    private void refreshEquip() {
        // The first call initialises the view with the shared RoleEquipPresenter, the current
        // role, all gbIds, the scroll view and a flag that is true in multi mode or for the user's
        // own role; later calls pass only the new height and role.
        if (!viewEquip.isInited()) {
            viewEquip.setPresenter(RoleEquipPresenter.Companion.getInstance());
            viewEquip.init(RoleActivity.this, mDetailHeight, mListBindRoles.get(getCurrentViewpagerIndex()), mListGbids, mScrollView, mShowMode == SHOW_MODE_MULTI || mIsMyRole);
            viewEquip.setSwitchListener(mOnActionClick);
        } else {
            viewEquip.refreshView(mDetailHeight, mListBindRoles.get(getCurrentViewpagerIndex()));
        }
    }

    private void refreshFashion() {
        // Same two paths as refreshEquip, for the fashion view and with the same presenter
        // instance.
        if (!viewFashion.isInited()) {
            viewFashion.setPresenter(RoleEquipPresenter.Companion.getInstance());
            viewFashion.init(RoleActivity.this, mDetailHeight, mListBindRoles.get(getCurrentViewpagerIndex()), mListGbids, mScrollView, mShowMode == SHOW_MODE_MULTI || mIsMyRole);
            viewFashion.setSwitchListener(mOnActionClick);
        } else {
            viewFashion.refreshView(mDetailHeight, mListBindRoles.get(getCurrentViewpagerIndex()));
        }
    }

    private void resetView() {
        viewEquip.setAlpha(1f);
        viewEquip.setRotationY(0f);
        // INVISIBLE rather than GONE keeps the fashion view's space in the layout while the
        // equipment face is shown.
        viewFashion.setVisibility(View.INVISIBLE);
        viewFashion.resetView();
    }

    /**
     * 有没有战神榜、竞技榜信息
     */
    private boolean hasRankInfo(int type, int position) {
        // Position must be a role index, not a raw pager item; a position past the list, an empty
        // or null list, or a null role gives false.
        if (mListBindRoles == null || mListBindRoles.size() == 0 || position >= mListBindRoles.size()) {
            return false;
        }

        RoleInfo roleInfo = mListBindRoles.get(position);
        if( null == roleInfo ) {
            return false;
        }

        // Global ranking counts when the server rank or server school rank is positive; arena
        // counts when any of the global, server or global school arena ranks is positive, so zero
        // or negative means no rank.
        if (type == RANK_TYPE_INDEX_GLOBAL) {
            if (roleInfo.getServerRank() > 0 || roleInfo.getServerSchoolRank() > 0)
                return true;
            else
                return false;
        } else {
            if (roleInfo.getArenaGlobalRank() > 0 || roleInfo.getArenaServerRank() > 0 ||
                    roleInfo.getArenaGlobalSchoolRank() > 0)
                return true;
            else
                return false;
        }
    }

    private void initRankInfo(int position) {
        // The selector icon appears only when both rank types exist, the same condition under
        // which vg_rankswitch opens the popup.
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, position) && hasRankInfo(RANK_TYPE_INDEX_ARENA, position)) {
            mIvRankSelectIcon.setVisibility(View.VISIBLE);
        } else {
            mIvRankSelectIcon.setVisibility(View.GONE);
        }

        // Global ranking is shown when present, arena only without it, and the whole row is hidden
        // when neither exists.
        if (hasRankInfo(RANK_TYPE_INDEX_GLOBAL, position)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_GLOBAL, position);
        } else if (hasRankInfo(RANK_TYPE_INDEX_ARENA, position)) {
            mVgRankArea.setVisibility(View.VISIBLE);
            showRankInfo(RANK_TYPE_INDEX_ARENA, position);
        } else {
            mVgRankArea.setVisibility(View.GONE);
        }
    }

    private void showRankInfo(int type, int position) {
        // Position must be a role index; the interview icon follows the role's news id being
        // positive.
        RoleInfo roleInfo = mListBindRoles.get(position);
        //是否支持专访入口
        if(roleInfo.getNewsId() > 0) {
            mIvZhuanfangEnter.setVisibility(View.VISIBLE);
        } else {
            mIvZhuanfangEnter.setVisibility(View.GONE);
        }

        String allInfo;
        String mainInfo;   //战斗力/段位等级
        String local;  //全服
        String server; //本服
        String school; //本服门派
        // The global type has no all-server value, so local is set to -1 and its part is left out
        // below.
        if (type == RANK_TYPE_INDEX_GLOBAL) {
            mTvRankType.setText("战神榜");
            mainInfo = roleInfo.getCombatScore() + "";
            allInfo = "战斗力 " + mainInfo + "  ";

            local = "-1";
            server = roleInfo.getServerRank() + "";
            school = roleInfo.getServerSchoolRank() + "";
        } else {  //竞技榜
            mTvRankType.setText("竞技榜");
            mainInfo = roleInfo.getDwLevel()+ "";
            allInfo = "段位等级 " + mainInfo + "  ";

            local = roleInfo.getArenaGlobalRank() + "";
            server = roleInfo.getArenaServerRank() + "";
            school = roleInfo.getArenaGlobalSchoolRank() + "";
        }
        // Records the type actually shown, so the rank popup opens with it highlighted.
        mRankTypeIndex = type;
        // Each rank part is appended only when positive; e.g. a global type with combat score
        // 12345, server rank 8 and school rank 3 gives the combat label with 12345, the server
        // label with 8 and the server-school label with 3, parts separated by two spaces.
        if (Integer.parseInt(local) > 0)
            allInfo += "全服 " + local + "  ";
        if (Integer.parseInt(server) > 0)
            allInfo += "本服 " + server + "  ";
        if (Integer.parseInt(school) > 0)
            allInfo += (type == RANK_TYPE_INDEX_GLOBAL ? "本服门派 " : "门派 ") + school;

        SpannableStringBuilder rankInfo = new SpannableStringBuilder(allInfo);
        // Each number is searched for from the end of the previous one, so spans go in order; in
        // the example they cover 12345, then 8, then 3, all in the gold colour.
        int startIndex = allInfo.indexOf(mainInfo);
        rankInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
                startIndex,
                startIndex + mainInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex += mainInfo.length();
        if (Integer.parseInt(local) > 0) {
            startIndex = allInfo.indexOf(local, startIndex);
            rankInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
                    startIndex, startIndex + local.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += local.length();
        }
        if (Integer.parseInt(server) > 0) {
            startIndex = allInfo.indexOf(server, startIndex);
            rankInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
                    startIndex,
                    startIndex + server.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += server.length();
        }
        if (Integer.parseInt(school) > 0) {
            startIndex = allInfo.indexOf(school, startIndex);
            rankInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
                    startIndex,
                    startIndex + school.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mTvRankInfo.setText(rankInfo);
    }

    private int getCurrentViewpagerIndex() {
        // Maps the virtual pager item to a role index, e.g. item 1502 with 3 roles gives 2; with
        // an empty list the raw item is returned, since % 0 would throw.
        return (mListBindRoles != null && mListBindRoles.size() != 0) ?
                mVpBasicInfo.getCurrentItem() % mListBindRoles.size() :
                mVpBasicInfo.getCurrentItem();
    }

    private class BasicInfoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A single role gets exactly one page so it cannot wrap; otherwise the count is roles
            // × VIEWPAGER_COUNT_POWER.
            return mListBindRoles.size() == 1 ? mListBindRoles.size() : mListBindRoles.size() * VIEWPAGER_COUNT_POWER;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which is
            // how updated equipment scores reach the header.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Converts the virtual position to a role index; each page is freshly inflated rather
            // than reused.
            position = position % mListBindRoles.size();
            View viewItem = LayoutInflater.from(RoleActivity.this).inflate(R.layout.view_role_basicinfo, null);
            ImageView ivAvatar = (ImageView) viewItem.findViewById(R.id.iv_avatar);
            TextView tvName = (TextView) viewItem.findViewById(R.id.tv_name);
            ImageView ivSex = (ImageView) viewItem.findViewById(R.id.iv_sex);
            ImageView ivMainRoleTag = (ImageView) viewItem.findViewById(R.id.iv_main_role_tag);
            ImageView ivOffLine = (ImageView) viewItem.findViewById(R.id.iv_offline);
            ImageView ivOnLine = (ImageView) viewItem.findViewById(R.id.iv_online);
            TextView tvBasicInfo = (TextView) viewItem.findViewById(R.id.tv_basicinfo);

            final RoleInfo ri = mListBindRoles.get(position);
            // The avatar loads as a circle, with a default avatar chosen by the role's school.
            GlideImageLoader.getInstance().displayCircle(RoleActivity.this, StringUtil.getNosUrlWidthQuality(ri.getHeadSnapshot(), 60), ivAvatar, Constants.getSchoolDefaultAvatarId(ri.getSchool()), true);
            // Unbound roles show no online state; for bound roles game status 0 means offline and
            // any other value online.
            if (ri.getBindStatus() == RoleInfo.UNBIND) {
                ivOffLine.setVisibility(View.GONE);
                ivOnLine.setVisibility(View.GONE);
            }
            else if (ri.getGameStatus() == 0) {
                ivOffLine.setVisibility(View.VISIBLE);
                ivOnLine.setVisibility(View.GONE);
            } else {
                ivOffLine.setVisibility(View.GONE);
                ivOnLine.setVisibility(View.VISIBLE);
            }
            // Avatar taps open the passport page only in multi mode or for the user's own role,
            // with the same empty-snapshot toast as the menu.
            if(mIsMyRole ||  mShowMode == SHOW_MODE_MULTI) {
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemContext.getInstance().trackEvent("me_rolecard");
                        String snapShot =  ri.getHeadSnapshot();
                        if(TextUtils.isEmpty(snapShot) || StringUtil.equalsIgnoreCase(snapShot,"null")){
                            ToastUtil.showToast("您还没有角色证件照哦~");
                        }else {
                            PassportActivity.start(RoleActivity.this, ri);
                        }
                    }
                });
            }else{
                ivAvatar.setOnClickListener(null);
            }

            tvName.setText(ri.getPlayerName());
            UIUtil.setGenderImageView(ivSex, ri.getSex());
            // The main-role tag only appears in multi mode.
            if (ri.getBindStatus() == RoleInfo.MAINACTOR && mShowMode == SHOW_MODE_MULTI)
                ivMainRoleTag.setVisibility(View.VISIBLE);
            else
                ivMainRoleTag.setVisibility(View.GONE);
            String info = String.format(getString(R.string.role_basicinfo), ri.getServerName(), ri.getSchoolName(), ri.getLv());
            // The equipment score line is skipped for negative scores and, in single mode, for
            // other players' roles; the title and guild lines are skipped when blank or the
            // literal text "null".
            if (ri.getEquipScore() >= 0 && (mShowMode == SHOW_MODE_MULTI || mIsMyRole))
                info += "\n装评  " + ri.getEquipScore();
            if (!StringUtil.isBlank(ri.getTitle()) && !StringUtil.equalsIgnoreCase(ri.getTitle(), "null"))
                info += "\n称号  " + ri.getTitle();
            if (!StringUtil.isBlank(ri.getGuildName()) && !StringUtil.equalsIgnoreCase(ri.getGuildName(), "null"))
                info += "\n公会  " + ri.getGuildName();
            tvBasicInfo.setText(info);

            container.addView(viewItem);
            return viewItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view returned by instantiateItem, which is also the key object
            // checked by isViewFromObject.
            container.removeView((View) object);
        }
    }

}
