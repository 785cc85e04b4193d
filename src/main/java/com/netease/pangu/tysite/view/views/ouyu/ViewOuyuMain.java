/*
 * Shows a location-based list of nearby players in three panels: a before-start panel, a detail
 * panel (loading, failed or list), and a location-disabled panel, with only one visible at a time.
 * init() must run first: it inflates the layout, wires every listener, and registers with EventBus
 * and a broadcast receiver, which destroy() later removes. A start (StartOuyuAsyncTask) turns on
 * location updates, polls the fix fields that mOnLocationListener fills for up to 30 s, and sends
 * the coordinates plus the sex/server filters to OuyuService. The returned list goes into
 * mListOuyuItems, which RecycleAdater renders. Later refreshes go through GetRefreshListAsyncTask,
 * which re-sends the location only when the last fix is missing or five minutes old.
 */
package com.netease.pangu.tysite.view.views.ouyu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.mvp.yecha.YechaActivity;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.OuyuDataItem;
import com.netease.pangu.tysite.po.eventbus.YechaStep;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.po.tuple.FourTuple;
import com.netease.pangu.tysite.po.tuple.Tuple;
import com.netease.pangu.tysite.po.tuple.TwoTuple;
import com.netease.pangu.tysite.service.http.OuyuService;
import com.netease.pangu.tysite.service.http.RoleService;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LocationUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All view state lives in fields of this class; the inner AsyncTasks, listeners and adapter read
 * and write those fields directly, with each doInBackground running on the shared executor rather
 * than the UI thread.
 */
public class ViewOuyuMain extends RelativeLayout {
    // 广播部分
    public static final String ROLE_BIND_MAINROLE_CHANGE_ACTION = "role_bind_info_change_action_ouyu";
    /**
     * Extra key under which MainRoleChangeReceiver expects a serializable List<String> of role
     * ids; the action above is the only action in the filter registered in init().
     */
    public static final String ROLE_BIND_MAINROLE_CHANGE_TAG = "role_bind_info_change_tag_ouyu";

    /**
     * Local filter codes 1..5, stored both in the mCurrentSelectType* fields and as tags on the
     * dropdown labels. Because they are distinct, one switch over a tag can tell a sex choice from
     * a server choice. They are not the values sent to the server; getGenderAndServerId translates
     * them.
     */
    private static final int SELECT_TYPE_SEX_ALL = 1;
    private static final int SELECT_TYPE_SEX_MALE = SELECT_TYPE_SEX_ALL + 1;
    private static final int SELECT_TYPE_SEX_FEMALE = SELECT_TYPE_SEX_ALL + 2;
    private static final int SELECT_TYPE_SERVER_ALL = SELECT_TYPE_SEX_ALL + 3;
    private static final int SELECT_TYPE_SERVER_SELF = SELECT_TYPE_SEX_ALL + 4;
    // 上次登录用户ID:用于判断用户是否换号或退出登录
    private String mLastUrs;
    /**
     * Guards init() against inflating and registering twice, and makes destroy() do nothing when
     * init() never ran.
     */
    private boolean mIsInited;

    /**
     * Top-level panels; showViewBeforeOuyu, showViewOuyuDetail and showViewOuyuNoLocation each
     * show exactly one of the before-start panel, the detail panel and mVgLocationDisable.
     */
    private ViewOuyuBeforeStart mViewOuyuBeforeStart;
    private ViewGroup mViewOuyuDetail;
    /**
     * The loading and load-fail views share the detail panel with mVgOuyuList; showDetailLoading,
     * showDetailLoadFail and showDetailOK make exactly one of the three visible.
     */
    private ViewGroup mViewLoading;
    private ViewGroup mViewLoadFail;
    // 有数据，即列表可见
    private ViewGroup mVgOuyuList;
    private ViewGroup mVgNothing, mVgLocationDisable;
    private TextView mTvFindNothing, mTvClickRetry;
    /**
     * Head-tab labels (mTvType*) and their copies on the cover tabs (mTvTypeCover*), which sit
     * above the shadow while a dropdown is open; refreshCoverAndHeadTab writes the same text to
     * both.
     */
    private TextView mTvType1, mTvType2, mTvTypeCover1, mTvTypeCover2;
    private Button mBtnSettingLocation;
    private TextView mTvLabelSexAll, mTvLabelSexMale, mTvLabelSexFemale, mTvLabelServerAll, mTvLabelServerSelf;
    private ImageView mIvShadow, mIvClearLocation;
    private ViewGroup mVgSexSelectArea, mVgServerSelectArea;
    private ViewGroup mVgTypeSex, mVgTypeServer, mVgTypeCoverSex, mVgTypeCoverServer;
    private ImageButton mBtnRefresh;
    private View mVgYecha;

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRcvList;
    private RecycleAdater mAdapter;
    /**
     * Set by EventBus events and by each successful list response; mOnYechaClick branches on 0, 1,
     * 2 or 3 and shows an error toast for any other value.
     */
    int mCurrentYechaStep;
    /**
     * Both filters start at "all", and onStartOuyuClick resets them to "all" before every new
     * start.
     */
    private int mCurrentSelectTypeSex = SELECT_TYPE_SEX_ALL;
    private int mCurrentSelectTypeServer = SELECT_TYPE_SERVER_ALL;
    /**
     * Null until the first StartOuyuAsyncTask loads it in the background; later refreshes and
     * getGenderAndServerId read it from here.
     */
    private RoleInfo mCurrentMainRole;
    /**
     * Replaced as a whole on each successful response and never mutated in place, followed by
     * notifyDataSetChanged; the adapter and the item click index into it by position.
     */
    private List<OuyuDataItem> mListOuyuItems = new ArrayList<>();
    // 最后一次数据更新时间
    private long mLastRefreshTime;
    private Context mCtx;
    /**
     * Wall-clock ms of the last fix from each location source; getLatAndLong compares the two to
     * pick the newer source.
     */
    private long mLastGetLocationTimeSystem;
    private long mLastGetLocationTimeBD;
    private Location mLocationNewestSystem;
    private BDLocation mLocationNewestBD;
    /**
     * Time of the latest fix from either source, used for the five-minute freshness checks.
     * StartOuyuAsyncTask resets it to 0, so an old cached fix fails the check until a new callback
     * arrives.
     */
    private long mLastGetLocationTime;
    private MainRoleChangeReceiver mMainRoleChangeReceiver;

