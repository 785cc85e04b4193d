/*
 * Shows one theme of the yuka show feature: a banner and intro header, a four-tab strip whose
 * first three tabs each keep their own cached list of shows, and a floating icon that starts the
 * photo submission flow. The pull list's refresh and load-more events start background tasks that
 * fetch pages from YukaShowService by sort type, offset and the friend or same-server filter.
 * Their results land in the per-tab lists of mListYukaShow, stamped in mRefreshTime. A single
 * mTaskRunningFlag blocks tab switches and new fetches while any list task runs. Praise,
 * comment-count and share-success events raised elsewhere are folded back into the cached lists,
 * and onResume reloads after a login change or a return from publishing.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.comment.CommentsActivity;
import com.netease.pangu.tysite.comment.model.Comment;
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
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;
import com.netease.pangu.tysite.yukaxiu.receiver.ShareYukaReceiver;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;
import com.netease.pangu.tysite.yukaxiu.tasks.YukaPraiseAyncTask;
import com.netease.pangu.tysite.yukaxiu.view.ViewYukaPullList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  谕咖秀主题详情
 */
public class YukaThemeDetailActivity extends ActionBarActivity implements Comment.CommentChangeListener{

    /**
     * Extra key for the Serializable YukaThemeInfo; onCreate finishes the screen without it, and
     * onNewIntent treats its presence as a switch to another theme.
     */
    public static final String TAG_THEME_INFO = "tag_theme_info";

    public static final String TAG_PUBLICH_YUKAXIU_INFO = "tag_publish_yukashow_info";

    public static final String  TAG_IS_START_FROM_PUBLISH = "tag_is_start_from_publish";

    /**
     * Put on the outgoing "share_yuka_publish" broadcast by hideYukaTips rather than read here.
     */
    public static final String  TAG_HIDE_PUBLISH_YUKA_TIPS = "tag_hide_publish_yuka_tips";

    public static final String TAG_IS_FITST_PUBLISH = "tag_is_first_publish";

    /**
     * Set by onNewIntent after a publish and consumed once: showFirstPublishIfNeed clears it
     * before showing the tip, and onResume clears it if a list task is already running.
     */
    private boolean mIsFirstPublish;

    /**
     * Makes onResume skip its usual login-cookie check and jump to the newest tab with a reload;
     * onResume clears it again in the same call.
     */
    private boolean mIsStartFromPublish;

    private static final int SELECT_TYPE_NONE = 0; //无Tab(热门、最新和排行，都显示全部)

    private static final int SELECT_TYPE_ONLY_FRIEND = 1; //只看好友

    private static final int SELECT_TYPE_ONLY_SAME_SERVER = 2; //只看同服

    /**
     * Newest, hot, rank and past; the past tab only opens another screen, but every per-tab array
     * still has a slot for it.
     */
    private static final int TAB_COUNT = 4;

    private static final int INDEX_TAB_NEWEST = 0;

    private static final int INDEX_TAB_HOT = 1;

    private static final int INDEX_TAB_RANK = 2;

    private static final int INDEX_TAB_PAST = 3;

    /**
     * Page size for normal loads; load-more asks for this many rows at an offset equal to the
     * list's current size.
     */
    private static final int LIMIT_DEFAULT = 20;

    /**
     * Sort codes sent to getListBySort; they do not follow the tab indices, so tab 0 (newest) maps
     * to 2 and tab 1 (hot) to 1.
     */
    private static final int SORT_BY_NEWEST = 2;

    private static final int SORT_BY_HOT = 1;

    private static final int SORT_BY_RANK = 3;

    private static final int RANK_LIST_MAX = 99; //排行榜列表最大数量

    /**
     * The first rank load asks for 21 rows and later pages take the remainder up to 99: 21 + 20 +
     * 20 + 20 = 81 rows, then 99 - 81 = 18, then 0.
     */
    private static final int LIMIT_RANK = 21; //排行榜每次请求数量

    /**
     * Pixel height of the banner, or 0 when the theme has no banner; showFirstPublishTip adds it
     * when placing the tip arrow.
     */
    private int mHeadPicHeight;

    private YukaThemeInfo mThemeInfo;

    /**
     * Cover copies of the tab strip and filter row, found in the activity layout; they sit over
     * the list and are only made visible once the in-list copies have scrolled away.
     */
    private TabViewHead mTabViewCover;
    private ViewGroup mTabSelectAreaCover;

    /**
     * In-list copies, inflated from the same layout and handed to the pull list as its second
     * header; every tab or filter change is applied to both copies so they stay in step.
     */
    private TabViewHead mTabView;
    private ViewGroup mTabSelectArea;

    /** 当前的分类Tab(热门、最新和排行) */
    private int mCurrentIndex;

    /**
     * One cached list per tab; the lists are replaced in initView and resetData, and list views
     * are handed these same instances, so in-place edits show up on the next refreshList.
     */
    private List<YukaShowInfo>[] mListYukaShow = new ArrayList[TAB_COUNT];

    /**
     * Time of the last successful full load per tab; 0 means never, which makes the tab-switch age
     * check always exceed two hours and force a reload.
     */
    private long[] mRefreshTime = new long[TAB_COUNT];

    /**
     * Scroll position saved for each tab when the user leaves it, restored when the cache is still
     * fresh.
     */
    private int[] mPosition = new int[TAB_COUNT];

    private ImageView mIvShow;

    private ImageView mIvHead;

    private TextView mTvThemeIntro;

    private ImageView mIvShareTips;

    private ViewYukaPullList mViewYukaPulllist;

    private ShareYukaReceiver mShareYukaReceiver;

    /**
     * Login cookie seen at creation; onResume compares it with the current one to detect a login
     * or logout made elsewhere.
     */
    private String mTy;

    private ViewGroup mVgHead;
    private ViewGroup mVgTabArea;
    private ViewGroup mVgTabAreaCover;
    private ViewGroup mVgFirstTips;

    private ViewShare mViewShare;

    private YukaShowInfo mPublishYukaShow;

    /**
     * Filter sent with every list request; toggled by the two filter buttons and only reachable
     * after login with a main role.
     */
    private int mCurrentSelectType = SELECT_TYPE_NONE;

    private TextView mTvOnlyFriendCover;
    private TextView mTvOnlyServerCover;
    private TextView mTvOnlyFriend;
    private TextView mTvOnlyServer;

