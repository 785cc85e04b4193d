/*
 * Shows one theme's posted entries in a pull-to-refresh list with three data tabs (newest, hot,
 * rank) and a fourth tab that only opens the theme list screen. Each tab owns a slot in three
 * parallel arrays, indexed by tab index, holding its entries, its last refresh time and its saved
 * scroll position. Async tasks do three kinds of fetch: the theme plus its first newest page, a
 * reload of one tab from offset 0, or more entries from the tab's current size. Each task writes
 * its result into those arrays and then hands the list to ViewYukaPullList. The shared
 * mTaskRunningFlag blocks tab switches and new list requests while a list task is running. The tab
 * header and its filter buttons exist twice, once scrolling inside the list and once as a pinned
 * cover, and showTabs and refreshSelectTypeView always update both copies.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ViewLifeCycle;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.comment.CommentsActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.yukaxiu.PhotoSelectActivity;
import com.netease.pangu.tysite.yukaxiu.YuKaDetailRequestListener;
import com.netease.pangu.tysite.yukaxiu.YukaShowDetailActivity;
import com.netease.pangu.tysite.yukaxiu.YukaShowUrsDetailActivity;
import com.netease.pangu.tysite.yukaxiu.YukaThemeActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;
import com.netease.pangu.tysite.yukaxiu.tasks.YukaPraiseAyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the theme detail page. It has tabs for newest, hot and rank lists, plus a past entry
 * that opens another screen. init runs from the constructor, selected re-checks staleness, and
 * destroy unregisters the publish receiver and the praise listeners.
 */
public class ViewYuKaDetail extends FrameLayout implements ViewLifeCycle{

    //网络请求相关参数
    private static final int LIMIT_DEFAULT = 20;
    /**
     * Page size for the first rank request only. Later rank pages use LIMIT_DEFAULT, capped so the
     * rank list stops at RANK_LIST_MAX.
     */
    private static final int LIMIT_RANK = 21;

    //tab顺序
    private static final int INDEX_TAB_NEWEST = 0;
    private static final int INDEX_TAB_HOT = 1;
    private static final int INDEX_TAB_RANK = 2;
    /**
     * The past tab never gets data. Clicking it opens the theme list screen and re-selects the
     * current tab, so mCurrentIndex never takes this value.
     */
    private static final int INDEX_TAB_PAST = 3;
    /**
     * Sizes the per-tab arrays, so the past tab also owns a slot that no fetch fills.
     */
    private static final int TAB_COUNT = 4;

    //排序
     private static final int SORT_BY_HOT = 1;//最热
     /**
      * Sort codes sent to YukaShowService.getListBySort. getSortTypeByIndex maps tab indices to
      * them.
      */
     private static final int SORT_BY_NEWEST = 2;//最新
     private static final int SORT_BY_RANK = 3;//排行

    //同服好友筛选
    private static final int SELECT_TYPE_NONE = 0;//无需筛选
    /**
     * Filter codes passed as the last argument of getListBySort. They also pick the button colours
     * in refreshSelectTypeView.
     */
    private static final int SELECT_TYPE_ONLY_FRIEND = 1;//只展示好友
    private static final int SELECT_TYPE_ONLY_SAME_SERVER = 2;//只展示同服

    /**
     * 排行榜最多加载的数量
     */
    private static final int RANK_LIST_MAX = 99;

    /**
     * 是否已初始化
     */
    private boolean isInitialized = false;
    /**
     * Kept as a field so that destroy can unregister the same instance that init registered.
     */
    private PublishBroadCast publishBroadCast;

    /**
     * Tab currently shown. It starts at the newest tab and is changed only by a tab click or a
     * publish broadcast.
     */
    private int mCurrentIndex;
    /**
     * Each slot is created in init. The newest slot can be replaced by the list object from the
     * first-theme task. The other load paths clear, fill or append in place, so the object already
     * handed to the pull list stays valid.
     */
    private List<YukaShowInfo>[] mListYukaShow = new ArrayList[TAB_COUNT];//各tab的数据
    /**
     * A value of 0 means "never loaded", so the next age check against two hours always passes.
     */
    private long[] mRefreshTime = new long[TAB_COUNT];//上次刷新时间
    /**
     * Saved when leaving a tab in onTabClick, and restored on return when the tab is not old
     * enough to reload.
     */
    private int[] mPosition = new int[TAB_COUNT];//上次浏览位置
    private TextView mTvOnlyFriend;//只展示好友
    private TextView mTvOnlyServer;//只展示同服
    private TextView mTvOnlyFriendCover;//只展示好友
    private TextView mTvOnlyServerCover;//只展示同服
    /**
     * Read on the background thread by the list tasks. A successful theme load resets it to NONE.
     */
    private int mCurrentSelectType = SELECT_TYPE_NONE;

    /**
     * Login cookie captured at init. selected compares it with the current one to detect an
     * account switch.
     */
    private String mTy;
    /**
     * Set by the publish broadcast. showFirstPublishIfNeed consumes it once the newest tab has
     * loaded.
     */
    private boolean mIsFirstPublish;
    private boolean mIsStartFromPublish;
    /**
     * Entry just published. After the next newest load it is moved to the top of the newest list.
     */
    private YukaShowInfo mPublishYukaShow;

    private TextView mTvThemeIntro;

    private ViewGroup mVgFirstTips;
    private ImageView mIvShareTips;

    private TabViewHead mTabView;
    private TabViewHead mTabViewCover;

    private View viewLoading;
    private View viewLoadingFail;

	/**
	 * Lives inside mVgHead, the first list header view, not in this view's own layout.
	 */
	private ImageView mIvHead;//头部图片
	private ViewGroup mVgHead;
    /**
     * mVgTabArea scrolls inside the list as its second header. mVgTabAreaCover is the pinned copy
     * from this view's layout, shown once the list has scrolled past both headers.
     */
    private ViewGroup mVgTabArea;
    private ViewGroup mVgTabAreaCover;
    private ViewGroup mTabSelectArea;
    private ViewGroup mTabSelectAreaCover;
    /**
     * Footer shown only when a filter is active on the newest tab and that tab's list is empty.
     */
    private View mFootView;

	/**
	 * Floating publish button. Its view tag holds SAITU_ICON_STATUS_SHOW or SAITU_ICON_STATUS_HIDE
	 * so the scroll handler knows which animation to run.
	 */
	private ImageView mIvShow;
    private ViewShare mViewShare;

	private YukaThemeInfo mThemeInfo;

    private OnInfoChangeListener onInfoChangeListener;

    private ViewYukaPullList mViewYukaPulllist;

    //异步器相关
    boolean mTaskRunningFlag;

    /**
     * 接受发布的广播数据
     *
     */
    private class PublishBroadCast extends BroadcastReceiver {

