/*
 * Shows one account's list of yuka show posts as a pull-to-refresh list with share, praise,
 * comment, delete and detail actions. init() inflates the layout, puts any list cached on disk for
 * the current urs on screen at once, then fetches the first page in the background. Pull-up
 * appends later pages using the list size as the offset, and delete removes one item and rewrites
 * the cache. mListYukaShows is the one list every task, callback and the detail screen reads or
 * changes, and the show* methods switch between four panels. init() must run before selected() and
 * destroy() do anything.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.BaseActivity;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.comment.CommentsActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.model.ShareTypeInfo;
import com.netease.pangu.tysite.common.view.ViewNothing;
import com.netease.pangu.tysite.common.view.ViewShare;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.AsyncTaskManager;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.yukaxiu.YuKaDetailRequestListener;
import com.netease.pangu.tysite.yukaxiu.YukaShowDetailActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.receiver.ShareYukaReceiver;
import com.netease.pangu.tysite.yukaxiu.service.YukaShowService;
import com.netease.pangu.tysite.yukaxiu.tasks.GetAndShowYukaThemeAsyncTask;
import com.netease.pangu.tysite.yukaxiu.tasks.YukaPraiseAyncTask;

import java.util.ArrayList;
import java.util.List;

public class ViewYukaShowMy extends RelativeLayout {
    /**
     * Preference key that selected() reads to force a refresh even within the two-hour window;
     * each successful first-page load writes it back to false.
     */
    public static final String HAS_NEW_PUBLISH_YUKASHOW_TAG = "has_new_publish_yukashow_tag";
    /**
     * Cache directory, computed once when the class loads; the file inside it is
     * YUKA_MY_BUFFER_FILE plus the current urs, so each account has its own cached list.
     */
    private static final String YUKA_MY_BUFFER_PATH = SystemContext.getInstance().getInternalCachePath() + "/TY/yukashowmy/";
    private static final String YUKA_MY_BUFFER_FILE = "yuka_my_";
    /**
     * Prefix of the config-cache key holding the server's total post count, again suffixed with
     * the current urs.
     */
    private static final String TAG_LAST_YUKA_COUNT = "tag_last_yuka_count_";

    /**
     * Page size for every list request; later pages use the current list size as the offset, so
     * with 40 items held the next request asks for 20 starting at 40.
     */
    private static final int LIMIT = 20;
    /**
     * Common
     */
    private Context mCtx;
    /**
     * The single list behind the pull list: readFromFileSystem may swap it for the cached list, a
     * first-page load clears and refills it, more-loads and the detail screen append to it, and
     * delete removes from it.
     */
    private List<YukaShowInfo> mListYukaShows = new ArrayList<>();

    /**
     * 当前登录账号的 cookie，用于判断账号是否切换，切换后重新读取本地缓存并刷新。
     */
    private String mCurrentTy;
    /**
     * Account whose posts are shown; it keys the cache file and count entry, and when blank every
     * list request returns null without a network call.
     */
    private String mCurrentUrs;
    /**
     * Only read when a first-page load fails with nothing to show, to choose the login prompt over
     * the failure panel.
     */
    private boolean mIsSelf;
    /**
     * Time of the last successful first-page load or forced refresh, compared by selected()
     * against a two-hour limit.
     */
    private long mLastRefreshTime;
    /**
     * Total from the last first-page load, decremented on each successful delete and passed to
     * remoteListener.
     */
    private long count;
    // 更新info
    private OnRemoteListener remoteListener;

    /**
     * Views
     */
    private ViewYukaPullList mViewYukaPullList;
    private ViewNothing mViewNothing;
    private ViewGroup mViewLoading;
    private ViewGroup mViewLoadFail;
    private ImageButton mBtnRefresh;

    private ViewShare mViewShare;

    /**
     * 初始化标记
     */
    boolean mIsInited;
    /**
     * Progress dialog shown while a share thumbnail loads; both loader callbacks dismiss it.
     */
    ProgressDialog mGetImageDialog;

    /**
     * Optional; every use checks for null first.
     */
    public void setRemoteListener(OnRemoteListener remoteListener) {
        this.remoteListener = remoteListener;
    }

    public ViewYukaShowMy(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewYukaShowMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    /**
     * 初始化
     */
    public void init(String urs, boolean self) {
        // Runs once; later calls do nothing. mCurrentUrs is set before readFromFileSystem because
        // the cache file name depends on it, and the cached list is handed to the pull list before
        // the network task starts so stored content shows at once.
        if (!mIsInited) {
            mCurrentUrs = urs;
            mIsSelf = self;
            // Cookie snapshot that selected() compares against to detect an account switch.
            mCurrentTy = LoginInfo.getInstance().getUrsCookie();
            readFromFileSystem();
            LayoutInflater.from(mCtx).inflate(R.layout.view_yukashow_my, this, true);
            mViewYukaPullList = (ViewYukaPullList) findViewById(R.id.view_yuka_pulllist);
            mViewNothing = (ViewNothing) findViewById(R.id.view_nothing);
            mViewLoading = (ViewGroup) findViewById(R.id.rl_loading);
            mViewLoadFail = (ViewGroup) findViewById(R.id.rl_load_fail);
            mBtnRefresh = (ImageButton) findViewById(R.id.sns_img_btn_refresh);

            mViewShare = (ViewShare) findViewById(R.id.view_share);

            mBtnRefresh.setOnClickListener(mOnRefreshClick);
            mViewShare.setOnShareClickListener(mOnShareClick);
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER);
            mViewShare.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK);

            // The pull list starts empty and then receives the cached list through refreshList.
            mViewYukaPullList.init(new ArrayList<>());
            mViewYukaPullList.setOnEventListener(mOnYukaPullEventListener);
            mViewYukaPullList.setCurrentUrs(urs);
            mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
            mViewNothing.initView(mCtx.getString(R.string.yukashow_noyukashow_tips)
                    , "", mCtx.getString(R.string.yukashow_noyukashow_login_tips));
            mViewNothing.setInfoListener(mOnNothingListener);
            // First-page load; its onPreExecute shows the cached content if any, otherwise the
            // loading panel.
            new GetMyYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            registerShareEventReceiver();
            // Set last; selected() and destroy() are no-ops until this is true.
            mIsInited = true;
        }
    }

    private ShareYukaReceiver mShareYukaReceiver;

    /**
     * Listens for the "action_share_event_receiver" broadcast. On success it shows a tips dialog
     * only while the host activity is resumed, which casts mCtx to BaseActivity, so the view must
     * live in one, and in every case triggers a pull refresh.
     */
    private void registerShareEventReceiver() {
        mShareYukaReceiver = new ShareYukaReceiver(mCtx, new ShareYukaReceiver.ShareYukaSuccessListener() {
            @Override
            public void onShareYukaSuccess(String yukaShowId) {
                if (((BaseActivity) mCtx).getIsResumed()) {
                    DialogUtils.showTipsDialog(mCtx, false, ""
                            , yukaShowId, mCtx.getString(R.string.iknow));
                }
                mViewYukaPullList.manualRefresh();               //分享成功后自动拉取平台最新的游咖秀
            }
        });
        IntentFilter intentFilter = new IntentFilter("action_share_event_receiver");
        mCtx.registerReceiver(mShareYukaReceiver, intentFilter);
    }

    /**
     * Called only from destroy(), which runs it only after init() has registered the receiver.
     */
    private void unRegisterShareEventReceiver() {
        mCtx.unregisterReceiver(mShareYukaReceiver);
    }

    /**
     * The host should call this when the view is done, to release the receiver and the pull list.
     */
    public void destroy() {
        if (mIsInited) {
            unRegisterShareEventReceiver();
            mViewYukaPullList.destroy();
        }
    }

    /**
     * Called when this view becomes visible. Checks run in order: a changed login cookie reloads
     * the new account's cache and refetches; otherwise more than 2 * 60 * 60 * 1000 = 7,200,000 ms
     * since the last refresh triggers a pull refresh; otherwise the new-publish flag does.
     * mCurrentUrs is updated first so a reload reads the new account's cache file.
     */
    public void selected() {
        if (mIsInited) {
            boolean hasLastYukaShow = SystemContext.getInstance().getSettingPreferences().getBoolean(HAS_NEW_PUBLISH_YUKASHOW_TAG, false);
            // Empty when logged out, so later requests return null without hitting the network.
            mCurrentUrs = "";
            if (LoginInfo.getInstance().isLoginSuccess()) {
                mCurrentUrs = LoginInfo.getInstance().getUserName();
            }
            mViewYukaPullList.setCurrentUrs(mCurrentUrs);
            // 登录状态切换的时候,如果账号变化则需要刷新
            String currentNew = LoginInfo.getInstance().getUrsCookie();
            if (!StringUtil.equalsIgnoreCase(currentNew, mCurrentTy)) {
                // Timestamp set before fetching so another selected() soon after does not also
                // trigger the two-hour refresh.
                mLastRefreshTime = System.currentTimeMillis();
                mCurrentTy = currentNew;
                // Cleared first because readFromFileSystem only replaces the list when a cache
                // file exists; without this the previous account's posts would stay on screen.
                mListYukaShows.clear();
                readFromFileSystem();
                mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
                new GetMyYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else if (System.currentTimeMillis() - mLastRefreshTime > 2 * 60 * 60 * 1000) {
                mLastRefreshTime = System.currentTimeMillis();
                mViewYukaPullList.manualRefresh();
            } else if (hasLastYukaShow) {
                mViewYukaPullList.manualRefresh();
            }
        }
    }

    /**
     * 刷新按钮处理
     */
    private OnClickListener mOnRefreshClick = new OnClickListener() {
        // The refresh button on the failure panel reloads the first page.
        @Override
        public void onClick(View v) {
            new GetMyYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
    /**
     * yukaView Group
     */
    private ViewYukaPullList.OnEventListener mOnYukaPullEventListener = new ViewYukaPullList.OnEventListener() {
        // Every callback gets the list and position from the pull list rather than indexing
        // mListYukaShows itself.
        @Override
        public void onPraiseClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // Praising requires login; a logged-out tap only opens the login screen. When the task
            // reports a change, syncPraiseInfo copies it into the matching item.
            if (!LoginInfo.getInstance().isLoginSuccess()) {
                Intent intent = new Intent(mCtx, LoginActivity.class);
                mCtx.startActivity(intent);
            } else {
                YukaShowInfo yukaShowInfo = listYukaShows.get(currentPos);
                YukaPraiseAyncTask yukaPraiseAyncTask =
                        new YukaPraiseAyncTask(mCtx, yukaShowInfo,
                                new YukaPraiseAyncTask.OnPraiseChangeListener() {
                                    @Override
                                    public void onPraiseChange(YukaShowInfo yukaShowInfo) {
                                        syncPraiseInfo(yukaShowInfo);
                                    }
                                });
                yukaPraiseAyncTask.executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }

        @Override
        public void onShareClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // The item is passed as the share context; mOnShareClick casts it back to
            // YukaShowInfo.
            SystemContext.getInstance().trackEvent("ykshow_share_c");
            mViewShare.show(listYukaShows.get(currentPos));
        }

        @Override
        public void onCommentClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // The comment screen is told the post id, its owner's urs and the yuka show comment
            // source type.
            Intent intent = new Intent(mCtx, CommentsActivity.class);
            intent.putExtra("tag_article_id", listYukaShows.get(currentPos).getYukaShowId());
            intent.putExtra("tag_article_urs", listYukaShows.get(currentPos).getUrs());
            intent.putExtra("tag_article_type", CommentType.SOURCE_YUKAXIU);
            mCtx.startActivity(intent);
        }

        @Override
        public void onDeleteClick(final List<YukaShowInfo> finalCurrentYukaList
                , final int finalCurrentPos) {
            // Only the confirm button starts the delete; the cancel listener is null so the dialog
            // just closes.
            DialogUtils.showChoiceDialog(mCtx, false, "",
                    mCtx.getString(R.string.yukashow_confirm_delete), mCtx.getString(R.string.cancel), mCtx.getString(R.string.ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { // 确定
                            new DeleteYukaShowAsyncTask(finalCurrentYukaList.get(finalCurrentPos))
                                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                    });
        }

        @Override
        public void onImageClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // The list and a paging listener go to the detail screen through its static fields,
            // not the intent. request() ignores pageCount and uses mListYukaShows.size() as the
            // offset, so pages continue from what this view holds, and onDataChanged appends them
            // here too.
            Intent intent = new Intent(mCtx, YukaShowDetailActivity.class);
            YukaShowDetailActivity.sListYukaShows = listYukaShows;
            YukaShowDetailActivity.requestListener = new YuKaDetailRequestListener() {
                @Override
                public List<YukaShowInfo> request(int pageCount) {
                    List<YukaShowInfo> result = null;
                    // Null covers both a blank urs and an empty or failed page.
                    if (StringUtil.isBlank(mCurrentUrs)) {
                        result = null;
                    } else {
                        TwoTuple<Long, List<YukaShowInfo>> refreshResult = YukaShowService.getInstance().getListByUrs(mCurrentUrs, LIMIT, mListYukaShows.size());
                        if (refreshResult == null || refreshResult.second == null || refreshResult.second.size() == 0) {
                            result = null;
                        } else {
                            result = refreshResult.second;
                        }
                    }
                    return result;
                }

                @Override
                public void onDataChanged(List<YukaShowInfo> sListYukaShows) {
                    if (sListYukaShows == null || sListYukaShows.size() == 0) {
                        return;
                    }
                    // Skip updating when the host activity is finishing.
                    if (ContextUtils.isFinishing(getContext())) {
                        return;
                    }
                    mListYukaShows.addAll(sListYukaShows);
                    mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
                }
            };

            intent.putExtra("tag_yukashow_init_pos", currentPos);
            mCtx.startActivity(intent);
        }

        @Override
        public void onThemeTitleClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // Loads the post's theme by id and shows it.
            new GetAndShowYukaThemeAsyncTask(mCtx, listYukaShows.get(currentPos).getThemeId())
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onRoleInfoAreaClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // Opens the poster's page using only the post's gb id; the other arguments are empty
            // or zero.
            new GetAndShowPersonPageAsyncTask(mCtx, "", 0, "", listYukaShows.get(currentPos).getGbId())
                    .executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onAvatarClick(List<YukaShowInfo> listYukaShows, final int currentPos) {
            // Avatar taps behave exactly like role area taps.
            onRoleInfoAreaClick(listYukaShows, currentPos);
        }

        @Override
        public void onPullDownToRefresh() {
            // Pull-down reloads from offset 0 and replaces the whole list.
            new GetMyYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh() {
            // Pull-up fetches the next page at the current list size.
            new GetMoreYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
    /**
     * Loads the post thumbnail first and shares in both outcomes: with the bitmap on success or
     * with null on failure, dismissing the progress dialog afterward.
     */
    private ViewShare.OnShareClickListener mOnShareClick = new ViewShare.OnShareClickListener() {
        @Override
        public void onShareBtnClick(final int shareId, final Object showContext) {
            final YukaShowInfo yukaShowInfo = (YukaShowInfo) showContext;
            mGetImageDialog = DialogUtils.showProgressDialog(mCtx, "", "正在加载中...");
            GlideImageLoader.getInstance().getBitmap(yukaShowInfo.getThumbnailUrl(), new GlideImageLoader.BitmapGetListener() {
                @Override
                public void onGetFail() {
                    share(shareId, showContext, null);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }

                @Override
                public void onGetOK(Bitmap bitmap) {
                    share(shareId, showContext, bitmap);
                    DialogUtils.dismissDialog(mGetImageDialog);
                }
            });
        }
    };

    /**
     * Each show* method makes exactly one of the four panels visible; this one clears the first
     * tip and puts the empty view in its login state.
     */
    private void showViewNotLogin() {
        mViewNothing.setTips1("");
        mViewNothing.showLoginState();

        mViewYukaPullList.setVisibility(INVISIBLE);
        mViewNothing.setVisibility(VISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mViewLoading.setVisibility(INVISIBLE);
    }

    /**
     * The tip is set again here because showViewNotLogin clears it.
     */
    private void showViewNoYukaShow() {
        mViewNothing.setTips1(mCtx.getString(R.string.yukashow_noyukashow_tips));
        mViewNothing.showFunctionState();

        mViewYukaPullList.setVisibility(INVISIBLE);
        mViewNothing.setVisibility(VISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mViewLoading.setVisibility(INVISIBLE);
    }

    private void showViewContent() {
        mViewYukaPullList.setVisibility(VISIBLE);
        mViewNothing.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mViewLoading.setVisibility(INVISIBLE);
    }

    private void showViewLoadFail() {
        mViewYukaPullList.setVisibility(INVISIBLE);
        mViewNothing.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(VISIBLE);
        mViewLoading.setVisibility(INVISIBLE);
    }

    private void showViewLoading() {
        mViewYukaPullList.setVisibility(INVISIBLE);
        mViewNothing.setVisibility(INVISIBLE);
        mViewLoadFail.setVisibility(INVISIBLE);
        mViewLoading.setVisibility(VISIBLE);
    }

    /**
     * 从文件系统中恢复list数据,首先进入游咖秀界面的时候如果是没有访问网络的,就显示上次缓存的数据
     */
    private void readFromFileSystem() {
        // The stored object is cast to a list; a null read, such as no file for this urs, leaves
        // mListYukaShows as it was.
        List<YukaShowInfo> myYuKaFromBuffer =
                (List<YukaShowInfo>) FileUtils.readObject(YUKA_MY_BUFFER_PATH,
                        YUKA_MY_BUFFER_FILE + mCurrentUrs);
        if (myYuKaFromBuffer != null) {
            mListYukaShows = myYuKaFromBuffer;
        }
    }

    /**
     * 将游咖秀数据写入文件系统
     * @return true:写入成功  false:写入失败
     */
    private boolean saveToFileSystem(ArrayList<YukaShowInfo> listYukaShows) {
        // Writes the list under the current urs's file name and returns the FileUtils result;
        // current callers ignore it.
        return FileUtils.writeObject(YUKA_MY_BUFFER_PATH
                , YUKA_MY_BUFFER_FILE + mCurrentUrs
                , listYukaShows);
    }

    /**
     * Stored total for the current urs, or 0 when none has been saved.
     */
    public long getLastYuKaCount() {
        return SystemContext.getInstance().getConfigCache().getAsLong(TAG_LAST_YUKA_COUNT + mCurrentUrs, 0l);
    }

    /**
     * Keeps the total both in the count field and in the per-account config cache.
     */
    private void saveLastYuKaCount(long count) {
        this.count = count;
        SystemContext.getInstance().getConfigCache().put(TAG_LAST_YUKA_COUNT + mCurrentUrs, count);
    }

    /**
     * Loads the first page from offset 0 and replaces the list. Like the other tasks it registers
     * with AsyncTaskManager before running and unregisters first thing after.
     */
    private class GetMyYukaShowAsyncTask extends AsyncTask<Void, Void, TwoTuple<Long, List<YukaShowInfo>>> {

        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
            if (mListYukaShows.size() != 0) {
                showViewContent();
            } else {
                showViewLoading();
            }
        }

        @Override
        protected TwoTuple<Long, List<YukaShowInfo>> doInBackground(Void... params) {
            // A blank urs returns null without a request, which onPostExecute treats like a failed
            // load.
            if (StringUtil.isBlank(mCurrentUrs)) {
                return null;
            } else {
                return YukaShowService.getInstance().getListByUrs(mCurrentUrs, LIMIT, 0);
            }
        }

        @Override
        protected void onPostExecute(final TwoTuple<Long, List<YukaShowInfo>> result) {
            AsyncTaskManager.removeAsyncTask(this);
            // Nothing is touched once the host activity is finishing.
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            // Ends the pull indicator whether the load succeeded or failed.
            mViewYukaPullList.markRefreshOver();
            if (result == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                // On failure cached items stay visible; only an empty list changes panels, to the
                // login prompt for a logged-out own page or to the failure panel otherwise.
                if (mListYukaShows.size() == 0) {
                    if (!LoginInfo.getInstance().isLoginSuccess() && mIsSelf) {
                        showViewNotLogin();
                    } else {
                        showViewLoadFail();
                    }
                }
            } else {
                mLastRefreshTime = System.currentTimeMillis();
                // A successful load clears the new-publish flag so selected() does not refresh
                // again for it.
                SystemContext.getInstance().getSettingPreferences()
                        .edit()
                        .putBoolean(HAS_NEW_PUBLISH_YUKASHOW_TAG, false)
                        .apply();
                // Records on the login state whether this account has any posts.
                LoginInfo.getInstance().setHasYuKaShow(result.second.size() > 0 ? true : false);
                if (result.second.size() == 0) {
                    showViewNoYukaShow();
                } else {
                    showViewContent();
                }
                // The cache and total are saved from the result before the in-memory list is
                // cleared and refilled in place.
                saveToFileSystem((ArrayList) result.second);
                saveLastYuKaCount(result.first);
                mListYukaShows.clear();
                mListYukaShows.addAll(result.second);
                mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
                // count was just set by saveLastYuKaCount, so the listener gets the server's
                // total.
                if (remoteListener != null) {
                    remoteListener.updateCount(count);
                }
            }
        }
    }

    /**
     * Appends the page that starts at the current list size. An empty page shows the
     * already-loaded-all toast; a failure only shows a network toast when offline and leaves the
     * view as it is.
     */
    private class GetMoreYukaShowAsyncTask extends AsyncTask<Void, Void, TwoTuple<Long, List<YukaShowInfo>>> {

        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
            super.onPreExecute();
        }

        @Override
        protected TwoTuple<Long, List<YukaShowInfo>> doInBackground(Void... params) {
            if (StringUtil.isBlank(mCurrentUrs)) {
                return null;
            } else {
                return YukaShowService.getInstance().getListByUrs(mCurrentUrs, LIMIT, mListYukaShows.size());
            }
        }

        @Override
        protected void onPostExecute(TwoTuple<Long, List<YukaShowInfo>> result) {
            AsyncTaskManager.removeAsyncTask(this);
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            mViewYukaPullList.markRefreshOver();
            if (result == null) {
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                if (result.second.size() == 0) {
                    ToastUtil.showToast(mCtx.getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    mListYukaShows.addAll(result.second);
                    mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
                }
            }
        }

    }

    /**
     * Deletes one post by its show id and theme id while a progress dialog is shown.
     */
    private class DeleteYukaShowAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        private ProgressDialog mProgressDialog;
        private YukaShowInfo mYukaShowInfo;

        DeleteYukaShowAsyncTask(YukaShowInfo yukaShowInfo) {
            mYukaShowInfo = yukaShowInfo;
        }

        @Override
        protected void onPreExecute() {
            AsyncTaskManager.addAsyncTask(this);
            mProgressDialog = DialogUtils.showProgressDialog(mCtx
                    , "", mCtx.getString(R.string.yukashow_deleteing));
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return YukaShowService.getInstance()
                    .deleteYukaShow(mYukaShowInfo.getYukaShowId()
                            , mYukaShowInfo.getThemeId());
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            AsyncTaskManager.removeAsyncTask(this);
            if (ContextUtils.isFinishing(getContext())) {
                return;
            }
            DialogUtils.dismissDialog(mProgressDialog);
            // A null result shows a network tip and a non-success code shows the server's reason;
            // both leave the list unchanged.
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                return;
            } else if (result.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(result.resReason, Gravity.CENTER,
                        Toast.LENGTH_SHORT);
                return;
            } else {
                // Removal goes by YukaShowInfo equality; the count and cache follow so they stay
                // in step with the list.
                mListYukaShows.remove(mYukaShowInfo);
                --count;
                if (remoteListener != null) {
                    remoteListener.updateCount(count);
                }
                mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
                saveToFileSystem((ArrayList) mListYukaShows);
                LoginInfo.getInstance().setHasYuKaShow(
                        mListYukaShows.size() > 0 ? true : false);
                // After the last post is deleted, the first page is reloaded so the view shows
                // whatever the server now returns.
                if (mListYukaShows.size() == 0) {
                    new GetMyYukaShowAsyncTask().executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    }

    /**
     * Builds the share title from the poster's nickname and shares a web page carrying the
     * description, a link and id for this post, the yuka show share type and the bitmap, which may
     * be null.
     */
    void share(int shareId, Object showContext, Bitmap bmp) {
        YukaShowInfo yukaShowInfo = (YukaShowInfo) showContext;
        String title = String.format("我分享了一张“%s”的照片，赶紧来点赞！", yukaShowInfo.getGameNickName());
        mViewShare.shareWebpage(mCtx, shareId, title, yukaShowInfo.getDescription(),
                "https://share.example/yukaShow/yukaShowShare?yuKashowId=" + yukaShowInfo.getYukaShowId(),
                yukaShowInfo.getYukaShowId() + "", ShareTypeInfo.TYPE_YUKASHOW, bmp);
    }

    /**
     * indexOf uses equality, so the praised object can be a different instance from the list item;
     * only the praise count and praised state are copied, and nothing happens if the post is not
     * in the list.
     */
    private void syncPraiseInfo(YukaShowInfo sYukaShowInfo) {
        int index = -1;
        if ((index = mListYukaShows.indexOf(sYukaShowInfo)) >= 0) {
            YukaShowInfo yukaShowInfo = mListYukaShows.get(index);
            yukaShowInfo.setPraiseCount(sYukaShowInfo.getPraiseCount());
            yukaShowInfo.setIsPraised(sYukaShowInfo.isPraised());
            mViewYukaPullList.refreshList(mListYukaShows, ViewYukaPullList.YUKA_TYPE_MY);
        }
    }

    /**
     * 空View按钮处理
     */
    ViewNothing.OnInfoListener mOnNothingListener = new ViewNothing.OnInfoListener() {
        // The function button does nothing; the login button opens the login screen.
        @Override
        public void onFunctionClick() {

        }

        @Override
        public void onLoginClick() {
            Intent intent = new Intent(mCtx, LoginActivity.class);
            mCtx.startActivity(intent);
        }
    };

    /**
     * Receives the post total after each successful first-page load and after each successful
     * delete.
     */
    public interface OnRemoteListener {
        void updateCount(long count);
    }
}
