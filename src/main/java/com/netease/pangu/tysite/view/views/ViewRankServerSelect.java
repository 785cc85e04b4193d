/*
 * Shows a two-column picker: the left list holds group keys (sorts) and the right list holds the
 * servers of the selected group, both read from serverMap. updateData rebuilds serverMap from the
 * caller's rank map, then sets the current sort and server and refreshes both adapters. Tapping a
 * sort changes only which servers the right list shows. Tapping a server updates selectedServer
 * and reports the sort and server pair to the listener. The adapters store no data; they look up
 * every row by walking serverMap in key order on each call.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.StringUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class ViewRankServerSelect extends LinearLayout {

	/**
	 * Kept so the adapters can inflate rows and read resources.
	 */
	private Context context;
	private ListView sortList;
	private ListView serverList;
	private ImageView topMarginView;
	private String selectedSort;
	/**
	 * Holds -1 when no server is chosen, after a cancel toggle or a failed id lookup.
	 */
	private int selectedServer;
	private ServerSelectListener serverSelectListener;
	/**
	 * These colour fields get their defaults in init and can be overridden by the setters; the
	 * adapters read them in getView, so a change shows on the next refresh.
	 */
	private int sortMarginColor;
	private int serverMarginColor;
	private int sortBackColor;
	private int serverBackColor;
	private int unselectTextColor;
	private SortAdapter sortAdapter;
	private ServerAdapter serverAdapter;
	/**
	 * Maps group key to (server id to name); the TreeMap ordering fixes which entry each list
	 * position refers to.
	 */
	private Map<String, Map<Integer, String>> serverMap;
	/**
	 * When true, tapping the already selected server clears the selection instead of reselecting
	 * it.
	 */
	private boolean serverCancelable;

	public ViewRankServerSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ViewRankServerSelect(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setOnServerSelectListener(ServerSelectListener l) {
		this.serverSelectListener = l;
	}

	/**
	 * The layout must be inflated before the findViewById calls. The adapters are attached before
	 * serverMap exists, and both getCount paths return 0 while it is null.
	 */
	private void init() {
		unselectTextColor = Color.WHITE;
		sortMarginColor = context.getResources().getColor(R.color.server_select_big_line_color);
		serverMarginColor = context.getResources().getColor(R.color.server_select_small_line_color);
		sortBackColor = context.getResources().getColor(R.color.server_select_sort_back_color);
		serverBackColor = context.getResources().getColor(R.color.server_select_server_back_color);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_rank_server_select, this, true);
		sortList = (ListView) findViewById(R.id.lv_sort);
		serverList = (ListView) findViewById(R.id.lv_server);
		topMarginView = (ImageView) findViewById(R.id.iv_topmargin);
		sortAdapter = new SortAdapter();
		serverAdapter = new ServerAdapter();
		sortList.setAdapter(sortAdapter);
		serverList.setAdapter(serverAdapter);
		// the "all servers" group always sorts first
		serverMap = new TreeMap<String, Map<Integer, String>>(new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				if (lhs.equals("全服务器")) {
					return -1;
				} else if (rhs.equals("全服务器")) {
					return 1;
				} else {
					return lhs.compareTo(rhs);
				}
			}
		});
		// Field initializers run after super() returns and before the constructor calls init(), so
		// both listener fields are already set here.
		sortList.setOnItemClickListener(sortItemClickListener);
		serverList.setOnItemClickListener(serverItemClickListener);

	}

	AdapterView.OnItemClickListener sortItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the sort changes; selectedServer is kept, so if it is not in the new group no
			// server row is highlighted. Both adapters refresh: the left one for the highlight,
			// the right one for the new server set.
			selectedSort = getSortKey(position);
			sortAdapter.notifyDataSetChanged();
			serverAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener serverItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The result is -1 if the position lies outside the current group.
			int curServer = getServerId(selectedSort, position);
			// Example: selectedServer 5, the tapped row has id 5 and cancelling is on, so
			// selectedServer becomes -1 and the listener receives -1.
			if (serverCancelable && curServer == selectedServer)
				selectedServer = -1;
			else
				selectedServer = curServer;
			if (serverSelectListener != null) {
				serverSelectListener.onServerSelected(selectedSort, selectedServer);
			}
			serverAdapter.notifyDataSetChanged();
		}
	};

	public interface ServerSelectListener {
		public void onServerSelected(String strSoft, int serverId);
	}

	/**
	 * A server is kept only if its id is also a key in allServer, and its name comes from
	 * allServer, not from rankMap. Example: rankMap {"A": {3, 9}} with allServer {3: "S3"} gives
	 * serverMap {"A": {3: "S3"}}. Groups that end up empty are dropped. strSort and server are
	 * stored without checking them against serverMap.
	 */
	public void updateData(Map<Integer, String> allServer, Map<String, Map<Integer, String>> rankMap, String strSort,
			Integer server) {
		serverMap.clear();
		for (Map.Entry<String, Map<Integer, String>> entry : rankMap.entrySet()) {
			// Servers inside a group are ordered by ascending id.
			Map<Integer, String> serverToName = new TreeMap<Integer, String>(new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return lhs - rhs;
				}
			});
			for (Map.Entry<Integer, String> ser : entry.getValue().entrySet()) {
				// Linear scan of allServer for each server, matching on key equality.
				for (Map.Entry<Integer, String> e : allServer.entrySet()) {
					if (e.getKey().equals(ser.getKey())) {
						serverToName.put(e.getKey(), e.getValue());
						break;
					}
				}
			}
			if (serverToName.size() != 0) {
				serverMap.put(entry.getKey(), serverToName);
			}
		}
		selectedSort = strSort;
		// The Integer argument is unboxed into the int field.
		selectedServer = server;
		sortAdapter.notifyDataSetChanged();
		serverAdapter.notifyDataSetChanged();
	}

	public void setSortBackcolor(int color) {
		sortList.setBackgroundColor(color);
		this.sortBackColor = color;
	}

	public void setServerBackcolor(int color) {
		serverList.setBackgroundColor(color);
		this.serverBackColor = color;
	}

	/**
	 * Only stored; it is applied when the adapters next draw their rows.
	 */
	public void setTextUnselectColor(int color) {
		this.unselectTextColor = color;
	}

	public void setServerCancelable(boolean cancelable) {
		this.serverCancelable = cancelable;
	}

	/**
	 * The divider height comes from a shared dimension resource, so only the colour is
	 * caller-defined.
	 */
	public void setSortMarginColor(int color) {
		sortList.setDivider(new ColorDrawable(color));
		sortList.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.first_tagview_grid_space));
		this.sortMarginColor = color;
	}

	public void setServerMarginColor(int color) {
		serverList.setDivider(new ColorDrawable(color));
		serverList.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.first_tagview_grid_space));
		this.serverMarginColor = color;
	}

	public void setTopMarginColor(int color) {
		topMarginView.setBackgroundColor(color);
	}

	/**
	 * Walks the keys in TreeMap order until the index matches; a position past the end yields the
	 * fallback label.
	 */
	private String getSortKey(int position) {
		Iterator<String> iterator = serverMap.keySet().iterator();
		int index = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (index++ == position) {
				return key;
			}
		}
		return "未知";
	}

	/**
	 * Returns the fallback label when getServerEntry finds nothing.
	 */
	private String getServerName(String strSoft, int position) {
		Entry<Integer, String> entry = getServerEntry(strSoft, position);
		return entry == null ? "未知" : entry.getValue();
	}

	/**
	 * Returns -1 when getServerEntry finds nothing.
	 */
	private int getServerId(String strSoft, int position) {
		Entry<Integer, String> entry = getServerEntry(strSoft, position);
		return entry == null ? -1 : entry.getKey();
	}

	/**
	 * Returns 0 for a null or unknown sort, which leaves the right list empty.
	 */
	private int getServerCount(String strSoft) {
		if (serverMap != null) {
			for (Entry<String, Map<Integer, String>> entry : serverMap.entrySet()) {
				if (StringUtil.isEqual(strSoft, entry.getKey())) {
					return entry.getValue().size();
				}
			}
		}
		return 0;
	}

	/**
	 * Finds the group by StringUtil.isEqual, then walks its servers in ascending id order to the
	 * given position; returns null if the group is missing or the position is too large.
	 */
	private Entry<Integer, String> getServerEntry(String strSort, int position) {
		Iterator<Entry<String, Map<Integer, String>>> i = serverMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Map<Integer, String>> entry = i.next();
			if (StringUtil.isEqual(strSort, entry.getKey())) {
				Iterator<Entry<Integer, String>> j = entry.getValue().entrySet().iterator();
				int index = 0;
				while (j.hasNext()) {
					Map.Entry<Integer, String> ie = j.next();
					if (index++ == position) {
						return ie;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Rows are the group keys of serverMap, in its key order.
	 */
	class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serverMap == null ? 0 : serverMap.size();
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
			if (convertView == null) {
				// The row is inflated without a parent, so explicit AbsListView layout params are
				// set to give it the fixed item height.
				convertView = LayoutInflater.from(context).inflate(R.layout.view_rank_server_select_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				params.height = context.getResources().getDimensionPixelSize(R.dimen.rank_select_item_height);
				convertView.setLayoutParams(params);
			}
			TextView soft = (TextView) (convertView.findViewById(R.id.tv_name));
			ImageView mView = (ImageView) convertView.findViewById(R.id.iv_margin);
			ImageView iView = (ImageView) convertView.findViewById(R.id.iv_select);
			String sort = getSortKey(position);
			soft.setText(sort);
			// The select icon is never shown in the sort column.
			iView.setVisibility(View.GONE);
			mView.setBackgroundColor(sortMarginColor);
			// The selected sort row takes the server column's background colour and hides its
			// margin, so it appears joined to the right list.
			if (StringUtil.isEqual(selectedSort, sort)) {
				soft.setTextColor(context.getResources().getColor(R.color.rank_spinner_select_color));
				convertView.setBackgroundColor(serverBackColor);
				mView.setVisibility(View.INVISIBLE);
			} else {
				soft.setTextColor(unselectTextColor);
				convertView.setBackgroundColor(sortBackColor);
				mView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	class ServerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows selectedSort, so a sort change alters the length of this list.
			return getServerCount(selectedSort);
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_rank_server_select_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				params.height = context.getResources().getDimensionPixelSize(R.dimen.rank_select_item_height);
				convertView.setLayoutParams(params);
			}
			TextView server = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView mView = (ImageView) convertView.findViewById(R.id.iv_margin);
			ImageView iView = (ImageView) convertView.findViewById(R.id.iv_select);
			// Every server row uses the server background colour; selection shows only through
			// text colour and the icon.
			convertView.setBackgroundColor(serverBackColor);
			server.setText(getServerName(selectedSort, position));
			// Rows are matched by server id, not position, so a stored id that is absent from the
			// current group highlights nothing.
			if (getServerId(selectedSort, position) == selectedServer) {
				server.setTextColor(context.getResources().getColor(R.color.rank_spinner_select_color));
				iView.setVisibility(View.VISIBLE);
			} else {
				server.setTextColor(unselectTextColor);
				iView.setVisibility(View.GONE);
			}
			// The margin image is always hidden in the server column.
			mView.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}
}