        /**
         * Reacts to the "share_yuka_publish" broadcast. It either just hides the first-publish
         * bubble, or, when the host is still alive, records the publish state and jumps to the
         * newest tab.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hidePublishTip = intent.getBooleanExtra("tag_hide_publish_yuka_tips", false);
            if(hidePublishTip){
                mVgFirstTips.setVisibility(View.GONE);
            }else if(!ContextUtils.isFinishing(getContext())){
                mIsFirstPublish = intent.getBooleanExtra("tag_is_first_publish", false);
                mIsStartFromPublish = intent.getBooleanExtra("tag_is_start_from_publish", false);
                mPublishYukaShow = (YukaShowInfo) intent.getSerializableExtra("tag_publish_yukashow_info");
                // Only a first publish or a launch from the publish flow changes the list.
                // Otherwise the extras are stored and nothing else happens.
                if(mIsFirstPublish || mIsStartFromPublish){
                    // While a list task is running, no reload is started here and the
                    // first-publish highlight is dropped, because mIsFirstPublish is cleared.
                    if(mTaskRunningFlag){
                        mIsFirstPublish = false;
                    }else {
                        // Switches to the newest tab, shows its cached list at once, and then asks
                        // the list for a fresh load.
                        mCurrentIndex = INDEX_TAB_NEWEST;
                        showTabs(INDEX_TAB_NEWEST);
                        mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
                        mViewYukaPulllist.manualRefresh();
                    }

                    // With the time set to 0, now minus 0 is far above 7,200,000 ms, so the next
                    // click on this tab reloads it.
                    mRefreshTime[INDEX_TAB_HOT] = 0;//假装去获取数据，保证下次刷新的必然性，同时不去影响当前的列表数据
                    mRefreshTime[INDEX_TAB_RANK] = 0;//假装去获取数据，保证下次刷新的必然性，同时不去影响当前的列表数据

                    // Cleared here, so that mIsStartFromPublish only ever affects this one
                    // broadcast.
                    mIsStartFromPublish = false;
                }
            }

        }
    }

    /**
     * Called with the theme name after each successful theme load, so a host can update its title.
     */
    public interface OnInfoChangeListener{
        void updateTitle(String title);
    }

    public void setOnInfoChangeListener(OnInfoChangeListener onInfoChangeListener) {
        this.onInfoChangeListener = onInfoChangeListener;
    }

    public ViewYuKaDetail(Context context) {
        this(context, null);
    }

    public ViewYuKaDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here and runs init right away. So the receiver is registered and the
     * first theme load starts as soon as the view is built.
     */
    public ViewYuKaDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Does all one-time setup in one pass. It registers the receiver, inflates the layout, creates
     * the per-tab lists, wires both tab headers and filter buttons, and adds the two header views
     * to the list. It then starts a non-silent first theme load. The isInitialized guard makes
     * repeated calls do nothing until destroy resets it.
     */
    @Override
    public void init() {
        if(!isInitialized){
            publishBroadCast = new PublishBroadCast();
            IntentFilter intentFilter = new IntentFilter("share_yuka_publish");
            // The overload that takes an export flag exists from API 33. The flag keeps the
            // receiver from getting broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(publishBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(publishBroadCast, intentFilter);
            }
            //初始化
            mTy = LoginInfo.getInstance().getUrsCookie();

            //下面的init只执行一遍
            isInitialized = true;
            // Inflated with this view as parent and attached, so every findViewById below without
            // a root searches this layout.
            LayoutInflater.from(getContext()).inflate(R.layout.activity_yukashow_theme_detail, this, true);
            //初始化数据
            for(int i = 0; i < TAB_COUNT; i ++){
                mListYukaShow[i] = new ArrayList<>();
                mRefreshTime[i] = 0;
            }
            // Inflated without a parent and given AbsListView params, because it is later added to
            // the list as a footer.
            mFootView = LayoutInflater.from(getContext()).inflate(R.layout.view_yuka_empty, null);
            AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFootView.setLayoutParams(layoutParams);
            // Registration with YukaShowInfo is static. destroy removes it, so the two calls must
            // stay paired.
            YukaShowInfo.addPraiseChangeListener(mOnPraiseChangeListener);

            //初始化
            viewLoadingFail = findViewById(R.id.view_loading_fail);
            viewLoading = findViewById(R.id.view_loading);
            viewLoadingFail.findViewById(R.id.btn_retry).setOnClickListener(mOnRetryClick);
            //分享
            mViewShare = (ViewShare) findViewById(R.id.view_share);
            mViewShare.setOnShareClickListener(mOnShareClick);
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);

            //初始化打开按钮
            mIvShow = (ImageView) findViewById(R.id.iv_show);
            // The tag starts at SHOW, so the first non-idle scroll state hides the button.
            mIvShow.setTag(SAITU_ICON_STATUS_SHOW);
            mIvShow.setOnClickListener(mOnShowClick);

            // Inflated without a parent. It becomes the first header of the list.
            mVgHead = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_yukashow_theme_detail_head,
                    null);
            //列表头部
            mIvHead = (ImageView) mVgHead.findViewById(R.id.iv_head);
            //介绍文案
            mTvThemeIntro = (TextView) mVgHead.findViewById(R.id.tv_theme_introduction);
            mTvThemeIntro.setOnClickListener(mOnIntroClick);

            // The cover copies are looked up in this view's layout. The same ids are looked up
            // again inside mVgTabArea below, so which copy is found depends on the root searched.
            mVgTabAreaCover = (ViewGroup) findViewById(R.id.view_yuka_head);
            //tab相关
            mTabSelectAreaCover = (ViewGroup) findViewById(R.id.vg_select_area);
            mTabViewCover = (TabViewHead) findViewById(R.id.view_tab_head);
            mTvOnlyFriendCover = (TextView) findViewById(R.id.tv_only_friend);
            mTvOnlyServerCover = (TextView) findViewById(R.id.tv_only_same_server);

