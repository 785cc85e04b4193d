/*
 * Shows a list of game groups taken from the shared map in GameLibraryData, one row per map key,
 * and binds each row with its key and that key's child list. A list position becomes a key by
 * walking the map in iteration order, so getGroup and getChildren agree only while that order
 * stays the same between calls. When a screen started from here returns a NewsInfo, it is written
 * into the matching child entry, so the row shows the new data the next time it is bound.
 */
package com.netease.pangu.tysite.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.NewsStationInfo;
import com.netease.pangu.tysite.view.views.GameIntroduceItemView;
import com.netease.pangu.tysite.view.views.GameLibraryData;

import java.util.List;
import java.util.Map;

public class GameIntroduceActivity extends BaseActivity {

    private ListView gameListView;

    private Map<NewsStationInfo, List<NewsStationInfo>> newsStationMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_introduce);

        Intent intent = getIntent();
        // If the launching intent carries no title extra, the toolbar falls back to the default
        // game_introduce string.
        String title = intent.getStringExtra("game_introduce_title");
        initToolBar(R.drawable.ic_back);
        if (title != null)
            initToolBarText(title);
        else
            initToolBarText(getString(R.string.game_introduce));
        initListView();

    }

    @Override
    protected void goBack() {
        super.goBack();
        finish();
    }

    private void initListView() {
        // The adapter reads newsStationMap on every getCount and getView call, so this field must
        // be set before setAdapter below.
        newsStationMap = GameLibraryData.newsStationMap;
        gameListView = (ListView) findViewById(R.id.lv_game_library);
        gameListView.setAdapter(new GameLibraryAdapter());

    }

    // Returns the children of the group at the given position in map iteration order
    private List<NewsStationInfo> getChildren(int groupPosition) {

        // This is a linear walk, so each lookup costs time in proportion to the position. Position
        // 2 returns the third entry's list, and a position at or past the map size returns null.
        int i = 0;
        for (Map.Entry<NewsStationInfo, List<NewsStationInfo>> entry : newsStationMap.entrySet()) {
            if (i == groupPosition) {
                return entry.getValue();
            }
            i++;
        }
        return null;
    }

    /**
     * Walks keySet in the same order as getChildren walks entrySet, so the key and the child list
     * for one position come from the same entry.
     */
    private NewsStationInfo getGroup(int groupPosition) {

        int i = 0;
        for (NewsStationInfo key : newsStationMap.keySet()) {
            if (groupPosition == i) {
                return key;
            }
            i++;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Both positions default to 0 when their extras are missing. The group position
            // selects a child list through getChildren, and the child position indexes into that
            // list. Any returned intent is handled this way, whatever the request or result code.
            int groupPosition = data.getIntExtra("news_position_level2_tag", 0);
            int childPosition = data.getIntExtra("news_position_level3_tag", 0);
            NewsInfo retNewsInfo = (NewsInfo) data.getSerializableExtra("news_ret_info_tag");
            if (retNewsInfo != null) {
                getChildren(groupPosition).get(childPosition).newsInfo = retNewsInfo;
            }
        }
    }

    class GameLibraryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsStationMap.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row is reused as it is, and setData then overwrites its content, so
            // everything the row shows must come from setData.
            if (convertView == null) {
                view = new GameIntroduceItemView(GameIntroduceActivity.this);
            } else {
                view = convertView;
            }
            ((GameIntroduceItemView) view).setData(position, getGroup(position), getChildren(position));
            return view;
        }

    }

}
