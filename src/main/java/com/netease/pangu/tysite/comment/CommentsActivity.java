/*
 * Shows the comment list for one article, where the user can post new comments, like comments and
 * open replies or author pages. onCreate reads the article from the Intent extras, shows a loading
 * view and, after a short delay, starts the first pull-down load. That load runs
 * GetCommentAsyncTask, or GetHotCommentAsyncTask in hot mode, and the task fills mCommentList and
 * mHotCommentList. CommentAdapter then renders up to three hot comments above the normal ones. The
 * activity registers itself as a Comment change listener, so likes, edits and deletions made here
 * or on other screens are merged back into both lists and into mCommentCount. finish reports the
 * final count back to other listeners.
 */
package com.netease.pangu.tysite.comment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.comment.model.AnswerComment;
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.comment.model.CommentSummary;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.comment.tasks.PublishCommentAsyncTask;
import com.netease.pangu.tysite.comment.tasks.VoteCommentAsyncTask;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.CheckRoleForCommentAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageByUrsAsyncTask;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.MyLengthFilter;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表+点赞动作
 */
public class CommentsActivity extends ActionBarActivity implements Comment.CommentChangeListener {
    /**
     * Stays true until the first load succeeds. While it is true, a failed load swaps in the
     * full-screen failure view; after that, a failure only shows the network tip and keeps the
     * current list.
     */
    boolean mIsFirst = true;

    /**
     * Intent extra keys read in onCreate. The hot-header click and the answer screen reuse them to
     * pass the same article on.
     */
    public static final String TAG_ARTICLE_ID = "tag_article_id";
    public static final String TAG_ARTICLE_URS = "tag_article_urs";
    public static final String TAG_ARTICLE_TYPE = "tag_article_type";
    public static final String TAG_COMMENT_COUNT = "tag_comment_count";
    public static final String TAG_HOT_COMMENT_MODE = "tag_hot_comment_mode";
    /**
     * Page size for each request. A backward page can be smaller when fewer than LIMIT items lie
     * before mStartOffset.
     */
    private static final int LIMIT = 20;
    /**
     * Limit given to MyLengthFilter on the input. The counter divides StringUtil.getLength by 2,
     * so this limit of 1000 shows as "500" at the full limit.
     */
    private static final int MAX_COMMENT_COUNT = 1000;

    /**
     * Number of reply slots in each row, and the number of replies shown inline before the "more
     * answers" label appears.
     */
    private static final int MAX_ANSWER_COUNT = 3;

    private static final int REQUEST_CODE_ANSWER = 5;

    /**
     * At most this many hot comments are placed above the normal list, even when the server
     * returns more.
     */
    private static final int MARX_HOT_COUNT = 3;


    /**
     * Article identity and state taken from the launching Intent. mCommentCount is then kept in
     * step with loads, posts and change events.
     */
    long mArticleId;
    String mArticleUrs;
    long mCommentCount;
    int mArticleType;
    /**
     * True when this screen lists only hot comments. In that mode the title has no count and the
     * input bar stays hidden.
     */
    boolean mIsHotCommentMode;

    PullToRefreshListView mPullListView;
    ListView mListView;
    ImageView mIvCommentCover;
    ViewGroup mVgController;
    TextView mTvCancel;
    TextView mTvTextCount;

    ImageView mIvSend;

    ImageView mIvMask;

    EditText mEtComment;
    ViewGroup mVgBottom;
    ViewGroup mVgNothing;

    ViewGroup mVgLoading;
    ViewGroup mVgLoadFail;

    ImageButton mBtnRefresh;

    /**
     * Server offset of the first item held in mCommentList. Pull-down pages backward from it while
     * it is positive, and pull-up asks for mStartOffset plus the list size.
     */
    int mStartOffset;


    /**
     * Draft saved by hideKeyboard and restored by showKeyboard, so collapsing the editor keeps
     * what the user typed.
     */
    String mLastInput = "";

    CommentAdapter mAdapter;
    /**
     * Normal comments in server order, shown after the hot rows. Posting inserts the new comment
     * at index 0.
     */
    List<Comment> mCommentList = new ArrayList<>();
    List<Comment> mHotCommentList = new ArrayList<>();

    int mScreenHeight;

    /**
     * Keeps the character counter and the send icon in step with the editor on every change. Blank
     * text, as judged by StringUtil.isBlank, shows the disabled icon.
     */
    TextWatcher mEtTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows half of StringUtil.getLength, out of 500. For example, a getLength
            // of 10 displays "5/500".
            mTvTextCount.setText(StringUtil.getLength(mEtComment.getText().toString()) / 2 + "/500");
            if (StringUtil.isBlank(mEtComment.getText().toString())) {
                mIvSend.setImageResource(R.drawable.icon_comment_send_disable);
            } else {
                mIvSend.setImageResource(R.drawable.icon_comment_send_enable);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);


