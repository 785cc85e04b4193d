/*
 * Plays one video in a VideoView, from a downloaded local file when one exists and otherwise from
 * a URL, under a title bar with back, download, share, quality-switch and external-player buttons.
 * The intent extras decide which of three processors configures that bar and handles sharing: a
 * VideoInfo extra wins, then a download-info extra, else a default that hides most buttons.
 * Playback starts in onResume from position zero and is stopped in onPause. Phone calls pause or
 * stop it based on VideoView's private state, which is read by reflection. The private MediaPlayer
 * is also reached by reflection to attach a buffering listener after each prepare.
 */
package com.netease.pangu.tysite.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.comic.model.VideoInfo;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.mediaplay.VideoDlndManager;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.toolbox.model.VideoDlndInfo;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.Locale;

public class VideoActivity extends BaseActivity {
    private static final String TAG = "VideoActivity";
    private static final String EXTRA_KEY_URL = "url";
    private static final String EXTRA_KEY_VIDEO_DOWNLOAD_INFO = "video_download_info";
    private static final String EXTRA_KEY_VIDEO_INFO          = "video_info";

    // 与VideoView内部mCurrentState的取值一致
    private static final int STATE_IDLE      = 0;
    /**
     * Only these four values are compared; any other value from getPlayState, including its -1
     * fallback, matches none of the call-listener branches.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING   = 3;
    private static final int STATE_PAUSED    = 4;

    private TelephonyManager telManager;
    /**
     * Set in onResume and cleared in onPause; the call listener checks it so that ending a call
     * restarts playback only while the screen is visible.
     */
    private boolean mIsForeground;
    private MYMediaController mMediaController;

    /**
     * Non-null only when launched through the download-aware show(); it also selects
     * VideoDownInfoProcessor when no VideoInfo extra is present.
     */
    private @Nullable VideoDlndInfo mVideoDlndInfo;
    /**
     * Changed in place by the quality switch, so a later startPlay or external-player launch uses
     * the chosen quality.
     */
    private @Nullable String        mPlayUrl;
    private @Nullable VideoInfo     videoInfo;

    private VideoView mVideoView;
    private LinearLayout mLlLoading;
    private ViewGroup mVgTitleArea;
    private ViewShare mViewShare;
    private ViewGroup mVgDownload;
    private ViewGroup mVgBack;
    private ViewGroup mVgSwitch;
    private TextView  mTvSwitch;

    private ViewGroup mVgShare;
    private ViewGroup mVgMore;
    private TextView  mTvTitle;

    private View divideLeft;
    private View divideRight;
    private View divideMore;

    /**
     * Filled asynchronously from the thumbnail or image URL by a processor; it stays null if
     * sharing happens before the load finishes or if the load fails.
     */
    private @Nullable Bitmap mBitmapVideo;

    /**
     * 无论是否有缓存，都是根据URL进行播放
     */
    public static void show(Context context, String url) {
        // Each entry point pauses background music before opening the player, so the two audio
        // sources do not overlap.
        MusicPlayManager.getInstance().pauseMusic();

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        context.startActivity(intent);
    }

    public static void show(Context context, @NonNull VideoInfo videoInfo) {
        MusicPlayManager.getInstance().pauseMusic();

        Intent intent = new Intent(context, VideoActivity.class);
        // The URL comes from the VideoInfo source, and the extra itself later makes getProcessor
        // pick VideoInfoProcessor.
        intent.putExtra(EXTRA_KEY_URL,        videoInfo.getSrc());
        intent.putExtra(EXTRA_KEY_VIDEO_INFO, videoInfo);
        context.startActivity(intent);
    }

    /**
     * url可能是离线文件的路径，也可能是网络文件的路径
     */
    public static void show(Context context, String url, VideoDlndInfo videoDlndInfo) {
        // videoDlndInfo must be non-null because its title is read for the play event below.
        MusicPlayManager.getInstance().pauseMusic();

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_KEY_URL,                     url);
        intent.putExtra(EXTRA_KEY_VIDEO_DOWNLOAD_INFO,     videoDlndInfo);
        context.startActivity(intent);

