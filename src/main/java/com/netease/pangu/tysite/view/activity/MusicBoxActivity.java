/*
 * Loads a track list from a JSON asset, splits it into two pages at fixed offsets, and shows each
 * page under a tab. The same pageOffsets array decides both the page slices and the MusicCache
 * setup, so the asset must hold at least as many entries as the last offset. loadMusicList runs
 * before initTabs because the pages are sliced from musicList, and each page view is released in
 * onDestroy.
 */
package com.netease.pangu.tysite.view.activity;

import android.os.Bundle;
import android.view.View;

import com.netease.stat.StatAgent;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.media.MusicCache;
import com.netease.pangu.tysite.po.MusicInfo;
import com.netease.pangu.tysite.utils.CachedFileHelper;
import com.netease.pangu.tysite.view.adapter.MusicPagerAdapter;
import com.netease.pangu.tysite.view.views.MusicPageView;
import com.netease.pangu.tysite.view.views.TabView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicBoxActivity extends BaseActivity {

    private TabView tabView;

    /**
     * Fixed at two pages. initTabs, onDestroy and the three offsets all assume this count.
     */
    private MusicPageView[] musicPages = new MusicPageView[2];

    // Start index of each page in musicList, followed by the end index of the last page
    private int[] pageOffsets = { 0, 15, 29 };

    private List<MusicInfo> musicList = new ArrayList<MusicInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicbox);
        StatAgent.init(this, "YOUR_MA_APP_KEY", ChannelUtil.getChannel(this), "Download");
        initToolBar(R.drawable.ic_back);
        initToolBarText(getString(R.string.toolbox_toolname_musicbox));
        loadMusicList();
        initTabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.getInstance().onResume();
    }

    private void initTabs() {
        tabView = (TabView) findViewById(R.id.view_tabview);
        for (int i = 0; i < 2; i++) {
            musicPages[i] = new MusicPageView(this);
            // Page 0 gets subList(0, 15), which is items 0 to 14, and page 1 gets subList(15, 29),
            // which is items 15 to 28, each together with its start offset. If the list holds
            // fewer than 29 entries, subList throws.
            musicPages[i].setData(i, pageOffsets[i], musicList.subList(pageOffsets[i], pageOffsets[i + 1]));
        }
        String[] tabTitles = getResources().getStringArray(R.array.album_array);
        tabView.setTitles(tabTitles);
        tabView.setAdapter(new MusicPagerAdapter(this.pageProvider));
    }

    /**
     * The pager asks this provider for its pages by position, and the page count follows the array
     * length, which is two.
     */
    MusicPagerAdapter.PageProvider pageProvider = new MusicPagerAdapter.PageProvider() {

        public View getPage(int position) {
            return musicPages[position];
        }

        public int getPageCount() {
            return musicPages.length;
        }
    };

    private void loadMusicList() {
        try {
            String str = CachedFileHelper.readStream(getAssets().open("musiclist.txt"));
            // A null read leaves the list empty and also returns before the cache is set up.
            if (str == null)
                return;
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MusicInfo info = new MusicInfo();
                // Each object must have all five string fields. A missing field throws
                // JSONException, which is caught; this stops the loop but keeps the entries
                // already added.
                info.chineseName = object.getString("chineseName");
                info.englishName = object.getString("englishName");
                info.artist = object.getString("artist");
                info.duration = object.getString("duration");
                info.url = object.getString("url");
                musicList.add(info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cache is a singleton and is set up only once, using the first loaded list, the page
        // count and the same offsets.
        if (!MusicCache.getInstance().isInitialized())
            MusicCache.getInstance().init(musicList, 2, pageOffsets);
    }

    @Override
    protected void goBack() {
        super.goBack();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases each page view before the activity is torn down.
        for (int i = 0; i < 2; i++) {
            musicPages[i].release();
        }
        super.onDestroy();
    }

}