    /**
     * Each constructor only keeps the context; no child views exist until init() is called.
     */
    public ViewOuyuMain(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewOuyuMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    public ViewOuyuMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCtx = context;
    }

    /**
     * Inflates the layout and binds every listener once, registers for EventBus and the
     * role-change broadcast, and records the logged-in user id so selected() can later detect an
     * account switch. It ends on the before-start panel with both cover tabs hidden.
     */
    public void init() {
        if (mIsInited) {
            return;
        }
        // Needed for onYechaStepChange to receive events; destroy() unregisters.
        EventBus.getDefault().register(this);
        if (LoginInfo.getInstance().isLoginSuccess()) {
            mLastUrs = LoginInfo.getInstance().getUserInfo().getUserId();
        }
        mMainRoleChangeReceiver = new MainRoleChangeReceiver();

        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(mCtx).inflate(R.layout.view_ouyu_main_older, this, true);
        mViewOuyuBeforeStart = (ViewOuyuBeforeStart) findViewById(R.id.view_ouyu_before_start);
        mViewOuyuDetail = (ViewGroup) findViewById(R.id.view_ouyu_detail);
        mViewLoading = (ViewGroup) findViewById(R.id.view_loading);
        mViewLoadFail = (ViewGroup) findViewById(R.id.view_loadfail);
        mVgOuyuList = (ViewGroup) findViewById(R.id.vg_ouyu_list);
        mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
        mTvFindNothing = (TextView) findViewById(R.id.tv_find_nothing);
        mTvClickRetry = (TextView) findViewById(R.id.tv_click_retry);
        mVgLocationDisable = (ViewGroup) findViewById(R.id.vg_location_disable);
        mBtnRefresh = (ImageButton) findViewById(R.id.ibtn_refresh);
        mBtnSettingLocation = (Button) findViewById(R.id.btn_setting_location);

        mVgTypeSex = (ViewGroup) findViewById(R.id.vg_type_sex);
        mVgTypeServer = (ViewGroup) findViewById(R.id.vg_type_server);
        mVgTypeCoverSex = (ViewGroup) findViewById(R.id.vg_type_cover_sex);
        mVgTypeCoverServer = (ViewGroup) findViewById(R.id.vg_type_cover_server);
        mTvType1 = (TextView) findViewById(R.id.tv_type1);
        mTvType2 = (TextView) findViewById(R.id.tv_type2);
        mTvTypeCover1 = (TextView) findViewById(R.id.tv_type_cover1);
        mTvTypeCover2 = (TextView) findViewById(R.id.tv_type_cover2);
        mIvClearLocation = (ImageView) findViewById(R.id.iv_clear_location);
        mIvShadow = (ImageView) findViewById(R.id.iv_shadow);
        mVgSexSelectArea = (ViewGroup) findViewById(R.id.vg_sex_select_area);
        mVgServerSelectArea = (ViewGroup) findViewById(R.id.vg_server_select_area);
        mTvLabelSexAll = (TextView) findViewById(R.id.tv_type_all);
        mTvLabelSexMale = (TextView) findViewById(R.id.tv_type_male);
        mTvLabelSexFemale = (TextView) findViewById(R.id.tv_type_female);
        mTvLabelServerAll = (TextView) findViewById(R.id.tv_server_all);
        mTvLabelServerSelf = (TextView) findViewById(R.id.tv_server_self);
        mVgYecha = findViewById(R.id.vg_yecha);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mRcvList = (RecyclerView) findViewById(R.id.rv_list);

        ((LayoutParams) mVgYecha.getLayoutParams()).height = (int) (0.2222222222222222 * SystemContext.getInstance().getSystemMetric().widthPixels);

        // The tags carry the filter code that mOnSelectItemClick reads back with a cast to int.
        mTvLabelSexAll.setTag(SELECT_TYPE_SEX_ALL);
        mTvLabelSexMale.setTag(SELECT_TYPE_SEX_MALE);
        mTvLabelSexFemale.setTag(SELECT_TYPE_SEX_FEMALE);
        mTvLabelServerAll.setTag(SELECT_TYPE_SERVER_ALL);
        mTvLabelServerSelf.setTag(SELECT_TYPE_SERVER_SELF);

        mTvLabelSexAll.setOnClickListener(mOnSelectItemClick);
        mTvLabelSexMale.setOnClickListener(mOnSelectItemClick);
        mTvLabelSexFemale.setOnClickListener(mOnSelectItemClick);
        mTvLabelServerAll.setOnClickListener(mOnSelectItemClick);
        mTvLabelServerSelf.setOnClickListener(mOnSelectItemClick);

        mIvClearLocation.setOnClickListener(mOnClearLocationClick);
        mVgTypeSex.setOnClickListener(mOnHeadTabClick);
        mVgTypeServer.setOnClickListener(mOnHeadTabClick);
        mVgTypeCoverSex.setOnClickListener(mOnHeadCoverClick);
        mVgTypeCoverServer.setOnClickListener(mOnHeadCoverClick);
        mBtnRefresh.setOnClickListener(mOnBtnRefreshClick);
        mBtnSettingLocation.setOnClickListener(mOnBtnSettingLocationClick);
        mVgYecha.setOnClickListener(mOnYechaClick);

        mRcvList.setLayoutManager(new LinearLayoutManager(mCtx));
        mAdapter = new RecycleAdater();
        mRcvList.setAdapter(mAdapter);
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);
        // Passes this view to the before-start panel.
        mViewOuyuBeforeStart.init(this);
        IntentFilter filter = new IntentFilter(ROLE_BIND_MAINROLE_CHANGE_ACTION);
        // Registered on mCtx; destroy() must unregister from the same context.
        mCtx.registerReceiver(mMainRoleChangeReceiver, filter);

