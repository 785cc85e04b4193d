/*
 * Plays a video from a URL in an overlay panel that has a title bar, a loading indicator and a
 * MediaController. showPanel stores the URL and calls startPlay. VideoView callbacks then hide the
 * loading view once the video is prepared, hide the panel when playback completes, and show an
 * alert on error. VideoView keeps its state and its MediaPlayer private, so reflection reads
 * mCurrentState for the phone-call listener, which pauses or stops playback during a call and
 * resumes it afterwards. Reflection also attaches a buffering listener to the MediaPlayer.
 * hidePanel clears mPlayUrl, and that makes any later restart do nothing.
 */
package com.netease.pangu.tysite.mediaplay;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.Locale;

public class ViewVideoPanel extends RelativeLayout {

	private static final String TAG = "ViewVideoPanel";
	
	private ViewGroup mVgTitleArea;
	private ViewShare mViewShare;
	private ViewGroup mVgDownload, mVgBack, mVgSwitch;
	private TextView mTvSwitch;
	private ViewGroup mVgShare, mVgMore;
	private TextView mTvTitle;

	private LinearLayout mLlLoading;
	private VideoView mVideoView;
	/**
	 * URL being played; it is null after hidePanel, and while it is empty startPlay returns
	 * without doing anything.
	 */
	private String mPlayUrl;
	/**
	 * Set from the image loader callback in showPanel once the user picture loads; a failed load
	 * leaves the previous value in place.
	 */
	private Bitmap mBitmapVideo;
	
	// Mirror the private playback states of VideoView.mCurrentState
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Chooses the alert in onError: a single OK button, or a choice dialog offering a third-party
	 * player.
	 */
	private static final int DIALOG_TYPE_OK = 0;
	private static final int DIALOG_TYPE_THIRD_PARTY = 1;
	/**
	 * Kept in a field so onInfo can query and toggle it; the VideoView receives this same
	 * instance, and its show and hide also toggle the title area.
	 */
	private final SubMediaController mediaController;

	public ViewVideoPanel(Context context) {
		this(context, null);
	}

	public ViewVideoPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ViewVideoPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with attachToRoot true adds the layout's children directly to this
		// RelativeLayout, so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_video_panel, this, true);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		
		mVgTitleArea = (ViewGroup)findViewById(R.id.vg_title_area);
		mViewShare = (ViewShare)findViewById(R.id.view_share);
		mVgDownload = (ViewGroup)findViewById(R.id.vg_download);
		mVgBack = (ViewGroup)findViewById(R.id.vg_back);
		mVgSwitch = (ViewGroup)findViewById(R.id.vg_switch);
		mTvSwitch = (TextView)findViewById(R.id.tv_switch);
		mVgShare = (ViewGroup)findViewById(R.id.vg_share);
		mVgMore = (ViewGroup)findViewById(R.id.vg_more);
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		
		// mOnClickListener has a case only for vg_back; clicks on download, share and more reach
		// it but match nothing.
		mVgDownload.setOnClickListener(mOnClickListener);
		mVgBack.setOnClickListener(mOnClickListener);
		mVgShare.setOnClickListener(mOnClickListener);
		mVgMore.setOnClickListener(mOnClickListener);
		
		mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
		mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
		mViewShare.resetNumColumns(5, 1);
		
		mediaController = new SubMediaController(context);
		mVideoView.setMediaController(mediaController);

		mVideoView.setOnPreparedListener(mOnPreparedListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnErrorListener(mOnErrorListener);
		
		// Registers for call-state changes at construction; onAttachedToWindow registers again,
		// and onDetachedFromWindow passes LISTEN_NONE.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDetachedFromWindow() {
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE unregisters the listener, so call changes no longer reach this panel once it
		// has left the window.
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDetachedFromWindow();
	}
	
