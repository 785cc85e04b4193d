/*
 * Shows one comment and its thread of answers, and lets the user answer, praise, report and
 * delete. The intent supplies the Comment, the article owner's urs and an optional start point.
 * The head view shows the comment itself, AnswerAdapter draws mAnswerList, and GetAnswerAsyncTask
 * pages answers from CommentService in both directions around mFirstOffset. Typing goes through
 * showKeyboard, which checks the role first, and through the send button, which posts a
 * PublishAnswerAsyncTask; each row's "more" area opens a sliding panel to answer, delete or report
 * that answer. All inner classes and tasks share mComment, mAnswerList and the flags on the UI
 * thread, and finish writes the list back into the comment and announces the change.
 */
package com.netease.pangu.tysite.comment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.comment.model.AnswerComment;
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.comment.tasks.PublishAnswerAsyncTask;
import com.netease.pangu.tysite.comment.tasks.TipsCommentAsyncTask;
import com.netease.pangu.tysite.comment.tasks.VoteCommentAsyncTask;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.CheckRoleForCommentAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageByUrsAsyncTask;
import com.netease.pangu.tysite.utils.CommentClickableSpan;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.MyLengthFilter;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.yukaxiu.tasks.GetAndShowYukaShowAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends ActionBarActivity {

    /**
     * Intent extra keys read in initView: the Comment, the article owner's urs, the answer to
     * highlight, the server offset of the first preloaded answer, and the list position to scroll
     * to.
     */
    public static final String TAG_COMMENT = "tag_comment";
    public static final String TAG_ARTICLE_URS = "tag_article_urs";
    public static final String TAG_HIGH_LIGHT_ANSWER_ID = "tag_high_light_answerid";
    public static final String TAG_FIRST_OFFSET = "tag_first_offset";
    public static final String TAG_INNER_INDEX = "tag_inner_offset";

    public static final String RESULT_TAG_IS_DELETE = "result_tag_is_delete";
    public static final String RESULT_TAG_COMMENT = "result_tag_cmmment";

    /**
     * Limit in the units used by MyLengthFilter and StringUtil.getLength; the counter shows both
     * values halved, so the label reads out of 500.
     */
    private static final int MAX_COMMENT_COUNT = 1000;
    /**
     * Page size for every answer request; a page shorter than this marks the thread as fully
     * loaded.
     */
    private static final int LIMIT = 20;

    PullToRefreshListView mPullListView;
    ListView mListView;
    EditText mEtComment;
    ImageView mIvCommentCover;

    ViewGroup mVgController;
    ViewGroup mVgBottom;
    TextView mTvCancel;
    ImageView mIvSend;
    TextView mTvTextCount;
    ViewGroup mVgNothing;

    ViewGroup mVgFunctionArea;
    ImageView mIvMask;

    ViewGroup mVgFuncDelete;
    ViewGroup mVgFuncAnswer;
    ViewGroup mVgFuncTip;
    ViewGroup mVgFuncCancel;
    ImageView mIvKeyboadMask;

    View mHeadView;
    ImageView mIvPraise;
    TextView mTvAnswerCount;
    TextView mTvPraiseCount;

    /**
     * Replaced by the server copy after each successful GetAnswerAsyncTask, so no other code
     * should hold on to the instance from the intent.
     */
    Comment mComment;

    //Result
    boolean mIsDeleteComment;

    //初始化列表
    String articleUrs;
    /**
     * Number of answers on the server that come before mAnswerList[0]; a pull-down loads the block
     * just before them and lowers the value until it reaches 0.
     */
    int mFirstOffset;
    int mInnerIndex;
    long mHighLightAnswerId;
    /**
     * True only when the intent carried TAG_FIRST_OFFSET, meaning the list arrives preloaded and
     * no automatic first refresh runs.
     */
    boolean mIsStartFromLocate;

    AnswerAdapter mAdapter;
    List<AnswerComment> mAnswerList = new ArrayList<AnswerComment>();
    /**
     * Target of the answer being typed; null means the reply goes to the main comment. Cleared by
     * hideKeyboard.
     */
    private AnswerComment mCurrentCommentAnswer;
    /**
     * Answer whose "more" area was tapped last; the function panel's delete, tip and answer
     * actions all act on it.
     */
    private AnswerComment mCurrentHandleAnswer;
    /**
     * mIsSameUser: the current user wrote the main comment; mIsMaster: the current user owns the
     * article. Either one adds the delete action to the action bar.
     */
    boolean mIsSameUser;
    boolean mIsMaster;

    int mScreenHeight;
    /**
     * Draft saved by hideKeyboard and put back by showKeyboard, so closing the input does not lose
     * text.
     */
    String mLastInput = "";
    String mSelfUserId;
    /**
     * True when no later page remains on the server; it decides whether a newly sent answer is
     * appended on the spot.
     */
    boolean mIsLoadAll;


    /**
     * ListView gives header rows the id -1 and data rows the adapter's getItemId, which is the
     * index in mAnswerList, so a tap on the head answers the comment and a tap on a row answers
     * that row.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mEtComment.requestFocus();
            if (id < 0) {
                showKeyboard(null);
            } else {
                showKeyboard(mAnswerList.get((int) id));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        setShowAsActionNever(true);
        initView();
    }

    @Override
    protected SpannableString processMenuDesc(int menuId, String cacheDesc) {
        return super.processMenuDesc(menuId, cacheDesc);
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    /**
     * Slot 0 of the action bar is "delete" for the author or article owner and "source" for
     * everyone else (see the arrays in initView), so the else branch sends to the source handler.
     */
    @Override
    protected void onActionBarActionFirstClick() {
        if (mIsSameUser || mIsMaster) {
            Button deleteButton = DialogUtils.showChoiceDialog(this
                    , true
                    , "您确定删除这条评论吗？"
                    , mComment.getAnswerCount() != 0 ? "删除后，所有的相关评论回复也将同时被删除。" : ""
                    , getString(R.string.ok)
                    , getString(R.string.cancel)
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new DeleteCommentAsyncTask(CommentType.COMMENT_TYPE_COMMENT, mComment.getId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                        }
                    }
                    , null).getButton(DialogInterface.BUTTON_NEGATIVE);
            // The dialog may give back no button, hence the check before the negative button is
            // recolored.
            if (deleteButton != null)
                deleteButton.setTextColor(Color.parseColor("#b21221"));
        } else {
            onActionBarActionThirdClick();
        }
    }

    @Override
    protected void onActionBarActionSecondClick() {
        // Slot 1 is "tip" in both action bar layouts; type 1 tells TipsCommentAsyncTask that the
        // id is a main comment (answers use 2).
        DialogUtils.showChoiceDialog(this, false
                , ""
                , getString(R.string.comment_confirm_tip)
                , getString(R.string.ok)
                , getString(R.string.cancel)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new TipsCommentAsyncTask(AnswerActivity.this, 1, mComment.getId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                }
                , null);
    }

    @Override
    protected void onActionBarActionThirdClick() {
        // Opens the source item only when the comment's count data says the article is a
        // SOURCE_YUKAXIU type; for any other type or a null count object the tap does nothing.
        if (mComment.getCommentCount() != null
                && mComment.getCommentCount().getArticleType() == CommentType.SOURCE_YUKAXIU) {
            new GetAndShowYukaShowAsyncTask(this, mComment.getCommentCount().getArticleId() + "", true).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // While the answer function panel is open, the menu key closes the panel and the menu
        // stays shut.
        if (mVgFunctionArea != null && mVgFunctionArea.getVisibility() == View.VISIBLE) {
            hideFunctionArea();
            return false;
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void finish() {
        hideKeyboard();
        // Writes the current list back into the comment; the cast needs mAnswerList to be an
        // ArrayList, which holds for the initial field value, though initView replaces it with the
        // comment's own list.
        mComment.setAnswerCommentList((ArrayList<AnswerComment>) mAnswerList);
        // Tells listeners about the updated comment and whether it was deleted, before the
        // activity closes.
        Comment.callOnCommentChange(mComment, mIsDeleteComment);
        super.finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // Handles the fling gesture as the back button and returns true to mark it handled.
        onActionBarBackClick();
        return true;
    }

    TextWatcher mEtTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both the current length and the limit are halved for display: 0 units reads "0/500",
            // 1000 units reads "500/500".
            mTvTextCount.setText(StringUtil.getLength(mEtComment.getText().toString()) / 2 + "/" + MAX_COMMENT_COUNT / 2);
            // The send icon only changes look here; the blank check that blocks sending is in
            // mOnClick.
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

    PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down loads the block before the current window, or reloads the first page when
            // mFirstOffset is 0; pull-up appends the next page.
            new GetAnswerAsyncTask(true).executeOnExecutor(SystemContext.getInstance().getExecutor());

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            new GetAnswerAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };


    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is a separate if, not part of the chain below; a tap on the cover opens the
            // input and then matches nothing else.
            if (v.getId() == R.id.iv_comment_cover) {
                showKeyboard(null);
            }
            if (v.getId() == R.id.iv_keyboard_mask) {
                hideKeyboard();
            } else if (v.getId() == R.id.tv_cancel) {
                hideKeyboard();
            } else if (v.getId() == R.id.iv_send) {
                // Runs of blank characters are merged first, so input made only of whitespace
                // counts as empty.
                String commentContent = StringUtil.mergeEmptyChar(mEtComment.getText().toString());
                if (StringUtil.isBlank(commentContent)) {
                    ToastUtil.showToast(getString(R.string.comment_send_cannot_nothing), Gravity.CENTER, Toast.LENGTH_SHORT);
                    return;
                }
                // By default the reply goes to the main comment's author with reply id -1; when an
                // answer was chosen, its id and author are used instead.
                long toReplyId = -1;
                String toUrs = mComment.getFromUrs();

                if (mCurrentCommentAnswer != null) {
                    toReplyId = mCurrentCommentAnswer.getId();
                    toUrs = mCurrentCommentAnswer.getFromUrs();
                }
                new PublishAnswerAsyncTask(AnswerActivity.this, toReplyId
                        , mComment.getId()
                        , toUrs
                        , commentContent
                        , new PublishAnswerAsyncTask.OnAnswerListener() {
                    @Override
                    public void onCommentSuccess(ThreeTuple<HttpResult, AnswerComment, Integer> result) {
                        // A toast appears here only when the third value is 0.
                        if (result.third == 0) {
                            ToastUtil.showToast(getString(R.string.comment_answer_success), Gravity.CENTER, Toast.LENGTH_LONG);
                        }
                        // The text is cleared before hideKeyboard, so the draft saved into
                        // mLastInput is empty and the sent text does not come back.
                        mEtComment.setText("");
                        hideKeyboard();
                        mComment.setAnswerCount(mComment.getAnswerCount() + 1);
                        // Appends on the spot only when every page is already loaded; if not, the
                        // new answer sits past the unloaded pages and arrives through a later
                        // pull-up, which keeps the list in server order.
                        if (mIsLoadAll) {
                            mAnswerList.add(result.second);
                            // Waits 500 ms so the adapter refresh below can finish before the list
                            // scrolls to the new row.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.setSelection(mAnswerList.size() - 1);
                                }
                            }, 500);

                        }
                        refreshAnswerCountAndPriseStatus();
                        mAdapter.notifyDataSetChanged();
                    }
                }).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        }
    };

    View.OnClickListener mOnFuncClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The panel closes for every id, including cancel and the mask, which need nothing
            // more.
            hideFunctionArea();
            switch (view.getId()) {
                case R.id.vg_func_answer:
                    showKeyboard(mCurrentHandleAnswer);
                    break;
                case R.id.vg_func_delete:
                    Button deleteButton = DialogUtils.showChoiceDialog(AnswerActivity.this
                            , true
                            , "您确定删除这条评论吗？"
                            , ""
                            , getString(R.string.ok)
                            , getString(R.string.cancel)
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new DeleteCommentAsyncTask(CommentType.COMMENT_TYPE_ANSWER, mCurrentHandleAnswer.getId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                                }
                            }
                            , null).getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (deleteButton != null)
                        deleteButton.setTextColor(Color.parseColor("#b21221"));
                    break;
                case R.id.vg_func_tip:
                    DialogUtils.showChoiceDialog(AnswerActivity.this, false
                            , ""
                            , getString(R.string.comment_confirm_tip)
                            , getString(R.string.ok)
                            , getString(R.string.cancel)
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Type 2 marks the id as an answer for TipsCommentAsyncTask.
                                    new TipsCommentAsyncTask(AnswerActivity.this, 2, mCurrentHandleAnswer.getId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                                }
                            }
                            , null);

                    break;
                case R.id.vg_func_cancel:
                    break;
                case R.id.iv_mask:
                    break;
            }
        }
    };

    private void initView() {
        mScreenHeight = SystemContext.getInstance().getSystemMetric().heightPixels;
        // The user id is read without a null check here, unlike initHeadView.
        mSelfUserId = LoginInfo.getInstance().getUserInfo().getUserId();
        mComment = (Comment) getIntent().getSerializableExtra(TAG_COMMENT);
        articleUrs = getIntent().getStringExtra(TAG_ARTICLE_URS);
        mInnerIndex = getIntent().getIntExtra(TAG_INNER_INDEX, 0);
        mHighLightAnswerId = getIntent().getLongExtra(TAG_HIGH_LIGHT_ANSWER_ID, -1);
        // Only the presence of the extra switches to locate mode; without it mFirstOffset stays 0
        // and paging starts at the top.
        if (getIntent().hasExtra(TAG_FIRST_OFFSET)) {
            mIsStartFromLocate = true;
            mFirstOffset = getIntent().getIntExtra(TAG_FIRST_OFFSET, 0);
        }

        // mAnswerList now points at the comment's own list, so changes made here also change the
        // Comment object.
        mAnswerList = mComment.getAnswerCommentList();

        mIsSameUser = StringUtil.equalsIgnoreCase(mComment.getFromUrs(), mSelfUserId);
        mIsMaster = StringUtil.equalsIgnoreCase(mSelfUserId, articleUrs);

        if (mIsSameUser || mIsMaster) {
            // Owner or author gets delete, tip and source; others get source and tip, which is why
            // action handler 0 falls back to the source action.
            initActionBar(R.string.comment_title_answer, new int[]{R.string.comment_func_delete, R.string.comment_func_tip, R.string.comment_func_source}, new int[]{0, 0, 0});
        } else {
            initActionBar(R.string.comment_title_answer, new int[]{R.string.comment_func_source, R.string.comment_func_tip}, new int[]{0, 0, 0});
        }
        mPullListView = (PullToRefreshListView) findViewById(R.id.prlv_pullrefresh);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mVgController = (ViewGroup) findViewById(R.id.vg_controller);
        mVgBottom = (ViewGroup) findViewById(R.id.vg_bottom);
        mIvCommentCover = (ImageView) findViewById(R.id.iv_comment_cover);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mTvTextCount = (TextView) findViewById(R.id.tv_text_count);
        mVgNothing = (ViewGroup) findViewById(R.id.vg_nothing);

        mIvMask = (ImageView) findViewById(R.id.iv_mask);
        mVgFunctionArea = (ViewGroup) findViewById(R.id.vg_function_area);
        mVgFuncAnswer = (ViewGroup) findViewById(R.id.vg_func_answer);
        mVgFuncDelete = (ViewGroup) findViewById(R.id.vg_func_delete);
        mVgFuncTip = (ViewGroup) findViewById(R.id.vg_func_tip);
        mVgFuncCancel = (ViewGroup) findViewById(R.id.vg_func_cancel);
        mIvKeyboadMask = (ImageView) findViewById(R.id.iv_keyboard_mask);

        mVgController.setVisibility(View.GONE);

        mTvCancel.setOnClickListener(mOnClick);
        mIvSend.setOnClickListener(mOnClick);
        mIvKeyboadMask.setOnClickListener(mOnClick);
        mIvCommentCover.setOnClickListener(mOnClick);
        mVgFuncDelete.setOnClickListener(mOnFuncClick);
        mVgFuncAnswer.setOnClickListener(mOnFuncClick);
        mVgFuncTip.setOnClickListener(mOnFuncClick);
        mVgFuncCancel.setOnClickListener(mOnFuncClick);
        mIvMask.setOnClickListener(mOnFuncClick);

        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
        mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnRefreshListener);
        mAdapter = new AnswerAdapter();
        // The head view is added before setAdapter; older Android versions only allow
        // addHeaderView before an adapter is set.
        initHeadView();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // MyLengthFilter stops input at MAX_COMMENT_COUNT, and the watcher keeps the counter label
        // in step with it.
        mEtComment.setFilters(new InputFilter[]{new MyLengthFilter(MAX_COMMENT_COUNT)});
        mEtComment.addTextChangedListener(mEtTextWatcher);
        mTvTextCount.setText("0/" + MAX_COMMENT_COUNT / 2);


        // Without preloaded answers, the list is set to refreshing after 500 ms, so the first page
        // loads through mOnRefreshListener.
        if (!mIsStartFromLocate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullListView.setRefreshing(true);
                }
            }, 500);
        } else {
            if (mInnerIndex >= 0) {
                mListView.setSelection(mInnerIndex);
            }
            // A preloaded list shorter than one page is taken as complete, so new answers are
            // appended at once.
            if (mAnswerList.size() < LIMIT) {
                mIsLoadAll = true;
            }
        }
    }

    /**
     * Builds the non-recycled head row for the main comment and connects its avatar, name, praise
     * and body taps.
     */
    private void initHeadView() {
        UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
        // Stays null when no one is logged in, so the "own comment" check below fails and the
        // same-server badge follows the comment's flag.
        String curUserId = null;
        if (userInfo != null) {
            curUserId = userInfo.getUserId();
        }
        mHeadView = LayoutInflater.from(this).inflate(R.layout.view_comment_detail_item, mListView, false);
        ViewGroup vgAvatar = (ViewGroup) mHeadView.findViewById(R.id.vg_avatar);
        ImageView ivAvatar = (ImageView) mHeadView.findViewById(R.id.iv_avatar);
        ImageView ivSex = (ImageView) mHeadView.findViewById(R.id.iv_sex);
        ImageView ivMaster = (ImageView) mHeadView.findViewById(R.id.iv_flag_master);
        TextView tvName = (TextView) mHeadView.findViewById(R.id.tv_name);
        ImageView ivSameServer = (ImageView) mHeadView.findViewById(R.id.iv_same_server);
        mIvPraise = (ImageView) mHeadView.findViewById(R.id.iv_praise_icon);
        TextView tvCommentCount = (TextView) mHeadView.findViewById(R.id.tv_comment_count);
        mTvPraiseCount = (TextView) mHeadView.findViewById(R.id.tv_praise_count);
        TextView tvFloor = (TextView) mHeadView.findViewById(R.id.tv_floor);
        TextView tvTime = (TextView) mHeadView.findViewById(R.id.tv_time);
        TextView tvComment = (TextView) mHeadView.findViewById(R.id.tv_comment);
        ViewGroup vgPraiseArea = (ViewGroup) mHeadView.findViewById(R.id.vg_praise_area);
        ViewGroup vgNameArea = (ViewGroup) mHeadView.findViewById(R.id.vg_name_area);

        mTvAnswerCount = (TextView) mHeadView.findViewById(R.id.tv_answer_count);

        GlideImageLoader.getInstance().displayRoundCorner(this, mComment.getAvatar(), ivAvatar, R.drawable.avatar_default_round_corner, true);
        tvName.setText(mComment.getConstraintFromNickName());
        // The same-server badge is hidden on the current user's own comment.
        if (StringUtil.equalsIgnoreCase(curUserId, mComment.getFromUrs())) {
            ivSameServer.setVisibility(View.GONE);
        } else {
            ivSameServer.setVisibility(mComment.isSameServer() ? View.VISIBLE : View.GONE);
        }

        if (StringUtil.equalsIgnoreCase(articleUrs, mComment.getFromUrs())) {
            ivMaster.setVisibility(View.VISIBLE);
        } else {
            ivMaster.setVisibility(View.GONE);
        }

        UIUtil.setGenderImageView(ivSex, mComment.getGender());
        tvCommentCount.setText(mComment.getAnswerCount() + "");
        mTvPraiseCount.setText(mComment.getVoteCount() + "");
        tvFloor.setText("#" + mComment.getFloorNumber());
        tvTime.setText(TimeUtils.formatTimeFromCurrent(mComment.getPublishTime()));
        // A shielded comment shows a fixed notice in hint color instead of its content.
        if (mComment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
            tvComment.setText(getString(R.string.comment_already_shielded));
            tvComment.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
        } else {
            tvComment.setText(mComment.getContent());
            tvComment.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
        }

        if (mComment.isPraised()) {
            mIvPraise.setImageResource(R.drawable.icon_comment_praised_yes);
        } else {
            mIvPraise.setImageResource(R.drawable.icon_comment_praised_no);
        }

        vgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetAndShowPersonPageByUrsAsyncTask(AnswerActivity.this, mComment.getFromUrs()).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        vgNameArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetAndShowPersonPageByUrsAsyncTask(AnswerActivity.this, mComment.getFromUrs()).executeOnExecutor(SystemContext.getInstance().getExecutor());
            }
        });

        vgPraiseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise works only once; a tap on an already praised comment does nothing, and a
                // shielded comment cannot be praised.
                if (!mComment.isPraised()) {
                    if (mComment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
                        ToastUtil.showToast(getString(R.string.comment_cannot_praise), Gravity.CENTER, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        new VoteCommentAsyncTask(AnswerActivity.this, mComment.getId(), new VoteCommentAsyncTask.VoteListener() {
                            @Override
                            public void onVoteSuccess(long commentId) {
                                // The count and icon are updated locally after the server accepts
                                // the vote, without fetching the comment again.
                                mComment.setPraised(true);
                                mComment.setVoteCount(mComment.getVoteCount() + 1);
                                mTvPraiseCount.setText(mComment.getVoteCount() + "");
                                mIvPraise.setImageResource(R.drawable.icon_comment_praised_yes);
                            }
                        }).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                }
            }
        });
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard(null);
            }
        });
        refreshAnswerCountAndPriseStatus();
        mListView.addHeaderView(mHeadView);
    }

    /**
     * Pushes the answer count (both the formatted label and the plain number) and the praise state
     * from mComment into the head view; called after any change to those fields or to mComment
     * itself.
     */
    private void refreshAnswerCountAndPriseStatus() {

        mTvAnswerCount.setText(String.format(getString(R.string.comment_tips_answer_count), mComment.getAnswerCount()));
        ((TextView) mHeadView.findViewById(R.id.tv_comment_count)).setText(mComment.getAnswerCount() + "");
        mTvPraiseCount.setText(mComment.getVoteCount() + "");
        if (mComment.isPraised()) {
            mIvPraise.setImageResource(R.drawable.icon_comment_praised_yes);
        } else {
            mIvPraise.setImageResource(R.drawable.icon_comment_praised_no);
        }

    }

    /**
     * Saves the draft, collapses the box to one line, clears the reply target and brings back the
     * tap-to-type cover.
     */
    private void hideKeyboard() {
        mLastInput = mEtComment.getText().toString();
        // Collapses the edit box to its one-line height while it is not in use.
        mEtComment.setMaxHeight(UIUtil.getDimenPixel(R.dimen.comment_edit_one_line_height));
        mEtComment.setSelection(0);
        mEtComment.setHint(R.string.comment_tips_say_somthing);
        UIUtil.hideKeyboard(AnswerActivity.this, mEtComment);
        mCurrentCommentAnswer = null;
        mIvCommentCover.setVisibility(View.VISIBLE);
        mVgController.setVisibility(View.GONE);
        mIvKeyboadMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the input to answer answerComment, or the main comment when it is null; shielded
     * targets are refused with a toast.
     */
    private void showKeyboard(final AnswerComment answerComment) {
        if (answerComment == null && mComment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
            ToastUtil.showToast(getString(R.string.comment_cannot_comment_tips), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        } else if (answerComment != null && answerComment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
            ToastUtil.showToast(getString(R.string.comment_cannot_comment_tips), Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        // The UI only changes after the role check reports a main role, so until then the previous
        // reply target stays in place.
        new CheckRoleForCommentAsyncTask(AnswerActivity.this, new CheckRoleForCommentAsyncTask.MainRoleCheckListener() {
            @Override
            public void onGetMainRole(RoleInfo info) {
                mEtComment.requestFocus();
                mCurrentCommentAnswer = answerComment;
                if (answerComment == null) {
                    mEtComment.setHint(getString(R.string.comment_tips_no_violence));
                } else {
                    mEtComment.setHint("@" + answerComment.getConstraintFromNickName());
                }
                mEtComment.setMaxHeight(UIUtil.getDimenPixel(R.dimen.comment_edit_max_height));
                UIUtil.showKeyboard(AnswerActivity.this, mEtComment);

                // Restores the saved draft and puts the cursor at its end.
                mEtComment.setText(mLastInput);
                mEtComment.setSelection(mLastInput.length());
                mIvCommentCover.setVisibility(View.INVISIBLE);
                mVgController.setVisibility(View.VISIBLE);
                mIvKeyboadMask.setVisibility(View.VISIBLE);
            }
        }).executeOnExecutor(SystemContext.getInstance().getExecutor());
    }

    /**
     * Needs mCurrentHandleAnswer to be set, which mOnAreaClick does just before calling this.
     */
    private void showFunctionArea() {
        mVgFunctionArea.setVisibility(View.VISIBLE);
        mIvMask.setVisibility(View.VISIBLE);
        mIvMask.setClickable(true);

        // Delete shows for the article owner or the answer's author only; the main comment's
        // author alone does not get it.
        if (mIsMaster || StringUtil.equalsIgnoreCase(mSelfUserId, mCurrentHandleAnswer.getFromUrs())) {
            mVgFuncDelete.setVisibility(View.VISIBLE);
        } else {
            mVgFuncDelete.setVisibility(View.GONE);
        }
        if (mCurrentHandleAnswer.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
            mVgFuncTip.setVisibility(View.GONE);
        } else {
            mVgFuncTip.setVisibility(View.VISIBLE);
        }

        // Slides the panel up from one panel height below its place while the mask fades in to 35%
        // opacity; fillAfter keeps both end states.
        Animation animation = new TranslateAnimation(0, 0, mVgFunctionArea.getHeight(), 0);
        animation.setDuration(300);
        animation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.35f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);

        mVgFunctionArea.startAnimation(animation);
        mIvMask.startAnimation(alphaAnimation);

    }

    private void hideFunctionArea() {

        // fillAfter is false here, so the panel is made invisible in onAnimationEnd rather than
        // held at the slid-out position.
        Animation animation = new TranslateAnimation(0, 0, 0, mVgFunctionArea.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The mask stops taking clicks only after the animation ends, so taps during the
                // slide still reach mOnFuncClick.
                mVgFunctionArea.setVisibility(View.INVISIBLE);
                mIvMask.setVisibility(View.INVISIBLE);
                mIvMask.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.35f, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);

        mVgFunctionArea.startAnimation(animation);
        mIvMask.startAnimation(alphaAnimation);

    }

    private class AnswerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Besides the count, this shows the empty view when there are no answers, except after
            // the comment was deleted or closed.
            int count = mAnswerList.size();
            if (count == 0 && !AnswerActivity.this.mIsDeleteComment) {
                mVgNothing.setVisibility(View.VISIBLE);
            } else {
                mVgNothing.setVisibility(View.INVISIBLE);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows read their data straight from mAnswerList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag; new rows are inflated and
            // tagged once.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(AnswerActivity.this).inflate(R.layout.view_comment_answer_detail_item, parent, false);
                holder = initViewHolder(convertView);
                convertView.setTag(holder);
            }
            // The holder is pointed at the answer for this position on every bind, so listeners on
            // recycled rows act on the current answer.
            holder.answerComment = mAnswerList.get(position);
            refreshHolder(holder);
            return convertView;
        }

        private ViewHolder initViewHolder(View rootView) {
            ViewHolder holder = new ViewHolder();
            holder.rootView = rootView;
            holder.vgAvatar = (ViewGroup) rootView.findViewById(R.id.vg_avatar);
            holder.ivSex = (ImageView) rootView.findViewById(R.id.iv_sex);
            holder.ivMaster = (ImageView) rootView.findViewById(R.id.iv_flag_master);
            holder.ivAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            holder.vgName = (ViewGroup) rootView.findViewById(R.id.vg_answer_name_area);
            holder.ivSameServer = (ImageView) rootView.findViewById(R.id.iv_same_server);
            holder.tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            holder.tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
            holder.vgMore = (ViewGroup) rootView.findViewById(R.id.vg_more);

            // The body text gets a touch listener so that only the @name span reacts to taps and
            // the rest of the row still gets item clicks.
            holder.tvComment.setOnTouchListener(mOnTouchListener);

            // The holder is set as the tag of each clickable area, so the shared mOnAreaClick can
            // find the row's answer.
            holder.vgAvatar.setTag(holder);
            holder.vgMore.setTag(holder);
            holder.vgName.setTag(holder);

            holder.vgAvatar.setOnClickListener(mOnAreaClick);
            holder.vgMore.setOnClickListener(mOnAreaClick);
            holder.vgName.setOnClickListener(mOnAreaClick);
            return holder;
        }

        private void refreshHolder(ViewHolder holder) {
            UserInfo userInfo = LoginInfo.getInstance().getUserInfo();
            String curUserId = null;
            if (userInfo != null) {
                curUserId = userInfo.getUserId();
            }
            // mHighLightAnswerId defaults to -1, so no row is highlighted unless the intent names
            // an answer.
            if (holder.answerComment.getId() == mHighLightAnswerId) {
                holder.rootView.setBackgroundResource(R.drawable.answer_hightlight_click_background);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.common_white_click_background);
            }

            GlideImageLoader.getInstance().displayRoundCorner(AnswerActivity.this, holder.answerComment.getAvatar(), holder.ivAvatar, R.drawable.avatar_default_round_corner, true);
            holder.tvName.setText(holder.answerComment.getConstraintFromNickName());
            if (StringUtil.equalsIgnoreCase(curUserId, holder.answerComment.getFromUrs())) {
                holder.ivSameServer.setVisibility(View.GONE);
            } else {
                holder.ivSameServer.setVisibility(holder.answerComment.isSameServer() ? View.VISIBLE : View.GONE);
            }

            if (StringUtil.equalsIgnoreCase(articleUrs, holder.answerComment.getFromUrs())) {
                holder.ivMaster.setVisibility(View.VISIBLE);
            } else {
                holder.ivMaster.setVisibility(View.GONE);
            }

            UIUtil.setGenderImageView(holder.ivSex, holder.answerComment.getGender());
            holder.tvTime.setText(TimeUtils.formatTimeFromCurrent(holder.answerComment.getPublishTime()));

            if (holder.answerComment.getStatus() == CommentType.STATUS_UNLAWFULDONE) {
                holder.tvComment.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
                // A negative answer id means a direct answer to the main comment; anything else is
                // a reply to another answer and gets a "reply @name" prefix.
                if (holder.answerComment.getAnswerId() < 0) {
                    holder.tvComment.setText(getString(R.string.comment_already_shielded));
                } else {
                    String anotherName = "@" + holder.answerComment.getConstraintToNickName() + "：";
                    String before = "回复";
                    String answerContent = before + anotherName + getString(R.string.comment_already_shielded);
                    SpannableStringBuilder spb = new SpannableStringBuilder(answerContent);
                    // Colors the prefix word and the name differently; with a 2-character prefix
                    // and the name "@ab：" (4 characters) the spans cover [0,2) and [2,6).
                    spb.setSpan(new ForegroundColorSpan(AnswerActivity.this.getResources().getColor(R.color.event_notify_tips_text_color))
                            , 0
                            , before.length()
                            , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spb.setSpan(new ForegroundColorSpan(AnswerActivity.this.getResources().getColor(R.color.click_login_text_color))
                            , before.length()
                            , before.length() + anotherName.length()
                            , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvComment.setText(spb);
                }
            } else if (holder.answerComment.getAnswerId() < 0) {
                holder.tvComment.setText(holder.answerComment.getContent());
                holder.tvComment.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
            } else {
                holder.tvComment.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
                String anotherName = "@" + holder.answerComment.getConstraintToNickName();
                String answerContent = String.format("回复%s：%s", anotherName, holder.answerComment.getContent());
                SpannableStringBuilder spb = new SpannableStringBuilder(answerContent);
                // The name is found by indexOf in the formatted text; with the name "@ab" and the
                // text "回复@ab：hi" the clickable span covers [2,5).
                int startIndex = answerContent.indexOf(anotherName);
                int endIndex = startIndex + anotherName.length();
                spb.setSpan(new CommentClickableSpan(AnswerActivity.this),
                        startIndex,
                        endIndex,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The target user's urs is stored as the text view's tag.
                holder.tvComment.setTag(holder.answerComment.getToUrs());
                holder.tvComment.setText(spb);

            }
            // A focusable child would take focus away from the row and block ListView item clicks.
            holder.tvComment.setFocusable(false);
        }


        View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The text is wrapped as a Spannable so its ClickableSpans can be looked up by
                // character offset.
                CharSequence text = ((TextView) v).getText();
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                TextView widget = (TextView) v;
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    // Turns the touch point into view text coordinates by taking off padding and
                    // adding scroll, then finds the line and character offset under it.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
                    // Down on a span returns true so the matching up arrives here, and only the up
                    // fires the first span; touches outside spans return false and go on to the
                    // row.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        return true;
                    }
                }
                return false;
            }
        };

        View.OnClickListener mOnAreaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (v.getId() == R.id.vg_avatar
                        || v.getId() == R.id.vg_answer_name_area) {
                    new GetAndShowPersonPageByUrsAsyncTask(AnswerActivity.this, holder.answerComment.getFromUrs()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                } else if (v.getId() == R.id.vg_more) {
                    // Saves the tapped row's answer before opening the panel, since
                    // showFunctionArea and the panel actions read it.
                    mCurrentHandleAnswer = holder.answerComment;
                    showFunctionArea();
                }
            }
        };
    }

    /**
     * Loads one page of answers plus the latest copy of the main comment; mIsPullDown selects the
     * earlier block or the next block.
     */
    private class GetAnswerAsyncTask extends AsyncTask<Void, Void, TwoTuple<Comment, List<AnswerComment>>> {

        boolean mIsPullDown;

        GetAnswerAsyncTask(boolean isPullDown) {
            mIsPullDown = isPullDown;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected TwoTuple<Comment, List<AnswerComment>> doInBackground(Void... voids) {
            TwoTuple<Comment, List<AnswerComment>> twoTuple = null;
            if (mIsPullDown) {
                // With no answers hidden before the window, a pull-down reloads the first page and
                // replaces the list.
                if (mFirstOffset == 0) {
                    twoTuple = CommentService.getInstance().getAnswerList(mComment.getId(), LIMIT, 0);
                } else {
                    // Loads up to one page just before the window: mFirstOffset 45 gives limit 20
                    // and offset 25; mFirstOffset 12 gives limit 12 and offset 0.
                    int limit = mFirstOffset <= LIMIT ? mFirstOffset : LIMIT;
                    int offset = mFirstOffset - limit;
                    twoTuple = CommentService.getInstance().getAnswerList(mComment.getId(), limit, offset);
                }
            } else {
                // The next page starts after everything loaded so far: 30 loaded with mFirstOffset
                // 25 asks from offset 55.
                twoTuple = CommentService.getInstance().getAnswerList(mComment.getId(), LIMIT, mAnswerList.size() + mFirstOffset);
            }
            return twoTuple;
        }

        @Override
        protected void onPostExecute(TwoTuple<Comment, List<AnswerComment>> result) {
            // Ends the pull animation first so it stops even when the request failed.
            mPullListView.onRefreshComplete();
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
                return;
            } else {
                // The server's comment replaces the local one; mAnswerList still holds the earlier
                // list object, and finish writes it back into this new comment.
                mComment = result.first;
                // A closed comment hides the head, the input bar and every action button, clears
                // the list and sets the delete flag so getCount keeps the empty view hidden.
                if (mComment.getStatus() == CommentType.STATUS_CLOSE) {
                    ToastUtil.showToast(getString(R.string.comment_cannot_locate_answer_no_comment), Gravity.CENTER, Toast.LENGTH_SHORT);
                    mIsDeleteComment = true;
                    mListView.removeHeaderView(mHeadView);
                    mVgBottom.setVisibility(View.INVISIBLE);
                    mVgNothing.setVisibility(View.INVISIBLE);
                    hideActionButton(0);
                    hideActionButton(1);
                    hideActionButton(2);
                    mAnswerList.clear();
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                if (mIsPullDown) {
                    // Counts and praise state are only refreshed from the new comment on
                    // pull-down.
                    refreshAnswerCountAndPriseStatus();
                    if (mFirstOffset == 0) {
                        mAnswerList.clear();
                        mAnswerList.addAll(result.second);
                        // Only a full reload from the top can decide that everything is loaded; a
                        // short page means no more pages.
                        mIsLoadAll = result.second.size() < LIMIT ? true : false;
                    } else {
                        // Prepending lowers the hidden count: 25 before and 20 received leaves 5.
                        mFirstOffset -= result.second.size();
                        mAnswerList.addAll(0, result.second);
                    }
                } else {
                    // An empty next page marks the thread as fully loaded and says so to the user.
                    if (result.second.size() == 0) {
                        mIsLoadAll = true;
                        ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_LONG);
                    } else {
                        mIsLoadAll = result.second.size() < LIMIT ? true : false;
                        mAnswerList.addAll(result.second);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        }


    }


    /**
     * Row views cached per recycled list item; answerComment is reassigned on each getView.
     */
    class ViewHolder {
        View rootView;
        ViewGroup vgAvatar;
        ImageView ivAvatar;
        ImageView ivSex;
        ImageView ivMaster;
        TextView tvName;
        ViewGroup vgName;
        ImageView ivSameServer;
        TextView tvTime;
        TextView tvComment;
        ViewGroup vgMore;
        AnswerComment answerComment;
    }

    /**
     * Deletes either the main comment or one answer, chosen by mType, showing a progress dialog
     * during the request.
     */
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Void, HttpResult> {
        ProgressDialog mProgressDialog;

        int mType;
        long mId;

        DeleteCommentAsyncTask(int type, long id) {
            mType = type;
            mId = id;

        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = DialogUtils.showProgressDialog(AnswerActivity.this, "", "正在删除...");
        }

        @Override
        protected HttpResult doInBackground(Void... voids) {
            return CommentService.getInstance().delete(mType, mId);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // The progress dialog is closed before any result check, so it goes away on failure
            // too.
            DialogUtils.dismissDialog(mProgressDialog);
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError();
            } else if (result.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast("删除失败，请稍后再试！", Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                // If the activity is already finishing when the result arrives, the success path
                // is skipped.
                if (ContextUtils.isFinishing(AnswerActivity.this)) {
                    return;
                }
                ToastUtil.showToast("删除成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
                if (mType == CommentType.COMMENT_TYPE_COMMENT) {
                    // Deleting the main comment sets the flag and closes, and finish reports the
                    // deletion to listeners.
                    mIsDeleteComment = true;
                    finish();
                } else {
                    // The local answer count is lowered and the answer removed without reloading
                    // the page from the server.
                    mComment.setAnswerCount(mComment.getAnswerCount() - 1);
                    refreshAnswerCountAndPriseStatus();
                    deleteAnswerComment(mId);
                    mAdapter.notifyDataSetChanged();
                    // When the last answer is gone, the head view is removed and added again on a
                    // later pass of the main message loop.
                    if (mAnswerList.size() == 0) {
                        LogUtil.d("tysitedebug", "answerList size:" + mAnswerList.size());
                        mListView.removeHeaderView(mHeadView);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.addHeaderView(mHeadView);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Removes only the first answer with the given id; if none matches, the list stays
         * unchanged.
         */
        private void deleteAnswerComment(long id) {
            for (int i = 0; i < mAnswerList.size(); i++) {
                if (mAnswerList.get(i).getId() == id) {
                    mAnswerList.remove(i);
                    break;
                }
            }
        }


    }


}