        // A missing id defaults to -1 and a missing type to 0, so the requests would then go out
        // with those values.
        mArticleId = getIntent().getLongExtra(TAG_ARTICLE_ID, -1);
        mArticleUrs = getIntent().getStringExtra(TAG_ARTICLE_URS);
        mArticleType = getIntent().getIntExtra(TAG_ARTICLE_TYPE, 0);
        mCommentCount = getIntent().getLongExtra(TAG_COMMENT_COUNT, 0);
        mIsHotCommentMode = getIntent().getBooleanExtra(TAG_HOT_COMMENT_MODE, false);

        if (mIsHotCommentMode) {
            initActionBar(R.string.comment_hot_title, new int[0], new int[0]);
        } else {
            initActionBar(R.string.comment_title, new int[0], new int[0]);
        }

        initView();

        // The list and input bar stay hidden until a load succeeds, because showViewLoadOK is the
        // only place that reveals them.
        showViewLoading();

        // Registration must be matched by the removal in onDestroy, or the static listener
        // registry would keep calling a destroyed activity.
        Comment.addCommentChangeListener(this);

        // The delayed setRefreshing(true) makes the pull-to-refresh library fire
        // mOnRefreshListener as a pull-down. That is how the first page is requested; onCreate
        // starts no task itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullListView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    /**
     * Treats a finished fling gesture like the back button and returns true to mark it handled.
     */
    @Override
    protected boolean onFlingFinish() {
        onActionBarBackClick();
        return true;
    }


    @Override
    protected void onDestroy() {
        Comment.removeCommentChangeListener(this);
        super.onDestroy();
    }

    /**
     * Other screens learn the new comment count only when content was shown. If the activity
     * closes while still loading or after a failed first load, no count is sent, so a stale value
     * never overwrites theirs.
     */
    @Override
    public void finish() {
        hideKeyboard();

        if (mVgLoading.getVisibility() != View.VISIBLE && mVgLoadFail.getVisibility() != View.VISIBLE) {
            // 通知其他页面更新评论数
            Comment.callOnCommentCountChange(mArticleType, mArticleId, mCommentCount);
        }
        super.finish();
    }

    /**
     * Applies count changes for this same article only, matched by both type and id. Events for
     * other articles are ignored.
     */
    @Override
    public void onCommentCountChange(int articleType, long articleId, long commentCount) {
        if (articleType == mArticleType && articleId == mArticleId) {
            mCommentCount = commentCount;
            if (!mIsHotCommentMode) {
                setActionBarTitle(String.format(getString(R.string.comment_title_count), mCommentCount));
            }
        }
    }

    /**
     * Finds the stored instance equal to the given comment, searching the hot list first. Returns
     * null when neither list holds it. indexOf relies on Comment.equals, so the stored copy and
     * the incoming one may be different objects.
     */
    private Comment getCommentFromList(Comment comment) {
        int indexHot = mHotCommentList.indexOf(comment);
        int indexCommon = mCommentList.indexOf(comment);

        Comment ret = null;
        if (indexHot >= 0) {
            ret = mHotCommentList.get(indexHot);
        } else if (indexCommon >= 0) {
            ret = mCommentList.get(indexCommon);
        }

        return ret;
    }

