/*
 * Displays a map of station headings to their sub-station lists as a vertical list, with one row
 * per map entry. refresh swaps in the map and notifies the inner adapter. getView then finds the
 * key and the value at a row position by walking the map in iteration order, and hands both to a
 * recycled ViewGameLibraryItem.
 */
package com.netease.pangu.tysite.view.views.gamelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.NewsStationInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewGameLibrarySub extends LinearLayout {
    private Context mCtx;
    private ListView mListGameLibrary;
    private ListViewAdapter mAdapter;
    /**
     * Null until refresh is first called; the adapter reports zero rows while it is null.
     */
    private Map<NewsStationInfo, List<NewsStationInfo>> mMapNewsStationInfo;

    public ViewGameLibrarySub(Context ctx) {
        super(ctx);
        mCtx = ctx;
        init();
    }

    public ViewGameLibrarySub(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mCtx = ctx;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(mCtx).inflate(R.layout.view_game_library_sub, this, true);
        mListGameLibrary = (ListView) findViewById(R.id.lv_game_library);
        mAdapter = new ListViewAdapter();
        mListGameLibrary.setAdapter(mAdapter);
    }

    /**
     * The map is kept by reference, not copied, so changing it later without calling refresh again
     * leaves the row count stale.
     */
    public void refresh(final Map<NewsStationInfo, List<NewsStationInfo>> mapNewsStationInfo) {
        mMapNewsStationInfo = mapNewsStationInfo;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan: position 2 returns the third entry's value, and a position at or beyond the map
     * size yields null. This method and getNewsStationTitle rely on the same unchanged map
     * iterating in the same order, so each row's title and list stay paired.
     */
    private List<NewsStationInfo> getNewsStationList(int position) {
        int i = 0;
        for (Map.Entry<NewsStationInfo, List<NewsStationInfo>> entry : mMapNewsStationInfo.entrySet()) {
            if (i == position) {
                return entry.getValue();
            }
            i++;
        }
        return null;
    }

    private NewsStationInfo getNewsStationTitle(int position) {
        int i = 0;
        Set<NewsStationInfo> keySet = mMapNewsStationInfo.keySet();
        for (NewsStationInfo titleInfo : keySet) {
            if (position == i) {
                return titleInfo;
            }
            i++;
        }
        return null;
    }

    /**
     * getItem and getItemId only echo the position; the row data is looked up by position inside
     * getView.
     */
    class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMapNewsStationInfo == null ? 0 : mMapNewsStationInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; every row created here is a
            // ViewGameLibraryItem, so the cast below holds.
            if (convertView == null) {
                convertView = new ViewGameLibraryItem(mCtx);
            }
            ((ViewGameLibraryItem) convertView).initView(position, getNewsStationTitle(position),
                    getNewsStationList(position));
            return convertView;
        }
    }
}