        // 播放事件统计
        SystemContext.getInstance().trackEvent("视频|播放", "-1", "0", videoDlndInfo.getTitle(), url, 50397184, null);
    }

    /**
     * A URL offers two qualities when it carries either marker; for example "clip_ss.mp4" or
     * "clip_sss.mp4" both return true, while "clip.mp4" returns false.
     */
    public static boolean isMultiChoiceVideo(String url) {
        return (url.contains("_ss.") || url.contains("_sss."));
    }

    /**
     * "_sss." does not contain "_ss.", so an already high-quality URL is returned unchanged; for
     * example "clip_ss.mp4" becomes "clip_sss.mp4".
     */
    public static String getHighQualityVideo(String url) {
        return url.contains("_ss.") ? url.replace("_ss.", "_sss.") : url;
    }

    /**
     * The reverse mapping: "clip_sss.mp4" becomes "clip_ss.mp4", and a URL without "_sss." is
     * returned unchanged.
     */
    public static String getLowQualityVideo(String url) {
        return url.contains("_sss.") ? url.replace("_sss.", "_ss.") : url;
    }

    public static boolean isHighQualityVideo(String url) {
        return url.contains("_sss.");
    }

    /**
     * Toggles mPlayUrl between the two quality variants; the label then names the quality the next
     * tap switches to. It is attached only by VideoDownInfoProcessor, when download info exists
     * and the file is not yet downloaded.
     */
    View.OnClickListener mOnSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHighQualityVideo(mPlayUrl)) {
                mPlayUrl = getLowQualityVideo(mPlayUrl);
                mTvSwitch.setText(getString(R.string.tips_video_switch_to_high));
            } else {
                mPlayUrl = getHighQualityVideo(mPlayUrl);
                mTvSwitch.setText(getString(R.string.tips_video_switch_to_low));
            }
            // Each switch is tracked as a fresh play event with the new URL.
            SystemContext.getInstance().trackEvent("视频|播放", "-1", "0", mVideoDlndInfo.getTitle(), mPlayUrl, 50397184, null);
            // The current position is read before startPlay replaces the URI, so the new quality
            // resumes at the same point.
            startPlay(mVideoView.getCurrentPosition());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Extras are read before any view work because getProcessor, called at the end of
        // onCreate, chooses its processor from these fields.
        mVideoDlndInfo = (VideoDlndInfo) getIntent().getSerializableExtra(EXTRA_KEY_VIDEO_DOWNLOAD_INFO);
        videoInfo      = (VideoInfo)     getIntent().getSerializableExtra(EXTRA_KEY_VIDEO_INFO);
        mPlayUrl       = getIntent().getStringExtra(EXTRA_KEY_URL);
        setContentView(R.layout.activity_video);

        mVideoView     = (VideoView) findViewById(R.id.videoView);
        mLlLoading     = (LinearLayout) findViewById(R.id.ll_loading);
        mVgTitleArea   = (ViewGroup) findViewById(R.id.vg_title_area);
        mViewShare     = (ViewShare) findViewById(R.id.view_share);
        mVgDownload    = (ViewGroup) findViewById(R.id.vg_download);
        mVgBack        = (ViewGroup) findViewById(R.id.vg_back);
        mVgSwitch      = (ViewGroup) findViewById(R.id.vg_switch);
        mTvSwitch      = (TextView)  findViewById(R.id.tv_switch);

        mVgShare       = (ViewGroup) findViewById(R.id.vg_share);
        mVgMore        = (ViewGroup) findViewById(R.id.vg_more);
        mTvTitle       = (TextView)  findViewById(R.id.tv_title);

        divideLeft  = findViewById(R.id.iv_margin_left);
        divideRight = findViewById(R.id.iv_margin_right);
        divideMore  = findViewById(R.id.iv_margin_more);

        mVgDownload.setOnClickListener(mOnClickListener);
        mVgBack.setOnClickListener(mOnClickListener);
        mVgShare.setOnClickListener(mOnClickListener);
        mVgMore.setOnClickListener(mOnClickListener);

        // Browser and copy-link targets are removed, and the remaining share grid is laid out with
        // five columns.
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
        mViewShare.resetNumColumns(5, 1);

        mMediaController  = new MYMediaController(this);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        telManager	= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state events drive pausing and resuming; the registration is undone in onDestroy.
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // 设置分享view的监听
        mViewShare.setOnShareClickListener(mOnShareClickListener);
        // Runs after every view reference is bound, since each processor toggles visibility on
        // these views. Playback itself is not started here; onResume does that.
        getProcessor().process();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vg_back:
                    finish();
                    break;
                case R.id.vg_more:
                    // The local video is paused only when an external player was actually
                    // launched; on failure the player keeps running.
                    if (chooseOtherPlayer(false)) {
                        if (!(mVideoView == null || !mVideoView.isPlaying())) {
                            mVideoView.pause();
                        }
                    }
                    break;
                case R.id.vg_download:
                    if (mVideoDlndInfo != null) {
                        // 首先检测文件是否已经存在于离线视频列表当中
                        if (VideoDlndManager.getInstance().isVideoInVideoList(mVideoDlndInfo)) {
                            DialogUtils.showTipsDialog(VideoActivity.this, true, getString(R.string.friendly_tips), getString(R.string.tips_video_exist), getString(R.string.iknow));
                            // 重新加到下载列表当中
                            VideoDlndManager.getInstance().addDownloadTask(mVideoDlndInfo);

                        } else if (HttpUpDownUtil.isAtMobileDataConnection(VideoActivity.this)) {
                            // On mobile data the download waits for the user's confirmation; the
                            // cancel choice is passed no listener.
                            DialogUtils.showChoiceDialog(VideoActivity.this, true, getString(R.string.friendly_tips)
                                    , getString(R.string.tips_4g_download_video), getString(R.string.go_on_download)
                                    , getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VideoDlndManager.getInstance().addDownloadTask(mVideoDlndInfo);
                                            ToastUtil.showToast(getString(R.string.tips_video_indownload), Gravity.CENTER, Toast.LENGTH_SHORT);
                                        }
                                    }, null
                            );
                        } else {
                            VideoDlndManager.getInstance().addDownloadTask(mVideoDlndInfo);
                            ToastUtil.showToast(getString(R.string.tips_video_indownload), Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.vg_share:
                    // A fresh processor handles the share button; with the default one this does
                    // nothing.
                    getProcessor().showShare();
                    break;
                default:
                    break;
            }
        }
    };

    ViewShare.OnShareClickListener mOnShareClickListener = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(int platform, Object param) {
            getProcessor().share(platform, param);
        }
    };
    PhoneStateListener mPhoneStateListener	    = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            int playState = getPlayState();
            LogUtil.d(TAG, "on CallStateChange state="+state + " playstate="+playState);

            // While ringing or off-hook, a video still preparing is stopped outright, because it
            // cannot yet be paused, and a playing one is paused.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                if (playState == STATE_PREPARING) {
                    mVideoView.stopPlayback();
                } else if (playState == STATE_PLAYING) {
                    mVideoView.pause();
                }
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // A video stopped while preparing is back in the idle state, so it restarts from
                // the beginning, but only while the activity is in the foreground.
                if (playState == STATE_IDLE && mIsForeground) {
                    // 挂断电话、空闲状态的时候，需要重新开始播放
                    startPlay(0);
                }
                // Any paused video resumes when the call ends, including one paused for another
                // reason.
                if (playState == STATE_PAUSED) {
                    mVideoView.start();
                    // 重新设置listener
                    setOnInfoListener();
                }
            }
        }
    };

    /**
     * 缓冲开始时显示加载提示，缓冲结束时隐藏
     */
    MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LogUtil.d(TAG, "onInfo " + what);
            // Buffering start shows the loading view and buffering end hides it. When the
            // controller is not showing, it is shown just long enough to raise the loading view
            // and then hidden again, which also sets the title area back to GONE.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // 由于此处是activity，不是VideoView,所以controller的状态需要自己控制
                boolean isShowing = mMediaController.isShowing();
                if (!isShowing) {
                    mMediaController.show();
                }
                mLlLoading.setVisibility(View.VISIBLE);
                mLlLoading.bringToFront();
                if (!isShowing) {
                    mMediaController.hide();
                }
            } else  if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)  {
                mLlLoading.setVisibility(View.INVISIBLE);
            }
            // return true代表消费事件，不会往下触发
            return true;
        }
    };

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.d(TAG, "onPrepared");
            // Once prepared, the title area and loading view are hidden. The info listener is
            // attached now because the MediaPlayer read by reflection belongs to the URI just
            // opened.
            mVgTitleArea.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.INVISIBLE);
            setOnInfoListener();
        }
    };

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(TAG, "onCompletion");
            // Finishing at the end of the video closes the player; onError returns true, so errors
            // do not reach this path.
            finish();
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mLlLoading.setVisibility(View.INVISIBLE);
            // errorType starts at -1, but every branch below sets it to 0 or 1.
            int errorMessageId = 0;
            int errorType      = -1; //0：结果提示后finish，1：询问外链播放器
            // Each failure is both logged and reported as a non-fatal exception, with the what and
            // extra codes in the message.
            Crashlytics.log(Log.ERROR, TAG, String.format(Locale.getDefault(), "Error playing video: what=%d extra=%d", what, extra));
            Crashlytics.logException(new Exception(String.format(Locale.getDefault(), "Error playing video: what=%d extra=%d", what, extra)));

            // Server death or an I/O extra counts as a network error; for example what=100 (server
            // died) takes this branch regardless of extra.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ||
                    extra == MediaPlayer.MEDIA_ERROR_IO) {
                // 网络连接错误类型
                errorMessageId = R.string.alert_video_network_error;
                errorType  = 0;
            } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                // 不支持播放的类型
                errorMessageId = R.string.alert_video_unsupported_error;
                errorType  = 0;
            } else {
                // 其他错误类型
                errorMessageId = R.string.alert_video_other_error;
                errorType  = 1;
            }

            // No dialog is shown once the activity is destroyed, since it would need a live
            // window.
            if (!isActivityDestroy()) {
                if (errorType == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(VideoActivity.this, R.style.Theme_Dialog)
                            .setMessage(getString(errorMessageId))
                            .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 提示内容，然后关闭
                                    VideoActivity.this.finish();
                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                } else {
                    // The listener paired with the cancel label finishes the activity; the one
                    // paired with ok opens an external player, which then finishes the activity as
                    // well.
                    DialogUtils.showChoiceDialog(VideoActivity.this, false, ""
                            , getString(R.string.alert_video_use_third_party)
                            , getString(R.string.cancel), getString(R.string.ok)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VideoActivity.this.finish();
                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chooseOtherPlayer(true);
                                }
                            }
                    );
                }
            }
            // Returning true tells MediaPlayer the error was handled, so the completion listener
            // is not invoked and VideoView shows no default error dialog.
            return true;
        }
    };

    /**
     * Reads VideoView's private mCurrentState by scanning its declared fields. It returns -1 when
     * no field of that name exists or reading it throws one of the caught exceptions.
     */
    private int getPlayState() {
        try {
            Field[] fields = VideoView.class.getDeclaredFields();
            for (Field field:fields) {
                // Every field is made accessible before its name is checked, because private
                // fields cannot be read otherwise.
                field.setAccessible(true);
                String fieldName = field.getName();

                if (fieldName.equals("mCurrentState")) {
                    return field.getInt(mVideoView);
                }
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Finds VideoView's private mMediaPlayer and attaches mOnInfoListener to it. A null player, as
     * before a video is opened or after stopPlayback, is skipped. It must run again for each new
     * player, which is why it is called from onPrepared and after a call-driven resume.
     */
    private void setOnInfoListener() {
        try {
            Field[] fields = VideoView.class.getDeclaredFields();

            for (Field field:fields) {
                field.setAccessible(true);
                String fieldName = field.getName();

                if (fieldName.equals("mMediaPlayer")) {
                    MediaPlayer mediaPlayer = (MediaPlayer) field.get(mVideoView);
                    LogUtil.d(TAG, "setOnInfoListener " + mediaPlayer);
                    if (mediaPlayer != null)
                        mediaPlayer.setOnInfoListener(mOnInfoListener);
                    break;
                }
            }
        } catch (IllegalAccessException  e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();
        // Cleared before stopping so that a call ending while in the background does not restart
        // playback.
        mIsForeground = false;
        // Playback is fully stopped rather than paused, so the position is not kept when the
        // activity leaves the foreground.
        mVideoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
        mIsForeground = true;
        // The title and loading views are shown again until onPrepared hides them, and playback
        // restarts from position zero.
        mVgTitleArea.setVisibility(View.VISIBLE);
        mLlLoading.setVisibility(View.VISIBLE);
        startPlay(0);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        mVideoView.stopPlayback();
        // Clears the controller's activity reference, so a late show or hide no longer touches
        // this activity's title area.
        mMediaController.destroy();
        if (telManager!=null)
            telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * A downloaded file takes priority over mPlayUrl; in that case the quality switch is hidden
     * because only the local file is played.
     */
    private void startPlay(int position) {
        mLlLoading.setVisibility(View.VISIBLE);
        if (mVideoDlndInfo!=null && VideoDlndManager.getInstance().isVideoFileExists(mVideoDlndInfo)) {
            mVgSwitch.setVisibility(View.INVISIBLE);
            mVideoView.setVideoURI(Uri.parse(VideoDlndManager.getInstance().getVideoFilePath(mVideoDlndInfo)));
        } else {
            mVideoView.setVideoURI(Uri.parse(mPlayUrl));
        }
        // seekTo right after start on a fresh URI works because VideoView keeps a seek requested
        // before preparation and applies it once prepared; a position of 0 starts from the
        // beginning.
        mVideoView.start();
        mVideoView.seekTo(position);
    }

    /**
     * 外部播放器播放
     * @param checkFinish 是否在调用之后关闭页面
     */
    private boolean chooseOtherPlayer(boolean checkFinish) {

        // The source follows the same priority as startPlay: the downloaded file first, else
        // mPlayUrl.
        String url = (mVideoDlndInfo!=null&&VideoDlndManager.getInstance().isVideoFileExists(mVideoDlndInfo)) ? VideoDlndManager.getInstance().getVideoFilePath(mVideoDlndInfo) : mPlayUrl;
        if(!url.startsWith("http")){
            url="file://"+url;
        }
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // The MIME type is always video/mp4, whatever the file.
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // With checkFinish set, the activity finishes whether or not the launch succeeded.
            if (checkFinish) {
                VideoActivity.this.finish();
            }
        }
    }

    /**
     * Keeps the title area in step with the controller: visible when the controls show and GONE
     * when they hide.
     */
    class MYMediaController extends MediaController{

        private VideoActivity activity;

        public MYMediaController(Context context) {
            super(context);
            // A context other than VideoActivity leaves activity null, and show and hide then
            // affect only the controls.
            activity = context instanceof VideoActivity ? (VideoActivity)context : null;
        }

        @Override
        public void show() {
            super.show();
            if (activity != null)
                activity.mVgTitleArea.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            super.hide();
            if (activity != null) {
                activity.mVgTitleArea.setVisibility(View.GONE);
            }
        }

        void destroy() {
            this.activity = null;
        }
    }

    /**
     * Builds a new, stateless processor on each call, chosen from the extras read in onCreate:
     * VideoInfo first, then download info, else the default.
     */
    @NonNull
    private PreProcessor getProcessor() {
        if (videoInfo != null) {
            return new VideoInfoProcessor();
        } else if (mVideoDlndInfo!=null) {
            return new VideoDownInfoProcessor();
        }
        return new DefaultProcessor();
    }

    /**
     * process configures the title bar once from onCreate; showShare runs when the share button is
     * pressed; share runs when a share target is picked in ViewShare.
     */
    interface PreProcessor{
        void process();
        void share(int type, Object param);
        void showShare();
    }

    /**
     * Used when only a URL was given; it hides the switch, title, share button and dividers, so
     * its showShare never has to open anything.
     */
    private class DefaultProcessor implements PreProcessor {

        @Override
        public void process() {
            mVgSwitch.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mVgShare.setVisibility(View.GONE);
            divideLeft.setVisibility(View.GONE);
            divideMore.setVisibility(View.GONE);
            divideRight.setVisibility(View.GONE);
        }

        @Override
        public void share(int type, Object param) {
            String title  = "";
            String desc   = "";
            String url    = "";
            String newsId = "-1";

            // A null param means share from the download info's own title, subtitle and news URL,
            // with newsId left at "-1"; otherwise param must be a NewsInfo.
            if(param == null) {
                title = mVideoDlndInfo.getTitle();
                desc  = mVideoDlndInfo.getSubTitle();
                url   = mVideoDlndInfo.getNewsUrl();
            } else {
                NewsInfo info = (NewsInfo) param;
                title  = info.getTitle();
                desc   = info.getSubTitle();
                url    = info.getNewsUrl();
                newsId = info.getNewsId();
            }

            if(type == ViewShare.SHARE_BUTTON_WEIBO) {
                // Weibo shares get a fixed bracketed prefix in front of the title.
                title = "【天谕】 " + title;
            }
            mViewShare.shareWebpage(VideoActivity.this, type, title, desc, url, newsId, ShareTypeInfo.TYPE_VIDEO, mBitmapVideo);
        }

        @Override
        public void showShare() {
        }
    }

    /**
     * Configures the bar for an episode described by VideoInfo: no quality switch or download, and
     * a title and share button when the info is present.
     */
    private class VideoInfoProcessor implements PreProcessor {

        @Override
        public void process() {
            mVgSwitch.setVisibility(View.GONE);
            divideLeft.setVisibility(View.GONE);
            mVgDownload.setVisibility(View.GONE);

            if (videoInfo == null) {
                mTvTitle.setVisibility(View.INVISIBLE);
                mVgShare.setVisibility(View.GONE);
                divideRight.setVisibility(View.GONE);
                divideMore.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(videoInfo.getVideoName());

                mVgShare.setVisibility(View.VISIBLE);
                divideRight.setVisibility(View.GONE);
                divideMore.setVisibility(View.VISIBLE);

                // 获取图片

                if (!StringUtil.isBlank(videoInfo.getThumbnail())) {
                    // The thumbnail loads asynchronously; mBitmapVideo is set only on success and
                    // is otherwise left as it was.
                    GlideImageLoader.getInstance().getBitmap(videoInfo.getThumbnail(), new GlideImageLoader.BitmapGetListener() {
                        @Override
                        public void onGetOK(Bitmap bitmap) {
                            mBitmapVideo = bitmap;
                        }

                        @Override
                        public void onGetFail() {
                        }
                    });
                }
            }
        }

        @Override
        public void share(int type, Object param) {
            // Sharing needs a non-empty source URL, which is passed both as the link and as the id
            // argument.
            if(videoInfo != null && !TextUtils.isEmpty(videoInfo.getSrc())) {
                String videoUrl = videoInfo.getSrc();
                String title = "《天谕》动画【" + videoInfo.getVideoName() + "】";

                switch (type) {
                    case ViewShare.SHARE_BUTTON_WEIBO:
                        // Weibo puts all the text in the description with an empty title, Moments
                        // puts it in the title with an empty description, and other targets get a
                        // title plus a fixed description.
                        String descZone1 = "【天谕】  《天谕》动画" + videoInfo.getShortName() + "【" + videoInfo.getVideoName() + "】已更新 追《天谕》，就来天谕网游助手！";
                        mViewShare.shareWebpage(VideoActivity.this, type, "", descZone1, videoUrl, videoInfo.getSrc(), ShareTypeInfo.TYPE_VIDEO, mBitmapVideo);
                        break;

                    case ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE:
                        String descZone2 = "《天谕》动画" + videoInfo.getShortName() + "【" + videoInfo.getVideoName() + "】";
                        mViewShare.shareWebpage(VideoActivity.this, type, descZone2, "", videoUrl, videoInfo.getSrc(), ShareTypeInfo.TYPE_VIDEO, mBitmapVideo);
                        break;

                    default:
                        mViewShare.shareWebpage(VideoActivity.this, type, title, "追《天谕》，就来天谕网游助手！", videoUrl, videoInfo.getSrc(), ShareTypeInfo.TYPE_VIDEO, mBitmapVideo);
                        break;
                }
            }
        }

        @Override
        public void showShare() {
            // The share panel opens only when there is a source to share; show is passed null.
            if(videoInfo != null && !TextUtils.isEmpty(videoInfo.getSrc())) {
                mViewShare.show(null);
            }
        }
    }

    /**
     * Configures the bar from download info. It allows quality switching only for a
     * not-yet-downloaded URL with both variants, and allows sharing when a news URL or news id
     * exists.
     */
    private class VideoDownInfoProcessor implements PreProcessor {

        @Override
        public void process() {
            if(mVideoDlndInfo!=null && !VideoDlndManager.getInstance().isVideoFileExists(mVideoDlndInfo)) {
                // The label shows the target quality: a high-quality URL offers "switch to low",
                // and anything else offers "switch to high".
                if (isMultiChoiceVideo(mPlayUrl)) {
                    mVgSwitch.setVisibility(View.VISIBLE);
                    divideLeft.setVisibility(View.VISIBLE);
                    if (isHighQualityVideo(mPlayUrl)) {
                        mTvSwitch.setText(getString(R.string.tips_video_switch_to_low));
                    } else {
                        mTvSwitch.setText(getString(R.string.tips_video_switch_to_high));
                    }
                    mVgSwitch.setOnClickListener(mOnSwitchClick);

                } else {
                    // The divider stays visible in both fallback branches while the switch is only
                    // made invisible, so the bar keeps its spacing.
                    divideLeft.setVisibility(View.VISIBLE);
                    mVgSwitch.setVisibility(View.INVISIBLE);
                }
            } else {
                divideLeft.setVisibility(View.VISIBLE);
                mVgSwitch.setVisibility(View.INVISIBLE);
            }

            if (mVideoDlndInfo!=null) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(mVideoDlndInfo.getTitle());

            } else {
                mTvTitle.setVisibility(View.INVISIBLE);
            }

            // Either a news URL or a news id is enough to share: a URL is shared directly, and an
            // id is first resolved by GetNewsInfoAsyncTask.
            if (mVideoDlndInfo!=null && (!StringUtil.isBlank(mVideoDlndInfo.getNewsUrl()) || !StringUtil.isBlank(mVideoDlndInfo.getNewsId()) )) {
                mVgShare.setVisibility(View.VISIBLE);
                divideMore.setVisibility(View.VISIBLE);
            } else {
                mVgShare.setVisibility(View.GONE);
                divideMore.setVisibility(View.GONE);
            }

            // 获取图片
            if (mVideoDlndInfo!=null && !StringUtil.isBlank(mVideoDlndInfo.getImgUrl())) {
                GlideImageLoader.getInstance().getBitmap(mVideoDlndInfo.getImgUrl(), new GlideImageLoader.BitmapGetListener() {
                    @Override
                    public void onGetOK(Bitmap bitmap) {
                        mBitmapVideo = bitmap;
                    }

                    @Override
                    public void onGetFail() {
                    }
                });
            }
        }

        @Override
        public void share(int type, Object param) {
            // Same field mapping as DefaultProcessor: a null param reads the download info, and a
            // NewsInfo param supplies all four values, including its real news id.
            String title  = "";
            String desc   = "";
            String url    = "";
            String newsId = "-1";

            if(param == null) {
                title  = mVideoDlndInfo.getTitle();
                desc   = mVideoDlndInfo.getSubTitle();
                url    = mVideoDlndInfo.getNewsUrl();
            } else {
                NewsInfo info = (NewsInfo) param;
                title  = info.getTitle();
                desc   = info.getSubTitle();
                url    = info.getNewsUrl();
                newsId = info.getNewsId();
            }

            if(type == ViewShare.SHARE_BUTTON_WEIBO) {
                title = "【天谕】 " + title;
            }

            mViewShare.shareWebpage(VideoActivity.this, type, title, desc, url, newsId, ShareTypeInfo.TYPE_VIDEO, mBitmapVideo);
        }

        @Override
        public void showShare() {
            // A news URL opens the panel at once with a null param, after hiding the controls.
            // Otherwise a news id triggers a fetch whose result is passed to the panel. With
            // neither, nothing happens.
            if(!StringUtil.isBlank(mVideoDlndInfo.getNewsUrl())) {
                mMediaController.hide();
                mViewShare.show(null);
            } else if(!StringUtil.isBlank(mVideoDlndInfo.getNewsId())) {
                // Runs on the shared executor from SystemContext rather than the default AsyncTask
                // executor.
                new GetNewsInfoAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    }

    /**
     * 分享的时候，可能需要调用
     */
    private class GetNewsInfoAsyncTask extends AsyncTask<Void, Void, NewsInfo> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, on the UI thread both times.
         */
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = DialogUtils.showProgressDialog(VideoActivity.this, null, "正在获取...");
        }

        @Override
        protected NewsInfo doInBackground(Void... params) {
            // Looks up the news item by the download info's news id, with an empty second
            // argument; a null result is treated as a network failure below.
            return NewsInfoService.getInstance().getNewsInfoById(mVideoDlndInfo.getNewsId(), "");
        }

        @Override
        protected void onPostExecute(NewsInfo result) {
            mDialog.dismiss();
            if(result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else {
                // The fetched news item takes the download info's image URL before it is handed to
                // the share panel as its param.
                result.setImageUrl(mVideoDlndInfo.getImgUrl());
                mViewShare.show(result);
            }
        }
    }
}
