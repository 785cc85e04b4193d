/*
 * Runs the screen where a logged-in user records a short voice clip for a game role, previews it,
 * uploads it and plays back the approved or under-review clip. Every user action and async result
 * sets mState and then calls switchState, which starts or stops the recorder, timers, animations
 * and players and then calls switchViewState to redraw the views. Network work runs in AsyncTasks
 * on the shared executor, and Timer threads hand their results to Handlers on the main thread.
 * Recording writes one fixed temp file, which upload and preview both read. Voice status changes
 * are posted on EventBus as VoiceState.
 */
package com.netease.pangu.tysite.common;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.AudioInfoService;
import com.netease.pangu.tysite.common.service.CommonHttpService;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.model.VoiceInfo;
import com.netease.pangu.tysite.userinfo.model.VoiceState;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.CircleProgress;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * The screen starts from the intent extras and moves through State values. Teardown happens in
 * finish, so each start/stop pair below must stay null-guarded and idempotent.
 */
public class AudioRecordActivity extends BaseActivity {

    /**
     * Intent extra key for the RoleInfo whose voice is edited; initData reads it and needs it to
     * be present.
     */
    public static final String TAG_ROLE_INFO = "tag_role_info";
    /**
     * Intent extra key for the currently approved VoiceInfo; it may be absent.
     */
    public static final String TAG_VOICE_OK = "tag_voice_ok";
    /**
     * Intent extra key for the VoiceInfo under review; it may be absent.
     */
    public static final String TAG_VOICE_REVIEWING = "tag_voice_reviewing";
    /**
     * Passed as the third argument to every mCache.put here, for both downloaded and just-uploaded
     * voice bytes.
     */
    public static final int MAX_CACHE_TIME = 300;

    /*定时检查的间隔与录音时长限制，单位毫秒*/
    private static final int TIME_CHECK_REVIEWING_STATUS_INTEGER = 5000;
    /**
     * Polling period of the record-length timer, so auto-stop at the limit can land up to about
     * 100 ms after it.
     */
    private static final int TIME_CHECK_RECORD_INTEGER = 100;
    /**
     * Recording cap of 60700 ms. It is also the length and end value of the record animation and
     * the ceiling for mRecordTime. Because the progress runs 0→60700 over 60700 ms, its value
     * equals the elapsed ms, so the clock reads 01:00 at the end.
     */
    private static final int MAX_RECORD_TIME = 60000 + 700;
    /**
     * A release with mRecordTime at or below 1100 ms cancels the take. mRecordTime may already
     * have been replaced by the decoded file duration.
     */
    private static final int MIN_RECORD_TIME = 1100;

    /**
     * Toggled between VISIBLE and INVISIBLE. backFinish closes it before doing anything else.
     */
    @BindView(R.id.vg_setting_back) RelativeLayout mVgSettingBack; /*设置面板*/
    @BindView(R.id.tv_clear_voice) TextView mTvClearVoice;
    /**
     * Its listener is detached whenever the code sets the checked state itself, so only user
     * toggles reach the server.
     */
    @BindView(R.id.switch_sync) Switch mSwitchSync; 
    @BindView(R.id.vg_clear_voice) RelativeLayout mVgClearVoice;
    @BindView(R.id.vg_rerecord) LinearLayout mVgRerecord;
    @BindView(R.id.vg_preview) LinearLayout mVgPreview;
    @BindView(R.id.iv_rerecord) ImageView mIvRerecord;
    @BindView(R.id.iv_preview) ImageView mIvPreview;
    @BindView(R.id.iv_rerecord_margin) ImageView mIvRerecordMargin;
    @BindView(R.id.tv_rerecord) TextView mTvRerecord;
    @BindView(R.id.vg_record_preview) LinearLayout mVgRerecordPreview;
    @BindView(R.id.tv_tips_rerecord) TextView mTvTipsRerecord;
    @BindView(R.id.tv_role_name) TextView mTvRoleName;
    @BindView(R.id.tv_time) TextView mTvTime;
    @BindView(R.id.vg_btn_bottom) RelativeLayout mVgBtnBottom;
    @BindView(R.id.tv_btn_bottom) TextView mTvBtnBottom;
    @BindView(R.id.pb_loading) ProgressBar mPbLoading;
    /**
     * Its value is in milliseconds: elapsed time while recording, the clip length when idle, and a
     * countdown during playback.
     */
    @BindView(R.id.progress) CircleProgress mProgress;
    @BindView(R.id.view_tips_recording) TextView mViewTipsRecording;
    @BindView(R.id.tv_tips_time) TextView mTvTipsTime;
    @BindView(R.id.view_tips_record_over_upload) TextView mViewTipsRecordOverUpload;
    @BindView(R.id.view_tips_reviewing_ok) TextView mViewTipsReviewingOk;
    @BindView(R.id.view_tips_empty) LinearLayout mViewTipsEmpty;

    /**
     * Supplies the player name for the header and the GbId used by upload and delete.
     */
    private RoleInfo mRoleInfo;
    /**
     * Counts as present only when hasVoiceOK sees status 1.
     */
    private VoiceInfo mVoiceOK; /* 当前使用的语音 */
    /**
     * Counts as present only when hasVoiceReviewing sees status 3. The review poller reads its key
     * on every tick.
     */
    private VoiceInfo mVoiceReviewing; /*正在审核中的语音*/
    private UserInfo mUserInfo;
    private ACache mCache;  //缓存声音文件
    /**
     * Single source of truth for the screen. Assign it and then call switchState, never
     * switchState alone.
     */
    private State mState = State.STATE_EMPTY;
    /**
     * True only between a successful startPlay and stopPlay. The bottom button uses it to toggle
     * between play and stop.
     */
    private boolean mIsPlaying;
    /**
     * Despite the name, it is true only while the preview player of the temp recording runs. The
     * preview button toggles on it.
     */
    boolean mIsReviewing;
    /**
     * Set for the whole life of a DownloadAndPlayAsyncTask, so repeated taps cannot start a second
     * download.
     */
    boolean mIsDownloading;