    /**
     * 同步评论的删除或更新，并刷新评论数
     */
    @Override
    public void onCommentChange(Comment comment, boolean isDelete) {
        Comment srcComment = getCommentFromList(comment);
        if (isDelete) {
            if (srcComment != null) {
                // A deleted comment takes its replies with it. For example, a comment with 4
                // answers lowers the count by 5. Nothing is subtracted if the comment was not in
                // either list.
                mCommentCount -= srcComment.getAnswerCount() + 1;
            }
            mHotCommentList.remove(comment);
            mCommentList.remove(comment);
        } else {
            if (srcComment != null) {
                // Only the change in replies changes the total. For example, old 2 answers and new
                // 3 add 1.
                mCommentCount += comment.getAnswerCount() - srcComment.getAnswerCount();
            }
            // The new instance replaces the old one at the same index, so row order stays the same
            // while the row shows the updated likes, answers or content.
            int indexHot = mHotCommentList.indexOf(comment);
            if (indexHot >= 0) {
                mHotCommentList.remove(indexHot);
                mHotCommentList.add(indexHot, comment);
            }

            int index = mCommentList.indexOf(comment);
            if (index >= 0) {
                mCommentList.remove(index);
                mCommentList.add(index, comment);
            }
        }
        if (!mIsHotCommentMode) {
            setActionBarTitle(String.format(getString(R.string.comment_title_count), mCommentCount));
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Shared click handler for the input bar and the retry button. Branches are chosen by view id.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_comment_cover) {
                showKeyboard();
            } else if (v.getId() == R.id.iv_mask) {
                hideKeyboard();
            } else if (v.getId() == R.id.btn_reload) {
                showViewLoading();
                if (mIsHotCommentMode) {
                    new GetHotCommentAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
                } else {
                    new GetCommentAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            } else if (v.getId() == R.id.tv_cancel) {
                hideKeyboard();
            } else if (v.getId() == R.id.iv_send) {
                // Whitespace is merged before the blank check. Input made only of spaces is
                // rejected with a toast and never sent.
                String commentInput = mEtComment.getText().toString();
                commentInput = StringUtil.mergeEmptyChar(commentInput);
                if (StringUtil.isBlank(commentInput)) {
                    ToastUtil.showToast(getString(R.string.comment_send_cannot_nothing), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    new PublishCommentAsyncTask(CommentsActivity.this, mArticleType, mArticleId + "", mArticleUrs, commentInput,
                            new PublishCommentAsyncTask.OnCommentListener() {
                                @Override
                                public void onCommentSuccess(ThreeTuple<HttpResult, Comment, Integer> tuple) {
                                    // A third value of 0 gets a success toast. With any other
                                    // value the comment is still added to the list.
                                    if (tuple.third == 0) {
                                        ToastUtil.showToast(getString(R.string.comment_send_success), Gravity.CENTER, Toast.LENGTH_LONG);
                                    }
                                    mCommentCount++;
                                    mEtComment.setText("");
                                    hideKeyboard();
                                    // The new comment goes to the top of the normal list and the
                                    // count is raised by one locally. The list is not reloaded
                                    // from the server.
                                    mCommentList.add(0, tuple.second);
                                    mAdapter.notifyDataSetChanged();

                                    setActionBarTitle(String.format(getString(R.string.comment_title_count),
                                            mCommentCount));
                                }
                            }
                    ).executeOnExecutor(SystemContext.getInstance().getExecutor());
                }
            }
        }
    };

    /**
     * Collapses the editor to one line and hides the soft keyboard. The cover image goes back over
     * the input, and the controller row and dimming mask are hidden. The current text is stored in
     * mLastInput first, so it survives the collapse.
     */
    private void hideKeyboard() {
        mLastInput = mEtComment.getText().toString();

        mEtComment.setMaxHeight(UIUtil.getDimenPixel(R.dimen.comment_edit_one_line_height));
        mEtComment.setSelection(0);
        mEtComment.setHint(getString(R.string.comment_tips_say_somthing));
        UIUtil.hideKeyboard(CommentsActivity.this, mEtComment);
        mIvCommentCover.setVisibility(View.VISIBLE);
        mVgController.setVisibility(View.GONE);
        mIvMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the draft and expands the editor at once. Focus, the controller row, the mask and
     * the keyboard appear only after CheckRoleForCommentAsyncTask calls onGetMainRole. If that
     * callback never comes, the cover stays in place and no input is possible.
     */
    private void showKeyboard() {
        mEtComment.setHint(getString(R.string.comment_tips_no_violence));
        mEtComment.setMaxHeight(UIUtil.getDimenPixel(R.dimen.comment_edit_max_height));
        mEtComment.setText(mLastInput);
        // Puts the cursor at the end of the restored draft. For example, a 12-character draft
        // places it at index 12.
        mEtComment.setSelection(mLastInput.length());

        new CheckRoleForCommentAsyncTask(this, new CheckRoleForCommentAsyncTask.MainRoleCheckListener() {
            @Override
            public void onGetMainRole(RoleInfo role) {
                mEtComment.requestFocus();
                mIvCommentCover.setVisibility(View.INVISIBLE);
                mVgController.setVisibility(View.VISIBLE);
                mIvMask.setVisibility(View.VISIBLE);
                UIUtil.showKeyboard(CommentsActivity.this, mEtComment);
            }
        }).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    private void initView() {
        mScreenHeight = SystemContext.getInstance().getSystemMetric().heightPixels;

        mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_pullrefresh);
        mVgBottom = (ViewGroup) findViewById(R.id.vg_bottom);
        mIvCommentCover = (ImageView) findViewById(R.id.iv_comment_cover);

        mVgLoading = (ViewGroup) findViewById(R.id.vg_loading);
        mVgLoadFail = (ViewGroup) findViewById(R.id.vg_load_fail);

        mEtComment = (EditText) findViewById(R.id.et_comment);
        mVgController = (ViewGroup) findViewById(R.id.vg_controller);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);

        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mTvTextCount = (TextView) findViewById(R.id.tv_text_count);

        mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);

        mBtnRefresh = (ImageButton) findViewById(R.id.btn_reload);

        mIvMask = (ImageView) findViewById(R.id.iv_mask);

        // The controller row with cancel, counter and send starts hidden and is shown only by
        // showKeyboard.
        mVgController.setVisibility(View.GONE);

        mTvCancel.setOnClickListener(mOnClick);
        mIvSend.setOnClickListener(mOnClick);
        mBtnRefresh.setOnClickListener(mOnClick);
        mIvMask.setOnClickListener(mOnClick);
        mIvCommentCover.setOnClickListener(mOnClick);

        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);

