/*
 * Shows the toolbox screen as a pull-to-refresh grid of tool tiles and opens the matching screen
 * or web page when a tile is tapped. onCreateView builds a hard-coded default list, then overlays
 * a cached server list from internal storage, and only then attaches GridAdapter.
 * GetToolboxItemsAsyncTask downloads a fresh JSON list on pull-down, or on selection once twelve
 * hours have passed. It decodes the list, merges it against the defaults, caches the raw text and
 * swaps it into mListToolbox. The adapter and click listener both index mListToolbox by grid
 * position, so the field must be replaced before notifyDataSetChanged is called.
 */
package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.gameactivites.GameActivitesActivity;
import com.netease.pangu.tysite.global.ImageLoaderManager;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.ticketsystem.TicketSystemActivity;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.toolbox.CGActivity;
import com.netease.pangu.tysite.view.activity.toolbox.DataBaseActivity;
import com.netease.pangu.tysite.view.activity.toolbox.MusicBoxActivity;
import com.netease.pangu.tysite.view.activity.toolbox.NewRankActivity;
import com.netease.pangu.tysite.view.activity.toolbox.ShizhuangActivity;
import com.netease.pangu.tysite.view.activity.toolbox.VRActivity;
import com.netease.pangu.tysite.view.activity.toolbox.WallPaperThumbActivity;
import com.netease.pangu.tysite.view.activity.toolbox.ZLZActivity;
import com.netease.pangu.tysite.view.activity.urs.GetVerCodeActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.urs.StartBindActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.activity.web.WebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具箱
 */
public class ToolboxFragment extends BaseFragment {

	/**
	 * Opened for the wiki tile, without attached parameters, through
	 * WebActivity.showNoAttachParam.
	 */
	private static final String TIANYU_WIKI_URL = "http://wiki.game.example/sprite.html?ty";

	/**
	 * Subdirectory under the internal cache path; saveToFileSystem and readFromFileSystem build
	 * the same path from these two constants so they agree on one file.
	 */
	private static final String TOOLBOX_FILE_PATH = "/TY/toolbox";
	private static final String TOOLBOX_FILE_NAME = "toolbox.data";

	// 最后刷新工具箱的标签
	private static final String LAST_REFRESH_TAG = "lastrefresh_toolbox";

	/**
	 * Ids in this group are matched by the switch in mOnItemClickListener; an id from the server
	 * with no case there produces a tile that does nothing when tapped.
	 */
	private static final int TOOLBOX_ID_TIANYU_WIKI = 1;
	private static final int TOOLBOX_ID_GAME_ACTIVITIES = 2;
	private static final int TOOLBOX_ID_TICKET_SYSTEM = 3;
	private static final int TOOLBOX_ID_MUSIC_BOX = 4;
	private static final int TOOLBOX_ID_WALLPAPER = 5;
	private static final int TOOLBOX_ID_CG = 6;
	private static final int TOOLBOX_ID_FORUM = 7;
	private static final int TOOLBOX_ID_TIEBA = 8;
	private static final int TOOLBOX_ID_RANK = 9;
	private static final int TOOLBOX_ID_ZLZ = 10;
	private static final int TOOLBOX_ID_DATABASE = 11;
	private static final int TOOLBOX_ID_SHIZHUANG = 12;
	private static final int TOOLBOX_ID_SHENGYAN = 13;
	private static final int TOOLBOX_ID_JIARI = 14;	
	private static final int TOOLBOX_ID_VR = 15;
	// 服务端配置的网页工具，不在本地默认列表中也保留
	private static final int TOOLBOX_ID_WEBTOOL = 1000;

	/**
	 * Inner GridView of mPullGridView; the adapter and the click listener are set on it rather
	 * than on the pull wrapper.
	 */
	private GridView mGvContainer;

	private PullToRefreshGridView mPullGridView;

	/**
	 * Created once in initToolBoxViews; it reads mListToolbox on every call, so reassigning that
	 * field and notifying is enough to refresh the grid.
	 */
	private GridAdapter mAdapter;

	/**
	 * List currently shown; positions in the grid map one-to-one onto its indexes. It is replaced
	 * wholesale by initDataFromFileSystem and by a successful download, never edited in place
	 * after setup.
	 */
	private List<ToolboxInfo> mListToolbox = new ArrayList<ToolboxInfo>();