        showViewBeforeOuyu();

        // Covers stay hidden until showSelectArea opens a dropdown; refreshCoverAndHeadTab then
        // fills in the tab texts for the initial "all" filters.
        mVgTypeCoverSex.setVisibility(INVISIBLE);
        mVgTypeCoverServer.setVisibility(INVISIBLE);
        refreshCoverAndHeadTab();

        mIvShadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectArea();
            }
        });

        // Underlines the retry text with HTML. A tap runs a full start, which re-acquires the
        // location rather than only re-fetching the list.
        mTvClickRetry.setText(Html.fromHtml("<u>" + mCtx.getString(R.string.ouyu_click_retry) + "</u>"));
        mTvClickRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });
        mIsInited = true;
    }

    /**
     * Undoes the EventBus and receiver registrations made in init(); if init() never ran, there is
     * nothing to undo.
     */
    public void destroy() {
        if (mIsInited) {
            EventBus.getDefault().unregister(this);
            mCtx.unregisterReceiver(mMainRoleChangeReceiver);
        }
    }

    /**
     * MAIN thread mode, so the step is written on the UI thread, where mOnYechaClick reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onYechaStepChange(YechaStep yechaStep) {
        mCurrentYechaStep = yechaStep.getYechaStep();
    }

    /**
     * First syncs the selected state of all five labels to the current filters, then shows one
     * dropdown with its cover and hides the other pair. The panel slides in and the shadow fades
     * in together.
     */
    private void showSelectArea(boolean isTypeSex) {
        mTvLabelSexAll.setSelected(false);
        mTvLabelSexMale.setSelected(false);
        mTvLabelSexFemale.setSelected(false);
        mTvLabelServerAll.setSelected(false);
        mTvLabelServerSelf.setSelected(false);
        switch (mCurrentSelectTypeSex) {
            case SELECT_TYPE_SEX_ALL:
                mTvLabelSexAll.setSelected(true);
                break;
            case SELECT_TYPE_SEX_MALE:
                mTvLabelSexMale.setSelected(true);
                break;
            case SELECT_TYPE_SEX_FEMALE:
                mTvLabelSexFemale.setSelected(true);
                break;
            default:
                break;
        }
        switch (mCurrentSelectTypeServer) {
            case SELECT_TYPE_SERVER_ALL:
                mTvLabelServerAll.setSelected(true);
                break;
            case SELECT_TYPE_SERVER_SELF:
                mTvLabelServerSelf.setSelected(true);
                break;
            default:
                break;
        }


        ViewGroup vg = null;
        if (isTypeSex) {
            mVgSexSelectArea.setVisibility(VISIBLE);
            mVgServerSelectArea.setVisibility(INVISIBLE);
            mVgTypeCoverSex.setVisibility(VISIBLE);
            mVgTypeCoverServer.setVisibility(INVISIBLE);
            vg = mVgSexSelectArea;
        } else {
            mVgSexSelectArea.setVisibility(INVISIBLE);
            mVgServerSelectArea.setVisibility(VISIBLE);
            mVgTypeCoverSex.setVisibility(INVISIBLE);
            mVgTypeCoverServer.setVisibility(VISIBLE);
            vg = mVgServerSelectArea;
        }

        mIvShadow.setVisibility(VISIBLE);

        // Slides from one panel height above its place down to 0 in 150 ms; for example, a 200 px
        // panel starts at -200 px. fillAfter is false, so it ends at its laid-out position.
        TranslateAnimation ta = new TranslateAnimation(0, 0, -vg.getHeight(), 0);
        ta.setDuration(150);
        ta.setFillAfter(false);

        // The shadow fades from 0 to 35% opacity and stays there because fillAfter is true.
        AlphaAnimation aa = new AlphaAnimation(0, .35f);
        aa.setDuration(150);
        aa.setFillAfter(true);

        vg.startAnimation(ta);
        mIvShadow.startAnimation(aa);
    }

    /**
     * Chooses whichever dropdown is visible and returns early when neither is, so repeated calls
     * are harmless. Both panels and the shadow stay VISIBLE during the 150 ms slide-up and are
     * hidden only in onAnimationEnd. The head tabs are refreshed there too.
     */
    private void hideSelectArea() {
        mVgTypeCoverSex.setVisibility(INVISIBLE);
        mVgTypeCoverServer.setVisibility(INVISIBLE);

        ViewGroup vg = null;
        if (mVgSexSelectArea.getVisibility() == VISIBLE) {
            vg = mVgSexSelectArea;
        } else if (mVgServerSelectArea.getVisibility() == VISIBLE) {
            vg = mVgServerSelectArea;
        } else {
            return;
        }

        // Slides from 0 to one panel height upward; with fillAfter false the panel would snap
        // back, which is why onAnimationEnd makes it INVISIBLE.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -vg.getHeight());
        ta.setDuration(150);
        ta.setFillAfter(false);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVgSexSelectArea.setVisibility(INVISIBLE);
                mVgServerSelectArea.setVisibility(INVISIBLE);
                mIvShadow.setVisibility(INVISIBLE);
                refreshCoverAndHeadTab();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AlphaAnimation aa = new AlphaAnimation(.35f, 0);
        aa.setDuration(150);
        aa.setFillAfter(false);

        vg.startAnimation(ta);
        mIvShadow.startAnimation(aa);
    }

    /**
     * Pull-to-refresh: the swipe layout already shows its spinner, so this only starts the refresh
     * task with the current filters, and that task's onPostExecute clears the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            TwoTuple<Integer, Integer> genderAndServer = getGenderAndServerId();
            new GetRefreshListAsyncTask(genderAndServer.first, genderAndServer.second)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Maps the local codes to request values, where -1 means no filter. Sex: ALL→-1, MALE→1,
     * FEMALE→2. Server: ALL→-1, SELF→the main role's server string parsed as an int (e.g.
     * "12"→12), or -1 while mCurrentMainRole is still null. It is also called from
     * StartOuyuAsyncTask's background thread.
     */
    private TwoTuple<Integer, Integer> getGenderAndServerId() {
        int gender = -1;
        int serverId = -1;
        switch (mCurrentSelectTypeSex) {
            case SELECT_TYPE_SEX_ALL:
                gender = -1;
                break;
            case SELECT_TYPE_SEX_MALE:
                gender = 1;
                break;
            case SELECT_TYPE_SEX_FEMALE:
                gender = 2;
                break;
            default:
                break;
        }
        switch (mCurrentSelectTypeServer) {
            case SELECT_TYPE_SERVER_ALL:
                break;
            case SELECT_TYPE_SERVER_SELF:
                if (mCurrentMainRole != null) {
                    serverId = Integer.parseInt(mCurrentMainRole.getServer());
                }
                break;
            default:
                break;
        }

        return Tuple.tuple(gender, serverId);
    }

    /**
     * setRefreshing(true) only shows the spinner and does not trigger mOnRefreshListener, so this
     * method starts the refresh task itself.
     */
    private void autoRefreshList() {
        mSwipeLayout.setRefreshing(true);

        TwoTuple<Integer, Integer> genderAndServer = getGenderAndServerId();
        new GetRefreshListAsyncTask(genderAndServer.first, genderAndServer.second)
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * Closes the dropdown, stores the tapped code in the sex or server field depending on which
     * group it belongs to, updates the tab texts, and reloads the list with the new filters.
     */
    OnClickListener mOnSelectItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSelectArea();

            int type = (int) v.getTag();
            switch (type) {
                case SELECT_TYPE_SEX_ALL:
                case SELECT_TYPE_SEX_MALE:
                case SELECT_TYPE_SEX_FEMALE:
                    mCurrentSelectTypeSex = type;
                    break;
                case SELECT_TYPE_SERVER_ALL:
                case SELECT_TYPE_SERVER_SELF:
                    mCurrentSelectTypeServer = type;
                    break;
                default:
                    break;
            }

            // Updates the tabs immediately; hideSelectArea calls refreshCoverAndHeadTab again when
            // its animation ends.
            refreshCoverAndHeadTab();

            autoRefreshList();
        }
    };

    /**
     * Writes the same label to the head tab and the cover tab. The sex tab is marked selected only
     * when a sex filter is active; a code outside the known cases leaves the texts unchanged.
     */
    private void refreshCoverAndHeadTab() {
        switch (mCurrentSelectTypeSex) {
            case SELECT_TYPE_SEX_ALL:
                mTvType1.setText("性别");
                mTvTypeCover1.setText("性别");
                mVgTypeSex.setSelected(false);
                break;
            case SELECT_TYPE_SEX_MALE:
                mTvType1.setText("男生");
                mTvTypeCover1.setText("男生");
                mVgTypeSex.setSelected(true);
                break;
            case SELECT_TYPE_SEX_FEMALE:
                mTvType1.setText("女生");
                mTvTypeCover1.setText("女生");
                mVgTypeSex.setSelected(true);
                break;
            default:
                break;
        }

        switch (mCurrentSelectTypeServer) {
            case SELECT_TYPE_SERVER_ALL:
                mTvType2.setText("全服");
                mTvTypeCover2.setText("全服");
                mVgTypeServer.setSelected(true);
                break;
            case SELECT_TYPE_SERVER_SELF:
                mTvType2.setText("只看本服");
                mTvTypeCover2.setText("只看本服");
                mVgTypeServer.setSelected(true);
                break;
        }
    }

    OnClickListener mOnClearLocationClick = new OnClearLocationClick();

    // 确认后清除服务端保存的位置
    class OnClearLocationClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            DialogUtils.showChoiceDialog(mCtx, false, "", mCtx.getString(R.string.ouyu_clear_location),
                    mCtx.getString(R.string.btn_cancel), mCtx.getString(R.string.btn_ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new ClearLocationAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                    });
        }
    }

    /**
     * Shows a progress dialog on the UI thread before the request and dismisses it first in
     * onPostExecute, so every outcome closes it. A null result gives a network tip, a non-zero
     * resCode gives a failure toast, and 0 returns to the before-start panel with status 4.
     */
    class ClearLocationAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(mCtx, "", "正在清除...");
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return OuyuService.getInstance().clearLocation();
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            mProgressDialog.dismiss();

            if (httpResult == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else if (httpResult.resCode != 0) {
                ToastUtil.showToast("清除失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast("已清除！", Gravity.CENTER, Toast.LENGTH_SHORT);
                showViewBeforeOuyu();
                mViewOuyuBeforeStart.refreshOuyuStatus(4);
            }
        }
    }

    /**
     * The view id decides which dropdown opens: the sex tab opens the sex panel, and any other
     * view bound here opens the server panel.
     */
    OnClickListener mOnHeadTabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isTypeSex = (v.getId() == R.id.vg_type_sex);
            showSelectArea(isTypeSex);
        }
    };

    /**
     * Tapping a cover tab while its dropdown is open closes it.
     */
    OnClickListener mOnHeadCoverClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSelectArea();
        }
    };

    /**
     * Step 0 opens YechaActivity with discover state 0, and step 1 opens it with state 4. Steps 2
     * and 3 open the gift web page in ToolboxWebActivity. Any other step shows a toast containing
     * the step number.
     */
    OnClickListener mOnYechaClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentYechaStep == 0) {
                Intent intent = new Intent(mCtx, YechaActivity.class);
                intent.putExtra("tag_current_discover_state", 0);
                mCtx.startActivity(intent);
            } else if (mCurrentYechaStep == 1) {
                Intent intent = new Intent(mCtx, YechaActivity.class);
                intent.putExtra("tag_current_discover_state", 4);
                mCtx.startActivity(intent);
            } else if(mCurrentYechaStep == 2 || mCurrentYechaStep == 3) {
                ToolboxWebActivity.show(mCtx, "https://hd.tianyu.163.com/app/lbsgift/", mCtx.getString(R.string.yecha_title),
                        true, Arrays.asList(0, 1), false);
            } else {
                ToastUtil.showToast("状态错误！" + mCurrentYechaStep, Gravity.CENTER, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Switches to the detail panel and runs a full start. StartOuyuAsyncTask checks location again
     * and moves back to the location-disabled panel if it is still off.
     */
    OnClickListener mOnBtnRefreshClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showViewOuyuDetail();
            new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Opens the system location settings; the catch keeps the app running when no activity handles
     * that action.
     */
    OnClickListener mOnBtnSettingLocationClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mCtx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Full start flow. The result tuple holds the reward count (first), the player list (second),
     * whether to show the yecha entry (third) and the yecha step (four). Progress values are error
     * codes, turned into toasts on the UI thread.
     */
    class StartOuyuAsyncTask extends AsyncTask<Void, Integer, FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer>> {
        private static final int ERROR_CODE_GET_LOCATION_FAIL = 2;
        private static final int ERROR_CODE_GET_OUYU_LIST = 4;

        /**
         * Decided once on the UI thread in onPreExecute, then read by doInBackground and
         * onPostExecute so all three phases follow the same branch.
         */
        private boolean mIsLocationDisable;

        @Override
        protected void onPreExecute() {
            if (!LocationUtils.isLocationEnabled()) {
                mIsLocationDisable = true;
                showViewOuyuNoLocation();
            } else {
                // With the time at 0, now − 0 is far above 300000, so the polling loop cannot
                // accept a cached fix until a new callback updates the time.
                mLastGetLocationTime = 0;
                mIsLocationDisable = false;

                showViewOuyuDetail();
                showDetailLoading();
                LocationUtils.startLocationUpdates(mOnLocationListener);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // When the network is down, one generic network toast replaces the specific error
            // message.
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                return;
            }
            switch (values[0]) {
                case ERROR_CODE_GET_LOCATION_FAIL:
                    ToastUtil.showToast("获取位置信息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
                case ERROR_CODE_GET_OUYU_LIST:
                    ToastUtil.showToast("获取偶谕信息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> doInBackground(Void... params) {
            if (mIsLocationDisable) {
                return null;
            }

            // Polls up to 600 times at 50 ms intervals (30 s in total) and stops early once a fix
            // exists and the latest fix time is within 300000 ms (five minutes).
            for (int i = 0; i * 50 < 30000; i++) {
                if ((mLocationNewestBD != null || mLocationNewestSystem != null) && System.currentTimeMillis() - mLastGetLocationTime <= 300000) {
                    break;
                }
                SystemClock.sleep(50);
            }

            // After a 30 s timeout, an older cached fix is still used if one exists; only when
            // there is no fix at all is a location failure reported.
            if (mLocationNewestBD != null || mLocationNewestSystem != null) {
                TwoTuple<Double, Double> ll = getLatAndLong();

                // Reloads the main role on every start and keeps it in the field for later
                // refreshes, the server filter and tracking.
                mCurrentMainRole = SystemEnvirment.getCurrentMainRole();

                TwoTuple<Integer, Integer> genderAndServer = getGenderAndServerId();
                FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> listTuple =
                        OuyuService.getInstance().getListAndUpdateLocation(
                                mCurrentMainRole.getGbId(), ll.first, ll.second, genderAndServer.first, genderAndServer.second);
                if (listTuple == null) {
                    publishProgress(ERROR_CODE_GET_OUYU_LIST);
                } else {
                    return listTuple;
                }
            } else {
                publishProgress(ERROR_CODE_GET_LOCATION_FAIL);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> tuple) {
            // When location was off, the no-location panel is already showing and updates were
            // never started, so there is nothing to stop or update.
            if (mIsLocationDisable) {
                return;
            }

            // Stops location updates on both the success and the failure path.
            LocationUtils.stopLocationUpdates();

            if (tuple == null) {
                // A specific toast may already have been shown by onProgressUpdate; the detail
                // panel then switches to its load-fail state.
                HttpUpDownUtil.checkAndTipsNetworkError();

                showDetailLoadFail();
            } else {
                int addYuPiao = tuple.first;
                if (addYuPiao > 0) {
                    ToastUtil.showAddYupiaoToast("+" + addYuPiao + "点谕票", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                mListOuyuItems = tuple.second;
                mAdapter.notifyDataSetChanged();
                // Records the load time that selected() compares against 300000 ms.
                mLastRefreshTime = System.currentTimeMillis();
                showDetailOK();
                // Reports the start to tracking with the current main role and user name; the
                // numeric argument is passed as given.
                SystemContext.getInstance().trackOuyuSeduce("偶谕", 67108864, mCurrentMainRole.getGbId(),
                        mCurrentMainRole.getSex(), LoginInfo.getInstance().getUserInfo().getUserName(), mCurrentMainRole.getServerName());

                updateYechaViewAndData(tuple);
            }
        }
    }


    /**
     * Closes an open dropdown (shadow visibility is used as the "open" flag), resets both filters
     * to "all", updates the tabs, and runs a full start from the detail panel.
     */
    public void onStartOuyuClick() {
        if (mIvShadow.getVisibility() == VISIBLE) {
            hideSelectArea();
        }
        mCurrentSelectTypeSex = SELECT_TYPE_SEX_ALL;
        mCurrentSelectTypeServer = SELECT_TYPE_SERVER_ALL;
        refreshCoverAndHeadTab();
        showViewOuyuDetail();
        new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    private void showViewBeforeOuyu() {
        mViewOuyuBeforeStart.setVisibility(VISIBLE);
        mViewOuyuDetail.setVisibility(INVISIBLE);
        mVgLocationDisable.setVisibility(INVISIBLE);
    }

    private void showViewOuyuDetail() {
        mViewOuyuBeforeStart.setVisibility(INVISIBLE);
        mViewOuyuDetail.setVisibility(VISIBLE);
        mVgLocationDisable.setVisibility(INVISIBLE);
    }

    /**
     * Leaves only the location-disabled panel visible; selected() uses that visibility to decide
     * whether to retry a start.
     */
    private void showViewOuyuNoLocation() {
        mViewOuyuBeforeStart.setVisibility(INVISIBLE);
        mViewOuyuDetail.setVisibility(INVISIBLE);
        mVgLocationDisable.setVisibility(VISIBLE);
    }

    private boolean isCurrentViewLocationDisable() {
        return mVgLocationDisable.getVisibility() == VISIBLE;
    }

    /**
     * True when the list state of the detail panel is visible; during loading or after a failure,
     * selected() leaves the view as it is.
     */
    private boolean isCurrentViewDetailOK() {
        return mVgOuyuList.getVisibility() == VISIBLE;
    }

    private void showDetailLoading() {
        mViewLoading.setVisibility(VISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mVgOuyuList.setVisibility(INVISIBLE);
    }

    private void showDetailLoadFail() {
        mViewLoading.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(VISIBLE);
        mVgOuyuList.setVisibility(INVISIBLE);
    }

    /**
     * Shows the list state. With an empty list, the "nothing" view appears and the swipe layout is
     * GONE, so pull-to-refresh is unavailable. With both filters at "all", the text is the plain
     * not-found message plus the retry link; with any filter active, the text suggests changing
     * filters and the retry link is hidden.
     */
    private void showDetailOK() {
        mViewLoading.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mVgOuyuList.setVisibility(VISIBLE);

        if (mListOuyuItems.size() == 0) {
            mVgNothing.setVisibility(VISIBLE);
            if (mCurrentSelectTypeSex == SELECT_TYPE_SEX_ALL
                    && mCurrentSelectTypeServer == SELECT_TYPE_SERVER_ALL) {
                mTvFindNothing.setText(mCtx.getString(R.string.ouyu_find_nothing));
                mTvClickRetry.setVisibility(VISIBLE);
            } else {
                mTvFindNothing.setText(mCtx.getString(R.string.ouyu_find_nothing_switch_label));
                mTvClickRetry.setVisibility(GONE);
            }
            mSwipeLayout.setVisibility(GONE);
        } else {
            mVgNothing.setVisibility(INVISIBLE);
            mSwipeLayout.setVisibility(VISIBLE);
        }
    }

    // 页面被选中时，根据登录及当前显示状态切换界面或刷新列表
    public void selected() {
        if (mViewOuyuBeforeStart.isRefreshing()) {
            return;
        }
        if (!LoginInfo.getInstance().isLoginSuccess()) {
            mLastUrs = null;
            mViewOuyuBeforeStart.refreshOuyuStatus(1);
            showViewBeforeOuyu();
        } else {
            String currentUserUrs = LoginInfo.getInstance().getUserInfo().getUserId();
            if (!StringUtil.equals(mLastUrs, currentUserUrs)) {
                mViewOuyuBeforeStart.refreshAll();
                showViewBeforeOuyu();
            } else if (mViewOuyuBeforeStart.getVisibility() == VISIBLE) {
            } else {
                // Retries a full start only once location has been turned on, so returning from
                // the settings screen recovers automatically.
                if (isCurrentViewLocationDisable()) {
                    if (LocationUtils.isLocationEnabled()) {
                        new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                } else if (isCurrentViewDetailOK()) {
                    // Auto-refreshes when the last successful load is at least 300000 ms (five
                    // minutes) old, for example after coming back ten minutes later, and closes
                    // any dropdown left open.
                    long delt = System.currentTimeMillis() - mLastRefreshTime;
                    if (delt >= 300000) {
                        autoRefreshList();
                    }
                    if (mIvShadow.getVisibility() == VISIBLE) {
                        hideSelectArea();
                    }
                }
            }
            // Recorded only on the logged-in path, so the next call compares against this account.
            mLastUrs = currentUserUrs;
        }
    }

    /**
     * Receives fixes from LocationUtils and stores the newest fix and its time per source. Both
     * sources also update mLastGetLocationTime, which is the field the polling loops in both tasks
     * watch from their background threads.
     */
    LocationUtils.OnLocationListener mOnLocationListener = new LocationUtils.OnLocationListener() {
        @Override
        public void onLocationChangeBD(BDLocation location) {
            mLocationNewestBD = location;

            mLastGetLocationTime = System.currentTimeMillis();

            mLastGetLocationTimeBD = System.currentTimeMillis();

            LogUtil.d("tysitedebug", "baiduLocationChange:" + location.getLatitude() + " " + location.getLongitude() + " " + location.getRadius() + " " + location.hasRadius());
        }

        @Override
        public void onLocationChangeSystem(Location location) {
            mLocationNewestSystem = location;

            mLastGetLocationTime = System.currentTimeMillis();

            mLastGetLocationTimeSystem = System.currentTimeMillis();

            LogUtil.d("tysitedebug", "systemLocationChange:" + location.getLatitude() + " " + location.getLongitude() + " " + location.getAccuracy() + " " + location.hasAccuracy());
        }
    };

    /**
     * Requires at least one fix to be non-null; both callers check this first. It prefers the
     * source with the strictly newer timestamp, so BD at 1000 and system at 900 picks BD, while
     * equal times pick the system fix. If the preferred fix is null, it falls back to the other
     * one.
     */
    private TwoTuple<Double, Double> getLatAndLong() {
        double latitude;
        double longitude;
        if (mLastGetLocationTimeBD - mLastGetLocationTimeSystem > 0) {
            if (mLocationNewestBD != null) {
                latitude = mLocationNewestBD.getLatitude();
                longitude = mLocationNewestBD.getLongitude();
            } else {
                latitude = mLocationNewestSystem.getLatitude();
                longitude = mLocationNewestSystem.getLongitude();
            }
        } else {
            if (mLocationNewestSystem != null) {
                latitude = mLocationNewestSystem.getLatitude();
                longitude = mLocationNewestSystem.getLongitude();
            } else {
                latitude = mLocationNewestBD.getLatitude();
                longitude = mLocationNewestBD.getLongitude();
            }
        }
        return Tuple.tuple(latitude, longitude);
    }

    /**
     * Reacts to a main-role change broadcast that carries a list of role ids. It sends status 3 to
     * the before-start panel when RoleService finds no main actor and 4 when it finds one, then
     * shows that panel. A broadcast without the extra is ignored.
     */
    class MainRoleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> gbids = (List<String>) intent.getSerializableExtra(ROLE_BIND_MAINROLE_CHANGE_TAG);
            if (gbids != null) {
                RoleInfo ri = RoleService.getInstance().getMainActor(gbids);
                int status = ri == null ? 3 : 4;
                mViewOuyuBeforeStart.refreshOuyuStatus(status);
                showViewBeforeOuyu();
            }
        }
    }

    // 根据返回数据更新夜叉入口的显示及当前步骤
    void updateYechaViewAndData(FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> tuple) {
        boolean showYecha = tuple.third;
        if (showYecha) {
            mVgYecha.setVisibility(VISIBLE);
        } else {
            mVgYecha.setVisibility(GONE);
        }

        mCurrentYechaStep = tuple.four;
    }

    /**
     * Binds rows straight from mListOuyuItems; the item count follows whatever list the tasks last
     * assigned.
     */
    class RecycleAdater extends RecyclerView.Adapter<OuyuViewHolder> {
        @Override
        public OuyuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, which is why OuyuViewHolder sets its own layout params.
            return new OuyuViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.view_ouyu_list_item, null));
        }

        @Override
        public void onBindViewHolder(OuyuViewHolder holder, int position) {
            OuyuDataItem item = mListOuyuItems.get(position);
            // Stores the bound index on the holder for OnItemClick; rebinding a recycled holder
            // overwrites it.
            holder.position = position;
            // Loads the avatar with a quality parameter of 50 into a rounded-corner image, with a
            // default rounded placeholder.
            GlideImageLoader.getInstance().displayRoundCorner(mCtx, StringUtil.getNosUrlWidthQuality(
                    item.getAppAvatarUrl(), 50), holder.ivAvatar, R.drawable.avatar_default_round_corner, true);
            holder.tvNameApp.setText(item.getAppNickName());
            UIUtil.setGenderImageView(holder.ivSex, item.getAppSex());
            // The same-server badge appears only while viewing all servers; under the own-server
            // filter it is hidden.
            if (item.isSameGameServer() && mCurrentSelectTypeServer == SELECT_TYPE_SERVER_ALL) {
                holder.ivSameServer.setVisibility(VISIBLE);
            } else {
                holder.ivSameServer.setVisibility(GONE);
            }
            if (item.hasCardStudent()) {
                holder.ivCardStudent.setVisibility(VISIBLE);
            } else {
                holder.ivCardStudent.setVisibility(GONE);
            }
            holder.tvNameGame.setText(item.getGameNickName());
            holder.tvServer.setText(item.getServerName());
            holder.tvSchool.setText(item.getSchoolName());
            // Prefixes the distance text with two spaces.
            holder.tvDistance.setText("  " + item.getDistance());
        }

        @Override
        public int getItemCount() {
            return mListOuyuItems.size();
        }
    }

    private class OuyuViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvNameApp;
        ImageView ivSex;
        ImageView ivSameServer;
        ImageView ivCardStudent;
        TextView tvNameGame;
        TextView tvServer;
        TextView tvSchool;
        TextView tvDistance;
        int position;

        public OuyuViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new OnItemClick());
            // Sets full width and wrapped height explicitly, because the item view was inflated
            // without a parent.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvNameApp = (TextView) itemView.findViewById(R.id.tv_name_app);
            ivSex = (ImageView) itemView.findViewById(R.id.iv_sex);
            ivSameServer = (ImageView) itemView.findViewById(R.id.iv_same_server);
            ivCardStudent = (ImageView) itemView.findViewById(R.id.iv_card_student);
            tvNameGame = (TextView) itemView.findViewById(R.id.tv_name_game);
            tvServer = (TextView) itemView.findViewById(R.id.tv_server);
            tvSchool = (TextView) itemView.findViewById(R.id.tv_school);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
        }

        class OnItemClick implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Opens the person page for the player at the holder's last bound position, looked
                // up in the current list when tapped.
                new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", mListOuyuItems.get(position).getGbId())
                        .executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    /**
     * Refresh flow used by pull-to-refresh, filter changes and selected(). The filters are
     * captured on the UI thread when the task is constructed. It returns the same result tuple as
     * StartOuyuAsyncTask but keeps the current panel on failure.
     */
    class GetRefreshListAsyncTask extends AsyncTask<Void, Void, FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer>> {
        private int mGender;
        private int mServerId;
        private boolean mIsLocationEnabled;
        private boolean mNeedRefreshLocation;

        GetRefreshListAsyncTask(int gender, int serverId) {
            mGender = gender;
            mServerId = serverId;
        }

        @Override
        protected void onPreExecute() {
            // When location is off, switches to the location-disabled panel; the later phases then
            // skip their work.
            mIsLocationEnabled = LocationUtils.isLocationEnabled();
            if (!mIsLocationEnabled) {
                showViewOuyuNoLocation();
            } else {
                // A new location is needed when there is no fix or the last one is 300000 ms or
                // older. Otherwise the list is requested without sending coordinates.
                if ((mLocationNewestBD == null && mLocationNewestSystem == null)
                        || System.currentTimeMillis() - mLastGetLocationTime >= 300000) {
                    mNeedRefreshLocation = true;
                    LocationUtils.startLocationUpdates(mOnLocationListener);
                } else {
                    mNeedRefreshLocation = false;
                }
            }
        }

        @Override
        protected FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> doInBackground(Void... params) {
            if (!mIsLocationEnabled) {
                return null;
            }

            if (mNeedRefreshLocation) {
                // Waits up to 30 s (600 checks at 50 ms) for a fix newer than five minutes. It
                // returns null only when there is no fix at all; after a timeout, the stale fix is
                // still sent.
                for (int i = 0; i * 50 < 30000; i++) {
                    if ((mLocationNewestBD != null || mLocationNewestSystem != null)
                            && System.currentTimeMillis() - mLastGetLocationTime < 300000) {
                        break;
                    }
                    SystemClock.sleep(50);
                }
                if (mLocationNewestBD == null && mLocationNewestSystem == null) {
                    return null;
                }
                TwoTuple<Double, Double> ll = getLatAndLong();
                // Uses the main role loaded by an earlier start.
                return OuyuService.getInstance().getListAndUpdateLocation(
                        mCurrentMainRole.getGbId(), ll.first, ll.second, mGender, mServerId);
            } else {
                return OuyuService.getInstance().getList(mGender, mServerId);
            }
        }

        @Override
        protected void onPostExecute(FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> tuple) {
            // Clears the spinner and stops location updates before the early return, so both
            // happen on every path, even when updates were never started.
            mSwipeLayout.setRefreshing(false);
            LocationUtils.stopLocationUpdates();

            if (!mIsLocationEnabled) {
                return;
            }

            // On failure, only a toast is shown: a network message when offline, otherwise a
            // generic retry message. The current list and panel are kept.
            if (tuple == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mCtx.getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                int addYuPiao = tuple.first;
                if (addYuPiao > 0) {
                    ToastUtil.showAddYupiaoToast("+" + addYuPiao + "点谕票", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                mLastRefreshTime = System.currentTimeMillis();
                mListOuyuItems = tuple.second;
                mAdapter.notifyDataSetChanged();
                // Returns to the top because the whole list was replaced.
                mRcvList.scrollToPosition(0);

                showDetailOK();

                updateYechaViewAndData(tuple);
            }
        }
    }
}
