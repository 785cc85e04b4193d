/*
 * Shows a ranked list of players that can be filtered by server and by school, fed by a network
 * service and backed by a disk cache. Loading runs through two AsyncTask types on one
 * single-thread executor. The refresh task fetches the constant tables (school and server names)
 * together with the first page. The load-more task appends the next page, using the current list
 * size as the offset. Both write into shared fields (the rank list, the id-to-name maps and the
 * selected ids), which the list adapter, the title row and the popups read on the UI thread. init
 * must run before selected, because it inflates the layout, wires the listeners, restores the
 * cached list and starts a silent refresh.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.toolbox.model.RankInfo;
import com.netease.pangu.tysite.toolbox.service.RankInfoService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * 排行榜容器
 * 
 */
public class ViewRank extends RelativeLayout {
	private static final int LIMIT = 50;// 每页的数量
	/**
	 * Preference key holding the wall-clock time of the last successful refresh.
	 * getLastRefreshTime reads it for the pull label, and isNeedAutoRefresh reads it for the
	 * 15-minute staleness check.
	 */
	private static final String LAST_REFRESH_TAG = "lastrefresh_rank";
	/**
	 * Preference key whose value is loaded into mLastUpdatetime by initRankListFromDiscCache and
	 * written back after each successful refresh.
	 */
	private static final String LAST_UPDATETIME_TAG = "last_rank_updatetime";

	private static final String RANK_FILE_PATH = "/TY/rank";// rank的文件存放路径
	/**
	 * Holds the raw JSON array of the last successful first page. It is read back only when the
	 * constant file can also be read and decoded.
	 */
	private static final String RANK_FILE_NAME_LIST = "globalrankinfo_262.data";
	/**
	 * Holds the raw constant JSON (schools, servers, name buckets). It is written only after it
	 * decodes without error, so a bad payload never replaces a good cached copy.
	 */
	private static final String RANK_FILE_NAME_CONSTANT = "rankconstantinfo_262.data";
	/**
	 * Config-cache keys storing the selected ids as decimal strings. They are read back with
	 * getAsInt, defaulting to -1 (no filter).
	 */
	private static final String CACHE_SELECT_SERVER_ID = "cache_select_server_id";
	private static final String CACHE_SELECT_SCHOOL_ID = "cache_select_school_id";

	private static final String ALL_SERVER_NAME = "全服务器";
	/**
	 * These values are stored under R.id.tag_type on list rows so that getView can tell the fixed
	 * head and title rows from recyclable content rows.
	 */
	private static final int VIEWTAG_HEAD = 0;// 头部
	private static final int VIEWTAG_TITLE = 1;// 二级标题
	private static final int VIEWTAG_CONTENT = 2;// 内容

	private Context mCtx;
	private boolean mIsInited;
	/**
	 * -1 means no filter for that dimension. getRankMode turns the pair of ids into one of the
	 * four query modes.
	 */
	private int mSelectServerId = -1;
	private int mSelectSchoolId = -1;
	private List<RankInfo> mListRanks = new ArrayList<RankInfo>();
	private long mLastUpdatetime;
	/**
	 * The TreeMap keeps keys ascending, so index-based lookups (getSchoolId, getSchoolIndex) and
	 * the popup order follow key order. The -1 "all schools" entry sorts before any larger id.
	 */
	private Map<Integer, String> mMapSchools = new TreeMap<Integer, String>(new Comparator<Integer>() {
		@Override
		public int compare(Integer arg0, Integer arg1) {
			return arg0 - arg1;
		}
	});
	/**
	 * Server id to display name, replaced as a whole by decodeRankConstantInfo. Passed to the
	 * server indexer popup and used by getServerName.
	 */
	private Map<Integer, String> mMapServerName = new TreeMap<Integer, String>(new Comparator<Integer>() {
		@Override
		public int compare(Integer arg0, Integer arg1) {
			return arg0 - arg1;
		}
	});
	private Map<String, Map<Integer, String>> mMapSortServers = new HashMap<String, Map<Integer, String>>();// 按名字首字母分类
	/**
	 * A single worker thread means the background parts of refresh and load-more tasks run one at
	 * a time, in submission order, and never overlap on the shared list.
	 */
	private Executor mSingleExecutor = Executors.newSingleThreadExecutor();

	// 缓存的View
	private ViewGroup mVpLoading;
	private ViewGroup mVpLoadFail;
	private ViewGroup mVpContent;
	private ImageButton mBtnRefresh;
	private PullToRefreshListView mPullListView;

	// View
	private View mViewHead;
	private View mViewTitle;
	/**
	 * A copy of the selector row that sits outside the list. It is shown by onScroll once the
	 * in-list title row has scrolled away, so the selectors stay reachable.
	 */
	private LinearLayout mLlTitle;// mViewTitle的半身, 仿ListView的Title 占位
	private TextView mTvGlobalRankList;
	private TextView mTvGlobalRankTitle;
	private TextView mTvSelectServer;
	private TextView mTvSelectSchool;
	private ImageView mIvVisitMargin;
	private TextView mTvVisit;
	private ViewGroup mVgSelectServer;
	private ViewGroup mVgSelectSchool;

	// 仿ListView的Title
	private ViewGroup mVgSelectServerCover;
	private ViewGroup mVgSelectSchoolCover;
	private TextView mTvSelectServerCover;
	private TextView mTvSelectSchoolCover;

	// pop
	private ListView mViewPopContentSchool;
	private ViewRankServerIndexer mViewPopContentServer;
	private PopupWindow mViewPopSchool;
	private PopupWindow mViewPopServer;
	/**
	 * Height in pixels for the head row, read from resources in init before initHeadView applies
	 * it.
	 */
	private int mHeadViewHeight;

