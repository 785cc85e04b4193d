/*
 * Shows one album of the music box as a list whose row 0 is a banner image, row 1 is a play-all
 * bar, and each later row is a track from the slice passed to init. A track's album index (row
 * minus two) plus mStartIndex gives its global id, the same number as MusicInfo.id and the index
 * MusicPlayManager uses, so rows can be matched to play and download events. Play-state events go
 * through a Handler and refresh the whole adapter, while download events update only the matching
 * visible row. init must run before the view is used, and destroy undoes the two listener
 * registrations that init makes.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.mediaplay.MusicDlndManager;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.toolbox.MusicBoxActivity;
import com.netease.pangu.tysite.toolbox.model.MusicInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐专辑
 * 
 */
public class ViewMusicAlbum extends RelativeLayout {

	// 当前专辑下的音乐列表
	private List<MusicInfo> mListMusics = new ArrayList<MusicInfo>();

	private ListView mListView;
	/**
	 * Banner row built in code rather than inflated, so its height can be set from the drawable's
	 * aspect ratio.
	 */
	private ImageView mIvBanner;
	private RelativeLayout mRlPlayall;
	/**
	 * Copy of the play-all bar laid over the list; it is shown only once the banner row has
	 * scrolled away.
	 */
	private RelativeLayout mRlPlayallHead;
	private ListViewAdapter mAdapter;
	
	// 当前专辑的index
	private int mAlbumIndex;
	// 起始音乐index
	private int mStartIndex;
	// 仅初始化一次，判断是否初始化
	private boolean mIsInited;

