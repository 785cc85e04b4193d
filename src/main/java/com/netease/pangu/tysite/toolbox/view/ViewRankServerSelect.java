/*
 * Provides a two-list selector: the left list shows sort names, and the right list shows the
 * servers that belong to the selected sort. initView filters each sort's server ids against a
 * master id-to-name map into mMapFilter, whose key order sets the row order in both adapters.
 * Clicking a sort only changes which servers are shown. Clicking a server sets or toggles the
 * current id and passes it to the listener. Both adapters read state by position on each getView
 * through linear walks of mMapFilter.
 */
package com.netease.pangu.tysite.toolbox.view;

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
import java.util.Set;
import java.util.TreeMap;

/**
 * 
 * 服务器选择器
 *
 */
public class ViewRankServerSelect extends LinearLayout{
	
	private Context mCtx;
	private ListView mLvSort;
	private ListView mLvServer;
	
	private ImageView mIvTopmargin;

	private int mColorDividerSort;
	private int mColorDividerServer;
	private int mColorSortBack;
	private int mColorServerBack;
	
	private int mTextUnselectColor;
	
	//默认为false
	private boolean mServerCancelable;

	
	
	private SortAdapter mAdapterSort;
	private ServerAdapter mAdapterServer;
	
	/**
	 * Maps sort name to an id-to-name map; its iteration order is the row order in both lists.
	 */
	private Map<String, Map<Integer, String>> mMapFilter;
	
	private String mCurSortName;
	/**
	 * Compared to each server row's id to highlight it; becomes -1 when a cancelable selection is
	 * cleared.
	 */
	private int mCurServerId;
	
	private OnServerSelectListener mOnServerSelectListener;
	
	
	public interface OnServerSelectListener{
		void onServerSelect(String sortName,int serverId);
	}
	
	public ViewRankServerSelect(Context ctx){
		super(ctx);
		this.mCtx = ctx;
		init();
	}
	
	public ViewRankServerSelect(Context ctx,AttributeSet attrs){
		super(ctx,attrs);
		this.mCtx = ctx;
		init();
	}
	
	public void setOnServerSelectListener(OnServerSelectListener listener){
		mOnServerSelectListener = listener;
	}
	
