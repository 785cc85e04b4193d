/*
 * Shows a feed of card entries in a pull-to-refresh list, arranged one of four ways by a type
 * code: one large card per row, two small cards per row, or a large first card followed by pairs.
 * After `init` and each `refreshList`, the inner adapter works out the row count, each row's
 * layout, and which entries fill it from the header views, the entry list and the current type.
 * Each card gets a holder that records its entry and that entry's index in the list. Clicks,
 * pulls, and praise or comment-count changes either go out to one `OnEventListener` or update the
 * shared list and redraw it. `init` must run before any method that touches the inner list view or
 * adapter, and `destroy` undoes the listener registrations made there.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewYukaPullList extends PullToRefreshListView implements
        Comment.CommentChangeListener {

    /**
     * Not read anywhere in this class.
     */
    private static final int LIMIT = 20;
    /**
     * In the personal layout, entries ranked above this value get their rank label hidden. For
     * example, rank 45 is shown and rank 46 is not.
     */
    private static final int MAX_DISPLAY_RANK = 45;
    private Context mCtx;
    /**
     * These views fill the first adapter positions as ordinary rows, not as ListView header views.
     * Every row-index calculation subtracts their count first.
     */
    private List<View> mListHeadViews = new ArrayList<View>();
    /**
     * Holds the entries currently shown, in display order. Holder indexes and listener callbacks
     * refer to positions in this list.
     */
    private List<YukaShowInfo> mListYukaShows = new ArrayList<YukaShowInfo>();
    private YukaShowAdapter mAdapter;
    /**
     * Starts as the personal layout. It decides the row count, each row's type, which entries fill
     * a row, the layout inflated for large rows and which card parts are visible.
     */
    private int mYukaType = YUKA_TYPE_MY;
    public static final int YUKA_TYPE_MY = 1;
    public static final int YUKA_TYPE_HOT = 2;
    public static final int YUKA_TYPE_NEWEST = 3;
    public static final int YUKA_TYPE_RANK = 4;

    /**
     * Only the three-argument `refreshList` changes this. A two-argument call keeps whatever value
     * was set before.
     */
    private boolean needTime = false;

    /**
     * Uses the list's `indexOf`, so it updates only the entry that `equals` the changed one.
     * Changes for entries not on screen are ignored.
     */
    private YukaShowInfo.PraiseChangeListener mOnPraiseChangeListener = new YukaShowInfo.PraiseChangeListener() {
        @Override
        public void onPraiseChange(YukaShowInfo yukaInfo) {
            int index = mListYukaShows.indexOf(yukaInfo);
            if (index != -1) {
                mListYukaShows.get(index).setPraiseCount(yukaInfo.getPraiseCount());
                mListYukaShows.get(index).setIsPraised(yukaInfo.isPraised());
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Both pull directions are passed straight to the event listener. Nothing happens if no
     * listener is set.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            if (mListener != null) {
                mListener.onPullDownToRefresh();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if (mListener != null) {
                mListener.onPullUpToRefresh();
            }
        }
    };

    /**
     * Item callbacks get the live entry list along with the index of the tapped entry in it, not
     * the adapter position.
     */
    public interface OnEventListener {
        void onPraiseClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onCommentClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onDeleteClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onShareClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onThemeTitleClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onRoleInfoAreaClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onImageClick(List<YukaShowInfo> listYukaShowInfo, int index);

        void onPullUpToRefresh();

        void onPullDownToRefresh();

        void onAvatarClick(List<YukaShowInfo> listYukaShowInfo, int index);
    }

    /**
     * Until `init` is called the inner list view and adapter are null, so methods that use them
     * cannot run yet.
     */
    public ViewYukaPullList(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewYukaPullList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    private OnEventListener mListener;

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing before `init`, because the inner list view does not exist yet. Callers must set
     * it afterwards.
     */
    public void setOnListScrollListener(AbsListView.OnScrollListener l) {
        if (mIsInited) {
            mListView.setOnScrollListener(l);
        }
    }

    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private boolean mIsInited;
    private String mCurrentUrs;

    /**
     * Runs its setup only once; later calls return at once, even with different header views. A
     * null `headViews` means no header rows.
     */
    public void init(List<View> headViews) {
        if (mIsInited)
            return;

        mListHeadViews.clear();
        if (headViews != null) {
            mListHeadViews.addAll(headViews);
        }

        // The pull wrapper is this view itself. The field keeps calls aimed at the pull-to-refresh
        // API apart from calls on the inner ListView.
        mPullListView = this;
        // `Mode.BOTH` turns on pull-down and pull-up together; the labels below are set for each
        // end separately.
        mPullListView.setMode(Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnPullRefresh);

        mListView = mPullListView.getRefreshableView();
        // Divider height is zero, so card spacing comes only from the item layouts.
        mListView.setDividerHeight(0);
        mAdapter = new YukaShowAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        // From here on, praise and comment-count changes reach this view until `destroy` removes
        // both registrations.
        YukaShowInfo.addPraiseChangeListener(mOnPraiseChangeListener);
        Comment.addCommentChangeListener(this);
        mIsInited = true;
    }

    public int getCount() {
        // Counts adapter rows, header rows included, not entries, and returns 0 before `init`. For
        // example, one header with six entries in the ranking layout gives 1 + 4 = 5.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void destroy() {
        YukaShowInfo.removePraiseChangeListener(mOnPraiseChangeListener);
        Comment.removeCommentChangeListener(this);
    }

    /**
     * Adds `v` only while exactly one footer is present. A second call after a successful add does
     * nothing, so the view is not stacked twice.
     */
    public void addFootView(View v) {
        if (mListView.getFooterViewsCount() == 1) {
            mListView.addFooterView(v);
        }
    }

    /**
     * Removes only while more than one footer is present, which mirrors the check in
     * `addFootView`.
     */
    public void removeFootView(View v) {
        if (mListView.getFooterViewsCount() > 1) {
            mListView.removeFooterView(v);
        }
    }

    @Override
    public void onCommentChange(Comment comment, boolean succ) {

    }

    @Override
    public void onCommentCountChange(int type, long topicId, long commentCount) {
        // Only counts for this content type are applied. The entry is found by `indexOf` with a
        // probe built from `topicId`, so it matches whichever entry `equals` that probe.
        if (type == CommentType.SOURCE_YUKAXIU) {
            int index = mListYukaShows.indexOf(new YukaShowInfo(topicId));
            if (index >= 0) {
                // The long count is narrowed to `int` because that is what the setter takes.
                mListYukaShows.get(index).setCommentCount((int) commentCount);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces all shown entries with a copy of `showInfos`, which must not be null. It also
     * switches the layout type, which changes row count and mapping right away; rows built earlier
     * keep their inflated layout until the type check in `getView` replaces them.
     */
    public void refreshList(List<YukaShowInfo> showInfos, int yukaType) {
        mYukaType = yukaType;
        mListYukaShows.clear();
        mListYukaShows.addAll(showInfos);
        mAdapter.notifyDataSetChanged();
    }

    public void refreshList(List<YukaShowInfo> showInfos, int yukaType, boolean needTime) {
        this.needTime = needTime;
        refreshList(showInfos, yukaType);
    }

    /**
     * Returns header count plus entry rows. The two-column layout needs ceil(n/2) rows: 5 entries
     * give 2 + 1 = 3. The ranking layout gives the first entry its own row and pairs the rest: 6
     * entries give 1 + 2 + 1 = 4. An unknown type adds no entry rows.
     */
    private int calcViewCount() {
        int count = mListHeadViews.size();
        if (mYukaType == YUKA_TYPE_MY) {
            count += mListYukaShows.size();
        } else if (mYukaType == YUKA_TYPE_HOT) {
            count += mListYukaShows.size();
        } else if (mYukaType == YUKA_TYPE_NEWEST) {
            count += (mListYukaShows.size() / 2 + mListYukaShows.size() % 2);
        } else if (mYukaType == YUKA_TYPE_RANK) {
            // Without this check, an empty list would give 1 + (-1/2) + (-1 % 2) = 1 + 0 - 1 = 0
            // anyway. The guard makes that zero explicit.
            if (mListYukaShows.size() > 0) {
                count += 1; //大图显示第一个
                count += ((mListYukaShows.size() - 1) / 2 + (mListYukaShows.size() - 1) % 2);
            }
        }

        return count;
    }

    public void scrollToTop() {
        // Jumps only once the first visible row is past the headers. The target is the first entry
        // row, so the headers stay above it and are not forced into view.
        if (mListView.getFirstVisiblePosition() >= mListHeadViews.size()) {
            mListView.setSelection(mListHeadViews.size());
        }
    }

    public void stopScrolling() {
        // A `smoothScrollBy` of zero distance replaces any fling in progress, so the list comes to
        // rest at its current position.
        mListView.scrollTo(0, 0);
        mListView.smoothScrollBy(0, 0);
    }

    public void scrollToPosition(int position) {
        // Any exception from `setSelection`, for example on an uninitialised list, is printed and
        // ignored.
        try {
            mListView.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPosition() {
        return mListView.getFirstVisiblePosition();
    }

    /**
     * Does nothing while a refresh is already running. The mode is switched to pull-from-start for
     * the `setRefreshing` call, so the refresh runs at the top end, then set back so the earlier
     * pull directions still work.
     */
    public void manualRefresh() {
        if (mPullListView.getState() != PullToRefreshBase.State.REFRESHING) {
            Mode mode = mPullListView.getMode();
            mPullListView.setMode(Mode.PULL_FROM_START);
            mPullListView.setRefreshing(true);
            mPullListView.setMode(mode);
        }
    }

    /**
     * This account name is compared, ignoring case, with the logged-in user name to decide whether
     * delete buttons appear in the personal layout.
     */
    public void setCurrentUrs(String currentUrs) {
        mCurrentUrs = currentUrs;
    }

    private class YukaShowAdapter extends BaseAdapter {

        /**
         * One shared listener serves every card. It finds the tapped card's holder through the tag
         * set in `createViewHolder` and sends the holder's entry index, set in `getView`, to the
         * callback that matches the clicked view's id.
         */
        private View.OnClickListener mOnFunctionAreaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    YukaItemViewHolder viewHolder = (YukaItemViewHolder) v.getTag(R.id.view_holder_placeholder);
                    int index = viewHolder.index;
                    switch (v.getId()) {
                        case R.id.iv_avatar:
                            mListener.onAvatarClick(mListYukaShows, index);
                            break;
                        case R.id.vg_praise_area:
                            mListener.onPraiseClick(mListYukaShows, index);
                            break;
                        case R.id.vg_comment_area:
                            mListener.onCommentClick(mListYukaShows, index);
                            break;
                        case R.id.vg_share_area:
                            mListener.onShareClick(mListYukaShows, index);
                            break;
                        case R.id.vg_role_info_area:
                            mListener.onRoleInfoAreaClick(mListYukaShows, index);
                            break;
                        case R.id.vg_image_area:
                            mListener.onImageClick(mListYukaShows, index);
                            break;
                        case R.id.vg_delete_area:
                            mListener.onDeleteClick(mListYukaShows, index);
                            break;
                        case R.id.vg_theme_info:
                            mListener.onThemeTitleClick(mListYukaShows, index);
                            break;
                    }
                }
            }
        };

        @Override
        public int getCount() {
            return calcViewCount();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than an entry, because one row can hold two
            // entries.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int headViewCount = mListHeadViews.size();
            if (position < headViewCount) {
                // Headers get tag type 1, which never equals a row type, so a header handed back
                // as a convert view is never reused as an entry row.
                mListHeadViews.get(position).setTag(R.id.tag_type, 1);
                view = mListHeadViews.get(position);
            } else {
                int type = calcViewType(position);
                if (convertView != null) {
                    // Every view that reaches here carries a tag type: headers from the line
                    // above, rows from the create methods. That keeps the unboxing from failing.
                    if (((Integer) convertView.getTag(R.id.tag_type)) == type) {
                        view = convertView;
                    } else {
                        view = createView(position);
                    }
                } else {
                    view = createView(position);
                }

                // The entry list and the index list are built by the same mapping rules, so
                // element i of each belongs to the same card.
                List<YukaItemViewHolder> viewHolders = new ArrayList<YukaItemViewHolder>();
                List<YukaShowInfo> yukaShowInfos = getYukaShowInfo(position);
                List<Integer> indexInfos = getYukaIndexInfo(position);
                YukaItemViewHolder holder0, holder1;
                if (type == YukaShowAdapter.YUKA_VIEW_TYPE_BIG) {
                    // A large row keeps its single holder on the root view; a small row keeps one
                    // holder on each half layout.
                    holder0 = (YukaItemViewHolder) view.getTag(R.id.tag_holder);
                    viewHolders.add(holder0);
                } else {
                    ViewGroup layout0 = (ViewGroup) view.findViewById(R.id.vg_yukashow_item_0);
                    ViewGroup layout1 = (ViewGroup) view.findViewById(R.id.vg_yukashow_item_1);
                    holder0 = (YukaItemViewHolder) layout0.getTag(R.id.tag_holder);
                    viewHolders.add(holder0);
                    // When the last small row has only one entry, the right half is made INVISIBLE
                    // rather than GONE. It keeps its space, so the single card stays half width.
                    if (yukaShowInfos.size() > 1) {
                        holder1 = (YukaItemViewHolder) layout1.getTag(R.id.tag_holder);
                        viewHolders.add(holder1);
                        layout1.setVisibility(View.VISIBLE);
                    } else {
                        layout1.setVisibility(View.INVISIBLE);
                    }
                }
                // Rebinds each holder to its current entry and list index. This is needed because
                // recycled holders still point at whatever entry they showed before.
                for (int i = 0; i < viewHolders.size(); i++) {
                    viewHolders.get(i).yukaShowInfo = yukaShowInfos.get(i);
                    viewHolders.get(i).index = indexInfos.get(i);
                }
                refreshView(viewHolders);
            }
            return view;
        }

        /**
         * Fills in each card's content. `refreshVisibility` runs last for each card, so its
         * per-layout text overrides, such as the praise label in the two-column layout, replace
         * what is set here.
         */
        private void refreshView(List<YukaItemViewHolder> viewHolders) {
            for (YukaItemViewHolder viewHolder : viewHolders) {
                YukaShowInfo yukaInfo = viewHolder.yukaShowInfo;

                // Theme name and participant count appear only in layouts that contain those
                // views, so the lookup may return null.
                if (viewHolder.tvThemeName != null) {
                    viewHolder.tvThemeName.setText(yukaInfo.getThemeName());
                }

                if (viewHolder.tvWorkNumber != null) {
                    viewHolder.tvWorkNumber.setText(yukaInfo.getWorkNumbers() + "人参与");
                }

                GlideImageLoader.getInstance().displayCircle(mCtx, yukaInfo.getAppAvatarUrl(), viewHolder.ivAvatar, R.drawable.favicon_s, true);
                viewHolder.tvNickName.setText(yukaInfo.getAppNickName());
                viewHolder.tvGameName.setText(yukaInfo.getGameNickName());
                UIUtil.setGenderImageView(viewHolder.ivSex, yukaInfo.getAppSex());
                viewHolder.tvServerName.setText(yukaInfo.getServerName());
                viewHolder.tvSchool.setText(yukaInfo.getSchoolName());
                viewHolder.tvTime.setText(TimeUtils.formatTimeFromCurrent(yukaInfo.getSubmitTime()));

                String screenshotUrl = yukaInfo.getThumbnailUrl();
                GlideImageLoader.getInstance().display(mCtx, screenshotUrl, viewHolder.ivImage, R.drawable.default_yuka_show, true);

                viewHolder.tvRank.setText("No." + yukaInfo.getRank());
                // A view count of zero or less shows a placeholder instead of a number.
                if (yukaInfo.getPageView() <= 0) {
                    viewHolder.tvOnLookers.setText("- -");
                } else {
                    viewHolder.tvOnLookers.setText(yukaInfo.getPageView() + "人围观");
                }

                // Only large cards get a rank background; rank 1 uses a different drawable from
                // every other rank.
                if (viewHolder.viewType == YukaShowAdapter.YUKA_VIEW_TYPE_BIG) {
                    //大图 设置rank背景;
                    if (yukaInfo.getRank() == 1) {
                        viewHolder.tvRank.setBackgroundResource(R.drawable.yuka_rank_big_first);
                    } else {
                        viewHolder.tvRank.setBackgroundResource(R.drawable.yuka_rank_big_other);
                    }
                }

                viewHolder.tvDescription.setText(yukaInfo.getDescription());

                // A count of zero shows the text label instead of the digit 0.
                if (yukaInfo.getPraiseCount() == 0) {
                    viewHolder.tvPraise.setText("赞");
                } else {
                    viewHolder.tvPraise.setText("" + yukaInfo.getPraiseCount());
                }
                if (yukaInfo.getCommentCount() == 0) {
                    viewHolder.tvComment.setText("评论");
                } else {
                    viewHolder.tvComment.setText("" + yukaInfo.getCommentCount());
                }
                if (yukaInfo.isPraised()) {
                    viewHolder.ivPraise.setImageResource(R.drawable.yuka_praise_selected);
                } else {
                    viewHolder.ivPraise.setImageResource(R.drawable.yuka_praise);
                }
                // The top spacer is hidden only in the personal layout.
                if (mYukaType == YUKA_TYPE_MY) {
                    viewHolder.ivTopMarin.setVisibility(View.GONE);
                } else {
                    viewHolder.ivTopMarin.setVisibility(View.VISIBLE);
                }

                refreshVisibility(viewHolder);
            }
        }

        /**
         * Sets which card parts are visible for the current layout type. Each branch sets its own
         * group of views; views a branch does not touch keep the state the recycled card had.
         */
        private void refreshVisibility(YukaItemViewHolder viewHolder) {
            viewHolder.tvTime.setVisibility(needTime ? View.VISIBLE : View.GONE);
            if (mYukaType == YUKA_TYPE_MY) {
                //我的卡秀: 显示阴影和描述, 仅本人登录时显示删除按钮
                if (viewHolder.yukaShowInfo.getRank() > MAX_DISPLAY_RANK) {
                    viewHolder.tvRank.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tvRank.setVisibility(View.VISIBLE);
                }

                viewHolder.ivShadow.setVisibility(View.VISIBLE);
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
                // The delete area appears only when a login has succeeded and its user name
                // matches `mCurrentUrs`, ignoring case. Otherwise it is hidden.
                if (LoginInfo.getInstance().isLoginSuccess()) {
                    if (StringUtil.equalsIgnoreCase(LoginInfo.getInstance().getUserName(), mCurrentUrs)) {
                        viewHolder.vgDeleteArea.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.vgDeleteArea.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.vgDeleteArea.setVisibility(View.GONE);
                }
            } else if (mYukaType == YUKA_TYPE_HOT) {
                //最热卡秀: 显示阴影, 显示评论条数, 不显示围观人数
                viewHolder.vgOnLookers.setVisibility(View.GONE);
                viewHolder.vgCommentArea.setVisibility(View.VISIBLE);

                viewHolder.tvRank.setVisibility(View.INVISIBLE);

                viewHolder.ivShadow.setVisibility(View.VISIBLE);
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
                viewHolder.vgDeleteArea.setVisibility(View.GONE);
            } else if (mYukaType == YUKA_TYPE_NEWEST) {
                // This replaces the count text set in `refreshView`: the number appears only when
                // the entry is praised and has a nonzero count. For example, 3 praises that are
                // not from this user show the prompt instead of 3.
                if (viewHolder.yukaShowInfo != null && viewHolder.yukaShowInfo.getPraiseCount() != 0 && viewHolder.yukaShowInfo.isPraised()) {
                    viewHolder.tvPraise.setText(String.valueOf(viewHolder.yukaShowInfo.getPraiseCount()));
                } else {
                    viewHolder.tvPraise.setText("赞一下");
                }
                //最新卡秀: 不显示阴影, 显示围观人数和赞, 不显示评论条数
                viewHolder.vgOnLookers.setVisibility(View.VISIBLE);
                viewHolder.vgCommentArea.setVisibility(View.GONE);
                viewHolder.tvPraise.setVisibility(View.VISIBLE);
                viewHolder.divideCommend.setVisibility(View.GONE);
                viewHolder.tvRank.setVisibility(View.INVISIBLE);

                viewHolder.ivShadow.setVisibility(View.INVISIBLE);
                // The description keeps its space even when empty, so two-column cards stay the
                // same height.
                if (viewHolder.yukaShowInfo != null && !TextUtils.isEmpty(viewHolder.yukaShowInfo.getDescription())) {
                    viewHolder.tvDescription.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvDescription.setVisibility(View.INVISIBLE);
                }
                viewHolder.vgDeleteArea.setVisibility(View.GONE);

            } else if (mYukaType == YUKA_TYPE_RANK) {
                // Centres the praise area and clears its padding only when it is a LinearLayout.
                // Other container types are left as they are.
                if (viewHolder.vgPraiseArea instanceof LinearLayout) {
                    ((LinearLayout) viewHolder.vgPraiseArea).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    viewHolder.vgPraiseArea.setPadding(0, 0, 0, 0);
                }
                //排行榜卡秀: 显示评论条数, 有描述时显示阴影
                viewHolder.vgOnLookers.setVisibility(View.GONE);
                viewHolder.divideCommend.setVisibility(View.VISIBLE);
                viewHolder.vgCommentArea.setVisibility(View.VISIBLE);
                viewHolder.tvPraise.setVisibility(View.VISIBLE);
                viewHolder.tvRank.setVisibility(View.VISIBLE);
                viewHolder.vgDeleteArea.setVisibility(View.GONE);
                // In the ranking layout an empty description removes the text completely (GONE)
                // and hides the shadow, while keeping the shadow's space.
                if (viewHolder.yukaShowInfo != null && !TextUtils.isEmpty(viewHolder.yukaShowInfo.getDescription())) {
                    viewHolder.ivShadow.setVisibility(View.VISIBLE);
                    viewHolder.tvDescription.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivShadow.setVisibility(View.INVISIBLE);
                    viewHolder.tvDescription.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Works on the position with headers subtracted. In the ranking layout only entry row 0 is
         * large; every later row is a two-card row. Unknown types fall back to large, but
         * `calcViewCount` gives them no entry rows.
         */
        private int calcViewType(int position) {
            int index = position - mListHeadViews.size();
            if (mYukaType == YUKA_TYPE_MY) {
                return YukaShowAdapter.YUKA_VIEW_TYPE_BIG;
            } else if (mYukaType == YUKA_TYPE_HOT) {
                return YukaShowAdapter.YUKA_VIEW_TYPE_BIG;
            } else if (mYukaType == YUKA_TYPE_NEWEST) {
                return YukaShowAdapter.YUKA_VIEW_TYPE_SMALL;
            } else if (mYukaType == YUKA_TYPE_RANK) {
                if (index == 0) {
                    return YukaShowAdapter.YUKA_VIEW_TYPE_BIG;
                } else {
                    return YukaShowAdapter.YUKA_VIEW_TYPE_SMALL;
                }
            }
            return YukaShowAdapter.YUKA_VIEW_TYPE_BIG;
        }

        /**
         * Maps an entry row to the entries it shows. Two-column row k shows entries 2k and 2k+1.
         * In the ranking layout row 0 shows entry 0 and row k shows 2k-1 and 2k: with 6 entries,
         * row 3 shows only entry 5, because size 6 is not greater than 6.
         */
        private List<YukaShowInfo> getYukaShowInfo(int position) {
            List<YukaShowInfo> showInfos = new ArrayList<YukaShowInfo>();
            int index = position - mListHeadViews.size();
            if (mYukaType == YUKA_TYPE_MY) {
                showInfos.add(mListYukaShows.get(index));
            } else if (mYukaType == YUKA_TYPE_HOT) {
                showInfos.add(mListYukaShows.get(index));
            } else if (mYukaType == YUKA_TYPE_NEWEST) {
                showInfos.add(mListYukaShows.get(index * 2));
                if (mListYukaShows.size() > index * 2 + 1) {
                    showInfos.add(mListYukaShows.get(index * 2 + 1));
                }
            } else if (mYukaType == YUKA_TYPE_RANK) {
                if (index == 0) {
                    showInfos.add(mListYukaShows.get(0));
                } else {
                    showInfos.add(mListYukaShows.get(index * 2 - 1));
                    if (mListYukaShows.size() > index * 2) {
                        showInfos.add(mListYukaShows.get(index * 2));
                    }
                }
            }
            return showInfos;
        }

        /**
         * Must follow exactly the same rules as `getYukaShowInfo`. `getView` pairs the two lists
         * element by element, so any difference would give a card the wrong index for click
         * callbacks.
         */
        private List<Integer> getYukaIndexInfo(int position) {
            List<Integer> showInfos = new ArrayList<Integer>();
            int index = position - mListHeadViews.size();
            if (mYukaType == YUKA_TYPE_MY) {
                showInfos.add(index);
            } else if (mYukaType == YUKA_TYPE_HOT) {
                showInfos.add(index);
            } else if (mYukaType == YUKA_TYPE_NEWEST) {
                showInfos.add(index * 2);
                if (mListYukaShows.size() > index * 2 + 1) {
                    showInfos.add(index * 2 + 1);
                }
            } else if (mYukaType == YUKA_TYPE_RANK) {
                if (index == 0) {
                    showInfos.add(0);
                } else {
                    showInfos.add(index * 2 - 1);
                    if (mListYukaShows.size() > index * 2) {
                        showInfos.add(index * 2);
                    }
                }
            }
            return showInfos;
        }

        /**
         * The row type is recomputed here from the position, so it always matches the type that
         * `getView` compared against the tag.
         */
        private View createView(int position) {
            int type = calcViewType(position);
            View view = null;
            if (type == YukaShowAdapter.YUKA_VIEW_TYPE_BIG) {
                view = createYukaViewBig();
            } else {
                view = createYukaViewSmall();
            }
            return view;
        }

        private View createYukaViewBig() {
            View view = null;
            // YUKA_TYPE_MY gets its own layout. The layout is chosen by the type current when the
            // row is created.
            if (mYukaType == YUKA_TYPE_MY) {
                // Both layouts are inflated with a null parent, so the root's layout attributes
                // from XML are not applied.
                view = LayoutInflater.from(mCtx).inflate(R.layout.view_yukashow_my_item, null);
            } else {
                view = LayoutInflater.from(mCtx).inflate(R.layout.view_yukashow_big_item, null);
            }
            YukaItemViewHolder viewHolder = createViewHolder(view);
            // Row type and holder go on the root, which is where `getView` reads them back for
            // large rows.
            view.setTag(R.id.tag_holder, viewHolder);
            view.setTag(R.id.tag_type, YukaShowAdapter.YUKA_VIEW_TYPE_BIG);
            viewHolder.viewType = YukaShowAdapter.YUKA_VIEW_TYPE_BIG;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            // The image area is as tall as the screen width minus both outer margins. For example,
            // a width of 1080 px with a 30 px margin gives 1020 px.
            params.height = SystemContext.getInstance().getSystemMetric().widthPixels
                    - mCtx.getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin) * 2;
            viewHolder.vgImageArea.setLayoutParams(params);
            return view;
        }

        private View createYukaViewSmall() {
            View parentLayout = LayoutInflater.from(mCtx)
                    .inflate(R.layout.view_yukashow_double_little_item, null);
            // Only the outer layout carries the row type; the holders sit on the two half layouts.
            parentLayout.setTag(R.id.tag_type, YukaShowAdapter.YUKA_VIEW_TYPE_SMALL);

            ViewGroup layout0 = (ViewGroup) parentLayout.findViewById(R.id.vg_yukashow_item_0);
            ViewGroup layout1 = (ViewGroup) parentLayout.findViewById(R.id.vg_yukashow_item_1);

            YukaItemViewHolder viewHolder0 = createViewHolder(layout0);
            YukaItemViewHolder viewHolder1 = createViewHolder(layout1);
            layout0.setTag(R.id.tag_holder, viewHolder0);
            layout1.setTag(R.id.tag_holder, viewHolder1);
            viewHolder0.viewType = YukaShowAdapter.YUKA_VIEW_TYPE_SMALL;
            viewHolder1.viewType = YukaShowAdapter.YUKA_VIEW_TYPE_SMALL;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            //两列显示: (total - margin * 2 - margin) / 2
            params.height = (SystemContext.getInstance().getSystemMetric().widthPixels
                    - mCtx.getResources().getDimensionPixelSize(R.dimen.yukashow_item_big_margin) * 2
                    - mCtx.getResources().getDimensionPixelSize(R.dimen.yukashow_item_little_margin)) / 2;
            // Both halves share one params object, so their image areas always get the same
            // height.
            viewHolder0.vgImageArea.setLayoutParams(params);
            viewHolder1.vgImageArea.setLayoutParams(params);

            return parentLayout;
        }

        /**
         * Looks up each card view once and stores it on a new holder. It tags every clickable area
         * with the holder and attaches the shared click listener, so a tap can be traced back to
         * its entry without searching. Theme views are optional and null-checked; the other
         * clickable areas must exist in every item layout.
         */
        private YukaItemViewHolder createViewHolder(View view) {
            YukaItemViewHolder viewHolder = new YukaItemViewHolder();

            viewHolder.vgThemeInfoArea = (ViewGroup) view.findViewById(R.id.vg_theme_info);
            viewHolder.tvThemeName = (TextView) view.findViewById(R.id.tv_theme_name);
            viewHolder.tvWorkNumber = (TextView) view.findViewById(R.id.tv_numbers);
            viewHolder.vgRoleInfoArea = (ViewGroup) view.findViewById(R.id.vg_role_info_area);
            viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tvNickName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvGameName = (TextView) view.findViewById(R.id.tv_game_name);
            viewHolder.ivSex = (ImageView) view.findViewById(R.id.iv_sex);
            viewHolder.tvServerName = (TextView) view.findViewById(R.id.tv_server_name);
            viewHolder.tvSchool = (TextView) view.findViewById(R.id.tv_school);
            viewHolder.vgImageArea = (ViewGroup) view.findViewById(R.id.vg_image_area);
            viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
            viewHolder.tvRank = (TextView) view.findViewById(R.id.tv_rank);
            viewHolder.tvOnLookers = (TextView) view.findViewById(R.id.tv_onlookers);
            viewHolder.vgOnLookers = (ViewGroup) view.findViewById(R.id.vg_onlookers);
            viewHolder.ivShadow = (ImageView) view.findViewById(R.id.iv_shadow);
            viewHolder.tvDescription = (TextView) view.findViewById(R.id.tv_desc);
            viewHolder.vgPraiseArea = (ViewGroup) view.findViewById(R.id.vg_praise_area);
            viewHolder.tvPraise = (TextView) view.findViewById(R.id.tv_praise);
            viewHolder.ivPraise = (ImageView) view.findViewById(R.id.iv_praise);
            viewHolder.tvComment = (TextView) view.findViewById(R.id.tv_comment);
            viewHolder.vgShareArea = (ViewGroup) view.findViewById(R.id.vg_share_area);
            viewHolder.vgDeleteArea = (ViewGroup) view.findViewById(R.id.vg_delete_area);
            viewHolder.vgCommentArea = (ViewGroup) view.findViewById(R.id.vg_comment_area);
            viewHolder.ivTopMarin = (ImageView) view.findViewById(R.id.iv_top_margin);
            viewHolder.divideCommend = view.findViewById(R.id.divide_commend);

            viewHolder.vgImageArea.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.vgPraiseArea.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.vgShareArea.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.vgDeleteArea.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.vgCommentArea.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.vgRoleInfoArea.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.ivAvatar.setTag(R.id.view_holder_placeholder, viewHolder);
            viewHolder.vgImageArea.setOnClickListener(mOnFunctionAreaClick);
            viewHolder.vgPraiseArea.setOnClickListener(mOnFunctionAreaClick);
            viewHolder.vgShareArea.setOnClickListener(mOnFunctionAreaClick);
            viewHolder.vgDeleteArea.setOnClickListener(mOnFunctionAreaClick);
            viewHolder.vgCommentArea.setOnClickListener(mOnFunctionAreaClick);
            viewHolder.vgRoleInfoArea.setOnClickListener(mOnFunctionAreaClick);
            viewHolder.ivAvatar.setOnClickListener(mOnFunctionAreaClick);

            // The theme area exists only in some item layouts, so it is wired up only when found.
            if (viewHolder.vgThemeInfoArea != null) {
                viewHolder.vgThemeInfoArea.setTag(R.id.view_holder_placeholder, viewHolder);
                viewHolder.vgThemeInfoArea.setOnClickListener(mOnFunctionAreaClick);
            }
            return viewHolder;
        }

        /**
         * Both values differ from the tag type 1 given to header rows, which keeps headers out of
         * row recycling.
         */
        private static final int YUKA_VIEW_TYPE_BIG = 2;
        private static final int YUKA_VIEW_TYPE_SMALL = 3;
    }

    /**
     * Ends the refreshing state started by a pull or by `manualRefresh`; call it once loading has
     * finished.
     */
    public void markRefreshOver() {
        mPullListView.onRefreshComplete();
    }
}
