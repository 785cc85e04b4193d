/*
 * Shows one of three panes: a start pane, a list of nearby entries, or a prompt to turn location
 * on. It fills the list by getting a device location and asking OuyuService for entries near it.
 * init() inflates the layout, wires the listeners and registers with EventBus and a broadcast
 * receiver; it must run before anything else, and destroy() undoes those registrations.
 * StartOuyuAsyncTask and GetRefreshListAsyncTask start location updates on the main thread, then
 * poll on a worker thread for up to 30 s until the shared listener stores a fix. They then request
 * the list and, back on the main thread, stop updates and swap mListOuyuItems into the adapter.
 * The sex and server tabs feed getGenderAndServerId() to filter each request, and selected()
 * decides on each visit whether to reset, retry or auto-refresh.
 */
package com.netease.pangu.tysite.ouyu.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.FourTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.ouyu.model.OuyuDataItem;
import com.netease.pangu.tysite.ouyu.service.OuyuService;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LocationUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.yecha.YechaActivity;
import com.netease.pangu.tysite.yecha.YechaContract;
import com.netease.pangu.tysite.yecha.model.YechaStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewOuyuMain extends RelativeLayout {

    /**
     * Action and extra key of the broadcast that MainRoleChangeReceiver handles; the extra carries
     * a serializable List<RoleInfo> of the bound roles.
     */
    public static final String ROLE_BIND_MAINROLE_CHANGE_ACTION = "role_bind_info_change_action_ouyu";
    public static final String ROLE_BIND_MAINROLE_CHANGE_TAG = "role_bind_info_change_tag_ouyu";

    private Context mCtx;
    /**
     * Set on every successful list load; selected() compares it with the current time to
     * auto-refresh the list after 5 minutes.
     */
    private long mLastRefreshTime;

    private RecycleAdater mAdapter;
    private Button mBtnSettingLocation;
    private ViewOuyuBeforeStart mViewOuyuBeforeStart;
    private ViewGroup mViewOuyuDetail;
    private ViewGroup mViewLoading;
    private ViewGroup mViewLoadFail;
    private ViewGroup mVgLocationDisable;
    private TextView tvTypeServer;
    private TextView tvTypeMale;
    private TextView tvTypeFemale;
    private RecyclerView mRcvList;
    private SwipeRefreshLayout mSwipeLayout;
    private ViewGroup mVgNothing;
    private TextView mTvFindNothing;
    private TextView mTvClickRetry;
    private ImageButton mBtnRefresh;
    /**
     * Written from the list result's fourth element and from YechaStep events; mOnYechaClick
     * branches on it.
     */
    int mCurrentYechaStep;

    private ViewGroup mVgOuyuList;
    private ImageView mIvClearLocation;
    private View mVgYecha;
    /**
     * Keeps init() from running twice and tells destroy() whether the EventBus and receiver
     * registrations exist.
     */
    private boolean mIsInited;
    /**
     * User id seen on the last visit; selected() compares it with the current one to detect a
     * different login, and sets it to null while logged out.
     */
    private String mLastUrs;

    /**
     * Tab selection codes: the SEX codes map to gender -1, 1 or 2 in getGenderAndServerId(), and
     * the SERVER codes choose between no server filter and the main role's server.
     */
    private static final int SELECT_TYPE_SEX_ALL = 1;
    private static final int SELECT_TYPE_SEX_MALE = 2;
    private static final int SELECT_TYPE_SEX_FEMALE = 3;
    private static final int SELECT_TYPE_SERVER_ALL = 4;
    private static final int SELECT_TYPE_SERVER_SELF = 5;

    private int mCurrentSelectTypeSex = SELECT_TYPE_SEX_ALL;
    private int mCurrentSelectTypeServer = SELECT_TYPE_SERVER_ALL;

    /**
     * Newest fixes from the two providers; mOnLocationListener writes them on the main thread, and
     * the tasks' polling loops read them from a worker thread.
     */
    private Location mLocationNewestSystem;
    private BDLocation mLocationNewestBD;
    private RoleInfo mCurrentMainRole;
    private List<OuyuDataItem> mListOuyuItems = new ArrayList<>();
    /**
     * mLastGetLocationTime holds the time of whichever fix arrived last and drives the 5-minute
     * freshness checks; the per-provider times let getLatAndLong() choose the newer fix.
     */
    private long mLastGetLocationTimeSystem;
    private long mLastGetLocationTimeBD;
    private long mLastGetLocationTime;
    private MainRoleChangeReceiver mMainRoleChangeReceiver;

    /**
     * The constructors only keep the context; no child view exists until init() inflates the
     * layout.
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

    private Handler handler = new Handler();
    private Runnable showToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ContextUtils.isFinishing(getContext())) {
                if (getToolbar() != null) {
                    getToolbar().setVisibility(VISIBLE);
                }
                ActionBar ab = ((BaseActivity) getContext()).getSupportActionBar();
                if (ab != null) {
                    ab.show();
                }
            }
        }
    };
    private Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ContextUtils.isFinishing(getContext())) {
                if (getToolbar() != null) {
                    getToolbar().setVisibility(GONE);
                }
                ActionBar ab = ((BaseActivity) getContext()).getSupportActionBar();
                if (ab != null) {
                    ab.hide();
                }
            }
        }
    };

    private void onScrolledToTop() {
        LogUtil.d("viewouyu", "onScrolledToTop");
        handler.removeCallbacks(showToolbarRunnable);
        handler.removeCallbacks(hideToolbarRunnable);
        handler.post(showToolbarRunnable);
    }

    private void onScrolledUp() {
        LogUtil.d("viewouyu", "onScrolledUp");
        handler.removeCallbacks(showToolbarRunnable);
        handler.removeCallbacks(hideToolbarRunnable);
        handler.post(showToolbarRunnable);
    }

    private void onScrolledToBottom() {
        LogUtil.d("viewouyu", "onScrolledToBottom");
        handler.removeCallbacks(showToolbarRunnable);
        handler.removeCallbacks(hideToolbarRunnable);
        handler.post(hideToolbarRunnable);
    }

    private void onScrolledDown() {
        LogUtil.d("viewouyu", "onScrolledDown");
        handler.removeCallbacks(showToolbarRunnable);
        handler.removeCallbacks(hideToolbarRunnable);
        handler.post(hideToolbarRunnable);
    }

    /**
     * Returns early if already done, so it is safe to call on every show. The EventBus and
     * receiver registrations made here are released by destroy() only when mIsInited is true.
     */
    public void init() {
        if (mIsInited) {
            return;
        }
        EventBus.getDefault().register(this);
        if (LoginInfo.getInstance().isLoginSuccess()) {
            // Recording the logged-in user now means the first selected() sees no user change and
            // does not reset the start pane.
            mLastUrs = LoginInfo.getInstance().getUserInfo().getUserId();
        }
        mMainRoleChangeReceiver = new MainRoleChangeReceiver();
        LayoutInflater.from(mCtx).inflate(R.layout.view_ouyu_main_older, this, true);
        mViewOuyuBeforeStart = (ViewOuyuBeforeStart) findViewById(R.id.view_ouyu_before_start);
        mViewOuyuDetail = (ViewGroup) findViewById(R.id.vg_ouyu_detail);
        mViewLoading = (ViewGroup) findViewById(R.id.view_loading);
        mViewLoadFail = (ViewGroup) findViewById(R.id.view_load_fail);
        mVgOuyuList = (ViewGroup) findViewById(R.id.vg_ouyu_list);
        mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
        mTvFindNothing = (TextView) findViewById(R.id.tv_find_nothing);
        mTvClickRetry = (TextView) findViewById(R.id.tv_click_retry);
        mVgLocationDisable = (ViewGroup) findViewById(R.id.vg_no_location);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtnSettingLocation = (Button) findViewById(R.id.btn_setting);
        mIvClearLocation = (ImageView) findViewById(R.id.iv_clear_location);
        mVgYecha = findViewById(R.id.vg_yecha);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        tvTypeFemale = (TextView) findViewById(R.id.tv_type_female);
        tvTypeMale = (TextView) findViewById(R.id.tv_type_male);
        tvTypeServer = (TextView) findViewById(R.id.tv_type_server);
        mRcvList = (RecyclerView) findViewById(R.id.rcv_list);
        // Sets the banner height to about two ninths of the screen width, e.g. near 240 px on a
        // 1080 px wide screen, with the cast truncating any fraction. It edits the existing params
        // object in place before the first layout pass.
        RelativeLayout.LayoutParams params = (LayoutParams) mVgYecha.getLayoutParams();
        params.height = (int) (0.2222222222222222 * SystemContext.getInstance().getSystemMetric().widthPixels);

        mIvClearLocation.setOnClickListener(mOnClearLocationClick);
        tvTypeServer.setOnClickListener(onTabClickListener);
        tvTypeMale.setOnClickListener(onTabClickListener);
        tvTypeFemale.setOnClickListener(onTabClickListener);
        mBtnRefresh.setOnClickListener(mOnBtnRefreshClick);
        mBtnSettingLocation.setOnClickListener(mOnBtnSettingLocationClick);
        mVgYecha.setOnClickListener(mOnYechaClick);
        mRcvList.setLayoutManager(new LinearLayoutManager(mCtx));
        mAdapter = new RecycleAdater();
        mRcvList.setAdapter(mAdapter);
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);
        // Passes this view to the start pane so that pane can call back into it.
        mViewOuyuBeforeStart.init(this);

        IntentFilter mainRoleChangefilter = new IntentFilter(ROLE_BIND_MAINROLE_CHANGE_ACTION);
        mCtx.registerReceiver(mMainRoleChangeReceiver, mainRoleChangefilter);
        // Starts on the start pane with all three tabs deselected, so refreshTabView() sets both
        // filters to "all".
        showViewBeforeOuyu();
        tvTypeFemale.setSelected(false);
        tvTypeMale.setSelected(false);
        tvTypeServer.setSelected(false);
        refreshTabView();
        // Wraps the retry text in <u> so Html.fromHtml renders it underlined like a link.
        mTvClickRetry.setText(Html.fromHtml("<u>" + mCtx.getString(R.string.ouyu_click_retry) + "</u>"));
        mTvClickRetry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry link reruns the full start flow, which forces a new location fix,
                // rather than the lighter list refresh.
                new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());

            }
        });
        mIsInited = true;
    }

    private View getToolbar() {
        if (toolbar == null) {
            toolbar = ((Activity) getContext()).findViewById(R.id.rl_tab_toolbar);
        }
        return toolbar;
    }

    private View toolbar;

    /**
     * The location listener is removed on every call. Unregistering happens only after init,
     * because unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    public void destroy() {
        LocationUtils.removeListener(mOnLocationListener);
        if (mIsInited) {
            EventBus.getDefault().unregister(this);
            mCtx.unregisterReceiver(mMainRoleChangeReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onYechaStepChange(YechaStep yechaStep) {
        mCurrentYechaStep = yechaStep.getYechaStep();
    }

    
    /**
     * Pull-to-refresh lets the swipe layout show its own spinner;
     * GetRefreshListAsyncTask.onPostExecute turns it off again.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            TwoTuple<Integer, Integer> genderAndServerId = getGenderAndServerId();
            new GetRefreshListAsyncTask(genderAndServerId.first, genderAndServerId.second)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Turns tab state into request parameters: -1 means no filter for either value. Example:
     * female tab plus server tab with a main role whose server is "12" gives (2, 12); no tabs
     * gives (-1, -1). The server filter stays -1 when no main role is known yet.
     */
    private TwoTuple<Integer, Integer> getGenderAndServerId() {
        int gender = -1;
        int serverId = -1;
        switch(mCurrentSelectTypeSex) {
        case SELECT_TYPE_SEX_ALL:
            gender = -1;
            break;
        case SELECT_TYPE_SEX_MALE:
            gender = 1;
            break;
        case SELECT_TYPE_SEX_FEMALE:
            gender = 2;
            break;
        }
        switch(mCurrentSelectTypeServer) {
        case SELECT_TYPE_SERVER_SELF:
            if (mCurrentMainRole != null) {
                serverId = Integer.parseInt(mCurrentMainRole.getServer());
            }
            break;
        case SELECT_TYPE_SERVER_ALL:
            break;
        }
        return Tuple.tuple(gender, serverId);
    }

    /**
     * Asks for confirmation first; only the OK button runs the clear task, since the cancel
     * listener is null.
     */
    View.OnClickListener mOnClearLocationClick = new View.OnClickListener() {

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
    };

    /**
     * Shows a progress dialog, calls OuyuService.clearLocation() on the executor and, on success,
     * returns to the start pane with status OUYU_STATUS_HAS_MAIN_ROLE.
     */
    private class ClearLocationAsyncTask extends AsyncTask<Void, Void, HttpResult> {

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
        protected void onPostExecute(HttpResult result) {
            // The dialog is dismissed before any branch, so it closes on success, failure and a
            // null result alike.
            mProgressDialog.dismiss();
            // A null result means no response came back; checkAndTipsNetworkError decides what
            // hint to show.
            if (result == null) {
                // 提示网络状况
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else {
                if (result.resCode != Constants.RES_CODE_SUCC) {
                    ToastUtil.showToast("清除失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    // 清除成功
                    ToastUtil.showToast("已清除！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    showViewBeforeOuyu();
                    mViewOuyuBeforeStart.refreshOuyuStatus(OuyuDataItem.OUYU_STATUS_HAS_MAIN_ROLE);
                }
            }
        }
    }

    /**
     * Reloads the list with the filters captured at construction. Unlike StartOuyuAsyncTask, it
     * reuses a fix younger than 5 minutes and then calls getList() without sending a location.
     */
    private class GetRefreshListAsyncTask extends
            AsyncTask<Void, Void, FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer>> {

        private int mGender;
        private int mServerId;
        private boolean mNeedRefreshLocation;
        private boolean mIsLocationEnabled;

        GetRefreshListAsyncTask(int gender, int serverId) {
            this.mGender = gender;
            this.mServerId = serverId;
        }

        @Override
        protected void onPreExecute() {
            // Checked on the main thread. When location is off, the no-location pane is shown and
            // doInBackground returns null without waiting.
            mIsLocationEnabled = LocationUtils.isLocationEnabled();
            if (!mIsLocationEnabled) {
                showViewOuyuNoLocation();
            } else {
                // 5分钟内获取过位置则不刷新位置
                if ((mLocationNewestBD == null && mLocationNewestSystem == null)
                        || (System.currentTimeMillis() - mLastGetLocationTime) >= 300000) {
                    mNeedRefreshLocation = true;
                    LocationUtils.startLocationUpdates(mOnLocationListener);
                } else {
                    mNeedRefreshLocation = false;
                }
            }

        }

        @Override
        protected FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> doInBackground(Void... params) {
            FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> result;
            if (!mIsLocationEnabled) {
                // 定位服务已关闭
                result = null;
            } else {
                if (mNeedRefreshLocation) {
                    // Sleeps 50 ms per pass for at most 600 passes (i * 50 < 30000), so it waits
                    // up to about 30 s. It stops as soon as either provider has a fix younger than
                    // 5 minutes.
                    for (int i = 0; (i * 50) < 30000; i++) {
                        // 有位置数据且获取时间在5分钟内，则停止等待
                        if ((mLocationNewestBD != null || mLocationNewestSystem != null)
                                && ((System.currentTimeMillis() - mLastGetLocationTime) < 300000)) {
                            break;
                        }
                        SystemClock.sleep(50);
                    }
                    // If neither provider has ever delivered a fix, the result is null and
                    // onPostExecute shows a toast.
                    if (mLocationNewestBD == null && mLocationNewestSystem == null) {
                        result = null;
                    } else {
                        // Sends the main role's gb id with the coordinates, using mCurrentMainRole
                        // as last set by StartOuyuAsyncTask.
                        TwoTuple<Double, Double> latdata = getLatAndLong();
                        result = OuyuService.getInstance().getListAndUpdateLocation(
                                mCurrentMainRole.getGbId(), latdata.first,
                                latdata.second, mGender, mServerId);
                    }
                } else {
                    // 不刷新位置 走正常流程
                    result = OuyuService.getInstance().getList(mGender, mServerId);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> result) {
            // The spinner and location updates are stopped whatever the result, including when
            // updates were never started.
            mSwipeLayout.setRefreshing(false);
            LocationUtils.stopLocationUpdates();
            // With location disabled, nothing more happens here; onPreExecute already showed the
            // no-location pane.
            if (mIsLocationEnabled) {
                if (result == null) {
                    // 下面添加一些提示
                    if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                                Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        // 后台未知错误，提示重试
                        ToastUtil.showToast(mCtx.getString(R.string.system_lost_retry),
                                Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else {
                    // 提示加了多少点
                    int addedPoint = result.first;
                    // result.first is the number of points the server added; the toast appears
                    // only when it is above zero.
                    if (addedPoint > 0) {
                        ToastUtil.showAddYupiaoToast("+" + addedPoint + "点谕票", Gravity.CENTER,
                                Toast.LENGTH_SHORT);
                    }
                    // 刷新界面(滑动到顶部)
                    mLastRefreshTime = System.currentTimeMillis();
                    // Replaces the list by reference, notifies the adapter and scrolls to the top
                    // so the new first entries are visible.
                    mListOuyuItems = result.second;
                    mAdapter.notifyDataSetChanged();
                    mRcvList.scrollToPosition(0);
                    showDetailOK();
                    updateYechaViewAndData(result);
                }
            }
        }
    }

    /**
     * Shared by both tasks. Each callback stores the fix, stamps both the common time and its
     * provider's time, and reports the coordinates to SystemContext.upLbs. The polling loops watch
     * these fields to know when a fix has arrived.
     */
    LocationUtils.OnLocationListener mOnLocationListener = new LocationUtils.OnLocationListener() {

        @Override
        public void onLocationChangeBD(BDLocation location) {
            mLocationNewestBD = location;
            mLastGetLocationTime = System.currentTimeMillis();
            mLastGetLocationTimeBD = System.currentTimeMillis();
            LogUtil.d("tysitedebug", "baiduLocationChange:" + location.getLatitude() + " " + location.getLongitude()
                    + " " + location.getRadius() + " " + location.hasRadius());
            SystemContext.getInstance().upLbs(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onLocationChangeSystem(Location location) {
            mLocationNewestSystem = location;
            mLastGetLocationTime = System.currentTimeMillis();
            mLastGetLocationTimeSystem = System.currentTimeMillis();
            LogUtil.d("tysitedebug", "systemLocationChange:" + location.getLatitude() + " " + location.getLongitude()
                    + " " + location.getAccuracy() + " " + location.hasAccuracy());
            SystemContext.getInstance().upLbs(location.getLatitude(), location.getLongitude());
        }
    };

    /**
     * The third element of the result toggles the banner and the fourth sets the step used by
     * mOnYechaClick.
     */
    void updateYechaViewAndData(FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> result) {
        // 更新叶茶数据 和显示状态
        if (result.third) {
            mVgYecha.setVisibility(View.VISIBLE);
        } else {
            mVgYecha.setVisibility(View.GONE);
        }
        mCurrentYechaStep = result.four;
    }

    // 刷新按钮 周边
    View.OnClickListener mOnBtnRefreshClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switches to the detail pane and reruns the full start flow, so a fresh fix is forced
            // rather than a cached one reused.
            showViewOuyuDetail();
            new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    // 去设置定位 的点击事件
    View.OnClickListener mOnBtnSettingLocationClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Catches any failure to open the location settings screen, such as a device with no
            // activity for this action, so the click cannot crash the view.
            try {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mCtx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 叶茶 点击事件
    View.OnClickListener mOnYechaClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // STEP_NONE and STEP_FIND open YechaActivity with the matching state extra.
            // STEP_LOOK_VIDEO_OVER and STEP_GET_REWARD open a web page in ToolboxWebActivity with
            // refresh and share actions. Any other step shows an error toast with the raw value.
            if (mCurrentYechaStep == YechaContract.STEP_NONE) {
                Intent intent = new Intent(mCtx, YechaActivity.class);
                intent.putExtra("tag_current_discover_state", YechaContract.STATE_NONE);
                mCtx.startActivity(intent);
            } else if (mCurrentYechaStep == YechaContract.STEP_FIND) {
                Intent intent = new Intent(mCtx, YechaActivity.class);
                intent.putExtra("tag_current_discover_state", YechaContract.STATE_FIND);
                mCtx.startActivity(intent);
            } else if (mCurrentYechaStep == YechaContract.STEP_LOOK_VIDEO_OVER
                    || mCurrentYechaStep == YechaContract.STEP_GET_REWARD) {
                ToolboxWebActivity.show(mCtx, "https://hd.example/app/lbsgift/", mCtx.getString(R.string.yecha_title),
                        true,
                        Arrays.asList(ToolboxInfo.ACTION_REFRESH, ToolboxInfo.ACTION_SHARE),
                        false);
            } else {
                ToastUtil.showToast("状态错误！" + mCurrentYechaStep, Gravity.CENTER, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Derives both filter codes from the tabs' selected state; if both sex tabs were selected,
     * female would win, though the click handler keeps them exclusive.
     */
    private void refreshTabView() {
        mCurrentSelectTypeServer = tvTypeServer.isSelected() ? SELECT_TYPE_SERVER_SELF : SELECT_TYPE_SERVER_ALL;
        mCurrentSelectTypeSex = tvTypeFemale.isSelected() ? SELECT_TYPE_SEX_FEMALE : (tvTypeMale.isSelected() ? SELECT_TYPE_SEX_MALE : SELECT_TYPE_SEX_ALL);
    }

    OnClickListener onTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Male and female exclude each other but may both be off, which means all sexes; the
            // server tab toggles on its own. Example: female on, tap male, then male is on, female
            // is off, and the filter becomes SEX_MALE.
            switch (view.getId()) {
            case R.id.tv_type_female:
                tvTypeFemale.setSelected(!tvTypeFemale.isSelected());
                if (tvTypeFemale.isSelected())
                    tvTypeMale.setSelected(false);
                break;
            case R.id.tv_type_male:
                tvTypeMale.setSelected(!tvTypeMale.isSelected());
                if (tvTypeMale.isSelected())
                    tvTypeFemale.setSelected(false);
                break;
            case R.id.tv_type_server:
                tvTypeServer.setSelected(!tvTypeServer.isSelected());
                break;
            }
            // Every tab tap recomputes the filters and reloads the list immediately.
            refreshTabView();
            autoRefreshList();
        }
    };

    private void autoRefreshList() {
        // 切换grouping的时候，进行刷新
        mSwipeLayout.setRefreshing(true);
        TwoTuple<Integer, Integer> genderAndServerId = getGenderAndServerId();
        new GetRefreshListAsyncTask(genderAndServerId.first, genderAndServerId.second)
                .executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * Ignores broadcasts without the extra. Otherwise it sets the start pane's status by whether
     * RoleService finds a main actor among the bound roles, and returns to the start pane.
     */
    class MainRoleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            List<RoleInfo> bindRoles = (List<RoleInfo>) intent.getSerializableExtra(ROLE_BIND_MAINROLE_CHANGE_TAG);

            if (bindRoles != null) {
                int status;
                if(RoleService.getInstance().getMainActor(bindRoles) == null){
                    status = OuyuDataItem.OUYU_STATUS_NO_BIND_ROLE;
                }else{
                    status = OuyuDataItem.OUYU_STATUS_HAS_MAIN_ROLE;
                }
                mViewOuyuBeforeStart.refreshOuyuStatus(status);
                showViewBeforeOuyu();
            }

        }
    }

    // ----evnet function----

    public void onStartOuyuClick() {
        // 重置tab
        mCurrentSelectTypeSex = SELECT_TYPE_SEX_ALL;
        // refreshTabView() then recomputes both filters from the tabs' selected state.
        mCurrentSelectTypeServer = SELECT_TYPE_SERVER_ALL;
        refreshTabView();
        // 需要查询具体的Location
        showViewOuyuDetail();
        // Runs the full start flow, which also loads the main role used by later refreshes.
        new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    // ----private methods----

    // 在开始前、偶遇详情、定位未开启三种界面间切换
    private void showViewBeforeOuyu() {
        // The start, detail and no-location panes are mutually exclusive; each show method makes
        // exactly one of them visible.
        mViewOuyuBeforeStart.setVisibility(VISIBLE);
        mViewOuyuDetail.setVisibility(INVISIBLE);
        mVgLocationDisable.setVisibility(INVISIBLE);
    }

    private void showViewOuyuDetail() {
        mViewOuyuBeforeStart.setVisibility(INVISIBLE);
        mViewOuyuDetail.setVisibility(VISIBLE);
        mVgLocationDisable.setVisibility(INVISIBLE);
    }

    private void showViewOuyuNoLocation() {
        mViewOuyuBeforeStart.setVisibility(INVISIBLE);
        mViewOuyuDetail.setVisibility(INVISIBLE);
        mVgLocationDisable.setVisibility(VISIBLE);
    }

    private boolean isCurrentViewLocationDisable() {
        // Used by selected() to retry once location has been turned on.
        return mVgLocationDisable.getVisibility() == VISIBLE;
    }

    private boolean isCurrentViewDetailOK() {
        // Uses list visibility, which only showDetailOK() sets to VISIBLE, as the mark of a
        // successful load.
        return mVgOuyuList.getVisibility() == VISIBLE;
    }

    // 刷新偶遇列表时被调用
    private void showDetailLoading() {
        // These three states switch within the detail pane, under whichever top-level pane is
        // showing.
        mViewLoading.setVisibility(VISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mVgOuyuList.setVisibility(INVISIBLE);
    }

    private void showDetailLoadFail() {
        mViewLoading.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(VISIBLE);
        mVgOuyuList.setVisibility(INVISIBLE);
    }

    // 刷新偶遇列表成功时被调用
    private void showDetailOK() {
        mViewLoading.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mVgOuyuList.setVisibility(VISIBLE);
        // On an empty list with no filters, the retry link is offered; with any filter, a hint to
        // change the filter is shown and the retry link is hidden. In both cases the swipe list is
        // hidden.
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

    // 每次显示该界面都会执行
    public void selected() {
        // Does nothing while the start pane reports it is refreshing, so a visit cannot interrupt
        // that load.
        if (mViewOuyuBeforeStart.isRefreshing()) {
            // 正在刷新时不处理
        } else {
            // When logged out, the stored user is cleared so the next login counts as a user
            // change.
            if (!LoginInfo.getInstance().isLoginSuccess()) {
                // 用户未登陆
                mLastUrs = null;
                mViewOuyuBeforeStart.refreshOuyuStatus(OuyuDataItem.OUYU_STATUS_NO_LOGIN);
                showViewBeforeOuyu();
            } else {
                // 已登陆
                String currentUrs = LoginInfo.getInstance().getUserInfo().getUserId();
                // A different user, including the first login after being logged out, resets the
                // start pane. For the same user, the start pane is left alone, the no-location
                // pane retries once location is on, and a successful list older than 5 minutes
                // (300000 ms) is reloaded.
                if (!StringUtil.equals(mLastUrs, currentUrs)) {
                    // 用户变迁
                    mViewOuyuBeforeStart.refreshAll();
                    showViewBeforeOuyu();
                } else {
                    // 用户未变迁
                    if (mViewOuyuBeforeStart.getVisibility() == VISIBLE) {
                        // 开始前界面无需处理
                    } else if (isCurrentViewLocationDisable()){
                        // 已开通定位服务了
                        if(LocationUtils.isLocationEnabled()){
                            // 重新来请求
                            new StartOuyuAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }

                    } else if (isCurrentViewDetailOK()
                            && ((System.currentTimeMillis() - mLastRefreshTime) >= 1000 * 5 * 60)) {
                        // 偶遇成功且超过5分钟未刷新，则自动刷新
                        autoRefreshList();
                    }
                }
                // Stored after the comparison so the next visit compares against this user.
                mLastUrs = currentUrs;
            }
        }
    }

    /**
     * Binds entries from mListOuyuItems, and its count follows that list, so it must be notified
     * whenever the list reference is replaced.
     */
    private class RecycleAdater extends RecyclerView.Adapter<OuyuViewHolder> {

        @Override
        public OuyuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated with a null parent, so OuyuViewHolder sets its
            // RecyclerView.LayoutParams itself.
            return new OuyuViewHolder(LayoutInflater.from(mCtx).inflate(
                    R.layout.view_ouyu_list_item, null));
        }

        @Override
        public void onBindViewHolder(OuyuViewHolder holder, int position) {
            OuyuDataItem data = mListOuyuItems.get(position);
            // Stored so the holder's click listener can find this entry.
            holder.position = position;
            GlideImageLoader.getInstance().displayRoundCorner(mCtx, StringUtil.getNosUrlWidthQuality(data.getAppAvatarUrl(), 50), holder.ivAvatar, R.drawable.avatar_default_round_corner, true);
            holder.tvNameApp.setText(data.getAppNickName());
            UIUtil.setGenderImageView(holder.ivSex, data.getAppSex());
            // The same-server badge is hidden while the own-server filter is on, because every
            // entry already shares the server then.
            if (data.isSameGameServer() && mCurrentSelectTypeServer== SELECT_TYPE_SERVER_ALL) {
                holder.ivSameServer.setVisibility(View.VISIBLE);
            } else {
                holder.ivSameServer.setVisibility(View.GONE);
            }
            if (data.hasCardStudent()) {
                holder.ivCardStudent.setVisibility(View.VISIBLE);
            } else {
                holder.ivCardStudent.setVisibility(View.GONE);
            }
            if (data.isOnline()) {
                holder.ivGameStatus.setImageResource(R.drawable.game_status_online);
            } else {
                holder.ivGameStatus.setImageResource(R.drawable.game_status_offline);
            }
            holder.tvNameGame.setText(data.getGameNickName());
            holder.tvServer.setText(data.getServerName());
            holder.tvSchool.setText(data.getSchoolName());
            holder.tvDistance.setText("  " + data.getDistance());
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
        ImageView ivGameStatus;
        int position;

        /**
         * A tap opens the person page for the entry at the stored position, passing that entry's
         * gb id to GetAndShowPersonPageAsyncTask.
         */
        OuyuViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", mListOuyuItems.get(position).getGbId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            });
            // Gives each row full width and content height, since inflating without a parent left
            // it without layout params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            ivAvatar = (ImageView)itemView.findViewById(R.id.iv_avatar);
            tvNameApp = (TextView)itemView.findViewById(R.id.tv_name_app);
            ivSex = (ImageView)itemView.findViewById(R.id.iv_sex);
            ivSameServer = (ImageView)itemView.findViewById(R.id.iv_same_server);
            ivCardStudent = (ImageView)itemView.findViewById(R.id.iv_card_student);
            tvNameGame = (TextView)itemView.findViewById(R.id.tv_name_game);
            tvServer = (TextView)itemView.findViewById(R.id.tv_server);
            tvSchool = (TextView)itemView.findViewById(R.id.tv_school);
            tvDistance = (TextView)itemView.findViewById(R.id.tv_distance);
            ivGameStatus = (ImageView)itemView.findViewById(R.id.iv_game_status);
        }
    }

    // ------inner class ------
    private class StartOuyuAsyncTask
            extends AsyncTask<Void, Integer, FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer>> {

        /**
         * Codes sent through publishProgress. onProgressUpdate shows a network error instead
         * whenever the device is offline, whatever the code.
         */
        private static final int ERROR_CODE_GET_LOCATION_FAIL = 2;
        private static final int ERROR_CODE_GET_OUYU_LIST = 4;
        private boolean mIsLocationDisable;

        @Override
        protected void onPreExecute() {
            // When location is off, only the no-location pane is shown and doInBackground returns
            // null at once.
            if (!LocationUtils.isLocationEnabled()) {
                // 关闭了定位
                mIsLocationDisable = true;
                showViewOuyuNoLocation();
            } else {
                // 未关闭定位
                mLastGetLocationTime = 0;// 强制刷新
                mIsLocationDisable = false;
                showViewOuyuDetail();
                showDetailLoading();
                LocationUtils.startLocationUpdates(mOnLocationListener);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 错误提示
            if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                switch (values[0]) {
                case ERROR_CODE_GET_LOCATION_FAIL:
                    ToastUtil.showToast("获取位置信息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
                case ERROR_CODE_GET_OUYU_LIST:
                    ToastUtil.showToast("获取偶谕信息失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
                }
            }

        }

        @Override
        protected FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> doInBackground(Void... params) {
            FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> result;
            if (mIsLocationDisable) {
                result = null;
            } else {
                // The same 50 ms poll for up to 30 s as in GetRefreshListAsyncTask, but here a fix
                // exactly 5 minutes old also counts.
                for (int i = 0; (i * 50) < 30000; i++) {
                    if ((mLocationNewestBD != null || mLocationNewestSystem != null)
                            && ((System.currentTimeMillis() - mLastGetLocationTime) <= 300000)) {
                        break;
                    }
                    SystemClock.sleep(50);
                }
                // If no fix arrived within 30 s, this reports a location error and returns null.
                if (mLocationNewestBD == null && mLocationNewestSystem == null) {
                    publishProgress(ERROR_CODE_GET_LOCATION_FAIL);
                    result = null;
                } else {
                    TwoTuple<Double, Double> latdata = getLatAndLong();
                    // The main role is read fresh on each start and kept for
                    // GetRefreshListAsyncTask, the server filter and the tracking call.
                    mCurrentMainRole = SystemEnvirment.getCurrentMainRole();
                    TwoTuple<Integer, Integer> genderAndServerId = getGenderAndServerId();
                    result = OuyuService.getInstance().getListAndUpdateLocation(
                            mCurrentMainRole.getGbId(), latdata.first, latdata.second, genderAndServerId.first, genderAndServerId.second);
                    // A null list from the service triggers its own toast via onProgressUpdate
                    // before onPostExecute shows the fail pane.
                    if (result == null) {
                        publishProgress(ERROR_CODE_GET_OUYU_LIST);
                        result = null;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(FourTuple<Integer, List<OuyuDataItem>, Boolean, Integer> result) {
            // With location disabled, nothing is done; otherwise updates stop and a null result
            // shows the fail pane after the network hint.
            if (!mIsLocationDisable) {
                LocationUtils.stopLocationUpdates();
                if (result == null) {
                    // 下面添加一些提示 需要分情况：网络未接入，或者系统后台未知错误
                    HttpUpDownUtil.checkAndTipsNetworkError();
                    showDetailLoadFail();
                } else {
                    // 提示加了多少点
                    int addedPoint = result.first;
                    if (addedPoint > 0) {
                        ToastUtil.showAddYupiaoToast("+" + addedPoint + "点谕票", Gravity.CENTER,
                                Toast.LENGTH_SHORT);
                    }
                    // 刷新界面
                    mListOuyuItems = result.second;
                    mAdapter.notifyDataSetChanged();
                    // Unlike the refresh task, this does not scroll to the top.
                    mLastRefreshTime = System.currentTimeMillis();
                    showDetailOK();
                    // Reports the successful start with the main role's id, sex and server name
                    // and the logged-in user name.
                    SystemContext.getInstance().trackOuyuSeduce("偶谕", Constants.CATEGORY_OUYU,
                            mCurrentMainRole.getGbId(), mCurrentMainRole.getSex(),
                            LoginInfo.getInstance().getUserName(), mCurrentMainRole.getServerName());
                    updateYechaViewAndData(result);
                }
            }
        }
    }

    /**
     * 获得最新的经纬度
     */
    private TwoTuple<Double, Double> getLatAndLong() {
        double lat;
        double lng;
        // Uses the provider whose last fix is newer and falls back to the other when it is null.
        // Example: BD at time 1000 and system at 900 means BD is used; equal times use the system
        // fix. Callers only reach here after checking that at least one fix is non-null.
        if (mLastGetLocationTimeBD - mLastGetLocationTimeSystem > 0) {
            if (mLocationNewestBD != null) {
                lat = mLocationNewestBD.getLatitude();
                lng = mLocationNewestBD.getLongitude();
            } else {
                lat = mLocationNewestSystem.getLatitude();
                lng = mLocationNewestSystem.getLongitude();
            }
        } else {
            if (mLocationNewestSystem != null) {
                lat = mLocationNewestSystem.getLatitude();
                lng = mLocationNewestSystem.getLongitude();
            } else {
                lat = mLocationNewestBD.getLatitude();
                lng = mLocationNewestBD.getLongitude();
            }
        }
        return Tuple.tuple(lat, lng);
    }
}
