/*
 * Runs a location-based hunt. A listener collects system and BDLocation fixes, the compass
 * supplies the phone's angle, and once a second a timer tick on a Handler picks a fix, refreshes
 * the view and checks the distance to a randomly placed target. The view moves the state machine
 * through the Presenter calls: startSearching enters STATE_SEARCHING, onSearchAnimationOnceOver
 * moves to STATE_UPDATE with a new target or to STATE_SEARCH_ERROR, and the back calls return to
 * STATE_NONE. Coming within FIND_DISTANCE of the target, or finishing the video, reports a step to
 * the server in an AsyncTask; on success this switches to STATE_FIND or opens the video. start
 * begins the location, compass and timer work, and stop releases it.
 */
package com.netease.pangu.tysite.yecha;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.ouyu.service.OuyuService;
import com.netease.pangu.tysite.utils.Compass;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LocationUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.yecha.model.YechaStep;

import java.security.InvalidParameterException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import static com.netease.pangu.tysite.yecha.YechaContract.STATE_FIND;
import static com.netease.pangu.tysite.yecha.YechaContract.STATE_NONE;
import static com.netease.pangu.tysite.yecha.YechaContract.STATE_SEARCHING;
import static com.netease.pangu.tysite.yecha.YechaContract.STATE_SEARCH_ERROR;
import static com.netease.pangu.tysite.yecha.YechaContract.STATE_UPDATE;
import static com.netease.pangu.tysite.yecha.YechaContract.STEP_FIND;
import static com.netease.pangu.tysite.yecha.YechaContract.STEP_LOOK_VIDEO_OVER;

public class YechaPresenter implements Compass.OnAngleChangeListener, YechaContract.Presenter {
    /**
     * Thresholds compared with SimpleLocation.getAccuracy, where a smaller value means a better
     * fix. A fix becomes mCurrentLocation only at 50 or below, and a reading of 100 or above
     * triggers the weak-signal tip.
     */
    private static final int GPS_OK_ACCURACY = 50;
    private static final int GPS_WEEK_ACCURACY = 100;

    private static final int USE_LOCATION_TYPE_NONE = 0;
    private static final int USE_LOCATION_TYPE_SYS = 1;
    private static final int USE_LOCATION_TYPE_BD = 2;
    /**
     * A distance from LocationUtils.getDistance at or below this value, reached during
     * STATE_UPDATE, reports the find step automatically.
     */
    private static final int FIND_DISTANCE = 100;

    /**
     * A search that still has no usable fix 60000 ms after startSearching ends in the
     * outdoor-search error.
     */
    private static final int SEARCHING_TIMEOUT = 1 * 60 * 1000;

    /**
     * The check timer first fires 5 s after start and then every 1 s.
     */
    private static final long TIMER_CHECK_LOCATION_DELAY = 5 * 1000;
    private static final long TIMER_CHECK_LOCATION_PERIOD = 1 * 1000;
    /**
     * Caps the step-update toasts. The counter rises after every finished task, successes
     * included, so no toast appears once 100 tasks have finished.
     */
    private static final int MAX_TAOST_ERROR_TIMES = 100;

    private final Context mContext;
    private final YechaContract.View mYechaView;
    private Compass mCompass;

    /**
     * True while an UpdateYechaStepAsyncTask is running. The once-a-second check reads it so that
     * staying inside FIND_DISTANCE does not start a new find request on every tick.
     */
    private boolean mIsUpdatingStepState;
    private int mToastUpdateErrorTimes;


    // 野查的发现寻宝状态
    private int mState = STATE_NONE;

    // 当前启用的位置获取方式
    int mUseLocationType = USE_LOCATION_TYPE_NONE;

    // 当前获取的最新系统gps位置
    SimpleLocation mCurrentLocationSys;
    // 当前获取的最新百度位置
    SimpleLocation mCurrentLocationBD;

    // 当前所在的位置
    SimpleLocation mCurrentLocation;

    // 目标位置
    SimpleLocation mDestLocation;

    // 当前手机已更新角度
    private int mCurrentAngle;

    private long mLastUpdateTime;

    // 开始寻宝的时间点
    private long mStartSearchTime;

    private Timer mTimer;

