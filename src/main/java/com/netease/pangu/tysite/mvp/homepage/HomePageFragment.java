/*
 * Renders the app's home screen as the view half of a home-page contract, and hands every user
 * action to a presenter. The presenter is created in onActivityCreated, asked to load cached and
 * then remote data, and calls back into refreshView, refreshActionBar, showcaseYuBaShuo and the
 * loading-state methods. refreshView stores the received HomePageInfo in a field that the news
 * click handler reads later, and then fills the banner, toolbox rows and content sections in turn.
 * Click handlers find their data through view tags set during those refreshes, so a section's
 * views only do something useful after its refresh has run. The nested adapter and view holder
 * fill a horizontal list from the same presenter callbacks.
 */
package com.netease.pangu.tysite.mvp.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.mvp.BaseViewHolder;
import com.netease.pangu.tysite.mvp.comicmodule.InformationFragment;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.po.ToolboxInfo;
import com.netease.pangu.tysite.po.YuBaShuo;
import com.netease.pangu.tysite.po.homepage.HomePageInfo;
import com.netease.pangu.tysite.po.homepage.HomePlayerInfo;
import com.netease.pangu.tysite.po.yukashow.YukaShowInfo;
import com.netease.pangu.tysite.po.yukashow.YukaThemeInfo;
import com.netease.pangu.tysite.service.TianyuConfig;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.view.fragment.BaseFragment;
import com.netease.pangu.tysite.view.views.common.BannerControl;
import com.netease.pangu.tysite.view.views.news.ViewBeautyNews;
import com.netease.pangu.tysite.view.views.news.ViewYLD;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/** 主页Fragment实现
 *
 */
public class HomePageFragment extends BaseFragment implements HomePageContract.View {

    /**
     * Bound by ButterKnife in onCreateView. Its layout height and width are what the one-shot
     * layout listener and checkAndShowTips wait on before they anchor the page-change tip.
     */
    @BindView(R.id.iv_page_change) ImageView mIvPageChange;
    @BindView(R.id.vg_headline_new) ViewGroup mVgHeadlineArea;
    @BindView(R.id.tv_headline) TextView mTvHeadLine;

    @BindView(R.id.view_change_player_area) View mViewChangePlayerArea;
    @BindView(R.id.tv_change_player) TextView mTvChangePlayer;
    @BindView(R.id.vg_player_area) ViewGroup mVgPlayerArea;

    @BindView(R.id.vg_news_area) RelativeLayout mVgNewsArea;
    @BindView(R.id.vg_yuka_area) ViewGroup mVgYukaArea;
    @BindView(R.id.vg_tongren_area) ViewGroup mVgTongrenArea;
    @BindView(R.id.vg_strategy_area) ViewGroup mVgStrategyArea;
    @BindView(R.id.vg_beauty_area) ViewGroup mVgBeautyArea;
    @BindView(R.id.vg_player) ViewGroup mVgPlayer;

    @BindView(R.id.vg_yuka) ViewGroup mVgYuka;
    @BindView(R.id.tv_theme_name) TextView mTvThemeName;
    @BindView(R.id.tv_theme_pic_count) TextView mTvThemePicCount;
    @BindView(R.id.tv_theme_remain_time) TextView mTvThemeRemainTime;
    @BindView(R.id.iv_recommend_0) ImageView mIvRecommendBig;
    @BindView(R.id.iv_recommend_1) ImageView mIvRecommendLittle1;
    @BindView(R.id.iv_recommend_2) ImageView mIvRecommendLittle2;

    /**
     * This whole area opens the YuBaShuo list through the presenter. showcaseYuBaShuo hides it
     * when there are no entries.
     */
    @BindView(R.id.vg_yuba_area) View vgYubaArea;
    @BindView(R.id.rv_yuba) RecyclerView rvYubashuo;

    @BindView(R.id.iv_yupiao_enter) ImageView mIvYupiaoEnter;
    @BindView(R.id.iv_yupiao_unread) ImageView mIvYuPiaoUnread;

    /**
     * The carousel's auto-scroll is started in onResume and stopped in onPause, so it only runs
     * while the fragment is visible.
     */
    @BindView(R.id.view_banner) BannerControl mViewBanner;

    //刷新相关view
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeView;
    /**
     * Together with the two layouts below and the swipe container, this forms a three-way state:
     * showLoading, showLoadFail and showLoadOK each make exactly one of them visible.
     */
    @BindView(R.id.btn_refresh) ImageButton mBtnRefresh;
    @BindView(R.id.view_loadfail) LinearLayout mViewLoadFail;
    @BindView(R.id.view_loading) LinearLayout mViewLoading;

    @BindView(R.id.vg_toolbox_main) LinearLayout mVgToolboxMain;
    @BindView(R.id.vg_toolbox_sub) LinearLayout mVgToolboxSub;

    @BindView(R.id.vg_news_container) ViewGroup mVgNewsContainer;

    @BindView(R.id.vg_tongren) ViewGroup mVgTongren;

    @BindView(R.id.vg_beauty) ViewGroup mVgBeauty;

