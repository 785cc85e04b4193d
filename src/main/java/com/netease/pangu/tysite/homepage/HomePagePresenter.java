/*
 * Drives the home page view: it restores a cached page object, fetches fresh page data and a
 * separate player list on a background executor, and pushes the results into the view through its
 * refresh calls. The current page object is shared by the page-loading task, the player rotation
 * and the news-change callback, so all three read or edit the same instance. start and stop must
 * be called as a pair so this presenter is added to and removed from the static news-change
 * listener list. The remaining methods record tracking events and open other screens.
 */
package com.netease.pangu.tysite.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.service.CommonHttpService;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.homepage.model.HomePageInfo;
import com.netease.pangu.tysite.homepage.model.HomePlayerInfo;
import com.netease.pangu.tysite.login.GetVerCodeActivity;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.toolbox.NewToolboxFragment;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.web.ToolboxWebActivity;
import com.netease.pangu.tysite.yubashuo.YuBaShuoActivity;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuo;
import com.netease.pangu.tysite.yukaxiu.YukaThemeDetailActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HomePagePresenter implements HomePageContract.Presenter, NewsInfo.NewsChangeListener {
    private static final String TAG_HOMEPAGE_LAST_LOAD_TIME = "tag_homepage_last_load_time";
    private static final long REFRESH_TIME_INTERVAL = 3 * 60 * 60 * 1000;//3hours
    private static final String TAG_HOMEPLAYER_LAST_LOAD_TIME = "tag_homeplayer_last_load_time";
    private static final String TAG_HOME_PAGE_CACHE = "tag_home_page_cache";
    private static final String TAG_YUPIAO_CLICKED = "tag_yupiao_clicked";
    /**
     * Set when a page-load task is constructed and cleared in its onPostExecute; while it is true,
     * loadRemoteData starts no new task.
     */
    private boolean mIsLoading;
    /**
     * Full player list from the last successful fetch; while it is null, changePlayer always
     * fetches.
     */
    private List<HomePlayerInfo> mHomePlayers;
    /**
     * Start of the next window of players taken from mHomePlayers; refreshHomePlayerDataAndView
     * advances it and wraps it past the end.
     */
    private int mCurrentPlayerIndex;
    /**
     * Login cookie and main role gbid at the last player fetch; a change in either makes
     * changePlayer fetch again.
     */
    private String mLastChangePlayerTy, mLastChangePlayerGbid;
    private HomePageInfo mHomePageInfo;
    /**
     * Login cookie at the last successful page load; checkAndRefreshIfNeed compares it to reload
     * after the login changes.
     */
    private String mLastRefreshTy;
    private Context mContext;
    private HomePageContract.View mHomePageView;
    HomePagePresenter(Context context, HomePageContract.View homePageView){
        mContext = context;
        mHomePageView = homePageView;
    }

    @Override
    public void start() {
        // Registers for news changes so onNewsInfoChange can patch the shown page; stop must
        // remove this presenter again.
        NewsInfo.addNewsChangeListener(this);
    }

    @Override
    public void stop() {
        NewsInfo.removeNewsChangeListener(this);
    }

    @Override
    public boolean loadCache() {
        boolean cacheLoaded = false;
        // Reads the page stored by the last successful remote load; null when nothing was stored.
        mHomePageInfo = (HomePageInfo) SystemContext.getInstance().getCommonCache().getAsObject(TAG_HOME_PAGE_CACHE);
        if (mHomePageInfo == null){
            mHomePageView.showcaseYuBaShuo(null);
        }else{
            // Called on each cache hit, before the page is handed to the view.
            mHomePageInfo.decodeEntrys();
            mHomePageView.showLoadOK();
            mHomePageView.refreshView(mHomePageInfo);
            mHomePageView.showcaseYuBaShuo(mHomePageInfo.getYubaShuoList());
            cacheLoaded = true;
        }
        // True only when a cached page was shown.
        return cacheLoaded;
    }

    @Override
    public void loadRemoteData(boolean showLoading) {
        // Ignored while a load is running, so repeated calls do not stack requests.
        if (!mIsLoading){
            new LoadHomePageAsyncTask(showLoading).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    @Override
    public void openToolboxItem(ToolboxInfo item, boolean isTool) {
        // A null item is ignored; isTool picks which of the two tracking methods records the open.
        if (item != null){
            if (isTool){
                trackToolsEvent(item);
            }else{
                trackShowcaseEvent(item);
            }
            NewToolboxFragment.showToolbox(mContext, item, false);
        }
    }

    @Override
    public void openNews(NewsInfo newsInfo, boolean requestCmt) {
        MainActivity.showNewsInfo(newsInfo, requestCmt, true, NewsConstants.isTongrenColumnName(newsInfo.getKindShortName()));
    }

    @Override
    public void openYuka(YukaThemeInfo themeInfo) {
        SystemContext.getInstance().trackEvent("ykshow_suv");
        SystemContext.getInstance().trackEvent("in_yukashow_topic_c");
        Intent i = new Intent(mContext, YukaThemeDetailActivity.class);
        i.putExtra("tag_theme_info", themeInfo);
        mContext.startActivity(i);
    }

    @Override
    public void openYuBaShuo(@NonNull Context context) {
        SystemContext.getInstance().trackEvent("in_yuba_c");
        Intent i = new Intent(context, YuBaShuoActivity.class);
        context.startActivity(i);
    }

    @Override
    public void openYuBaShuoTopic(@NonNull Context context, YuBaShuo mainTopic) {
        SystemContext.getInstance().trackEvent("in_yuba_topic_c");
        // The event is sent even without a topic, but the page opens only for a non-null topic.
        if (mainTopic != null){
            ToolboxWebActivity.show(context,
                    String.format("https://hd.app.example/yubashuo/topic?topicId=%1$s", mainTopic.getTopicId()));
        }
    }

    @Override
    public void openYuPiao(@NonNull final Context context) {
        SystemContext.getInstance().trackEvent("yupiao_suv");
        SystemContext.getInstance().trackEvent("in_yupiao_c");
        // Runs only for a logged-in user: without a bound phone number it opens the
        // verification-code screen and records no click; otherwise it stores the click time, which
        // clears the mark from needYuPiaoUnReadMarked for today, and opens the web page with home,
        // share and refresh actions.
        ActionExecutor.ActionRunnable action = new ActionExecutor.ActionRunnable() {
            @Override
            public void run() {
                if (!LoginInfo.getInstance().getUserInfo().isBindPhoneNum()){
                    UIUtil.startActivity(context,GetVerCodeActivity.class);
                }else{
                    saveYuPiaoClicked(LoginInfo.getInstance().getUserName());
                    ToolboxWebActivity.show(context, "https://hd.app.example/m/newpoints", "谕票系统",true,
                            Arrays.asList(ToolboxInfo.ACTION_HOME,ToolboxInfo.ACTION_SHARE,ToolboxInfo.ACTION_REFRESH),true);
                }
            }
        };

        // When not logged in, the action is handed to ActionExecutor and the login screen opens
        // instead of running the action now.
        if (!LoginInfo.getInstance().isLoginSuccess()){
            ActionExecutor.setAction(action);
            UIUtil.startActivity(context, LoginActivity.class);
        }else{
            action.run();
        }
    }

    @Override
    public void openPersonalPage(String accountId) {
        new GetAndShowPersonPageAsyncTask(mContext,
                "",
                0,
                "",
                accountId).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    @Override
    public void changePlayer() {
        // A missing timestamp (0) is replaced by now and stored, so the first call treats the list
        // as fresh; with mHomePlayers still null it fetches anyway.
        long lastLoadTime = SystemContext.getInstance().getConfigCache().getAsLong(TAG_HOMEPLAYER_LAST_LOAD_TIME, 0);
        if (lastLoadTime == 0){
            lastLoadTime = System.currentTimeMillis();
            SystemContext.getInstance().getConfigCache().put(TAG_HOMEPLAYER_LAST_LOAD_TIME, lastLoadTime);
        }

        long duration = System.currentTimeMillis() - lastLoadTime;

        // Reuses the held list only if it exists, is under 6 hours old (21,600,000 ms) and was
        // fetched for the same login cookie and main role gbid; otherwise it downloads the list
        // again.
        if (mHomePlayers != null && duration < 6 * 60 * 60 * 1000
                && StringUtil.equalsIgnoreCase(mLastChangePlayerTy, LoginInfo.getInstance().getUrsCookie())
                && StringUtil.equalsIgnoreCase(mLastChangePlayerGbid, SystemEnvirment.getMainRoleGbid()))
        {
            refreshHomePlayerDataAndView();
        }else{
            new LoadPlayersAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    private class LoadPlayersAsyncTask extends AsyncTask<Void, Void, List<HomePlayerInfo>>{
        /**
         * Modal progress dialog shown for the whole fetch and dismissed on both success and
         * failure.
         */
        Dialog mDialogLoading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialogLoading = DialogUtils.showProgressDialog(mContext, "", mContext.getString(R.string.loading));
        }

        @Override
        protected List<HomePlayerInfo> doInBackground(Void... params) {
            return CommonHttpService.getInstance().getHomePageAllPlayers();
        }

        @Override
        protected void onPostExecute(List<HomePlayerInfo> homePlayerInfos) {
            super.onPostExecute(homePlayerInfos);
            DialogUtils.dismissDialog(mDialogLoading);
            // On failure, the previous list and index stay as they were and only a network tip is
            // shown.
            if (homePlayerInfos == null){
                HttpUpDownUtil.checkAndTipsNetworkError(mContext.getString(R.string.system_lost_retry));
            }else{
                // Records the identity and time that changePlayer compares against before it
                // reuses this list.
                mLastChangePlayerTy = LoginInfo.getInstance().getUrsCookie();
                mLastChangePlayerGbid = SystemEnvirment.getMainRoleGbid();
                SystemContext.getInstance().getConfigCache().put(TAG_HOMEPLAYER_LAST_LOAD_TIME, System.currentTimeMillis());
                mHomePlayers = homePlayerInfos;
                // Each new list starts its window at index 8; refreshHomePlayerDataAndView wraps
                // an index near the end back to the front.
                mCurrentPlayerIndex = 8;
                refreshHomePlayerDataAndView();
            }
        }
    }

    /**
     * Puts a window of PLAYER_COUNT players into the page object and refreshes the view's player
     * section.
     */
    private void refreshHomePlayerDataAndView() {
        if (mHomePlayers != null){

            ArrayList<HomePlayerInfo> subList = new ArrayList<HomePlayerInfo>();
            int length = HomePageContract.PLAYER_COUNT;
            if (mHomePlayers.size() < length){
                // Shuffles a copy so the order of the held list, which the window rotation relies
                // on, is not changed; the index is left as it was.
                ArrayList<HomePlayerInfo> copyList = new ArrayList<>(mHomePlayers);
                Collections.shuffle(copyList);
                mHomePageInfo.setPlayers(copyList);
                mHomePageView.refreshPlayers(mHomePageInfo);
            }else{
                // The window runs past the end and wraps to the front. Example with 10 players, a
                // count of 4 and index 8: 12 > 10, so remainSize = 2, players 8, 9, 0 and 1 are
                // shown, and the next index is 2.
                if (mCurrentPlayerIndex + length > mHomePlayers.size()) {
                    int remainSize = (mCurrentPlayerIndex + length) % mHomePlayers.size();
                    // When index plus count is an exact multiple of the size, the first count
                    // players are shown in shuffled order and the index becomes 0.
                    if (remainSize == 0) {
                        subList.addAll(mHomePlayers.subList(0, length));
                        Collections.shuffle(subList);
                    } else {
                        subList.addAll(mHomePlayers.subList(mCurrentPlayerIndex, mHomePlayers.size()));
                        subList.addAll(mHomePlayers.subList(0, remainSize));
                    }
                    mCurrentPlayerIndex = remainSize;
                } else {
                    // The window fits: with index 2 and a count of 4 it copies players 2 to 5 and
                    // the next index is 6.
                    subList = new ArrayList<>(mHomePlayers.subList(mCurrentPlayerIndex, mCurrentPlayerIndex + length));
                    mCurrentPlayerIndex = mCurrentPlayerIndex + length;
                }

                mHomePageInfo.setPlayers(subList);
                mHomePageView.refreshPlayers(mHomePageInfo);
            }
        }
    }

    @Override
    public void checkAndRefreshIfNeed() {
        mHomePageView.refreshActionBar();

        // 1: nothing loaded yet, 2: page loaded
        if (mHomePageView.getLoadState() == HomePageContract.LOAD_STATE_FAIL){
            loadRemoteData(true);
        }else if (mHomePageView.getLoadState() == HomePageContract.LOAD_STATE_OK){
            // Time of the last successful page load, or 0 if none, which makes the interval check
            // pass.
            Long lastLoadTime = SystemContext.getInstance().getConfigCache().getAsLong(TAG_HOMEPAGE_LAST_LOAD_TIME, 0);
            long currentTime = System.currentTimeMillis();
            // Reloads quietly, without the full loading state, once 3 h (10,800,000 ms) have
            // passed or when the login cookie differs from the one at the last successful load,
            // which includes a logout or a first login.
            if (currentTime - lastLoadTime >= REFRESH_TIME_INTERVAL
                    || !StringUtil.equalsIgnoreCase(mLastRefreshTy, LoginInfo.getInstance().getUrsCookie())){
                loadRemoteData(false);
            }
        }
    }

    /**
     * Keys the click time by the given name so each account has its own mark; the shown callers
     * pass the user name.
     */
    public static void saveYuPiaoClicked(String ty){
        SystemContext.getInstance().getConfigCache().put(TAG_YUPIAO_CLICKED+ty,System.currentTimeMillis());
    }

    @Override
    public boolean needYuPiaoUnReadMarked() {
        boolean needMark = false;
        // Logged-out users never get the mark.
        if (LoginInfo.getInstance().isLoginSuccess()){
            long clickTime =
                    SystemContext.getInstance().getConfigCache().getAsLong(TAG_YUPIAO_CLICKED+LoginInfo.getInstance().getUserName(),0);
            if (clickTime==0) {
                needMark = true;
            }else{
                // Midnight today in the device's default time zone.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MILLISECOND,0);
                c.set(Calendar.SECOND,0);
                c.set(Calendar.HOUR_OF_DAY,0);
                c.set(Calendar.MINUTE,0);
                long todayStart = c.getTimeInMillis();
                long day = (24 * 60 * 60 * 1000);
                // Marks when the last click falls outside today's 24 h window, either on an
                // earlier day or stamped after today ends; a click at any moment today clears the
                // mark.
                if (clickTime < todayStart || clickTime >= todayStart + day){
                    needMark = true;
                }
            }
        }
        return needMark;
    }

    private class LoadHomePageAsyncTask extends AsyncTask<Void, Void, HomePageInfo> {
        boolean mNeedShowLoading;
        LoadHomePageAsyncTask(boolean needShowLoading){
            mNeedShowLoading = needShowLoading;
            // Set in the constructor, on the calling thread, so the flag is already true when
            // loadRemoteData returns.
            mIsLoading = true;
        }

        @Override
        protected void onPreExecute() {
            mHomePageView.showLoadingIndicator();
            if (mNeedShowLoading){
                mHomePageView.showLoading();
            }
        }

        @Override
        protected HomePageInfo doInBackground(Void... params) {
            // Polls every 50 ms until the startup login finishes, so the request is not sent while
            // that login is in progress.
            while (SystemEnvirment.isInitLogining()){
                SystemClock.sleep(50);
            }

            return CommonHttpService.getInstance().getHomePageInfo();
        }

        @Override
        protected void onPostExecute(HomePageInfo result) {
            mHomePageView.dismissLoadingIndicator();
            // Cleared on both outcomes so a later loadRemoteData can run.
            mIsLoading = false;
            if (result == null){
                // When the full loading state was shown, a failure switches the view to its fail
                // state; a quiet reload keeps the current content and only shows a network tip.
                if (mNeedShowLoading){
                    mHomePageView.showLoadFail();
                }else{
                    HttpUpDownUtil.checkAndTipsNetworkError(mContext.getString(R.string.system_lost_retry));
                }
            }else{ //加载成功
                mHomePageView.showcaseYuBaShuo(result.getYubaShuoList());
                mLastRefreshTy = LoginInfo.getInstance().getUrsCookie();
                mHomePageInfo = result;
                // Saves the page for loadCache and stamps the load time that checkAndRefreshIfNeed
                // reads.
                SystemContext.getInstance().getCommonCache().put(TAG_HOME_PAGE_CACHE, mHomePageInfo);
                SystemContext.getInstance().getConfigCache().put(TAG_HOMEPAGE_LAST_LOAD_TIME, System.currentTimeMillis());
                mHomePageView.showLoadOK();
                mHomePageView.refreshView(mHomePageInfo);
            }
        }
    }

    @Override
    public void onNewsInfoChange(NewsInfo info) {
        if (mHomePageInfo != null){
            // Matches by equals against the newest-news list, then tongren, then beauty, then
            // strategy; only the first list that holds the item is synced and refreshed.
            int idx = mHomePageInfo.getNewestNews().indexOf(info);
            if (idx >= 0){
                mHomePageInfo.getNewestNews().get(idx).syncOpinion(info);
                mHomePageView.refreshNewestNews(mHomePageInfo);
            }else{
                idx = mHomePageInfo.getTongren().indexOf(info);
                if (idx >= 0) {
                    mHomePageInfo.getTongren().get(idx).syncOpinion(info);
                    mHomePageView.refreshTongren(mHomePageInfo);
                }else {
                    idx = mHomePageInfo.getBeauty().indexOf(info);
                    if (idx >= 0) {
                        mHomePageInfo.getBeauty().get(idx).syncOpinion(info);
                        mHomePageView.refreshBeauty(mHomePageInfo);
                    }else {
                        idx = mHomePageInfo.getStrategy().indexOf(info);
                        if (idx >= 0) {
                            mHomePageInfo.getStrategy().get(idx).syncOpinion(info);
                            mHomePageView.refreshStrategy(mHomePageInfo);
                        }
                    }
                }
            }
        }
    }

    private void trackToolsEvent(ToolboxInfo item) {
        if (item != null){
            // Maps toolbox ids to fixed event names; id 24 sends two events, and any id not listed
            // sends an event built from the display name.
            switch (item.id){
                case 2:
                    SystemContext.getInstance().trackEvent("best_rili_c");
                    break;
                case 3:
                    SystemContext.getInstance().trackEvent("best_yupiao_c");
                    break;
                case 9:
                    SystemContext.getInstance().trackEvent("best_rank_c");
                    break;
                case 10:
                    SystemContext.getInstance().trackEvent("best_info_c");
                    break;
                case 11:
                    SystemContext.getInstance().trackEvent("best_data_c");
                    break;
                case 12:
                    SystemContext.getInstance().trackEvent("best_dress_c");
                    break;
                case 13:
                    SystemContext.getInstance().trackEvent("best_vision_c");
                    break;
                case 15:
                    SystemContext.getInstance().trackEvent("best_vr_c");
                    break;
                case 16:
                    SystemContext.getInstance().trackEvent("best_hd_c");
                    break;
                case 17:
                    SystemContext.getInstance().trackEvent("best_news_c");
                    break;
                case 18:
                    SystemContext.getInstance().trackEvent("best_yld_c");
                    break;
                case 19:
                    SystemContext.getInstance().trackEvent("best_face_c");
                    break;
                case 20:
                    SystemContext.getInstance().trackEvent("best_guide_c");
                    break;
                case 21:
                    SystemContext.getInstance().trackEvent("best_role_c");
                    break;
                case 22:
                    SystemContext.getInstance().trackEvent("best_ykshow_c");
                    break;
                case 24:
                    SystemContext.getInstance().trackEvent("yule_suv");
                    SystemContext.getInstance().trackEvent("best_yule_c");
                    break;
                case 25:
                    SystemContext.getInstance().trackEvent("best_meet_c");
                    break;
                case 28:
                    SystemContext.getInstance().trackEvent("best_anime_c");
                    break;
                default:
                    SystemContext.getInstance().trackEvent(String.format("best_id%s_c",item.getDisplayName()));
                    break;
            }
        }
    }

    private void trackShowcaseEvent(ToolboxInfo item) {
        if (item != null){
            // Only these six ids send an event; any other id sends nothing.
            switch (item.id){
                case 17:
                    SystemContext.getInstance().trackEvent("in_news_c");
                    break;
                case 18:
                    SystemContext.getInstance().trackEvent("in_yld_c");
                    break;
                case 19:
                    SystemContext.getInstance().trackEvent("in_face_c");
                    break;
                case 20:
                    SystemContext.getInstance().trackEvent("in_guide_c");
                    break;
                case 22:
                    SystemContext.getInstance().trackEvent("in_yukashow_c");
                    break;
                case 25:
                    SystemContext.getInstance().trackEvent("in_meet_c");
                    break;

            }
        }
    }

}