	// 其他
	private ListView mListView;
	private ListViewAdapter mAdapter;
	private PopContentSchoolAdapter mPopAdapterSchool;

	/**
	 * One mode per combination of server filter and school filter. getRankMode picks the mode, and
	 * each mode maps to one RankInfoService query.
	 */
	enum RankMode {
		RANK_GLOBAL, RANK_SCHOOL, RANK_SERVER, RANK_SERVER_SCHOOL
	}

	/**
	 * 刷新
	 * 
	 */
	class AsyncTaskGetRanks extends AsyncTask<Void, Void, Boolean> {
		private boolean mNeedShowDialog;
		private int mServerId = -1;
		private int mSchoolId = -1;
		private int mFirstServerId = -1;
		private String mStrRank;
		private String mStrRankConstant;
		private ProgressDialog mProgressDlg;

		/**
		 * Must be called before execute when a dialog or a specific filter is wanted. Without it
		 * the task runs with both ids at -1 and no dialog, as the refresh button does.
		 */
		public AsyncTaskGetRanks setInitParam(boolean isNeedShowDialog, int serverId, int schoolId) {
			mNeedShowDialog = isNeedShowDialog;
			mServerId = serverId;
			mSchoolId = schoolId;
			return this;
		}

		/**
		 * 解析全局信息的server
		 */
		private int decodeFirstServerFromRankConstantInfo(String info) {
			int result = -1;
			try {
				Map<Integer, String> servers = new HashMap<Integer, String>();
				JSONObject jsonServer = new JSONObject(info);
				jsonServer = jsonServer.getJSONObject("servers");
				Iterator<?> serverIt = jsonServer.keys();
				while (serverIt.hasNext()) {
					String key = (String) serverIt.next();
					String name = jsonServer.getString(key);
					servers.put(Integer.parseInt(key), name);
				}
				result = getFirstServerId(servers);
			} catch (JSONException e) {
				result = -1;
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return result;
		}

		/**
		 * Registers the task with AsyncTaskManager; onPostExecute removes it. The progress dialog
		 * is shown only for user-initiated filter changes.
		 */
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
			if (mNeedShowDialog) {
				mProgressDlg = DialogUtils.createProgressDialog(mCtx, "正在获取数据...");
				mProgressDlg.show();
				DialogUtils.checkNightMode(mProgressDlg);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean res = false;
			// The constant table is fetched on every refresh, because the rank rows carry only
			// numeric server and school ids that need these names to be displayed.
			String strRankInfo = RankInfoService.getInstance().getRankConstantInfo();
			if (strRankInfo == null) {
				res = false;
			} else {
				mFirstServerId = decodeFirstServerFromRankConstantInfo(strRankInfo);
				// When no server is selected yet, the first server by name is used. So a query
				// with server -1 happens only if decoding the constant info failed and returned
				// -1.
				if (mServerId == -1) {
					mServerId = mFirstServerId;
				}

				String strRank = null;
				switch (getRankMode(mServerId, mSchoolId)) {
				case RANK_SERVER_SCHOOL:
					strRank = RankInfoService.getInstance().getRankByServerAndSchool(0, LIMIT, mSchoolId, mServerId);
					break;
				case RANK_SCHOOL:
					strRank = RankInfoService.getInstance().getRankBySchool(0, LIMIT, mSchoolId);
					break;
				case RANK_SERVER:
					strRank = RankInfoService.getInstance().getRankByServer(0, LIMIT, mServerId);
					break;
				case RANK_GLOBAL:
					strRank = RankInfoService.getInstance().getRankByGlobal(0, LIMIT);
					break;
				}
				// Success requires both strings. The raw text is kept and decoded on the UI thread
				// in onPostExecute, where the shared maps are replaced.
				if (strRank == null) {
					res = false;
				} else {
					mStrRank = strRank;
					mStrRankConstant = strRankInfo;
					res = true;
				}
			}
			return res;
		}

		protected void onPostExecute(Boolean result) {
			AsyncTaskManager.removeAsyncTask(this);
			// The pull-to-refresh header and the dialog are closed first, so they never stay stuck
			// even when the host is finishing and the method returns early.
			mPullListView.onRefreshComplete();
			DialogUtils.dismissDialog(mProgressDlg);
			if (ContextUtils.isFinishing(getContext())) {
				return;
			}
			List<RankInfo> listRanks = null;
			boolean isDecodeConstantOk = false;
			if (result) {
				// Constants are decoded before the list is accepted so that the name maps already
				// match the new rows when the adapter redraws.
				isDecodeConstantOk = decodeRankConstantInfo(mStrRankConstant);
				if (isDecodeConstantOk) {
					saveFileSystem(mStrRankConstant, RANK_FILE_NAME_CONSTANT);
				}
				listRanks = decodeRankList(mStrRank);
			}
			// Fails if the fetch, the constant decode or the list decode fails. When rows are
			// already shown they stay as they are; only an empty list falls back to the disk
			// cache, and then to the failure panel.
			if (!result || !isDecodeConstantOk || listRanks == null) {// 失败
				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				if (mListRanks.size() == 0) {
					if (!initRankListFromDiscCache()) {
						showViewLoadFail();
					} else {
						showViewLoadSuccess();
						mAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// On success the page and the chosen filter are persisted, so the next init can
				// restore the same view without the network.
				saveFileSystem(mStrRank, RANK_FILE_NAME_LIST);
				SystemContext.getInstance().getConfigCache().put(CACHE_SELECT_SERVER_ID, mServerId + "");
				SystemContext.getInstance().getConfigCache().put(CACHE_SELECT_SCHOOL_ID, mSchoolId + "");// 缓存用户选择
				SystemContext.getInstance().getSettingPreferences().edit().putLong(LAST_UPDATETIME_TAG, mLastUpdatetime).commit();
				SystemContext.getInstance().getSettingPreferences().edit().putLong(LAST_REFRESH_TAG, System.currentTimeMillis()).commit();
				// The selection is committed before refreshTitleArea, so the selector labels show
				// the names of the ids that were actually loaded.
				mSelectServerId = mServerId;
				mSelectSchoolId = mSchoolId;
				refreshTitleArea();
				showViewLoadSuccess();
				mListRanks = listRanks;
				sortByCombatscore();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取更多
	 * 
	 */
	class AsyncTaskGetMoreRanks extends AsyncTask<Void, Void, List<RankInfo>> {
		protected void onPreExecute() {
			AsyncTaskManager.addAsyncTask(this);
		}

		@Override
		protected List<RankInfo> doInBackground(Void... arg0) {
			String strRankByGlobal = null;
			switch (getRankMode(mSelectServerId, mSelectSchoolId)) {
			case RANK_SERVER_SCHOOL:
				strRankByGlobal = RankInfoService.getInstance().getRankByServerAndSchool(mListRanks.size(), LIMIT, mSelectSchoolId,
						mSelectServerId);
				break;
			case RANK_SCHOOL:
				strRankByGlobal = RankInfoService.getInstance().getRankBySchool(mListRanks.size(), LIMIT, mSelectSchoolId);
				break;
			case RANK_SERVER:
				strRankByGlobal = RankInfoService.getInstance().getRankByServer(mListRanks.size(), LIMIT, mSelectServerId);
				break;
			case RANK_GLOBAL:
				strRankByGlobal = RankInfoService.getInstance().getRankByGlobal(mListRanks.size(), LIMIT);
				break;
			}
			// A null string means the request failed. An empty JSON array decodes to an empty
			// list, not null, which onPostExecute reads as "everything loaded".
			return strRankByGlobal != null ? decodeRankList(strRankByGlobal) : null;
		}

		protected void onPostExecute(List<RankInfo> listRank) {
			AsyncTaskManager.removeAsyncTask(this);
			mPullListView.onRefreshComplete();
			if (listRank == null) {// 失败
				if (!HttpUpDownUtil.isNetworkAvailable(mCtx)) {
					ToastUtil.showToast(mCtx.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			} else {
				showViewLoadSuccess();
				if (listRank.size() == 0) {
					ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
				} else {
					mListRanks.addAll(listRank);
					sortByCombatscore();
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Views of one content row, cached on the row under R.id.tag_holder so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ViewGroup vgNameArea;//点击查看动态
		ViewGroup vgFightscoreArea;//点击查看个人信息
		ViewGroup vgGlobalRank;
		ImageView star;
		TextView rank;
		ImageView starglobal;
		TextView rankglobal;

		TextView nickname;
		TextView school;
		TextView level;
		ImageView ivDashen;

		TextView server;
		TextView fightscore;
		ImageView ivEnterIcon;
	}

	/**
	 * Row 0 is the head view, row 1 the title/selector row, and rows 2 and up map to mListRanks
	 * entries.
	 */
	class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The two extra rows are the fixed head and title. With an empty list the adapter
			// still shows those two.
			return 2 + mListRanks.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {// 使第一条内容的id == 0
			return position - 2;
		}

		@Override
		public boolean isEnabled(int position) {// 所有项不可点击
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Positions 0 and 1 always return the same two view instances. Their tag_type is HEAD
			// or TITLE, so the content branch never reuses them as a content row.
			ViewHolder holder = new ViewHolder();
			if (position == 0) {
				return mViewHead;
			} else if (position == 1) {
				return mViewTitle;
			} else {
				// A recycled view is accepted only if its tag_type is CONTENT. Otherwise a fresh
				// row is inflated and its holder is attached.
				if (view == null || ((Integer) view.getTag(R.id.tag_type) != VIEWTAG_CONTENT)) {// 不是ViewHolder
					view = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_content, null);
					holder.vgGlobalRank = (ViewGroup) view.findViewById(R.id.vg_global_rank);
					holder.star = (ImageView) view.findViewById(R.id.iv_star);
					holder.rank = (TextView) view.findViewById(R.id.tv_rank);
					holder.starglobal = (ImageView) view.findViewById(R.id.iv_star_global);
					holder.rankglobal = (TextView) view.findViewById(R.id.tv_rank_global);
					holder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
					holder.school = (TextView) view.findViewById(R.id.tv_school);
					holder.level = (TextView) view.findViewById(R.id.tv_level);
					holder.ivDashen = (ImageView) view.findViewById(R.id.iv_dashen_label);
					holder.server = (TextView) view.findViewById(R.id.tv_server);
					holder.fightscore = (TextView) view.findViewById(R.id.tv_fightscore);
					holder.vgNameArea = (ViewGroup) view.findViewById(R.id.vg_name_area);
					holder.vgFightscoreArea = (ViewGroup) view.findViewById(R.id.vg_fightscore_area);
					holder.ivEnterIcon = (ImageView)view.findViewById(R.id.iv_enter_icon);
					view.setTag(R.id.tag_holder, holder);
				}
				view.setTag(R.id.tag_type, VIEWTAG_CONTENT);
				holder = (ViewHolder) view.getTag(R.id.tag_holder);
				// getItemId converts the list position into a list index; for example, position 2
				// gives index 0.
				final RankInfo rankInfo = mListRanks.get((int) getItemId(position));
				holder.vgGlobalRank = (ViewGroup) view.findViewById(R.id.vg_global_rank);
				if (mSelectServerId == -1 && mSelectSchoolId == -1) {// 隐藏全服信息,已经不需要了
					holder.vgGlobalRank.setVisibility(View.GONE);
				} else {
					holder.vgGlobalRank.setVisibility(View.GONE);
				}

				// The RankInfo goes on the clickable area so the shared listener can find the row
				// it belongs to without knowing its position.
				holder.vgNameArea.setTag(rankInfo);
				// The marker and the click handler are set only for urls starting with "http".
				// Both are cleared in the else branch too, because recycled rows may still carry
				// them from another player.
				if (StringUtil.isBlank(rankInfo.url) || !rankInfo.url.startsWith("http")) {
					holder.ivDashen.setVisibility(View.GONE);
					holder.vgNameArea.setOnClickListener(null);
				} else {
					holder.ivDashen.setVisibility(View.VISIBLE);
					holder.vgNameArea.setOnClickListener(mOnNameAreaClick);					
				}
				
				// 按排序规则
				int starnum = (int) getItemId(position);
				if (starnum == 0 || starnum == 1 || starnum == 2) {
					holder.star.setVisibility(View.VISIBLE);
					holder.rank.setVisibility(View.INVISIBLE);
					Resources resStar = mCtx.getResources();
					int starid = resStar.getIdentifier("star_" + (starnum + 1), "drawable", mCtx.getPackageName());
					holder.star.setBackgroundResource(starid);
				} else {
					holder.star.setVisibility(View.INVISIBLE);
					holder.rank.setVisibility(View.VISIBLE);
					starnum = starnum + 1;
					holder.rank.setText(starnum + "");
				}

				// 按全服规则
				if ((rankInfo.globalRank == 1 || rankInfo.globalRank == 2 || rankInfo.globalRank == 3) && (mSelectServerId == -1)
						&& (mSelectSchoolId == -1)) {// 使用GlobalRank
					holder.starglobal.setVisibility(View.VISIBLE);
					holder.rankglobal.setVisibility(View.INVISIBLE);
					Resources resStar = mCtx.getResources();
					int starid = resStar.getIdentifier("star_" + rankInfo.globalRank, "drawable", mCtx.getPackageName());
					holder.starglobal.setBackgroundResource(starid);
				} else {
					holder.starglobal.setVisibility(View.INVISIBLE);
					holder.rankglobal.setVisibility(View.VISIBLE);
					holder.rankglobal.setText(rankInfo.globalRank + "");
				}
				holder.nickname.setText(rankInfo.nickName);
				// Ids missing from the maps show "未知", so a row decoded before its constant table
				// still renders.
				holder.school.setText(getSchoolName(rankInfo.school));
				holder.level.setText(rankInfo.level + "级");
				holder.server.setText(getServerName(rankInfo.serverId));
				holder.fightscore.setText(rankInfo.combatScore + "");
				
				
				holder.vgFightscoreArea.setTag(rankInfo);
				// A profile is opened only for a gbid that is non-blank and not the string "-1".
				// The icon and listener are reset for other rows because of recycling.
				if(StringUtil.isBlank(rankInfo.gbid) == false && !StringUtil.equals(rankInfo.gbid, "-1")){
					holder.vgFightscoreArea.setOnClickListener(mOnFightscoreAreaClick);
					holder.ivEnterIcon.setVisibility(View.VISIBLE);
				}else{
					holder.vgFightscoreArea.setOnClickListener(null);
					holder.ivEnterIcon.setVisibility(View.GONE);
				}
				
			}
			return view;
		}
	}

	/**
	 * Lists every entry of mMapSchools in ascending key order, including the -1 "all schools"
	 * entry, for the school popup.
	 */
	class PopContentSchoolAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMapSchools != null ? mMapSchools.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;// 返回数据下标
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_select_item, null);
			}
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);

			tvName.setText(getSchoolName(getSchoolId(position)));
			// The row is highlighted when its index equals the index of the current school id in
			// the map. If that id is not in the map, getSchoolIndex returns -1 and no row is
			// highlighted.
			if (getSchoolIndex(mSelectSchoolId) == position) {
				tvName.setTextColor(mCtx.getResources().getColor(R.color.rank_spinner_select_color));
				ivSelect.setVisibility(View.VISIBLE);
			} else {
				tvName.setTextColor(0xFFFFFFFF);// 字体颜色ffffff
				ivSelect.setVisibility(View.GONE);
			}

			// Inflating with a null parent drops the layout's own size attributes, so the row
			// height is set here in code from a dimension resource.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);// 高度为0
			layoutParams.height = mCtx.getResources().getDimensionPixelSize(R.dimen.rank_select_item_height);
			view.setLayoutParams(layoutParams);
			return view;
		}
	}

	public ViewRank(Context context) {
		super(context);
		mCtx = context;
	}

	public ViewRank(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;

	}

	/**
	 * Runs only once, guarded by mIsInited. mLlTitle and mTvGlobalRankTitle must be found before
	 * initHeadView, which reads the cover views from mLlTitle and calls refreshTitleArea.
	 */
	public void init() {
		if (!mIsInited) {
			mHeadViewHeight = getResources().getDimensionPixelSize(R.dimen.rank_head_height);
			this.setBackgroundResource(R.drawable.rank_background);// 背景

			LayoutInflater.from(mCtx).inflate(R.layout.view_rank, this, true);
			mVpLoading = (ViewGroup) findViewById(R.id.view_loading);
			mVpLoadFail = (ViewGroup) findViewById(R.id.view_loading_fail);
			mVpContent = (ViewGroup) findViewById(R.id.view_content);
			mLlTitle = (LinearLayout) findViewById(R.id.ll_sort_title);
			
			mTvGlobalRankTitle = (TextView) mLlTitle.findViewById(R.id.tv_global_rank);
			mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
			mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_rank);
			initHeadView();

			mListView = mPullListView.getRefreshableView();
			mAdapter = new ListViewAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mOnScrollListener);
			mListView.setOnItemClickListener(mOnItemClickListener);

			// Mode BOTH lets a pull from the top trigger a refresh and a pull from the bottom
			// trigger load-more; mOnRefreshListener routes the two.
			mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
			mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
			mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
			mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
			mPullListView.setOnRefreshListener(mOnRefreshListener);// 下拉刷新，上拉加载更多

			mBtnRefresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button shows the loading panel and runs a refresh with default
					// parameters: both ids -1 and no dialog.
					showViewLoading();
					new AsyncTaskGetRanks().executeOnExecutor(mSingleExecutor);
				}
			});
			mPullListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
						PullToRefreshBase.Mode direction) {
					// The label is recomputed on every pull event, so the relative time such as "x
					// minutes ago" is fresh while the user drags.
					mPullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getLastRefreshTime());
				}
			});

			initPopupView();
			// A usable cache shows its content at once; otherwise the loading panel stays until
			// the task finishes. Either way a silent refresh follows, using the ids the cache may
			// have restored.
			if (!initRankListFromDiscCache()) {// 缓存取不到
				showViewLoading();
			} else {
				showViewLoadSuccess();
				mAdapter.notifyDataSetChanged();
			}
			// 静默刷新
			new AsyncTaskGetRanks().setInitParam(false, mSelectServerId, mSelectSchoolId).executeOnExecutor(mSingleExecutor);
			mIsInited = true;
		}
	}

	private void initPopupView() {
		// The school popup is a plain ListView with a one-line divider header. The server popup
		// uses the indexer view set up below.
		mViewPopContentSchool = new ListView(mCtx);
		mViewPopContentSchool.setBackgroundColor(0xff000000);
		mViewPopContentSchool.setVerticalScrollBarEnabled(false);
		//顶部分割线
		ImageView ivMargin = new ImageView(mCtx);
		ivMargin.setBackgroundColor(mCtx.getResources().getColor(R.color.rank_select_margin_color));
		ivMargin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  mCtx.getResources().getDimensionPixelSize(R.dimen.common_margin_line_height)));
		mViewPopContentSchool.addHeaderView(ivMargin);
		
		mPopAdapterSchool = new PopContentSchoolAdapter();
		mViewPopContentSchool.setAdapter(mPopAdapterSchool);
		mViewPopSchool = new PopupWindow(mViewPopContentSchool, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mViewPopContentSchool.setDividerHeight(1);
		mViewPopContentSchool.setHeaderDividersEnabled(false);
		mViewPopSchool.setBackgroundDrawable(mCtx.getResources().getDrawable(R.color.rank_popup_outside_color));
		mViewPopSchool.setOutsideTouchable(true);
		mViewPopSchool.setFocusable(true);

		mViewPopContentSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				mViewPopSchool.dismiss();
				// id is used rather than pos because the divider header shifts pos by one, while
				// id comes from the adapter's getItemId, which is the data index.
				int schoolId = getSchoolId((int) id);
				// Reselecting the current school does nothing. Any other choice starts a refresh
				// with a dialog; the selection changes only if that refresh succeeds.
				if (mSelectSchoolId != schoolId) {
					new AsyncTaskGetRanks().setInitParam(true, mSelectServerId, schoolId).executeOnExecutor(mSingleExecutor);
				}
			}
		});

		// server
		mViewPopContentServer = new ViewRankServerIndexer(mCtx);
		mViewPopServer = new PopupWindow(mViewPopContentServer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPopServer.setBackgroundDrawable(mCtx.getResources().getDrawable(R.color.rank_server_name_color));
		mViewPopServer.setOutsideTouchable(true);
		mViewPopServer.setFocusable(true);
		mViewPopServer.setClippingEnabled(true);

		mViewPopContentServer.setOnServerSelectListener(new ViewRankServerIndexer.OnServerSelectListener() {
			@Override
			public void onServerSelect(String serverName, int serverId) {
				mViewPopServer.dismiss();
				// Same rule as for schools: the current school stays and only the server changes,
				// and the change is committed by the task on success.
				if (mSelectServerId != serverId) {
					new AsyncTaskGetRanks().setInitParam(true, serverId, mSelectSchoolId).executeOnExecutor(mSingleExecutor);
				}
			}
		});
	}

	private void showPopupViewSchools() {
		// A negative top means the in-list title row has partly scrolled off. In that case the
		// popup is anchored on the floating cover copy, otherwise on the row inside the list.
		if (mViewTitle.getTop() < 0) {
			mViewPopSchool.showAsDropDown(mVgSelectServerCover);
		} else {
			mViewPopSchool.showAsDropDown(mVgSelectServer);
		}
		// The adapter is notified after showing, so the highlighted row matches the current
		// mSelectSchoolId.
		mPopAdapterSchool.notifyDataSetChanged();
	}

	private void showPopupViewServers() {
		// The indexer is rebuilt from the current name map and selection each time it opens, so it
		// reflects the latest constant table.
		mViewPopContentServer.initView(mMapServerName, mSelectServerId);
		if (mViewTitle.getTop() < 0) {
			mViewPopServer.showAsDropDown(mVgSelectServerCover);
		} else {
			mViewPopServer.showAsDropDown(mVgSelectServer);
		}
	}

	private String getLastRefreshTime() {
		Long lastRefresh = SystemContext.getInstance().getSettingPreferences().getLong(LAST_REFRESH_TAG, 0);
		// Returns an empty label until the first successful refresh has stored a time.
		return lastRefresh != 0 ? "最后更新: " + StringUtil.friendlyTime(lastRefresh) : "";
	}

	/**
	 * The three panels (loading, failure, content) are mutually exclusive; each show method makes
	 * exactly one of them visible.
	 */
	private void showViewLoading() {
		mVpLoading.setVisibility(View.VISIBLE);
		mVpLoadFail.setVisibility(View.INVISIBLE);
		mVpContent.setVisibility(View.INVISIBLE);
	}

	private void showViewLoadFail() {
		mVpLoading.setVisibility(View.INVISIBLE);
		mVpLoadFail.setVisibility(View.VISIBLE);
		mVpContent.setVisibility(View.INVISIBLE);
	}

	private void showViewLoadSuccess() {
		mVpLoading.setVisibility(View.INVISIBLE);
		mVpLoadFail.setVisibility(View.INVISIBLE);
		mVpContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 从缓存中获取RankListInfo并decode再设置到UI显示
	 * 
	 * @return success or fail
	 */
	private boolean initRankListFromDiscCache() {
		boolean res = false;
		// Loaded even when the cache read fails, so a later successful refresh writes back this
		// same value.
		mLastUpdatetime = SystemContext.getInstance().getSettingPreferences().getLong(LAST_UPDATETIME_TAG, 0);
		String listRankfile = readFileSystem(RANK_FILE_NAME_LIST);
		String rankconstantinfofile = readFileSystem(RANK_FILE_NAME_CONSTANT);
		if (listRankfile != null && rankconstantinfofile != null) {
			List<RankInfo> listRanks = decodeRankList(listRankfile);
			boolean isDecodeConstantOk = decodeRankConstantInfo(rankconstantinfofile);
			if (listRanks != null && isDecodeConstantOk) {
				mSelectServerId = SystemContext.getInstance().getConfigCache().getAsInt(CACHE_SELECT_SERVER_ID, -1);
				mSelectSchoolId = SystemContext.getInstance().getConfigCache().getAsInt(CACHE_SELECT_SCHOOL_ID, -1);
				if (mSelectServerId == -1) {
					// Uses the freshly decoded server map; if that map were empty,
					// getFirstServerId would throw.
					mSelectServerId = getFirstServerId(mMapServerName);
				}
				refreshTitleArea();
				mListRanks = listRanks;
				sortByCombatscore();
				res = true;
			}
		}
		return res;
	}

	/**
	 * 取以首字母排序排在第一的server
	 */
	private int getFirstServerId(Map<Integer, String> servers) {
		List<Map.Entry<Integer, String>> list = new ArrayList<Map.Entry<Integer, String>>();
		list.addAll(servers.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<Integer, String>>() {
			@Override
			public int compare(Map.Entry<Integer, String> arg0, Map.Entry<Integer, String> arg1) {
				String firstSpell1 = StringUtil.getFirstSpell(arg0.getValue());
				String firstSpell2 = StringUtil.getFirstSpell(arg1.getValue());
				return firstSpell1.compareTo(firstSpell2);
			}
		});
		return list.get(0).getKey();
	}

	// ======================文件存储
	private boolean saveFileSystem(String content, String fileName) {
		// The file goes under the app's internal cache path plus "/TY/rank". The result of the
		// write is returned, but the callers shown here ignore it.
		return FileUtils.writeFile(content.getBytes(), SystemContext.getInstance().getInternalCachePath() + RANK_FILE_PATH, fileName);
	}

	/**
	 * Returns null when the file does not exist or cannot be opened. Callers treat null as a cache
	 * miss.
	 */
	private String readFileSystem(String fileName) {
		String strInfo = null;
		File mConfigFile = new File(SystemContext.getInstance().getInternalCachePath() + RANK_FILE_PATH, fileName);
		if (mConfigFile.exists()) {
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(mConfigFile);
				strInfo = FileUtils.readInStream(inputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return strInfo;
	}

	// ======================解析json字段
	private List<RankInfo> decodeRankList(String info) {
		List<RankInfo> listRanks = new ArrayList<RankInfo>();
		try {
			JSONArray jsonRanks = new JSONArray(info);
			for (int i = 0; i < jsonRanks.length(); i++) {
				JSONObject jsonRank = jsonRanks.getJSONObject(i);
				RankInfo rankInfo = new RankInfo();
				rankInfo.serverId = jsonRank.getInt("serverName");
				rankInfo.nickName = jsonRank.getString("playerName");
				rankInfo.level = jsonRank.getInt("lv");
				rankInfo.school = jsonRank.getInt("school");
				rankInfo.combatScore = jsonRank.getInt("combatScore");
				rankInfo.globalRank = jsonRank.getInt("globalRank");
				rankInfo.url = jsonRank.getString("url");
				rankInfo.newsId=jsonRank.getLong("newsId");
				rankInfo.gbid=jsonRank.getString("gbID");
				listRanks.add(rankInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listRanks = null;
		}
		return listRanks;
	}

	private boolean decodeRankConstantInfo(String info) {
		boolean res = false;
		try {
			// Parsed into local maps first. The fields are replaced only once every section has
			// decoded, so after a JSON error they still hold the earlier constant set.
			Map<Integer, String> schools = new HashMap<Integer, String>();
			Map<Integer, String> serverNames = new HashMap<Integer, String>();
			Map<String, Map<Integer, String>> sortServers = new HashMap<String, Map<Integer, String>>();

			JSONObject jsonConstant = new JSONObject(info);
			// -1 is added as the "all schools" entry, so getSchoolName(-1) returns that label. The
			// server map gets no such entry, so an unfiltered server reads "未知".
			schools.put(-1, "全门派");

			JSONObject jsonSchool = jsonConstant.getJSONObject("schools");
			Iterator<?> schoolIt = jsonSchool.keys();
			while (schoolIt.hasNext()) {
				String key = (String) schoolIt.next();
				String name = jsonSchool.getString(key);
				schools.put(Integer.parseInt(key), name);
			}

			JSONObject jsonServer = jsonConstant.getJSONObject("servers");
			Iterator<?> serverIt = jsonServer.keys();
			while (serverIt.hasNext()) {
				String key = (String) serverIt.next();
				String name = jsonServer.getString(key);
				serverNames.put(Integer.parseInt(key), name);
			}

			JSONObject jsonNameSortServers = jsonConstant.getJSONObject("buckNameServers");
			Iterator<?> buckNameIt = jsonNameSortServers.keys();
			while (buckNameIt.hasNext()) {
				String key = (String) buckNameIt.next();
				JSONObject jsonTempServers = jsonNameSortServers.getJSONObject(key);
				Map<Integer, String> mapServers = new HashMap<Integer, String>();
				Iterator<?> tempServerIt = jsonTempServers.keys();
				while (tempServerIt.hasNext()) {
					String serverId = (String) tempServerIt.next();
					String serverName = jsonTempServers.getString(serverId);
					mapServers.put(Integer.parseInt(serverId), serverName);
				}
				sortServers.put(key, mapServers);
			}
			mMapSchools.clear();
			mMapSchools.putAll(schools);
			mMapServerName.clear();
			mMapServerName.putAll(serverNames);
			mMapSortServers.clear();
			mMapSortServers.putAll(sortServers);
			res = true;
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return res;
	}

	// ======================UI相关方法
	private String getSchoolName(int schoolid) {
		final String strUnknow = "未知";
		String name;
		if (mMapSchools == null) {
			name = strUnknow;
		} else {
			name = mMapSchools.get(schoolid);
			if (name == null) {
				name = strUnknow;
			}
		}
		return name;
	}

	private String getServerName(int serverid) {
		final String strUnknow = "未知";
		String name;
		if (mMapServerName == null) {
			name = strUnknow;
		} else {
			name = mMapServerName.get(serverid);
			if (name == null) {
				name = strUnknow;
			}
		}
		return name;
	}

	/**
	 * Walks the keys in ascending order and returns the key at the given position, or -1 when the
	 * index is past the end. For example, with keys -1, 3, 5, index 1 gives 3.
	 */
	private int getSchoolId(int index) {// 根据数据显示下标，返回门派id
		int i = 0;
		int id = -1;
		for (int key : mMapSchools.keySet()) {
			if (i == index) {
				id = key;
				break;
			}
			i++;
		}
		return id;
	}

	private int getServerId(int index) {// 根据数据显示下标，返回服务器id
		int i = 0;
		int id = -1;
		for (int key : mMapServerName.keySet()) {
			if (i == index) {
				id = key;
				break;
			}
			i++;
		}
		return id;
	}

	/**
	 * The inverse of getSchoolId: returns the position of the id in ascending key order, or -1 if
	 * it is absent.
	 */
	private int getSchoolIndex(int id) {
		int i = 0;
		int index = -1;
		for (int key : mMapSchools.keySet()) {
			if (id == key) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

	private int getServerIndex(int id) {
		int i = 0;
		int index = -1;
		for (int key : mMapServerName.keySet()) {
			if (id == key) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

	private String[] getSchoolNames() {
		String[] arrResult = new String[mMapSchools.size()];
		int i = 0;
		for (Map.Entry<Integer, String> entry : mMapSchools.entrySet()) {
			arrResult[i++] = entry.getValue();
		}
		return arrResult;
	}

	private String[] getServerNames() {
		String[] arrResult = new String[mMapServerName.size()];
		int i = 0;
		for (Map.Entry<Integer, String> entry : mMapServerName.entrySet()) {
			arrResult[i++] = entry.getValue();
		}
		return arrResult;
	}

	private void sortByCombatscore() {
	}

	// ======================UI事件方法
	/**
	 * 对外接口，进入界面刷新
	 */
	public void selected() {
		if (mIsInited && mVpLoading.getVisibility() != View.VISIBLE) {
			if (mVpLoadFail.getVisibility() == View.VISIBLE) {
				showViewLoading();
				new AsyncTaskGetRanks().setInitParam(false, mSelectServerId, mSelectSchoolId).executeOnExecutor(mSingleExecutor);
			} else if (isNeedAutoRefresh()) {
				refreshContent();
			}
		}
	}

	private void refreshContent() {
		// The mode is switched to PULL_FROM_START only while refreshing is set, so the refresh
		// runs through the top header; BOTH is then restored so the bottom pull keeps loading
		// more.
		if (!mPullListView.isRefreshing()) {
			mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 切换到顶部，自动刷新
			mPullListView.setRefreshing(true);
			mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private boolean isNeedAutoRefresh() {
		Long lastRefresh = SystemContext.getInstance().getSettingPreferences().getLong(LAST_REFRESH_TAG, 0);
		// 15 * 60 * 1000 = 900000 ms. A stored 0 means the list has never been refreshed, which
		// also counts as stale.
		return 0 == lastRefresh || (System.currentTimeMillis() - lastRefresh) > 15 * 60 * 1000;
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull from the top reloads the first page with the current filter. A pull from the
			// bottom appends the next page at the current list size.
			new AsyncTaskGetRanks().setInitParam(false, mSelectServerId, mSelectSchoolId).executeOnExecutor(mSingleExecutor);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new AsyncTaskGetMoreRanks().executeOnExecutor(mSingleExecutor);
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The id is the adapter's position-2 value, used directly as the list index. A news id
			// takes priority over the url, just as in mOnNameAreaClick.
			RankInfo rankInfo = mListRanks.get((int) id);
			if(rankInfo.newsId > 0){
				NewsWebActivity.show(mCtx,rankInfo.newsId, false);	
			}else{
				if (!StringUtil.isBlank(rankInfo.url) && rankInfo.url.startsWith("http")) {
					WebActivity.show(mCtx,rankInfo.url,mCtx.getString(R.string.title_bigguy_visit), false);
				}
			}
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// VIEWTAG_CONTENT is 2 here, so the floating selector row is shown once the first
			// visible position reaches 2, past the head and title rows, and hidden again when
			// scrolling back.
			if (firstVisibleItem >= VIEWTAG_CONTENT) {
				mLlTitle.setVisibility(View.VISIBLE);
			} else {
				mLlTitle.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Setting this listener makes the selector groups clickable, so their touch streams reach
	 * ACTION_UP in mOnTouchListener.
	 */
	OnClickListener mOnSpinnerLayoutClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * 在手指抬起时弹出选择框
	 */
	OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the view's normal touch handling continue; the popup opens on
			// finger-up.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.vg_select_server) {// 选择服务器
					showPopupViewServers();
				} else if (v.getId() == R.id.vg_select_school) {// 选择门派
					showPopupViewSchools();
				}
			}
			return false;
		}
	};

	/**
	 * Sets the four selector labels from the current ids. Callers must fill the maps first, or the
	 * labels fall back to "未知".
	 */
	private void refreshTitleArea() {
		if (mSelectServerId == -1 && mSelectSchoolId == -1) {// 隐藏全服信息,已经不需要了
			mTvGlobalRankList.setVisibility(View.GONE);
			mTvGlobalRankTitle.setVisibility(View.GONE);
		} else {
			mTvGlobalRankList.setVisibility(View.GONE);
			mTvGlobalRankTitle.setVisibility(View.GONE);
		}
		mTvSelectServer.setText(getServerName(mSelectServerId));
		mTvSelectSchool.setText(getSchoolName(mSelectSchoolId));
		mTvSelectServerCover.setText(getServerName(mSelectServerId));
		mTvSelectSchoolCover.setText(getSchoolName(mSelectSchoolId));
	}

	/**
	 * Builds the head and title rows that the adapter returns at positions 0 and 1. Their tag_type
	 * values keep them out of row recycling, and the same listeners are attached to the in-list
	 * selectors and to their floating copies in mLlTitle.
	 */
	private void initHeadView() {
		mViewTitle = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_title, null);
		mTvGlobalRankList = (TextView) mViewTitle.findViewById(R.id.tv_global_rank);
		mViewTitle.setTag(R.id.tag_type, VIEWTAG_TITLE);
		mViewHead = LayoutInflater.from(mCtx).inflate(R.layout.view_rank_head, null);
		mViewHead.setTag(R.id.tag_type, VIEWTAG_HEAD);

		mVgSelectServer = (ViewGroup) mViewTitle.findViewById(R.id.vg_select_server);
		mVgSelectSchool = (ViewGroup) mViewTitle.findViewById(R.id.vg_select_school);
		mTvSelectServer = (TextView) mViewTitle.findViewById(R.id.tv_select_server);
		mTvSelectSchool = (TextView) mViewTitle.findViewById(R.id.tv_select_school);

		mVgSelectServerCover = (ViewGroup) mLlTitle.findViewById(R.id.vg_select_server);
		mVgSelectSchoolCover = (ViewGroup) mLlTitle.findViewById(R.id.vg_select_school);
		mTvSelectServerCover = (TextView) mLlTitle.findViewById(R.id.tv_select_server);
		mTvSelectSchoolCover = (TextView) mLlTitle.findViewById(R.id.tv_select_school);

		mVgSelectServer.setOnClickListener(mOnSpinnerLayoutClick);
		mVgSelectSchool.setOnClickListener(mOnSpinnerLayoutClick);
		mVgSelectServer.setOnTouchListener(mOnTouchListener);
		mVgSelectSchool.setOnTouchListener(mOnTouchListener);

		mVgSelectServerCover.setOnClickListener(mOnSpinnerLayoutClick);
		mVgSelectSchoolCover.setOnClickListener(mOnSpinnerLayoutClick);
		mVgSelectServerCover.setOnTouchListener(mOnTouchListener);
		mVgSelectSchoolCover.setOnTouchListener(mOnTouchListener);

		// The head row is given an explicit height because it was inflated without a parent.
		AbsListView.LayoutParams layoutHead = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		layoutHead.height = mHeadViewHeight;
		mViewHead.setLayoutParams(layoutHead);

		refreshTitleArea();
	}

	/**
	 * 按照第一个参数sever是否存在，第二个参数school是否存在，返回相应的模式枚举对象
	 * getRankByGlobal
	 * getRankByServer
	 * getRankBySchool
	 * getRankByServerAndSchool
	 */
	private RankMode getRankMode(int server, int school) {
		// -1 means unset for each argument. For example, server 5 with school -1 gives
		// RANK_SERVER, and both set gives RANK_SERVER_SCHOOL.
		RankMode mode = RankMode.RANK_GLOBAL;
		if (server == -1 && school == -1) {
			mode = RankMode.RANK_GLOBAL;
		} else if (server == -1 && school != -1) {
			mode = RankMode.RANK_SCHOOL;
		} else if (server != -1 && school == -1) {
			mode = RankMode.RANK_SERVER;
		} else if (server != -1 && school != -1) {
			mode = RankMode.RANK_SERVER_SCHOOL;
		}
		return mode;
	}

	OnClickListener mOnNameAreaClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			// The RankInfo comes from the view tag set in getView. The listener is attached only
			// when the row's url starts with "http".
			RankInfo rankInfo = (RankInfo)v.getTag();	
			if(rankInfo.newsId > 0){
				NewsWebActivity.show(mCtx,rankInfo.newsId, false);	
			}else{
				if (!StringUtil.isBlank(rankInfo.url) && rankInfo.url.startsWith("http")) {
					WebActivity.show(mCtx, rankInfo.url, mCtx.getString(R.string.title_bigguy_visit), false);
				}
			}
		}
	};
	
	OnClickListener mOnFightscoreAreaClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			RankInfo rankInfo = (RankInfo)v.getTag();	
			// Opens the player's profile by gbid on the shared SystemContext executor, not on the
			// rank executor, so it does not wait behind rank loads.
			new GetAndShowPersonPageAsyncTask(mCtx,"",0,"",rankInfo.gbid).executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
	};
}