    @BindView(R.id.vg_strategy_container) ViewGroup mVgStrategyContainer;

    /**
     * Created in onActivityCreated. Each listener and lifecycle callback below dereferences it, so
     * they assume that method has already run.
     */
    HomePageContract.Presenter mPresenter;
    /**
     * Set only by refreshView. mOnNewsClick compares the clicked item against its headline, so the
     * field is null until the first refresh arrives.
     */
    HomePageInfo mHomePageInfo;

    /** 语吧说适配器*/
    private YuBaShuoAdapter adapter = new YuBaShuoAdapter();

    /** 专题信息图片*/
    private ImageView[] mIvThemeImages = new ImageView[3];

    /** 全局布局监听，切换按钮布局完成后检查并显示切换提示*/
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Layout callbacks can fire many times. The height check skips passes that ran before the
        // button was measured, and the listener then removes itself so the tip is checked only
        // once.
        @Override
        public void onGlobalLayout() {
            if (mIvPageChange.getHeight() != 0) {
                checkAndShowTips();
                removeGlobalLayoutListener();
            }
        }
    };

    //刷新触发
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The pull gesture passes false, while the retry button passes true. The presenter
            // decides what that flag changes.
            mPresenter.loadRemoteData(false);
        }
    };

    //轮播图点击事件
    BannerControl.OnSimpleClickListener mOnBannerClick = new BannerControl.OnSimpleClickListener() {
        @Override
        public void onBannerClick(NewsInfo newsInfo, int position) {
            //homepage主页轮播图点击事件跟踪
            SystemContext.getInstance().trackEvent("in_banner_c");
            // The click is logged twice: once as a plain event name, and once as an article event
            // carrying the slot position, title, URL, image and a fixed entry code.
            SystemContext.getInstance().trackEvent("文章", position + "", newsInfo.getTimeMillis(),
                    newsInfo.getTitle(), newsInfo.getNewsUrl(), 0x01000000,
                    newsInfo.getImageUrl());
            mPresenter.openNews(newsInfo,false);
        }
    };

    //头条大banner点击事件
    View.OnClickListener mOnRecommendNewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The news is read from the keyed tag R.id.recommend_news, which refreshRecommendNews
            // sets on each of the three recommend images.
            NewsInfo newsInfo = (NewsInfo) v.getTag(R.id.recommend_news);
            //首页新闻"推荐banner"点击事件跟踪
            SystemContext.getInstance().trackEvent("in_news_good_c");
            SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(),
                    newsInfo.getTimeMillis(),
                    newsInfo.getTitle(), newsInfo.getNewsUrl(), 0x02010000,
                    newsInfo.getImageUrl());
            handleNewsClick(newsInfo,false);
        }
    };

    //新闻文章点击事件
    View.OnClickListener mOnNewsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item comes from the untagged slot, set by refreshHeadlineNew, refreshNewestNews,
            // refreshTongren, refreshBeauty and refreshStrategy. The strategy flag is only present
            // on views from refreshStrategy, so everywhere else the missing tag falls back to
            // false.
            NewsInfo newsInfo = (NewsInfo) v.getTag();
            Object tag = v.getTag(R.id.is_strategy_new);
            boolean isStrategy = tag != null ? (boolean) tag : false;

            // This comparison relies on mHomePageInfo already holding the last refresh. An extra
            // event is sent only when the clicked item equals the current headline.
            if (newsInfo.equals(mHomePageInfo.getHeadline())) {
                //主页轮播下边栏,第一条（头条）点击事件跟踪
                SystemContext.getInstance().trackEvent("in_top_c");
            }
            trackNewsEvent(newsInfo,isStrategy);
            handleNewsClick(newsInfo,isStrategy);
        }
    };

    //模块条目点击事件
    View.OnClickListener mOnToolsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToolboxInfo toolboxInfo = (ToolboxInfo) v.getTag();

            // Items in the toolbox rows pass true here, while the six section headers below pass
            // false, so the presenter can tell the two entry points apart.
            mPresenter.openToolboxItem(toolboxInfo, true);
        }
    };

    //模块条目点击事件
    View.OnClickListener mOnShowcaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToolboxInfo toolboxInfo = (ToolboxInfo) v.getTag();

            // The ToolboxInfo tag for each section header is assigned once in onActivityCreated.
            mPresenter.openToolboxItem(toolboxInfo, false);
        }
    };

    //玩家中心换一批
    View.OnClickListener mOnChangePlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //玩家中心换一批点击跟踪
            SystemContext.getInstance().trackEvent("in_meetswitch_c");
            mPresenter.changePlayer();
        }
    };

    //语吧说点击事件
    View.OnClickListener onYuBaShuoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.openYuBaShuo(v.getContext());
        }
    };

    //切换页面
    View.OnClickListener mOnPageChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //主页切换页面点击事件跟踪
            SystemContext.getInstance().trackEvent("in_anime_c");

            // The extra counter is sent only when a fragment tagged with InformationFragment's
            // canonical name is already in this fragment manager.
            if (getFragmentManager().findFragmentByTag(InformationFragment.class.getCanonicalName()) != null) {
                //首页右上角资讯板块切换次数统计
                SystemContext.getInstance().trackEvent("anime_news");
            }

            // The actual page switch is delegated to a static method on MainActivity.
            MainActivity.toggle();
        }
    };

    //语票点击事件
    View.OnClickListener mOnYupiaoClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // A fresh dialog is inflated on every tap, with the translucent style.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.Dialog_Translucent);
            View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_yupiao_tip, null, false);
            builder.setView(dialogView);
            TextView hint = (TextView) dialogView.findViewById(R.id.hint);
            Button btn = (Button) dialogView.findViewById(R.id.btn);
            View quit = dialogView.findViewById(R.id.quit);
            final Dialog dialog = builder.create();
            // Back presses and outside touches are both disabled, so the quit view and the action
            // button are the only ways to close the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The button and hint wording follow the current login state. Either way, pressing the
            // button goes through openYuPiao, and the presenter handles both cases.
            if (!LoginInfo.getInstance().isLoginSuccess()) {
                btn.setText(getResources().getString(R.string.login_immediately));
                hint.setText(getResources().getString(R.string.yupiao_tip_unlogin));
            } else {
                btn.setText(getResources().getString(R.string.checked_immediately));
                hint.setText(getResources().getString(R.string.yupiao_tip_login));
            }
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before navigating, so it does not stay on screen
                    // behind the next page.
                    dialog.dismiss();
                    mPresenter.openYuPiao(view.getContext());
                }
            });
        }
    };

    //手动刷新
    View.OnClickListener mOnBtnRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This button sits in the load-fail view and passes true, the same value the first
            // load uses when no cache was found.
            mPresenter.loadRemoteData(true);
        }
    };

    //语卡点击事件
    View.OnClickListener mOnYukaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YukaThemeInfo yukaThemeInfo = (YukaThemeInfo) v.getTag();

            mPresenter.openYuka(yukaThemeInfo);
        }
    };

    //玩家点击事件
    View.OnClickListener mOnPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //玩家点击事件跟踪
            SystemContext.getInstance().trackEvent("in_meetplayer_c");
            HomePlayerInfo homePlayerInfo = (HomePlayerInfo) v.getTag();

            // Player slots are tagged even when their data is empty, so a missing player or a
            // blank game id is ignored here rather than opening a page.
            if (homePlayerInfo != null && !TextUtils.isEmpty(homePlayerInfo.getGbId())) {
                mPresenter.openPersonalPage(homePlayerInfo.getGbId());
            }
        }
    };

    //Fragment的生命周期
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mMenuType is inherited from BaseFragment. It marks this fragment as the home menu entry
        // while it is attached and is reset on detach.
        mMenuType = MenuType.HOME;
    }

    @Override
    public void onDetach() {
        // The field is reset before the superclass detach runs, the reverse of the order used in
        // onAttach.
        mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        // Called each time this tab becomes the selected one. The presenter decides whether the
        // data is stale enough to reload.
        mPresenter.checkAndRefreshIfNeed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The theme images are looked up by hand before ButterKnife binds the annotated fields,
        // because the array is not covered by @BindView.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepage, null);
        mIvThemeImages[0] = (ImageView) rootView.findViewById(R.id.iv_theme_pic_0);
        mIvThemeImages[1] = (ImageView) rootView.findViewById(R.id.iv_theme_pic_1);
        mIvThemeImages[2] = (ImageView) rootView.findViewById(R.id.iv_theme_pic_2);
        // From this point all @BindView fields are usable. onViewCreated and onActivityCreated
        // both depend on that.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Horizontal layout, not reversed. The adapter is attached once here, and later data goes
        // through adapter.refresh.
        rvYubashuo.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        rvYubashuo.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment treats itself as selected from the start. This lets onResume and
        // checkAndShowTips act on the first launch, before any tab switch.
        mIsFragmentSelected = true;

        //Home page的Presenter为主页的Contract的实现类
        mPresenter = new HomePagePresenter(getActivity(), this);
        // start() runs before any listener is registered or any load is requested, so the
        // presenter is initialised before the first refresh can arrive.
        mPresenter.start();

        vgYubaArea.setOnClickListener(onYuBaShuoClick);

        mIvYupiaoEnter.setOnClickListener(mOnYupiaoClick);
        mIvPageChange.setOnClickListener(mOnPageChangeClick);
        mBtnRefresh.setOnClickListener(mOnBtnRefreshClick);
        mViewBanner.setOnSimpleClickListener(mOnBannerClick);

        mVgYuka.setOnClickListener(mOnYukaClick);
        mVgHeadlineArea.setOnClickListener(mOnNewsClick);
        mIvRecommendBig.setOnClickListener(mOnRecommendNewClick);
        mIvRecommendLittle1.setOnClickListener(mOnRecommendNewClick);
        mIvRecommendLittle2.setOnClickListener(mOnRecommendNewClick);

        // The six section headers share one handler. Each header's tag below tells the presenter
        // which section to open.
        mVgNewsArea.setOnClickListener(mOnShowcaseClick);
        mVgYukaArea.setOnClickListener(mOnShowcaseClick);
        mVgPlayerArea.setOnClickListener(mOnShowcaseClick);
        mVgTongrenArea.setOnClickListener(mOnShowcaseClick);
        mVgBeautyArea.setOnClickListener(mOnShowcaseClick);
        mVgStrategyArea.setOnClickListener(mOnShowcaseClick);

        mViewChangePlayerArea.setOnClickListener(mOnChangePlayerClick);
        mTvChangePlayer.setOnClickListener(mOnChangePlayerClick);

        //给新闻、语卡、玩家中心、同人、美女、攻略六个模块设置对应的 ToolboxInfo
        mVgNewsArea.setTag(new ToolboxInfo(17));
        mVgYukaArea.setTag(new ToolboxInfo(22));
        mVgPlayerArea.setTag(new ToolboxInfo(25));
        mVgTongrenArea.setTag(new ToolboxInfo(18));
        mVgBeautyArea.setTag(new ToolboxInfo(19));
        mVgStrategyArea.setTag(new ToolboxInfo(20));

        //刷新事件注册
        mSwipeView.setOnRefreshListener(mOnRefreshListener);

        //刷新
        mPresenter.loadRemoteData(mPresenter.loadCache() ? false : true);

       //监听home page右上角控件的布局
        mIvPageChange.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeGlobalLayoutListener() {
        // Also called from onDestroy, possibly after the listener already removed itself. The null
        // checks keep a second removal from dereferencing a missing view or observer.
        if (mIvPageChange != null && mIvPageChange.getViewTreeObserver() != null) {
            mIvPageChange.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is stopped before the superclass tears down, so it can end its work while
        // the view references are still set.
        mPresenter.stop();
        removeGlobalLayoutListener();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the banner in pairs keeps its timer from running while the fragment
        // is off screen.
        mViewBanner.stopAutoMove();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume checks the tip again, but checkAndShowTips returns early until the button
        // has a width, the fragment is selected, and the tip has not yet been shown according to
        // TianyuConfig.
        mViewBanner.startAutoMove();
        checkAndShowTips();

        if (isFragmentSelected()) {
            mPresenter.checkAndRefreshIfNeed();
        }
    }

    private void checkAndShowTips() {
        // A width of zero means the first layout pass has not happened yet. The global layout
        // listener covers that case instead.
        if (mIvPageChange.getWidth() == 0) {     //如果还没有布局好了，忽略
            return;
        }
        // Show the tip only on the selected tab, and only while the config flag says it has not
        // been shown.
        if (!isFragmentSelected() || TianyuConfig.hasHomePageChangeTip()) {
            return;
        }
        Rect anchor = new Rect();
        // The anchor is the button's bounds shrunk by the same padding on every side. For example,
        // left 900, top 20, right 1000, bottom 120 with a padding of 8 become 908, 28, 992, 112.
        anchor.left = mIvPageChange.getLeft() + getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
        anchor.top = mIvPageChange.getTop() + getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
        anchor.right = mIvPageChange.getRight() - getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
        anchor.bottom = mIvPageChange.getBottom() - getResources().getDimensionPixelSize(R.dimen.common_tips_padding);
        MainActivity.showGamePageChangeTips(anchor, getResources().getDimensionPixelSize(R.dimen.common_margin_left_right));
    }

    private void trackNewsEvent(NewsInfo newsInfo, boolean isStrategy) {
        int entryId;
        // The strategy flag takes priority. A strategy article gets its own code no matter what
        // its kind name is.
        if (isStrategy) { //攻略文章
            entryId = 0x02020000;
        } else { //普通新闻文章
            entryId = 0x02010000;
            // Kind names are compared case-insensitively, and the first match wins. For example, a
            // non-strategy item of kind 视频 ends with 0x02030200, and an unrecognised kind keeps
            // 0x02010000.
            if (StringUtil.equalsIgnoreCase("公告", newsInfo.getKindShortName())) {
                entryId = 0x02010100;
            } else if (StringUtil.equalsIgnoreCase("版本", newsInfo.getKindShortName())) {
                entryId = 0x02010200;
            } else if (StringUtil.equalsIgnoreCase("娱乐818", newsInfo.getKindShortName())) {
                entryId = 0x02010300;
            } else if (StringUtil.equalsIgnoreCase("绘画", newsInfo.getKindShortName())
                    || StringUtil.equalsIgnoreCase("小说", newsInfo.getKindShortName())) {
                entryId = 0x02030100;
            } else if (StringUtil.equalsIgnoreCase("视频", newsInfo.getKindShortName())
                    || StringUtil.equalsIgnoreCase("音乐", newsInfo.getKindShortName())) {
                entryId = 0x02030200;
            } else if (StringUtil.equalsIgnoreCase("周边", newsInfo.getKindShortName())) {
                entryId = 0x02030300;
            }
        }
        // Unlike the recommend-banner handler, which always sends a fixed code, this sends the
        // entry code chosen above.
        SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(),
                newsInfo.getTimeMillis(),
                newsInfo.getTitle(), newsInfo.getNewsUrl(), entryId,
                newsInfo.getImageUrl());
    }

    private void handleNewsClick(NewsInfo newsInfo, boolean isStrategy) {
        mPresenter.openNews(newsInfo,isStrategy);
    }

    //刷新实现的方法
    @Override
    public void showLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewLoadFail.setVisibility(View.GONE);
        mSwipeView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadFail() {
        mViewLoading.setVisibility(View.GONE);
        mViewLoadFail.setVisibility(View.VISIBLE);
        mSwipeView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadOK() {
        mViewLoading.setVisibility(View.GONE);
        mViewLoadFail.setVisibility(View.GONE);
        mSwipeView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLoadState() {
        // Returns 1 when the failure view is showing. Returns 2 when data is shown with no spinner
        // and no pull-refresh in progress. Returns 0 otherwise: during the full-screen load, or
        // while the swipe refresh is still running.
        if (mViewLoadFail.getVisibility() == View.VISIBLE) {
            return 1;
        }
        // Example: after showLoadOK, if setRefreshing(true) is active, this check fails and the
        // method falls through to 0. Once dismissLoadingIndicator clears it, the result is 2.
        if ((mViewLoading.getVisibility() != View.VISIBLE) && (!mSwipeView.isRefreshing())) {
            return 2;
        }
        return 0;
    }

    @Override
    public void refreshView(HomePageInfo homePageInfo) {
        // Results that arrive after the activity starts finishing are dropped, so no view is
        // touched. mHomePageInfo then keeps its previous value.
        if (!ContextUtils.isFinishing(getActivity())) {
            mHomePageInfo = homePageInfo;
            // The sections are filled in a fixed order. Any of the refreshes below that index into
            // lists assumes the presenter supplied enough items.
            mViewBanner.loadBanner(homePageInfo.getBanner(), false);

            refreshTools(homePageInfo);
            refreshHeadlineNew(homePageInfo);
            refreshNewestNews(homePageInfo);
            refreshRecommendNews(homePageInfo);

            refreshYuka(homePageInfo);
            refreshPlayers(homePageInfo);
            refreshTongren(homePageInfo);
            refreshBeauty(homePageInfo);
            refreshStrategy(homePageInfo);
        }
    }

    @Override
    public void refreshActionBar() {
        if (!ContextUtils.isFinishing(getActivity())) {
            // The unread dot is shown or hidden purely from the presenter's answer, and is checked
            // against the same finishing guard.
            mIvYuPiaoUnread.setVisibility(mPresenter.needYuPiaoUnReadMarked() ? View.VISIBLE : View.GONE);
        }
    }

    //控件刷新
    private void refreshTools(HomePageInfo homePageInfo) {
        if (homePageInfo != null) {

            List<ToolboxInfo> toolboxInfoMainList = homePageInfo.getMainToolboxList();
            // A null list counts as zero items. The container is then cleared and both loops do
            // nothing.
            int mainSize = toolboxInfoMainList == null ? 0 : toolboxInfoMainList.size();
            // Child views are rebuilt only when the item count changes. Otherwise the existing
            // children are reused, and the loop below rebinds their tags, icons and names.
            if (mVgToolboxMain.getChildCount() != mainSize) {
                mVgToolboxMain.removeAllViews();
                for (int i = 0; i < mainSize; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_mainitem, null);
                    final LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    childParams.weight = 1f;
                    view.setLayoutParams(childParams);
                    mVgToolboxMain.addView(view);
                    // The tag set here is replaced again by the rebinding loop. The loop is what
                    // keeps reused children up to date.
                    view.setTag(toolboxInfoMainList.get(i));
                    view.setOnClickListener(mOnToolsClick);
                }
            }

            for (int i = 0; i < mainSize; i++) {
                ToolboxInfo toolboxInfo = toolboxInfoMainList.get(i);

                // Child i matches list item i, because the container holds exactly mainSize
                // children after the rebuild check.
                View view = mVgToolboxMain.getChildAt(i);
                view.setTag(toolboxInfo);

                ImageView image = (ImageView) view.findViewById(R.id.iv_icon);
                TextView title = (TextView) view.findViewById(R.id.tv_name);

                // The placeholder icon is resolved by name in three steps. For example, id 17
                // first tries the drawable home_entry_17, then toolbox_icon_17, and finally falls
                // back to home_entry_default.
                int imageId = UIUtil.getResourceIdByName(getActivity(), "home_entry_" + toolboxInfo.getId(), "drawable");
                if (imageId == 0) {
                    imageId = UIUtil.getResourceIdByName(getActivity(), "toolbox_icon_" + toolboxInfo.getId(), "drawable");
                }
                if (imageId == 0) {
                    imageId = R.drawable.home_entry_default;
                }

                // The remote image URL is loaded over the local drawable chosen above, so an item
                // with no image still shows a bundled icon.
                GlideImageLoader.getInstance().display(getActivity(), toolboxInfo.getImgUrl(), image, imageId, true);

                title.setText(toolboxInfo.getName());
            }

            List<ToolboxInfo> toolboxInfoSubList = homePageInfo.getSubToolboxList();
            int subSize = toolboxInfoSubList == null ? 0 : toolboxInfoSubList.size();
            // Same rebuild-on-count-change rule as the main row. The spacer is hidden on the last
            // child only when the views are rebuilt, which is when the item count changes.
            if (mVgToolboxSub.getChildCount() != subSize) {
                mVgToolboxSub.removeAllViews();

                for (int i = 0; i < subSize; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_subitem, null);
                    final LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    childParams.weight = 1f;
                    view.setLayoutParams(childParams);
                    mVgToolboxSub.addView(view);
                    view.setTag(toolboxInfoSubList.get(i));
                    view.setOnClickListener(mOnToolsClick);

                    //最后一个操作按钮，隐藏它的间隔
                    if (i == toolboxInfoSubList.size() - 1) {
                        view.findViewById(R.id.iv_margin).setVisibility(View.GONE);
                    }
                }
            }

            // Sub items are rebound with tag and name only. They have no icon step.
            for (int i = 0; i < subSize; i++) {
                ToolboxInfo toolboxInfo = toolboxInfoSubList.get(i);

                View view = mVgToolboxSub.getChildAt(i);
                view.setTag(toolboxInfo);

                TextView title = (TextView) view.findViewById(R.id.tv_name);

                title.setText(toolboxInfo.getName());
            }

        }
    }

    private void refreshHeadlineNew(HomePageInfo homePageInfo) {
        // With no headline the area is hidden, and its old tag stays in place but cannot be
        // clicked.
        if (homePageInfo.getHeadline() != null) {
            mTvHeadLine.setText(homePageInfo.getHeadline().getTitle());
            mVgHeadlineArea.setTag(homePageInfo.getHeadline());
            mVgHeadlineArea.setVisibility(View.VISIBLE);
        } else {
            mVgHeadlineArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshNewestNews(HomePageInfo homePageInfo) {
        List<NewsInfo> newsInfoList = homePageInfo.getNewestNews();

        // Always fills exactly three slots, so the newest-news list must hold at least three items
        // or get(i) throws.
        for (int i = 0; i < 3; i++) {
            View oldView = mVgNewsContainer.getChildAt(i);
            // NewsInfoAdapter may return oldView filled with new data, or a different view. Only
            // in the second case does the container need to change.
            View view = NewsInfoAdapter.getNewsView(oldView, getActivity(), newsInfoList.get(i), false);

            // A new view replaces the old one at the same index, or is appended when no child
            // existed there yet. The bottom margin is set only on views that were just inserted.
            if (view != oldView) {
                if (oldView == null) {
                    mVgNewsContainer.addView(view);
                } else {
                    mVgNewsContainer.removeViewAt(i);
                    mVgNewsContainer.addView(view, i);
                }

                ((LinearLayout.LayoutParams)view.getLayoutParams()).bottomMargin = UIUtil.getDimenPixel(R.dimen.common_margin_height);
            }

            // The tag and listener are set again on every pass, so reused views point at the
            // current item for mOnNewsClick.
            view.setTag(newsInfoList.get(i));
            view.setOnClickListener(mOnNewsClick);
        }
    }

    private void refreshRecommendNews(HomePageInfo homePageInfo) {
        // Expects one big banner item and at least two small ones. The images and the keyed tags
        // read by mOnRecommendNewClick are set from the same objects.
        GlideImageLoader.getInstance().display(getActivity(), homePageInfo.getBigBannerNews().getImageUrl(), mIvRecommendBig, R.drawable.newspic_default_videodraw, true);
        GlideImageLoader.getInstance().display(getActivity(), homePageInfo.getLittleBannerNews().get(0).getImageUrl(), mIvRecommendLittle1, R.drawable.newspic_default_videodraw, true);
        GlideImageLoader.getInstance().display(getActivity(), homePageInfo.getLittleBannerNews().get(1).getImageUrl(), mIvRecommendLittle2, R.drawable.newspic_default_videodraw, true);
        mIvRecommendBig.setTag(R.id.recommend_news, homePageInfo.getBigBannerNews());
        mIvRecommendLittle1.setTag(R.id.recommend_news, homePageInfo.getLittleBannerNews().get(0));
        mIvRecommendLittle2.setTag(R.id.recommend_news, homePageInfo.getLittleBannerNews().get(1));
    }

    private void refreshYuka(HomePageInfo homePageInfo) {
        YukaThemeInfo yukaThemeInfo = homePageInfo.getYukaShowTheme();

        if (yukaThemeInfo != null) {
            mTvThemeName.setText(yukaThemeInfo.getThemeName());
            // Locale.CHINA fixes how the integer is formatted. The count comes straight from the
            // theme's work number.
            mTvThemePicCount.setText(String.format(Locale.CHINA, "%d张晒图", yukaThemeInfo.getWorkNumbers()));

            // A remaining time of zero or less shows the ended label. Otherwise StringUtil turns
            // the milliseconds into the text after the prefix.
            if (yukaThemeInfo.getRemainMils() <= 0) {
                mTvThemeRemainTime.setText("已结束");
            } else {
                mTvThemeRemainTime.setText(String.format("剩余%s", StringUtil.getFriendlyRemainTime(yukaThemeInfo.getRemainMils())));
            }

            // Up to three thumbnails. For example, with two pictures, slots 0 and 1 load
            // thumbnails and slot 2 is reset to the default image, so a stale picture from an
            // earlier theme is not left behind.
            for (int i = 0; i < mIvThemeImages.length; i++) {
                List<String> pics = yukaThemeInfo.getListPics();

                if (pics.size() > i) {
                    String thumbPath = YukaShowInfo.getThumbnailUrlBySrc(pics.get(i));
                    // The thumbnail URL is derived from the source picture and requested with a
                    // quality value of 50 before Glide loads it.
                    GlideImageLoader.getInstance().display(getActivity(), StringUtil.getNosUrlWidthQuality(thumbPath, 50), mIvThemeImages[i], R.drawable.yuka_theme_default_pic, true);
                } else {
                    mIvThemeImages[i].setImageResource(R.drawable.yuka_theme_default_pic);
                }
            }

            // When the theme is null none of this runs, and the card keeps whatever the previous
            // refresh put there.
            mVgYuka.setTag(homePageInfo.getYukaShowTheme());
        }
    }

    @Override
    public void refreshPlayers(HomePageInfo homePageInfo) {
        int playerWidth = UIUtil.getDimenPixel(R.dimen.homepage_player_width);
        int margin = UIUtil.getDimenPixel(R.dimen.homepage_margin_left_right);
        // The spacer width shares out the screen width left after four players and two side
        // margins across three gaps. For example, 1080 wide with 200-pixel players and 40-pixel
        // margins gives (1080 - 800 - 80) / 3 = 66.
        int padding = (SystemContext.getInstance().getSystemMetric().widthPixels - playerWidth * 4 - margin * 2) / 3;

        // The container normally holds seven children, four players and three spacers. The check
        // compares against 4, so whenever the count is not exactly 4 the views are cleared and
        // rebuilt, using a freshly computed spacer width.
        if (mVgPlayer.getChildCount() != 4) {
            mVgPlayer.removeAllViews();

            for (int i = 0; i < 4; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_player, null);
                // Player views get the ids 0 to 3 so that the bind loop can find them with
                // findViewById(i). The spacers are given no id.
                view.setId(i);
                mVgPlayer.addView(view);
                view.setOnClickListener(mOnPlayerClick);

                // A white spacer goes after every player except the last, so there are three gaps
                // between four players.
                if (i != 3) {
                    ImageView mergin = new ImageView(getActivity());
                    mergin.setBackgroundColor(Color.WHITE);
                    mVgPlayer.addView(mergin, new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }

        // Binds at most four players and stops early when the list is null or shorter. Slots with
        // no data keep their earlier content and tag.
        for (int i = 0; i < 4 && homePageInfo.getPlayers() != null && homePageInfo.getPlayers().size() > i; i++) {
            View view = mVgPlayer.findViewById(i);
            HomePlayerInfo homePlayerInfo = homePageInfo.getPlayers().get(i);
            view.setTag(homePlayerInfo);

            // A slot is filled only if the player has an avatar or a player nickname. Entries with
            // neither still get a tag but leave the slot's text and image as they were.
            if (homePlayerInfo != null && (!TextUtils.isEmpty(homePlayerInfo.getAvatarUrl()) || !TextUtils.isEmpty(homePlayerInfo.getPlayNickName()))) {
                ImageView photo = (ImageView) view.findViewById(R.id.iv_role_photo);
                TextView name = (TextView) view.findViewById(R.id.tv_role_name);
                TextView server = (TextView) view.findViewById(R.id.tv_role_server);
                TextView schoo = (TextView) view.findViewById(R.id.tv_role_school);

                GlideImageLoader.getInstance().display(getActivity(), homePlayerInfo.getAvatarUrl(), photo, R.drawable.default_pic_home_player, true);
                name.setText(homePlayerInfo.getRoleNickName());
                server.setText(homePlayerInfo.getRoleServer());
                schoo.setText(homePlayerInfo.getRoleSchool());
            }
        }
    }

    //语吧说刷新
    @Override
    public void showcaseYuBaShuo(ArrayList<YuBaShuo> list) {
        // An empty or null list hides both the list and its header area. The adapter is not
        // touched in that case.
        if (list == null || list.size() == 0) {
            rvYubashuo.setVisibility(View.GONE);
            vgYubaArea.setVisibility(View.GONE);
        } else {
            rvYubashuo.setVisibility(View.VISIBLE);
            vgYubaArea.setVisibility(View.VISIBLE);
            adapter.refresh(list);
        }
    }

    @Override
    public void refreshTongren(HomePageInfo homePageInfo) {
        View view1 = mVgTongren.findViewById(R.id.view_yld0);
        View view2 = mVgTongren.findViewById(R.id.view_yld1);
        // The section is initialised before the two item views are filled. The tongren list must
        // hold at least two items.
        ViewYLD.initHomePageYLDView(mVgTongren);
        ViewYLD.refreshYLDItemView(getActivity(), view1, homePageInfo.getTongren().get(0), true);
        ViewYLD.refreshYLDItemView(getActivity(), view2, homePageInfo.getTongren().get(1), true);

        view1.setOnClickListener(mOnNewsClick);
        view2.setOnClickListener(mOnNewsClick);
        view1.setTag(homePageInfo.getTongren().get(0));
        view2.setTag(homePageInfo.getTongren().get(1));
    }

    @Override
    public void refreshBeauty(HomePageInfo homePageInfo) {
        View view1 = mVgBeauty.findViewById(R.id.vg_nvshen_1);
        View view2 = mVgBeauty.findViewById(R.id.vg_nvshen_2);
        // Same pattern as refreshTongren. The beauty list must hold at least two items, one for
        // each fixed view.
        ViewBeautyNews.initBeautyViewHomePage(mVgBeauty);
        ViewBeautyNews.refreshBeautyView(getActivity(), view1, homePageInfo.getBeauty().get(0), true);
        ViewBeautyNews.refreshBeautyView(getActivity(), view2, homePageInfo.getBeauty().get(1), true);

        view1.setOnClickListener(mOnNewsClick);
        view2.setOnClickListener(mOnNewsClick);
        view1.setTag(homePageInfo.getBeauty().get(0));
        view2.setTag(homePageInfo.getBeauty().get(1));
    }

    @Override
    public void refreshStrategy(HomePageInfo homePageInfo) {
        List<NewsInfo> newsInfoList = homePageInfo.getStrategy();

        // Mirrors refreshNewestNews, but passes true to the adapter and requires at least three
        // strategy items.
        for (int i = 0; i < 3; i++) {
            View oldView = mVgStrategyContainer.getChildAt(i);
            View view = NewsInfoAdapter.getNewsView(oldView, getActivity(), newsInfoList.get(i), true);

            if (view != oldView) {
                if (oldView == null) {
                    mVgStrategyContainer.addView(view);
                } else {
                    mVgStrategyContainer.removeViewAt(i);
                    mVgStrategyContainer.addView(view, i);
                }

                ((LinearLayout.LayoutParams)view.getLayoutParams()).bottomMargin = UIUtil.getDimenPixel(R.dimen.common_margin_height);
            }

            view.setTag(newsInfoList.get(i));
            // The keyed strategy flag is what makes mOnNewsClick treat these items as strategy
            // articles when it tracks and opens them.
            view.setTag(R.id.is_strategy_new, true);
            view.setOnClickListener(mOnNewsClick);
        }

    }

    @Override
    public void showLoadingIndicator(){
        mSwipeView.setRefreshing(true);
    }

    @Override
    public void dismissLoadingIndicator(){
        mSwipeView.setRefreshing(false);
    }

    /** 语吧说适配器*/
    private class YuBaShuoAdapter extends RecyclerView.Adapter<YuBaShuoViewHolder> {

        /**
         * The adapter owns this list. refresh copies the caller's items into it instead of keeping
         * a reference to the caller's list.
         */
        private ArrayList<YuBaShuo> content = new ArrayList<>();

        public void refresh(ArrayList<YuBaShuo> list) {
            // The old contents are always cleared first. For an empty input the method returns
            // without calling notifyDataSetChanged.
            content.clear();
            if (list == null || list.size() == 0) {
                return;
            }
            content.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public YuBaShuoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_yubashuo, parent, false);
            return new YuBaShuoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(YuBaShuoViewHolder holder, final int position) {
            // The position passed here always indexes content, which getItemCount bounds to its
            // size.
            holder.fillView(content.get(position),position);
        }

        @Override
        public int getItemCount() {
            return content.size();
        }
    }

    /** 语吧说子项刷新*/
    private class YuBaShuoViewHolder extends BaseViewHolder<YuBaShuo> {
        private ImageView iv;
        private TextView tvCount;
        private TextView tvDesc;

        YuBaShuoViewHolder(@NotNull View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        }

        @Override
        public void fillView(@Nullable final YuBaShuo yuBaShuo, int position) {
            // A null item leaves the recycled row as it was, including any click listener from an
            // earlier binding.
            if (yuBaShuo != null) {
                GlideImageLoader.getInstance().display(itemView.getContext(), yuBaShuo.getPicUrl(), iv,
                        R.drawable.default_video_bg, true);
                // The comment count is formatted with %1$s as the first argument, followed by the
                // 人已参与 suffix. Each bind attaches a new listener that captures this row's item.
                tvCount.setText(String.format("%1$s人已参与", yuBaShuo.getCommentCount()));
                tvDesc.setText(yuBaShuo.getTitle());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.openYuBaShuoTopic(view.getContext(), yuBaShuo);
                    }
                });
            }
        }
    }
}
