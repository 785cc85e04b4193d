/*
 * Loads the track list from the musiclist.txt asset, splits it into three albums by fixed id
 * ranges and shows each album as a page of a TabView. The first album is built at once, and the
 * others are built the first time their tab is selected, from the same list slices. destroy
 * forwards to every album so each one removes its manager listeners.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.common.view.TabView;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.toolbox.model.MusicInfo;
import com.netease.pangu.tysite.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐盒
 */
public class ViewMusicBox extends LinearLayout {

	private static final int ALBUM_COUNT = 3;

	private TabView mTabview;
	private Context mContext;

	private ViewMusicAlbum [] mMusicAlbums = new ViewMusicAlbum [ALBUM_COUNT];

	// 总音乐列表
	private List<MusicInfo> mListMusics = new ArrayList<MusicInfo>();
	/**
	 * 每个专辑开始,结束 
	 */
	private int [] mSeparate = {0, 15, 29, 44};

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
	
	/**
	 * Every album object exists from the constructor on, so this also reaches albums whose tab was
	 * never opened.
	 */
	public void destroy() {
		for(int i = 0; i < ALBUM_COUNT; i++) {
			mMusicAlbums[i].destroy();			
		}
	}

	/**
	 * The data must load before initView, because the first album's init slices mListMusics.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.activity_musicbox, this, true);
		initMusicData();
		initView();
	}

	private void initView() {
		mTabview = (TabView) findViewById(R.id.view_tabview);

		for(int i = 0; i < ALBUM_COUNT; i++) {
			mMusicAlbums[i] = new ViewMusicAlbum(mContext);			
		}

		String [] tabs = getResources().getStringArray(R.array.album_array);
		mTabview.initTabs(tabs);
		mTabview.setAdapter(new TYContentPageAdapter(mTYContentViewGeter));

		// 加载第一个tab
		mMusicAlbums[0].init(0, mSeparate[0], mListMusics.subList(mSeparate[0], mSeparate[1]));

		// Album i covers ids from mSeparate[i] up to but not including mSeparate[i+1], so tab 1
		// gets ids 15 to 28 (14 tracks). subList throws if fewer tracks were loaded than a
		// boundary needs.
		mTabview.setOnTabSelectListener(new TabView.OnTabSelectListener() {

			@Override
			public void onTabSelect(int position) {
				// 初始化tab
				if(!mMusicAlbums[position].isInited())
					mMusicAlbums[position].init(position, mSeparate[position], mListMusics.subList(mSeparate[position], mSeparate[position + 1]));

			}
		});

		mTabview.setNoScroll(true);
	}

	TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {

		@Override
		public View getView(int index) {
			return  mMusicAlbums[index];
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

	private void initMusicData() {
		try {
			String musiclist = FileUtils.readInStream(mContext.getAssets()
					.open("musiclist.txt"));

			// A null read returns before the play manager is given any list.
			if (musiclist == null)
				return;

			MusicInfo mi;
			JSONArray array = new JSONArray(musiclist);

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);

				mi = new MusicInfo();
				// Each track's id is its position in the file, and ViewMusicAlbum offsets that id
				// against its start index to find the row.
				mi.id = i;
				mi.chineseName = o.getString("chineseName");
				mi.englishName = o.getString("englishName");
				mi.artist = o.getString("artist");
				mi.position = o.getString("position");
				mi.duration = o.getString("duration");
				mi.url = o.getString("url");
				mi.url320k = o.getString("320kurl");

				mListMusics.add(mi);
			}

		} catch (IOException e) {
			// After a read or parse error, the tracks added so far stay in the list and are still
			// handed to the play manager below.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only when isMusicListInited reports false does the play manager receive the list, album
		// count and boundaries.
		if (!MusicPlayManager.getInstance().isMusicListInited())
			MusicPlayManager.getInstance().initMusicList(mListMusics, ALBUM_COUNT, mSeparate);
	}

}
