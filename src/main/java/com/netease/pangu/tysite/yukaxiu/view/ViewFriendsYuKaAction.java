/*
 * Shows a pull-to-refresh feed of friends' activity. init inflates the layout, wires the share
 * panel and list callbacks, and draws any list cached for the role; selected then decides whether
 * to reload. A pull-down reloads the first page of LIMIT items and replaces mListYukaShow, while a
 * pull-up appends the next page. Both tasks share mTaskRunningFlag, so no load starts while
 * another is in flight. A successful first-page load records the refresh time, stores the newest
 * item id for the role, notifies the unread listener and writes the list to the cache.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ViewLifeCycle;
import com.netease.pangu.tysite.comment.CommentsActivity;
import com.netease.pangu.tysite.common.model.OnMessageReadListener;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.yukaxiu.YuKaDetailRequestListener;
import com.netease.pangu.tysite.yukaxiu.YukaShowDetailActivity;
import com.netease.pangu.tysite.yukaxiu.YukaShowUrsDetailActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;
import com.netease.pangu.tysite.yukaxiu.tasks.YukaPraiseAyncTask;

import java.io.Serializable;
import java.util.List;

/**
 * 主人们的动态列表界面
 */

public class ViewFriendsYuKaAction extends FrameLayout implements
        ViewLifeCycle {
    /**
     * Six hours in milliseconds: 6*60*60*1000 = 21,600,000. selected skips the automatic refresh
     * while less time than this has passed since the last successful first-page load.
     */
    private static final long TIME_INTERVAL = 6 * 60 * 60 * 1000;// 间隔为6小时

    /**
     * roleInfo is assigned before init so that initFromCache can read this role's cached list. A
     * null role still loads the feed, but nothing is cached, no newest id is stored and the unread
     * listener is not called.
     */
    public ViewFriendsYuKaAction(@NonNull Context context, RoleInfo roleInfo) {
        super(context);
        this.roleInfo = roleInfo;
        init();
    }

    public ViewFriendsYuKaAction(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Page size for every list request here: the first page, each further page and the detail
     * screen's paging.
     */
    private static final int LIMIT = 20;

    // 用户信息相关
    private RoleInfo roleInfo;
    ViewShare mViewShare;
    ViewYukaPullList mViewYukaPulllist;
    ViewGroup mVgNothing;
    /**
     * Null until the cache or the first-page task fills it. A pull-down replaces it wholesale;
     * pull-up, the detail screen's onDataChanged and praise sync change it in place.
     */
    List<YukaShowInfo> mListYukaShow;

    /**
     * Keeps init from inflating the layout and wiring listeners a second time.
     */
    private boolean isInit = false;
    private OnMessageReadListener onUnreadMessageListener;

    /**
     * Each load task sets this in onPreExecute and clears it in onPostExecute; the pull callbacks
     * start no new task while it is true.
     */
    boolean mTaskRunningFlag;

    /**
     * Progress dialog shown while the share thumbnail is fetched, dismissed in both outcomes.
     */
    ProgressDialog mGetImageDialog;
    /**
     * 分享的回调
     */
    ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {

        @Override
        public void onShareBtnClick(final int shareId, Object object) {
            // The object is the item given to mViewShare.show in onShareClick, so the cast matches
            // what was passed there.
            final YukaShowInfo info = (YukaShowInfo) object;
            mGetImageDialog = DialogUtils.showProgressDialog(getContext(), "",
                    "正在加载...");
            // The thumbnail is fetched first so the share can carry an image; if the fetch fails,
            // the share still goes out with a null bitmap.
            GlideImageLoader.getInstance().getBitmap(info.getThumbnailUrl(),
                    new GlideImageLoader.BitmapGetListener() {
                        @Override
                        public void onGetFail() {
                            DialogUtils.dismissDialog(mGetImageDialog);
                            share(info, shareId, null);
                        }

                        @Override
                        public void onGetOK(Bitmap bitmap) {
                            share(info, shareId, bitmap);
                            DialogUtils.dismissDialog(mGetImageDialog);
                        }
                    });
        }
    };

    /**
     * Title and content depend on the target. By default the title is the theme name, and the
     * content names the poster and description. WEIBO puts everything into the title and leaves
     * the content empty, QQ shortens the content, and WEIXIN_CIRCLE puts poster and theme into the
     * title. The item id builds the share link and is also passed as a string.
     */
    void share(final YukaShowInfo info, int shareId, Bitmap bitmap) {
        String title = info.getThemeName();
        String content = String.format("%s 在“谕咖秀”分享图片 %s 喜欢就赞一个吧！",
                info.getAppNickName(), info.getDescription());
        if (shareId == ViewShare.SHARE_BUTTON_WEIBO) {
            title = String
                    .format("【天谕】 %s 在“谕咖秀”主题“%s”分享图片 %s 喜欢就赞一个吧！@示例官方",
                            info.getAppNickName(), info.getThemeName(),
                            info.getDescription());
            content = "";
        } else if (shareId == ViewShare.SHARE_BUTTON_QQ)
        {
            content = String.format("%s 在谕咖秀分享图片", info.getAppNickName());
        } else if (shareId == ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE) {
            title = String.format("%s 在谕咖秀分享图片：%s", info.getAppNickName(),
                    info.getThemeName());
        }
        String url = "https://hd.game.example/yukaShow/yukaShowShare?yuKashowId="
                + info.getYukaShowId();
        mViewShare.shareWebpage(getContext(), shareId, title, content, url,
                info.getYukaShowId() + "", ShareTypeInfo.TYPE_YUKASHOW,
                bitmap);
    }

    /**
     * 下拉控制的回调
     */
    ViewYukaPullList.OnEventListener mOnEventListener = new ViewYukaPullList.OnEventListener() {

        @Override
        public void onPullDownToRefresh() {
            // Skips the request while either load task is still running, so repeated pulls cannot
            // stack requests.
            if (mTaskRunningFlag == false) {
                new GetYukaShowListAsyncTask().executeOnExecutor(SystemContext
                        .getInstance().getExecutor());
            }
        }

        @Override
        public void onPullUpToRefresh() {
            if (mTaskRunningFlag == false) {
                new GetMoreYukaShowListAsyncTask().executeOnExecutor(SystemContext
                        .getInstance().getExecutor());
            }
        }

        @Override
        public void onPraiseClick(List<YukaShowInfo> listYuKaShow, int pos) {
            // Praise needs a logged-in user; otherwise the login screen opens and no task starts.
            if (!LoginInfo.getInstance().isLoginSuccess()) {
                UIUtil.startActivity(getContext(), LoginActivity.class);
                return;
            }
            YukaShowInfo yukaShowInfo = listYuKaShow.get(pos);
            YukaPraiseAyncTask yukaPraiseAyncTask = new YukaPraiseAyncTask(
                    getContext(), yukaShowInfo,
                    new YukaPraiseAyncTask.OnPraiseChangeListener() {
                        @Override
                        public void onPraiseChange(YukaShowInfo doPraise) {
                            // The task reports the updated item, and syncPraiseInfo copies its
                            // count and state into the matching entry of mListYukaShow.
                            syncPraiseInfo(doPraise);
                        }
                    });
            yukaPraiseAyncTask.executeOnExecutor(SystemContext.getInstance()
                    .getExecutor());
        }

        @Override
        public void onShareClick(List<YukaShowInfo> listYuKaShow, int pos) {
            SystemContext.getInstance().trackEvent("ykshow_share_c");
            // The item goes to the share panel, which hands it back as the object of
            // onShareBtnClick.
            mViewShare.show(listYuKaShow.get(pos));
        }

        @Override
        public void onCommentClick(List<YukaShowInfo> listYuKaShow, int pos) {
            // Commenting needs a logged-in user, the same as praise.
            if (!LoginInfo.getInstance().isLoginSuccess()) {
                UIUtil.startActivity(getContext(), LoginActivity.class);
                return;
            }

            // 跳转到评论页面
            Intent it = new Intent(getContext(), CommentsActivity.class);
            // The comment screen gets the item id, the poster's urs and the source type
            // SOURCE_YUKAXIU.
            it.putExtra("tag_article_id", listYuKaShow.get(pos)
                    .getYukaShowId());
            it.putExtra("tag_article_urs", listYuKaShow.get(pos)
                    .getUrs());
            it.putExtra("tag_article_type",
                    CommentType.SOURCE_YUKAXIU);
            getContext().startActivity(it);
        }

        @Override
        public void onDeleteClick(List<YukaShowInfo> listYuKaShow, int pos) {

        }

        @Override
        public void onImageClick(List<YukaShowInfo> sListYukaShows, int pos) {
            Intent it = new Intent(getContext(),
                    YukaShowDetailActivity.class);
            // The list and a loader reach the detail activity through its static fields rather
            // than intent extras; each image tap overwrites both.
            YukaShowDetailActivity.sListYukaShows = sListYukaShows;
            YukaShowDetailActivity.requestListener = new YuKaDetailRequestListener() {
                @Override
                public List<YukaShowInfo> request(int start) {
                    // Fetches LIMIT more items from the given offset with the same arguments as
                    // the list tasks here, so the detail screen can page further.
                    return YukaShowService.getInstance().getListBySort(-1,
                            2,
                            LIMIT, start, 1);
                }

                @Override
                public void onDataChanged(List<YukaShowInfo> list) {
                    // Ignores a null or empty page and a finishing host; otherwise it appends the
                    // page to mListYukaShow and redraws the list.
                    if (list == null || list.size() == 0 || ContextUtils.isFinishing(getContext())) {
                        return;
                    }
                    mListYukaShow.addAll(list);
                    mViewYukaPulllist.refreshList(mListYukaShow,
                            2, true);
                }
            };
            it.putExtra("tag_yukashow_init_pos",
                    pos);
            getContext().startActivity(it);
        }

        @Override
        public void onThemeTitleClick(List<YukaShowInfo> listYuKaShow, int pos) {

        }

        @Override
        public void onRoleInfoAreaClick(List<YukaShowInfo> listYuKaShow, int pos) {
            // 跳转到该主的页面
            Intent it = new Intent(getContext(),
                    YukaShowUrsDetailActivity.class);
            it.putExtra("tag_yuka_show_nickname",
                    listYuKaShow.get(pos).getAppNickName());
            it.putExtra("tag_yuka_show_urs",
                    listYuKaShow.get(pos).getUrs());
            getContext().startActivity(it);
        }

        @Override
        public void onAvatarClick(List<YukaShowInfo> listYuKaShow, int pos) {
            // Opens the poster's personal page, keyed only by the item's gbId.
            new GetAndShowPersonPageAsyncTask(getContext(), "", 0, "",
                    listYuKaShow.get(pos).getGbId()).executeOnExecutor(
                    SystemContext.getInstance().getExecutor());
        }
    };

    public void setOnUnreadMessageListener(OnMessageReadListener onMessageReadListener) {
        onUnreadMessageListener = onMessageReadListener;
    }

    @Override
    public void init() {
        // Inflation and wiring happen once; later calls do nothing.
        if (!isInit) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.view_friends_yuka_action, this, true);
            mViewShare = (ViewShare) findViewById(R.id.view_share);
            mViewYukaPulllist = (ViewYukaPullList) findViewById(R.id.view_yuka_pulllist);
            mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);
            isInit = true;

            mViewShare.setOnShareClickListener(mOnShareClick);
            // The browser and copy-link options are removed from this share panel.
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);
            mViewYukaPulllist.init(null);
            mViewYukaPulllist.setOnEventListener(mOnEventListener);
            // Runs after the list view is wired, so cached items appear before any network load.
            initFromCache();
        }
    }

    @Override
    public void selected() {
        // Milliseconds since the last successful first-page load.
        long diff = System.currentTimeMillis() -
                LoginInfo.getInstance().getLastFriendActionsRefreshTime();
        //默认没到6小时不触发刷新
        String gbId = roleInfo == null ? "" : roleInfo.getGbId();
        // Returns without refreshing only when both conditions hold: under six hours have passed
        // and TianyuConfig reports the newest id for this gbId as current. For example, a load
        // three hours ago with an unchanged newest id skips the refresh; one seven hours ago
        // refreshes.
        if (diff < TIME_INTERVAL && TianyuConfig.isNewestFriendActions(gbId)) {
            return;
        }
        // manualRefresh runs 300 ms later through a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewYukaPulllist.manualRefresh();
            }
        }, 300L);
    }

    @Override
    public void destroy() {
        if (mViewYukaPulllist != null) {
            mViewYukaPulllist.destroy();
        }
    }

    /**
     * The role's gbId is appended to this prefix, so each role keeps its own cached feed.
     */
    private static final String TAG_FRIEND_ACTION_CACHE = "tag_friend_action_cache_";

    private void initFromCache() {
        if (roleInfo != null) {
            // Unchecked cast of what the cache holds under this role's key; when null comes back,
            // nothing is drawn and the list waits for the first load.
            mListYukaShow = (List<YukaShowInfo>) SystemContext.getInstance()
                    .getCommonCache()
                    .getAsObject(TAG_FRIEND_ACTION_CACHE + roleInfo.getGbId());
            if (mListYukaShow != null) {
                mViewYukaPulllist.refreshList(mListYukaShow,
                        2, true);
            }
        }
    }

    private void syncPraiseInfo(YukaShowInfo doPraise) {
        // indexOf depends on YukaShowInfo.equals to locate the entry; if the item is not in the
        // list (index -1), nothing changes.
        int index = mListYukaShow.indexOf(doPraise);
        if (index >= 0) {
            YukaShowInfo yukaShowInfo = mListYukaShow.get(index);
            yukaShowInfo.setPraiseCount(doPraise.getPraiseCount());
            yukaShowInfo.setIsPraised(doPraise.isPraised());
            mViewYukaPulllist.refreshList(mListYukaShow,
                    2, true);
        }
    }

    /**
     * 好友动太列表获取异步任务
     */
    private class GetYukaShowListAsyncTask extends
            AsyncTask<Void, Void, List<YukaShowInfo>> {

        @Override
        protected void onPreExecute() {
            mTaskRunningFlag = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... params) {
            return YukaShowService.getInstance().getListBySort(
                    -1, 2,
                    LIMIT, 0, 1);
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> result) {
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            mTaskRunningFlag = false;
            // Ends the pull animation whether the request succeeded or failed.
            mViewYukaPulllist.markRefreshOver();
            // Null means the request failed and a tip is shown. An empty list is a valid result
            // and shows the empty placeholder.
            if (result == null) {
                HttpUpDownUtil.checkAndTipsError(getContext().getString(
                        R.string.system_lost_retry), null);
            } else {
                // 更新时间存储
                LoginInfo.getInstance().setLastFriendActionsRefreshTime(System.currentTimeMillis());
                mListYukaShow = result;
                mViewYukaPulllist.refreshList(mListYukaShow,
                        2, true);

                // The page is newest first, so the first item's id is stored as newest; an empty
                // page stores -1.
                long newestActionId = -1;
                if (mListYukaShow == null || mListYukaShow.size() == 0) {
                    mVgNothing.setVisibility(View.VISIBLE);
                } else {
                    mVgNothing.setVisibility(View.INVISIBLE);
                    newestActionId = mListYukaShow.get(0).getYukaShowId();
                }
                if (roleInfo != null) {
                    TianyuConfig.setNewestFriendActions(roleInfo.getGbId(), newestActionId);
                    if (onUnreadMessageListener != null) {
                        onUnreadMessageListener.callBack(true);
                    }
                    // The fresh first page replaces this role's cache entry; the cast to
                    // Serializable is needed by the cache's put.
                    SystemContext.getInstance().getCommonCache()
                            .put(TAG_FRIEND_ACTION_CACHE + roleInfo.getGbId(),
                                    (Serializable) mListYukaShow);
                }
            }
        }
    }

    private class GetMoreYukaShowListAsyncTask extends
            AsyncTask<Void, Void, List<YukaShowInfo>> {

        @Override
        protected void onPreExecute() {
            mTaskRunningFlag = true;
        }

        @Override
        protected List<YukaShowInfo> doInBackground(Void... params) {
            // The offset is the current list size: with 40 items loaded, the request starts at 40
            // for up to 20 more, and with no list it starts at 0.
            return YukaShowService.getInstance().getListBySort(
                    -1, 2,
                    LIMIT,
                    mListYukaShow == null ? 0 : mListYukaShow.size(), 1);
        }

        @Override
        protected void onPostExecute(List<YukaShowInfo> result) {
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            mTaskRunningFlag = false;
            mViewYukaPulllist.markRefreshOver();
            if (result == null) {
                HttpUpDownUtil.checkAndTipsError(getContext().getString(
                        R.string.system_lost_retry), null);
            } else if (result.size() == 0) {
                // An empty page means nothing more to load; a toast says so and the list is left
                // unchanged.
                ToastUtil.showToast(getContext().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // Appends in place to the existing list; if no list exists yet, the page is
                // dropped.
                if (mListYukaShow != null) {
                    mListYukaShow.addAll(result);
                    mViewYukaPulllist.refreshList(mListYukaShow,
                            2, true);
                }
            }
        }
    }
}