	private void init(){
		mTextUnselectColor = Color.WHITE;
		mColorDividerSort = mCtx.getResources().getColor(R.color.server_select_big_line_color);
		mColorDividerServer = mCtx.getResources().getColor(R.color.server_select_small_line_color);
		mColorSortBack = mCtx.getResources().getColor(R.color.server_select_sort_back_color);
		mColorServerBack = mCtx.getResources().getColor(R.color.server_select_server_back_color);
		
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(mCtx).inflate(R.layout.view_rank_server_select, this, true);
		mLvSort = (ListView) findViewById(R.id.lv_sort);
		mLvServer = (ListView) findViewById(R.id.lv_server);
		mIvTopmargin = (ImageView) findViewById(R.id.iv_topmargin);
		
		mAdapterSort = new SortAdapter();
		mAdapterServer = new ServerAdapter();
		mLvSort.setAdapter(mAdapterSort);
		mLvServer.setAdapter(mAdapterServer);

		// The all-servers name sorts ahead of every other name; the remaining names use natural
		// String order.
		mMapFilter = new TreeMap<String, Map<Integer,String>>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if(lhs.equals("全服务器")){
					//全服务器总在首位
					return -1;
				}else if(rhs.equals("全服务器")){
					return 1;
				}
				
				//其次按照名称排序
				return lhs.compareTo(rhs);
			}
		});
		
		mLvSort.setOnItemClickListener(mOnSortClickListener);
		mLvServer.setOnItemClickListener(mOnServerClickListener);

		
	}
	
	/**
	 * Rebuilds mMapFilter from scratch and sets both selections; selectServerId is unboxed, so it
	 * must not be null.
	 */
	public void initView(Map<Integer, String> mapServers,Map<String, Map<Integer, String>> mapCondition,
			String selectSortName,Integer selectServerId){
		mMapFilter.clear();
		//首先处理连接筛选项条件后的server
		for(Entry<String, Map<Integer, String>> conditionEntry:mapCondition.entrySet()){
			// Servers within a sort are kept in ascending id order.
			Map<Integer, String> mapServersPartial = new TreeMap<Integer, String>(new Comparator<Integer>() {

				@Override
				public int compare(Integer lhs, Integer rhs) {
					return lhs - rhs;
				}
				
			});
			// Each id in the condition is looked up in mapServers. Ids not found there are
			// dropped, and names come from mapServers rather than from the condition's values. For
			// example, condition {5:"a",9:"b"} with mapServers {5:"S5"} gives {5:"S5"}.
			for(Entry<Integer, String> serverIdEntry:conditionEntry.getValue().entrySet()){
				for(Entry<Integer, String> serverEntry:mapServers.entrySet()){
					if(serverEntry.getKey().equals(serverIdEntry.getKey())){
						mapServersPartial.put(serverEntry.getKey(), serverEntry.getValue());
						break;
					}
				}
			}
			//添加该筛选项的存在的服务器
			if(mapServersPartial.size() != 0)
				mMapFilter.put(conditionEntry.getKey(), mapServersPartial);
		}
		
		// No check is made here; a sort name that is not a key gives an empty server list and no
		// highlighted sort row.
		mCurSortName = selectSortName;
		mCurServerId = selectServerId;
		mAdapterSort.notifyDataSetChanged();
		mAdapterServer.notifyDataSetChanged();
	}
	
	/**
	 * The stored color is also what the adapters paint rows with, so it takes effect on the next
	 * redraw of the rows.
	 */
	public void setSortBackcolor(int color){
		mLvSort.setBackgroundColor(color);
		mColorSortBack = color;
	}
	
	public void setServerBackcolor(int color){
		mLvServer.setBackgroundColor(color);
		mColorServerBack = color;
	}
	
	public void setTextUnselectColor(int color){
		mTextUnselectColor = color;
	}
	
	public void setServerCancelable(boolean cancelable){
		mServerCancelable = cancelable;
	}
	
	public void setSortMarginColor(int color){
		mLvSort.setDivider(new ColorDrawable(color));
		// Sets the divider height again because the new drawable replaces the divider.
		mLvSort.setDividerHeight(mCtx.getResources().getDimensionPixelSize(R.dimen.first_tagview_grid_space));
		mColorDividerSort = color;
	}
	
	public void setServerMarginColor(int color){
		mLvServer.setDivider(new ColorDrawable(color));
		mLvServer.setDividerHeight(mCtx.getResources().getDimensionPixelSize(R.dimen.first_tagview_grid_space));
		mColorDividerServer = color;
	}
	
	public void setTopMarginColor(int color){
		mIvTopmargin.setBackgroundColor(color);
	}
	
	/**
	 * Walks keys in TreeMap order up to pos, so cost grows with pos; an out-of-range pos returns
	 * the placeholder name.
	 */
	private String getSortName(int pos){
		String name = "未知";
		int index = 0;
		Set<String> set = mMapFilter.keySet();
		for(Iterator<String> it = set.iterator() ; it.hasNext() ; ){
			String item = it.next();
			if(pos == index){
				name = item;
				break;
			}
			
			index++;
		}
		
		return name;
	}
	
	private String getServerName(String sortName,int pos){
		Entry<Integer, String> entry = getServer(sortName, pos);
		return entry == null ? "未知" : entry.getValue();
	}
	
	private int getServerId(String sortName,int pos){
		Entry<Integer, String> entry = getServer(sortName, pos);
		// Returns -1 when pos is past the end of the sort's servers, or when the sort name is not
		// a key.
		return entry == null ? -1 : entry.getKey();
	}
	
	private int getServerCount(String sortName){
		if(mMapFilter != null){
			for(Entry<String, Map<Integer, String>> entry:mMapFilter.entrySet()){
				if(StringUtil.equals(sortName, entry.getKey())){
					return entry.getValue().size();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Finds the sort by name, then returns the index-th entry of its id-ordered map, or null if
	 * either is missing.
	 */
	private Entry<Integer, String> getServer(String sortName,int index){
		for(Entry<String, Map<Integer, String>> entry1:mMapFilter.entrySet()){
			if(StringUtil.equals(sortName, entry1.getKey())){
				int pos = 0;
				for(Entry<Integer, String> entry2:entry1.getValue().entrySet()){
					if(pos == index)
						return entry2;
					pos++;
				}
			}
		}
		return null;
	}
	
	AdapterView.OnItemClickListener mOnSortClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Switches only the shown sort; the listener is not called and mCurServerId is kept,
			// so that server stays highlighted if the new sort contains it.
			mCurSortName = getSortName(pos);
			mAdapterSort.notifyDataSetChanged();
			mAdapterServer.notifyDataSetChanged();
		}
	};
	
	AdapterView.OnItemClickListener mOnServerClickListener =  new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			int serverId = getServerId(mCurSortName, pos);
			// When cancelable, clicking the selected server again clears it to -1; otherwise a
			// click always selects.
			if(mServerCancelable){
				if(serverId == mCurServerId){
					mCurServerId =  -1;
				}else{
					mCurServerId = serverId;
				}
			}else{
				mCurServerId = serverId;
			}
			
			if(mOnServerSelectListener != null){
				// The listener receives -1 when a selection has been cleared.
				mOnServerSelectListener.onServerSelect(mCurSortName, mCurServerId);
			}
			
			mAdapterServer.notifyDataSetChanged();
		}
	};
	
	class SortAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mMapFilter == null ? 0 : mMapFilter.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int static_position) {
			return static_position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_server_select_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				params.height = mCtx.getResources().getDimensionPixelSize(R.dimen.rank_select_item_height);
				convertView.setLayoutParams(params);
			}
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView ivMargin = (ImageView) convertView.findViewById(R.id.iv_margin);
			ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			
			String name = getSortName(position);
			tvName.setText(name);
			ivSelect.setVisibility(View.GONE);
			
			ivMargin.setBackgroundColor(mColorDividerSort);
			// The selected sort row takes the server list's background and hides its margin, so it
			// looks joined to the server list.
			if(StringUtil.equals(mCurSortName, name)){
				tvName.setTextColor(mCtx.getResources().getColor(R.color.rank_spinner_select_color));
				convertView.setBackgroundColor(mColorServerBack);
				ivMargin.setVisibility(View.INVISIBLE);
			}else{
				tvName.setTextColor(mTextUnselectColor);
				convertView.setBackgroundColor(mColorSortBack);
				ivMargin.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}

	
	class ServerAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return getServerCount(mCurSortName);
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int static_position) {
			return static_position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_server_select_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				params.height = mCtx.getResources().getDimensionPixelSize(R.dimen.rank_select_item_height);
				convertView.setLayoutParams(params);
			}
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView ivMargin = (ImageView) convertView.findViewById(R.id.iv_margin);
			ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			
			convertView.setBackgroundColor(mColorServerBack);
			tvName.setText(getServerName(mCurSortName, position));
			// Only the row whose id equals mCurServerId is highlighted, so -1 highlights no row
			// unless a server's id is -1.
			if(getServerId(mCurSortName, position) == mCurServerId){
				tvName.setTextColor(mCtx.getResources().getColor(R.color.rank_spinner_select_color));
				ivSelect.setVisibility(View.VISIBLE);
			}else{
				tvName.setTextColor(mTextUnselectColor);
				ivSelect.setVisibility(View.GONE);
			}
			
			// Server rows never show the margin line; spacing here comes only from the ListView
			// divider.
			ivMargin.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
	}


}