    /* Timers */
    private Timer mTimerReviewingStatus;
    /**
     * Drives mHandlerCheckRecordTime during recording. It is null when not running.
     */
    private Timer mTimer;

    /* Record Time*/
    private long mStartRecordTime;
    private long mStopRecordTime;
    /**
     * Length of the last take in ms. It starts as wall-clock time capped at MAX_RECORD_TIME, then
     * is replaced by the decoded file duration when that is positive. It feeds the minimum check,
     * the progress view, preview animation and upload.
     */
    private long mRecordTime;
     
    /* Animation */
    ObjectAnimator mAnimRecord;
    ObjectAnimator mAnimPlay;
    /**
     * Value the progress view is reset to when the playback countdown is stopped.
     */
    int mPlayDuration;
    
    /*上滑取消录音的距离阈值*/
    private int mMoveupCancelSlop;

    /*按住底部按钮录音，松开结束，上滑松开取消*/
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // Only events in EMPTY and RECORDING are consumed. In every other state it returns false,
        // so the same bottom button's click handler in onClick runs instead.
        @Override
        public boolean onTouch(View v, MotionEvent motionevent) {
            // Only a press starts recording. If startRecord fails, mState is back to EMPTY and the
            // later release returns false.
            if (mState == State.STATE_EMPTY) {
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    mState = State.STATE_RECORDING;
                    switchState();
                    //录音期间不让父布局拦截触摸事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            } else if (mState == State.STATE_RECORDING) {
                // CANCEL is treated like a release so a gesture stolen by the system still stops
                // the recorder.
                if (motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord();
                    //录音时长不足，自动取消
                    if (mRecordTime <= MIN_RECORD_TIME) {
                        mState = State.STATE_EMPTY;
                        ToastUtil.showToast(getString(R.string.voice_canceled_time_too_short), Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    else if(motionevent.getY() <= mMoveupCancelSlop) {
                        mState = State.STATE_EMPTY;
                        ToastUtil.showToast(getString(R.string.voice_cancel_use_old), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        // switchState calls stopRecord again. mRecorder is already null, so that
                        // second call does nothing and keeps mRecordTime, and the case then only
                        // checks the file.
                        mState = State.STATE_RECORD_OVER;
                    }
                    switchState();
                    return true;
                } else if(motionevent.getAction() == MotionEvent.ACTION_MOVE){
                    // Moving only swaps the hint text. The cancel decision is made again on
                    // release from the final position.
                    if(motionevent.getY() <= mMoveupCancelSlop) {
                        mViewTipsRecording.setText(getString(R.string.voice_tips_recording_up_cancel));
                    }
                    else {
                        mViewTipsRecording.setText(getString(R.string.voice_tips_recording_moveup_cancel));
                    }
                    return true;
                }
                // Every other action is consumed while recording so the view keeps delivering the
                // rest of the gesture here.
                return true;
            }
            // Returning false lets the view's own handling, including the click, process events
            // outside recording.
            return false;
        }

    };

    /**
     * Fires only on user toggles, because showSettingBack and the failure branch of
     * SetVoiceSyncAsyncTask detach it around setChecked.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new checked value is sent as is; on failure the task flips the switch back.
            new SetVoiceSyncAsyncTask(isChecked).executeOnExecutor(SystemContext.getInstance().getExecutor(),
                    new Void[]{});
        }
    };

    /*Timer定时处理,每隔一段时间去处理事件*/
    private Handler mHandlerCheckReviewingStatus = new Handler() {
        // Receives VoiceInfo objects sent by the review-status Timer thread and applies them on
        // the main thread.
        @Override
        public void handleMessage(Message msg) {
            VoiceInfo voice = (VoiceInfo) msg.obj;

            // A tick can arrive after the screen closed, so late results are dropped.
            if (isActivityFinish() || isActivityDestroy()){
                return;
            }
            // Approval promotes the reviewed clip to mVoiceOK and stops polling. The phone
            // vibrates for 400 ms and other screens are told through EventBus.
            if (voice.getStatus() == AudioInfoService.VOICE_MY_STATUS_REVIEW_OK) {
                mVoiceOK = voice;
                mVoiceReviewing = null;
                stopTimerCheckReviewingStatus();
                mState = State.STATE_REVIEW_OK;
                switchState();
                ToastUtil.showToast(getString(R.string.voice_tips_review_ok), Gravity.CENTER, Toast.LENGTH_SHORT);
                UIUtil.vibrate(400);
                EventBus.getDefault().post(new VoiceState(AudioInfoService.VOICE_MY_STATUS_REVIEW_OK));
            } else if (voice.getStatus() == AudioInfoService.VOICE_MY_STATUS_REVIEW_FAIL) {
                // On rejection the reviewed clip is dropped and the screen falls back to the
                // approved clip if one exists, otherwise to EMPTY.
                mVoiceReviewing = null;
                stopTimerCheckReviewingStatus();
                if (hasVoiceOK()) {
                    mState = State.STATE_REVIEW_OK;
                } else {
                    mState = State.STATE_EMPTY;
                }
                switchState();
                ToastUtil.showToast(getString(R.string.voice_tips_review_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new VoiceState(AudioInfoService.VOICE_MY_STATUS_REVIEW_FAIL));
            } else if (voice.getStatus() == AudioInfoService.VOICE_MY_STATUS_REVIEWING) { /* review still ongoing*/
            } else {
                // Any other status is only logged; polling continues.
                LogUtil.e("tysitedebug", "check reviewing status error:"+voice.getStatus());
            }
        }
    };
    /**
     * Woken every TIME_CHECK_RECORD_INTEGER ms. Once 60700 ms have passed since start, it ends the
     * take even while the finger is still down.
     */
    private Handler mHandlerCheckRecordTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (mState == State.STATE_RECORDING) {
        		long cur = System.currentTimeMillis();
                if (cur - mStartRecordTime >= MAX_RECORD_TIME) {
                    mState = State.STATE_RECORD_OVER;
                    switchState();
                }
            }
        }
    };

    /**
     * Directory under the app's private files dir holding both temp files; initData creates it.
     */
    private String RECORD_TMP_PATH; //录音临时文件路径
    /**
     * Output file of the recorder. It is deleted at each new take and read back by preview and
     * upload.
     */
    private String RECORD_TMP_NAME;
    /**
     * Target name passed to mCache.getAsFile when a voice is materialized for playback.
     */
    private String AUDIO_TMP_NAME;
	private MediaRecorder mRecorder;
	/**
	 * Plays only the temp recording; set while previewing.
	 */
	private MediaPlayer mPreviewPlayer;
	/**
	 * Plays only downloaded or cached voices from the server.
	 */
	private MediaPlayer mPlayer;
	/**
	 * A recorder error during a take discards it and returns to EMPTY.
	 */
	MediaRecorder.OnErrorListener mOnRecordErrorListener = new MediaRecorder.OnErrorListener() {
		
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			stopRecord();
            mState = State.STATE_EMPTY;
            switchState();
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        if (LoginInfo.getInstance().getUserInfo() == null){
            finish();
        } else {
            ButterKnife.bind(this);
            initData();
            switchState();
        }
    }

    /**
     * A fling-to-close gesture takes the same path as the back button.
     */
    @Override
    protected boolean onFlingFinish() {
        backFinish();
        return false;
    }

    /**
     * Reads the user, paths, cache and intent extras, picks the starting state and kicks off a
     * status refresh. It runs once from onCreate.
     */
    private void initData() {
        /*Singleton Instance*/
        mUserInfo = LoginInfo.getInstance().getUserInfo();

        /*录音文件路径和名*/
        RECORD_TMP_PATH = this.getFilesDir().getAbsolutePath() + "/record";
        RECORD_TMP_NAME = "record_temp.amr";
        AUDIO_TMP_NAME = "audio_temp.amr";
        // The recorder cannot create its output file unless this directory exists.
        File file = new File(RECORD_TMP_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        /*Variables*/
        mCache = SystemContext.getInstance().getAudioCache();
        // Negated so it can be compared directly with getY, which is negative above the button.
        mMoveupCancelSlop = -UIUtil.getDimenPixel(R.dimen.voice_moveup_cancel_slop);

        /*获取参数得到当前使用的语音（mVoiceOK）和正在审核的语音（mVoiceReviewing）*/
        mRoleInfo = (RoleInfo) getIntent().getSerializableExtra(TAG_ROLE_INFO);
        // Either voice extra can be null; the has* checks handle that.
        mVoiceOK = (VoiceInfo) getIntent().getSerializableExtra(TAG_VOICE_OK);
        mVoiceReviewing = (VoiceInfo) getIntent().getSerializableExtra(TAG_VOICE_REVIEWING);

        /*根据已有语音确定初始状态*/
        if (hasVoiceOK() || hasVoiceReviewing()) {
            if (hasVoiceReviewing()) {
                mState = State.STATE_REVIEWING;
            } else {
                mState = State.STATE_REVIEW_OK;
            }
        } else {
            mState = State.STATE_EMPTY;
        }
        /*更新界面*/
        mTvRoleName.setText(mRoleInfo.getPlayerName());
        // Pressing and holding is handled here, while taps on the same view reach onClick.
        mVgBtnBottom.setOnTouchListener(mOnTouchListener);
        
        /*Load Data*/
        new Thread(new Runnable() {

            // Runs off the main thread. It queries the current voice status and broadcasts it to
            // EventBus subscribers unless the service reported an error.
            @Override
            public void run() {
                int status = AudioInfoService.getInstance().getMyVoiceStatus();
                if (status != AudioInfoService.VOICE_MY_STATUS_ERROR) {
                	EventBus.getDefault().post(new VoiceState(status));
                }
            }
        }).start();
    }
    
    /*检查是否有审核通过的语音*/
    boolean hasVoiceOK() {
        return mVoiceOK != null && mVoiceOK.getStatus() == 1;
    }
    
    /*检查是否 is reviewing*/
    boolean hasVoiceReviewing() {
        return mVoiceReviewing != null && mVoiceReviewing.getStatus() == 3;
    }
    
    /*毫秒格式化为 分:秒*/
    private String getFormatTime(long time) {
        // Whole seconds only. For example, 65432 ms gives 65 s, so 1 minute and 5 seconds, shown
        // as "01:05". Zero gives "00:00".
        long minutes = time / 1000 / 60;
        long second = time / 1000 % 60;
        return String.format("%02d:%02d", minutes, second);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same rules as the back view, so it cannot leave in the middle of a take.
        backFinish();
    }

    @OnClick({R.id.vg_back, R.id.iv_cover, R.id.vg_setting, R.id.vg_btn_bottom, R.id.vg_rerecord, R.id.vg_preview, R.id.vg_clear_voice})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_back: 
            {
                backFinish();
            } break;
            case R.id.iv_cover: {
                hideSettingBack();
            } break;
            case R.id.vg_setting: {
                // The panel cannot open during a take. Opening it halts any playback or preview.
                if (mState != State.STATE_RECORDING) {
                    if (mVgSettingBack.getVisibility() == View.VISIBLE) {
                        hideSettingBack();
                    } else {
                        showSettingBack();
                        stopPlay(); /*停止播放*/
                        stopPreview(); /*停止试听*/
                    }
                }
            } break;
            case R.id.vg_btn_bottom: {
                // In RECORD_OVER the bottom button means upload. When an approved clip would be
                // replaced, the user confirms first.
                if (mState == State.STATE_RECORD_OVER) {
                    if (hasVoiceOK()) {
                        DialogUtils.showChoiceDialog(this, false, "", getString(R.string.voice_upload_tips), getString(R.string.cancel), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The first listener goes with the cancel label. It keeps
                                        // the approved clip and returns to REVIEW_OK, or to EMPTY
                                        // if none is approved any more.
                                        if (hasVoiceOK()) {
                                            mState = State.STATE_REVIEW_OK;
                                            ToastUtil.showToast(getString(R.string.voice_cancel_rerecord), Gravity.CENTER, Toast.LENGTH_SHORT);
                                        } else {
                                            mState = State.STATE_EMPTY;
                                            ToastUtil.showToast(getString(R.string.voice_canceled), Gravity.CENTER, Toast.LENGTH_SHORT);
                                        }
                                        switchState();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mState = State.STATE_UPLOADING;
                                        switchState();
                                    }
                                });
                    } else {
                        // With no approved clip to lose, the upload starts without asking.
                        mState = State.STATE_UPLOADING;
                        switchState();
                    }
                } else if (mState == State.STATE_REVIEW_OK || mState == State.STATE_REVIEWING) {
                    /*isPlaying, check audio cached*/
                    if (mIsPlaying) {
                        // In REVIEW_OK or REVIEWING the button toggles playback of the server
                        // clip.
                        stopPlay();
                    } else {
                        // While a download runs, further taps are ignored rather than queued.
                        if (!mIsDownloading) {
                            // The clip played matches the state: the approved one in REVIEW_OK and
                            // the reviewed one otherwise.
                            if (mState == State.STATE_REVIEW_OK) {
                                new DownloadAndPlayAsyncTask(mVoiceOK).executeOnExecutor(
                                        SystemContext.getInstance().getExecutor(), new Void[]{});
                            } else {
                                new DownloadAndPlayAsyncTask(mVoiceReviewing).executeOnExecutor(
                                        SystemContext.getInstance().getExecutor(), new Void[]{});
                            }
                        }
                    }
                }
            } break;
            case R.id.vg_rerecord: {
                // A new take is refused while one is in review. Otherwise EMPTY stops every player
                // and timer and shows the record prompt.
                if (mState == State.STATE_REVIEWING) {
                    ToastUtil.showToast(getString(R.string.voice_reviewing), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    mState = State.STATE_EMPTY;
                    switchState();
                }
            } break;
            case R.id.vg_preview: {
                // The same view starts or stops the preview.
                if (mIsReviewing) { /*试听中再次点击则停止*/
                    stopPreview();
                } else {
                    startPreview();
                }
            } break;
            case R.id.vg_clear_voice: {
                // Clearing needs a clip. The first listener, given with the ok label, runs the
                // delete, and no action is attached to cancel.
                if(hasVoiceOK() || hasVoiceReviewing()) {
                    DialogUtils.showChoiceDialog(this, false, "", "您确定清除APP/游戏内的该角色语音吗？", getString(R.string.ok), getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new ClearVoiceAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(),
                                            new Void[]{});
                                }
                            }, null);
                }
                else {
                    ToastUtil.showToast(getString(R.string.voice_tips_no_voice), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } break;
        }
    }

    /**
     * Closes the screen, then stops every recorder, timer, animation and player. Each stop method
     * checks its own field first, so calling them when nothing runs has no effect.
     */
    public  void finish() {
        /* 关闭录音之类功能*/
        super.finish();
        stopRecord();
        stopPreview();
        stopTimeCheckRecordDuration();
        stopRecordAnimation();
        stopTimerCheckReviewingStatus();
        stopPlay();
    }

    /**
     * Ignored during a take. An open settings panel is closed first. An unsent take asks before
     * leaving, and the second listener, with the ok label, exits. Any other state exits at once.
     */
    public void backFinish() {
        if (mState != State.STATE_RECORDING) {
            if (mVgSettingBack.getVisibility() == View.VISIBLE) {
                hideSettingBack();
            } else if (mState == State.STATE_RECORD_OVER) {
                DialogUtils.showChoiceDialog(this, false, "", getString(R.string.voice_back_tips), getString(R.string.cancel), getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }

    /**
     * Applies the side effects of the current mState and then redraws. It can re-enter itself: a
     * failed startRecord or an empty recording sets a fallback state and calls it again.
     */
    private void switchState() {
        switch (mState) {
            case STATE_EMPTY:
                // EMPTY is the full reset: recorder, button press look, both timers, animation,
                // preview, review polling and playback.
                stopRecord();
                mVgBtnBottom.setPressed(false);
                stopTimeCheckRecordDuration();
                stopRecordAnimation();
                stopPreview();
                stopTimerCheckReviewingStatus();
                /*退出播放音频*/
                stopPlay();
                break;
            case STATE_RECORDING:
                // Timers and animation start only if the recorder started. On failure startRecord
                // has already switched to EMPTY.
                if (startRecord()) {
                    mVgBtnBottom.setPressed(true);
                    startTimeCheckRecordDuration();
                    startRecordAnimation();
                }
                break;
            case STATE_RECORD_OVER:
                stopRecord();
                mVgBtnBottom.setPressed(false);
                stopTimeCheckRecordDuration();
                stopRecordAnimation();
                // A missing or empty file is treated as a missing mic permission. The screen falls
                // back to REVIEWING, REVIEW_OK or EMPTY depending on the clips present.
                if (!isRecordSuccess()) {
                    if (!hasVoiceOK() && !hasVoiceReviewing()) {
                        mState = State.STATE_EMPTY;
                    } else {
                        if (hasVoiceReviewing()) {
                            mState = State.STATE_REVIEWING;
                        } else {
                            mState = State.STATE_REVIEW_OK;
                        }
                    }
                    // The nested call already redrew the fallback state, so returning skips a
                    // second redraw with stale assumptions.
                    switchState();
                    DialogUtils.showTipsDialog(this, true, getString(R.string.voice_record_permission), getString(R.string.voice_record_permission_tips), getString(R.string.iknow));
                    return;
                }
                break;
            case STATE_UPLOADING:
                stopPreview();
                // Preview is stopped so the temp file is not being played while it is read for
                // upload. The view keeps the record-over layout until the result arrives.
                new UploadAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[] {});
                break;
            case STATE_REVIEWING:
                // The timer is created only when none exists, so entering REVIEWING repeatedly
                // does not stack pollers.
                startTimerCheckReviewingStatus();
                break;
            case STATE_REVIEW_OK:
                // Leaving review for an approved clip stops polling and any clip that was playing.
                stopTimerCheckReviewingStatus();
                stopPlay();
                break;
        }
        switchViewState();
    }

    /*按当前状态切换视图显示*/
    private void switchViewState() {
        // The loading spinner is reset on every redraw; only DownloadAndPlayAsyncTask shows it
        // again.
        mPbLoading.setVisibility(View.GONE);
        switch (mState) {
            case STATE_EMPTY:
                mViewTipsEmpty.setVisibility(View.VISIBLE);
                mViewTipsRecording.setVisibility(View.GONE);
                mViewTipsRecordOverUpload.setVisibility(View.GONE);
                mViewTipsReviewingOk.setVisibility(View.GONE);
                mProgress.setValue(0);
                mTvTime.setText(getFormatTime(0));
                mTvTipsTime.setVisibility(View.GONE);
               
                mTvBtnBottom.setText(getString(R.string.voice_btn_record));
                
                // In EMPTY, the re-record hint shows only when an approved clip exists that a new
                // take would replace.
                if (!hasVoiceOK()) {
                    mTvTipsRerecord.setVisibility(View.GONE);
                } else {
                    mTvTipsRerecord.setVisibility(View.VISIBLE);
                }
                mVgRerecordPreview.setVisibility(View.GONE);

                break;
            case STATE_RECORDING:
                mViewTipsEmpty.setVisibility(View.GONE);
                mViewTipsRecording.setVisibility(View.VISIBLE);
                mViewTipsRecordOverUpload.setVisibility(View.GONE);
                mViewTipsReviewingOk.setVisibility(View.GONE);
                mProgress.setValue(0);
                mTvTime.setText(getFormatTime(0));
                mTvTipsTime.setVisibility(View.VISIBLE);
                
                mTvBtnBottom.setText(getString(R.string.voice_btn_record));
                
                mTvTipsRerecord.setVisibility(View.GONE);
                mVgRerecordPreview.setVisibility(View.GONE);
                
                break;
            case STATE_UPLOADING:
            case STATE_REVIEWING:
            case STATE_REVIEW_OK:
            case STATE_RECORD_OVER:
                
                mViewTipsEmpty.setVisibility(View.GONE);
                mViewTipsRecording.setVisibility(View.GONE);
                mViewTipsRecordOverUpload.setVisibility(View.VISIBLE);
                mViewTipsReviewingOk.setVisibility(View.GONE);
                // Starts from the shared record-over layout; REVIEWING and REVIEW_OK then override
                // parts of it below.
                mProgress.setValue((int)mRecordTime);
                // 初始更新成当前录音的时长
                mTvTime.setText(getFormatTime(mRecordTime));
                mTvTipsTime.setVisibility(View.GONE);
                
                mTvBtnBottom.setText(getString(R.string.voice_btn_confirm_upload));
                mTvTipsRerecord.setVisibility(View.GONE);
                mVgRerecordPreview.setVisibility(View.VISIBLE);
                mIvRerecord.setImageResource(R.drawable.voice_icon_rerecord_enable);
                mTvRerecord.setTextColor(UIUtil.getColor(R.color.common_gold_color));
                mVgRerecord.setVisibility(View.VISIBLE);
                mIvRerecordMargin.setVisibility(View.VISIBLE);
                mIvPreview.setImageResource(R.drawable.voice_icon_play);
                mVgPreview.setVisibility(View.VISIBLE);

                // While a clip is in review, preview is hidden, re-record is greyed out, and the
                // time shows the reviewed clip's length.
                if (mState == State.STATE_REVIEWING) {
                    mViewTipsRecordOverUpload.setVisibility(View.GONE);
                    mViewTipsReviewingOk.setVisibility(View.VISIBLE);
                    mIvRerecordMargin.setVisibility(View.GONE);
                    mVgPreview.setVisibility(View.GONE);
                    mProgress.setValue((int)mVoiceReviewing.getDuration());
                    mTvTime.setText(getFormatTime(mVoiceReviewing.getDuration()));
                    mIvRerecord.setImageResource(R.drawable.voice_icon_rerecord_disable);
                    mTvRerecord.setTextColor(UIUtil.getColor(R.color.myzone_checked_background_color));
                    
                    mTvBtnBottom.setText(getString(R.string.voice_btn_start_play));
                    
                } else if (mState == State.STATE_REVIEW_OK) {
                    // For an approved clip the time and progress show its stored duration instead
                    // of the last take.
                    mViewTipsRecordOverUpload.setVisibility(View.GONE);
                    mViewTipsReviewingOk.setVisibility(View.VISIBLE);
                    mIvRerecordMargin.setVisibility(View.GONE);
                    mVgPreview.setVisibility(View.GONE);
                    mProgress.setValue((int) mVoiceOK.getDuration());
                    mTvTime.setText(getFormatTime(mVoiceOK.getDuration()));
                    
                    mTvBtnBottom.setText(getString(R.string.voice_btn_start_play));
                    
                }
                // These four states all show the sync hint, whose text follows the user's sync
                // flag.
                refreshVoiceSyncTips();
                break;
        }
    }

    /*设置面板显示隐藏*/
    private void showSettingBack() {
        // The clear option is greyed when there is nothing to clear, matching the check in
        // onClick.
        mVgSettingBack.setVisibility(View.VISIBLE);
        if (!hasVoiceOK() && !hasVoiceReviewing()){
            mTvClearVoice.setTextColor(UIUtil.getColor(R.color.role_margin_color));
        }else{
            mTvClearVoice.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
        }
        // Detached so that setting the switch from the stored flag does not send a sync request.
        mSwitchSync.setOnCheckedChangeListener(null);
        if (mUserInfo.isVoiceSync()) {
            mSwitchSync.setChecked(true);
        } else {
            mSwitchSync.setChecked(false);
        }
        mSwitchSync.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private void hideSettingBack() {
        // INVISIBLE keeps the layout space, and onClick tests for VISIBLE to toggle.
        mVgSettingBack.setVisibility(View.INVISIBLE);
    }

    private void refreshVoiceSyncTips() {
        // Skipped once the activity is finishing.
        if (!ContextUtils.isFinishing(this)){
            if (mUserInfo.isVoiceSync()) {
                mViewTipsReviewingOk.setText(getString(R.string.voice_tips_reviewing_ok_not_sync));
            } else {
                mViewTipsReviewingOk.setText(getString(R.string.voice_tips_reviewing_ok_sync));
            }
        }
    }
    
    /**
     * First check after 5 s, then every 5 s, on the Timer thread. Each tick reads
     * mVoiceReviewing's key anew. Only successful responses reach the handler; failed calls are
     * simply retried on the next tick.
     */
    private void startTimerCheckReviewingStatus() {
        if (mTimerReviewingStatus == null) {
            mTimerReviewingStatus = new Timer();
            mTimerReviewingStatus.schedule(new TimerTask() {
                @Override
                public void run() {
                    TwoTuple<HttpResult, VoiceInfo> status = AudioInfoService.getInstance().getStatus(mVoiceReviewing.getKey());
                    if (status != null && status.first.resCode == Constants.RES_CODE_SUCC) {
                        Message msg = Message.obtain();
                        msg.obj = status.second;
                        mHandlerCheckReviewingStatus.sendMessage(msg);
                    }                  
                }
            }, TIME_CHECK_REVIEWING_STATUS_INTEGER, TIME_CHECK_REVIEWING_STATUS_INTEGER);
        }
    }

    /**
     * Cancelling and clearing the field lets a later REVIEWING start a fresh timer.
     */
    private void stopTimerCheckReviewingStatus() {
        if (mTimerReviewingStatus != null) {
            mTimerReviewingStatus.cancel();
            mTimerReviewingStatus = null;
        }
    }

    /**
     * Runs the progress from 0 to 60700 linearly over 60700 ms in red and mirrors the value into
     * the clock. For example, after 30 s the value is about 30000, shown as "00:30".
     */
    private void startRecordAnimation() {
        if (mAnimRecord == null) {
            mProgress.setProgressColor(UIUtil.getColor(R.color.voice_progress_red_color));
            
            mAnimRecord = ObjectAnimator.ofInt(mProgress, "value", 0, MAX_RECORD_TIME);
            mAnimRecord.setDuration(MAX_RECORD_TIME);
            mAnimRecord.setInterpolator(new LinearInterpolator());
            mAnimRecord.start();
            
            mAnimRecord.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int length = (int) valueAnimator.getAnimatedValue();
                    mTvTime.setText(getFormatTime(length));
                }
            });
        }
    }

    /**
     * Cancels at the current value and restores the normal progress color; the next redraw sets
     * the value.
     */
    private void stopRecordAnimation() {
        if (mAnimRecord != null) {
            mAnimRecord.cancel();
            mAnimRecord = null;
            mProgress.setProgressColor(UIUtil.getColor(R.color.voice_progress_foreground_color));
            mProgress.invalidate();
        }
    }
    
    /**
     * Posts an empty message every 100 ms so the length check runs on the main thread.
     */
    private void startTimeCheckRecordDuration() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandlerCheckRecordTime.sendEmptyMessage(0);
                }
            }, TIME_CHECK_RECORD_INTEGER, TIME_CHECK_RECORD_INTEGER);
        }
    }
    
    /**
     * Pending ticks are removed too, so no check runs after the timer is gone.
     */
    private void stopTimeCheckRecordDuration() {
        if (mTimer != null) {
            mTimer.cancel();
            mHandlerCheckRecordTime.removeMessages(0);
            mTimer = null;
        }
    }

    /**
     * Deletes the previous take so isRecordSuccess only sees output from this take. The recorder
     * writes AMR-NB at an 8000 Hz sample rate to the temp file.
     */
    private boolean startRecord() {
        /*重新录音*/
        File recordFile = new File(RECORD_TMP_PATH, RECORD_TMP_NAME);
        if (recordFile.exists()) {
            recordFile.delete();
        }

        LogUtil.d("tysitedebug", "start record");
        /*录音*/
        try {
        	mRecorder = new MediaRecorder();
        	mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        	mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        	mRecorder.setOutputFile(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME);
        	mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(128000);
            mRecorder.setAudioSamplingRate(8000);
        	mRecorder.prepare();
        	// The start time is taken right before start, for both the cap check and the elapsed
        	// length.
        	mStartRecordTime = System.currentTimeMillis();
            mRecorder.start();
            mRecorder.setOnErrorListener(mOnRecordErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            DialogUtils.showTipsDialog(this, true, getString(R.string.voice_record_permission), getString(R.string.voice_record_permission_tips), getString(R.string.iknow));
            // Cleared before switching to EMPTY so the nested stopRecord does not touch the failed
            // recorder.
            mRecorder = null;
            mState = State.STATE_EMPTY;
            switchState();
            return false;
        }
        return true;
    }

    /**
     * Success means the recorder produced a file with at least one byte.
     */
    private boolean isRecordSuccess() {
        File recordFile = new File(RECORD_TMP_PATH, RECORD_TMP_NAME);
        return recordFile.exists() && recordFile.length() != 0;
    }

    /**
     * Only acts while a recorder exists, so repeated calls keep the first computed length. For
     * example, a 3200 ms hold gives mRecordTime 3200, and if the file decodes to 3150 ms the value
     * becomes 3150.
     */
    private void stopRecord() {
        if (mRecorder != null) {
        	mStopRecordTime = System.currentTimeMillis();
        	mRecordTime = mStopRecordTime - mStartRecordTime;
        	// For example, 61000 ms elapsed is stored as 60700.
        	if (mRecordTime >= MAX_RECORD_TIME){
        		mRecordTime = MAX_RECORD_TIME;
        	}
        	
        	LogUtil.d("tysitedebug", "stop record");
            /* 关闭录音之类功能*/
        	try{
        		// Listeners are removed before stopping so an error during stop does not re-enter
        		// the state machine.
        		mRecorder.setOnErrorListener(null);
                mRecorder.setOnInfoListener(null);
                mRecorder.setPreviewDisplay(null);
                // stop() throws when too little audio was captured. The exception is swallowed and
                // mRecorder is released and cleared below either way.
                mRecorder.stop();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	// Released even when stop threw, so the microphone is freed.
        	mRecorder.release();
        	mRecorder = null;
            /*获取时长，毫秒,判断播放路径是否正确*/
            File recordFile = new File(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME);
            if (recordFile.exists()){/*已经存在录音文件*/
                MediaPlayer player;
                // A throwaway player is used only to read the real duration; MediaPlayer.create
                // returns null when the file cannot be opened.
                player = MediaPlayer.create(this, Uri.parse(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME));
                if (player != null) {
                    int duration = player.getDuration();
                    player.release();
                    // A non-positive duration keeps the wall-clock value.
                    if (duration > 0){
                        mRecordTime = duration;
                    }
                }
            }
        }
    }
    
    /*播放时进度条倒计时动画*/
    private void startPlayAnimation(int duration) {
        // Counts the progress down from duration to 0 over duration ms. It starts only when none
        // runs; play and preview share it.
        if (mAnimPlay == null) {
            mPlayDuration = duration;
            mAnimPlay = ObjectAnimator.ofInt(mProgress, "value", duration, 0);
            mAnimPlay.setDuration(duration);
            mAnimPlay.setInterpolator(new LinearInterpolator());
            mAnimPlay.start();
        }
    }

    /**
     * After cancelling, the bar is reset to the full clip length.
     */
    private void stopPlayAnimation() {
        if (mAnimPlay != null) {
            mAnimPlay.cancel();
            mAnimPlay = null;
            mProgress.setValue(mPlayDuration);
        }
    }
    
    private void startPlay(File recordFile, int duration) {
        // Only one player at a time. Completion and errors go through stopPlay, which releases the
        // player and resets the button text and animation. An IOException only releases the
        // player, which was never prepared and cannot be stopped.
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(recordFile.getAbsolutePath());
                mPlayer.prepare();
                mPlayer.start();
                // From here the bottom button acts as stop until stopPlay runs.
                mIsPlaying = true;
                mTvBtnBottom.setText(getString(R.string.voice_btn_stop_play));
                // The countdown uses the stored clip duration, not the player's own.
                startPlayAnimation(duration);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        stopPlay();
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        Crashlytics.logException(new IOException("play voice error what:" + i + " extra:" + i1));
                        stopPlay();
                        // Returning false makes MediaPlayer also call the completion listener.
                        // That second stopPlay finds mPlayer null and does nothing.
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
     * The null check makes repeated calls and calls on a never-started player do nothing.
     */
    private void stopPlay() {
        if (mPlayer != null) {
            mIsPlaying = false;
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mTvBtnBottom.setText(getString(R.string.voice_btn_start_play));
            stopPlayAnimation();
        }
    }

    /*试听刚录制的语音*/
    private void startPreview() {
        // Plays the temp take with a countdown of mRecordTime. The icon becomes stop before
        // preparing and is reverted if preparing fails.
        if (mPreviewPlayer == null) {
            try {
                mIvPreview.setImageResource(R.drawable.voice_icon_stop);
                mPreviewPlayer = new MediaPlayer();
                mPreviewPlayer.setDataSource(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME);
                mPreviewPlayer.prepare();
                mPreviewPlayer.start();
                // Read by the preview button to decide between start and stop.
                mIsReviewing = true;
                startPlayAnimation((int) mRecordTime);
                mPreviewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        stopPreview();
                    }
                });
                mPreviewPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        Crashlytics.logException(new IOException("play preview voice error what:" + i + " extra:" + i1));
                        stopPreview();
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // The player was never prepared, so it is released without stop().
                mIvPreview.setImageResource(R.drawable.voice_icon_play);
                mPreviewPlayer.release();
                mPreviewPlayer = null;
            }
        }
    }

    /**
     * Also clears the shared countdown, leaving the bar at the take's length.
     */
    private void stopPreview() {
        if (mPreviewPlayer != null) {
            mIvPreview.setImageResource(R.drawable.voice_icon_play);
            mIsReviewing = false;
            mPreviewPlayer.stop();
            mPreviewPlayer.release();
            mPreviewPlayer = null;
            stopPlayAnimation();
        }
    }

    /**
     * Sends 1 for on and 2 for off and stores the same code in the user info on success. On
     * failure it flips the switch back without re-triggering the listener.
     */
    private class SetVoiceSyncAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        ProgressDialog mProgressDialog;
        boolean mVoiceSync;
        SetVoiceSyncAsyncTask(boolean voiceSync) {
            mVoiceSync = voiceSync;
        }
        protected void onPreExecute() {
            // This blocking dialog stays up until onPostExecute dismisses it.
            mProgressDialog = DialogUtils.showProgressDialog(AudioRecordActivity.this, "", "正在设置...");
        }
        protected HttpResult doInBackground(Void... params) {
            return CommonHttpService.getInstance().openClosePlayerSetting(Constants.PLAYER_SETTING_TYPE_AUDIO, mVoiceSync ? 1 : 2);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            DialogUtils.dismissDialog(mProgressDialog);
            // Success updates the cached login user so other screens see the new flag, then
            // refreshes the hint and panel.
            if (httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC) {
                if (mVoiceSync) {
                    mUserInfo.setVoiceSync(1);
                } else {
                    mUserInfo.setVoiceSync(2);
                }
                LoginInfo.getInstance().setUserInfo(mUserInfo);
                refreshVoiceSyncTips();
                showSettingBack();
            } else {
                // With no network a generic network error is shown; otherwise the server reason,
                // or a fixed text when there is no response.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                } else {
                    if (httpResult != null)
                        ToastUtil.showToast(httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                    else
                        ToastUtil.showToast("设置失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                mSwitchSync.setOnCheckedChangeListener(null);
                // Reverts to the value from before the user toggled.
                mSwitchSync.setChecked(mVoiceSync?false:true);
                mSwitchSync.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        }
    }
    
    /**
     * Deletes the role's voice on the server by GbId. On success it forgets both clips, resets to
     * EMPTY and broadcasts that no voice is left.
     */
    class ClearVoiceAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        ProgressDialog mProgressDialog;

        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(AudioRecordActivity.this, "", "正在清空语音...");
        }

        protected HttpResult doInBackground(Void... params) {
            return AudioInfoService.getInstance().delete(mRoleInfo.getGbId());
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            DialogUtils.dismissDialog(mProgressDialog);
            if (httpResult != null && httpResult.resCode == Constants.RES_CODE_SUCC) {
                mVoiceOK = null;
                mVoiceReviewing = null;
                mState = State.STATE_EMPTY;
                switchState();
                // Re-shows the panel so the clear option is redrawn as greyed now that no clip
                // remains.
                showSettingBack();
                EventBus.getDefault().post(new VoiceState(AudioInfoService.VOICE_MY_STATUS_NONE));
            } else {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                } else {
                    if (httpResult != null)
                        ToastUtil.showToast(httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                    else
                        ToastUtil.showToast("清空语音失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }
    }
    
    /**
     * Plays a server clip, from cache when possible. The cache lookup runs in onPreExecute on the
     * main thread; the download runs in the background only on a miss.
     */
    class DownloadAndPlayAsyncTask extends AsyncTask<Void, Void, byte[]> {
        VoiceInfo mVoiceInfo;
        File mFileCache;
        DownloadAndPlayAsyncTask(VoiceInfo voiceInfo) {
            mVoiceInfo = voiceInfo;
        }
        protected void onPreExecute() {
            // A null result means the clip is not cached, so the spinner is shown and a download
            // follows.
            mFileCache = mCache.getAsFile(mVoiceInfo.getUrl(), RECORD_TMP_PATH, AUDIO_TMP_NAME);
            if (mFileCache != null) {
                mPbLoading.setVisibility(View.GONE);
            } else {
                mPbLoading.setVisibility(View.VISIBLE);
            }
            mIsDownloading = true;
        }

        protected byte[] doInBackground(Void... params) {
            byte[] bytes = null;
            if (mFileCache == null) {
                bytes = HttpUpDownUtil.httpGetBytes(mVoiceInfo.getUrl(), null);
            }
            return bytes;
        }
        
        @Override
        protected void onPostExecute(byte[] bytes) {
            mPbLoading.setVisibility(View.GONE);
            mIsDownloading = false;
            // It fails only when nothing was cached and nothing was downloaded.
            if (bytes == null && mFileCache == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("下载语音失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                if (mFileCache == null) {
                    /*保存到文件*/
                    mCache.put(mVoiceInfo.getUrl(), bytes, MAX_CACHE_TIME);
                    mFileCache = mCache.getAsFile(mVoiceInfo.getUrl(), RECORD_TMP_PATH, AUDIO_TMP_NAME);
                }
                // Checked after caching, so a download that ends after the screen closed is still
                // cached but not played.
                if (isActivityFinish() || isActivityDestroy()){
                    return;
                }
                if (mFileCache == null){
                    ToastUtil.showToast("写缓存失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    // Plays with the server-reported duration for the countdown.
                    startPlay(mFileCache, (int) mVoiceInfo.getDuration());
                }
            }
        }
    }

    /**
     * Reads the temp take in the background and uploads it with mRecordTime. Failure returns to
     * RECORD_OVER so the user can retry. Success moves the new clip into review.
     */
    class UploadAsyncTask extends AsyncTask<Void, Void, TwoTuple<HttpResult, VoiceInfo>> {
        ProgressDialog mProgressDialog;

        protected void onPreExecute() {
            // This dialog covers the screen in UPLOADING until onPostExecute dismisses it.
            mProgressDialog = DialogUtils.showProgressDialog(AudioRecordActivity.this, "", "上传中...");
        }

        protected TwoTuple<HttpResult, VoiceInfo> doInBackground(Void... params) {
            byte[] bytes =  FileUtils.readBytes(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME);
            return AudioInfoService.getInstance().addVoice(bytes, mRoleInfo.getGbId(), mRecordTime);
        }

        @Override
        protected void onPostExecute(TwoTuple<HttpResult, VoiceInfo> result) {
            DialogUtils.dismissDialog(mProgressDialog);
            if (result == null || result.first.resCode != Constants.RES_CODE_SUCC) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                } else {
                    if (result == null)
                        ToastUtil.showToast("上传语音失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    else
                        ToastUtil.showToast(result.first.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                // The take is kept on disk, so returning to RECORD_OVER allows another upload or a
                // preview.
                mState = State.STATE_RECORD_OVER;
                switchState();
            } else {
                mVoiceReviewing = result.second;
                mState = State.STATE_REVIEWING;
                EventBus.getDefault().post(new VoiceState(AudioInfoService.VOICE_MY_STATUS_REVIEWING));
                // The uploaded bytes are cached under the returned URL, so playing the reviewed
                // clip needs no download.
                mCache.put(mVoiceReviewing.getUrl(), FileUtils.readBytes(RECORD_TMP_PATH + File.separator + RECORD_TMP_NAME), MAX_CACHE_TIME);
                // mVoiceReviewing must be set before this call, because REVIEWING polls its key
                // and the view shows its duration.
                switchState();
                if (mUserInfo.isVoiceSync()) {
                    ToastUtil.showToast(getString(R.string.voice_tips_upload_success), Gravity.CENTER, Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(getString(R.string.voice_tips_upload_success_no_sync), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Usual path: EMPTY → RECORDING on press → RECORD_OVER on release (EMPTY if too short or
     * cancelled) → UPLOADING → REVIEWING (RECORD_OVER on failure) → REVIEW_OK on approval, or back
     * to REVIEW_OK or EMPTY on rejection.
     */
    enum State {
        STATE_EMPTY, STATE_RECORDING, STATE_RECORD_OVER, STATE_UPLOADING, STATE_REVIEWING, STATE_REVIEW_OK
    }

}
