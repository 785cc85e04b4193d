/*
 * Plays tracks from a list through a single MediaPlayer, using the file downloaded by
 * MusicDlndManager when it exists and streaming the track's URL otherwise. initMusicList supplies
 * the list and an array of indices at which albums are split. invokeMusic drives a small state
 * machine of stop, buffering, playing and pause. Each state change is pushed to the registered
 * listeners with the current index. MediaPlayer callbacks move buffering to playing, and on
 * completion play advances to the next track only within the same album.
 */
package com.netease.pangu.tysite.mediaplay;

import android.media.MediaPlayer;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.toolbox.model.MusicInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.ServerRedirectInterceptor;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayManager {

    public static final int INVALID_INDEX = -1;
    public static final int PLAY_STATE_STOP = 1;
    public static final int PLAY_STATE_PLAYING = 2;
    public static final int PLAY_STATE_BUFFERING = 3;
    public static final int PLAY_STATE_PAUSE = 4;

    public static final String TAG = "MusicPlayManager";

    private static MusicPlayManager mInstance;
    private List<PlayStateListener> mListPlayStateListener;
    private List<MusicInfo> mMusicList;
    private MediaPlayer mCurrentMP;

    private int mAlbumCount;
    private int[] mSeparate;
    private int mCurrentPlayState;
    private int mCurrentPlayIndex;
    private boolean mIsInited;

    /**
     * The first call creates the instance; the constructor is also public, so other instances can
     * exist apart from this one.
     */
    public static MusicPlayManager getInstance() {
        if (null == mInstance) {
            mInstance = new MusicPlayManager();
        }
        return mInstance;
    }

    public MusicPlayManager() {
        mListPlayStateListener = new ArrayList<>();
        mMusicList = new ArrayList<>();
        mCurrentPlayState = PLAY_STATE_STOP;
        mCurrentPlayIndex = INVALID_INDEX;
    }

    public void addPlayStateListener(PlayStateListener listener) {
        mListPlayStateListener.add(listener);
    }

    public void removePlayStateListener(PlayStateListener listener) {
        mListPlayStateListener.remove(listener);
    }

    /**
     * The list and split array are taken by reference; the current index and player are left as
     * they are.
     */
    public void initMusicList(List<MusicInfo> list, int albumCount, int[] separate) {
        mMusicList = list;
        mAlbumCount = albumCount;
        mSeparate = separate;
        mIsInited = true;
    }

    public boolean isMusicListInited() {
        return mIsInited;
    }

    /**
     * A different position restarts playback at that track. For the same position, a stopped track
     * restarts, a paused one resumes and a playing one pauses. A track that is still buffering is
     * left alone.
     */
    public synchronized void invokeMusic(int position) {
        if (position >= mMusicList.size())
            return;

        int state = mCurrentPlayState;
        if (position != mCurrentPlayIndex) {
            stopMusic();
            startMusic(position);
        } else {
            if (state == PLAY_STATE_STOP) {
                stopMusic();
                startMusic(position);
            } else if (state == PLAY_STATE_PAUSE) {
                resumeMusic();
            } else if (state == PLAY_STATE_PLAYING) {
                pauseMusic();
            }
        }
    }

    public synchronized int getCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public synchronized int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    private synchronized void startMusic(int musicIndex) {
        // This stop runs even when invokeMusic already stopped, so any old player is released
        // before a new one is built.
        stopMusic();

        if (musicIndex >= mMusicList.size())
            return;

        try {
            mCurrentMP = new MediaPlayer();
            MusicInfo musicInfo = mMusicList.get(musicIndex);
            // The local file is preferred; the remote URL is used only when no finished download
            // exists.
            if (!MusicDlndManager.getInstance().isMusicFileExists(musicInfo)) {
                mCurrentMP.setDataSource(ServerRedirectInterceptor.redirect(musicInfo.url));
            } else {
                mCurrentMP.setDataSource(MusicDlndManager.getInstance().getMusicFilePath(musicInfo));
            }
            mCurrentMP.setOnPreparedListener(mOnPrepareListener);
            mCurrentMP.setOnInfoListener(mOnInfoListener);
            mCurrentMP.setOnCompletionListener(mOnCompletionListener);
            mCurrentMP.setOnErrorListener(mOnErrorListener);
            // prepareAsync returns at once; playback begins later in mOnPrepareListener, so the
            // state set below is BUFFERING, not PLAYING.
            mCurrentMP.prepareAsync();

            mCurrentPlayIndex = musicIndex;
            mCurrentPlayState = PLAY_STATE_BUFFERING;

            callbackStateListener();
        } catch (Exception e) {
            e.printStackTrace();
            if (mCurrentPlayState == PLAY_STATE_STOP && mCurrentMP != null) {
                mCurrentMP.release();
                mCurrentMP = null;
            }
        }
    }

    /**
     * Pausing is ignored unless the track is PLAYING, so a tap while buffering does nothing.
     */
    public synchronized void pauseMusic() {
        if (mCurrentPlayState == PLAY_STATE_PLAYING) {
            mCurrentMP.pause();
            mCurrentPlayState = PLAY_STATE_PAUSE;

            callbackStateListener();
        }
    }

    /**
     * Only reached from invokeMusic in PAUSE state, which is entered only from PLAYING, so a
     * player exists.
     */
    private synchronized void resumeMusic() {
        mCurrentMP.start();
        mCurrentPlayState = PLAY_STATE_PLAYING;

        callbackStateListener();
    }

    /**
     * All three conditions are needed: before any track has played the index is INVALID_INDEX, and
     * a failed start leaves no player.
     */
    public synchronized void stopMusic() {
        if (mCurrentPlayIndex != INVALID_INDEX && mCurrentPlayState != PLAY_STATE_STOP
                && mCurrentMP != null) {
            mCurrentMP.stop();
            mCurrentMP.release();
            mCurrentMP = null;
            mCurrentPlayState = PLAY_STATE_STOP;

            callbackStateListener();
        }
    }

    private void callbackStateListener() {
        // Listeners are called in registration order on the caller's thread, without a copy of the
        // list.
        for (PlayStateListener listener : mListPlayStateListener) {
            listener.onPlayStateChangeListener(mCurrentPlayIndex, mCurrentPlayState);
        }
    }

    public interface PlayStateListener {
        void onPlayStateChangeListener(int index, int state);
    }

    private MediaPlayer.OnPreparedListener mOnPrepareListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is set before start() so the listeners see PLAYING.
            mCurrentPlayState = PLAY_STATE_PLAYING;
            mp.start();
            callbackStateListener();
        }
    };

    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mCurrentPlayState = PLAY_STATE_BUFFERING;
                callbackStateListener();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mCurrentPlayState = PLAY_STATE_PLAYING;
                callbackStateListener();
            }
            // Returning true marks every info event as handled, including those other than
            // buffering.
            return true;
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            LogUtil.e(TAG,"MediaPlayer onerror what=" + what + " extra=" + extra);
            // Returning false makes MediaPlayer call the completion listener, so an error stops
            // the track and may move on to the next one.
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopMusic();
            // do not continue past the end of an album
            boolean isAlbumEnd = false;
            // Example: with mSeparate {5, 12}, finishing index 4 matches 4 + 1 == 5 and stops,
            // while finishing index 5 goes on to index 6.
            for (int i = 0; i < (mSeparate == null ? 0 : mSeparate.length); i++) {
                if (mCurrentPlayIndex + 1 == mSeparate[i]) {
                    isAlbumEnd = true;
                }
            }

            // stopMusic does not clear mCurrentPlayIndex, so it still names the track that just
            // finished.
            if (!isAlbumEnd && mCurrentPlayIndex + 1 < mMusicList.size()) {
                MusicInfo info = mMusicList.get(mCurrentPlayIndex + 1);
                // play the next track only if it is stored locally or the network type is NET_WIFI
                if (MusicDlndManager.getInstance().isMusicFileExists(info)
                        || HttpUpDownUtil.getNetWorkType(SystemContext.getInstance().getContext()) == HttpUpDownUtil.NET_WIFI)
                    startMusic(mCurrentPlayIndex + 1);
            }
        }
    };

}