    private View mFootView;

    ProgressDialog mGetImageDialog;

    /**
     * Registered globally in initView and removed in onDestroy; copies a changed praise count and
     * state into every tab list holding an equal item, without redrawing the list.
     */
    private YukaShowInfo.PraiseChangeListener mOnPraiseChangeListener = new YukaShowInfo.PraiseChangeListener() {
        @Override
        public void onPraiseChange(YukaShowInfo info) {
            int index;
            for(int i = 0; i < TAB_COUNT; i++){
                index = mListYukaShow[i].indexOf(info);
                if(index < 0){
                    continue;
                }
                mListYukaShow[i].get(index).setPraiseCount(info.getPraiseCount());
                mListYukaShow[i].get(index).setIsPraised(info.isPraised());
            }
        }
    };

    /**
     * Tapping anywhere on the first-publish overlay hides it and tells other screens, by
     * broadcast, to hide their publish tips too.
     */
    View.OnClickListener mViewOnFirstTipsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mVgFirstTips.setVisibility(View.GONE);
            hideYukaTips();
        }
    };

    /**
     * Shared by both list tasks: set in onPreExecute and cleared in onPostExecute, so only one
     * list fetch runs at a time and tab or filter switches wait for it.
     */
    boolean mTaskRunningFlag;

    /**
     * Loads the show's thumbnail before sharing; a failed load still shares, just with a null
     * image, and the progress dialog is dismissed on both paths.
     */
    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(final int id,final Object data) {
            final YukaShowInfo info = (YukaShowInfo) data;

            mGetImageDialog = DialogUtils.showProgressDialog(YukaThemeDetailActivity.this, "", "正在加载...");
            GlideImageLoader.getInstance().getBitmap(info.getThumbnailUrl(), new GlideImageLoader.BitmapGetListener() {
                @Override
                public void onGetFail() {
                    DialogUtils.dismissDialog(mGetImageDialog);
                    share(info, id, null);
                }

                @Override
                public void onGetOK(Bitmap bmp) {
                    share(info, id, bmp);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });
        }
    };

    View.OnClickListener mOnShowClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order: the server's remaining time, then that time minus what has
            // elapsed locally, then network, then login; only when all pass are bound roles
            // fetched for the submission flow.
            if (mThemeInfo.getRemainMils() <= 0) {
                DialogUtils.showTipsDialog(YukaThemeDetailActivity.this, false, "",
                        getString(R.string.yukashow_saitu_already_over), getString(R.string.iknow));
            } else {
                // The theme ran out while the screen was open, so the header is redrawn (switching
                // to the over icon and "已结束" text) and the ended state is recorded in
                // TianyuConfig.
                if (getRealRemainTime(mThemeInfo) <= 0) {
                    DialogUtils.showTipsDialog(YukaThemeDetailActivity.this, false, "",
                            getString(R.string.yukashow_saitu_already_over), getString(R.string.iknow));
                    refreshThemeView();
                    TianyuConfig.setYukaShowThemesDectectOver(true);
                } else {
                    if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                        ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        if (!LoginInfo.getInstance().isLoginSuccess()) {
                            Intent intent = new Intent(YukaThemeDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            new GetBindRolesAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                    }
                }
            }
        }
    };

    /**
     * Last scroll state applied to the floating icon; updated by the delayed handler, not directly
     * by the list.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private Handler mHandlerScroll = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int newState = msg.what;
            // The icon's tag holds SAITU_ICON_STATUS_SHOW or SAITU_ICON_STATUS_HIDE, set by
            // showShowIcon and hideShowIcon.
            int iconState = (int) mIvShow.getTag();

            if(newState != mScrollState){
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    // Scroll states arrive 150 ms late. An idle state brings the icon back only if
                    // no touch-scroll state (SCROLL_STATE_TOUCH_SCROLL) is still queued behind it, so
                    // a quick stop-and-drag does not bounce the icon.
                    if(!hasMessages(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)){
                        showShowIcon();
                    }
                }else{
                    // Any non-idle state hides the icon, but only if it is currently shown, so
                    // repeated fling and touch states do not restart the slide-out.
                    if(iconState == SAITU_ICON_STATUS_SHOW){
                        hideShowIcon();
                    }
                }
            }

            // Stored even when unchanged so the next message is compared with the most recent
            // state.
            mScrollState = newState;
        }
    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The state rides in msg.what and is delivered 150 ms later, which is what lets the
            // idle branch check for a queued touch-scroll message.
            Message msg = Message.obtain();
            msg.what = scrollState;
            mHandlerScroll.sendMessageDelayed(msg, 150);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Positions 0 and 1 are the header views given to the list in initView; once both are
            // scrolled past, the cover tab strip is shown in their place.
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
            // Wrapped in an action so it can run now or be stored in ActionExecutor and replayed
            // after the main role has been fetched.
            ActionExecutor.ActionRunnable action = new ActionExecutor.ActionRunnable() {
                @Override
                public void run() {
                    if(!isFinishing()){
                        switch (v.getId()){
                            case R.id.tv_only_same_server:
                                SystemContext.getInstance().trackEvent("ykshow_tongfu_c");
                                // Tapping the active filter clears it back to SELECT_TYPE_NONE;
                                // tapping the other filter switches to it, so at most one filter
                                // is on.
                                if(mCurrentSelectType == SELECT_TYPE_ONLY_SAME_SERVER){
                                    mCurrentSelectType = SELECT_TYPE_NONE;
                                }else{
                                    mCurrentSelectType = SELECT_TYPE_ONLY_SAME_SERVER;
                                }
                                break;
                            case R.id.tv_only_friend:
                                SystemContext.getInstance().trackEvent("ykshow_friend_c");
                                if(mCurrentSelectType == SELECT_TYPE_ONLY_FRIEND){
                                    mCurrentSelectType = SELECT_TYPE_NONE;
                                }else{
                                    mCurrentSelectType = SELECT_TYPE_ONLY_FRIEND;
                                }
                                break;
                        }

                        // The button colours update at once, but the list only reloads when no
                        // fetch is running; otherwise the next fetch picks up the new filter.
                        refreshSelectTypeView();
                        if(!mTaskRunningFlag){
                            mViewYukaPulllist.manualRefresh();
                        }
                    }
                }
            };

            // Logged-out users go to the login screen and the tap is dropped; with no main role
            // yet, GetMainRoleAsyncTask fetches roles and replays the stored action only if one
            // then exists.
            if(!LoginInfo.getInstance().isLoginSuccess()){
                UIUtil.startActivity(YukaThemeDetailActivity.this, LoginActivity.class);
            }else{
                if(SystemEnvirment.getCurrentMainRole() == null){
                    ActionExecutor.setAction(action);
                    new GetMainRoleAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                }else{
                    action.run();
                }
            }
        }
    };

    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {
        @Override
        public void onTabClick(int pos) {
            // The past tab opens the theme list screen instead of loading data, then the previous
            // tab is highlighted again since the past tab never becomes current.
            if(pos == INDEX_TAB_PAST){
                SystemContext.getInstance().trackEvent("yukashow_list_uv");
                YukaThemeActivity.callMe(YukaThemeDetailActivity.this, true);
                showTabs(mCurrentIndex);

            }else{
                // While a fetch is running the switch is refused and the old tab re-highlighted,
                // because the running task's results are tied to the tab index it started with.
                if(mTaskRunningFlag){
                    showTabs(mCurrentIndex);
                }else{
                    // Save the old tab's position before changing mCurrentIndex, then show the new
                    // tab's cached list straight away.
                    mPosition[mCurrentIndex] = mViewYukaPulllist.getCurrentPosition();
                    mCurrentIndex = pos;
                    showTabs(pos);
                    refreshEmptyFootView();
                    mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));

                    // 缓存超过两小时则重新刷新
                    if(System.currentTimeMillis() - mRefreshTime[pos]
                            >= 7200000L){
                        // A tab never loaded has mRefreshTime 0, so it always takes this reload
                        // branch; a fresh cache instead restores the saved scroll position.
                        mViewYukaPulllist.manualRefresh();
                    }else{
                        mViewYukaPulllist.scrollToPosition(mPosition[mCurrentIndex]);
                    }

                    if (pos == INDEX_TAB_NEWEST) {
                        SystemContext.getInstance().trackEvent("ykshow_new_uv");
                    } else if (pos == INDEX_TAB_RANK) {
                        SystemContext.getInstance().trackEvent("ykshow_rank_uv");
                    } else if (pos == INDEX_TAB_HOT) {
                        SystemContext.getInstance().trackEvent("ykshow_hot_uv");
                    }
                }
            }

        }
    };

    View.OnClickListener mOnIntroClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String idOrUrl = mThemeInfo.getThemeDetailUrlOrId();
            if(!StringUtil.isBlank(idOrUrl)){
                // A value starting with "http" opens as a web page; any other value is parsed as a
                // news id, and a value that is not a number only prints a stack trace.
                if(idOrUrl.startsWith("http")){ //网页
                    WebActivity.show(YukaThemeDetailActivity.this, idOrUrl, mThemeInfo.getThemeName());
                }else{ //资讯
                    try{
                        long newsId = Long.parseLong(idOrUrl);
                        NewsWebActivity.show(YukaThemeDetailActivity.this, newsId, false);

                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    ViewYukaPullList.OnEventListener mYukaPullEvent = new ViewYukaPullList.OnEventListener() {
        @Override
        public void onPullDownToRefresh() {
            // Pull-down starts a full reload of the current tab; a pull while another fetch runs
            // is ignored.
            if(!mTaskRunningFlag){
                new GetYukaShowListAsyncTask(mCurrentIndex).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        @Override
        public void onPraiseClick(List<YukaShowInfo> list, int position) {

            if(!LoginInfo.getInstance().isLoginSuccess()){
                Intent intent = new Intent(YukaThemeDetailActivity.this, LoginActivity.class);
                startActivity(intent);

            }else{
                // The task gets the tapped item, and its result is synced into the current tab
                // only; the global praise listener updates the other tabs.
                new YukaPraiseAyncTask(YukaThemeDetailActivity.this, list.get(position), new YukaPraiseAyncTask.OnPraiseChangeListener() {
                    @Override
                    public void onPraiseChange(YukaShowInfo info) {
                        syncPraiseInfo(info);
                    }
                }).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        @Override
        public void onShareClick(List<YukaShowInfo> list, int position) {
            SystemContext.getInstance().trackEvent("ykshow_share_c");
            mViewShare.show(list.get(position));
        }

        @Override
        public void onCommentClick(List<YukaShowInfo> list, int position) {
            if(!LoginInfo.getInstance().isLoginSuccess()){
                Intent intent = new Intent(YukaThemeDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(YukaThemeDetailActivity.this, CommentsActivity.class);
                intent.putExtra("tag_article_id", list.get(position).getYukaShowId());
                intent.putExtra("tag_article_urs", list.get(position).getUrs());
                intent.putExtra("tag_article_type", CommentType.SOURCE_YUKAXIU);
                startActivity(intent);
            }
        }

        @Override
        public void onImageClick(List<YukaShowInfo> list, int position) {
            Intent intent = new Intent(YukaThemeDetailActivity.this, YukaShowDetailActivity.class);
            // The detail screen gets the list and a paging callback through static fields, so both
            // must be set before startActivity.
            YukaShowDetailActivity.sListYukaShows = list;
            YukaShowDetailActivity.requestListener = new YuKaDetailRequestListener() {
                @Override
                public List<YukaShowInfo> request(int page) {
                    int limit = LIMIT_DEFAULT;

                    // Same rank cap as load-more: with 90 rank rows loaded the limit becomes 99 -
                    // 90 = 9, with 60 it is 39 and is capped to 20.
                    if(mCurrentIndex == INDEX_TAB_RANK){
                        limit = RANK_LIST_MAX - mListYukaShow[mCurrentIndex].size();
                        if(limit >= LIMIT_DEFAULT){
                            limit = LIMIT_DEFAULT;
                        }
                    }

                    return YukaShowService.getInstance().getListBySort(mThemeInfo.getThemeId(), getSortTypeByIndex(mCurrentIndex), limit, page, mCurrentSelectType);
                }

                @Override
                public void onDataChanged(List<YukaShowInfo> list) {
                    // Pages loaded from the detail screen are appended to the current tab here, so
                    // both screens page through the same list.
                    if(list != null && list.size() != 0 && !ContextUtils.isFinishing(YukaThemeDetailActivity.this)){
                        mListYukaShow[mCurrentIndex].addAll(list);
                        mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
                    }
                }
            };

            intent.putExtra("tag_yukashow_init_pos", position);
            startActivity(intent);
        }

        @Override
        public void onDeleteClick(final List<YukaShowInfo> list, final int position) {
        }

        @Override
        public void onThemeTitleClick(List<YukaShowInfo> list, int position) {

        }

        @Override
        public void onRoleInfoAreaClick(List<YukaShowInfo> list, int position) {
            // Guards the list lookup; the avatar handler reuses this method, so the same guard
            // covers it.
            if(list == null || list.size() == 0){
                return;
            }

            Intent intent = new Intent(YukaThemeDetailActivity.this, YukaShowUrsDetailActivity.class);
            intent.putExtra("tag_yuka_show_nickname", list.get(position).getAppNickName());
            intent.putExtra("tag_yuka_show_urs", list.get(position).getUrs());
            startActivity(intent);
        }

        @Override
        public void onAvatarClick(List<YukaShowInfo> list, int position) {
            onRoleInfoAreaClick(list, position);
        }

        @Override
        public void onPullUpToRefresh() {
            // Load-more uses the same flag, so it cannot overlap a pull-down refresh.
            if(!mTaskRunningFlag){
                new GetMoreYukaShowListAsyncTask(mCurrentIndex).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar gets no buttons; the title is set later from the theme name.
        initActionBar("", new int[]{}, new int[]{});

        setContentView(R.layout.activity_yukashow_theme_detail);

        mTy = LoginInfo.getInstance().getUrsCookie();
        mThemeInfo = (YukaThemeInfo) (getIntent().getSerializableExtra(TAG_THEME_INFO));

        // Without theme info there is nothing to show; onDestroy still runs after finish, which is
        // why the list and receiver are null-checked there.
        if(mThemeInfo == null){
            finish();
            return;
        }
        setActionBarTitle();

        registerShareEventReceiver();
        initView();

    }

    /**
     * With a theme extra this is a switch to another theme and everything is reset; without one it
     * is the return from publishing, and the flags are left for onResume, which Android calls
     * after onNewIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YukaThemeInfo info = (YukaThemeInfo) intent.getSerializableExtra(TAG_THEME_INFO);
        if(info != null){
            setIntent(intent);
            mThemeInfo = info;
            setActionBarTitle();
            refreshThemeView();
            resetData();
        }else{
            mIsFirstPublish = intent.getBooleanExtra(TAG_IS_FITST_PUBLISH, false);
            mIsStartFromPublish = intent.getBooleanExtra(TAG_IS_START_FROM_PUBLISH, false);
            mPublishYukaShow = (YukaShowInfo) intent.getSerializableExtra(TAG_PUBLICH_YUKAXIU_INFO);
        }
    }

    /**
     * Drops every tab's cache and publish state and reloads the newest tab; any task still running
     * for the old theme is discarded in its onPostExecute by the theme check.
     */
    private void resetData(){
        showTabs(0);
        for (int i = 0; i < TAB_COUNT; i++) {
            mListYukaShow[i] = new ArrayList<YukaShowInfo>();
            mRefreshTime[i] = 0;
        }
        mCurrentIndex = 0;
        mIsFirstPublish = false;
        mIsStartFromPublish = false;
        mPublishYukaShow = null;

        mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
        mViewYukaPulllist.manualRefresh();
    }

    /**
     * Names longer than 8 characters are cut: a 10-character name shows its first 8 followed by
     * "...".
     */
    private void setActionBarTitle(){
        String title = mThemeInfo.getThemeName();
        int end = 8;
        if(title.length() > end){
            title = title.substring(0, end) + "...";
        }
        setActionBarTitle(title);
    }

    /**
     * Listens for share results sent on "action_share_event_receiver"; the dialog is shown only
     * while this screen is in front, but the list is refreshed in both cases.
     */
    private void registerShareEventReceiver() {
        mShareYukaReceiver = new ShareYukaReceiver(this, new ShareYukaReceiver.ShareYukaSuccessListener() {
            @Override
            public void onShareYukaSuccess(String tips) {
                if (getIsResumed()) {
                    DialogUtils.showTipsDialog(YukaThemeDetailActivity.this, false, "", tips, getString(R.string.iknow));
                }
                mViewYukaPulllist.manualRefresh();
            }

        });
        IntentFilter filter = new IntentFilter("action_share_event_receiver");
        registerReceiver(mShareYukaReceiver, filter);
    }

    /**
     * The receiver is null when onCreate finished early, so unregistering is skipped then.
     */
    private void unRegisterShareEventReceiver() {
        if (null != mShareYukaReceiver) {
            unregisterReceiver(mShareYukaReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Normal resume: if the login cookie changed, every tab's refresh time is cleared so each
        // tab reloads when visited, and the current tab reloads now.
        if(!mIsFirstPublish && !mIsStartFromPublish){
            String ty = LoginInfo.getInstance().getUrsCookie();
            if(!StringUtil.equals(mTy, ty)){
                mTy = ty;
                for(int i = 0; i < TAB_COUNT; i++){
                    mRefreshTime[i] = 0;
                }
                mViewYukaPulllist.manualRefresh();
            }

        }else{
            // Returning from publishing: switch to the newest tab, where the new show will appear,
            // and reload it unless a fetch is already running.
            if(!mTaskRunningFlag){
                mCurrentIndex = INDEX_TAB_NEWEST;
                showTabs(mCurrentIndex);
                mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
                mViewYukaPulllist.manualRefresh();
            }else{
                // The running fetch will not see the new show, so the first-publish tip is dropped
                // rather than pointed at a stale list.
                mIsFirstPublish = false;
            }

            // Hot and rank are marked stale so they reload on the next visit and can include the
            // new show.
            mRefreshTime[INDEX_TAB_HOT] = 0;
            mRefreshTime[INDEX_TAB_RANK] = 0;
            mIsStartFromPublish = false;
        }
    }

    @Override
    public void onBackPressed() {
        onActionBarBackClick();
    }

    @Override
    protected void onActionBarBackClick() {
        // Leaving while the first-publish overlay is up also tells other screens to hide their
        // publish tips.
        if(mVgFirstTips.getVisibility() == View.VISIBLE){
            hideYukaTips();
        }
        finish();
    }

    /**
     * Matches shows by id through a new YukaShowInfo built from articleId, relying on its equals;
     * the long count is narrowed to int for setCommentCount.
     */
    @Override
    public void onCommentCountChange(int type, long articleId, long count) {
        if(type == CommentType.SOURCE_YUKAXIU){
            int index;
            int  i;
            for(i = 0; i < TAB_COUNT; i++){
                index = mListYukaShow[i].indexOf(new YukaShowInfo(articleId));
                if(index >= 0){
                    mListYukaShow[i].get(index).setCommentCount((int)count);
                }
            }
        }
    }

    @Override
    public void onCommentChange(Comment comment, boolean newAdded) {

    }

    /**
     * Unregisters both global listeners and the receiver so they do not keep calling into a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        Comment.removeCommentChangeListener(this);
        YukaShowInfo.removePraiseChangeListener(mOnPraiseChangeListener);
        if(mViewYukaPulllist != null){
            mViewYukaPulllist.destroy();
        }

        unRegisterShareEventReceiver();

        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }

    /**
     * Remaining time adjusted for time passed since the theme was fetched: 3,600,000 ms remaining,
     * fetched 1,000,000 ms ago, leaves 2,600,000 ms.
     */
    private long getRealRemainTime(YukaThemeInfo info){
        return info.getRemainMils() - (System.currentTimeMillis() - info.getRefreshTime());
    }

    /**
     * Redraws the header from mThemeInfo: the submit icon, the banner and the intro text with its
     * remaining time.
     */
    private void refreshThemeView() {
        int iconRes = R.drawable.yukashow_show_icon;
        if(getRealRemainTime(mThemeInfo) <= 0){
            iconRes = R.drawable.yukashow_show_over_icon;
        }
        mIvShow.setBackgroundResource(iconRes);


        if(StringUtil.isBlank(mThemeInfo.getBannerPic())){
            mHeadPicHeight = 0;
            mIvHead.setVisibility(View.GONE);
        }else{
            mIvHead.setVisibility(View.VISIBLE);
            // The banner keeps a fixed ratio to screen width: 1080 px wide gives 300.375,
            // truncated to 300 px; 720 px gives 200.
            mHeadPicHeight = (int) (SystemContext.getInstance().getSystemMetric().widthPixels * 0.278125);
            mIvHead.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeadPicHeight));

            GlideImageLoader.getInstance().display(this, mThemeInfo.getBannerPic(), mIvHead, R.drawable.default_yuka_theme_head, true);
        }


        String remainStr = "已结束";
        if(getRealRemainTime(mThemeInfo) > 0){
            remainStr = "剩余" + StringUtil.getFriendlyRemainTime(getRealRemainTime(mThemeInfo));
        }

        String introThemeStr = String.format(getString(R.string.yukashow_theme_intro),
                mThemeInfo.getThemeIntro(), remainStr);
        // With a detail link the highlight string is appended and coloured gold, hinting that the
        // intro is tappable; the span covers the first place that string occurs.
        if (StringUtil.isBlank(mThemeInfo.getThemeDetailUrlOrId())) {
            mTvThemeIntro.setText(introThemeStr);
        } else {
            String highlightStr = getString(R.string.yukashow_theme_intro_hightlight_str);
            introThemeStr += highlightStr;
            SpannableStringBuilder span = new SpannableStringBuilder(introThemeStr);
            int color = getResources().getColor(R.color.common_gold_color);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            span.setSpan(colorSpan, introThemeStr.indexOf(highlightStr),
                    introThemeStr.indexOf(highlightStr) + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvThemeIntro.setText(span);
        }
    }

    /**
     * Values stored in mIvShow's tag so the scroll handler can tell whether the icon is shown or
     * hidden.
     */
    private static final int SAITU_ICON_STATUS_SHOW = 1;
    private static final int SAITU_ICON_STATUS_HIDE = 2;

    /**
     * Builds both tab strips, both filter rows, the header and the pull list, then loads the
     * newest tab after a 300 ms delay.
     */
    private void initView(){
        // The per-tab lists must exist before any listener or refreshList call reads them.
        for (int i = 0; i < TAB_COUNT; i++) {
            mListYukaShow[i] = new ArrayList<>();
            mRefreshTime[i] = 0;
        }

        mFootView = LayoutInflater.from(this).inflate(R.layout.view_yuka_empty, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mFootView.setLayoutParams(layoutParams);

        YukaShowInfo.addPraiseChangeListener(mOnPraiseChangeListener);

        mViewShare = (ViewShare) findViewById(R.id.view_share);
        mViewShare.setOnShareClickListener(mOnShareClick);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
        mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);

        mIvShow = (ImageView) findViewById(R.id.iv_show);
        // The icon starts as shown; the scroll handler reads this tag and would fail on an unset
        // tag.
        mIvShow.setTag(SAITU_ICON_STATUS_SHOW);
        mIvShow.setOnClickListener(mOnShowClick);

        mVgHead = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_yukashow_theme_detail_head, null);
        mIvHead = (ImageView) mVgHead.findViewById(R.id.iv_head);
        mTvThemeIntro = (TextView) mVgHead.findViewById(R.id.tv_theme_introduction);
        mTvThemeIntro.setOnClickListener(mOnIntroClick);


        // The cover copies come from the activity layout; the in-list copies are inflated
        // separately below from the same layout.
        mVgTabAreaCover = (ViewGroup) findViewById(R.id.view_yuka_head);
        mTabSelectAreaCover = (ViewGroup) findViewById(R.id.vg_select_area);
        mTabViewCover = (TabViewHead) findViewById(R.id.view_tab_head);
        mTvOnlyFriendCover = (TextView) findViewById(R.id.tv_only_friend);
        mTvOnlyServerCover = (TextView) findViewById(R.id.tv_only_same_server);


        mVgTabArea = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_yuka_head, null);
        mTabSelectArea = (ViewGroup) mVgTabArea.findViewById(R.id.vg_select_area);
        mTabView = (TabViewHead) mVgTabArea.findViewById(R.id.view_tab_head);
        mTvOnlyFriend = (TextView)mVgTabArea.findViewById(R.id.tv_only_friend);
        mTvOnlyServer = (TextView)mVgTabArea.findViewById(R.id.tv_only_same_server);

        String[] titles = getResources().getStringArray(R.array.yukashow_detail_array);
        mTabViewCover.initTabs(titles, -1, getResources().getColor(R.color.common_gold_color),
                getResources().getColor(R.color.event_tab_text_color),
                getResources().getColor(R.color.event_tab_text_color));

        mTabView.initTabs(titles, -1, getResources().getColor(R.color.common_gold_color),
                getResources().getColor(R.color.event_tab_text_color),
                getResources().getColor(R.color.event_tab_text_color));

        // Both strips share one tab listener, so a tap on either drives the same state.
        mTabViewCover.setOnTabClickListener(mOnTabClick);
        mTabView.setOnTabClickListener(mOnTabClick);

        showTabs(0);

        mVgTabAreaCover.setVisibility(View.INVISIBLE);

        mTvOnlyFriend.setOnClickListener(mOnSelectTypeClick);
        mTvOnlyFriendCover.setOnClickListener(mOnSelectTypeClick);

        mTvOnlyServer.setOnClickListener(mOnSelectTypeClick);
        mTvOnlyServerCover.setOnClickListener(mOnSelectTypeClick);
        refreshSelectTypeView();


        mVgFirstTips = (ViewGroup) findViewById(R.id.vg_first_tips);
        mIvShareTips = (ImageView) mVgFirstTips.findViewById(R.id.iv_share_tips1);
        mVgFirstTips.setOnClickListener(mViewOnFirstTipsClick);
        mVgFirstTips.setVisibility(View.GONE);

        mViewYukaPulllist = (ViewYukaPullList) findViewById(R.id.view_yuka_pulllist);
        List<View> headList = new ArrayList<View>();
        headList.add(mVgHead);
        headList.add(mVgTabArea);
        mViewYukaPulllist.init(headList);
        mViewYukaPulllist.setOnEventListener(mYukaPullEvent);
        mViewYukaPulllist.setOnListScrollListener(mOnScrollListener);

        Comment.addCommentChangeListener(this);
        refreshThemeView();

        // The first load is posted with a 300 ms delay rather than started inside onCreate; it
        // also records the newest-tab view event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewYukaPulllist.manualRefresh();

            }
        }, 300);
        SystemContext.getInstance().trackEvent("ykshow_new_uv");
    }

    /**
     * Keeps both strips on the same tab; the filter row appears only in the in-list copy and only
     * on the newest tab, while the cover copy's filter row is hidden in every case.
     */
    private void showTabs(int index){
        mTabViewCover.showTab(index);
        mTabView.showTab(index);
        if(index == INDEX_TAB_NEWEST){
            mTabSelectAreaCover.setVisibility(View.GONE);
            mTabSelectArea.setVisibility(View.VISIBLE);
        }else{
            mTabSelectAreaCover.setVisibility(View.GONE);
            mTabSelectArea.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the icon up from below by its height plus bottom margin with a bounce; fillAfter
     * keeps it in its final place.
     */
    private void showShowIcon(){
        mIvShow.setTag(SAITU_ICON_STATUS_SHOW);
        mIvShow.setVisibility(View.VISIBLE);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yukashow_theme_detail_show_icon_margin_bottom);

        // The icon's height is read here, so it is 0 if the icon has not been laid out yet.
        TranslateAnimation anim = new TranslateAnimation(0, 0, marginBottom+mIvShow.getHeight(), 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setInterpolator(new BounceInterpolator());

        mIvShow.startAnimation(anim);
    }

    /**
     * Slides the icon down out of view in 250 ms; it stays VISIBLE while moving and turns
     * INVISIBLE when the animation ends.
     */
    private void hideShowIcon(){
        mIvShow.setTag(SAITU_ICON_STATUS_HIDE);
        mIvShow.setVisibility(View.VISIBLE);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yukashow_theme_detail_show_icon_margin_bottom);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, marginBottom + mIvShow.getHeight());
        anim.setDuration(250);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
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

        mIvShow.startAnimation(anim);
    }

    /**
     * Any index other than hot, newest or rank, such as the past tab 3, falls back to SORT_BY_HOT.
     */
    private int getSortTypeByIndex(int index){
        int sortType = SORT_BY_HOT;
        if(index == INDEX_TAB_HOT){
            sortType = SORT_BY_HOT;
        }else if (index == INDEX_TAB_NEWEST) {
            sortType = SORT_BY_NEWEST;
        } else if (index == INDEX_TAB_RANK) {
            sortType = SORT_BY_RANK;
        }
        return sortType;
    }

    // 列表展示类型：热门 2，最新 3，排行 4
    private int getListTypeByIndex(int index){
        int listType = ViewYukaPullList.YUKA_TYPE_HOT;
        if(index == INDEX_TAB_HOT){
            listType = ViewYukaPullList.YUKA_TYPE_HOT;
        }else if (index == INDEX_TAB_NEWEST) {
            listType = ViewYukaPullList.YUKA_TYPE_NEWEST;
        } else if (index == INDEX_TAB_RANK) {
            listType = ViewYukaPullList.YUKA_TYPE_RANK;
        }
        return listType;
    }

    /**
     * Broadcasts a request to hide publish tips; only the extra's presence and true value are set
     * here.
     */
    private void hideYukaTips(){
        Intent intent = new Intent("share_yuka_publish");
        intent.putExtra(TAG_HIDE_PUBLISH_YUKA_TIPS, true);
        sendBroadcast(intent);
    }

    /**
     * Fetches the user's bound roles before submission; null means the request failed, an empty
     * list means no roles, and otherwise the roles and theme go to PhotoSelectActivity.
     */
    private class GetBindRolesAsyncTask extends AsyncTask<Void, Void, List<RoleInfo>> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(YukaThemeDetailActivity.this, "", getString(R.string.yukashow_get_bind_roles));
        }

        @Override
        protected List<RoleInfo> doInBackground(Void... params) {
            // Asks for up to 20 roles from offset 0; the third argument is passed as given.
            return RoleService.getInstance().getRoleList(0, 20, 1);
        }

        @Override
        protected void onPostExecute(List<RoleInfo> list) {
            DialogUtils.dismissDialog(mProgressDialog);
            if (null == list) {
                ToastUtil.showToast(getString(R.string.yukashow_get_bind_roles_fail), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else if (0 == list.size()) {
                DialogUtils.showTipsDialog(YukaThemeDetailActivity.this, false, "",
                        getString(R.string.yukashow_saitu_no_bind_roles), getString(R.string.iknow));
            } else {
                Intent intent = new Intent(YukaThemeDetailActivity.this, PhotoSelectActivity.class);
                intent.putExtra("bind_roles_tag", (Serializable) list);
                intent.putExtra("theme_info_tag", mThemeInfo);
                startActivity(intent);
            }
        }
    }

    /**
     * Full reload of one tab from offset 0, replacing its cached list and stamping its refresh
     * time.
     */
    private class GetYukaShowListAsyncTask extends AsyncTask<Void, Void, List<YukaShowInfo>>{
        private int mTabIndex;
        /**
         * Captures the theme at construction; onPostExecute compares it by reference to spot a
         * theme switch made while the request ran.
         */
        private YukaThemeInfo mTheme = mThemeInfo;

        GetYukaShowListAsyncTask(int index){
            mTabIndex = index;
        }

        @Override
        protected void onPreExecute() {
            mTaskRunningFlag = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... voids) {
            // Rank tabs ask for 21 rows on the first page, others for 20.
            int sortType = getSortTypeByIndex(mTabIndex);
            int limitCount = LIMIT_DEFAULT;
            if(sortType == SORT_BY_RANK){
                limitCount = LIMIT_RANK;
            }

            return YukaShowService.getInstance().getListBySort(mThemeInfo.getThemeId(), sortType, limitCount, 0, mCurrentSelectType);
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> list) {
            // The flag and the pull-to-refresh state are reset before the finishing check so
            // neither stays stuck if the screen is closing.
            mTaskRunningFlag = false;
            mViewYukaPulllist.markRefreshOver();
            if(!ContextUtils.isFinishing(YukaThemeDetailActivity.this)){
                // Results for an older theme are thrown away and a fresh load starts for the
                // current one.
                if(mTheme != mThemeInfo){
                    mViewYukaPulllist.manualRefresh();
                }else if(list == null){
                    showFirstPublishIfNeed(mCurrentIndex);
                    HttpUpDownUtil.checkAndTipsNetworkError();
                }else {
                    // The result is stored under the tab it was fetched for even if the user has
                    // since switched tabs, so that tab's cache is ready when revisited.
                    mRefreshTime[mTabIndex] = System.currentTimeMillis();
                    mListYukaShow[mTabIndex].clear();
                    mListYukaShow[mTabIndex].addAll(list);
                    refreshEmptyFootView();

                    // Only the visible tab is redrawn, and only then can the first-publish tip
                    // show.
                    if(mTabIndex == mCurrentIndex){
                        mViewYukaPulllist.refreshList(mListYukaShow[mTabIndex], getListTypeByIndex(mTabIndex));
                        showFirstPublishIfNeed(mCurrentIndex);
                    }
                }
            }

        }
    }

    /**
     * Builds share text per platform: by default the title is the theme name and the content names
     * the author and description; Weibo puts everything into the title with empty content.
     */
    void share(YukaShowInfo info, int id, Bitmap img) {
        String title = info.getThemeName();
        String content = String.format("%s 在“谕咖秀”分享图片 %s 喜欢就赞一个吧！",
                info.getAppNickName(), info.getDescription());
        switch (id) {
            case ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE:
                title = String.format("%s 在谕咖秀分享图片：%s", info.getAppNickName(), info.getThemeName());
                break;
            case ViewShare.SHARE_BUTTON_WEIBO:
                title = String.format("【天谕】 %s 在“谕咖秀”主题“%s”分享图片 %s 喜欢就赞一个吧！@示例官方",
                            info.getAppNickName(), info.getThemeName(), info.getDescription());
                content = "";
                break;
            case ViewShare.SHARE_BUTTON_QQ:
                content = String.format("%s 在谕咖秀分享图片", info.getAppNickName());
                break;
            default:
                break;
        }

        // The share link is the fixed share page with the show id appended; the id is also passed
        // as a string for share tracking.
        mViewShare.shareWebpage(this, id, title, content,
                "https://share.example/yukaShow/yukaShowShare?yuKashowId=" + info.getYukaShowId(),
                info.getYukaShowId() + "", ShareTypeInfo.TYPE_YUKASHOW, img);
    }

    /**
     * Sets both copies of each filter button to one of three looks: none selected, only friends
     * selected, or only same server selected.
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
            mTvOnlyFriendCover.setTextColor(Color.WHITE);
            mTvOnlyFriend.setTextColor(Color.WHITE);

            mTvOnlyServerCover.setBackgroundResource(R.drawable.yuka_select_type_server_unselect);
            mTvOnlyServer.setBackgroundResource(R.drawable.yuka_select_type_server_unselect);
            mTvOnlyFriendCover.setBackgroundResource(R.drawable.yuka_select_type_friend_select);
            mTvOnlyFriend.setBackgroundResource(R.drawable.yuka_select_type_friend_select);

        }else if(mCurrentSelectType == SELECT_TYPE_ONLY_SAME_SERVER){
            mTvOnlyServerCover.setTextColor(Color.WHITE);
            mTvOnlyServer.setTextColor(Color.WHITE);
            mTvOnlyFriendCover.setTextColor(UIUtil.getColor(R.color.role_margin_color));
            mTvOnlyFriend.setTextColor(UIUtil.getColor(R.color.role_margin_color));

            mTvOnlyServerCover.setBackgroundResource(R.drawable.yuka_select_type_server_select);
            mTvOnlyServer.setBackgroundResource(R.drawable.yuka_select_type_server_select);
            mTvOnlyFriendCover.setBackgroundResource(R.drawable.yuka_select_type_friend_unselect);
            mTvOnlyFriend.setBackgroundResource(R.drawable.yuka_select_type_friend_unselect);
        }
    }

    /**
     * The empty-state footer appears only on tab 0 with a filter on and an empty list; its text
     * names which filter found nothing, and every other case removes it.
     */
    void refreshEmptyFootView(){
        TextView textView = (TextView) mFootView.findViewById(R.id.tv_tip);
        if(mCurrentIndex == 0){
            if(mCurrentSelectType == SELECT_TYPE_ONLY_FRIEND){
                textView.setText(R.string.yukashow_no_friends_yuka);
                if(mListYukaShow[mCurrentIndex].size() == 0){
                    mViewYukaPulllist.addFootView(mFootView);
                }else{
                    mViewYukaPulllist.removeFootView(mFootView);
                }
            }else if(mCurrentSelectType == SELECT_TYPE_ONLY_SAME_SERVER){
                textView.setText(R.string.yukashow_no_same_server_yuka);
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
     * Updates and redraws the current tab only; items with the same id in other tabs are handled
     * by mOnPraiseChangeListener.
     */
    private void syncPraiseInfo(YukaShowInfo info){

        int indexFind = mListYukaShow[mCurrentIndex].indexOf(info);
        if(indexFind >= 0){
            YukaShowInfo listedInfo = mListYukaShow[mCurrentIndex].get(indexFind);
            listedInfo.setPraiseCount(info.getPraiseCount());
            listedInfo.setIsPraised(info.isPraised());

            mViewYukaPulllist.refreshList(mListYukaShow[mCurrentIndex], getListTypeByIndex(mCurrentIndex));
        }

    }

    /**
     * Runs once per publish, and only for the newest tab: the flag is cleared first, so a later
     * reload does not repeat it.
     */
    private void showFirstPublishIfNeed(int index) {
        if (index == INDEX_TAB_NEWEST && mIsFirstPublish) {
            mIsFirstPublish = false;

            if (mPublishYukaShow != null) {
                // The new show may already be in the fetched page, so any equal copy is removed
                // before it is inserted at the top, leaving a single entry.
                int indexFind = mListYukaShow[index].indexOf(mPublishYukaShow);
                if(indexFind >= 0){
                    mListYukaShow[index].remove(indexFind);
                }

                mListYukaShow[index].add(0, mPublishYukaShow);
                mViewYukaPulllist.refreshList(mListYukaShow[index], getListTypeByIndex(index));
            }
            if(mListYukaShow[index].size() > 0){
                showFirstPublishTip();
            }


        }
    }

    /**
     * Scrolls to position 2, the first item after the two headers, and places the tip arrow under
     * the first grid cell.
     */
    private void showFirstPublishTip(){
        // Scrolling is skipped when the list holds no more than the two header rows.
        if(mViewYukaPulllist.getCount() > 2){
            mViewYukaPulllist.stopScrolling();
            mViewYukaPulllist.scrollToPosition(2);
        }
        mVgFirstTips.setVisibility(View.VISIBLE);

        int itemH = getResources().getDimensionPixelSize(R.dimen.yukashow_theme_detail_tab_height);
        itemH += mHeadPicHeight;

        int screenWidth = SystemContext.getInstance().getSystemMetric().widthPixels;
        // Width of one of the two grid columns: with a 1080 px screen, 30 px outer margins and a
        // 20 px gap, (1080 - 60 - 20) / 2 = 500 px.
        int itemW = (screenWidth
                        - getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin) * 2
                        - getResources().getDimensionPixelSize(R.dimen.yukashow_item_little_margin))
                            / 2;
        int arrowMarginLeft = itemW/2 + getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvShareTips.getLayoutParams();
        lp.topMargin = itemH + itemW;
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin);

        TextView tvTips2 = (TextView) mVgFirstTips.findViewById(R.id.tv_tips2);
        // The tip text is formatted with "20" and that same substring is then coloured gold.
        String str = String.format(getString(R.string.yukashow_first_publish_tips2), "20");

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int indexStart = str.indexOf("20");
        int colorRes = getResources().getColor(R.color.common_gold_color);
        ForegroundColorSpan span = new ForegroundColorSpan(colorRes);
        ssb.setSpan(span, indexStart, indexStart+"20".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTips2.setText(ssb);

    }

    /**
     * Appends the next page to one tab, using the list's current size as the offset.
     */
    private class GetMoreYukaShowListAsyncTask extends AsyncTask<Void, Void, List<YukaShowInfo>>{
        private int mTabIndex;
        private YukaThemeInfo mTheme = mThemeInfo;

        GetMoreYukaShowListAsyncTask(int index){
            mTabIndex = index;
        }

        @Override
        protected void onPreExecute() {
            mTaskRunningFlag = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... voids) {
            int limitCount = LIMIT_DEFAULT;

            // Rank stops at 99 rows: with 81 loaded the limit is 18, and with 99 loaded it is 0.
            if(mTabIndex == INDEX_TAB_RANK){
                limitCount = RANK_LIST_MAX - mListYukaShow[mTabIndex].size();
                if(limitCount >= LIMIT_DEFAULT){
                    limitCount = LIMIT_DEFAULT;
                }
            }

            // Reads the tab's size on the background thread as the request offset; the appended
            // page is added on the main thread in onPostExecute.
            List<YukaShowInfo> list = YukaShowService.getInstance().getListBySort(mThemeInfo.getThemeId(),
                    getSortTypeByIndex(mTabIndex), limitCount, mListYukaShow[mTabIndex].size(), mCurrentSelectType);
            return list;
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> list) {
            mTaskRunningFlag = false;
            mViewYukaPulllist.markRefreshOver();
            if(!ContextUtils.isFinishing(YukaThemeDetailActivity.this)){
                if(mTheme != mThemeInfo){
                    mViewYukaPulllist.manualRefresh();
                }else if(list == null){
                    HttpUpDownUtil.checkAndTipsNetworkError();
                }else if(list.size() == 0){
                    ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                }else{
                    // Appended even if the user switched tabs, but only the visible tab is
                    // redrawn.
                    mListYukaShow[mTabIndex].addAll(list);
                    if(mTabIndex == mCurrentIndex){
                        mViewYukaPulllist.refreshList(mListYukaShow[mTabIndex], getListTypeByIndex(mTabIndex));
                    }
                }
            }
        }
    }

    /**
     * Fetches roles so the main role can be read afterwards; the Boolean result is null on request
     * failure, and the stored filter action runs only if a main role then exists.
     */
    private class GetMainRoleAsyncTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            // Integer.MAX_VALUE asks for every role in one request.
            List<RoleInfo> list = RoleService.getInstance().getRoleList(0, Integer.MAX_VALUE, 1);
            if(list == null){
                return null;
            }
            return SystemEnvirment.getCurrentMainRole() == null ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(!isFinishing()){
                // Null means the role request failed, shown as a network error; a successful fetch
                // with still no main role gets its own message.
                if(aBoolean == null){
                    ToastUtil.showToast(getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                }else if(SystemEnvirment.getCurrentMainRole() == null){
                    ToastUtil.showToast("您还没有绑定游戏主角色哦！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }else{
                    ActionExecutor.executeLast();
                }
            }
        }
    }
}