    // Timer检查定位
    Handler mHandlerTimeCheck = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that created the presenter, so
        // the work here runs on that thread rather than on the Timer thread. The message content
        // is ignored, and each tick reads the latest stored fixes.
        public void handleMessage(android.os.Message msg) {
            // 当前的位置信息
            SimpleLocation location = null;

            //是否启用了系统gps
            if(mUseLocationType == USE_LOCATION_TYPE_NONE) {
                // The first tick that sees any fix locks the source, preferring the system fix,
                // and nothing shown resets mUseLocationType. Until some fix arrives, location
                // stays null and the tick does nothing.
                if(mCurrentLocationSys != null) {
                    mUseLocationType = USE_LOCATION_TYPE_SYS;
                    location = mCurrentLocationSys;
                    LogUtil.d("tysitedebug", "use system gps location");
                } else if(mCurrentLocationBD != null) {
                    mUseLocationType = USE_LOCATION_TYPE_BD;
                    location = mCurrentLocationBD;
                    LogUtil.d("tysitedebug", "use baidu gps location");
                }
            } else if(mUseLocationType == USE_LOCATION_TYPE_SYS) {
                location = mCurrentLocationSys;
            } else if(mUseLocationType == USE_LOCATION_TYPE_BD) {
                location = mCurrentLocationBD;
            }

            if(location != null) {
                // Top级别的gps信号
                if(location.getAccuracy() <= GPS_OK_ACCURACY) {
                    // Only fixes at accuracy 50 or better replace mCurrentLocation. A fix at 80 is
                    // therefore skipped here and the last good fix is still used for the distance,
                    // while the raw location is still checked for the weak-signal tip below.
                    mCurrentLocation = location;
                    mYechaView.showYechaIcon();
                }

                // 仅在updating state时检测
                if(mState == STATE_UPDATE) {
                    // 更新自己的图标
                    if(mCurrentLocation.getAccuracy() <= GPS_OK_ACCURACY) {
                        mYechaView.updateMyLocation(mCurrentLocation, mCurrentAngle);
                    }

                    // 计算自己与目标的位置
                    double distance = LocationUtils.getDistance(
                            mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude(),
                            mDestLocation.getLongitude(), mDestLocation.getLatitude());

                    // The plain distance tip is written first, then replaced by at most one
                    // warning, checked in this order: out of range at 1000 or more, weak fix at
                    // 100 or more, no network. For example, 1200 shows the range warning even with
                    // a weak fix, and 90 with accuracy 40 and the network up reports the find.
                    mYechaView.updateLocationTips(String.format("距你%dm", (int)distance), false);
                    if(distance >= 1000) {
                        mYechaView.updateLocationTips("您已超过探索范围,\n建议更换目标", true);
                    } else {
                        if(location.getAccuracy() >= GPS_WEEK_ACCURACY) {
                            mYechaView.updateLocationTips("GPS探索信号弱,\n建议到户外空地探索", true);
                        } else if(!HttpUpDownUtil.isNetworkAvailable(mContext)) {
                            mYechaView.updateLocationTips("未能发现目标,\n请检查网络情况", true);
                        } else {
                            // 当前距离目标在100m内
                            // 自动更新状态为到达
                            if(distance <= FIND_DISTANCE && !mIsUpdatingStepState) {
                                // needLoading is false, so this automatic report shows no loading
                                // dialog.
                                new UpdateYechaStepAsyncTask(STEP_FIND, false).executeOnExecutor(
                                        SystemContext.getInstance().getExecutor());
                            }
                        }
                    }
                }
            }
        };

    };

    /**
     * Timer callbacks run on the Timer's own thread, so the task only posts an empty message and
     * leaves all the work to mHandlerTimeCheck.
     */
    class TimerTaskCheckLocation extends TimerTask {

        public void run() {
            mHandlerTimeCheck.sendEmptyMessage(0);
        };
    }

    /**
     * Both callbacks only store the newest fix with its arrival time. The choice of source and all
     * view updates wait for the next timer tick.
     */
    LocationUtils.OnLocationListener mLocationListener = new LocationUtils.OnLocationListener() {

        @Override
        public void onLocationChangeBD(BDLocation location) {
            mCurrentLocationBD = new SimpleLocation(location, System.currentTimeMillis());
        }

        @Override
        public void onLocationChangeSystem(Location location) {
            LogUtil.d("tysitedebug", "onLocationChangeSys:" + location.getLongitude() + " " + location.getLatitude() + " "
                    + location.getAccuracy() + " " + location.getBearing());

            mCurrentLocationSys = new SimpleLocation(location, System.currentTimeMillis());
        }
    };

    public YechaPresenter(Context context, YechaContract.View view) {
        mContext = context;
        mYechaView = view;
        mCompass = new Compass(context);
    }

    @Override
    public void start() {
        // Location, compass and timer start together here and are released together in stop.
        // startTimeCheckLocation does nothing when a timer already exists, so calling start again
        // does not double the ticks.
        LocationUtils.startLocationUpdates(mLocationListener);
        mCompass.setOnAngleChangeListener(this);
        mCompass.start();

        startTimeCheckLocation();
    }

    @Override
    public void stop() {
        LocationUtils.stopLocationUpdates();
        LocationUtils.removeListener(mLocationListener);

        mYechaView.stopSearchAnimation(); // 停止搜索动画

        mCompass.stop();
        mCompass.setOnAngleChangeListener(null);

        stopTimeCheckLocation();
    }

    // 角度变化回调
    @Override
    public void onAngleChange(int angle) {
        // Only stored here; the next STATE_UPDATE tick passes it to updateMyLocation.
        mCurrentAngle = angle;
    }

    @Override
    public void initDiscoverState(int state) {
        // mState is assigned before validation, so an unsupported value is stored and then
        // InvalidParameterException is thrown.
        mState = state;
        if (mState == STATE_NONE) {
            mYechaView.showNone();
        } else if (mState == STATE_FIND) {
            mYechaView.showFind();
            //更新到达后,记得要停止定位,否则非常耗电
            LocationUtils.stopLocationUpdates();
        } else {
            throw new InvalidParameterException("error param state");
        }
    }

    @Override
    public void startSearching() {
        // Only shows the searching screen and records the start time. The outcome is decided each
        // time the view reports a finished animation loop through onSearchAnimationOnceOver.
        mState = STATE_SEARCHING;
        mYechaView.showSearching(); // 显示搜索状态
        mYechaView.startSearchAnimation();

        // 超时判断
        mStartSearchTime = System.currentTimeMillis();
    }

    @Override
    public void backFromSearching() {
        mState = STATE_NONE;
        mYechaView.showNone();

        mYechaView.stopSearchAnimation(); // 停止搜索动画
    }

    @Override
    public void backFromSearchError() {
        mState = STATE_NONE;
        mYechaView.showNone();
    }

    @Override
    public void backFromUpdating() {
        mState = STATE_NONE;
        mYechaView.showNone();
    }

    /**
     * Called at the end of each animation loop. When location is enabled and the network is up but
     * there is no good fix yet, mState stays STATE_SEARCHING and the animation keeps running until
     * SEARCHING_TIMEOUT: a loop ending 59 s after start changes nothing, while one ending at 61 s
     * shows the error.
     */
    @Override
    public void onSearchAnimationOnceOver() {
        //优先级:GPS打开->网络联通->当前位置是否可以获取
        if(!LocationUtils.isLocationEnabled()) {
            mState = STATE_SEARCH_ERROR;
            mYechaView.showSearchError("未能发现目标，请开启手机位置服务");
            mYechaView.stopSearchAnimation();
        } else if(!HttpUpDownUtil.isNetworkAvailable(mContext)) {
            mState = STATE_SEARCH_ERROR;
            mYechaView.showSearchError("未能发现目标，请检查网络情况");
            mYechaView.stopSearchAnimation();
        } else if(mCurrentLocation == null) {
            // 检查超时
            if(System.currentTimeMillis() - mStartSearchTime >= SEARCHING_TIMEOUT) {
                mState = STATE_SEARCH_ERROR;
                mYechaView.showSearchError("未能发现目标，建议到户外空地探索");
                mYechaView.stopSearchAnimation();
            }
        } else {
            // A good fix exists, so the state moves to STATE_UPDATE, which makes the timer ticks
            // start measuring distance to a new random target placed around that fix.
            mState = STATE_UPDATE;
            mLastUpdateTime = System.currentTimeMillis();
            mYechaView.stopSearchAnimation();

            // 随机生成一个本地目标
            mDestLocation = randomDestLocation(mCurrentLocation);
            mYechaView.showUpdateLocation(mCurrentLocation, mDestLocation);
        }
    }

    @Override
    public void startLookVideo() {
        // Shows the loading dialog while reporting that the video was watched. The view opens the
        // video only after the server reports success.
        new UpdateYechaStepAsyncTask(STEP_LOOK_VIDEO_OVER, true).executeOnExecutor(
                SystemContext.getInstance().getExecutor());
    }

    /**
     * Sends one step to the server on the executor. onPreExecute and onPostExecute run on the main
     * thread, so they can touch the view and the shared flags.
     */
    class UpdateYechaStepAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        int mStep;
        boolean mNeedLoading;

        UpdateYechaStepAsyncTask(int step, boolean needLoading){
            mStep = step;
            mNeedLoading = needLoading;
        }

        @Override
        protected void onPreExecute() {
            mIsUpdatingStepState = true;
            if(mNeedLoading) {
                mYechaView.showLoadingDialog();
            }
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return OuyuService.getInstance().updateYechaStep(mStep);
        }

        @Override
        protected void onPostExecute(HttpResult result) {

            mIsUpdatingStepState = false;
            if(mNeedLoading) {
                mYechaView.dismissLoadingDialog();
            }
            try {
                if(result == null) {
                    if(mToastUpdateErrorTimes < MAX_TAOST_ERROR_TIMES) {
                        ToastUtil.showToast(mContext.getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                } else if(result.resCode == Constants.RES_CODE_SUCC) {
                    // The event is posted before the destroyed-activity check, so subscribers
                    // still learn of the step when the screen is gone; only the view updates are
                    // skipped.
                    EventBus.getDefault().post(new YechaStep(mStep));

                    if(mContext instanceof BaseActivity && ((BaseActivity) mContext).isActivityDestroy()) {
                        return;
                    }

                    // After a successful find, location updates and the check timer both stop, so
                    // no further ticks or find requests follow.
                    if(mStep == STEP_FIND) {
                        mState = STATE_FIND;
                        mYechaView.showFind();

                        // 更新到达后,记得要停止定位,否则非常耗电
                        LocationUtils.stopLocationUpdates();

                        stopTimeCheckLocation();
                    } else if(mStep == STEP_LOOK_VIDEO_OVER) {
                        mYechaView.showYechaVideoAndClose();
                    }
                } else {
                    if(mToastUpdateErrorTimes < MAX_TAOST_ERROR_TIMES) {
                        ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                }
            } finally {
                // Runs on every outcome, including the early return for a destroyed activity.
                mToastUpdateErrorTimes++;
            }
        }
    }

    /**
     * The new target comes from a fresh search. mDestLocation is replaced only when a later
     * animation loop reaches the STATE_UPDATE branch.
     */
    @Override
    public void changeTarget() {
        // 重新生成一个目标
        startSearching();
    }

    // 从startLocal出发，离它大概随机300-500左右距离，角度是0-360
    private SimpleLocation randomDestLocation(SimpleLocation startLoc) {
        // Bearing falls in [0, 360) and distance in [300, 500), both passed to getGPSLocation with
        // the start fix. For example, random values 0.5 and 0.25 give a bearing of 180 and a
        // distance of 350.
        double angle = Math.random() * 360;
        double destDistance = Math.random()*200 + 300;

        TwoTuple<Double, Double> gpsDest = LocationUtils.getGPSLocation(
                startLoc.getLongitude(), startLoc.getLatitude(), destDistance, angle);

        // The target gets accuracy 0 and the current time; the distance check reads only its
        // coordinates.
        return new SimpleLocation(gpsDest.second, gpsDest.first,
                0d, System.currentTimeMillis());
    }

    private void startTimeCheckLocation() {
        // At most one timer exists at a time. stopTimeCheckLocation cancels it and clears the
        // field so a later start can schedule a new one.
        if(mTimer == null) {
            mTimer = new Timer("timerCheckLocation");
            mTimer.schedule(new TimerTaskCheckLocation(), TIMER_CHECK_LOCATION_DELAY, TIMER_CHECK_LOCATION_PERIOD);
        }
    }

    private void stopTimeCheckLocation() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