	/**
	 * Stops whatever is playing, then plays the album's first track (album index 0).
	 */
	View.OnClickListener mOnPlayAreaClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicPlayManager.getInstance().stopMusic();
			handleMusicPlay(0);

		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// firstVisibleItem reaches 1 once the banner row has scrolled fully off, so from then
			// on the floating bar keeps a play-all control on screen.
			if (firstVisibleItem >= 1) {
				mRlPlayallHead.setVisibility(View.VISIBLE);
			} else {
				mRlPlayallHead.setVisibility(View.INVISIBLE);
			}

		}
	};

	private View.OnClickListener mOnPlayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is read as the track's index within this album; the adapter passes that
			// index along with this listener.
			int pos = (Integer) v.getTag();
			handleMusicPlay(pos);

		}

	};

	private View.OnClickListener mOnDownloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			final MusicInfo mi = mListMusics.get(pos);

			// On a mobile connection a confirm dialog comes first: the positive button, labelled
			// cancel, has no action, and only the negative "go on" button starts the download.
			if (HttpUpDownUtil.getNetWorkType(mCtx) == HttpUpDownUtil.NET_MOBILE) {
				AlertDialog dialog = new AlertDialog.Builder(mCtx, R.style.Theme_Dialog)
						.setTitle(mCtx.getString(R.string.friendly_tips))
						.setMessage(
								mCtx.getString(R.string.alert_music_dlnd_network_type))
						.setPositiveButton(mCtx.getString(R.string.cancel), null)
						.setNegativeButton(
								mCtx.getString(R.string.go_on_download),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										downloadMusicFile(mi);

									}
								}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
				// Reached only when the connection is not mobile; with no usable network, a toast
				// is shown and nothing starts.
				ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				downloadMusicFile(mi);
			}

		}

	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	private MusicDlndManager.DlndStateListener mOnDlndStateListener = new MusicDlndManager.DlndStateListener() {

		@Override
		public void onStart(MusicInfo mi) {
			// 如果不属于当前Adapter，则忽略
			if (mi.id < mStartIndex || mi.id > mStartIndex + mListMusics.size())
				return;

			// Row position is the global id minus mStartIndex plus the two header rows; for
			// example, mStartIndex 15 and id 17 give album index 2 and row 4.
			int pos = mi.id - mStartIndex + 2;

			if (mListView.getFirstVisiblePosition() <= pos) {
				// Child views cover only the visible rows, so the child index is the row minus the
				// first visible row. A row below the screen gives a null child and is skipped;
				// getView restores its state when it scrolls in.
				int i = pos - mListView.getFirstVisiblePosition();
				ViewMusicboxItem item = (ViewMusicboxItem) mListView.getChildAt(i);

				if (item != null) {
					item.setDownloadStateProgress(0);
					item.setDownloadStateDownloading();
				}
			}

		}

		@Override
		public void onProgressChange(MusicInfo mi, int percent) {
			// 如果不属于当前Adapter，则忽略
			if (mi.id < mStartIndex || mi.id > mStartIndex + mListMusics.size())
				return;

			int pos = mi.id - mStartIndex + 2;

			if (mListView.getFirstVisiblePosition() <= pos) {
				int i = pos - mListView.getFirstVisiblePosition();
				ViewMusicboxItem item = (ViewMusicboxItem) mListView.getChildAt(i);

				if (item != null)
					item.setDownloadStateProgress(percent);
			}

		}

		@Override
		public void onEnd(MusicInfo mi, boolean isSuccess) {
			// 如果不属于当前Adapter，则忽略
			if (mi.id < mStartIndex || mi.id >= mStartIndex + mListMusics.size())
				return;

			// The success dialog is shown whether or not the row is on screen.
			if (isSuccess)
				showDownloadOKDialog(mi);

			int pos = mi.id - mStartIndex + 2;

			if (mListView.getFirstVisiblePosition() <= pos) {
				int i = pos - mListView.getFirstVisiblePosition();
				ViewMusicboxItem item = (ViewMusicboxItem) mListView.getChildAt(i);

				if (item != null) {
					if (isSuccess)
						item.setDownloadStateDownloadOK();
					else
						item.setDownloadStateUndownload();
				}
			}

		}

	};

	private MusicPlayManager.PlayStateListener mPlayStateListener = new MusicPlayManager.PlayStateListener() {

		@Override
		public void onPlayStateChangeListener(int type, int index) {
			// Forwarding through the Handler runs the refresh on the looper the Handler was
			// created on, not on whichever thread calls this listener.
			Message m = new Message();
			m.arg1 = type;
			m.arg2 = index;
			mHandlePlayStateChange.sendMessage(m);

		}
	};

	private Handler mHandlePlayStateChange = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Type and index are not read here. Any state change redraws the visible rows, and
			// getView reads the current index and state from MusicPlayManager again.
			mAdapter.notifyDataSetChanged();
		}

	};

	private Context mCtx;

	public ViewMusicAlbum(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.mCtx = ctx;

	}

	public ViewMusicAlbum(Context ctx) {
		super(ctx);
		this.mCtx = ctx;
	}

	/**
	 * Builds the views and registers with both managers only once. Later calls return at once and
	 * ignore their arguments, so the album cannot be switched after the first call.
	 */
	public void init(int albumIndex, int startIndex, List<MusicInfo> list) {
		if (mIsInited)
			return;

		MusicPlayManager.getInstance().addPlayStateListener(mPlayStateListener);
		MusicDlndManager.getInstance().addDlndStateListener(
				mOnDlndStateListener);

		LayoutInflater.from(mCtx).inflate(R.layout.view_music_album, this, true);

		mRlPlayallHead = (RelativeLayout) findViewById(R.id.rl_view_music_playall);
		mListView = (ListView) findViewById(R.id.lv_musics);

		mIvBanner = new ImageView(mCtx);
		mIvBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.musicbox_album_0, options);
		// Keeps the banner's aspect ratio at full screen width, decoding bounds only. For example,
		// a 720x400 image on a 1080-pixel-wide screen gives 400/720*1080 = 600 pixels. Album 0's
		// drawable sets the height for every album.
		lp.height = (int) ((options.outHeight + 0.0) / options.outWidth * SystemContext.getInstance()
						.getSystemMetric().widthPixels);

		mIvBanner.setLayoutParams(lp);

		mRlPlayall = (RelativeLayout) LayoutInflater.from(mCtx).inflate(
				R.layout.view_music_playall, null);

		((ViewGroup) mRlPlayallHead.findViewById(R.id.rl_play_area)).setOnClickListener(mOnPlayAreaClick);
		((ViewGroup) mRlPlayall.findViewById(R.id.rl_play_area)).setOnClickListener(mOnPlayAreaClick);

		// The adapter must exist before initMusicAlbum runs, because that method calls
		// notifyDataSetChanged on it.
		mAdapter = new ListViewAdapter();
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);

		// Raised above the list so the floating bar draws over it; it starts hidden because row 1
		// is visible at first.
		mRlPlayallHead.bringToFront();
		mRlPlayallHead.setVisibility(View.INVISIBLE);
		mRlPlayallHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicPlayManager.getInstance().stopMusic();
				handleMusicPlay(0);
			}
		});

		mListView.setOnScrollListener(mOnScrollListener);

		// 初始化数据
		initMusicAlbum(albumIndex, startIndex, list);

		mIsInited = true;
	}

	public boolean isInited() {
		return mIsInited;
	}

	/**
	 * Resolves the banner by name: "musicbox_album_" followed by the album index, so album 2 uses
	 * the drawable musicbox_album_2.
	 */
	private void initMusicAlbum(int albumIndex, int startIndex,
			List<MusicInfo> list) {
		this.mAlbumIndex = albumIndex;
		this.mStartIndex = startIndex;
		// The list is kept as given, and ViewMusicBox passes a subList view of its full track
		// list.
		this.mListMusics = list;

		// 加载当前专辑图片
		int imageResId = mCtx.getResources().getIdentifier(
				"musicbox_album_" + mAlbumIndex, "drawable",
				mCtx.getPackageName());
		mIvBanner.setImageResource(imageResId);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Call this when the view is discarded; it removes both listeners that init registered.
	 */
	public void destroy() {
		MusicPlayManager.getInstance().removePlayStateListener(
				mPlayStateListener);
		MusicDlndManager.getInstance().removeDlndStateListener(
				mOnDlndStateListener);
	}

	/**
	 * Two header rows come before the tracks. The count is tracks plus two, and getItemId maps a
	 * row back to the album index (row 2 is index 0).
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListMusics.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position - 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the banner and play-all rows report as enabled; track rows act through their
			// own play and download buttons.
			return position <= 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				mIvBanner.setTag(position);
				return mIvBanner;
			} else if (position == 1) {
				mRlPlayall.setTag(position);
				return mRlPlayall;
			}

			MusicInfo mi = mListMusics.get((int) getItemId(position));
			ViewMusicboxItem v = null;

			if (convertView == null) {
				convertView = new ViewMusicboxItem(mCtx);

				v = (ViewMusicboxItem) convertView;
			} else if ((Integer) convertView.getTag() < 2) {
				convertView = new ViewMusicboxItem(mCtx);

				v = (ViewMusicboxItem) convertView;
			} else {
				v = (ViewMusicboxItem) convertView;
			}

			v.setOnPlayClickListener(mOnPlayClickListener,
					(int) getItemId(position));
			v.setOnDownloadClickListener(mOnDownloadClickListener,
					(int) getItemId(position));
			// Passes the index plus one, so the first track gets 1.
			v.initMusicItem((int) getItemId(position) + 1, mi);
			convertView.setTag((int) getItemId(position));

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			// Fixed row height from resources, replacing any layout params a recycled view still
			// had.
			lp.height = (int) getResources().getDimension(
					R.dimen.musicbox_item_height);
			convertView.setLayoutParams(lp);

			int playIndex = MusicPlayManager.getInstance().getCurrentPlayIndex();
			int playType = MusicPlayManager.getInstance().getCurrentPlayState();

			// Only the row whose global id equals the manager's current index shows a play state;
			// every other row is drawn as stopped.
			if ((int) (getItemId(position) + mStartIndex) == playIndex) {
				if (playType == MusicPlayManager.PLAY_STATE_STOP)
					v.setStateStop();
				else if (playType == MusicPlayManager.PLAY_STATE_PLAYING)
					v.setStatePlaying();
				else if (playType == MusicPlayManager.PLAY_STATE_BUFFERING)
					v.setStateBuffering();
				else if (playType == MusicPlayManager.PLAY_STATE_PAUSE)
					v.setStatePause();
			} else
				v.setStateStop();

			// A saved file takes precedence over a running task. Otherwise a running task shows
			// its current percent, so a row scrolled back into view resumes at the right progress.
			if (MusicDlndManager.getInstance().isMusicFileExists(mi))
				v.setDownloadStateDownloadOK();
			else if (MusicDlndManager.getInstance().isTaskrunning(mi)) {
				v.setDownloadStateDownloading();
				int percent = MusicDlndManager.getInstance().getDownloadPercent(mi);
				v.setDownloadStateProgress(percent);
			} else
				v.setDownloadStateUndownload();

			return convertView;
		}
	}

	/**
	 * 下载mp3文件
	 */
	private void downloadMusicFile(MusicInfo mi) {
		// Works as a toggle: a running task is cancelled, otherwise a new task is added. An
		// already saved file is left alone.
		if (!MusicDlndManager.getInstance().isMusicFileExists(mi)) {
			if (MusicDlndManager.getInstance().isTaskrunning(mi)) {
				MusicDlndManager.getInstance().cancelDownloadTask(mi);
			} else {
				MusicDlndManager.getInstance().addDownloadTask(mi);
			}
		}
	}

	/**
	 * 显示下载成功提示对话框
	 */
	private void showDownloadOKDialog(MusicInfo mi) {
		// Only a MusicBoxActivity context shows the dialog; in any other context a successful
		// download passes without a message.
		if (mCtx instanceof MusicBoxActivity)
			((MusicBoxActivity) mCtx).showDownloadOKDialog(mi);
	}

	/**
	 * 处理点击播放
	 */
	private void handleMusicPlay(int pos) {
		// pos is the index within this album, and adding mStartIndex gives the global index, so
		// pos 3 in an album starting at 15 plays track 18.
		final int newIndex = mStartIndex + pos;
		int currentState = MusicPlayManager.getInstance().getCurrentPlayState();
		int index = MusicPlayManager.getInstance().getCurrentPlayIndex();

		MusicInfo mi = mListMusics.get(pos);

		// A saved file needs no network, so it plays whatever the connection is. Network types
		// other than mobile, none and wifi match no branch, and nothing plays.
		if (MusicDlndManager.getInstance().isMusicFileExists(mi)) {
			// 本地文件，直接播放
			MusicPlayManager.getInstance().invokeMusic(newIndex);

		} else if (HttpUpDownUtil.getNetWorkType(mCtx) == HttpUpDownUtil.NET_MOBILE) {
			// 移动网络
			if ((currentState == MusicPlayManager.PLAY_STATE_STOP)
					|| index != newIndex) {
				// The dialog is skipped only when this track is already the current one and not
				// stopped; tapping it again then calls invokeMusic directly.
				AlertDialog dialog = new AlertDialog.Builder(mCtx, R.style.Theme_Dialog)
						.setTitle(mCtx.getString(R.string.friendly_tips))
						.setMessage(
								mCtx.getString(R.string.alert_music_network_type))
						.setPositiveButton(mCtx.getString(R.string.cancel), null)
						.setNegativeButton(mCtx.getString(R.string.go_on_play),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MusicPlayManager.getInstance().invokeMusic(newIndex);
									}
								}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else
				MusicPlayManager.getInstance().invokeMusic(newIndex);
		} else if (HttpUpDownUtil.getNetWorkType(mCtx) == HttpUpDownUtil.NET_NULL) {
			// 无网
			if ((currentState == MusicPlayManager.PLAY_STATE_STOP)
					|| index != newIndex) {
				// With no network, only the current, non-stopped track is passed to invokeMusic
				// again; any other track shows this toast instead.
				ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
			} else
				MusicPlayManager.getInstance().invokeMusic(newIndex);
		} else if (HttpUpDownUtil.getNetWorkType(mCtx) == HttpUpDownUtil.NET_WIFI) {
			// wifi
			MusicPlayManager.getInstance().invokeMusic(newIndex);
		}

	}
}
