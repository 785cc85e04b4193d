/*
 * Shows a vertical list with one row per key of a map from group info to item lists. setData
 * stores the map and asks the adapter to redraw. For each position the adapter builds or reuses a
 * GameLibraryItemView and hands it the position, the key at that position and that key's list,
 * both found by walking the map in its iteration order.
 */
package com.netease.pangu.tysite.view.views;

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

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewGameLibrarySub extends LinearLayout {

	private Context context;
	private ListView listView;
	private GameLibraryAdapter adapter;
	/**
	 * Null until setData is called; row order follows this map's iteration order, so both lookups
	 * below rely on it staying the same between calls.
	 */
	private Map<NewsStationInfo, List<NewsStationInfo>> groupMap;

	public ViewGameLibrarySub(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public ViewGameLibrarySub(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater linflater = LayoutInflater.from(context);
		linflater.inflate(R.layout.view_game_library_sub, this, true);
		listView = (ListView) findViewById(R.id.lv_game_library);
		adapter = new GameLibraryAdapter();
		listView.setAdapter(adapter);
	}

	public void setData(Map<NewsStationInfo, List<NewsStationInfo>> grouplist) {
		this.groupMap = grouplist;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Walks the entries counting until the count equals groupid, so each row costs a scan of up to
	 * the whole map; returns null when groupid is at or past the map size.
	 */
	private List<NewsStationInfo> getItemList(int groupid) {
		int count = 0;
		for (Map.Entry<NewsStationInfo, List<NewsStationInfo>> entry : groupMap
				.entrySet()) {
			if (count == groupid) {
				return entry.getValue();
			}
			count++;
		}
		return null;
	}

	private NewsStationInfo getGroupAt(int groupid) {
		Iterator<NewsStationInfo> iterator = groupMap.keySet().iterator();
		int count = 0;
		while (iterator.hasNext()) {
			NewsStationInfo tmp = iterator.next();
			if (groupid == count) {
				return tmp;
			}
			count++;
		}
		return null;
	}

	class GameLibraryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows before setData, so the lookups that dereference groupMap are not reached
			// while it is null.
			return groupMap == null ? 0 : groupMap.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View oldView, ViewGroup vg) {
			View view = oldView;
			// The cast below holds for recycled views because this adapter only ever creates
			// GameLibraryItemView rows.
			if (view == null) {
				view = new GameLibraryItemView(context);
			}
			((GameLibraryItemView) view).setData(i, getGroupAt(i),
					getItemList(i));
			return view;
		}

	}

}
