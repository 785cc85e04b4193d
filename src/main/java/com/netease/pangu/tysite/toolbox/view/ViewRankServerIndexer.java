/*
 * Shows a list of servers grouped under first-letter header rows, with a side letter index that
 * scrolls the list to a group and reports clicks on server rows to a listener. initView turns a
 * map of server id to name into one flat list of ServerItem rows, adds a header row for each
 * distinct first letter, sorts the list and refreshes the adapter. The adapter, the item click
 * handler and the letter callback all read that list by position, so it must be rebuilt only
 * through initView. The row whose id equals the selected id is drawn highlighted.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.graphics.Color;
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
import com.netease.pangu.tysite.widget.ViewLetterIndexer;
import com.netease.pangu.tysite.widget.ViewLetterIndexer.OnLetterSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

public class ViewRankServerIndexer extends LinearLayout{
	private static final String ALL_SERVER_NAME = "全服务器";
	private Context mCtx;
	private ViewLetterIndexer mViewLetters;
	private ListView mLvServers;
	private LetterAdapter mAdapter;
	
	private Map<Integer, String> mMapServers = new HashMap<Integer, String>();
	/**
	 * Holds server rows and header rows in one sorted list; list positions equal adapter
	 * positions, and the footer sits at position size().
	 */
	private List<ServerItem> mListSevers = new ArrayList<ServerItem>();
	private int mSelectServerId;
	private OnServerSelectListener mServerSelectListener;
	
	public interface OnServerSelectListener{
		void onServerSelect(String serverName,int serverId);
	}
	
	public ViewRankServerIndexer(Context ctx){
		super(ctx);
		this.mCtx = ctx;
		init();
	}
	
	public ViewRankServerIndexer(Context ctx,AttributeSet attrs){
		super(ctx,attrs);
		this.mCtx = ctx;
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(getResources().getColor(R.color.rank_server_name_color));
		
		// The layout is attached to this view, so findViewById below finds its children.
		LayoutInflater.from(mCtx).inflate(R.layout.view_rank_server_indexer, this, true);
		mLvServers = (ListView) findViewById(R.id.lv_server);
		mViewLetters = (ViewLetterIndexer) findViewById(R.id.view_letter);
		// An empty footer as tall as the navigation bar lets the last rows scroll clear of it; its
		// position equals mListSevers.size().
		LinearLayout llFoot = new LinearLayout(mCtx);
		AbsListView.LayoutParams pFoot = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		pFoot.height = mCtx.getResources().getDimensionPixelSize(R.dimen.navigationbar_height);
		llFoot.setLayoutParams(pFoot);
		mLvServers.addFooterView(llFoot);
		
		mAdapter = new LetterAdapter();
		mLvServers.setAdapter(mAdapter);
		
		mLvServers.setOnItemClickListener(mOnItemClick);
		
		mViewLetters.setOnLetterSelectListener(new OnLetterSelectListener() {
			@Override
			public void onLetterSelect(char letter) {
				// Header rows sort ahead of servers with the same letter, so the first match is
				// that group's header; a letter with no match leaves the scroll position
				// unchanged.
				for(int pos = 0 ; pos < mListSevers.size() ; pos++){
					if(mListSevers.get(pos).letter.charAt(0) == letter){
						mLvServers.setSelection(pos);
						break;
					}
				}
			}
		});
	}
	
	public void setOnServerSelectListener(OnServerSelectListener listener){
		mServerSelectListener = listener;
	}
	
	/**
	 * Replaces all rows on each call; until it is called the list is empty and the letter index is
	 * not set.
	 */
	public void initView(Map<Integer, String> servers,int selectServerId){
		mSelectServerId = selectServerId;
		mMapServers = servers;
		// Collects the distinct first characters in natural String order, which fixes both the
		// header order and the index string.
		Set<String> treeSet = new TreeSet<String>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		
		//步骤一：将服务器按照首字母放入list
		mListSevers.clear();
		for(Entry<Integer, String> entry:servers.entrySet()){
			ServerItem item = new ServerItem();
			// Blank names go under "*" and ALL_SERVER_NAME under "@"; since '*' < '@' < 'A' in
			// natural order, both sort ahead of letter groups.
			if(StringUtil.isBlank(entry.getValue())){
				item.letter = "*";
			}else{
				if(entry.getValue().equals(ALL_SERVER_NAME)){
					item.letter = "@";
				}else{
					//在名称后添加一个字母A再取首字母
					item.letter = StringUtil.getFirstSpell(entry.getValue() + "A");
				}
			}
			// Only the first character is recorded, so servers whose spells share a first
			// character share one header.
			treeSet.add(item.letter.charAt(0) + "");
			item.serverId = entry.getKey();
			item.serverName = entry.getValue();
			item.isServer = true;
			mListSevers.add(item);
		}
		
		//步骤二：将首字母插入list
		StringBuilder sb = new StringBuilder("");
		for(String letter:treeSet){
			// "@" gets no header row and no index entry, so the all-servers row appears without a
			// group title.
			if(!letter.equals("@")){
				ServerItem item = new ServerItem();
				item.letter = letter;
				item.serverName = "";
				item.serverId = 0;
				item.isServer = false;
				mListSevers.add(item);
				sb.append(item.letter);
			}
		}
		
		// For example, names blank, ALL_SERVER_NAME and one whose spell is "BX" give the set
		// {"*","@","B"} and the index string "*B".
		mViewLetters.initIndex(sb.toString());
		//步骤三：将所有服务器名称按照首字母进行排序
		Collections.sort(mListSevers, new Comparator<ServerItem>() {
			@Override
			public int compare(ServerItem lhs, ServerItem rhs) {
				int result = lhs.letter.compareTo(rhs.letter);
				if(result == 0 && lhs.isServer != rhs.isServer){
					return lhs.isServer ? 1 : -1;
				}
				return result;
			}
		});
		mAdapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Clicks on the footer (pos == size()) and on header rows are ignored.
			if(pos < mListSevers.size()){
				ServerItem item = mListSevers.get(pos);
				if(item.isServer){
					if(mServerSelectListener != null){
						mServerSelectListener.onServerSelect(item.serverName, item.serverId);
					}
				}
			}
		}
	};
	
	private class LetterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListSevers.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		/**
		 * Header rows are disabled, so the ListView does not treat them as clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return mListSevers.get(position).isServer;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Both row kinds use the same layout, so a recycled view of either kind is reused and
			// its sections are switched on or off below.
			if(convertView == null){
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_server_index_item, null);
			}

			ServerItem item = mListSevers.get(pos);
			
			ViewGroup vgIndex = (ViewGroup) convertView.findViewById(R.id.vg_index);
			ViewGroup vgName = (ViewGroup) convertView.findViewById(R.id.vg_name);
			
			TextView tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
			TextView tvServerName = (TextView) convertView.findViewById(R.id.tv_servername);
			ImageView ivMargin = (ImageView) convertView.findViewById(R.id.iv_margin);
			ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
			
			if(item.isServer){
				convertView.setBackgroundColor(getResources().getColor(R.color.rank_server_name_color));
				
				vgIndex.setVisibility(View.GONE);
				vgName.setVisibility(View.VISIBLE);
				tvServerName.setText(item.serverName);
				// The margin line shows when the next row is in the same first-letter group or
				// this is the last row, and hides right before a new header.
				if(pos == mListSevers.size() - 1){
					ivMargin.setVisibility(View.VISIBLE);
				}else{
					ServerItem nextItem = mListSevers.get(pos + 1);
					if(nextItem.letter.charAt(0) == item.letter.charAt(0)){
						ivMargin.setVisibility(View.VISIBLE);
					}else{
						ivMargin.setVisibility(View.GONE);
					}
				}

				if(item.serverId == mSelectServerId){
					ivSelect.setVisibility(View.VISIBLE);
					tvServerName.setTextColor(mCtx.getResources().getColor(R.color.common_gold_color));
				}else{
					ivSelect.setVisibility(View.INVISIBLE);
					tvServerName.setTextColor(Color.WHITE);
				}

				// The height is set on every bind because a recycled view may last have been a
				// header, which uses a different height.
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				p.height = getResources().getDimensionPixelSize(R.dimen.rank_server_item_height);
				convertView.setLayoutParams(p);
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.rank_server_index_color));
				
				vgIndex.setVisibility(View.VISIBLE);
				vgName.setVisibility(View.GONE);
				tvIndex.setText(item.letter.charAt(0) + "");
				
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				p.height = getResources().getDimensionPixelSize(R.dimen.rank_server_index_height);
				convertView.setLayoutParams(p);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Header rows have isServer false, an empty name and serverId 0.
	 */
	private class ServerItem{
		String letter;
		String serverName;
		Integer serverId;
		boolean isServer;
	}

}