	// Reads VideoView's private playback state via reflection
	private int getPlayState() {
		try {
			Field[] fields = VideoView.class.getDeclaredFields();
			for (Field field : fields) {
				// Accessibility is set on each field before the name check because VideoView's
				// fields are private.
				field.setAccessible(true);
				if (field.getName().equals("mCurrentState")) {
					return field.getInt(mVideoView);
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Reached when no field named mCurrentState exists or reading it throws; -1 equals
		// STATE_ERROR, so the call listener then takes no branch.
		return -1;
	}
	
	// Attaches the info listener to VideoView's private MediaPlayer via reflection
	private void setOnInfoListener() {
		try {
			Field[] fields = VideoView.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				if (field.getName().equals("mMediaPlayer")) {
					// The player is null until VideoView opens a URI, so this is called from
					// onPrepared and after resuming, when the player exists.
					MediaPlayer player = (MediaPlayer)field.get(mVideoView);
					LogUtil.d(TAG, "setOnInfoListener " + player);
					if (null != player) {
						player.setOnInfoListener(mOnInfoListener);
					}
					break;
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts from scratch. setVideoURI opens the new source, start requests playback, and seekTo
	 * moves to msec; every shown caller passes 0. The loading view stays visible until onPrepared
	 * or onError hides it.
	 */
	private void startPlay(int msec) {
		if (TextUtils.isEmpty(mPlayUrl)) {
			return;
		}
		mLlLoading.setVisibility(View.VISIBLE);
		mVideoView.setVideoURI(Uri.parse(mPlayUrl));
		mVideoView.start();
		mVideoView.seekTo(msec);
	}
	
	private String getString(int resid) {
		return getResources().getString(resid);
	}
	
	private void hidePanel() {
		setVisibility(View.GONE);
		// Clearing the URL makes a later startPlay return early, such as the one triggered when a
		// call ends.
		mPlayUrl = null;
	}
	
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Example: a call rings while the video is still preparing. stopPlayback leaves the
			// state IDLE, so when the call ends the IDLE branch restarts with startPlay(0). A call
			// during playback pauses instead, and the PAUSED branch resumes playback and
			// reattaches the info listener.
			int playstate = getPlayState();
			LogUtil.d(TAG, "on CallStateChange state=" + state + " playstate=" + playstate);
			if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
				if (playstate == STATE_PREPARING) {
					mVideoView.stopPlayback();
				} else if (playstate == STATE_PLAYING) {
					mVideoView.pause();
				}
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (playstate == STATE_IDLE) {
					startPlay(0);
				}
				if (playstate == STATE_PAUSED) {
					mVideoView.start();
					setOnInfoListener();
				}
			}
		}
	};
	
	MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtil.d(TAG, "onInfo " + what);
			// If the controller was hidden, it is shown, the loading view is made visible and
			// raised, and then the controller is hidden again, so it ends as it began. Its hide
			// also sets the title area to GONE.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				boolean shown = mediaController.isShowing();
				if (!shown) {
					mediaController.show();
				}
				mLlLoading.setVisibility(View.VISIBLE);
				mLlLoading.bringToFront();
				if (!shown) {
					mediaController.hide();
				}
			} else
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mLlLoading.setVisibility(View.INVISIBLE);
			}
			// Returning true reports the info event as handled.
			return true;
		}
	};

	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.d(TAG, "onPrepared");
			// The title area is hidden once the video is ready; the controller's show brings it
			// back.
			mVgTitleArea.setVisibility(View.GONE);
			mLlLoading.setVisibility(View.INVISIBLE);
			// The MediaPlayer now exists inside VideoView, so the buffering listener can be
			// attached.
			setOnInfoListener();
		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer arg0) {
			LogUtil.d(TAG, "onCompletion");
			// Hiding the panel also clears mPlayUrl, so a later idle call state will not restart
			// the video.
			hidePanel();
		}
	};
	
	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer arg0, int what, int extra) {
			mLlLoading.setVisibility(View.INVISIBLE);
			// Each error is reported twice, as a Crashlytics log line and as a non-fatal
			// exception, both carrying the same what and extra.
			Crashlytics.log(Log.ERROR, TAG, String.format(Locale.getDefault(), "Error playing video: what=%d extra=%d", what, extra));
			Crashlytics.logException(new Exception(String.format(Locale.getDefault(), "Error playing video: what=%d extra=%d", what, extra)));
            int alertTextId, alertDialogType;
		    // Example: what=MEDIA_ERROR_UNKNOWN with extra=MEDIA_ERROR_IO picks the network
		    // message. extra=MEDIA_ERROR_UNSUPPORTED picks the unsupported message. Any other
		    // pair, such as what=MEDIA_ERROR_UNKNOWN with extra=0, falls through to the
		    // third-party choice dialog.
		    if ((what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) ||
		    		(extra == MediaPlayer.MEDIA_ERROR_IO)) {
		    	alertTextId = R.string.alert_video_network_error;
		    	alertDialogType = DIALOG_TYPE_OK;
		    } else
		    if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
		    	alertTextId = R.string.alert_video_unsupported_error;
		    	alertDialogType = DIALOG_TYPE_OK;
		    } else
		    {
		    	alertTextId = R.string.alert_video_other_error;
		    	alertDialogType = DIALOG_TYPE_THIRD_PARTY;
		    }
		    
		    // No dialog is shown when the context reports it is finishing; the error still counts
		    // as handled.
		    if (ContextUtils.isFinishing(getContext())) {
				return true;
			}
		    
            switch (alertDialogType) {
            case DIALOG_TYPE_OK: {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.Theme_Dialog)
                        .setMessage(getString(alertTextId))
                        .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	
                            }
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
				break;
            }
			case DIALOG_TYPE_THIRD_PARTY: {
				// Of the two listeners, the first hides the panel and the second does nothing.
				DialogUtils.showChoiceDialog(getContext(), false,
						"",
						getString(R.string.alert_video_use_third_party),
						getString(R.string.cancel),
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								hidePanel();
							}
						},
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						});
				break;
			}
			}
			// Returning true marks the error handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	/**
	 * An empty URL only hides the panel. Otherwise a non-blank user picture is fetched in the
	 * background, and playback starts at once without waiting for it.
	 */
	public void showPanel(final String userPic, String playUrl) {
		if (TextUtils.isEmpty(playUrl)) {
			setVisibility(GONE);
			return;
		}
		mPlayUrl = playUrl;
		
		if (!StringUtil.isBlank(userPic)) {
			GlideImageLoader.getInstance().getBitmap(userPic, new GlideImageLoader.BitmapGetListener() {
				
				@Override
				public void onGetOK(Bitmap bitmap) {
					mBitmapVideo = bitmap;
				}
				
				@Override
				public void onGetFail() {
					
				}
			});
		}
		
		setVisibility(View.VISIBLE);
		startPlay(0);
	}
	
	// Shows the title area together with the playback controls
	private class SubMediaController extends MediaController {

		public SubMediaController(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public SubMediaController(Context context, boolean useFastForward) {
			super(context, useFastForward);
		}

		public SubMediaController(Context context) {
			super(context);
		}
		
		/**
		 * Showing the controls also reveals the title bar, and hide below removes it, so the two
		 * stay in step.
		 */
		@Override
		public void show() {
			super.show();
			mVgTitleArea.setVisibility(VISIBLE);
		}
		
		@Override
		public void hide() {
			super.hide();
			mVgTitleArea.setVisibility(GONE);
		}
	}

	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vg_back:
				hidePanel();
				break;
				
			}
		}	
	};
	
}