	/**
	 * Snapshot of the built-in defaults, used by mergeList to supply local icons and to decide
	 * which downloaded entries this client can handle.
	 */
	private List<ToolboxInfo> mListToolboxInit = new ArrayList<ToolboxInfo>();


	/**
	 * Passed to ShizhuangActivity as IS_FIRST_ENTER and cleared on the first tap, so only the
	 * first launch from this fragment instance sees true.
	 */
	private boolean mIsShizhuangFirstEnter = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order below matters: the defaults must exist before the cached list is merged against
		// them, and the adapter is attached last so it first renders the final list.
		View rootView = inflater.inflate(R.layout.fragment_toolbox, null);

		mPullGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.prlv_gridview);
		mGvContainer = mPullGridView.getRefreshableView();
		mGvContainer.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is empty.
		mPullGridView.setMode(Mode.PULL_FROM_START);
		mPullGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
		mPullGridView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开加载数据");
		mPullGridView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载……");

		mPullGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 刷新数据
						new GetToolboxItemsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 无上拉处理
					}
				});

		// After this call mListToolbox and mListToolboxInit hold the same default entries.
		initToolBoxItems();
		// Leaves the defaults in place when no cache file exists or it fails to parse.
		initDataFromFileSystem();
		initToolBoxViews();

		// 清除工具箱红点
		TianyuConfig.setHasNewToolbox(false);
		MainActivity.sendRefreshUnreadflagEvent();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mMenuType comes from BaseFragment and marks this fragment as the toolbox menu only while
		// attached; onDetach resets it to UNKNOWN.
		mMenuType = MenuType.TOOLBOX;
	}

	@Override
	public void onDetach() {
		mMenuType = MenuType.UNKNOWN;
		super.onDetach();
	}


	/**
	 * 初始化九宫格数据(本地相当于默认配置)
	 */
	private void initToolBoxItems() {
		// Clearing first keeps a repeated onCreateView from doubling the tiles. Entries are added
		// in display order; the web tool entry carries its own URL and image and does not require
		// login.
		mListToolbox.clear();
		ToolboxInfo ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_VR;
		ti.iconresid = R.drawable.toolbox_icon_vr;
		ti.name = getString(R.string.toolbox_toolname_vr);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_GAME_ACTIVITIES;
		ti.iconresid = R.drawable.toolbox_icon_gameactivites;
		ti.name = getString(R.string.toolbox_toolname_calendar);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_TICKET_SYSTEM;
		ti.iconresid = R.drawable.toolbox_icon_ticketsystem;
		ti.name = getString(R.string.toolbox_toolname_ticketsystem);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_TIANYU_WIKI;
		ti.iconresid = R.drawable.toolbox_icon_wiki;
		ti.name = getString(R.string.toolbox_toolname_tywiki);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_WEBTOOL;
		ti.iconresid = R.drawable.toolbox_icon_friend_team;
		ti.imgurl = "http://res.game.example/app/box/invitation.png";
		ti.name = getString(R.string.toolbox_toolname_friendinvite);
		ti.url = "http://hd.game.example/m/2015/friend/invitation";	
		ti.needLogin = false;	
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_MUSIC_BOX;
		ti.iconresid = R.drawable.toolbox_icon_music_box;
		ti.name = getString(R.string.toolbox_toolname_musicbox);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_WALLPAPER;
		ti.iconresid = R.drawable.toolbox_icon_wallpaper;
		ti.name = getString(R.string.toolbox_toolname_wallpaper);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_CG;
		ti.iconresid = R.drawable.toolbox_icon_cg;
		ti.name = getString(R.string.toolbox_toolname_cg);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_FORUM;
		ti.iconresid = R.drawable.toolbox_icon_forum;
		ti.name = getString(R.string.toolbox_toolname_forum);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_TIEBA;
		ti.iconresid = R.drawable.toolbox_icon_tieba;
		ti.name = getString(R.string.toolbox_toolname_tieba);
		mListToolbox.add(ti);		

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_RANK;
		ti.iconresid = R.drawable.toolbox_icon_rank;
		ti.name = getString(R.string.toolbox_toolname_rank);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_ZLZ;
		ti.iconresid = R.drawable.toolbox_icon_zlz;
		ti.name = getString(R.string.toolbox_toolname_zlz);
		mListToolbox.add(ti);

		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_DATABASE;
		ti.iconresid = R.drawable.toolbox_icon_database;
		ti.name = getString(R.string.toolbox_toolname_database);
		mListToolbox.add(ti);
		
		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_SHIZHUANG;
		ti.iconresid = R.drawable.toolbox_icon_shizhuang;
		ti.name = getString(R.string.toolbox_toolname_shizhuang);
		mListToolbox.add(ti);
		
		ti = new ToolboxInfo();
		ti.id = TOOLBOX_ID_JIARI;
		ti.iconresid = R.drawable.toolbox_icon_jiari;
		ti.name = getString(R.string.toolbox_toolname_jiari);
		mListToolbox.add(ti);

		// addAll copies references, so the defaults list shares these ToolboxInfo objects with
		// mListToolbox until that field is reassigned.
		mListToolboxInit.clear();
		mListToolboxInit.addAll(mListToolbox);
	}

	/**
	 * 初始化ToolBox View
	 */
	private void initToolBoxViews() {
		mAdapter = new GridAdapter();
		mGvContainer.setAdapter(mAdapter);
		mGvContainer.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * 从文件系统中读取ToolBox配置数据，解析
	 */
	private void initDataFromFileSystem() {
		List<ToolboxInfo> listToolboxInfo = readFromFileSystem();
		// A null result means either no cache file or a JSON failure; in both cases the defaults
		// stay displayed.
		if (listToolboxInfo != null) {
			mergeList(listToolboxInfo, mListToolboxInit);
			mListToolbox = listToolboxInfo;
		}
	}

	/**
	 * 保存ToolBox配置到本地
	 * 
	 * @param toolboxInfoData
	 *            Toolbox信息字符串
	 * @return 是否保存成功
	 */
	public static boolean saveToFileSystem(String toolboxInfoData) {
		// Writes the raw server text, not the merged list, so the merge runs again each time the
		// cache is read back.
		return FileUtils.writeFile(toolboxInfoData.getBytes(), SystemContext
				.getInstance().getInternalCachePath()
				+ TOOLBOX_FILE_PATH, TOOLBOX_FILE_NAME);
	}

	/**
	 * 从文件读取ToolBox配置数据
	 * 
	 * @return ToolBox配置的列表形式
	 */
	public static List<ToolboxInfo> readFromFileSystem() {
		List<ToolboxInfo> list = null;
		File fileToolboxs = new File(SystemContext.getInstance()
				.getInternalCachePath()
				+ TOOLBOX_FILE_PATH, TOOLBOX_FILE_NAME);
		// A missing file returns null without error. Only FileNotFoundException is caught here; a
		// JSON error is handled inside decodeJSONString and also yields null.
		if (fileToolboxs.exists()) {
			try {
				FileInputStream fis = new FileInputStream(fileToolboxs);
				String json = FileUtils.readInStream(fis);
				list = decodeJSONString(json);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 解析ToolBox Item项的json配置
	 * 
	 * @param json
	 *            json字符串
	 * @return Toolbox列表，解析失败时返回null
	 */
	public static List<ToolboxInfo> decodeJSONString(String json) {
		// Returns null on any JSONException, so one bad element discards the whole list rather
		// than just that tile.
		List<ToolboxInfo> listToolboxItems = new ArrayList<ToolboxInfo>();
		try {
			JSONArray jsonarr = new JSONArray(json);

			for (int i = 0; i < jsonarr.length(); i++) {
				// A JSON null element stops the loop; that element and everything after it are
				// left out of the returned list.
				if (jsonarr.isNull(i)) {
					break;
				}

				JSONObject jsonobj = jsonarr.getJSONObject(i);

				ToolboxInfo ti = new ToolboxInfo();
				// These six keys are required: if any is missing or of the wrong type, getInt,
				// getString or getBoolean throws and the method returns null.
				ti.id = jsonobj.getInt("id");
				ti.name = jsonobj.getString("name");
				ti.url = jsonobj.getString("url");
				ti.imgurl = jsonobj.getString("imgurl");
				ti.needLogin = jsonobj.getBoolean("needlogin");
				ti.newflag = jsonobj.getString("newflag");
				
				// Optional flags with defaults: share and action bar default to true, bind-phone
				// and home icon to false.
				ti.needshare = jsonobj.optBoolean("needshare", true);
				ti.needactionbar = jsonobj.optBoolean("needactionbar", true);
				ti.needBindPhone = jsonobj.optBoolean("needBindPhone", false);
				ti.needHomeIcon = jsonobj.optBoolean("needHomeIcon", false);

				
				// Each entry of actions is expected to be an object; only the first key from its
				// iterator is read. An action is added only when its value is true, for example
				// {"needshare": true} adds 1 and {"needshare": false} adds nothing. An empty
				// object is skipped.
				ti.listActions = new ArrayList<Integer>();
				JSONArray jsonActions = jsonobj.optJSONArray("actions");
				if (jsonActions != null) {
					for (int j=0;j<jsonActions.length();j++)
					{
						JSONObject action = jsonActions.getJSONObject(j);
						Iterator itkeys = action.keys();
						if (itkeys.hasNext()) {
							String key = (String)itkeys.next(); 
							boolean need = action.getBoolean(key);
							if (need)
							{
								ti.listActions.add(getActionType(key));
							}
						}
					}
				}
						
				listToolboxItems.add(ti);
			}

			return listToolboxItems;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Maps an action name, compared through StringUtil.equalsIgnoreCase, to its code: needrefresh
	 * 0, needshare 1, needHomeIcon 2, needSwitchAccount 3. Any other name also yields 0, the same
	 * as needrefresh.
	 */
	private static int getActionType(String actionDesp)
	{
		int result = 0;
		if (StringUtil.equalsIgnoreCase("needrefresh", actionDesp))
		{
			result = 0;
		}
		else if (StringUtil.equalsIgnoreCase("needshare", actionDesp))
		{
			result = 1;
		}
		else if (StringUtil.equalsIgnoreCase("needHomeIcon", actionDesp))
		{
			result = 2;
		}
		else if (StringUtil.equalsIgnoreCase("needSwitchAccount", actionDesp))
		{
			result = 3;			
		}
		
		return result;
	}

	/**
	 * 合并最新和本地默认数据，更新最新的相关数据，削减多余的数据
	 * 
	 * @param list
	 *            最新的Toolbox数据
	 * @param listDefault
	 *            默认的Toolbox数据
	 */
	private void mergeList(List<ToolboxInfo> list, List<ToolboxInfo> listDefault) {
		// Removals are gathered and applied after the loop, because removing from list while
		// iterating it with the for-each would throw ConcurrentModificationException.
		List<ToolboxInfo> deleteList = new ArrayList<ToolboxInfo>();
		// Matching uses indexOf, which depends on ToolboxInfo's equals. Web tools (id 1000) skip
		// both checks and are always kept with their server image. Any other entry with a match
		// takes the default's iconresid, because decodeJSONString never sets one. Any other entry
		// without a match is dropped.
		for (ToolboxInfo toolboxInfo : list) {
			// 从本地初始化数据中匹配图标
			if (TOOLBOX_ID_WEBTOOL != toolboxInfo.id && listDefault.indexOf(toolboxInfo) >= 0) {
				toolboxInfo.iconresid = listDefault.get(listDefault
						.indexOf(toolboxInfo)).iconresid;
			}
			// 如果不在本地初始化数据中，认为该数据客户端无法使用
			if (TOOLBOX_ID_WEBTOOL != toolboxInfo.id && listDefault.indexOf(toolboxInfo) < 0) {
				deleteList.add(toolboxInfo);
			}
		}

		list.removeAll(deleteList);
	}

	@Override
	protected void onFragmentSelected() {
		// Selecting the tab clears the red-dot flag and notifies MainActivity, the same as
		// onCreateView does.
		if (TianyuConfig.getHasNewToolbox()) {
			TianyuConfig.setHasNewToolbox(false);
			MainActivity.sendRefreshUnreadflagEvent();
		}

		// Refreshes only when needRefresh allows it; a pull-down bypasses this check.
		if (needRefresh()) {
			new GetToolboxItemsAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
		super.onFragmentSelected();
	}

	/**
	 * 是否需要刷新工具箱
	 * @return 是否需要刷新
	 */
	private boolean needRefresh() {
		// Zero means no refresh has been recorded. Otherwise the threshold is 12 × 60 × 60 × 1000
		// = 43,200,000 ms. For example, a refresh ten hours ago gives 36,000,000, which is not
		// above the threshold, so this returns false.
		Long lastLoadTime = SystemContext.getInstance()
				.getSettingPreferences().getLong(LAST_REFRESH_TAG, 0);
		return (0 == lastLoadTime)
				|| (System.currentTimeMillis() - lastLoadTime > 12 * 60 * 60 * 1000L);
	}

	/**
	 * 加载数据异步任务
	 */
	class GetToolboxItemsAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the SystemContext executor and returns the response body, or null when the
			// download fails.
			return HttpUpDownUtil.downWithGetMethod(
					Config.URL_TOOLBOX, null, HttpUpDownUtil.URL_ENCODE_UTF8);
		}

		@Override
		protected void onPostExecute(String result) {
			// The pull indicator is stopped first, so it also ends when the request fails or the
			// body does not parse.
			mPullGridView.onRefreshComplete();
			// A null body only shows a network tip. The list, the cache file and the timestamp
			// stay unchanged, so the next selection tries again.
			if (result == null) {
				HttpUpDownUtil.checkAndTipsNetworkError();
			} else {
				List<ToolboxInfo> listToolboxItems = decodeJSONString(result);
				// Merging happens before the swap so the grid never shows an unmerged list. The
				// timestamp is written only after a successful parse, so a bad response does not
				// delay the next attempt by twelve hours.
				if (listToolboxItems != null) {
					mergeList(listToolboxItems, mListToolboxInit);
					saveToFileSystem(result);
					mListToolbox = listToolboxItems;
					mAdapter.notifyDataSetChanged();
					SystemContext.getInstance().getSettingPreferences().edit()
							.putLong(LAST_REFRESH_TAG,
									System.currentTimeMillis()).commit();
				}
			}
		}
	}

	/**
	 * 点击事件监听
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// position indexes the list the adapter is currently showing. Each branch records a
			// tracking event before it opens anything.
			ToolboxInfo ti = mListToolbox.get(position);

			switch (ti.id) {
			case TOOLBOX_ID_TIANYU_WIKI: {
				SystemContext.getInstance().trackEvent("box_dandan_c");
				WebActivity.showNoAttachParam(getActivity(), TIANYU_WIKI_URL,
						getString(R.string.toolbox_toolname_tywiki));
				break;
			}

			case TOOLBOX_ID_GAME_ACTIVITIES: {
				SystemContext.getInstance().trackEvent("box_rili_c");
				// Users who are not logged in go to LoginActivity instead; the calendar is not
				// opened afterwards by this code.
				if (!LoginInfo.getInstance().isLoginSuccess()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent it = new Intent(getActivity(),
							GameActivitesActivity.class);
					startActivity(it);
				}
				break;
			}

			case TOOLBOX_ID_TICKET_SYSTEM: {
				SystemContext.getInstance().trackEvent("box_point_c");
				if (!LoginInfo.getInstance().isLoginSuccess()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					// Requires both a login and a bound phone. Without a bound phone the user is
					// sent to StartBindActivity.
					if (!LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
						getActivity()
								.startActivity(
										new Intent(getActivity(),
												StartBindActivity.class));
					} else {
						Intent it = new Intent(getActivity(),
								TicketSystemActivity.class);
						startActivity(it);
					}
				}
				break;
			}
			case TOOLBOX_ID_MUSIC_BOX: {
				SystemContext.getInstance().trackEvent("box_music_c");
				Intent it = new Intent(getActivity(), MusicBoxActivity.class);
				startActivity(it);
				break;
			}
			case TOOLBOX_ID_WALLPAPER: {
				SystemContext.getInstance().trackEvent("box_paper_c");
				Intent it = new Intent(getActivity(),
						WallPaperThumbActivity.class);
				startActivity(it);
				break;
			}
			case TOOLBOX_ID_CG: {
				SystemContext.getInstance().trackEvent("box_video_c");
				Intent it = new Intent(getActivity(), CGActivity.class);
				startActivity(it);
				break;
			}
			case TOOLBOX_ID_FORUM: {
				SystemContext.getInstance().trackEvent("box_lt_c");
				WebActivity.showNoAttachParam(getActivity(),
						"http://forum.game.example/",
						getString(R.string.toolbox_toolname_forum));
				break;
			}
			case TOOLBOX_ID_TIEBA: {
				SystemContext.getInstance().trackEvent("box_tb_c");
				WebActivity
						.showNoAttachParam(
								getActivity(),
								"http://tieba.baidu.com/f?kw=%E5%A4%A9%E8%B0%95",
								getString(R.string.toolbox_toolname_tieba));
				break;
			}

			case TOOLBOX_ID_RANK: {
				SystemContext.getInstance().trackEvent("rank_c");
				Intent it = new Intent(getActivity(), NewRankActivity.class);
				startActivity(it);
				break;
			}
			case TOOLBOX_ID_ZLZ: {
				SystemContext.getInstance().trackEvent("bk_info_uv");
				Intent it = new Intent(getActivity(), ZLZActivity.class);
				startActivity(it);
				break;
			}
			case TOOLBOX_ID_DATABASE: {
				SystemContext.getInstance().trackEvent("bk_data_uv");
				Intent it = new Intent(getActivity(), DataBaseActivity.class);
				startActivity(it);
				break;		
			}
			case TOOLBOX_ID_SHIZHUANG: {
				SystemContext.getInstance().trackEvent("dress_c");
				Intent it = new Intent(getActivity(), ShizhuangActivity.class);
				// Read before being cleared, so the first tap passes true and later taps pass
				// false.
				it.putExtra("IS_FIRST_ENTER", mIsShizhuangFirstEnter);
				mIsShizhuangFirstEnter = false;
				startActivity(it);
				break;			
			}
			case TOOLBOX_ID_JIARI: {
				SystemContext.getInstance().trackEvent("box_holiday_c");
				
				if (!LoginInfo.getInstance().isLoginSuccess()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					// Passes a single action code 0, the value getActionType gives needrefresh,
					// and shows the action bar.
					ToolboxWebActivity.show(getActivity(), Config.URL_JIARI, ti.name, true, Arrays.asList(new Integer[]{0}));
				}		
				break;		
			}
			case TOOLBOX_ID_VR: {
				SystemContext.getInstance().trackEvent("box_vr_c");
				Intent it = new Intent(getActivity(), VRActivity.class);
				startActivity(it);
				break;
			}
			case TOOLBOX_ID_WEBTOOL:{
				// The event name includes the tile's display name, so each web tool is tracked
				// separately.
				SystemContext.getInstance().trackEvent("box_id" + ti.name + "_c");				
				// Login is checked before phone binding. The phone check uses GetVerCodeActivity,
				// unlike the ticket branch, and applies only when the server set needBindPhone.
				if(ti.needLogin && !LoginInfo.getInstance().isLoginSuccess()){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}else if(ti.needBindPhone && !LoginInfo.getInstance().getUserInfo().isBindPhoneNum()){
					getActivity().startActivity(new Intent(getActivity(), GetVerCodeActivity.class));
				}else {
					ToolboxWebActivity.show(getActivity(), ti.url, ti.name, ti.needactionbar, ti.listActions);
				}
				break;
			}
			}
		}
	};

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field each time, so reassigning mListToolbox followed by
			// notifyDataSetChanged changes the tile count.
			return mListToolbox.size();
		}

		@Override
		public Object getItem(int position) {
			return mListToolbox.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the click listener ignores the id and uses position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView;
			// Recycled views are reused, so every branch below must overwrite the icon and flag
			// state a previous tile may have left.
			if (convertView == null) {
				retView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_toolbox_item, null);
			} else {
				retView = convertView;
			}

			ImageView icon = (ImageView) retView.findViewById(R.id.iv_toolicon);
			TextView text = (TextView) retView.findViewById(R.id.tv_toolname);
			ImageView flag = (ImageView) retView.findViewById(R.id.iv_flag);
			ToolboxInfo ti = mListToolbox.get(position);
			text.setText(mListToolbox.get(position).name);
			
			// A nonzero iconresid, set by the defaults or copied in by mergeList, uses the bundled
			// drawable. Otherwise the image is loaded from imgurl with a default placeholder.
			if (ti.iconresid != 0) {
				icon.setImageResource(ti.iconresid);
			} else {
				ImageLoaderManager.getInstance().display(ti.imgurl, icon,
						R.drawable.toolbox_icon_default, true);
			}
			
			// Flag codes: 1 shows the new badge, 2 hot, 3 news. Any other value hides the badge,
			// which also clears a badge left on a recycled view.
			switch(ti.getNewsFlag())
			{
			case 1:
				flag.setImageResource(R.drawable.flag_new_item);
				flag.setVisibility(View.VISIBLE);
				break;
			case 2:
				flag.setImageResource(R.drawable.flag_hot);
				flag.setVisibility(View.VISIBLE);
				break;
			case 3:
				flag.setImageResource(R.drawable.flag_news);
				flag.setVisibility(View.VISIBLE);
				break;
			default:
				flag.setVisibility(View.INVISIBLE);
				break;
			}

			return retView;
		}

	}
}
