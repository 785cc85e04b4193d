/*
 * Music box screen that reads tracks from the bundled asset "musiclist.txt" and spreads them over
 * three album tabs. onCreate allocates the album array and the track list, parses the asset into
 * MusicInfo objects, seeds the shared MusicPlayManager once, then wires the TabView, whose pages
 * are the album views. Albums fill lazily: the first during setup and each other on its first tab
 * selection, each getting the slice of the track list between consecutive mSeparate bounds.
 * showDownloadOKDialog reports a finished download unless the user has opted out.
 */
package com.netease.pangu.tysite.toolbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.common.view.TabView;
import com.netease.pangu.tysite.mediaplay.MusicDlndManager;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.toolbox.model.MusicInfo;
import com.netease.pangu.tysite.toolbox.view.ViewMusicAlbum;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBoxActivity extends ActionBarActivity {

    /**
     * Number of tabs and album views; mSeparate must hold exactly one more bound than this.
     */
    private final static int ALBUM_COUNT = 3;//专辑个数

    /**
     * Preferences key whose true value suppresses the download-complete dialog; the dialog's
     * negative button sets it.
     */
    private final static String NO_MORE_TIPS_TAG = "music_download_nomore_tips_tag";// 是否再不提示

	private TabView mTabview;
	private ViewMusicAlbum[] mMusicAlbums;//专辑view

    /**
     * Album boundaries in the track list: album i covers indexes mSeparate[i] inclusive to
     * mSeparate[i+1] exclusive, so 0-14, 15-28 and 29-43, which is 15, 14 and 15 tracks. subList
     * throws IndexOutOfBoundsException if fewer than 44 tracks were loaded.
     */
    private int[] mSeparate = {0, 15, 29, 44};//歌曲分页,包括首

	private List<MusicInfo> mListMusics;//所有音频文件list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both must exist before initMusicData fills the list and initView fills the array.
		mMusicAlbums = new ViewMusicAlbum[ALBUM_COUNT];
		mListMusics = new ArrayList<MusicInfo>();
		
		
		setContentView(R.layout.activity_musicbox);

		initActionBar(R.string.toolbox_toolname_musicbox, new int[] {}, new int[] {});
		
        // The data is loaded before the view, so album 0's subList reads an already filled list.
        initMusicData();
        
        initView();
	}

	@Override
	protected boolean onFlingFinish() {
		// A fling closes the screen only from the first tab; on any other tab it returns false.
		boolean finished = false;
		if (mTabview.getCurrentItem() == 0){
			onActionBarBackClick();
			finished = true;
		}
		return finished;
	}

	private void initView() {

		mTabview = (TabView) findViewById(R.id.view_tabview);
		for(int i = 0 ; i < ALBUM_COUNT; i++){
			// All three views are created up front so the adapter can return any position, though
			// each is filled only when first inited.
			mMusicAlbums[i] = new ViewMusicAlbum(MusicBoxActivity.this);
		}
		String[] tabTitles = getResources().getStringArray(R.array.album_array);
        mTabview.initTabs(tabTitles);
        mTabview.setAdapter(new TYContentPageAdapter(mTYContentViewGeter));
        
        // The first album is filled right away; the others wait for their tab to be selected.
        mMusicAlbums[0].init(0, mSeparate[0], mListMusics.subList(mSeparate[0], mSeparate[1]));
        mTabview.setOnTabSelectListener(new TabView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int idx) {
                // The isInited guard stops a revisited tab from loading its slice again.
                if (!mMusicAlbums[idx].isInited()) {
                    mMusicAlbums[idx].init(idx, mSeparate[idx], mListMusics.subList(mSeparate[idx], mSeparate[idx+1]));
                }
            }
        });
	}
	
    /**
     * Holds the current tip dialog so a new download result can dismiss the previous one first.
     */
    AlertDialog mTipDialog;
    private void initMusicData() {
        try {
            String musicJson = FileUtils.readInStream(getAssets().open("musiclist.txt"));
            // A null read returns early, which also skips the MusicPlayManager setup below.
            if (musicJson == null) {
                return;
            }

            JSONArray musicJsonArray = new JSONArray(musicJson);
            for (int i = 0; i < musicJsonArray.length(); i++) {
                JSONObject musicJsonObject = musicJsonArray.getJSONObject(i);
                MusicInfo musicInfo = new MusicInfo();

                // id is the track's position in the JSON array, which matches its index in
                // mListMusics because entries are added in order.
                musicInfo.id = i;
                // getString throws JSONException on a missing key; the catch below then ends
                // parsing and keeps the tracks already added.
                musicInfo.chineseName = musicJsonObject.getString("chineseName");
                musicInfo.englishName = musicJsonObject.getString("englishName");
                musicInfo.artist = musicJsonObject.getString("artist");
                musicInfo.position = musicJsonObject.getString("position");
                musicInfo.duration = musicJsonObject.getString("duration");
                musicInfo.url = musicJsonObject.getString("url");
                musicInfo.url320k = musicJsonObject.getString("320kurl");

                mListMusics.add(musicInfo);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The player's list is set only while isMusicListInited is false, so later opens of this
        // screen reuse the list seeded first.
        if (!MusicPlayManager.getInstance().isMusicListInited()) {
            MusicPlayManager.getInstance().initMusicList(mListMusics, ALBUM_COUNT, mSeparate);
        }
    }

    public void showDownloadOKDialog(MusicInfo musicInfo) {
        boolean noMoreTips = SystemContext.getInstance().getSettingPreferences().getBoolean(NO_MORE_TIPS_TAG, false);
        // Any tip still showing is dismissed first, even when tips are switched off and no new
        // dialog follows.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        if (!noMoreTips) {
            // No dialog is built once the activity is destroyed; the check is logged instead.
            if (isActivityDestroy()) {
                LogUtil.d("tysitedebug", "ViewMusicAlbum activity is destroyed");
                return;
            }
            String message = "已下载完成：\n"
                    + MusicDlndManager.getInstance().getMusicFileName(musicInfo)
                    + "\n文件保存在：\n"
                    + MusicDlndManager.getInstance().getMusicDownloadPath();
            mTipDialog = new AlertDialog.Builder(this, R.style.Theme_Dialog)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.iknow), null)
                    .setNegativeButton(getString(R.string.no_more_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // apply() writes the opt-out asynchronously; the next call to
                            // showDownloadOKDialog then shows no dialog.
                            SystemContext.getInstance().getSettingPreferences().edit().putBoolean(NO_MORE_TIPS_TAG, true).apply();
                        }
                    }).create();
            mTipDialog.setCancelable(true);
            mTipDialog.setCanceledOnTouchOutside(true);
            mTipDialog.show();
        }
    }

	@Override  
	protected void onActionBarBackClick() {  
		super.onActionBarBackClick();
		finish();
	}
	
    TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {

        @Override
        public View getView(int position) {
            // Pages are the preallocated album views, indexed by tab position.
            return mMusicAlbums[position];
        }

        @Override
        public int indexOf(View view) {
            return 0;
        }

        @Override
        public int getCount() {
            return ALBUM_COUNT;
        }

    };
	
    
    @Override
    protected void onDestroy() {
    	// Every album view is destroyed, whether or not it was ever inited.
    	for (int i = 0 ; i < ALBUM_COUNT; i++) {
    		mMusicAlbums[i].destroy();
    	}
        super.onDestroy();
    }

    
}
