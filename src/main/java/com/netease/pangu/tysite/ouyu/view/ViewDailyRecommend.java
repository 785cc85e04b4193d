/*
 * A FrameLayout showing the daily partner recommendations, driven by a DailyRecommendContract
 * presenter. It switches between three mutually exclusive states: a loading view, a load-failed
 * view with a retry button, and a pull-to-refresh list. The presenter pushes results through
 * showcase, showEmptyView and showErrorView, and those calls are ignored once the hosting context
 * is finishing. The inner Adapter wraps the player list with a fixed header row and footer row, so
 * list index i is shown at adapter position i + 1. NormalViewHolder binds one player and forwards
 * taps on the avatar area or the role line back to the presenter.
 */
package com.netease.pangu.tysite.ouyu.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.BaseViewHolder;
import com.netease.pangu.tysite.homepage.model.HomePlayerInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.ouyu.presenter.DailyRecommendContract;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ViewDailyRecommend extends FrameLayout implements DailyRecommendContract.View {

    /**
     * setPresenter must be called before selected, destroy, the retry button or a pull-to-refresh
     * run, since each calls this field directly.
     */
    private DailyRecommendContract.Presenter presenter;
    /**
     * Backing list for the adapter; null makes it show no rows at all, while an empty list still
     * shows the header and footer.
     */
    private List<HomePlayerInfo> homePlayerInfos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View viewLoadFailed;
    private View viewLoading;

    private Adapter adapter = new Adapter();

    public ViewDailyRecommend(@NonNull Context context) {
        this(context, null);
    }

    public ViewDailyRecommend(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view itself, and it starts in the loading state until the
     * presenter reports a result.
     */
    public ViewDailyRecommend(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_daily_recommend, this, true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        viewLoadFailed = findViewById(R.id.view_load_failed);
        viewLoading = findViewById(R.id.view_loading);

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setAdapter(adapter);

        findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry switches back to the loading state before reloading, so the failed view is
                // not visible while the request is in flight.
                viewLoadFailed.setVisibility(GONE);
                viewLoading.setVisibility(VISIBLE);
                swipeRefreshLayout.setVisibility(GONE);
                presenter.loadData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list stays visible here, and SwipeRefreshLayout shows its own spinner until
                // hideProgress clears it.
                presenter.loadData();
            }
        });

        viewLoadFailed.setVisibility(GONE);
        viewLoading.setVisibility(VISIBLE);
        swipeRefreshLayout.setVisibility(GONE);
    }

    /**
     * Stops the presenter when the host tears down this page; start is triggered separately by
     * selected.
     */
    public void destroy() {
        presenter.stop();
    }

    /**
     * Starts loading when the page becomes the selected one rather than at construction.
     */
    public void selected() {
        presenter.start();
    }

    @Override
    public void setPresenter(@Nullable DailyRecommendContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(@Nullable String text) {
        // Every presenter callback checks that the hosting context is not finishing, so late
        // results do not touch a closing screen.
        if (!ContextUtils.isFinishing(getContext())) {
            ToastUtil.showToast(text);
        }
    }

    @Override
    public void showProgress() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showcase(List<HomePlayerInfo> list) {
        if (!ContextUtils.isFinishing(getContext())) {
            viewLoadFailed.setVisibility(GONE);
            viewLoading.setVisibility(GONE);
            swipeRefreshLayout.setVisibility(VISIBLE);
            homePlayerInfos = list;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyView() {
        if (!ContextUtils.isFinishing(getContext())) {
            viewLoadFailed.setVisibility(GONE);
            viewLoading.setVisibility(GONE);
            swipeRefreshLayout.setVisibility(VISIBLE);
            homePlayerInfos = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showErrorView(String text) {
        if (!ContextUtils.isFinishing(getContext())) {
            viewLoadFailed.setVisibility(VISIBLE);
            viewLoading.setVisibility(GONE);
            swipeRefreshLayout.setVisibility(GONE);
        }
    }

    /**
     * Position 0 is the header, the last position is the footer, and the rows between map to
     * homePlayerInfos at position - 1.
     */
    private class Adapter extends RecyclerView.Adapter<BaseViewHolder> {

        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_HEAD = 0x10;
        private static final int TYPE_FOOT = 0x11;

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_recommend_head, parent, false));
            } else if (viewType == TYPE_FOOT) {
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_recommend_foot, parent, false));
            }
            return new NormalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_recommend, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // With a null list the count is 0, so this guard only matters when the list changes
            // between layout and binding.
            if (homePlayerInfos == null || position < 0) {
                return;
            }
            int type = getItemViewType(position);
            if (type == TYPE_NORMAL) {
                // Range check on the shifted index: positions 1..size map to indexes 0..size - 1.
                if (position > 0 && position <= homePlayerInfos.size()) {
                    holder.fillView(homePlayerInfos.get(position - 1), position);
                }
            } else if (type == TYPE_HEAD) {
                holder.fillView("* 优先推荐同服的小伙伴，每天0点更新。", position);
            } else if (type == TYPE_FOOT) {
                holder.fillView("没有更多内容了", position);
            }
        }

        @Override
        public int getItemCount() {
            // Two extra rows for the header and footer, e.g. 3 players give 5 items.
            return homePlayerInfos == null ? 0 : homePlayerInfos.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 players the count is 5: position 0 is TYPE_HEAD, 4 is TYPE_FOOT, and 1 to 3
            // are TYPE_NORMAL.
            return position == 0 ? TYPE_HEAD : (position == getItemCount() - 1 ? TYPE_FOOT : TYPE_NORMAL);
        }
    }

    /**
     * The root view of the header and footer layouts must itself be a TextView, since the
     * constructor casts itemView directly.
     */
    private class TextViewHolder extends BaseViewHolder<String> {
        private TextView tv;

        TextViewHolder(@NotNull View itemView) {
            super(itemView);
            tv = (TextView) itemView;
        }

        @Override
        public void fillView(@Nullable String item, int position) {
            tv.setText(item);
        }
    }

    private class NormalViewHolder extends BaseViewHolder<HomePlayerInfo> {

        private ImageView ivAvatar;
        private ImageView ivGender;
        private TextView tvNickname;
        private TextView tvRoleInfo;
        private TextView tvUserInfo;
        private TextView tvSignature;
        private RelativeLayout rlHead;

        NormalViewHolder(@NotNull View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivGender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvRoleInfo = (TextView) itemView.findViewById(R.id.tv_role_info);
            tvUserInfo = (TextView) itemView.findViewById(R.id.tv_user_info);
            tvSignature = (TextView) itemView.findViewById(R.id.tv_signature);
            rlHead = (RelativeLayout) itemView.findViewById(R.id.rl_head);
        }

        @Override
        public void fillView(@Nullable final HomePlayerInfo item, int position) {
            if (item == null) {
                return;
            }

            // Loads a 180 by 180 rounded thumbnail of the avatar, with a default picture as the
            // placeholder.
            GlideImageLoader.getInstance().displayRoundCorner(itemView.getContext(), StringUtil.getNosThumbnailUrl(item.getAvatarUrl(), "y", 180, 180), ivAvatar, R.drawable.default_pic_home_player, true);
            UIUtil.setGenderImageView(ivGender, item.getGender());
            tvNickname.setText(item.getPlayNickName());

            String strBirthday = item.getBirthday();

            // The listeners are set again on every bind so a recycled row opens the player it
            // currently shows.
            rlHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openPersonPage(v.getContext(), item.getGbId());
                }
            });

            tvRoleInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openRolePage(v.getContext(), item.getGbId());
                }
            });

            // An absent or empty birthday counts as 0 and clears the age line; a non-empty value
            // must be a plain decimal number, because Long.parseLong throws NumberFormatException
            // otherwise.
            long birthday = 0;
            if (strBirthday != null && strBirthday.length() > 0) {
                birthday = Long.parseLong(strBirthday);
            }

            if (birthday > 0) {
                tvUserInfo.setText(TimeUtils.getAge(birthday) + "岁 " + TimeUtils.getStarSign(birthday) + " " + item.getBirthland());
            } else {
                tvUserInfo.setText("");
            }

            tvSignature.setText(item.getSignature());
            // The role line is shown only when both the gbId and the play nickname are present;
            // otherwise placeholder text is shown, and the compound drawables are cleared in both
            // branches.
            if (!TextUtils.isEmpty(item.getGbId()) && !TextUtils.isEmpty(item.getPlayNickName())) {
                tvRoleInfo.setText(item.getRoleNickName() + " | " + item.getRoleServer() + " | " + item.getRoleSchool() + "Lv" + item.getRoleLv());
                tvRoleInfo.setCompoundDrawables(null, null, null, null);
            } else {
                tvRoleInfo.setText("这个家伙很懒，还没绑定主角色~");
                tvRoleInfo.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
