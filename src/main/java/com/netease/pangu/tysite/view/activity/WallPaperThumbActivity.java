/*
 * Shows wallpaper thumbnails in a three-column grid. On create and on each refresh tap, a
 * WallpaperLoadTask shows the loading view and fetches the list on a pool thread, trying the
 * network first and then a file cache. Back on the UI thread, it either shows the fail view or
 * stores the list in the static wallpaperList and notifies the adapter. The adapter reads
 * wallpaperList directly, so the list must be replaced before notifyDataSetChanged is called.
 * Tapping a cell starts WallPaperPostActivity and passes only the cell position in the intent.
 */
package com.netease.pangu.tysite.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.stat.StatAgent;
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.ChannelUtil;
import com.netease.pangu.tysite.image.ImageLoader;
import com.netease.pangu.tysite.po.WallpaperItem;
import com.netease.pangu.tysite.utils.CachedFileHelper;
import com.netease.pangu.tysite.utils.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class WallPaperThumbActivity extends BaseActivity {

	private LinearLayout loadingView;
	private LinearLayout loadFailView;
	private GridView gridView;
	/**
	 * Pixel height given to every grid cell, computed once in initViews from the column width.
	 */
	private int thumbHeight;
	
	private ImageButton refreshButton;
	/**
	 * Backs the adapter directly; it starts empty, so getCount returns 0 before the first load,
	 * and each successful load replaces the whole list rather than adding to it.
	 */
	public static List<WallpaperItem> wallpaperList = new ArrayList<WallpaperItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_thumb);
		StatAgent.init(this, "YOUR_APP_KEY", ChannelUtil.getAppVersion(this), "Download");
		setBackIcon(R.drawable.ic_back);
		setTitleText(getString(R.string.toolbox_toolname_wallpaper));
		initViews();
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
		// behind them on the serial default executor.
		new WallpaperLoadTask()
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void navigateBack() {
		super.navigateBack();
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatAgent.getInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatAgent.getInstance().resume();
	}
	private void initViews() {
		loadingView = (LinearLayout) findViewById(R.id.view_loading);
		loadFailView = (LinearLayout) findViewById(R.id.view_load_fail);
		gridView = (GridView) findViewById(R.id.gv_thumbnails);
		//refresh button
		refreshButton = (ImageButton) findViewById(R.id.bn_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a fresh load, which again shows the loading view and then either
				// the grid or the fail view.
				new WallpaperLoadTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// column width
		int availableWith = AppConfig.getInstance().getDisplayMetrics().widthPixels;
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_left);
		int paddingRight = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_margin_right);
		int spacing = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_horizontal_spacing);
		int columnCount = 3;
		// Subtracts both side margins and the gaps between columns, then splits the rest evenly,
		// e.g. width 1080, margins 30 and 30, spacing 15: (1080 - 60 - 30) / 3 = 330 px.
		int colWidth = (availableWith - paddingRight - paddingLeft - spacing*(columnCount-1)) / columnCount;
		gridView.setColumnWidth(colWidth);
		// thumbnails keep a 208:248 width to height ratio
		thumbHeight = (int) (colWidth * 248 / 208.0);
		
		adapter = new WallpaperGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent = new Intent(WallPaperThumbActivity.this, WallPaperPostActivity.class);
				// The tapped index travels under the key click_position.
				detailIntent.putExtra("click_position", position);
				startActivity(detailIntent);
			}
		});
	}
	/**
	 * Set in initViews, which runs before any WallpaperLoadTask starts, so showWallpapers can call
	 * it without a null check.
	 */
	WallpaperGridAdapter adapter;
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and touch views, while doInBackground
	 * does the network and file work.
	 */
	class WallpaperLoadTask extends AsyncTask<Void, Void, List<WallpaperItem>>{
		@Override
		protected void onPreExecute() {
            showLoading();
        }

		@Override
		protected List<WallpaperItem> doInBackground(Void... params) {
            return fetchWallpapers(params);
		}

		@Override
		protected void onPostExecute(List<WallpaperItem> result) {
			showWallpapers(result);
		}
		
		public boolean saveToCache(String content) {
			// Stores the raw response text, not the parsed list, as wallpaper.data under the
			// storage path plus /TY/wallpaper, so loadFromCache can feed it back through
			// parseWallpapers.
			return CachedFileHelper.saveFile(content.getBytes(),
					new StringBuilder(String.valueOf(AppConfig.getInstance().getStoragePath()))
							.append("/TY/wallpaper").toString(), "wallpaper.data");

		}
		
		public String loadFromCache(){
			File f = new File(new StringBuilder(String.valueOf(AppConfig.getInstance().getStoragePath()))
			.append("/TY/wallpaper").toString(), "wallpaper.data");
			// A missing file gives null, which fetchWallpapers treats as having no cached data.
			if(f.exists()){
				try {
					return CachedFileHelper.readString(new FileInputStream(f));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		/**
		 * Only a response that parses to a non-empty list is cached. The cache is read only when
		 * the response is null or fails to parse; a response that parses to an empty list is
		 * returned as is. Null means both sources failed.
		 */
		protected List<WallpaperItem> fetchWallpapers(Void... params) {
			String data = NetworkUtil.httpGet("http://game.example/gallery/wallpapers.json", null, NetworkUtil.DEFAULT_TIMEOUT);
			List<WallpaperItem> wallpaperItems = null;
			if(data != null) {
				wallpaperItems = parseWallpapers(data);
				if(wallpaperItems != null && !wallpaperItems.isEmpty()) {
					saveToCache(data);
				}
			}
			if(wallpaperItems == null) {
				data = loadFromCache();
				if(data != null) {
					wallpaperItems = parseWallpapers(data);
				}
			}
			return wallpaperItems;
		}
		
		protected void showWallpapers(List<WallpaperItem> wallpapers) {
			// Only null shows the fail view; an empty list still switches to the grid, which then
			// has no cells.
			if(wallpapers == null) {
				showLoadFailed();
			} else {
				showContent();
				wallpaperList = wallpapers;
				adapter.notifyDataSetChanged();
			}
		}
		
		private List<WallpaperItem> parseWallpapers(String data) {
			List<WallpaperItem> postItems = new ArrayList<WallpaperItem>();
			try{
				// Text before the first '[' is dropped, and text with no '[' yields an empty list
				// rather than null.
				if (data.indexOf("[") >= 0) {
					String jsonData = data.substring(data.indexOf("["), data.length());
					org.a.a jsonArray = new org.a.a(jsonData);
	
					// Each index i below jsonArray.a() gives one item, read through d(i), with its
					// thumbnail and poster strings taken by h.
					for (int i = 0; i < jsonArray.a(); i++) {
						org.a.c jsonObj = jsonArray.d(i);
						WallpaperItem post = new WallpaperItem();
						post.thumbnail = jsonObj.h("thumbnail");
						post.poster = jsonObj.h("poster");
						postItems.add(post);
					}
				}
			} catch (org.a.b e) {
				e.printStackTrace();
				postItems = null;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				postItems = null;
			}
			return postItems;
		}
	}
	
	/**
	 * Each of these three helpers leaves exactly one of the loading, fail and grid views visible.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
	}
	
	private void showLoadFailed() {
		loadingView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
	}
	
	private void showContent() {
		loadingView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}
	
	class WallpaperGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wallpaperList.size();
		}

		@Override
		public Object getItem(int position) {
			return wallpaperList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			// A recycled cell can be cast straight to ImageView because this adapter only ever
			// creates ImageViews.
			if (convertView == null) {
				view = new ImageView(WallPaperThumbActivity.this);
			} else {
				view = (ImageView) convertView;
			}
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			// Set on every call, so recycled cells also get thumbHeight; the width fills the
			// column.
			lp.height = thumbHeight;
			view.setLayoutParams(lp);
			Drawable defaultThumb = getResources().getDrawable(R.drawable.wallpaper_thumb_default);
			// The placeholder goes in first, so a recycled cell does not keep showing the previous
			// item's thumbnail while ImageLoader fetches the new one.
			view.setImageDrawable(defaultThumb);
			WallpaperItem item = wallpaperList.get(position);
			ImageLoader.getInstance().displayImage(item.thumbnail, view,R.drawable.wallpaper_thumb_default);
			return view;
		}
		
	}
	
}
