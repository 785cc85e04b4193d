/*
 * Builds a music browser with three album tabs from a bundled asset. On construction it inflates
 * the layout, parses musiclist.txt into mListMusics, registers that list and the album bounds with
 * MusicPlayManager once, then creates three ViewMusicAlbum pages in a TabView. mSeparate holds
 * each album's first index plus a final end bound, so album i gets subList(mSeparate[i],
 * mSeparate[i+1]). Album 0 is filled at once; the others are filled on their first tab selection.
 * destroy forwards to every album.
 */
package com.netease.pangu.tysite.view.views.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.po.MusicInfo;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.ViewMusicAlbum;
import com.netease.pangu.tysite.view.views.common.TabView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMusicBox extends LinearLayout {
	private final static int ALBUM_COUNT = 3;// 专辑个数
	private Context mContext;
	private ViewMusicAlbum[] mMusicAlbums = new ViewMusicAlbum[ALBUM_COUNT];
	private TabView mTabview;

	/**
	 * Example: album 1 is subList(15, 29), indices 15 to 28. The last entry, 44, ends album 2, so
	 * subList throws unless the parsed list holds at least 44 songs.
	 */
	private int[] mSeparate = new int[] { 0, 15, 29, 44 };// 每个专辑的歌曲在List中的起始位置，方便定位对应歌曲在List中的position

	private List<MusicInfo> mListMusics = new ArrayList<>();// 音乐数据

	public ViewMusicBox(Context context) {
		super(context);
		init(context);
	}

	public ViewMusicBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMusicBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void destroy() {
		// Relies on initView having created all three albums.
		for (int i = 0; i < ALBUM_COUNT; i++) {
			mMusicAlbums[i].destroy();
		}
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.activity_musicbox, this, true);
		// Data must load before initView, because initView slices the list for album 0.
		initMusicData();
		initView();
	}
	
	private void initView() {
		mTabview = (TabView) findViewById(R.id.view_tabview);
		for (int i = 0; i < ALBUM_COUNT; i++) {
			mMusicAlbums[i] = new ViewMusicAlbum(mContext);
		}
		String[] albumNames = getResources().getStringArray(R.array.album_array);
		mTabview.initTabs(albumNames);
		mTabview.setAdapter(new TYContentPageAdapter(mTYContentViewGeter));
		mMusicAlbums[0].init(0, mSeparate[0], mListMusics.subList(mSeparate[0], mSeparate[1]));
		mTabview.setOnTabSelectListener(new TabView.OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Each album is initialised once, on its first selection.
				if (!mMusicAlbums[position].isInited()) {
					mMusicAlbums[position].init(position, mSeparate[position], mListMusics.subList(mSeparate[position], mSeparate[position+1]));
				}
			}
		});
		mTabview.setNoScroll(true);
	}

	private void initMusicData() {
		String data;
		try {
			data = FileUtils.readInStream(mContext.getAssets().open("musiclist.txt"));
			// A null read returns early and also skips MusicPlayManager registration.
			if (data == null) {
				return;
			}
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				MusicInfo musicInfo = new MusicInfo();
				// id is the array index, so ids match positions in mListMusics and the mSeparate
				// ranges.
				musicInfo.id = i;
				musicInfo.chineseName = jObj.getString("chineseName");
				musicInfo.englishName = jObj.getString("englishName");
				musicInfo.artist = jObj.getString("artist");
				musicInfo.position = jObj.getString("position");
				musicInfo.duration = jObj.getString("duration");
				musicInfo.url = jObj.getString("url");
				musicInfo.url320k = jObj.getString("320kurl");

				mListMusics.add(musicInfo);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the first instance to get here registers its list; later instances leave the
		// manager's list as it is.
		if (!MusicPlayManager.getInstance().isMusicListInited()) {
			MusicPlayManager.getInstance().initMusicList(mListMusics, ALBUM_COUNT, mSeparate);
		}
	}
	
	TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {
		@Override
		public int getCount() {
			return ALBUM_COUNT;
		}

		@Override
		public View getView(int position) {
			return mMusicAlbums[position];
		}

		@Override
		public int indexOf(View v) {
			return 0;
		}

	};
}