            mVgTabArea = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_yuka_head, null);
            //tab相关（列表头部）
            mTabSelectArea = (ViewGroup) mVgTabArea.findViewById(R.id.vg_select_area);
            mTabView = (TabViewHead) mVgTabArea.findViewById(R.id.view_tab_head);
            mTvOnlyFriend = (TextView) mVgTabArea.findViewById(R.id.tv_only_friend);
            mTvOnlyServer = (TextView) mVgTabArea.findViewById(R.id.tv_only_same_server);
            //初始化tabs
            String[] tabArray = getResources().getStringArray(R.array.yukashow_detail_array);
            mTabViewCover.initTabs(tabArray, -1, getResources().getColor(R.color.common_gold_color),
                getResources().getColor(R.color.event_tab_text_color),
                getResources().getColor(R.color.event_tab_text_color));
            mTabView.initTabs(tabArray, -1, getResources().getColor(R.color.common_gold_color),
                getResources().getColor(R.color.event_tab_text_color),
                getResources().getColor(R.color.event_tab_text_color));
            mTabViewCover.setOnTabClickListener(mOnTabClick);
            mTabView.setOnTabClickListener(mOnTabClick);
            // Selects the newest tab in both headers and shows its filter area before any data
            // arrives.
            showTabs(INDEX_TAB_NEWEST);
            // Hidden until onScroll sees both list headers scrolled away.
            mVgTabAreaCover.setVisibility(View.INVISIBLE);
            mTvOnlyFriend.setOnClickListener(mOnSelectTypeClick);
            mTvOnlyFriendCover.setOnClickListener(mOnSelectTypeClick);
            mTvOnlyServer.setOnClickListener(mOnSelectTypeClick);
            mTvOnlyServerCover.setOnClickListener(mOnSelectTypeClick);
            // Paints all four filter buttons for the NONE state.
            refreshSelectTypeView();
            //初次发布气泡
            mVgFirstTips = (ViewGroup) findViewById(R.id.vg_first_tips);
            mIvShareTips = (ImageView) mVgFirstTips.findViewById(R.id.iv_share_tips1);
            mVgFirstTips.setOnClickListener(mViewOnFirstTipsClick);
            // The bubble stays hidden until showFirstPublishTip.
            mVgFirstTips.setVisibility(View.GONE);

            mViewYukaPulllist = (ViewYukaPullList) findViewById(R.id.view_yuka_pulllist);
            List<View> headViews = new ArrayList<>();
            headViews.add(mVgHead);
            headViews.add(mVgTabArea);
            // Headers are added in this order. onScroll treats firstVisibleItem >= 2 as both
            // having left the screen.
            mViewYukaPulllist.init(headViews);
            mViewYukaPulllist.setOnEventListener(mYukaPullEvent);
            mViewYukaPulllist.setOnListScrollListener(mOnScrollListener);
            // Non-silent, so the loading view shows until the first result arrives.
            new GetFirstYuKaThemeInfoAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Does nothing before init or before a theme has loaded; the retry button covers that case. If
     * the login cookie changed, it reloads the theme silently. Otherwise it reloads the theme once
     * it is older than the configured interval, and then checks whether the current tab is older
     * than two hours.
     */
    @Override
    public void selected(){
        if(!isInitialized){
            return;
        }else if(mThemeInfo != null){
            //判断是否和用户相关
            String ty = LoginInfo.getInstance().getUrsCookie();
            if(!StringUtil.equals(mTy, ty)){
                mTy = ty;
                new GetFirstYuKaThemeInfoAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }else{
                //判断刷新是否需要刷新
                if(System.currentTimeMillis() - themeInfoRefreshTime > SystemEnvirment.getYukaRefreshInterval()) {
                    new GetFirstYuKaThemeInfoAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    // On the newest tab the theme task itself refreshes the list, so the two-hour
                    // tab check is skipped.
                    if (mCurrentIndex == INDEX_TAB_NEWEST) {
                        return;
                    }
                }
                // 2 * 60 * 60 * 1000 = 7,200,000 ms. A tab loaded 2 h 1 min ago reloads; one
                // loaded 1 h 59 min ago does not.
                if (System.currentTimeMillis() - mRefreshTime[mCurrentIndex] > 2 * 60 * 60 * 1000) {
                    refreshThemeView();
                    mViewYukaPulllist.manualRefresh();
                }
            }
        }

    }    

    @Override
    public void destroy(){
        // Cleared first, so that selected does nothing after destroy.
        isInitialized = false;
        getContext().unregisterReceiver(publishBroadCast);
        YukaShowInfo.removePraiseChangeListener(mOnPraiseChangeListener);
        mViewYukaPulllist.destroy();
    }

	/**
	 * Values stored as the view tag of mIvShow. hideShowIcon and showShowIcon write them; the
	 * scroll handler reads them.
	 */
	private static final int SAITU_ICON_STATUS_SHOW = 1;
	private static final int SAITU_ICON_STATUS_HIDE = 2;

    /**
     * Set when a theme task finishes, including on failure. So a failed load also waits a full
     * interval before selected tries again.
     */
    private long themeInfoRefreshTime;//主题信息刷新时间

	//点击打开按钮
    View.OnClickListener mOnShowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: the theme ended by server count, the theme ended by local time,
            // no network, and not logged in. Only when all pass does it fetch the bound roles,
            // which leads to photo selection.
            if(mThemeInfo != null){

                // This is the remaining time as of the last refresh, with no local time taken off.
                if(mThemeInfo.getRemainMils() <= 0){
                    DialogUtils.showTipsDialog(getContext(), false, "", getString(R.string.yukashow_saitu_already_over),
                            getString(R.string.iknow));
                }else if(getRealRemainTime(mThemeInfo) <= 0 ){
                    DialogUtils.showTipsDialog(getContext(), false, "", getString(R.string.yukashow_saitu_already_over),
                        getString(R.string.iknow));
                    refreshThemeView();
                    TianyuConfig.setYukaShowThemesDectectOver(true);
                }else if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())){
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network),
                        Gravity.CENTER, Toast.LENGTH_SHORT);
                }else if(!LoginInfo.getInstance().isLoginSuccess()){
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                }else{
                    new GetBindRolesAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    };

    //列表滚动及页面切换逻辑开始
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the view,
     * so its messages run on the UI thread. Each message carries a scroll state in what.
     */
    private Handler mHandlerScroll = new Handler(){

		@Override
        public void handleMessage(Message msg) {
            int scrollState = msg.what;
			int ivShowTag = (Integer) mIvShow.getTag();
			// Only changes of state act, so repeated idle or fling messages do not replay the
			// animation.
			if(scrollState != mScrollState){
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// With 150 ms of debounce, the icon comes back on idle only if no touch-scroll
					// message (SCROLL_STATE_TOUCH_SCROLL) is still queued. A new drag then keeps it
					// hidden.
					if(!hasMessages(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)){
						showShowIcon();
					}
				}else if(ivShowTag == SAITU_ICON_STATUS_SHOW){
					//不是闲置：
					hideShowIcon();
				}
			}
            mScrollState = scrollState;
        }
    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each state change is posted 150 ms later instead of acted on at once. Short idle
            // gaps between drags then leave the button hidden.
            Message msg = Message.obtain();
            msg.what = scrollState;
            mHandlerScroll.sendMessageDelayed(msg, 150);
        }

        // Shows the pinned tab cover once firstVisibleItem reaches 2, when both headers have
        // scrolled away. For example, firstVisibleItem 1 keeps it invisible and 3 shows it.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //滚动界面
            if(firstVisibleItem >= 2){
                mVgTabAreaCover.setVisibility(View.VISIBLE);
            }else{
                mVgTabAreaCover.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener mOnSelectTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The filter change is wrapped in a runnable, so it can run now or later, after the
            // main role has been fetched.
            ActionExecutor.ActionRunnable actionRunnable = new ActionExecutor.ActionRunnable(){

                @Override
                public void run() {
                    // The action may run after an async task finishes, by which time the host may
                    // be closing.
                    if(ContextUtils.isFinishing(getContext())){
                        return;
                    }
                    switch (v.getId()){
                        case R.id.tv_only_friend:
                            //运营统计
                            SystemContext.getInstance().trackEvent("ykshow_friend_c");

                            // Clicking the active filter turns it off, and clicking the other one
                            // switches to it, so at most one filter is active.
                            if(mCurrentSelectType == SELECT_TYPE_ONLY_FRIEND){
                                mCurrentSelectType = SELECT_TYPE_NONE;
                            }else{
                                mCurrentSelectType = SELECT_TYPE_ONLY_FRIEND;
                            }
                            break;
                        case R.id.tv_only_same_server:
                            //运营统计
                            SystemContext.getInstance().trackEvent("ykshow_tongfu_c");
                            if(mCurrentSelectType == SELECT_TYPE_ONLY_SAME_SERVER){
                                mCurrentSelectType = SELECT_TYPE_NONE;
                            }else{
                                mCurrentSelectType = SELECT_TYPE_ONLY_SAME_SERVER;
                            }
                            break;
                        default:
                            break;
                    }
                    // Button colours update at once. If a list task is running, no reload starts;
                    // the next load reads the new mCurrentSelectType when it runs.
                    refreshSelectTypeView();
                    if(!mTaskRunningFlag){
                        mViewYukaPulllist.manualRefresh();
                    }

                }
            };

            // Without login the filter stays unchanged and the login screen opens.
            if(!LoginInfo.getInstance().isLoginSuccess()){
                UIUtil.startActivity(getContext(), LoginActivity.class);
            }else if(SystemEnvirment.getCurrentMainRole() == null){
                //还没绑定
                ActionExecutor.setAction(actionRunnable);
                // The action is stored in ActionExecutor. GetMainRoleAsyncTask runs it through
                // executeLast only if a main role is found.
                new GetMainRoleAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            }else{
                actionRunnable.run();
            }

        }
    };

    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
        @Override
        public void onTabClick(int index) {
            // The past tab opens the theme list, then re-selects the current tab so neither header
            // stays on "past".
            if(index == INDEX_TAB_PAST){
                SystemContext.getInstance().trackEvent("yukashow_list_uv");
                YukaThemeActivity.callMe(getContext(), true);
                showTabs(mCurrentIndex);
            }else if(mTaskRunningFlag){
                //获取数据中不能切换
                showTabs(mCurrentIndex);
            }else{
                // Saves the scroll position of the tab being left before mCurrentIndex changes.
                mPosition[mCurrentIndex] = mViewYukaPulllist.getCurrentPosition();
                mCurrentIndex = index;
                showTabs(index);
                // The footer depends on mCurrentIndex, so it is recomputed after the switch.
                refreshEmptyFootView();
                // Shows the cached list at once, even if a reload follows.
                mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
                // A tab never loaded has time 0, so it always reloads here. Otherwise it reloads
                // once it is at least 7,200,000 ms old.
                if(System.currentTimeMillis() - mRefreshTime[index] >= 2 * 60 * 60 * 1000){
                    mViewYukaPulllist.manualRefresh();
                }else {
                    mViewYukaPulllist.scrollToPosition(mPosition[mCurrentIndex]);
                }
                if(index == INDEX_TAB_NEWEST){
                    SystemContext.getInstance().trackEvent("ykshow_new_uv");
                }else if(index == INDEX_TAB_RANK){
                    SystemContext.getInstance().trackEvent("ykshow_rank_uv");
                }else if(index == INDEX_TAB_HOT){
                    SystemContext.getInstance().trackEvent("ykshow_hot_uv");
                }
            }

        }
    };

    //列表head
    View.OnClickListener mOnIntroClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A value starting with "http" opens as a web page. Any other value is parsed as a
            // numeric article id, so "12345" opens article 12345. A value that does not parse is
            // logged and ignored.
            if(mThemeInfo != null){
                String originUrl = mThemeInfo.getThemeDetailUrlOrId();
                if(!StringUtil.isBlank(originUrl)){
                    if(originUrl.startsWith("http")){
                        WebActivity.show(getContext(), originUrl, mThemeInfo.getThemeName());
                    }else{
                        try {
                            long articleId = Long.parseLong(originUrl);
                            NewsWebActivity.show(getContext(), articleId, false);

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    //列表事件
    ViewYukaPullList.OnEventListener mYukaPullEvent = new ViewYukaPullList.OnEventListener(){
        // Ignored while a list task runs or before a theme is loaded. The tab index is captured at
        // creation, so the result lands in the tab that asked for it.
        @Override
        public void onPullDownToRefresh() {
            if(!mTaskRunningFlag && mThemeInfo != null){
                new GetYukaShowListAsyncTask(mCurrentIndex)
                        .executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        //上拉加载
        @Override
        public void onPullUpToRefresh() {
            // Appends to the current tab. The same guards as the pull-down refresh apply.
            if(!mTaskRunningFlag && mThemeInfo != null){
                new GetMoreYukaShowListAsyncTask(mCurrentIndex)
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        // Deleting and theme-title clicks do nothing on this page.
        @Override
        public void onDeleteClick(List<YukaShowInfo> list, int pos) {

        }

        @Override
        public void onThemeTitleClick(List<YukaShowInfo> list, int pos) {

        }

        @Override
        public void onPraiseClick(List<YukaShowInfo> list, int pos) {
            // Praising needs a login. The updated entry is copied into the current tab's list by
            // syncPraiseInfo.
            if(!LoginInfo.getInstance().isLoginSuccess()){
                //未登录，跳转登录页面
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            }else{
                new YukaPraiseAyncTask(getContext(), list.get(pos),
                        new YukaPraiseAyncTask.OnPraiseChangeListener() {
                            @Override
                            public void onPraiseChange(YukaShowInfo data) {
                                syncPraiseInfo(data);
                            }
                        }).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        @Override
        public void onShareClick(List<YukaShowInfo> list, int pos) {
            SystemContext.getInstance().trackEvent("ykshow_share_c");
            // The entry is passed as the share data and comes back as the data argument of
            // onShareBtnClick.
            mViewShare.show(list.get(pos));
        }

        @Override
        public void onCommentClick(List<YukaShowInfo> list, int pos) {
            //评论
            if(!LoginInfo.getInstance().isLoginSuccess()){
                //未登录，跳转登录页面
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            }else{
                //已经登录
                Intent intent = new Intent(getContext(), CommentsActivity.class);
                // The comments screen is keyed by entry id, owner account and the source type for
                // this feature.
                intent.putExtra("tag_article_id", list.get(pos).getYukaShowId());
                intent.putExtra("tag_article_urs", list.get(pos).getUrs());
                intent.putExtra("tag_article_type", CommentType.SOURCE_YUKAXIU);
                getContext().startActivity(intent);//打开评论页
            }
        }

        @Override
        public void onImageClick(final List<YukaShowInfo> sListYukaShows, int pos) {
            // The list and a fetch callback are handed over through static fields of
            // YukaShowDetailActivity, so the detail screen can page further with the same sort and
            // filter.
            Intent intent = new Intent(getContext(), YukaShowDetailActivity.class);
            YukaShowDetailActivity.sListYukaShows = sListYukaShows;
            YukaShowDetailActivity.requestListener = new YuKaDetailRequestListener(){

                @Override
                public List<YukaShowInfo> request(int position) {
                    // Same rank cap as GetMoreYukaShowListAsyncTask. With 90 entries the limit is
                    // 99 - 90 = 9; with 70 it is 29, capped to 20.
                    int limit = LIMIT_DEFAULT;
                    if (mCurrentIndex == INDEX_TAB_RANK) {
                        limit = RANK_LIST_MAX - mListYukaShow[mCurrentIndex].size();
                        if (limit >= LIMIT_DEFAULT) {
                            limit = LIMIT_DEFAULT;
                        }
                    }
                    // Runs as the detail screen needs it, starting at the given position. It reads
                    // mCurrentIndex and mCurrentSelectType at call time, not at click time.
                    return YukaShowService.getInstance().getListBySort(mThemeInfo.getThemeId(), getSortTypeByIndex
                        (mCurrentIndex), limit, position, mCurrentSelectType);
                }

                @Override
                public void onDataChanged(List<YukaShowInfo> result) {
                    if (ContextUtils.isFinishing(getContext())) {
                        return;
                    }
                    // Appends to whichever tab is current when the data arrives, and redraws only
                    // when something came back.
                    if (null != result && result.size() != 0) {
                        mListYukaShow[mCurrentIndex].addAll(result);
                        mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
                    }
                }
            };
            // Tells the detail screen which entry to open first.
            intent.putExtra("tag_yukashow_init_pos", pos);
            getContext().startActivity(intent);
        }

        @Override
        public void onRoleInfoAreaClick(List<YukaShowInfo> list, int pos) {
            //展示详细页面
            Intent intent = new Intent(getContext(), YukaShowUrsDetailActivity.class);
            intent.putExtra("tag_yuka_show_nickname", list.get(pos).getAppNickName());
            intent.putExtra("tag_yuka_show_urs", list.get(pos).getUrs());
            getContext().startActivity(intent);
        }

        @Override
        public void onAvatarClick(List<YukaShowInfo> list, int pos) {
            // The avatar and the role info area both open the same user detail screen.
            onRoleInfoAreaClick(list, pos);
        }


    };

	//逻辑函数
	/**
	 * 获取对应的数据类型
	 * @param index tab序号
	 * @return 排序类型
	 */
	private static int getSortTypeByIndex(int index){
        // HOT is the default for any other index, including the past tab.
        int type = SORT_BY_HOT;
        if(index == INDEX_TAB_HOT){
            type = SORT_BY_HOT;
        }else if(index == INDEX_TAB_NEWEST){
            type = SORT_BY_NEWEST;
        }else if(index == INDEX_TAB_RANK){
            type = SORT_BY_RANK;
        }
        return type;
    }

	/**
	 * Picks the item layout type that refreshList uses for each tab.
	 */
	private static int getListTypeByIndex(int index){
		// Any other index falls back to YUKA_TYPE_HOT, the hot tab's type.
		int type = ViewYukaPullList.YUKA_TYPE_HOT;
		if(index == INDEX_TAB_HOT){
			type = ViewYukaPullList.YUKA_TYPE_HOT;
		}else if(index == INDEX_TAB_NEWEST){
			type = ViewYukaPullList.YUKA_TYPE_NEWEST;
		}else if(index == INDEX_TAB_RANK){
			type = ViewYukaPullList.YUKA_TYPE_RANK;
		}
		return type;
	}

	/**
	 * Both headers always show the same tab. The filter area shows only on the newest tab, and
	 * only in the in-list copy; the cover's filter area is always hidden.
	 */
	private void showTabs(int tabIndex){
        mTabViewCover.showTab(tabIndex);
        mTabView.showTab(tabIndex);
        if(tabIndex == INDEX_TAB_NEWEST){
            mTabSelectAreaCover.setVisibility(View.GONE);
            mTabSelectArea.setVisibility(View.VISIBLE);
        }else{
            mTabSelectAreaCover.setVisibility(View.GONE);
            mTabSelectArea.setVisibility(View.GONE);
        }
	}

	/**
	 * View has no getString of its own, so this helper reads from the resources.
	 */
	private String getString(@StringRes int stringId){
		return getResources().getString(stringId);
	}

	/**
	 * 真实主题剩余时间（包括未刷新的时间）
	 * @param themeInfo 主题
	 * @return 剩余毫秒数
	 */
	private long getRealRemainTime(YukaThemeInfo themeInfo){
		// Takes off the time passed since the last theme refresh. For example, 60,000 ms
		// remaining, refreshed 90,000 ms ago, gives 60,000 - 90,000 = -30,000, which counts as
		// ended.
		return themeInfo.getRemainMils() - (System.currentTimeMillis() - themeInfo.getRefreshTime());
	}
	/**
	 * 刷新主题
	 */
    private static final double YUKA_THEME_IMAGE_F_VALUE = 0.278125;//头部图片的高宽比
    /**
     * Zero when the theme has no banner. showFirstPublishTip adds it to place the bubble below the
     * header.
     */
    private int mHeadPicHeight;
	/**
	 * Redraws everything that comes from the theme: the publish icon for ended or running, the
	 * banner, and the intro text with remaining time. selected also calls it when a tab goes
	 * stale, so the remaining time is recalculated.
	 */
	private void refreshThemeView(){
		if(mThemeInfo != null){
			if(getRealRemainTime(mThemeInfo) <= 0){
				//时间已过
				mIvShow.setBackgroundResource(R.drawable.yukashow_show_over_icon);
			}else{
				mIvShow.setBackgroundResource(R.drawable.yukashow_show_icon);
			}
			//设置图片
			if(StringUtil.isBlank(mThemeInfo.getBannerPic())){
				// With no banner the header collapses, and the bubble offset must leave it out.
				mHeadPicHeight = 0;
				mIvHead.setVisibility(View.GONE);
			}else{
				mIvHead.setVisibility(View.VISIBLE);
                //计算图片尺寸
                mHeadPicHeight = (int)(SystemContext.getInstance().getSystemMetric().widthPixels * YUKA_THEME_IMAGE_F_VALUE);
                mIvHead.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mHeadPicHeight));
				GlideImageLoader.getInstance().display(getContext(), mThemeInfo.getBannerPic(), mIvHead,
					R.drawable.default_yuka_theme_head, true);
			}

			// Uses the locally extrapolated time, so the text can read "ended" before the server
			// count reaches zero.
			String remainTime = (getRealRemainTime(mThemeInfo) > 0 ? "剩余" + StringUtil.getFriendlyRemainTime
				(getRealRemainTime(mThemeInfo)) : "已结束");
			String introText = String.format(getString(R.string.yukashow_theme_intro), mThemeInfo.getThemeIntro(),
				remainTime);
			if(StringUtil.isBlank(mThemeInfo.getThemeDetailUrlOrId())){
				mTvThemeIntro.setText(introText);
			}else {
				// When the theme has a detail link or id, a highlighted suffix is added in gold to
				// show the intro can be tapped.
				String hightlightStr = getString(R.string.yukashow_theme_intro_hightlight_str);
				String fullText = introText + hightlightStr;
				SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
				// The span runs from the first occurrence of the suffix text to its end.
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
						fullText.indexOf(hightlightStr), fullText.indexOf(hightlightStr) + hightlightStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTvThemeIntro.setText(builder);
			}
		}
	}

	/**
	 * 显示发布按钮
	 */
	private void showShowIcon(){
		// The tag is set before animating, so the scroll handler sees the new state at once.
		mIvShow.setTag(SAITU_ICON_STATUS_SHOW);
		mIvShow.setVisibility(View.VISIBLE);

		int marginBottom = getResources().getDimensionPixelSize(
			R.dimen.yukashow_theme_detail_show_icon_margin_bottom);
		// Starts below its resting place by its own height plus the bottom margin, then bounces up
		// over 500 ms. fillAfter keeps it in the end position.
		Animation animation = new TranslateAnimation(0.0f,0.0f,  mIvShow.getHeight() + marginBottom, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setInterpolator(new BounceInterpolator());
		mIvShow.startAnimation(animation);
	}

	/**
	 * 隐藏发布按钮
	 */
	private void hideShowIcon(){
		// Stays VISIBLE during the 250 ms slide down and becomes INVISIBLE only when the animation
		// ends.
		mIvShow.setTag(SAITU_ICON_STATUS_HIDE);
		mIvShow.setVisibility(View.VISIBLE);

		int marginBottom = getResources().getDimensionPixelSize(
				R.dimen.yukashow_theme_detail_show_icon_margin_bottom);
		// Slides down by its height plus the bottom margin, so it ends fully below its resting
		// spot.
		Animation animation = new TranslateAnimation(0.0f,0.0f, 0.0f, mIvShow.getHeight() + marginBottom);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mIvShow.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mIvShow.startAnimation(animation);
	}

    /************数据请求 （异步器） 开始*********************/
    private class GetFirstYuKaThemeInfoAsyncTask extends AsyncTask<Void, Void, TwoTuple<YukaThemeInfo,
        List<YukaShowInfo>>> {

        /**
         * True for background reloads from selected, which keep the current content and skip the
         * loading view. False at init and on retry.
         */
        private boolean silcent;

        GetFirstYuKaThemeInfoAsyncTask(boolean silcent){
            this.silcent = silcent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!silcent){
                viewLoading.setVisibility(View.VISIBLE);
                viewLoadingFail.setVisibility(View.GONE);
            }
        }

        @Override
        protected TwoTuple<YukaThemeInfo, List<YukaShowInfo>> doInBackground(Void... params) {
            // Fetches the current theme and its first LIMIT_DEFAULT newest entries from offset 0,
            // with no filter argument.
            TwoTuple<YukaThemeInfo, List<YukaShowInfo>> result = YukaShowService.getInstance().getFirstYuKaList
                (LIMIT_DEFAULT, 0);
            return result;
        }

        @Override
        protected void onPostExecute(TwoTuple<YukaThemeInfo, List<YukaShowInfo>> result) {
            super.onPostExecute(result);
            // Nothing is touched once the host is finishing.
            if(ContextUtils.isFinishing(getContext())){
                return;
            }
            themeInfoRefreshTime = System.currentTimeMillis();
            viewLoading.setVisibility(View.GONE);

            // On failure, silent loads show the network tip. The failure view appears only when no
            // theme has ever loaded, so old content stays otherwise.
            if (result == null || result.first == null) {
                if (silcent) {
                    HttpUpDownUtil.checkAndTipsNetworkError();
                }
                if (mThemeInfo == null) {
                    viewLoadingFail.setVisibility(View.VISIBLE);
                } else {
                    viewLoadingFail.setVisibility(View.GONE);
                }
                return;
            }
            // The first page was fetched without a filter, so the filter is reset to match the
            // list that is about to be shown.
            mCurrentSelectType = SELECT_TYPE_NONE;
            refreshSelectTypeView();
            mThemeInfo = result.first;
            viewLoadingFail.setVisibility(View.GONE);
            mThemeInfo = result.first;
            // The listener is optional and gets the new theme name.
            if (null != onInfoChangeListener) {
                onInfoChangeListener.updateTitle(mThemeInfo.getThemeName());
            }
            refreshThemeView();
            // The list object is replaced rather than refilled, and this tab's refresh time is
            // updated here.
            mListYukaShow[INDEX_TAB_NEWEST] = result.second;
            mRefreshTime[INDEX_TAB_NEWEST] = System.currentTimeMillis();
            // On another tab, a reload is requested instead, so that tab shows data for the new
            // theme.
            if (mCurrentIndex == INDEX_TAB_NEWEST) {
                // YUKA_TYPE_NEWEST is the list type getListTypeByIndex gives for the newest tab.
                mViewYukaPulllist.refreshList(result.second, ViewYukaPullList.YUKA_TYPE_NEWEST);
            } else {
                mViewYukaPulllist.manualRefresh();
            }

        }
    }


    /**
     * Reloads one tab from offset 0, replacing its entries, using the filter current when the
     * background work runs.
     */
    private class GetYukaShowListAsyncTask extends AsyncTask<Void, Void, List<YukaShowInfo>> {
        private int mTabIndex;

        GetYukaShowListAsyncTask(int index){
            this.mTabIndex = index;
        }

        /**
         * 要在请求之前调
         */
        @Override
        protected void onPreExecute() {
            // Set before the background work, so a second pull, a filter reload or a tab switch is
            // refused until this finishes.
            mTaskRunningFlag = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... params) {
            int type = getSortTypeByIndex(mTabIndex);
            int limit = LIMIT_DEFAULT;

            // A first rank page asks for 21 entries; every other tab asks for 20.
            if (type == SORT_BY_RANK) {
                limit = LIMIT_RANK;
            }

            return YukaShowService.getInstance().getListBySort(mThemeInfo.getThemeId(), type,
                limit, 0, mCurrentSelectType);
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> sListYukaShows) {
            // The flag and the refresh indicator are reset before the finishing check, so they are
            // cleared even when the result is thrown away.
            mTaskRunningFlag = false;
            mViewYukaPulllist.markRefreshOver();
            if(ContextUtils.isFinishing(getContext())){
                return;
            }
            if(sListYukaShows == null){
                // Even after a failed load, a pending first publish can still show the published
                // entry on the newest tab.
                showFirstPublishIfNeed(mCurrentIndex);
                HttpUpDownUtil.checkAndTipsNetworkError();
            }else{
                mRefreshTime[mTabIndex] = System.currentTimeMillis();

                // Clears and refills the same list object, so references already held by the pull
                // list stay current.
                mListYukaShow[mTabIndex].clear();
                mListYukaShow[mTabIndex].addAll(sListYukaShows);
                // The footer is judged by the current tab and its list, which may differ from
                // mTabIndex.
                refreshEmptyFootView();
                // A result for a tab no longer shown is kept in its slot but not drawn.
                if(mTabIndex == mCurrentIndex) {
                    mViewYukaPulllist.refreshList(mListYukaShow[mTabIndex], getListTypeByIndex(mTabIndex));
                    showFirstPublishIfNeed(mCurrentIndex);
                }
            }

        }
    }

    /**
     * Appends the next page to one tab, starting at that tab's current size.
     */
    private class GetMoreYukaShowListAsyncTask extends AsyncTask<Void, Void, List<YukaShowInfo>> {
        private int mTabIndex;

        GetMoreYukaShowListAsyncTask(int index){
            this.mTabIndex = index;
        }

        /**
         * 要在请求之前调
         */
        @Override
        protected void onPreExecute() {
            mTaskRunningFlag = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... params) {
            int limit = LIMIT_DEFAULT;
            if (mTabIndex == INDEX_TAB_RANK) {
                // Rank pages stop at 99 entries. After the first 21, the limit is 99 - 21 = 78,
                // capped to 20; at 81 it is 18; at 99 it is 0.
                limit = RANK_LIST_MAX - mListYukaShow[mTabIndex].size();
                if (limit >= LIMIT_DEFAULT) {
                    limit = LIMIT_DEFAULT;
                }
            }
            // The offset is the current list size; with 40 entries loaded, the next page starts at
            // 40.
            return YukaShowService.getInstance().getListBySort(mThemeInfo.getThemeId(), getSortTypeByIndex(mTabIndex),
                limit, mListYukaShow[mTabIndex].size(), mCurrentSelectType);
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> sListYukaShows) {
            mTaskRunningFlag = false;
            mViewYukaPulllist.markRefreshOver();
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            if (sListYukaShows == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else if(sListYukaShows.size() == 0){
                //没有新数据
                ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // Appends in place, then redraws only if the user is still on that tab.
                mListYukaShow[mTabIndex].addAll(sListYukaShows);
                if (mTabIndex == mCurrentIndex) {
                    mViewYukaPulllist.refreshList(mListYukaShow[mTabIndex], getListTypeByIndex(mTabIndex));
                }
            }
        }
    }

    /**
     * 获取绑定角色
     */
    private class GetBindRolesAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {

        /**
         * Shown for the whole role fetch and dismissed before the finishing check.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(getContext(), "",
                getString(R.string.yukashow_get_bind_roles));
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            return RoleService.getInstance().getRoleList(0, 20, 1);
        }

        @Override
        protected void onPostExecute(List<RoleInfo> roleInfos) {
            DialogUtils.dismissDialog(mProgressDialog);
            if (!ContextUtils.isFinishing(getContext())) {
                // A null result means the fetch failed. An empty list means no bound roles, which
                // shows a tip. Otherwise the roles, whether the host is MainActivity, and the
                // theme go to photo selection.
                if(roleInfos == null){
                    ToastUtil.showToast(getString(R.string.yukashow_get_bind_roles_fail), Gravity.CENTER,
                        Toast.LENGTH_SHORT);
                }else if(roleInfos.size() == 0){
                    //没绑定
                    DialogUtils.showTipsDialog(getContext(), false, "", getString(R.string
                        .yukashow_saitu_no_bind_roles), getString(R.string.iknow));
                }else{
                    //绑定了
                    Intent intent = new Intent(getContext(), PhotoSelectActivity.class);
                    // putExtra needs a Serializable, so the list is passed through this cast.
                    intent.putExtra("bind_roles_tag", (Serializable)roleInfos);
                    intent.putExtra("tag_is_from_maintab", getContext() instanceof MainActivity);
                    intent.putExtra("theme_info_tag", mThemeInfo);
                    getContext().startActivity(intent);
                }
            }
        }
    }


    /**
     * Fetches the role list, then reads the main role from SystemEnvirment. It returns null when
     * the fetch failed, which keeps network errors apart from "no main role".
     */
    private class GetMainRoleAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The list is only checked for null; the main-role check reads SystemEnvirment.
            List<RoleInfo> roleInfos = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1);
            if(roleInfos == null){
                return null;
            }else{
                return SystemEnvirment.getCurrentMainRole() != null;
            }
        }

        @Override
        protected void onPostExecute(Boolean isBind) {
            super.onPostExecute(isBind);
            if(ContextUtils.isFinishing(getContext())){
                return;
            }
            // Null means the fetch failed. A missing main role shows a binding hint. Otherwise the
            // stored filter action runs.
            if(isBind == null){
                ToastUtil.showToast(getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            }else if(SystemEnvirment.getCurrentMainRole() == null){
                ToastUtil.showToast("您还没有绑定游戏主角色哦！", Gravity.CENTER, Toast.LENGTH_SHORT);
            }else{
                ActionExecutor.executeLast();
            }
        }
    }

    /************数据请求 （异步器） 结束*********************/

    /*********监听开始**************/
    //第一次发布的提示
    View.OnClickListener mViewOnFirstTipsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the bubble only hides it.
            mVgFirstTips.setVisibility(View.GONE);
        }
    };

    View.OnClickListener mOnRetryClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Non-silent, so the loading view replaces the failure view while it retries.
            new GetFirstYuKaThemeInfoAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };

    /**
     * Copies the praise count and state into every tab that holds the entry. Matching uses
     * indexOf, so it depends on YukaShowInfo.equals and updates only the first match per tab. No
     * redraw happens here.
     */
    YukaShowInfo.PraiseChangeListener mOnPraiseChangeListener = new YukaShowInfo.PraiseChangeListener() {

        @Override
        public void onPraiseChange(YukaShowInfo yukaShowInfo) {
            int pos;
            for(int i = 0; i < TAB_COUNT; i ++){
                pos = mListYukaShow[i].indexOf(yukaShowInfo);
                if(pos >= 0){
                    mListYukaShow[i].get(pos).setPraiseCount(yukaShowInfo.getPraiseCount());
                    mListYukaShow[i].get(pos).setIsPraised(yukaShowInfo.isPraised());
                }
            }
        }
    };
    /*********监听结束**************/

    ProgressDialog mGetImageDialog;//获取分享图片的进度框
    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener(){
        @Override
        public void onShareBtnClick(final int shareType, Object data) {
            // A null entry starts nothing, so no progress dialog is left open.
            final YukaShowInfo saitu = (YukaShowInfo)data;
            if(saitu != null){
                mGetImageDialog = DialogUtils.showProgressDialog(getContext(), "", "正在加载...");
                // The thumbnail is fetched first for the share card. On failure the share still
                // goes ahead with no image.
                GlideImageLoader.getInstance().getBitmap(saitu.getThumbnailUrl(), new GlideImageLoader.BitmapGetListener() {
                    @Override
                    public void onGetFail() {
                        DialogUtils.dismissDialog(mGetImageDialog);
                        share(saitu, shareType, null);
                    }

                    @Override
                    public void onGetOK(Bitmap image) {
                        share(saitu, shareType, image);
                        DialogUtils.dismissDialog(mGetImageDialog);
                    }
                });
            }
        }
    };

    /**
     * Builds platform-specific text. Weibo puts everything in the title and empties the content;
     * WeChat moments changes only the title; QQ changes only the content; other platforms use the
     * defaults.
     */
    void share(YukaShowInfo saitu, int shareType, Bitmap bmp){
        String title = saitu.getThemeName();
        String content = String.format("%s 在“谕咖秀”分享图片 %s 喜欢就赞一个吧！", saitu.getAppNickName(), saitu.getDescription());
        if(shareType == ViewShare.SHARE_BUTTON_WEIBO){
            title = String.format("【天谕】 %s 在“谕咖秀”主题“%s”分享图片 %s 喜欢就赞一个吧！@示例官方账号",
                    saitu.getAppNickName(), saitu.getThemeName(), saitu.getDescription());
            content = "";
        }else if(shareType == ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE){
            title = String.format("%s 在谕咖秀分享图片：%s", saitu.getAppNickName(), saitu.getThemeName());
        }else if(shareType == ViewShare.SHARE_BUTTON_QQ){
            content = String.format("%s 在谕咖秀分享图片", saitu.getAppNickName());
        }

        // The share link carries the entry id as a query parameter.
        String url = "https://share.example/yukaShow/yukaShowShare?yuKashowId=" + saitu.getYukaShowId();
        mViewShare.shareWebpage(getContext(), shareType, title, content, url, saitu.getYukaShowId() + "", ShareTypeInfo.TYPE_YUKASHOW, bmp);
    }

    /**
     * Each filter state paints all four buttons, both in-list and cover copies, so the two headers
     * always match.
     */
    void refreshSelectTypeView(){
        if(mCurrentSelectType == SELECT_TYPE_NONE){
            mTvOnlyServerCover.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyServer.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyFriendCover.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyFriend.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyServerCover.setBackgroundResource(R.drawable.yuka_select_type_server_unselect);
            mTvOnlyServer.setBackgroundResource(R.drawable.yuka_select_type_server_unselect);
            mTvOnlyFriendCover.setBackgroundResource(R.drawable.yuka_select_type_friend_unselect);
            mTvOnlyFriend.setBackgroundResource(R.drawable.yuka_select_type_friend_unselect);
        }else if(mCurrentSelectType == SELECT_TYPE_ONLY_FRIEND){
            mTvOnlyServerCover.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyServer.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            // -1 is the colour int 0xFFFFFFFF, opaque white, marking the selected button.
            mTvOnlyFriendCover.setTextColor(-1);
            mTvOnlyFriend.setTextColor(-1);
            mTvOnlyServerCover.setBackgroundResource(R.drawable.yuka_select_type_server_unselect);
            mTvOnlyServer.setBackgroundResource(R.drawable.yuka_select_type_server_unselect);
            mTvOnlyFriendCover.setBackgroundResource(R.drawable.yuka_select_type_friend_select);
            mTvOnlyFriend.setBackgroundResource(R.drawable.yuka_select_type_friend_select);
        }else if(mCurrentSelectType == SELECT_TYPE_ONLY_SAME_SERVER){
            mTvOnlyServerCover.setTextColor(-1);
            mTvOnlyServer.setTextColor(-1);
            mTvOnlyFriendCover.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyFriend.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyServerCover.setBackgroundResource(R.drawable.yuka_select_type_server_select);
            mTvOnlyServer.setBackgroundResource(R.drawable.yuka_select_type_server_select);
            mTvOnlyFriendCover.setBackgroundResource(R.drawable.yuka_select_type_friend_unselect);
            mTvOnlyFriend.setBackgroundResource(R.drawable.yuka_select_type_friend_unselect);
        }
    }

    /**
     * 刷新footView
     */
    void refreshEmptyFootView(){
        TextView tvEmptyTips = (TextView) mFootView.findViewById(R.id.tv_empty_tips);
        if(mCurrentIndex == INDEX_TAB_NEWEST){
            if(mCurrentSelectType == SELECT_TYPE_ONLY_FRIEND){
                tvEmptyTips.setText(R.string.yukashow_no_friends_yuka);
                if(mListYukaShow[mCurrentIndex].size() == 0){
                    mViewYukaPulllist.addFootView(mFootView);
                }else{
                    mViewYukaPulllist.removeFootView(mFootView);
                }
            }else if(mCurrentSelectType == SELECT_TYPE_ONLY_SAME_SERVER){
                tvEmptyTips.setText(R.string.yukashow_no_same_server_yuka);
                if(mListYukaShow[mCurrentIndex].size() == 0){
                    mViewYukaPulllist.addFootView(mFootView);
                }else{
                    mViewYukaPulllist.removeFootView(mFootView);
                }
            }else{
                mViewYukaPulllist.removeFootView(mFootView);
            }
        }else{
            mViewYukaPulllist.removeFootView(mFootView);
        }
    }

    /**
     * Unlike the praise listener, this updates only the current tab, then redraws it so the new
     * count shows.
     */
    private void syncPraiseInfo(YukaShowInfo yukaShowInfo){
        //同步
        int pos = mListYukaShow[mCurrentIndex].indexOf(yukaShowInfo);
        if(pos >= 0){
            YukaShowInfo showInfo = mListYukaShow[mCurrentIndex].get(pos);
            showInfo.setPraiseCount(yukaShowInfo.getPraiseCount());
            showInfo.setIsPraised(yukaShowInfo.isPraised());
            mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
        }
    }

    /**
     * Runs once per first publish, because the flag is cleared at the start. Any copy of the
     * published entry already in the list (matched by equals) is removed, and the entry is put at
     * index 0. The bubble shows only if the list is not empty.
     */
    private void showFirstPublishIfNeed(int tabIndex){
        if(tabIndex == INDEX_TAB_NEWEST && mIsFirstPublish){
            mIsFirstPublish = false;
            if(mPublishYukaShow != null){
                int pos = mListYukaShow[tabIndex].indexOf(mPublishYukaShow);
                if(pos >= 0){
                    mListYukaShow[tabIndex].remove(pos);
                }
                mListYukaShow[tabIndex].add(0, mPublishYukaShow);
                mViewYukaPulllist.refreshList(mListYukaShow[tabIndex], getListTypeByIndex(tabIndex));
            }
            if(mListYukaShow[tabIndex].size() > 0){
                showFirstPublishTip();
            }
        }
    }

    /**
     * Scrolls to position 2 when more than two items exist. It then places the bubble relative to
     * the square images, two per row, laid out below the header and tabs.
     */
    private void showFirstPublishTip(){
        if(mViewYukaPulllist.getCount() > 2){
            mViewYukaPulllist.stopScrolling();
            mViewYukaPulllist.scrollToPosition(2);
        }
        mVgFirstTips.setVisibility(View.VISIBLE);

        //正方形，第二列
        int imageWidth = (SystemContext.getInstance().getSystemMetric().widthPixels - getResources()
                .getDimensionPixelSize(R.dimen.yukashow_item_big_margin) * 2-
                getResources().getDimensionPixelSize(R.dimen.yukashow_item_little_margin))
                / 2;
        // Header height plus tab bar height. With no banner, mHeadPicHeight is 0 and only the tab
        // bar counts.
        int topMargin = mHeadPicHeight + getResources().getDimensionPixelSize(R.dimen.yukashow_theme_detail_tab_height);
        int leftMargin = imageWidth / 2 + getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvShareTips.getLayoutParams();
        // Sits one image height below the grid top. For example, screen 1080, big margin 30 and
        // little margin 10 give (1080 - 60 - 10) / 2 = 505, so the offset is the top margin plus
        // 505.
        layoutParams.topMargin = topMargin + imageWidth * 1;
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin);
        TextView tvAnim2 = (TextView) mVgFirstTips.findViewById(R.id.tv_tips2);
        tvAnim2.setText(String.format(getString(R.string.yukashow_first_publish_tips2), "20"));
    }


}