        // BOTH lets pull-down reload or page backward and pull-up append the next page.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");

        mPullListView.setOnRefreshListener(mOnRefreshListener);

        mAdapter = new CommentAdapter();
        mListView.setAdapter(mAdapter);

        // The length filter caps input at MAX_COMMENT_COUNT as measured by MyLengthFilter. The
        // watcher then keeps the counter label current.
        mEtComment.setFilters(new InputFilter[]{new MyLengthFilter(MAX_COMMENT_COUNT)});
        mEtComment.addTextChangedListener(mEtTextWatcher);
        mTvTextCount.setText("0/500");
    }

    /**
     * The three show methods switch between exactly one of loading, failure and list. Each one
     * sets the visibility of all the views involved, so any order of calls leaves a consistent
     * screen.
     */
    private void showViewLoading() {
        mPullListView.setVisibility(View.INVISIBLE);
        mVgBottom.setVisibility(View.INVISIBLE);
        mVgLoading.setVisibility(View.VISIBLE);
        mVgLoadFail.setVisibility(View.INVISIBLE);
    }

    private void showViewLoadFail() {
        mPullListView.setVisibility(View.INVISIBLE);
        mVgBottom.setVisibility(View.INVISIBLE);
        mVgLoading.setVisibility(View.INVISIBLE);
        mVgLoadFail.setVisibility(View.VISIBLE);
    }

    private void showViewLoadOK() {
        mPullListView.setVisibility(View.VISIBLE);
        if (mIsHotCommentMode) {
            // Hot mode has no input bar at all, so it is GONE rather than INVISIBLE and frees its
            // space.
            mVgBottom.setVisibility(View.GONE);
        } else {
            mVgBottom.setVisibility(View.VISIBLE);
        }

        mVgLoading.setVisibility(View.INVISIBLE);
        mVgLoadFail.setVisibility(View.INVISIBLE);
    }

    /**
     * 下拉刷新，上拉加载更多
     */
    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // Pull-down requests the first page, or in normal mode the page before mStartOffset.
        // Pull-up requests the page after what is already loaded.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (mIsHotCommentMode) {
                new GetHotCommentAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else {
                new GetCommentAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (mIsHotCommentMode) {
                new GetHotCommentAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
            } else {
                new GetCommentAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }

        }
    };

    /**
     * Maps list positions to comments. Positions 0 to hotCount-1 show hot comments and later
     * positions show mCommentList shifted by hotCount. Each row holds its comment in the
     * ViewHolder, so click handlers act on the right item.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Besides counting rows, this shows the empty view whenever both lists are empty. For
            // example, 5 hot and 8 normal comments give min(3,5)+8 = 11 rows.
            int ret = Math.min(MARX_HOT_COUNT, mHotCommentList.size()) + mCommentList.size();
            if (ret == 0) {
                mVgNothing.setVisibility(View.VISIBLE);
            } else {
                mVgNothing.setVisibility(View.INVISIBLE);
            }
            return ret;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // New rows are inflated and their holders bound once. Recycled rows reuse the
                // holder stored in the tag.
                convertView = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.view_comment_item, null);
                holder = initViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The signed-in user's id is used to hide the same-server badge on the user's own
            // comments and replies. With no signed-in user it stays null and matches no comment.
            UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
            String userId = null;
            if (userInfo != null) {
                userId = userInfo.getUserId();
            }

            Comment comment = null;

            // With hotCount 3, position 3 maps to mCommentList index 0. With no hot comments every
            // position maps straight to mCommentList.
            int hotCount = Math.min(MARX_HOT_COUNT, mHotCommentList.size());
            if (position >= hotCount) {
                comment = mCommentList.get(position - hotCount);
            } else {
                comment = mHotCommentList.get(position);
            }
            holder.comment = comment;


            // The last hot row shows the hot-section footer, which opens the full hot list,
            // instead of the normal spacer. With no hot comments, hotCount-1 is -1 and no row gets
            // it.
            if (position == hotCount - 1) {
                holder.ivMargin.setVisibility(View.GONE);
                holder.vgHotMargin.setVisibility(View.VISIBLE);
            } else {
                holder.ivMargin.setVisibility(View.VISIBLE);
                holder.vgHotMargin.setVisibility(View.GONE);
            }
            // The author badge appears when the commenter's urs equals the article's urs, ignoring
            // case.
            if (StringUtil.equalsIgnoreCase(comment.getFromUrs(), mArticleUrs)) {
                holder.ivFlagMaster.setVisibility(View.VISIBLE);
            } else {
                holder.ivFlagMaster.setVisibility(View.GONE);
            }

            GlideImageLoader.getInstance().displayRoundCorner(CommentsActivity.this, comment.getAvatar(),
                    holder.ivAvatar, R.drawable.avatar_default_round_corner, true);
            holder.tvName.setText(comment.getConstraintFromNickName());
            if (StringUtil.equalsIgnoreCase(userId, comment.getFromUrs())) {
                holder.ivSameServer.setVisibility(View.GONE);
            } else {
                holder.ivSameServer.setVisibility(comment.isSameServer() ? View.VISIBLE : View.GONE);

            }
            UIUtil.setGenderImageView(holder.ivSex, comment.getGender());
            holder.tvCommentCount.setText(String.valueOf(comment.getAnswerCount()));
            holder.tvPraiseCount.setText(String.valueOf(comment.getVoteCount()));
            holder.tvFloor.setText("#" + comment.getFloorNumber());
            holder.tvTime.setText(TimeUtils.formatTimeFromCurrent(comment.getPublishTime()));
            // Shielded comments show a fixed notice in hint color instead of their content. Other
            // comments show the content in normal text color.
            if (comment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
                holder.tvComment.setText(getString(R.string.comment_already_shielded));
                holder.tvComment.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
            } else {
                holder.tvComment.setText(comment.getContent());
                holder.tvComment.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
            }

            if (comment.isPraised()) {
                holder.ivPraised.setImageResource(R.drawable.icon_comment_praised_yes);
            } else {
                holder.ivPraised.setImageResource(R.drawable.icon_comment_praised_no);
            }

            // The count in the label is the number of replies beyond the three shown inline. For
            // example, 7 answers show 4. The label is visible only on normal rows with more than
            // three answers.
            holder.tvMoreAnswer.setText(String.format(getString(R.string.comment_more_answer),
                    comment.getAnswerCount() - MAX_ANSWER_COUNT));
            if (position < hotCount) {
                holder.tvMoreAnswer.setVisibility(View.GONE);
            } else {
                holder.tvMoreAnswer.setVisibility(comment.getAnswerCount() > MAX_ANSWER_COUNT ? View.VISIBLE : View.GONE);
            }

            // Fills the three reply slots from the comment's inline answer list. Slots past the
            // list's size are hidden. Hot rows hide every slot, so they show only the main
            // comment.
            for (int index = 0; index < MAX_ANSWER_COUNT; index++) {
                if (comment.getAnswerCommentList().size() <= index) {
                    holder.vgAnswer[index].setVisibility(View.GONE);
                } else {
                    if (position < hotCount) {
                        holder.vgAnswer[index].setVisibility(View.GONE);
                        continue;
                    }
                    AnswerComment answerComment = comment.getAnswerCommentList().get(index);
                    holder.vgAnswer[index].setVisibility(View.VISIBLE);

                    holder.tvAnswerName[index].setText(answerComment.getConstraintFromNickName());
                    holder.tvAnswerTime[index].setText(TimeUtils.formatTimeFromCurrent(answerComment.getPublishTime()));

                    // Reply rows are always given gender -1, whatever the reply holds.
                    UIUtil.setGenderImageView(holder.ivSexes[index], -1);

                    if (StringUtil.equalsIgnoreCase(userId, answerComment.getFromUrs())) {
                        holder.ivAnswerSameServer[index].setVisibility(View.GONE);
                    } else {
                        holder.ivAnswerSameServer[index].setVisibility(answerComment.isSameServer() ? View.VISIBLE : View.GONE);
                    }

                    if (StringUtil.equalsIgnoreCase(answerComment.getFromUrs(), mArticleUrs)) {
                        holder.ivMaster[index].setVisibility(View.VISIBLE);
                    } else {
                        holder.ivMaster[index].setVisibility(View.GONE);
                    }

                    if (answerComment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
                        holder.tvAnswerComment[index].setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
                        // A negative answer id means the reply has no target and is shown plainly.
                        // Otherwise it gets a "回复@name：" prefix naming the replied-to user.
                        if (answerComment.getAnswerId() < 0) {
                            holder.tvAnswerComment[index].setText(getString(R.string.comment_already_shielded));
                        } else {
                            String startStr = String.format("回复@%s：", answerComment.getConstraintToNickName());

                            String text = startStr + getString(R.string.comment_already_shielded);

                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
                            ForegroundColorSpan spanColor = new ForegroundColorSpan(
                                    getResources().getColor(R.color.event_notify_tips_text_color));
                            // Only the prefix is colored, from index 0 up to its length. The
                            // shielded notice after it keeps the hint color.
                            spanBuilder.setSpan(spanColor, 0, startStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tvAnswerComment[index].setText(spanBuilder);
                        }
                    } else {
                        if (answerComment.getAnswerId() < 0) {
                            holder.tvAnswerComment[index].setText(answerComment.getContent());
                            holder.tvAnswerComment[index].setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
                        } else {
                            holder.tvAnswerComment[index].setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
                            String titleStr = "@" + answerComment.getConstraintToNickName();

                            String text = String.format("回复%s：%s", titleStr, answerComment.getContent());
                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);

                            ForegroundColorSpan spanColor = new ForegroundColorSpan(
                                    getResources().getColor(R.color.event_notify_tips_text_color));
                            // The span is placed at the first match of "@name" in the built text.
                            // The prefix comes first, so that match is the prefix, not a copy
                            // inside the content.
                            int start = text.indexOf(titleStr);
                            spanBuilder.setSpan(spanColor, start, start + titleStr.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tvAnswerComment[index].setText(spanBuilder);
                        }
                    }
                }
            }

            return convertView;
        }

        /**
         * Looks up every child view once per inflated row. The three reply containers are found by
         * the resource names vg_answer_0 to vg_answer_2, and each one's children are looked up
         * inside that container because they reuse the same ids.
         */
        ViewHolder initViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.vgAvatar = (ViewGroup) convertView.findViewById(R.id.vg_avatar);
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ivSameServer = (ImageView) convertView.findViewById(R.id.iv_same_server);
            viewHolder.ivPraised = (ImageView) convertView.findViewById(R.id.iv_praise_icon);

            viewHolder.vgPraise = (ViewGroup) convertView.findViewById(R.id.vg_praise_area);
            viewHolder.vgName = (ViewGroup) convertView.findViewById(R.id.vg_name_area);
            viewHolder.ivFlagMaster = (ImageView) convertView.findViewById(R.id.iv_flag_master);
            viewHolder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            viewHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            viewHolder.tvPraiseCount = (TextView) convertView.findViewById(R.id.tv_praise_count);
            viewHolder.tvFloor = (TextView) convertView.findViewById(R.id.tv_floor);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tvMoreAnswer = (TextView) convertView.findViewById(R.id.tv_more_answer);
            viewHolder.vgCommentMain = (ViewGroup) convertView.findViewById(R.id.vg_comment_main);

            for (int index = 0; index < MAX_ANSWER_COUNT; index++) {
                viewHolder.vgAnswer[index] = (ViewGroup) convertView.findViewById(
                        UIUtil.getResourceIdByName(CommentsActivity.this, "vg_answer_" + index, "id"));
                viewHolder.tvAnswerName[index] = (TextView) viewHolder.vgAnswer[index].findViewById(R.id.tv_name);
                viewHolder.tvAnswerTime[index] = (TextView) viewHolder.vgAnswer[index].findViewById(R.id.tv_time);
                viewHolder.ivAnswerSameServer[index] = (ImageView) viewHolder.vgAnswer[index].findViewById(R.id.iv_same_server);
                viewHolder.tvAnswerComment[index] = (TextView) viewHolder.vgAnswer[index].findViewById(R.id.tv_answer);

                viewHolder.ivMaster[index] = (ImageView) viewHolder.vgAnswer[index].findViewById(R.id.iv_flag_master);
                viewHolder.ivSexes[index] = (ImageView) viewHolder.vgAnswer[index].findViewById(R.id.iv_sex);

                // Each clickable area carries the holder as its tag, so mOnItemAreaClick can reach
                // the comment currently bound to the row.
                viewHolder.vgAnswer[index].setTag(viewHolder);
                viewHolder.vgAnswer[index].setOnClickListener(mOnItemAreaClick);
            }
            viewHolder.ivMargin = (ImageView) convertView.findViewById(R.id.iv_margin);
            viewHolder.vgHotMargin = (ViewGroup) convertView.findViewById(R.id.vg_hot_margin);

            // The hot footer opens a new instance of this activity in hot mode, passing on the
            // same article and the current count.
            viewHolder.vgHotMargin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommentsActivity.this, CommentsActivity.class);
                    intent.putExtra(CommentsActivity.TAG_ARTICLE_ID, mArticleId);
                    intent.putExtra(CommentsActivity.TAG_ARTICLE_URS, mArticleUrs);
                    intent.putExtra(CommentsActivity.TAG_ARTICLE_TYPE, mArticleType);
                    intent.putExtra(CommentsActivity.TAG_COMMENT_COUNT, mCommentCount);
                    intent.putExtra(CommentsActivity.TAG_HOT_COMMENT_MODE, true);
                    startActivity(intent);
                }
            });


            viewHolder.vgAvatar.setTag(viewHolder);
            viewHolder.vgPraise.setTag(viewHolder);
            viewHolder.vgName.setTag(viewHolder);
            viewHolder.vgCommentMain.setTag(viewHolder);
            viewHolder.tvMoreAnswer.setTag(viewHolder);

            viewHolder.vgAvatar.setOnClickListener(mOnItemAreaClick);
            viewHolder.vgPraise.setOnClickListener(mOnItemAreaClick);
            viewHolder.vgName.setOnClickListener(mOnItemAreaClick);
            viewHolder.vgCommentMain.setOnClickListener(mOnItemAreaClick);
            viewHolder.tvMoreAnswer.setOnClickListener(mOnItemAreaClick);
            return viewHolder;
        }

        /**
         * Branches on the id of the clicked area. Avatar and name open the commenter's page, and
         * the like area votes. Every other tagged area opens AnswerActivity with the row's
         * comment: the comment body, the more-answers label and each reply container.
         */
        View.OnClickListener mOnItemAreaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (v.getId() == R.id.vg_avatar) {
                    new GetAndShowPersonPageByUrsAsyncTask(CommentsActivity.this, viewHolder.comment.getFromUrs())
                            .executeOnExecutor(SystemContext.getInstance().getExecutor());
                } else if (v.getId() == R.id.vg_praise_area) {
                    // Liking works only once per comment, and a shielded comment cannot be liked.
                    // Already-liked rows ignore the tap.
                    if (!viewHolder.comment.isPraised()) {
                        if (viewHolder.comment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
                            ToastUtil.showToast(getString(R.string.comment_cannot_praise), Gravity.CENTER, Toast.LENGTH_SHORT);
                            return;
                        }
                        // The comment is captured before the task starts, because the recycled
                        // holder may show a different comment when the vote finishes.
                        final Comment votedComment = viewHolder.comment;
                        new VoteCommentAsyncTask(CommentsActivity.this, votedComment.getId(), new VoteCommentAsyncTask.VoteListener() {
                            @Override
                            public void onVoteSuccess(long commentId) {
                                votedComment.setPraised(true);
                                votedComment.setVoteCount(votedComment.getVoteCount() + 1);
                                // After updating the object, this broadcasts the change. This
                                // activity receives it through onCommentChange along with any
                                // other registered screens, so their copies and counts follow.
                                Comment.callOnCommentChange(votedComment, false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }).executeOnExecutor(SystemContext.getInstance().getExecutor());

                    }
                } else if (v.getId() == R.id.vg_name_area) {
                    new GetAndShowPersonPageByUrsAsyncTask(CommentsActivity.this, viewHolder.comment.getFromUrs())
                            .executeOnExecutor(SystemContext.getInstance().getExecutor());
                } else {
                    Intent intent = new Intent(CommentsActivity.this, AnswerActivity.class);
                    intent.putExtra("tag_comment", viewHolder.comment);
                    intent.putExtra(TAG_ARTICLE_URS, mArticleUrs);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Loads normal comments together with the hot list and the total count for mArticleId.
     */
    private class GetCommentAsyncTask extends AsyncTask<Void, Void, CommentSummary> {
        boolean mIsPullDown;

        GetCommentAsyncTask(boolean isPullDown) {
            mIsPullDown = isPullDown;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected CommentSummary doInBackground(Void... params) {
            CommentSummary model;
            if (mIsPullDown) {
                // At offset 0 a pull-down reloads the first page. Otherwise it fetches up to LIMIT
                // items ending at mStartOffset. For example, an offset of 45 asks for 20 starting
                // at 25, and an offset of 8 asks for 8 starting at 0.
                if (mStartOffset == 0) {
                    model = CommentService.getInstance().getCommentList(1, mArticleId + "", LIMIT, 0);
                } else {
                    int limit = mStartOffset > LIMIT ? LIMIT : mStartOffset;
                    int start = mStartOffset - limit;
                    model = CommentService.getInstance().getCommentList(1, mArticleId + "", limit, start);
                }
            } else {
                // Pull-up continues right after the loaded items. For example, an offset of 0 with
                // 40 loaded asks for 20 starting at 40.
                model = CommentService.getInstance().getCommentList(1, mArticleId + "", LIMIT
                        , mStartOffset + mCommentList.size());
            }
            return model;
        }

        @Override
        protected void onPostExecute(CommentSummary model) {
            // Ends the pull indicator first, so it stops on both success and failure.
            mPullListView.onRefreshComplete();
            if (model == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                if (mIsFirst) {
                    showViewLoadFail();
                }
            } else if (!ContextUtils.isFinishing(CommentsActivity.this)) {
                mIsFirst = false;
                showViewLoadOK();
                // The total count from the server replaces the local count on every successful
                // load, including pull-up.
                mCommentCount = model.getCommentCount();
                if (mIsPullDown) {
                    setActionBarTitle(String.format(getString(R.string.comment_title_count),
                            mCommentCount));

                    if (mStartOffset == 0) {
                        // A first-page reload replaces both lists. If the server sends no hot
                        // list, the old one is cleared so stale hot rows do not stay above the new
                        // page.
                        mCommentList = model.getCommentList();
                        List<Comment> hotList = model.getHotCommentList();
                        if (hotList != null) {
                            mHotCommentList = hotList;
                        } else {
                            mHotCommentList.clear();
                        }
                    } else {
                        // A backward page is put before the current items and lowers mStartOffset
                        // by its size, so the next pull-down continues further back.
                        mCommentList.addAll(0, model.getCommentList());
                        mStartOffset -= model.getCommentList().size();
                    }

                } else {
                    // An empty pull-up page means the end was reached. A toast is shown and the
                    // list is unchanged.
                    if (model.getCommentList().size() == 0) {
                        ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_LONG);
                    } else {
                        mCommentList.addAll(model.getCommentList());
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads hot comments page by page for hot mode. Results go into mCommentList, not
     * mHotCommentList, so hotCount stays 0 and every row is a normal row with its replies and
     * more-answers label.
     */
    private class GetHotCommentAsyncTask extends AsyncTask<Void, Void, List<Comment>> {
        boolean mIsPullDown;

        GetHotCommentAsyncTask(boolean isPullDown) {
            mIsPullDown = isPullDown;
        }

        @Override
        protected List<Comment> doInBackground(Void... params) {
            List<Comment> model;
            if (mIsPullDown) {
                // Pull-down reloads from offset 0, and pull-up continues from the number of hot
                // comments already loaded.
                model = CommentService.getInstance().getHotCommentList(mArticleType, mArticleId + "", LIMIT, 0);
            } else {
                model = CommentService.getInstance().getHotCommentList(mArticleType, mArticleId + "", LIMIT
                        , mCommentList.size());
            }
            return model;
        }

        @Override
        protected void onPostExecute(List<Comment> list) {
            mPullListView.onRefreshComplete();
            // Unlike GetCommentAsyncTask, this callback does not check whether the activity is
            // finishing before it updates the views.
            if (list == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                if (mIsFirst) {
                    showViewLoadFail();
                }
            } else {
                mIsFirst = false;
                showViewLoadOK();
                if (mIsPullDown) {
                    mCommentList = list;
                } else {
                    if (list.size() == 0) {
                        ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_LONG);
                    } else {
                        mCommentList.addAll(list);
                    }

                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Per-row view cache. comment is the item currently bound to the row. The arrays hold one
     * entry per reply slot, sized by MAX_ANSWER_COUNT, which must match the vg_answer_N containers
     * in the row layout.
     */
    class ViewHolder {
        Comment comment;
        ViewGroup vgAvatar;
        ImageView ivAvatar;
        TextView tvName;
        ImageView ivSameServer;
        ImageView ivPraised;
        ViewGroup vgPraise;
        ViewGroup vgName;
        ImageView ivFlagMaster;
        ImageView ivSex;
        TextView tvCommentCount;
        TextView tvPraiseCount;
        TextView tvFloor;
        TextView tvTime;
        TextView tvComment;
        TextView tvMoreAnswer;

        ViewGroup vgCommentMain;

        ViewGroup[] vgAnswer = new ViewGroup[MAX_ANSWER_COUNT];
        TextView[] tvAnswerName = new TextView[MAX_ANSWER_COUNT];
        TextView[] tvAnswerTime = new TextView[MAX_ANSWER_COUNT];
        ImageView[] ivSexes = new ImageView[MAX_ANSWER_COUNT];
        ImageView[] ivMaster = new ImageView[MAX_ANSWER_COUNT];
        ImageView[] ivAnswerSameServer = new ImageView[MAX_ANSWER_COUNT];
        TextView[] tvAnswerComment = new TextView[MAX_ANSWER_COUNT];

        ImageView ivMargin;
        ViewGroup vgHotMargin;
    }
}
