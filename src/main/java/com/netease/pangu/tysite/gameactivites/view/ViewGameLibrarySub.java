/*
 * A vertical list view that shows one row for each entry of a map from a title NewsStationInfo to
 * a list of NewsStationInfo items. Callers pass the map to refresh, which stores it and tells the
 * adapter that its data changed. The adapter reports the map size as its row count. For each row
 * it finds the key and the value at that position by walking the map in iteration order, then
 * hands both to a ViewGameLibraryItem. The title and the list of a row match only while the map
 * keeps the same iteration order between the two walks.
 */
package com.netease.pangu.tysite.gameactivites.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.news.model.NewsStationInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewGameLibrarySub extends LinearLayout{
    private Context mCtx;
    private ListView mListGameLibrary;
    private ListViewAdapter mAdapter;
    /**
     * Null until refresh is first called; getCount then reports zero rows, so the lookup helpers
     * are not reached before a map is set.
     */
    private Map<NewsStationInfo,List<NewsStationInfo>> mMapNewsStationInfo;

    public ViewGameLibrarySub(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewGameLibrarySub(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which is why findViewById on this finds the list.
        LayoutInflater.from(mCtx).inflate(R.layout.view_game_library_sub, this, true);
        mListGameLibrary = (ListView) findViewById(R.id.lv_game_library);
        mAdapter = new ListViewAdapter();
        mListGameLibrary.setAdapter(mAdapter);
    }

    /**
     * Keeps the caller's map reference without copying it; notifyDataSetChanged makes the list
     * read getCount again and rebind the rows it shows.
     */
    public void refresh(Map<NewsStationInfo,List<NewsStationInfo>> mapNewsStationInfo) {
        mMapNewsStationInfo = mapNewsStationInfo;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Walks the entries in iteration order until the counter equals position, so each call costs
     * time in proportion to position; it returns null when position is at or past the map size,
     * e.g. position 2 in a map of 2 entries.
     */
    private List<NewsStationInfo> getNewsStationList(int position) {
        List<NewsStationInfo> lstNewsStationInfo = null;
        Set<Map.Entry<NewsStationInfo,List<NewsStationInfo>>> entrys = mMapNewsStationInfo.entrySet();
        int index = 0 ;
        for(Map.Entry<NewsStationInfo,List<NewsStationInfo>> entry : entrys) {
            if(index == position) {
                lstNewsStationInfo = entry.getValue();
                break;
            }
            index++;
        }
        return lstNewsStationInfo;
    }

    /**
     * Does the same walk over the key set, so for one position it gives the key whose value
     * getNewsStationList returns, as long as the map is not changed between the two calls.
     */
    private NewsStationInfo getNewsStationTitle(int position) {
        NewsStationInfo newsStationInfo = null;
        Set<NewsStationInfo> keys = mMapNewsStationInfo.keySet();
        int index = 0 ;
        for(NewsStationInfo key : keys) {
            if(index == position) {
                newsStationInfo = key;
                break;
            }
            index++;
        }
        return newsStationInfo;
    }


    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMapNewsStationInfo == null ? 0 : mMapNewsStationInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the map entry at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ViewGameLibraryItem is made only when the list has no recycled row to pass in;
            // initView runs on every call, so a reused row is always filled with its new
            // position's data.
            if (convertView == null) {
                convertView = new ViewGameLibraryItem(mCtx);
            }
            ((ViewGameLibraryItem) convertView).initView(position,getNewsStationTitle(position),getNewsStationList(position));
            return convertView;
        }

    }
}
