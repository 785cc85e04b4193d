/*
 * Plays a fixed remote video in a VideoView. A loading overlay shows while the video prepares or
 * buffers, and playback errors are logged and shown in a dialog. Leaving through the back icon,
 * the back key or the end of the video opens the event web page. Playback stops in onPause and
 * restarts from 0 in onResume, so returning to the screen always replays the video from the start.
 */
package com.netease.pangu.tysite.yecha;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.web.ToolboxWebActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

public class YechaVideoActivity extends BaseActivity {
    private static final String VIDEO_URL = "http://media.example/app/meet/20161206yc.mp4";

    private VideoView mVideoView;
    private LinearLayout mLlLoading;
    private MediaController mMediaController;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yecha_video);

        mVideoView = (VideoView) findViewById(R.id.videoView);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        // Kept in a field because onInfo toggles the controller while it raises the loading
        // overlay.
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);

        // 视频播放器事件监听
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        // 返回键返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon, the back key and video completion all finish the activity and
                // then open the event web page. Only the error dialog's OK button closes without
                // it.
                finish();
                showYechaWebview();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 手动返回处理
        super.onBackPressed();
        showYechaWebview();
    }

    MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // When buffering starts, the controller is shown while the overlay is made visible and
            // brought to the front. The controller is then hidden again if it was hidden before,
            // so its visibility ends as it started.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // 开始缓冲
                boolean isVisible = mMediaController.isShowing();
                if (!isVisible) {
                    mMediaController.show();
                }

                mLlLoading.setVisibility(View.VISIBLE);
                mLlLoading.bringToFront();

                if (!isVisible) {
                    mMediaController.hide();
                }

            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { // 缓冲结束
                mLlLoading.setVisibility(View.INVISIBLE);
            }

            // Returning true marks every info event as handled.
            return true;
        }
    };

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mLlLoading.setVisibility(View.INVISIBLE);
            // Attached on every prepare, so each restart from onResume gets the buffering listener
            // again.
            setOnInfoListener();
        }
    };

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();
            showYechaWebview();
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mLlLoading.setVisibility(View.INVISIBLE);

            Crashlytics.logException(new Exception(
                    String.format(Locale.getDefault(), "Error playing video: what=%d extra=%d", what, extra)));

            int messageRes = R.string.alert_video_other_error;
            // A dead media server or an IO extra selects the network message, an unsupported extra
            // selects the unsupported message, and anything else gets the generic one. For
            // example, any what with extra MEDIA_ERROR_IO picks the network message.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                    || extra == MediaPlayer.MEDIA_ERROR_IO) {
                messageRes = R.string.alert_video_network_error;
            } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                messageRes = R.string.alert_video_unsupported_error;
            }

            // The dialog is skipped once the activity is destroyed; the overlay is still hidden
            // and the error still logged.
            if(!isActivityDestroy()) {
                AlertDialog alertDialog = new AlertDialog.Builder(YechaVideoActivity.this, R.style.Theme_Dialog)
                        .setMessage(getString(messageRes))
                        .setPositiveButton(
                                getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }

            // Returning true tells MediaPlayer the error was handled, so OnCompletionListener is
            // not called and an error does not open the web page.
            return true;
        }
    };


    private void setOnInfoListener() {
        //通过反射给VideoView内部的MediaPlayer设置OnInfoListener
        try {
            // Scans VideoView's declared fields for the one named mMediaPlayer. If no such field
            // exists, the loop ends without attaching anything, and access failures are only
            // printed.
            Field[] fields = VideoView.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getName().equals("mMediaPlayer")) {
                    MediaPlayer mp = (MediaPlayer) field.get(mVideoView);
                    if (mp != null) {
                        mp.setOnInfoListener(mOnInfoListener);
                    }
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //各种界面pause/resume处理
    @Override
    protected void onPause() {
        super.onPause();

        // Together with startPlay(0) in onResume, this makes a return to the screen replay from
        // the beginning.
        mVideoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mLlLoading.setVisibility(View.VISIBLE);
        startPlay(0);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base class tears the activity down.
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    // --------------------- 视频播放器基础处理 ------------------------

    private void startPlay(int msec) {
        mLlLoading.setVisibility(View.VISIBLE);
        // Setting the URI again on each call makes playback start over. seekTo runs after start,
        // and with msec 0 from onResume it keeps the start position.
        mVideoView.setVideoURI(Uri.parse(VIDEO_URL));
        mVideoView.start();

        mVideoView.seekTo(msec);
    }

    // 打开野查活动网页
    private void showYechaWebview() {
        ToolboxWebActivity.show(this, "https://events.example/app/lbsgift/",
                getString(R.string.yecha_title), true,
                Arrays.asList(ToolboxInfo.ACTION_REFRESH, ToolboxInfo.ACTION_SHARE), false);
    }
}
