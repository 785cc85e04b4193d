/*
 * A row in a music list that puts its own layout inside itself, shows one track's index, name,
 * artist, position and duration, and swaps icons to show playback and download states. Callers
 * call initMusicItem first, which also puts the playback icons in the stopped state. After that,
 * the setState and setDownloadState methods drive the row. The playback states share one buffering
 * icon and one rotate animation: only buffering starts the spin, and the other three states cancel
 * it and hide the icon. Click listeners and tags go on the play and download areas.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.toolbox.model.MusicInfo;
import com.netease.pangu.tysite.utils.StringUtil;

public class ViewMusicboxItem extends LinearLayout {
	
	private Context mCtx;
	
	private TextView 		mTvIndex;
	private TextView		mTvMusicname;
	private TextView		mTvArtist;
	private TextView		mTvPosition;
	private TextView		mTvDuration;
	private ImageView		mPlayingIcon;      //正在播放标记
	private RelativeLayout	mRlPlayArea;
	private ImageView 		mIconPlay;			//播放区域的三个图标
	private ImageView		mIconPause;
	private ImageView 		mIconBuffering;
	
	private RelativeLayout 	mRlDownloadArea;
	private ProgressBar		mPbDownload;		//下载区域的三个图标/进度条
	private ImageView		mIconDownload;
	private ImageView		mIconDownloadStop;
	private ImageView		mIconDownloadOK;
	
	/**
	 * Stays null until the first buffering state, then is kept and reused for every later start;
	 * stopBufferAnimation checks it for null.
	 */
	private RotateAnimation	mRotateAnimation;
	
	
	public ViewMusicboxItem(Context context) {
		super(context);
		mCtx = context;
		init();
	}
	
	public ViewMusicboxItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	/**
	 * The tag is stored on the play area itself, so the listener gets that area as its View and
	 * can read the tag back with getTag.
	 */
	public void setOnPlayClickListener(OnClickListener listener, Object tag) {
		mRlPlayArea.setOnClickListener(listener);
		mRlPlayArea.setTag(tag);
	}

	public void setOnDownloadClickListener(OnClickListener listener, Object tag) {
		mRlDownloadArea.setOnClickListener(listener);
		mRlDownloadArea.setTag(tag);
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.setting_item_selected);
		// With this row as root and attach set to true, the layout's children are added into this
		// row and the returned view is this row, so the lookups below search it.
		View view = LayoutInflater.from(mCtx).inflate(R.layout.view_music_item, this, true);
		mTvIndex = (TextView) view.findViewById(R.id.tv_music_index);
		mTvMusicname = (TextView) view.findViewById(R.id.tv_musicname);
		mTvArtist = (TextView) view.findViewById(R.id.tv_artist);
		mTvPosition = (TextView) view.findViewById(R.id.tv_position);
		mTvDuration = (TextView) view.findViewById(R.id.tv_duration);
		
		mPlayingIcon = (ImageView) view.findViewById(R.id.iv_playing_icon);
		mRlPlayArea = (RelativeLayout) view.findViewById(R.id.rl_play_area);
		mIconPlay = (ImageView) view.findViewById(R.id.iv_icon_play);
		mIconPause = (ImageView) view.findViewById(R.id.iv_icon_pause);
		mIconBuffering = (ImageView) view.findViewById(R.id.iv_icon_buffering);
		
		mRlDownloadArea = (RelativeLayout) view.findViewById(R.id.rl_download_area);
		mPbDownload = (ProgressBar) view.findViewById(R.id.pb_download);
		mIconDownload = (ImageView) view.findViewById(R.id.iv_icon_download);
		mIconDownloadStop = (ImageView) view.findViewById(R.id.iv_icon_download_stop);
		mIconDownloadOK = (ImageView) view.findViewById(R.id.iv_icon_download_ok);
	}

	public void initMusicItem(int num, MusicInfo info) {
		// Joining with an empty string turns the number into its text, e.g. 3 becomes "3"; an int
		// passed straight to setText would be read as a resource id.
		mTvIndex.setText(""+num);
		mTvMusicname.setText(info.chineseName+"-"+info.englishName);
		mTvArtist.setText(info.artist);
		mTvPosition.setText(info.position);
		mTvDuration.setText(info.duration);
		// A blank artist is GONE, not INVISIBLE, so it gives up its space. The else branch shows
		// the view again when a row that hid it before gets a track with an artist.
		if (StringUtil.isBlank(info.artist)) {
			mTvArtist.setVisibility(View.GONE);
		} else {
			mTvArtist.setVisibility(View.VISIBLE);
		}

		/**以未播放状态显示ui*/
		setStateStop();
	}

	/**播放UI***************************************************************************************************/
	
	
	/**正在播放*/
	public void setStatePlaying() {
		mPlayingIcon.setVisibility(View.VISIBLE);
		mIconPlay.setVisibility(View.INVISIBLE);
		mIconPause.setVisibility(View.VISIBLE);
		// The index is hidden whenever the playing marker shows; only the stopped state shows the
		// index.
		mTvIndex.setVisibility(View.INVISIBLE);
		stopBufferAnimation();
	}
	
	/**正在缓冲*/
	public void setStateBuffering() {
		mPlayingIcon.setVisibility(View.VISIBLE);
		mIconPlay.setVisibility(View.INVISIBLE);
		// Play and pause are both hidden so that the spinning buffering icon is alone in the play
		// area.
		mIconPause.setVisibility(View.INVISIBLE);
		mTvIndex.setVisibility(View.INVISIBLE);
		
		startBufferAnimation();
	}
	
	/**未播放*/
	public void setStateStop() {
		mPlayingIcon.setVisibility(View.INVISIBLE);
		mIconPlay.setVisibility(View.VISIBLE);
		mIconPause.setVisibility(View.INVISIBLE);
		mTvIndex.setVisibility(View.VISIBLE);
		
		stopBufferAnimation();
	}

	/**暂停*/
	public void setStatePause() {
		mPlayingIcon.setVisibility(View.VISIBLE);
		mIconPlay.setVisibility(View.VISIBLE);
		mIconPause.setVisibility(View.INVISIBLE);
		mTvIndex.setVisibility(View.INVISIBLE);
		
		stopBufferAnimation();
	}
	
	
	/**下载UI***************************************************************************************************/
	/**未下载*/
	public void setDownloadStateUndownload() {
		// Each download state sets all three icons and the progress bar, so the result does not
		// depend on the state before.
		mIconDownload.setVisibility(View.VISIBLE);
		mIconDownloadStop.setVisibility(View.GONE);
		mIconDownloadOK.setVisibility(View.GONE);
		mPbDownload.setVisibility(View.GONE);
	}
	
	/**正在下载*/
	public void setDownloadStateDownloading() {
		mIconDownload.setVisibility(View.GONE);
		mIconDownloadStop.setVisibility(View.VISIBLE);
		mIconDownloadOK.setVisibility(View.GONE);
		mPbDownload.setVisibility(View.VISIBLE);
	}
	
	/**下载完成*/
	public void setDownloadStateDownloadOK() {
		mIconDownload.setVisibility(View.GONE);
		mIconDownloadStop.setVisibility(View.GONE);
		mIconDownloadOK.setVisibility(View.VISIBLE);
		mPbDownload.setVisibility(View.GONE);
	}
	
	/**下载进度*/
	public void setDownloadStateProgress(int value) {
		// Only moves the bar; it stays hidden unless setDownloadStateDownloading was called.
		mPbDownload.setProgress(value);
	}
	
	
	
	//缓冲动画
	private void startBufferAnimation() {
		// The drawable is set again on each start because stopBufferAnimation clears it to null.
		mIconBuffering.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.musicbox_icon_buffering));
		mIconBuffering.setVisibility(View.VISIBLE);
		if (mRotateAnimation == null) {
			// A pivot at 0.5 of the icon's own width and height spins it about its centre, one
			// full turn every 1500 ms at constant speed, repeated without end.
			mRotateAnimation = new RotateAnimation(0f, 360f, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setFillAfter(false);
			mRotateAnimation.setDuration(1500);
		}
		mIconBuffering.startAnimation(mRotateAnimation);
	}
	
	private void stopBufferAnimation() {
		// Cancels only an animation that has not ended; the icon is hidden and its image cleared
		// in every case.
		if (mRotateAnimation != null && !mRotateAnimation.hasEnded()) {
			mRotateAnimation.cancel();
		}
		mIconBuffering.setVisibility(View.GONE);
		mIconBuffering.setImageDrawable(null);
	}
	
	
}
