/*
 * Runs the game site's home page screen as the view half of a presenter contract. The fragment
 * builds its presenter in onActivityCreated and asks it for cached data and then remote data. The
 * presenter sends results back through refreshView, the refresh* methods, showcaseYuBaShuo and the
 * load-state methods. Each section reuses its existing child views when the item count matches and
 * rebuilds them otherwise, then rebinds tags and text. Click listeners read the model object
 * stored as a view tag and pass it to the presenter, often after sending a tracking event; the
 * last HomePageInfo is kept so a click can tell the headline from other news.
 */
package com.netease.pangu.tysite.homepage;

import android.app.Activity;
import android.app.Dialog;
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
import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.base.BaseViewHolder;
import com.netease.pangu.tysite.common.view.BannerControl;
import com.netease.pangu.tysite.constant.MenuType;
import com.netease.pangu.tysite.homepage.model.HomePageInfo;
import com.netease.pangu.tysite.homepage.model.HomePlayerInfo;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.news.adapter.NewsInfoAdapter;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.view.ViewBeautyNews;
import com.netease.pangu.tysite.news.view.ViewYLD;
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.yubashuo.model.YuBaShuo;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class HomePageFragment extends BaseFragment implements HomePageContract.View {
    /**
     * Shown or hidden by refreshActionBar, based on the presenter's unread check.
     */
    @BindView(R.id.iv_yupiao_unread) ImageView mIvYuPiaoUnread;
    @BindView(R.id.btn_refresh) ImageButton  mBtnRefresh;

    /**
     * showLoading, showLoadFail and showLoadOK toggle mViewLoadFail, mViewLoading and mSwipeView
     * together, and each of those methods leaves exactly one of them visible. getLoadState reads
     * the state back from their visibility.
     */
    @BindView(R.id.view_load_fail) LinearLayout mViewLoadFail;
    @BindView(R.id.view_loading) LinearLayout mViewLoading;

    @BindView(R.id.tv_theme_name) TextView mTvThemeName;
    @BindView(R.id.tv_theme_pic_count) TextView mTvThemePicCount;
    @BindView(R.id.tv_theme_remain_time) TextView mTvThemeRemainTime;

    @BindView(R.id.tv_headline) TextView mTvHeadLine;

    @BindView(R.id.view_banner) BannerControl mViewBanner;
    @BindView(R.id.iv_yupiao_enter) ImageView mIvYupiaoEnter;
    @BindView(R.id.vg_toolbox_main) LinearLayout mVgToolboxMain;
    @BindView(R.id.vg_toolbox_sub) LinearLayout mVgToolboxSub;
    @BindView(R.id.vg_yuka) ViewGroup mVgYuka;
    @BindView(R.id.vg_player) ViewGroup mVgPlayer;
    @BindView(R.id.vg_tongren) ViewGroup mVgTongren;
    @BindView(R.id.vg_beauty) ViewGroup mVgBeauty;
    @BindView(R.id.vg_news_container) ViewGroup mVgNewsContainer;
    @BindView(R.id.vg_strategy_container) ViewGroup mVgStrategyContainer;
    @BindView(R.id.vg_headline_new) ViewGroup mVgHeadlineArea;

    @BindView(R.id.vg_news_area) RelativeLayout mVgNewsArea;
    @BindView(R.id.vg_yuka_area) ViewGroup mVgYukaArea;
    @BindView(R.id.vg_player_area) ViewGroup mVgPlayerArea;
    @BindView(R.id.vg_player_more) ViewGroup vgMorePlayer;
    @BindView(R.id.vg_player_main) ViewGroup vgPlayerMain;
    @BindView(R.id.vg_tongren_area) ViewGroup mVgTongrenArea;
    @BindView(R.id.vg_beauty_area) ViewGroup mVgBeautyArea;
    @BindView(R.id.vg_strategy_area) ViewGroup mVgStrategyArea;
    /**
     * The three recommend images carry their NewsInfo under the R.id.recommend_news tag key
     * instead of the default tag, and mOnRecommendNewClick reads it back from that key.
     */
    @BindView(R.id.iv_recommend_0) ImageView mIvRecommendBig;
    @BindView(R.id.iv_recommend_1) ImageView mIvRecommendLittle1;
    @BindView(R.id.iv_recommend_2) ImageView mIvRecommendLittle2;

    @BindView(R.id.swipe_layout) SwipeRefreshLayout mSwipeView;

    @BindView(R.id.view_player_more) View viewMorePlayer;
    /**
     * Pull-to-refresh passes false to loadRemoteData, while the refresh button passes true.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mPresenter.loadRemoteData(false);
                }
            };

    /**
     * Holds the three theme thumbnail slots. onCreateView fills them by hand rather than through
     * binding, and refreshYuka loops over this array's length.
     */
    private ImageView[] mIvThemeImages = new ImageView[3];

    @BindView(R.id.vg_yuba_area) View vgYubaArea;
    @BindView(R.id.rv_yuba) RecyclerView rvYubashuo;
    /**
     * Created with the fragment and attached to rvYubashuo in onViewCreated; only showcaseYuBaShuo
     * gives it data.
     */
    private YuBaShuoAdapter adapter = new YuBaShuoAdapter();

    BannerControl.OnSimpleClickListener mOnBannerClick = new BannerControl.OnSimpleClickListener() {
        @Override
        public void onBannerClick(NewsInfo newsInfo, int position) {
            // Each banner click sends two events: a plain counter, then a detailed article event
            // that carries the zero-based banner position as a string.
            SystemContext.getInstance().trackEvent("in_banner_c");
            SystemContext.getInstance().trackEvent("文章", position + "", newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 16777216, newsInfo.getImageUrl());
            mPresenter.openNews(newsInfo, false);
        }
    };

    /** 精彩推荐点击监听 */
    View.OnClickListener mOnRecommendNewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The NewsInfo comes from the keyed tag set in refreshRecommendNews. The big image and
            // both small images share this listener and send the same event type.
            NewsInfo newsInfo = (NewsInfo) v.getTag(R.id.recommend_news);
            SystemContext.getInstance().trackEvent("in_news_good_c");
            SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), 33619968, newsInfo.getImageUrl());
            handleNewsClick(newsInfo, false);
        }
    };
    /** 文章点击监听 */
    View.OnClickListener mOnNewsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NewsInfo newsInfo = (NewsInfo) view.getTag();
            // Only the rows built by refreshStrategy carry this keyed tag. The headline, newest
            // news, tongren and beauty views leave it null, so their clicks count as non-strategy.
            Object tag = view.getTag(R.id.is_strategy_new);
            boolean isStrategy = false;
            if (tag != null)
                isStrategy = (boolean) tag;
            else
                isStrategy = false;

            // mHomePageInfo is the object last passed to refreshView. A headline click sends this
            // extra event on top of the article event below.
            if (newsInfo.equals(mHomePageInfo.getHeadline())) {
                SystemContext.getInstance().trackEvent("in_top_c");
            }

            trackNewsEvent(newsInfo, isStrategy);

            handleNewsClick(newsInfo, isStrategy);
        }
    };

    View.OnClickListener onYuBaShuoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.openYuBaShuo(v.getContext());
        }
    };
    /** 功能模块点击监听 */
    View.OnClickListener mOnToolsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Main and sub toolbox entries get their ToolboxInfo tag in refreshTools and pass
            // true. The section headers pass false through mOnShowcaseClick instead.
            ToolboxInfo info = (ToolboxInfo) v.getTag();
            mPresenter.openToolboxItem(info, true);
        }
    };
    /** showcase点击监听 */
    View.OnClickListener mOnShowcaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These section headers have fixed ToolboxInfo tags, assigned once in
            // onActivityCreated.
            ToolboxInfo info = (ToolboxInfo) v.getTag();
            mPresenter.openToolboxItem(info, false);
        }
    };
    View.OnClickListener mOnYupiaoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new tip dialog is built on every tap. Back and outside touches cannot cancel it,
            // so only the quit view or the button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.Dialog_Translucent);
            View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_yupiao_tip, null, false);
            builder.setView(contentView);
            TextView hint = (TextView) contentView.findViewById(R.id.hint);
            Button btn = (Button) contentView.findViewById(R.id.btn);
            View quiteView = contentView.findViewById(R.id.quit);
            final Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Login state is read when the dialog opens and picks the button and hint text only;
            // the button does the same thing in both states.
            boolean isLogin = LoginInfo.getInstance().isLoginSuccess();
            if (!isLogin) {
                btn.setText(getResources().getString(R.string.login_immediately));
                hint.setText(getResources().getString(R.string.yupiao_tip_unlogin));
            } else {
                btn.setText(getResources().getString(R.string.checked_immediately));
                hint.setText(getResources().getString(R.string.yupiao_tip_login));
            }

            quiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes first, and the presenter then decides where to go,
                    // whatever the login state was.
                    dialog.dismiss();
                    mPresenter.openYuPiao(view.getContext());
                }
            });
        }
    };

    /** 刷新按钮点击监听 */
    View.OnClickListener mOnBtnRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPresenter.loadRemoteData(true);
        }
    };

    View.OnClickListener mOnYukaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the theme last set by refreshYuka. The mVgYukaArea header uses
            // mOnShowcaseClick instead.
            YukaThemeInfo themeInfo = (YukaThemeInfo) v.getTag();
            mPresenter.openYuka(themeInfo);
        }
    };

    View.OnClickListener mOnPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracked on every tap, even when the player has no gbId and nothing opens.
            SystemContext.getInstance().trackEvent("in_meetplayer_c");
            HomePlayerInfo player = (HomePlayerInfo) v.getTag();
            if (player != null && !TextUtils.isEmpty(player.getGbId())) {
                mPresenter.openPersonalPage(player.getGbId());
            }
        }
    };

    HomePageContract.Presenter mPresenter;
    HomePageInfo mHomePageInfo;

    /**
     * While attached, the base fragment's mMenuType reads HOME; onDetach sets it back to UNKNOWN
     * before the base teardown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMenuType = MenuType.HOME;
    }

    @Override
    public void onDetach() {
        mMenuType = MenuType.UNKNOWN;
        super.onDetach();
    }

    @Override
    protected void onFragmentSelected() {
        // Runs when this tab becomes selected, so the presenter can decide whether the shown data
        // needs reloading.
        super.onFragmentSelected();
        mPresenter.checkAndRefreshIfNeed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The three theme pictures are looked up by hand. ButterKnife.bind must run before
        // returning so the @BindView fields are set for onViewCreated and onActivityCreated.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepage, null);
        mIvThemeImages[0] = (ImageView) view.findViewById(R.id.iv_theme_pic_0);
        mIvThemeImages[1] = (ImageView) view.findViewById(R.id.iv_theme_pic_1);
        mIvThemeImages[2] = (ImageView) view.findViewById(R.id.iv_theme_pic_2);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Yu Ba Shuo cards scroll horizontally in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvYubashuo.setLayoutManager(linearLayoutManager);
        rvYubashuo.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the fragment as selected from the start, so the isFragmentSelected check in
        // onResume passes the first time the page is shown.
        mIsFragmentSelected = true;

        // The presenter is created here, and the listeners that call mPresenter are attached only
        // after it exists.
        mPresenter = new HomePagePresenter(getActivity(), this);
        mPresenter.start();

        vgYubaArea.setOnClickListener(onYuBaShuoClick);
        mIvYupiaoEnter.setOnClickListener(mOnYupiaoClick);
        mBtnRefresh.setOnClickListener(mOnBtnRefreshClick);
        mViewBanner.setOnSimpleClickListener(mOnBannerClick);
        mVgYuka.setOnClickListener(mOnYukaClick);
        mVgHeadlineArea.setOnClickListener(mOnNewsClick);
        mIvRecommendBig.setOnClickListener(mOnRecommendNewClick);
        mIvRecommendLittle1.setOnClickListener(mOnRecommendNewClick);
        mIvRecommendLittle2.setOnClickListener(mOnRecommendNewClick);

        mVgNewsArea.setOnClickListener(mOnShowcaseClick);
        mVgYukaArea.setOnClickListener(mOnShowcaseClick);
        mVgPlayerArea.setOnClickListener(mOnShowcaseClick);
        mVgTongrenArea.setOnClickListener(mOnShowcaseClick);
        mVgBeautyArea.setOnClickListener(mOnShowcaseClick);
        mVgStrategyArea.setOnClickListener(mOnShowcaseClick);
        vgMorePlayer.setOnClickListener(mOnShowcaseClick);
        viewMorePlayer.setOnClickListener(mOnShowcaseClick);

        // Each showcase header gets a fixed ToolboxInfo id. The player area and both "more player"
        // views share one id, so all three open the same target.
        mVgNewsArea.setTag(new ToolboxInfo(17));
        mVgYukaArea.setTag(new ToolboxInfo(22));
        mVgPlayerArea.setTag(new ToolboxInfo(25));
        viewMorePlayer.setTag(new ToolboxInfo(25));
        vgMorePlayer.setTag(new ToolboxInfo(25));
        mVgTongrenArea.setTag(new ToolboxInfo(18));
        mVgBeautyArea.setTag(new ToolboxInfo(19));
        mVgStrategyArea.setTag(new ToolboxInfo(20));

        mSwipeView.setOnRefreshListener(mOnRefreshListener);
        // The cache result decides the flag. The remote load always runs, and it passes true only
        // when the cache failed, which is the same value the refresh button uses.
        boolean isLoadCacheOK = mPresenter.loadCache();
        mPresenter.loadRemoteData(!isLoadCacheOK); // 缓存OK也要远程去取数据更新缓存
    }

    @Override
    public void onDestroy() {
        // Stops the presenter before the base class tears the fragment down.
        mPresenter.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner auto-scroll runs only between onResume and onPause.
        mViewBanner.stopAutoMove();
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewBanner.startAutoMove();
        // An unselected tab skips the freshness check here; onFragmentSelected runs it once the
        // tab is chosen.
        if (isFragmentSelected())
            mPresenter.checkAndRefreshIfNeed();
    }

    private void trackNewsEvent(NewsInfo newsInfo, boolean isStrategy) {
        // Picks the article event type from the news kind. A strategy click beats any kind.
        // Otherwise the kind short name is compared case-insensitively against each label in
        // order, and the first match wins. With no match, it falls back to the type that
        // recommended news also uses. For example, a strategy item whose kind matches the first
        // label still gets the strategy type.
        int eventType;
        if (isStrategy) {
            eventType = 33685504;
        } else if (StringUtil.equalsIgnoreCase("公告", newsInfo.getKindShortName())) {
            eventType = 33620224;
        } else if (StringUtil.equalsIgnoreCase("版本", newsInfo.getKindShortName())) {
            eventType = 33620480;
        } else if (StringUtil.equalsIgnoreCase("娱乐818", newsInfo.getKindShortName())) {
            eventType = 33620736;
        } else if (StringUtil.equalsIgnoreCase("绘画", newsInfo.getKindShortName()) || StringUtil.equalsIgnoreCase("小说", newsInfo.getKindShortName())) {
            eventType = 33751296;
        } else if (StringUtil.equalsIgnoreCase("视频", newsInfo.getKindShortName()) || StringUtil.equalsIgnoreCase("音乐", newsInfo.getKindShortName())) {
            eventType = 33751552;
        } else if (StringUtil.equalsIgnoreCase("周边", newsInfo.getKindShortName())) {
            eventType = 33751808;
        } else {
            eventType = 33619968;
        }

        SystemContext.getInstance().trackEvent("文章", newsInfo.getNewsId(), newsInfo.getTimeMillis(), newsInfo.getTitle(), newsInfo.getNewsUrl(), eventType, newsInfo.getImageUrl());
    }

    /**
     * Every news click goes through here to the presenter.
     */
    private void handleNewsClick(NewsInfo newsInfo, boolean isStrategy) {
        mPresenter.openNews(newsInfo, isStrategy);
    }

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
        // Fail takes priority over loading. Loading also covers a pull-to-refresh running while
        // content is shown. Anything else counts as OK.
        if (mViewLoadFail.getVisibility() == View.VISIBLE) {
            return HomePageContract.LOAD_STATE_FAIL;
        } else if (mViewLoading.getVisibility() == View.VISIBLE
                || mSwipeView.isRefreshing()) {
            return HomePageContract.LOAD_STATE_LOADING;
        } else {
            return HomePageContract.LOAD_STATE_OK;
        }
    }

    @Override
    public void refreshView(HomePageInfo homePageInfo) {
        // Once the activity is finishing, no views are touched, and mHomePageInfo keeps its
        // earlier value.
        if (ContextUtils.isFinishing(getActivity())) {
            return;
        }
        mHomePageInfo = homePageInfo;

        // Sections refresh in page order. The recommend, tongren and beauty steps read fixed list
        // positions, and the strategy step reads STRATEGY_COUNT positions, so HomePageInfo must
        // supply that many items or a later step throws partway through.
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

    @Override
    public void refreshActionBar() {
        if (ContextUtils.isFinishing(getActivity())) {
            return;
        }
        mIvYuPiaoUnread.setVisibility(mPresenter.needYuPiaoUnReadMarked()? View.VISIBLE : View.GONE);
    }

    private void refreshTools(HomePageInfo homePageInfo) {
        // The row is rebuilt only when its child count differs from the list size. With an equal
        // count, the old entries are kept and rebound in the loop below, so changing tools without
        // changing how many there are inflates nothing.
        if (homePageInfo == null) {
            return;
        }
        List<ToolboxInfo> mainTools = homePageInfo.getMainToolboxList();
        int mainToolCount = mainTools == null? 0 : mainTools.size();
        if (mVgToolboxMain.getChildCount() != mainToolCount) {
            mVgToolboxMain.removeAllViews();
            for (int i = 0; i < mainToolCount; i++) {
                View entry = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_mainitem, null);
                // Zero width with weight 1 splits the row equally; four tools each get a quarter.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                entry.setLayoutParams(lp);
                mVgToolboxMain.addView(entry);
                entry.setTag(mainTools.get(i));
                entry.setOnClickListener(mOnToolsClick);
            }
        }
        for (int i = 0; i < mainToolCount; i++) {
            ToolboxInfo tool = mainTools.get(i);
            View entry = mVgToolboxMain.getChildAt(i);
            entry.setTag(tool);

            ImageView iv = ((ImageView) entry.findViewById(R.id.iv_icon));
            TextView tv = ((TextView) entry.findViewById(R.id.tv_name));

            // Icon fallback for tool id 7: drawable home_entry_7, then toolbox_icon_7, then
            // home_entry_default. Whichever id is found serves as the placeholder while Glide
            // loads getImgUrl.
            int resId = UIUtil.getResourceIdByName(getActivity(), "home_entry_" + tool.getId(), "drawable");
            if (resId == 0) {
                resId = UIUtil.getResourceIdByName(getActivity(), "toolbox_icon_" + tool.getId(), "drawable");
            }
            if (resId == 0) {
                resId = R.drawable.home_entry_default;
            }
            GlideImageLoader.getInstance().display(getActivity(), tool.getImgUrl(), iv, resId, true);

            tv.setText(tool.getName());
        }

        List<ToolboxInfo> subTools = homePageInfo.getSubToolboxList();
        int subToolCount = subTools == null? 0 : subTools.size();
        // The sub row follows the same rebuild rule as the main row; sub entries show only a name.
        if (mVgToolboxSub.getChildCount() != subToolCount) {
            mVgToolboxSub.removeAllViews();
            for (int i = 0; i < subToolCount; i++) {
                View entry = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_subitem, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                entry.setLayoutParams(lp);
                mVgToolboxSub.addView(entry);
                entry.setTag(subTools.get(i));
                entry.setOnClickListener(mOnToolsClick);
                // 最后一个隐藏分割线
                if (i == subTools.size() - 1) {
                    // The divider is hidden on the last entry only during a rebuild. A reused row
                    // has the same count, so its last entry is still the one already hidden.
                    entry.findViewById(R.id.iv_margin).setVisibility(View.GONE);
                }
            }
        }
        for (int i = 0; i < subToolCount; i++) {
            ToolboxInfo tool = subTools.get(i);
            View entry = mVgToolboxSub.getChildAt(i);
            entry.setTag(tool);

            TextView tv = ((TextView) entry.findViewById(R.id.tv_name));

            tv.setText(tool.getName());
        }
    }

    private void refreshHeadlineNew(HomePageInfo homePageInfo) {
        // With no headline the area is hidden. Otherwise its tag holds the headline, which
        // mOnNewsClick compares with mHomePageInfo's headline.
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
        // NewsInfoAdapter.getNewsView may return the old child at each index. A different view
        // replaces that child in place, or is appended when the container has fewer children. Only
        // newly placed views get the bottom margin; reused ones keep theirs.
        List<NewsInfo> newsInfos = homePageInfo.getNewestNews();
        int i = 0;
        for (; i < newsInfos.size(); i++) {
            View old = mVgNewsContainer.getChildAt(i);
            View newView = NewsInfoAdapter.getNewsView(old, getActivity(), newsInfos.get(i), false);
            if (newView != old) {
                if (old == null) {
                    mVgNewsContainer.addView(newView);
                } else {
                    mVgNewsContainer.removeViewAt(i);
                    mVgNewsContainer.addView(newView, i);
                }
                ((LinearLayout.LayoutParams) newView.getLayoutParams()).bottomMargin = UIUtil.getDimenPixel(R.dimen.common_margin_height);
            }
            newView.setTag(newsInfos.get(i));
            newView.setOnClickListener(mOnNewsClick);
        }
        // 删除多余的
        for (int j = i; j < mVgNewsContainer.getChildCount(); ) {
            // j never advances. Each removal shifts later children down, so removing at index i
            // repeats until the child count equals the list size. With 5 children and 3 news
            // items, index 3 is removed twice.
            mVgNewsContainer.removeViewAt(j);
        }
    }

    private void refreshRecommendNews(HomePageInfo homePageInfo) {
        // Needs a big banner news and at least two little banner news; all three images share the
        // same placeholder.
        GlideImageLoader.getInstance().display(getActivity(), homePageInfo.getBigBannerNews().getImageUrl(),
                mIvRecommendBig, R.drawable.newspic_default_videodraw, true);
        GlideImageLoader.getInstance().display(getActivity(), homePageInfo.getLittleBannerNews().get(0).getImageUrl(),
                mIvRecommendLittle1, R.drawable.newspic_default_videodraw, true);
        GlideImageLoader.getInstance().display(getActivity(), homePageInfo.getLittleBannerNews().get(1).getImageUrl(),
                mIvRecommendLittle2, R.drawable.newspic_default_videodraw, true);
        mIvRecommendBig.setTag(R.id.recommend_news, homePageInfo.getBigBannerNews());
        mIvRecommendLittle1.setTag(R.id.recommend_news, homePageInfo.getLittleBannerNews().get(0));
        mIvRecommendLittle2.setTag(R.id.recommend_news, homePageInfo.getLittleBannerNews().get(1));
    }

    private void refreshYuka(HomePageInfo homePageInfo) {
        YukaThemeInfo yukaTheme = homePageInfo.getYukaShowTheme();
        if (yukaTheme != null) {
            mTvThemeName.setText(yukaTheme.getThemeName());
            // Locale.CHINA fixes number formatting in the count. The remaining-time text shows the
            // ended label when the remaining milliseconds are zero or negative.
            mTvThemePicCount.setText(String.format(Locale.CHINA, "%d张晒图", yukaTheme.getWorkNumbers()));
            if (yukaTheme.getRemainMils() <= 0) {
                mTvThemeRemainTime.setText("已结束");
            } else {
                mTvThemeRemainTime.setText(String.format("剩余%s", StringUtil.getFriendlyRemainTime(yukaTheme.getRemainMils())));
            }
            // Fills up to three slots. With two pictures, slots 0 and 1 load thumbnails at quality
            // 50, and slot 2 is reset to the default picture so an older image does not stay.
            for (int i = 0; i < mIvThemeImages.length; i++) {
                List<String> picUrlList = yukaTheme.getListPics();
                if (picUrlList.size() > i) {
                    String picUrl = YukaShowInfo.getThumbnailUrlBySrc(picUrlList.get(i));
                    GlideImageLoader.getInstance().display(getActivity(),
                            StringUtil.getNosUrlWidthQuality(picUrl, 50), mIvThemeImages[i], R.drawable.yuka_theme_default_pic, true);
                } else {
                    mIvThemeImages[i].setImageResource(R.drawable.yuka_theme_default_pic);
                }
            }

            // With no theme, this block is skipped, so the previous theme text, images and tag
            // stay in place.
            mVgYuka.setTag(homePageInfo.getYukaShowTheme());
        }
    }

    @Override
    public void refreshPlayers(HomePageInfo homePageInfo) {
        // A null info, a null list or an empty list hides all five player views together;
        // otherwise all five are shown.
        if (homePageInfo == null || homePageInfo.getPlayers() == null || homePageInfo.getPlayers().size() == 0) {
            mVgPlayer.setVisibility(View.GONE);
            viewMorePlayer.setVisibility(View.GONE);
            vgMorePlayer.setVisibility(View.GONE);
            mVgPlayerArea.setVisibility(View.GONE);
            vgPlayerMain.setVisibility(View.GONE);
        } else {
            viewMorePlayer.setVisibility(View.VISIBLE);
            vgPlayerMain.setVisibility(View.VISIBLE);
            vgMorePlayer.setVisibility(View.VISIBLE);
            mVgPlayer.setVisibility(View.VISIBLE);
            mVgPlayerArea.setVisibility(View.VISIBLE);

            int curPlayerCount = mVgPlayer.getChildCount();
            int toPlayerCount = homePageInfo.getPlayers().size();
            int margin = UIUtil.getDimenPixel(R.dimen.homepage_margin_left_right);
            // curPlayerCount includes spacer views, so it is compared with the children the loop
            // builds: one view per player plus one spacer after every player except the last.
            if (curPlayerCount != toPlayerCount * 2 - 1) {
                mVgPlayer.removeAllViews();
                for (int i = 0; i < toPlayerCount; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_player, null);
                    // The index serves as the view id so the loop below can find player i with
                    // findViewById(i). Spacers get no id and are never matched.
                    view.setId(i);
                    mVgPlayer.addView(view);
                    view.setOnClickListener(mOnPlayerClick);
                    if (i != toPlayerCount - 1) {
                        View spacer = new View(getActivity());
                        mVgPlayer.addView(spacer, new LinearLayout.LayoutParams(margin, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }
            // For example, 3 players need 5 children. If the container already has 5, the views
            // are reused and only rebound here.
            for (int i = 0; i < toPlayerCount; i++) {
                View view = mVgPlayer.findViewById(i);
                HomePlayerInfo player = homePageInfo.getPlayers().get(i);
                view.setTag(player);

                // A player with neither an avatar URL nor a nickname still gets its tag, but the
                // view keeps whatever text and image it already showed.
                if (player != null &&
                        (!TextUtils.isEmpty(player.getAvatarUrl()) ||
                                !TextUtils.isEmpty(player.getPlayNickName()))) {
                    ImageView ivPlayerAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                    TextView tvPlayerRoleName = (TextView) view.findViewById(R.id.tv_role_name);
                    TextView tvPlayerRoleServer = (TextView) view.findViewById(R.id.tv_role_server);
                    TextView tvPlayerRoleSchool = (TextView) view.findViewById(R.id.tv_role_school);
                    GlideImageLoader.getInstance().display(getActivity(), player.getAvatarUrl(), ivPlayerAvatar, R.drawable.default_pic_home_player, true);
                    tvPlayerRoleName.setText(player.getRoleNickName());
                    tvPlayerRoleServer.setText(player.getRoleServer());
                    tvPlayerRoleSchool.setText(player.getRoleSchool());
                }
            }
        }
    }

    @Override
    public void showcaseYuBaShuo(ArrayList<YuBaShuo> yuBaShuos) {
        // A null or empty list hides both the list and its area; otherwise the adapter's contents
        // are replaced.
        if (yuBaShuos == null || yuBaShuos.size() == 0) {
            rvYubashuo.setVisibility(View.GONE);
            vgYubaArea.setVisibility(View.GONE);
        } else {
            rvYubashuo.setVisibility(View.VISIBLE);
            vgYubaArea.setVisibility(View.VISIBLE);

            adapter.refresh(yuBaShuos);
        }
    }

    @Override
    public void refreshTongren(HomePageInfo homePageInfo) {
        // Needs at least two tongren items. The two fixed child views are found before
        // ViewYLD.initHomePageYLDView runs on the container. Each is then filled, given
        // mOnNewsClick and tagged with its item for that listener.
        View yldView1 = mVgTongren.findViewById(R.id.view_yld0);
        View yldView2 = mVgTongren.findViewById(R.id.view_yld1);

        ViewYLD.initHomePageYLDView(mVgTongren);

        ViewYLD.refreshYLDItemView(getActivity(), yldView1, homePageInfo.getTongren().get(0), true);
        ViewYLD.refreshYLDItemView(getActivity(), yldView2, homePageInfo.getTongren().get(1), true);

        yldView1.setOnClickListener(mOnNewsClick);
        yldView2.setOnClickListener(mOnNewsClick);

        yldView1.setTag(homePageInfo.getTongren().get(0));
        yldView2.setTag(homePageInfo.getTongren().get(1));
    }

    @Override
    public void refreshBeauty(HomePageInfo homePageInfo) {
        // Uses the same steps as refreshTongren for the two beauty slots, so the beauty list needs
        // at least two items.
        View nvshenView1 = mVgBeauty.findViewById(R.id.vg_nvshen_1);
        View nvshenView2 = mVgBeauty.findViewById(R.id.vg_nvshen_2);

        ViewBeautyNews.initBeautyViewHomePage(mVgBeauty);

        ViewBeautyNews.refreshBeautyView(getActivity(), nvshenView1, homePageInfo.getBeauty().get(0), true);
        ViewBeautyNews.refreshBeautyView(getActivity(), nvshenView2, homePageInfo.getBeauty().get(1), true);

        nvshenView1.setOnClickListener(mOnNewsClick);
        nvshenView2.setOnClickListener(mOnNewsClick);

        nvshenView1.setTag(homePageInfo.getBeauty().get(0));
        nvshenView2.setTag(homePageInfo.getBeauty().get(1));
    }

    @Override
    public void refreshStrategy(HomePageInfo homePageInfo) {
        // Always binds exactly STRATEGY_COUNT rows, so the list must hold at least that many.
        // Children are reused or replaced using the same rule as in refreshNewestNews.
        List<NewsInfo> newsInfos = homePageInfo.getStrategy();
        for (int i = 0; i < HomePageContract.STRATEGY_COUNT; i++) {
            View old = mVgStrategyContainer.getChildAt(i);
            View newView = NewsInfoAdapter.getNewsView(old, getActivity(), newsInfos.get(i), true);
            if (newView != old) {
                if (old == null) {
                    mVgStrategyContainer.addView(newView);
                } else {
                    mVgStrategyContainer.removeViewAt(i);
                    mVgStrategyContainer.addView(newView, i);
                }
                ((LinearLayout.LayoutParams) newView.getLayoutParams()).bottomMargin = UIUtil.getDimenPixel(R.dimen.common_margin_height);
            }
            newView.setTag(newsInfos.get(i));
            // This tag makes mOnNewsClick pass isStrategy as true, so trackNewsEvent uses the
            // strategy event type.
            newView.setTag(R.id.is_strategy_new, true);
            newView.setOnClickListener(mOnNewsClick);
        }
    }

    @Override
    public void showLoadingIndicator() {
        // Drives only the swipe spinner; getLoadState reads it back as loading.
        mSwipeView.setRefreshing(true);
    }

    @Override
    public void dismissLoadingIndicator() {
        mSwipeView.setRefreshing(false);
    }

    /**
     * Binds one Yu Ba Shuo card. A null item leaves the recycled view's old content and click
     * listener untouched.
     */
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

            if (yuBaShuo != null) {
                GlideImageLoader.getInstance().display(itemView.getContext(), yuBaShuo.getPicUrl(), iv, R.drawable.default_video_bg, true);
                // Shows the comment count inside a fixed participation label.
                tvCount.setText(String.format("%1$s人已参与", yuBaShuo.getCommentCount()));
                tvDesc.setText(yuBaShuo.getTitle());

                // The listener is set again on every bind, so a recycled view opens the topic of
                // the item it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.openYuBaShuoTopic(v.getContext(), yuBaShuo);
                    }
                });
            }
        }


    }

    private class YuBaShuoAdapter extends RecyclerView.Adapter<YuBaShuoViewHolder> {

        /**
         * The adapter's own list; refresh copies the caller's items into it rather than keeping
         * the caller's list.
         */
        private ArrayList<YuBaShuo> content = new ArrayList<>();

        public void refresh(ArrayList<YuBaShuo> newYuBaShuos) {
            // Clearing first means each call replaces the contents; only a non-empty list triggers
            // notifyDataSetChanged.
            content.clear();
            if (newYuBaShuos == null || newYuBaShuos.size() == 0) {
                return;
            } else {
                content.addAll(newYuBaShuos);
                notifyDataSetChanged();
            }
        }

        @Override
        public YuBaShuoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_yubashuo, parent, false);
            return new YuBaShuoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(YuBaShuoViewHolder holder, int position) {
            // position always falls inside content, because getItemCount returns its size.
            holder.fillView(content.get(position), position);
        }

        @Override
        public int getItemCount() {
            return content.size();
        }
    }
}
