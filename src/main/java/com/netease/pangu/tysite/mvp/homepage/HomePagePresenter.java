/*
 * Drives the home page screen by loading a cached or freshly fetched HomePageInfo and pushing it
 * to the view, and by routing taps on tools, news, Yuka themes, YuBaShuo and YuPiao to their
 * screens while sending tracking events. loadCache fills the screen from the shared cache, then
 * loadRemoteData or checkAndRefreshIfNeed starts LoadHomePageAsyncTask, which writes the result
 * back to that cache and stamps the load time. changePlayer fetches the full player list at most
 * every six hours and then shows it four at a time, rotating through the list. Between start and
 * stop the presenter listens for news changes and syncs opinions into whichever home section holds
 * the changed item.
 */
package com.netease.pangu.tysite.mvp.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.po.YuBaShuo;
import com.netease.pangu.tysite.po.homepage.HomePageInfo;
import com.netease.pangu.tysite.po.homepage.HomePlayerInfo;
import com.netease.pangu.tysite.po.yukashow.YukaThemeInfo;
import com.netease.pangu.tysite.service.http.CommonHttpService;
import com.netease.pangu.tysite.service.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ActionExecutor;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.YuBaShuoActivity;
import com.netease.pangu.tysite.view.activity.urs.GetVerCodeActivity;
import com.netease.pangu.tysite.view.activity.urs.LoginActivity;
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity;
import com.netease.pangu.tysite.view.activity.yukashow.YukaThemeDetailActivity;
import com.netease.pangu.tysite.view.fragment.NewToolboxFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HomePagePresenter implements HomePageContract.Presenter, NewsInfo.NewsChangeListener{
      private static final String TAG_HOME_PAGE_CACHE = "tag_home_page_cache";
      private static final String TAG_PLAYER_LAST_LOAD_TIME = "tag_homeplayer_last_load_time";
      private static final String TAG_HOMEPAGE_LAST_LOAD_TIME = "tag_homepage_last_load_time";

      private static final String TAG_YUPIAO_CLICKED = "tag_yupiao_clicked";
    /**
     * The view every load and refresh result is pushed to; it also reports the load state read by
     * checkAndRefreshIfNeed.
     */
    private HomePageContract.View mHomePageView;

    /**
     * Set to true when a LoadHomePageAsyncTask is constructed and back to false in its
     * onPostExecute, so loadRemoteData never starts a second page load while one is running.
     */
    private boolean mIsLoading = false;
    /**
     * Data currently on screen, from the cache or the last successful remote load; null until one
     * of them succeeds.
     */
    private HomePageInfo mHomePageInfo;
    private Context mContext;
    /**
     * Full player list from the last successful LoadPlayersAsyncTask; refreshHomePlayerDataAndView
     * shows a four-item window of it.
     */
    private List<HomePlayerInfo> mHomePlayers;
    /**
     * Cookie and main role gbid captured at the last player load; changePlayer reloads when either
     * no longer matches the current login.
     */
    private String mLastChangePlayerTy;
    private String mLastChangePlayerGbid;
    /**
     * Start of the next four-player window; it wraps modulo the list size.
     */
    private int  mCurrentPlayerIndex;
    /**
     * Cookie at the last successful page load; a change in login makes checkAndRefreshIfNeed
     * reload even before three hours have passed.
     */
    private String mLastRefreshTy;

    HomePagePresenter(Context context, HomePageContract.View homePageView){
        mContext = context;
        mHomePageView = homePageView;
    }


    /**
     * Registers for news change callbacks; each call must be paired with stop, or the static
     * listener list keeps holding this presenter.
     */
    @Override
    public void start() {
        NewsInfo.addNewsChangeListener(this);
    }

    @Override
    public void stop() {
        NewsInfo.removeNewsChangeListener(this);
    }

    /**
     * Shows cached data at once, before any network call. Returns false when nothing is cached,
     * after telling the view to show no YuBaShuo items. Entries are decoded before the view reads
     * them.
     */
    @Override
    public boolean loadCache() {
        mHomePageInfo = (HomePageInfo) SystemContext.getInstance().getCommonCache().getAsObject(TAG_HOME_PAGE_CACHE);
        if(mHomePageInfo == null) {
            mHomePageView.showcaseYuBaShuo(null);
            return false;
        }else{
            mHomePageInfo.decodeEntrys();
            mHomePageView.showLoadOK();
            mHomePageView.refreshView(mHomePageInfo);
            mHomePageView.showcaseYuBaShuo(mHomePageInfo.getYubaShuoList());
            return true;
        }
    }

    /**
     * Skips the call while a page load is in flight. showTipsDialog decides both whether a loading
     * dialog appears and how a failure is reported.
     */
    @Override
    public void loadRemoteData(boolean showTipsDialog) {
        if(!mIsLoading){
            new LoadHomePageAsyncTask(showTipsDialog).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    /**
     * Tracks the tap under a different event set depending on whether it came from the tools area
     * or the showcase, then opens the tool; a null item does nothing.
     */
    @Override
    public void openToolboxItem(ToolboxInfo toolboxInfo, boolean fromToolsArea) {
        if(toolboxInfo != null) {
            if(fromToolsArea) {
                trackToolsEvent(toolboxInfo);
            }else{
                trackShowcaseEvent(toolboxInfo);
            }
            NewToolboxFragment.showToolbox(mContext, toolboxInfo, false);
        }
    }

    @Override
    public void openNews(NewsInfo newsInfo, boolean fromListArea) {
        // The last argument marks news whose column short name is a Tongren column, so the news
        // screen can treat it differently.
        MainActivity.showNewsInfo(newsInfo, fromListArea, true, NewsConstants.isTongrenColumnName(newsInfo.getKindShortName()));
    }

    @Override
    public void openYuka(YukaThemeInfo yukaInfo) {
        SystemContext.getInstance().trackEvent("ykshow_suv");
        SystemContext.getInstance().trackEvent("in_yukashow_topic_c");
        Intent intent = new Intent(mContext, YukaThemeDetailActivity.class);
        intent.putExtra("tag_theme_info", yukaInfo);
        mContext.startActivity(intent);
    }

    @Override
    public void openYuBaShuo(@NonNull final Context context) {
        SystemContext.getInstance().trackEvent("in_yuba_c");
        Intent intent = new Intent(context, YuBaShuoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The tracking event fires even when topic is null; only the page opening is skipped. The
     * topic id is formatted into the query string.
     */
    @Override
    public void openYuBaShuoTopic(@NonNull final Context context, YuBaShuo topic) {
        SystemContext.getInstance().trackEvent("in_yuba_topic_c");
        if(topic != null) {
            ToolboxWebActivity.show(context, String.format("https://hd.game.example/yubashuo/topic?topicId=%1$s", topic.getTopicId()));
        }
    }

    /**
     * Opening YuPiao needs a logged-in user with a bound phone number: without a bound phone the
     * verification code screen opens instead of the page.
     */
    @Override
    public void openYuPiao(@NonNull final Context context) {
        SystemContext.getInstance().trackEvent("yupiao_suv");
        SystemContext.getInstance().trackEvent("in_yupiao_c");
        ActionExecutor.ActionRunnable action = new ActionExecutor.ActionRunnable() {
            @Override
            public void run() {
                if (!LoginInfo.getInstance().getUserInfo().isBindPhoneNum()) {
                    UIUtil.startActivity(context, GetVerCodeActivity.class);
                } else {
                    // Records the click per user, so needYuPiaoUnReadMarked stops returning true
                    // for the rest of the day.
                    saveYuPiaoClicked(LoginInfo.getInstance().getUserName());
                    ToolboxWebActivity.show(context, "https://hd.game.example/m/points", "\u8c15\u7968\u7cfb\u7edf", true, Arrays.asList(2, 1, 0), true);
                }
            }
        };

        // Run after login when the user is not logged in yet
        if(!LoginInfo.getInstance().isLoginSuccess()){
            // The stored action is left to ActionExecutor to run once the login screen completes,
            // so the user lands on YuPiao without tapping again.
            ActionExecutor.setAction(action);
            UIUtil.startActivity(context, LoginActivity.class);
        }else {
            action.run();
        }
    }

    @Override
    public void openPersonalPage(String newsId) {
        // Only the news id is passed; the other fields are given as empty strings and 0.
        new GetAndShowPersonPageAsyncTask(mContext, "", 0, "", newsId).executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[0]);
    }

    /**
     * The first call ever finds no stored time, so it stores now and diff becomes 0; the reload
     * then happens only because mHomePlayers is still null. 6*3600*1000 is 21,600,000 ms, which
     * fits in an int.
     */
    @Override
    public void changePlayer() {
        long loadTime = SystemContext.getInstance().getConfigCache().getAsLong(TAG_PLAYER_LAST_LOAD_TIME, 0);
        if(loadTime == 0) {
            loadTime = System.currentTimeMillis();
            SystemContext.getInstance().getConfigCache().put(TAG_PLAYER_LAST_LOAD_TIME, loadTime);
        }
        long diff = System.currentTimeMillis() - loadTime;

        // Reload players after 6 hours or when the account or main role changed
        if(mHomePlayers == null || diff >= 6*3600*1000 ||
                !StringUtil.equalsIgnoreCase(mLastChangePlayerTy, LoginInfo.getInstance().getUrsCookie()) ||
                !StringUtil.equalsIgnoreCase(mLastChangePlayerGbid, SystemEnvirment.getMainRoleGbid())){
            // Loads the players off the main thread; on success its onPostExecute resets the
            // window and calls refreshHomePlayerDataAndView.
            new LoadPlayersAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor(), new Void[0]);
        }else{
            // Uses the held list and advances the four-player window without a network call.
            refreshHomePlayerDataAndView();
        }

    }

    /**
     * With fewer than four players, every call shows all of them in a new random order. Otherwise
     * it shows four consecutive players starting at mCurrentPlayerIndex and moves the index on.
     * For example, with 10 players and index 4 it shows 4 to 7 and the index becomes 8. The next
     * call shows 8, 9, 0 and 1 and the index becomes 2.
     */
    private void refreshHomePlayerDataAndView() {
        if(mHomePlayers != null) {
            List<HomePlayerInfo> currentPlayerList = new ArrayList<>();
            if (mHomePlayers.size() < 4) {
                currentPlayerList.addAll(mHomePlayers);
                Collections.shuffle(currentPlayerList);
                mHomePageInfo.setPlayers(currentPlayerList);
                mHomePageView.refreshPlayers(mHomePageInfo);
            } else {
                // Show the next four players, wrapping around the list
                if (mCurrentPlayerIndex + 4 > mHomePlayers.size()) {
                    // remain is how many items spill past the end, taken from the front. With 4
                    // players and index 4, remain is 8 % 4 = 0, so the first four are shown
                    // shuffled, since the tail sublist would be empty.
                    int remain = (mCurrentPlayerIndex + 4) % mHomePlayers.size();
                    if (remain == 0) {
                        currentPlayerList.addAll(mHomePlayers.subList(0, 4));
                        Collections.shuffle(currentPlayerList);
                    } else {
                        // When index equals the size, this tail sublist is empty and the head part
                        // alone supplies the four items. For example, with 8 players and index 8,
                        // remain is 4 and the window is 0 to 3.
                        currentPlayerList.addAll(mHomePlayers.subList(mCurrentPlayerIndex, mHomePlayers.size()));
                        currentPlayerList.addAll(mHomePlayers.subList(0, remain));
                    }
                    mCurrentPlayerIndex = remain;
                } else {
                    currentPlayerList.addAll(mHomePlayers.subList(mCurrentPlayerIndex, mCurrentPlayerIndex + 4));
                    mCurrentPlayerIndex += 4;
                }

                mHomePageInfo.setPlayers(currentPlayerList);
                mHomePageView.refreshPlayers(mHomePageInfo);
            }
        }
    }

    /**
     * Load state 1 triggers a load with the tips dialog. Load state 2 triggers a silent reload
     * only when the last successful load is at least 3 hours old (10,800,000 ms) or the login
     * cookie changed since then. Other states do nothing beyond the action bar refresh.
     */
    @Override
    public void checkAndRefreshIfNeed() {
        mHomePageView.refreshActionBar();
        if(mHomePageView.getLoadState() == 1){
            loadRemoteData(true);
        }else if(mHomePageView.getLoadState() == 2){
            Long lastLoadTime = SystemContext.getInstance().getConfigCache().getAsLong(TAG_HOMEPAGE_LAST_LOAD_TIME, 0L);
            if(System.currentTimeMillis() - lastLoadTime >= 3*3600*1000 || !StringUtil.equalsIgnoreCase(mLastRefreshTy, LoginInfo.getInstance().getUrsCookie())) {
                loadRemoteData(false);
            }
        }
    }

    /**
     * Returns true when the logged-in user has never opened YuPiao, or last opened it outside
     * today's local day. For example, with a stored click at 23:00 yesterday, lastYupiao is less
     * than today's midnight, so it returns true. The upper bound also returns true for a stored
     * time at or after tomorrow's midnight, which only happens if the device clock moved back.
     * Logged-out users always get false.
     */
    @Override
    public boolean needYuPiaoUnReadMarked() {
        if(LoginInfo.getInstance().isLoginSuccess()) {
            long lastYupiao = SystemContext.getInstance().getConfigCache().getAsLong(TAG_YUPIAO_CLICKED + LoginInfo.getInstance().getUserName(), 0);
            if (lastYupiao == 0) {
                return true;
            } else {
                Calendar todayZero = Calendar.getInstance();
                todayZero.set(Calendar.MILLISECOND, 0);
                todayZero.set(Calendar.SECOND, 0);
                todayZero.set(Calendar.HOUR_OF_DAY, 0);
                todayZero.set(Calendar.MINUTE, 0);
                long todayZeroTime = todayZero.getTimeInMillis();
                if (lastYupiao < todayZeroTime || (lastYupiao >= todayZeroTime + 24*3600*1000)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the sections in the order newest, Tongren, beauty and strategy, matching with
     * indexOf and so with NewsInfo's equals. Only the first section holding the item is synced and
     * redrawn, even if the same news sits in a later section too. Nothing happens before any data
     * is loaded.
     */
    @Override
    public void onNewsInfoChange(NewsInfo newsInfo) {
        if(mHomePageInfo != null){
            int index = mHomePageInfo.getNewestNews().indexOf(newsInfo);
            if(index >= 0) {
                mHomePageInfo.getNewestNews().get(index).syncOpinion(newsInfo);
                mHomePageView.refreshNewestNews(mHomePageInfo);
                return;
            }

            index = mHomePageInfo.getTongren().indexOf(newsInfo);
            if(index >= 0) {
                mHomePageInfo.getTongren().get(index).syncOpinion(newsInfo);
                mHomePageView.refreshTongren(mHomePageInfo);
                return;
            }

            index = mHomePageInfo.getBeauty().indexOf(newsInfo);
            if(index >= 0) {
                mHomePageInfo.getBeauty().get(index).syncOpinion(newsInfo);
                mHomePageView.refreshBeauty(mHomePageInfo);
                return;
            }

            index = mHomePageInfo.getStrategy().indexOf(newsInfo);
            if(index >= 0) {
                mHomePageInfo.getStrategy().get(index).syncOpinion(newsInfo);
                mHomePageView.refreshStrategy(mHomePageInfo);
                return;
            }
        }
    }

    /**
     * Maps tool ids to fixed event names. Ids not listed produce an event built from the tool's
     * display name.
     */
    private void trackToolsEvent(ToolboxInfo toolboxInfo) {
        if(toolboxInfo != null) {
            switch (toolboxInfo.id) {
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
                default:
                    // The display name is formatted into the event name as it stands.
                    SystemContext.getInstance().trackEvent(String.format("best_id%s_c", toolboxInfo.getDisplayName()));
                    break;
            }
        }
    }
    /**
     * Only the listed ids send an event; any other showcase tool is opened without tracking.
     */
    private void trackShowcaseEvent(ToolboxInfo toolboxInfo) {
        if(toolboxInfo != null) {
            switch (toolboxInfo.id) {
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

    /**
     * Static so the same per-user key can be written from outside this presenter. The key joins
     * the tag and the user name, which gives each account its own last-click time.
     */
    public static void saveYuPiaoClicked(String currentUserName) {
        SystemContext.getInstance().getConfigCache().put(TAG_YUPIAO_CLICKED + currentUserName, System.currentTimeMillis());
    }

    /**
     * Loads the page on the shared executor. It must be constructed on the thread that calls
     * loadRemoteData, because the constructor sets mIsLoading right away and closes the window for
     * a duplicate start.
     */
    private class LoadHomePageAsyncTask extends AsyncTask<Void, Void, HomePageInfo> {
        boolean mNeedShowLoading;
        LoadHomePageAsyncTask(boolean showTipsDialog){
            mNeedShowLoading = showTipsDialog;
            mIsLoading = true;
        }

        @Override
        protected void onPreExecute() {
            mHomePageView.showLoadingIndicator();
            if(mNeedShowLoading) {
                mHomePageView.showLoading();
            }
        }

        @Override
        protected HomePageInfo doInBackground(Void... voids) {
            // Wait until the initial login has finished
            while(SystemEnvirment.isInitLogining()){
                SystemClock.sleep(50);
            }
            return CommonHttpService.getInstance().getHomePageInfo();
        }

        @Override
        protected void onPostExecute(HomePageInfo homePageInfo) {
            // The loading indicator is hidden and mIsLoading cleared on both success and failure,
            // so a failed load can be retried.
            mHomePageView.dismissLoadingIndicator();
            mIsLoading = false;
            if(homePageInfo == null){
                // A load started with the tips dialog shows the view's failure state; a silent
                // load keeps the current content and only shows a network error tip.
                if(mNeedShowLoading) {
                    mHomePageView.showLoadFail();
                }else{
                    HttpUpDownUtil.checkAndTipsNetworkError(mContext.getString(R.string.system_lost_retry));
                }
            }else {
                mHomePageView.showcaseYuBaShuo(homePageInfo.getYubaShuoList());
                // Recording the cookie, caching the data for loadCache and stamping the time are
                // what let checkAndRefreshIfNeed skip reloads within three hours.
                mLastRefreshTy = LoginInfo.getInstance().getUrsCookie();
                mHomePageInfo = homePageInfo;
                SystemContext.getInstance().getCommonCache().put(TAG_HOME_PAGE_CACHE, homePageInfo);
                SystemContext.getInstance().getConfigCache().put(TAG_HOMEPAGE_LAST_LOAD_TIME, System.currentTimeMillis());
                mHomePageView.showLoadOK();
                mHomePageView.refreshView(homePageInfo);
            }
        }
    }

    /**
     * Fetches every home player while a modal progress dialog is shown; failure keeps the old list
     * and only shows a network tip.
     */
    private class LoadPlayersAsyncTask extends AsyncTask<Void, Void, List<HomePlayerInfo>>{
        Dialog mDialogLoading;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialogLoading = DialogUtils.showProgressDialog(mContext, "", mContext.getString(R.string.loading));
        }

        @Override
        protected List<HomePlayerInfo> doInBackground(Void... voids) {
            return CommonHttpService.getInstance().getHomePageAllPlayers();
        }

        @Override
        protected void onPostExecute(List<HomePlayerInfo> homePlayerInfos) {
            super.onPostExecute(homePlayerInfos);
            DialogUtils.dismissDialog(mDialogLoading);
            if(homePlayerInfos == null){
                HttpUpDownUtil.checkAndTipsNetworkError(mContext.getString(R.string.system_lost_retry));
            }else{
                // These values become the baseline that changePlayer compares against to decide on
                // the next reload.
                mLastChangePlayerTy = LoginInfo.getInstance().getUrsCookie();
                mLastChangePlayerGbid = SystemEnvirment.getMainRoleGbid();
                SystemContext.getInstance().getConfigCache().put(TAG_PLAYER_LAST_LOAD_TIME, System.currentTimeMillis());
                mHomePlayers = homePlayerInfos;
                // Starting at 4 means the first window after a load begins with the fifth player.
                // For example, with 10 players it shows 4 to 7.
                mCurrentPlayerIndex = 4;
                refreshHomePlayerDataAndView();
            }
        }
    }
}
