/*
 * Shows one role's message board as a paged, pull-to-refresh list, and lets the viewer post,
 * reply, delete and, on their own board, switch to friends-only posting. The intent supplies the
 * owner, the first page and its server offset. AsyncTasks call LeaveMsgService off the UI thread;
 * their onPostExecute updates the shared state mListMsg, mFirstOffset and mTotalCount, then the
 * caches, title and adapter. mFirstOffset is the server offset of the first loaded item, so
 * pulling down fills the gap above it and pulling up appends after the last item. Deletions
 * reported through the LeaveMsgInfo delete listener, registered in onCreate and removed in
 * onDestroy, also adjust the list and count.
 */
package com.netease.pangu.tysite.userinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.SystemEnvirment;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.CheckRoleForCommentAsyncTask;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgCollection;
import com.netease.pangu.tysite.userinfo.model.LeaveMsgInfo;
import com.netease.pangu.tysite.userinfo.service.LeaveMsgService;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask;
import com.netease.pangu.tysite.utils.ACache;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LeaveMsgNameClickableSpan;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements DeleteListener so onDelete can keep the list and the title count in step with
 * deletions reported by LeaveMsgInfo.
 */
public class LeaveMessageBoardActivity extends ActionBarActivity implements LeaveMsgInfo.DeleteListener {
	public static final String TAG_OWNER_ROLEINFO = "tag_role_info";// 留言板主人
	public static final String TAG_PLAYER_INFO = "tag_player_info";//主人的用户信息
	public static final String TAG_FIRST_OFFSET = "tag_first_offset";// 第一次进入时需要提供偏移量
	/**
	 * Index into the passed message list of the item to highlight and scroll to; a missing extra
	 * reads as -1, meaning none.
	 */
	public static final String TAG_INNER_OFFSET = "tag_inner_offset";
	public static final String TAG_TOTAL_COUNT = "tag_total_count";// 一共有多少留言
	public static final String TAG_CURRENT_CONFIG = "tag_current_config";// 当前主人留言板的设置信息
	public static final String TAG_IS_FROM_LOCATE = "tag_is_from_locate";// 是否是从@content而来
	public static final String TAG_LIST_MESSAGE = "tag_list_message";// 进入首页的留言数据
	
	/**
	 * Each cache key is one of these prefixes followed by the owner's gbId, so every board keeps
	 * its own list, count and config.
	 */
	public static final String LEAVE_MSG_BOARD_CACHE_PREFIX = "leave_msg_board_cache_prefix_";// 缓存留言板
	public static final String LEAVE_MSG_BOARD_COUNT_CACHE_PREFIX = "leave_msg_board_board_cache_prefix_";// 缓存留言总数
	public static final String LEAVE_MSG_BOARD_CONFIG_PREFIX = "leave_msg_board_config_prefix_";// 缓存留言板设置
	
	private static final String SAVE_MAIN_ROLE_INFO = "save_main_role_info";
	/**
	 * Preference flag for the long-press guide; it reads as true until the guide is tapped, after
	 * which the guide stays hidden.
	 */
	private static final String PREFERENCE_LEAVEMSG_BOARD_LONGCLICK_TIPS = "leavemsg_board_longclick_tips";
	
	private static final String LEAVE_MSG_TIPS_TAG = "add_leave_msg_need_tips";
	/**
	 * Page size for every fetch, and also the cap on how far one pull-down reaches above the
	 * loaded window.
	 */
	private static final int LIMIT = 20;
	/**
	 * Maximum comment length, enforced by an InputFilter on the edit box and shown in the n/50
	 * counter.
	 */
	private static final int MAX_COMMENT_COUNT = 50;
	
	@BindView(R.id.iv_comment_cover) ImageView mIvCommentCover;
	@BindView(R.id.iv_cover) ImageView mIvCover;
	@BindView(R.id.iv_keyboard_mask) ImageView mIvKeyboardMask;
	@BindView(R.id.et_comment) EditText mEtComment;
	@BindView(R.id.switch_only_friend) Switch mSwitchOnlyFriend;
	@BindView(R.id.vg_setting_back) RelativeLayout mVgSettingBack;
	@BindView(R.id.tv_text_count) TextView mTvTextCount;
    @BindView(R.id.iv_send) ImageView mIvSend;
    @BindView(R.id.prlv_listview) PullToRefreshListView mPullListView;
    @BindView(R.id.vg_bottom) RelativeLayout mVgBottom;
    @BindView(R.id.vg_controller) RelativeLayout mVgController;
    @BindView(R.id.tv_cancel) TextView mTvCancel;
    @BindView(R.id.vg_nothing) ViewGroup mVgNothing;
    @BindView(R.id.view_load_fail) LinearLayout mViewLoadFail;
    @BindView(R.id.view_loading) LinearLayout mViewLoading;
    @BindView(R.id.vg_guide) ViewGroup mVgGuide;
    @BindView(R.id.tv_new_msg) TextView mTvNewMsg;
    @BindView(R.id.vg_new_msg) ViewGroup mVgNewMsg;
    
    /**
     * Viewer's role, saved in onSaveInstanceState and restored from there after recreation.
     */
    RoleInfo mMainRoleInfo;

	/**
	 * Total messages on the board, shown in the title and returned to the caller from finish().
	 */
	int mTotalCount;
    List<LeaveMsgInfo> mListMsg = new ArrayList<>();
    /**
     * Server offset of mListMsg's first item; 0 means the list starts at the newest message.
     */
    int mFirstOffset;
    int mInnerOffset;
    RoleInfo mOwnerRoleInfo;
    UserInfo mUserInfo;
    /**
     * 0 accepts messages from everyone; any other value means friends only, matching the checked
     * switch.
     */
    int mLeaveMsgConfig;
    ACache mCache;
    SharedPreferences mPreference;
    boolean mIsFriend = true; // 最近一次请求返回的消息。表明自己对主人来说是不是好友
    /**
     * DB id of the message to highlight, taken from the item at mInnerOffset; getView compares
     * each row's id against it.
     */
    long mHighLightMsgDBId;
    boolean mIsFromLocate; // 是否是从@content界面而来
    /**
     * Message being replied to while the editor is open; null means a new top-level message.
     */
    LeaveMsgInfo mCurrentLeaveMsg;
    ListView mListView;
    LeaveMsgAdapter mAdapter;
    AnimatorSet mAnimation;
    /**
     * Draft text kept across hiding and reopening the editor so closing the input does not lose
     * it.
     */
    String mLastInput = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_msg_board);
        // Binding must happen before initView, which uses the bound views and may call finish(),
        // which uses mEtComment.
        ButterKnife.bind(this);
        initView(savedInstanceState);
        // Registers for onDelete; the matching removal is in onDestroy.
        LeaveMsgInfo.addDeleteListener(this);
    }
    
    @Override
    protected void onDestroy() {
    	LeaveMsgInfo.removeDeleteListener(this);
    	super.onDestroy();
    }
    
    @Override
    protected boolean onFlingFinish() {
    	// A completed fling-back closes the board through finish(), so the count is still returned
    	// to the caller.
    	finish();
    	return true;
    }
    
    /**
     * True when the viewer's role is the board owner; only the owner gets the settings action.
     */
    private boolean isSelf() {
    	return StringUtil.equals(mMainRoleInfo.getGbId(), mOwnerRoleInfo.getGbId());
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Only the main role is saved; the other state is read again from the launching intent on
    	// recreation.
    	outState.putSerializable(SAVE_MAIN_ROLE_INFO, mMainRoleInfo);
    	super.onSaveInstanceState(outState);
    }

    private void initView(Bundle savedInstanceState) {
    	mPreference = SystemContext.getInstance().getSettingPreferences();
    	mCache = SystemContext.getInstance().getCommonCache();
    	
    	if (savedInstanceState != null) {
    		mMainRoleInfo = (RoleInfo) savedInstanceState.getSerializable(SAVE_MAIN_ROLE_INFO);
    	} else {
    		mMainRoleInfo = SystemEnvirment.getCurrentMainRole();
    	}
    	
    	// Without a viewer role nothing else can be set up, so the screen closes before reading
    	// the intent.
    	if (mMainRoleInfo == null) {
    		finish();
    		return;
    	}
    	
        mOwnerRoleInfo = (RoleInfo) getIntent().getSerializableExtra(TAG_OWNER_ROLEINFO);
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(TAG_PLAYER_INFO);
        mFirstOffset = getIntent().getIntExtra(TAG_FIRST_OFFSET, 0);
        mInnerOffset = getIntent().getIntExtra(TAG_INNER_OFFSET, -1);
        mTotalCount = getIntent().getIntExtra(TAG_TOTAL_COUNT, 0);
        mLeaveMsgConfig = getIntent().getIntExtra(TAG_CURRENT_CONFIG, 0);
        mIsFromLocate = getIntent().getBooleanExtra(TAG_IS_FROM_LOCATE, false);
        // The passed first page becomes the working list; a later full load clears and refills
        // this same list object.
        mListMsg = (List<LeaveMsgInfo>) getIntent().getSerializableExtra(TAG_LIST_MESSAGE);
        
        setActionBarTitleTextSize(16);
        if (isSelf()) {
            initActionBar(String.format(getString(R.string.leavemsg_title), mUserInfo.getNickname(), mTotalCount),
                    new int[]{R.string.main_section_settings}, new int[]{R.drawable.setting_role});        	
        } else {
            initActionBar(String.format(getString(R.string.leavemsg_title), mUserInfo.getNickname(), mTotalCount), new int[0], new int[0]);
        }
        
        // LengthFilter stops input at 50 characters, so the counter cannot go past its maximum.
        mEtComment.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_COMMENT_COUNT)});
        mEtComment.addTextChangedListener(mEtTextWatcher);
        mTvTextCount.setText("0/"+MAX_COMMENT_COUNT);
        
        // 初始化下拉刷新
        mListView = mPullListView.getRefreshableView();
        // BOTH enables pull-down, handled by GetMsgAsyncTask for items above mFirstOffset, and
        // pull-up, handled by GetMoreMsgAsyncTask for the next page.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
    	mPullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
    	mPullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据");
    	mPullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……");
        mPullListView.setOnRefreshListener(mOnPullRefresh);
        
        mAdapter = new LeaveMsgAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClick);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemLongClickListener(mOnItemLongClick);

        // Default true shows the guide; the flag is written false when the guide is tapped.
        if (!mPreference.getBoolean(PREFERENCE_LEAVEMSG_BOARD_LONGCLICK_TIPS, true )) {
            mVgGuide.setVisibility(View.GONE);
        }
        
        // mInnerOffset indexes the passed list, so it must be below its size; e.g. 3 highlights
        // and scrolls to the fourth item.
        if (mInnerOffset >= 0) {
            mHighLightMsgDBId = mListMsg.get(mInnerOffset).getMsgDbId();
            mListView.setSelection(mInnerOffset); // 强制滚动到那个位置
        }
        
        if (!mIsFromLocate) {// 如果是从@content而来，则不拉消息
            new GetMsgAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());            
        }
        
        // A locate entry without an index means the target message is gone, so the user is told
        // instead of seeing a highlight.
        if (mIsFromLocate && mInnerOffset < 0) {
            ToastUtil.showToast(getString(R.string.leavemsg_deleted), Gravity.CENTER, Toast.LENGTH_SHORT);
        }
    }
    
    private void showSettingView() {
    	mVgSettingBack.setVisibility(View.VISIBLE);
    	// The listener is detached while the switch is synced to mLeaveMsgConfig so this
    	// programmatic change does not send a SetLeaveMsgAsyncTask.
    	mSwitchOnlyFriend.setOnCheckedChangeListener(null);
    	if (mLeaveMsgConfig == 0) { // 可以接受全部留言
    		mSwitchOnlyFriend.setChecked(false);
    	} else {
    		mSwitchOnlyFriend.setChecked(true);
    	}
    	mSwitchOnlyFriend.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
    
    private void hideSettingView() {
    	mVgSettingBack.setVisibility(View.INVISIBLE);
    }
    
    private boolean isSettingViewShowing() {
    	return mVgSettingBack.getVisibility()==View.VISIBLE;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Cancelling the banner animation also ends it, which hides the banner through
    	// mAnimationListener.
    	dismissNewMsgAnimation();
    }

    @Override
    protected void onActionBarActionFirstClick() {
    	super.onActionBarActionFirstClick();
    	// The settings action toggles the panel; tapping the cover behind it also hides it.
    	if (isSettingViewShowing()) {
    		hideSettingView();
    	} else {
        	showSettingView();
    	}
    }
    
    void putCacheCount(int count) {
    	mCache.put(LEAVE_MSG_BOARD_COUNT_CACHE_PREFIX+mOwnerRoleInfo.getGbId(), count);
    }
    
    void putCacheList(List<LeaveMsgInfo> list) {
    	// The list must be an ArrayList at runtime, or this cast throws.
    	mCache.put(LEAVE_MSG_BOARD_CACHE_PREFIX+mOwnerRoleInfo.getGbId(), (ArrayList<LeaveMsgInfo>) list);
    }
    
    void putCacheConfig(int config) {
    	mCache.put(LEAVE_MSG_BOARD_CONFIG_PREFIX+mOwnerRoleInfo.getGbId(), config);
    }
    
    @Override
    public void finish() {
    	// Runs on each exit, including the early return in initView and a fling, so the result
    	// carries the latest mTotalCount, or 0 when none was passed.
    	hideKeyboard();
    	Intent i = new Intent();
    	i.putExtra("leave_msg_count_tag", mTotalCount);
    	setResult(RESULT_OK, i);
    	super.finish();
    }
    
    @OnClick({R.id.tv_cancel, R.id.iv_send, R.id.iv_comment_cover, R.id.vg_guide, R.id.iv_cover,
    		  R.id.pull_to_refresh_load_footer, R.id.iv_keyboard_mask})
    public void onClick(View view) {
    	switch (view.getId()) {
	    	case R.id.tv_cancel:
	    	case R.id.iv_keyboard_mask:
			    hideKeyboard();
			    break;
	    	case R.id.iv_send:
			    // The merged text is what gets checked and sent; a blank result is refused with a
			    // toast.
			    String content = StringUtil.mergeEmptyChar(mEtComment.getText().toString());
			    if (StringUtil.isBlank(content)) {
			        ToastUtil.showToast(getString(R.string.comment_send_cannot_nothing), Gravity.CENTER, Toast.LENGTH_SHORT);
			        return;
			    }
			    // mCurrentLeaveMsg is non-null only while replying, so it decides between a reply
			    // and a new message.
			    new AddMsgAsyncTask(content, mCurrentLeaveMsg).executeOnExecutor(SystemContext.getInstance().getExecutor()) ;
			    break;
	    	case R.id.iv_comment_cover:// 表面的输入框
			    showKeyboard(null);
			    break;
	    	case R.id.vg_guide:
			    mVgGuide.setVisibility(View.GONE);
			    mPreference.edit().putBoolean(PREFERENCE_LEAVEMSG_BOARD_LONGCLICK_TIPS, false).apply();
			    break;
	    	case R.id.iv_cover:
			    hideSettingView();
			    break;
	    	case R.id.pull_to_refresh_load_footer:// 点击重新加载
			    // Tapping the footer retries a full first-page load, the same load as on entry.
			    new GetMsgAsyncTask(false).executeOnExecutor(SystemContext.getInstance().getExecutor());
			    break;
			default:
			    break;
    	}
    }
    
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked maps to config 1 (friends only) and unchecked to 0; the change is kept only
			// if the server accepts it.
			new SetLeaveMsgAsyncTask(isChecked ? 1 : 0).executeOnExecutor(SystemContext.getInstance().getExecutor());
		}
	};
	
	private void showKeyboard(LeaveMsgInfo lm) {
	    // A friends-only board refuses input from a non-friend, using mIsFriend from the last
	    // successful fetch.
	    if (!mIsFriend && mLeaveMsgConfig != 0) {
	        ToastUtil.showToast(getString(R.string.leavemsg_only_friend_msg), Gravity.CENTER, Toast.LENGTH_SHORT);
	        return;
	    }
	    // The editor is set up only when the check reports a main role through onGetMainRole.
	    new CheckRoleForCommentAsyncTask(LeaveMessageBoardActivity.this, new CheckRoleForCommentAsyncTask.MainRoleCheckListener() {
		    @Override
		    public void onGetMainRole(RoleInfo roleInfo) {
		        mEtComment.requestFocus();
		        // The reply target is set inside the callback, so a check that never calls back
		        // leaves the previous target untouched.
		        mCurrentLeaveMsg = lm;
		        if (lm == null) {
		            mEtComment.setHint(R.string.leavemsg_comment_tips_show);
		        } else {
		            mEtComment.setHint("@"+lm.getGuestRoleName());
		        }
		        mEtComment.setMaxHeight(UIUtil.getDimenPixel(R.dimen.comment_edit_max_height));
		        UIUtil.showKeyboard(LeaveMessageBoardActivity.this, mEtComment);
		        // The saved draft is restored with the cursor at its end; the text must be set
		        // before setSelection(length) or the index would be out of range.
		        mEtComment.setText(mLastInput);
		        mEtComment.setSelection(mLastInput.length());
		        mIvCommentCover.setVisibility(View.INVISIBLE);
                mVgController.setVisibility(View.VISIBLE);
                mIvKeyboardMask.setVisibility(View.VISIBLE);
		    }
	    }).executeOnExecutor(SystemContext.getInstance().getExecutor());
	}

	private void hideKeyboard() {
	    // The draft is saved before the editor collapses, so reopening restores it.
	    mLastInput = mEtComment.getText().toString();
	    mEtComment.setMaxHeight(UIUtil.getDimenPixel(R.dimen.comment_edit_one_line_height));
	    mEtComment.setSelection(0);
	    mEtComment.setHint(R.string.leavemsg_comment_tips);
	    UIUtil.hideKeyboard(this, mEtComment);
	    // Clearing the reply target means the next open starts as a new message unless a row is
	    // tapped.
	    mCurrentLeaveMsg = null;
	    mIvCommentCover.setVisibility(View.VISIBLE);
	    mVgController.setVisibility(View.GONE);
        mIvKeyboardMask.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each of the three show methods sets all four views, so exactly one of loading, failure and
	 * list-with-input is visible.
	 */
	private void showViewLoading() {
		mViewLoading.setVisibility(View.VISIBLE);
    	mViewLoadFail.setVisibility(View.GONE);
    	mPullListView.setVisibility(View.GONE);
    	mVgBottom.setVisibility(View.GONE);
	}
	
	private void showViewLoadFail() {
		mViewLoading.setVisibility(View.GONE);
    	mViewLoadFail.setVisibility(View.VISIBLE);
    	mPullListView.setVisibility(View.GONE);
    	mVgBottom.setVisibility(View.GONE);
	}
	
	private void showViewLoadSuccess() {
		mViewLoading.setVisibility(View.GONE);
    	mViewLoadFail.setVisibility(View.GONE);
    	mPullListView.setVisibility(View.VISIBLE);
    	mVgBottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Replaces the list with the first page and overwrites total, config and all three caches.
	 * mFirstOffset is reset to 0.
	 */
	void handleRefreshAll(LeaveMsgCollection collection) {
		mTotalCount = collection.count;
		mLeaveMsgConfig = collection.smConfig;
		
		putCacheCount(collection.count);
		putCacheList(collection.listLeaveMsg);
		putCacheConfig(collection.smConfig);
		
		mListMsg.clear();
		mListMsg.addAll(collection.listLeaveMsg);
		mFirstOffset = 0;
		setActionBarTitle(String.format(getString(R.string.leavemsg_title), mUserInfo.getNickname(), mTotalCount));
		
		// The banner appears only on the viewer's own board, not after a locate entry, and only
		// when the server reports newCount > 0; e.g. 3 gives "3条新留言".
		if (!mIsFromLocate && StringUtil.equals(mOwnerRoleInfo.getGbId(), mMainRoleInfo.getGbId()) && collection.newCount > 0) {
			mTvNewMsg.setText(String.format("%s条新留言", collection.newCount));
			showNewMsgAnimation();
		}
		
		// On the own board the newest item, index 0, is recorded through TianyuConfig, the same
		// store the fetch tasks read postTime from; an empty board records opnuid "-1" and time
		// -1.
		if (StringUtil.equals(mOwnerRoleInfo.getGbId(), mMainRoleInfo.getGbId())) {
	    	String opnuid = "-1";
	    	long time = -1;
	    	if (mListMsg.size() > 0) {
	    		opnuid = mListMsg.get(0).getOpnuid();
	    		time = mListMsg.get(0).getTime();
	    	}
	    	TianyuConfig.setNewestMsgboard(mMainRoleInfo.getGbId(), opnuid, time);
	    }
	}
	
	/**
	 * onAnimationEnd also runs after cancel, so both a finished and a cancelled banner end up
	 * invisible.
	 */
	AnimatorListenerAdapter mAnimationListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			mVgNewMsg.setVisibility(View.INVISIBLE);
		}
	};
	
	private void showNewMsgAnimation() {
		// A running banner is not restarted, so repeated refreshes do not stack animations.
		if (mAnimation != null && mAnimation.isRunning()) return;
		mVgNewMsg.setVisibility(View.VISIBLE);
		// Offsets use the banner's current height: it slides down from just above its place over
		// 400 ms, holds 3000 ms, then slides back up over 400 ms, 3.8 s in all.
		ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(mVgNewMsg, "translationY", -mVgNewMsg.getHeight(), 0);
		slideInAnimator.setDuration(400);
		ObjectAnimator holdAnimator = ObjectAnimator.ofFloat(mVgNewMsg, "translationY", 0, 0);
		holdAnimator.setDuration(3000);
		ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(mVgNewMsg, "translationY", 0, -mVgNewMsg.getHeight());
		slideOutAnimator.setDuration(400);
		mAnimation = new AnimatorSet();
		// after() chains the three animators: hold starts when slide-in ends, and slide-out when
		// hold ends.
		mAnimation.play(holdAnimator).after(slideInAnimator);
		mAnimation.play(slideOutAnimator).after(holdAnimator);
		mAnimation.start();
		mAnimation.addListener(mAnimationListener);
	}
	
	private void dismissNewMsgAnimation() {
		// Cancelling and dropping the set lets the next showNewMsgAnimation build a fresh one.
		if (mAnimation != null) {
			mAnimation.cancel();
			mAnimation = null;
		}
	}
	
	/**
	 * Loads a page: the first page on entry or retry, or on pull-down the page just above the
	 * loaded window.
	 */
	private class GetMsgAsyncTask extends AsyncTask<Void, Void, LeaveMsgCollection> {
		boolean mIsPullRefresh;
		public GetMsgAsyncTask(boolean isPullRefresh) {
			mIsPullRefresh = isPullRefresh;
		}
		
		@Override
		protected void onPreExecute() {
			// Pull-down shows its own header, so only a non-pull load changes the screen: the
			// spinner when the list is empty, otherwise the existing list stays visible.
			if (!mIsPullRefresh) {
				if (mListMsg.size() == 0) {
					showViewLoading();
				} else {
					showViewLoadSuccess();
				}
			}
		}
		
		@Override
		protected LeaveMsgCollection doInBackground(Void... params) {
		    // postTime is the newest-message time recorded for this board and is sent with each
		    // fetch.
		    long postTime = TianyuConfig.getNewestMsgBoardTimeSeconds(mOwnerRoleInfo.getGbId());
			LeaveMsgCollection collection;
			if (!mIsPullRefresh) {				
			    collection = LeaveMsgService.getInstance().getLeaveMsgBoard(mOwnerRoleInfo.getGbId(),
                        mOwnerRoleInfo.getServer(), LIMIT, 0, postTime);
			} else {// 下拉刷新，向上拉取消息
			    // When the list already starts at the top, pull-down simply reloads the first
			    // page.
			    if (mFirstOffset == 0) {
			        collection = LeaveMsgService.getInstance().getLeaveMsgBoard(mOwnerRoleInfo.getGbId(), mOwnerRoleInfo.getServer(),
			                LIMIT, 0, postTime);
			    } else {
		            // The page just above mFirstOffset: 45 gives limit 20 and offset 25; 7 gives
		            // limit 7 and offset 0, so the offset never goes below zero.
		            int limit = mFirstOffset > LIMIT ? LIMIT : mFirstOffset;
		            int offset = mFirstOffset - limit;// 向上靠一个limit值
		            collection = LeaveMsgService.getInstance().getLeaveMsgBoard(mOwnerRoleInfo.getGbId(), mOwnerRoleInfo.getServer(),
		                    limit, offset, postTime);
			    }
			}
			
			return collection;
		}
		
		@Override
		protected void onPostExecute(LeaveMsgCollection result) {
			// Ends the pull header whatever the outcome.
			mPullListView.onRefreshComplete();
			if (result == null) {
				if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
				// The failure screen replaces the list only for a non-pull load with nothing to
				// show; otherwise the old list stays and only a toast appears.
				if (!mIsPullRefresh && mListMsg.size() == 0) {
					showViewLoadFail();
				}
			} else if (result.httpResult.resCode != Constants.RES_CODE_SUCC) {
			    ToastUtil.showToast(result.httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
			    if (!mIsPullRefresh && mListMsg.size() == 0) {
                    showViewLoadFail();
                }
			} else {
				// Each successful fetch refreshes the friend flag that showKeyboard checks.
				mIsFriend = result.isFriend;
				if (mIsPullRefresh) {
			        if (mFirstOffset == 0) {
	                    handleRefreshAll(result);
			        } else {
			            // Prepending moves the window start up by the page size, e.g. 45 - 20 =
			            // 25; total, caches and title are left as they were.
			            mFirstOffset = mFirstOffset - result.listLeaveMsg.size();
			            mListMsg.addAll(0, result.listLeaveMsg);
			        }
                } else {
                    // A non-pull load replaces the whole list and resets mFirstOffset to 0, even
                    // if the list came from a locate entry.
                    handleRefreshAll(result);
                }
				showViewLoadSuccess();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sends the friends-only setting; on failure the switch is flipped back so it matches
	 * mLeaveMsgConfig again.
	 */
	private class SetLeaveMsgAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		ProgressDialog mProgressDialog;
		int mConfig;
		
		public SetLeaveMsgAsyncTask(int config) {
			mConfig = config;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(LeaveMessageBoardActivity.this, "", "正在设置...");
		}
		
		@Override
		protected HttpResult doInBackground(Void... params) {
			return LeaveMsgService.getInstance().setLeaveMsgConfig(mOwnerRoleInfo.getGbId(), mConfig);
		}
		
		@Override
		protected void onPostExecute(HttpResult result) {
			DialogUtils.dismissDialog(mProgressDialog);
			// Only success updates the config and its cache; the switch already shows the new
			// value.
			if (result != null && result.resCode == Constants.RES_CODE_SUCC) {
                mLeaveMsgConfig = mConfig;
                putCacheConfig(mLeaveMsgConfig);
            } else {
                // Lost network takes priority over the server's code when choosing the toast.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else if (result != null) {
                    if (result.resCode == Constants.RES_CODE_GAME_SERVER_MAINTAIN) {
                         ToastUtil.showToast(getString(R.string.leavemsg_server_mataion_cannot_set), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else if (result.resCode == Constants.RES_CODE_GAME_ROLE_OWNER_DELETE) {
                         ToastUtil.showToast(getString(R.string.leavemsg_role_delete_cannot_set), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                         ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);                       
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                // The switch is flipped back with the listener detached so the revert does not
                // send another request.
                mSwitchOnlyFriend.setOnCheckedChangeListener(null);
                mSwitchOnlyFriend.setChecked(!mSwitchOnlyFriend.isChecked());
                mSwitchOnlyFriend.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }	
		}
	}
	
	/**
	 * Appends the next page after the loaded window, at server offset mFirstOffset + list size,
	 * e.g. 25 + 40 = 65.
	 */
	private class GetMoreMsgAsyncTask extends AsyncTask<Void, Void, LeaveMsgCollection> {
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected LeaveMsgCollection doInBackground(Void... params) {
		    long postTime = TianyuConfig.getNewestMsgBoardTimeSeconds(mOwnerRoleInfo.getGbId());
			return LeaveMsgService.getInstance().getLeaveMsgBoard(mOwnerRoleInfo.getGbId(),
					mOwnerRoleInfo.getServer(), LIMIT, mFirstOffset + mListMsg.size(), postTime);
		}
		
		@Override
		protected void onPostExecute(LeaveMsgCollection result) {
			// A finishing activity skips all UI work for a late result.
			if (ContextUtils.isFinishing(LeaveMessageBoardActivity.this)) return;
			mPullListView.onRefreshComplete();
			if (result == null) {
				if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                    ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(getString(R.string.system_lost_retry), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
			} else if (result.httpResult.resCode != Constants.RES_CODE_SUCC) {
                ToastUtil.showToast(result.httpResult.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
				mIsFriend = result.isFriend;
				// An empty page means the end was reached; nothing is appended and the user is
				// told.
				if (result.listLeaveMsg.size() == 0) {
					ToastUtil.showToast(getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_LONG);
				} else {
					mListMsg.addAll(result.listLeaveMsg);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	// 添加留言
	private class AddMsgAsyncTask extends AsyncTask<Void, String, TwoTuple<HttpResult, LeaveMsgInfo>> {
		ProgressDialog mProgressDialog;
		String mContent;
		LeaveMsgInfo mReplyMsgInfo;
		
		public AddMsgAsyncTask(String content, LeaveMsgInfo replyMsgInfo) {
			// 将半角空格替换为全角空格
			mContent = content.replace(" ", "　");
			mReplyMsgInfo = replyMsgInfo;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(LeaveMessageBoardActivity.this, "", "正在发表...");
		}
		
		@Override
		protected TwoTuple<HttpResult, LeaveMsgInfo> doInBackground(Void... params) {
			TwoTuple<HttpResult, LeaveMsgInfo> result = null;
			// The same request id is passed to the post and to both ACK queries below, tying them
			// together.
			String requestId = UUID.randomUUID().toString();
			HttpResult httpResult = null;
		    if (mReplyMsgInfo != null) {// 回复留言
		    	httpResult =LeaveMsgService.getInstance().addMessage(mOwnerRoleInfo.getGbId(), 
		    			mReplyMsgInfo.getGuestGbId(), mReplyMsgInfo.getOpnuid(), mContent, requestId);
		    } else {// 新发留言
		    	// A new message is addressed to the owner with reply id "0", the value getView
		    	// treats as not a reply.
		    	httpResult =LeaveMsgService.getInstance().addMessage(mOwnerRoleInfo.getGbId(), 
		    			mOwnerRoleInfo.getGbId(), "0", mContent, requestId);
		    }
		    
		    // Errors go through publishProgress so the toast shows on the UI thread while result
		    // stays null.
		    if (httpResult == null) {
		    	publishProgress("咦，系统突然走神了，请再试试？");
		    } else if (httpResult.resCode!= Constants.RES_CODE_SUCC) {
		    	if (httpResult.resCode == Constants.RES_CODE_GAME_SERVER_MAINTAIN) {
		    		publishProgress(getString(R.string.leavemsg_server_maintain_cannot_add));
		    	} else if (httpResult.resCode == Constants.RES_CODE_GAME_ROLE_OWNER_DELETE) {
		    		publishProgress(getString(R.string.leavemsg_role_delete_cannot_add));
		    	} else if (httpResult.resCode == Constants.RES_CODE_GAME_ROLE_REPLY_DELETE) {
		    		publishProgress(getString(R.string.leavemsg_role_delete_cannot_reply));
		    	} else {
		    		publishProgress(httpResult.resReason);
		    	}
		    } else { // 发表成功，查询是否成功添加到数据库
			    // The post is confirmed by polling the ACK: first after 350 ms, and once more
			    // after a further 800 ms if the first is missing or failed; there is no third
			    // attempt.
			    SystemClock.sleep(350);
			    result = LeaveMsgService.getInstance().getAddMessageACK(requestId, mOwnerRoleInfo.getServer());
			    if (result == null || result.first.resCode != Constants.RES_CODE_SUCC) {
				    SystemClock.sleep(800);
				    result = LeaveMsgService.getInstance().getAddMessageACK(requestId, mOwnerRoleInfo.getServer());
				    if (result == null) {
				        publishProgress(getString(R.string.system_lost_retry));
				    } else if (result.first.resCode == 99) {
				    	publishProgress("游戏服务器连接失败，请稍后再试试~");
					} else {
				        publishProgress(result.first.resReason);
				    }
			    }
		    }
		    
		    // Returns null when the post itself failed, or else the last ACK result, which may
		    // still carry a failure code that onPostExecute checks.
		    return result;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
		    String msg = values[0];
		    // With no network the network error toast replaces whatever message was published.
		    if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(msg, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
		}
		
		@Override
		protected void onPostExecute(TwoTuple<HttpResult, LeaveMsgInfo> result) {
			DialogUtils.dismissDialog(mProgressDialog);
			
			// Only a confirmed ACK on a live activity changes the UI; failures were already
			// reported from doInBackground.
			if (result == null || result.first.resCode != Constants.RES_CODE_SUCC || ContextUtils.isFinishing(LeaveMessageBoardActivity.this)) return;
			if (mReplyMsgInfo != null) {
				ToastUtil.showToast("回复成功！", Gravity.CENTER, Toast.LENGTH_LONG);
			} else {
				ToastUtil.showToast("留言成功！", Gravity.CENTER, Toast.LENGTH_LONG);
			}
			// The text is cleared before hideKeyboard so the draft it saves is empty after a
			// successful send.
			mEtComment.setText("");
			hideKeyboard();
			
			mTotalCount++;
			// With the top loaded, the new message goes to index 0 and the caches are updated;
			// otherwise the top is not shown, so only mFirstOffset grows by one, e.g. 25 to 26, to
			// keep later offsets aligned.
			if (mFirstOffset == 0) {
				mListMsg.add(0, result.second);
				putCacheCount(mTotalCount);
				putCacheList(mListMsg);
			} else {
				mFirstOffset++;
			}
			
			
			// 刷新列表
			setActionBarTitle(String.format(getString(R.string.leavemsg_title), mUserInfo.getNickname(), mTotalCount));
			mAdapter.notifyDataSetChanged();
			
			// 记录最新留言
			if (StringUtil.equals(mOwnerRoleInfo.getGbId(), mMainRoleInfo.getGbId())) {
				TianyuConfig.setNewestMsgboard(mMainRoleInfo.getGbId(), result.second.getOpnuid(), result.second.getTime());
			}
		}
	}

	/**
	 * Deletes one message on the server, then removes it locally and updates count, caches and
	 * title.
	 */
	private class RmMsgAsyncTask extends AsyncTask<Void, Void, HttpResult> {
		LeaveMsgInfo mLeaveMsgInfo;
		ProgressDialog mProgressDialog;
		RmMsgAsyncTask(LeaveMsgInfo lm) {
			mLeaveMsgInfo = lm;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogUtils.showProgressDialog(LeaveMessageBoardActivity.this, "", "正在删除...");
		}
		
		@Override
		protected HttpResult doInBackground(Void... params) {
			String requestId = UUID.randomUUID().toString();
			// Deletion is addressed by the message's DB id and its board owner's gbId, with a
			// fresh request id.
			HttpResult httpResult = LeaveMsgService.getInstance().removeMessage(mLeaveMsgInfo.getMsgDbId(), mLeaveMsgInfo.getOwnerGbId(), requestId);
			if (httpResult != null && httpResult.resCode != Constants.RES_CODE_SUCC) {
            }
			return httpResult;
		}
		
		@Override
		protected void onPostExecute(HttpResult result) {
			DialogUtils.dismissDialog(mProgressDialog);
			// Maintenance and deleted-owner codes get their own toasts; checkAndTipsError handles
			// other results and returns true on failure, which stops here.
			if (result != null && result.resCode == Constants.RES_CODE_GAME_SERVER_MAINTAIN) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.leavemsg_server_maintain_cannot_del), Gravity.CENTER, Toast.LENGTH_SHORT);            
            } else if (result != null &&  result.resCode == Constants.RES_CODE_GAME_ROLE_OWNER_DELETE) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.leavemsg_role_delete_cannot_delete), Gravity.CENTER, Toast.LENGTH_SHORT);            
            } else {
                boolean ret = HttpUpDownUtil.checkAndTipsError(getString(R.string.system_lost_retry), result);
                if (ret) return;
                
                mTotalCount--;
                mListMsg.remove(mLeaveMsgInfo);
                
                // The count cache is always written, but the list cache only while the list starts
                // at offset 0, so the cached list is always a first page.
                putCacheCount(mTotalCount);
                if (mFirstOffset == 0) { // 仅缓存offset为0的数据
                    putCacheList(mListMsg);
                }
                
                setActionBarTitle(String.format(getString(R.string.leavemsg_title), mUserInfo.getNickname(), mTotalCount));
                mAdapter.notifyDataSetChanged();
            }	
		}
	}
	
	/**
	 * Row views plus the message currently shown; the click handlers read leaveMsgInfo at click
	 * time because getView reassigns it when rows are recycled.
	 */
	class ViewHolder {
		@BindView(R.id.iv_avatar) ImageView ivAvatar;
	    @BindView(R.id.tv_app_name) TextView tvAppName;
	    @BindView(R.id.iv_app_sex) ImageView ivAppSex;
	    @BindView(R.id.iv_flag_self) ImageView ivSelf;
	    @BindView(R.id.iv_flag_master) ImageView ivMaster;
	    @BindView(R.id.tv_time) TextView tvTime;
	    @BindView(R.id.tv_role_info) TextView tvRoleInfo;
	    @BindView(R.id.tv_message) TextView tvMessage;
        @BindView(R.id.vg_name_area) ViewGroup vgNameArea;
	    LeaveMsgInfo leaveMsgInfo;
	    ViewHolder(View view) {
	    	ButterKnife.bind(this, view);
            // The custom touch listener lets the @name span in reply text be tapped inside a list
            // row.
            tvMessage.setOnTouchListener(mOnTouchListener);
            ivAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // A deleted author's role has no personal page to open, so a toast is shown
				    // instead.
				    if (leaveMsgInfo.isGuestRoleDelete()) {
                        ToastUtil.showToast(LeaveMessageBoardActivity.this.getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        new GetAndShowPersonPageAsyncTask(LeaveMessageBoardActivity.this, mMainRoleInfo.getGbId(), mMainRoleInfo.getSex(), mMainRoleInfo.getServerName(),
                                leaveMsgInfo.getGuestGbId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
				}
			});
            // Tapping the name area behaves the same as tapping the avatar.
            vgNameArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leaveMsgInfo.isGuestRoleDelete()) {
                        ToastUtil.showToast(LeaveMessageBoardActivity.this.getString(R.string.leavemsg_cannot_enter_personalpage), Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        new GetAndShowPersonPageAsyncTask(LeaveMessageBoardActivity.this, mMainRoleInfo.getGbId(), mMainRoleInfo.getSex(), mMainRoleInfo.getServerName(),
                                leaveMsgInfo.getGuestGbId()).executeOnExecutor(SystemContext.getInstance().getExecutor());
                    }
                }
            });
	    }
	}
	
	// @XXXX才需要处理touch事件
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
	    
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Finds the character under the touch and fires the first ClickableSpan found there.
			CharSequence text = ((TextView) v).getText();  
	        // The Spannable is used only to query spans; the TextView's text is not changed.
	        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);  
	        TextView widget = (TextView) v;  
	        int action = event.getAction();  
	  
	        if (action == MotionEvent.ACTION_UP	|| action == MotionEvent.ACTION_DOWN) {  
	            int x = (int) event.getX();  
	            int y = (int) event.getY();  
	  
	            // Touch coordinates are moved into the text's own space, padding removed and
	            // scroll added, before the line and offset lookup.
	            x -= widget.getTotalPaddingLeft();  
	            y -= widget.getTotalPaddingTop();  
	  
	            x += widget.getScrollX();  
	            y += widget.getScrollY();  
	  
	            Layout layout = widget.getLayout();  
	            int line = layout.getLineForVertical(y);  
	            int off = layout.getOffsetForHorizontal(line, x);  
	  
	            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);  

	            // DOWN on a span is consumed so the following UP arrives here too; the click fires
	            // only on UP, once per tap.
	            if (link.length != 0) {  
	                if (action == MotionEvent.ACTION_UP) {  
	                    link[0].onClick(widget);
	                } 
	                return true;  
	            } 
	        } 
	  
	        // Touches off a span return false so the list row's click and long-press still handle
	        // them.
	        return false;
		}
	};
	
	private class LeaveMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getCount also shows the empty-board view as a side effect whenever the list is
			// empty.
			if (mListMsg.size() == 0) {
				mVgNothing.setVisibility(View.VISIBLE);
			} else {
				mVgNothing.setVisibility(View.INVISIBLE);
			}
			return mListMsg.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the message; the message is reached through the row's
			// ViewHolder instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
		    // Rows are inflated once and reused; the ViewHolder stored as the tag carries the
		    // bindings.
		    if (view == null) {
		        view = getLayoutInflater().inflate(R.layout.view_leavemsg_board_item, parent, false);
		        view.setTag(new ViewHolder(view));
		    }
		    
		    ViewHolder holder = (ViewHolder) view.getTag();
		    LeaveMsgInfo msg = mListMsg.get(position);
		    holder.leaveMsgInfo = msg;
		    
            // The self badge is set first and hidden again if the author is the owner, so the
            // owner viewing their own message sees only the owner badge.
            if (StringUtil.equals(msg.getGuestGbId(), mMainRoleInfo.getGbId())) {
                holder.ivSelf.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelf.setVisibility(View.GONE);
            }
		    
		    // 是否是主人的留言
		    if (StringUtil.equals(msg.getGuestGbId(), mOwnerRoleInfo.getGbId())) {
                holder.ivMaster.setVisibility(View.VISIBLE);
                holder.ivSelf.setVisibility(View.GONE);// 主人的留言不显示自己图标
		    } else {
		    	holder.ivMaster.setVisibility(View.GONE);
		    }
		    
		    // Each row resets its background, since a recycled view would otherwise keep the
		    // previous row's highlight.
		    if (msg.getMsgDbId() == mHighLightMsgDBId) { // 标示需要高亮的留言
		    	view.setBackgroundResource(R.drawable.answer_hightlight_click_background);
		    } else {
		    	view.setBackgroundResource(R.drawable.common_white_click_background);
		    }
		    
		    // 设置Avatar
		    GlideImageLoader.getInstance().displayRoundCorner(LeaveMessageBoardActivity.this, msg.getGuestAvatarUrl(), holder.ivAvatar, 
		            R.drawable.avatar_default_round_corner, true);
		    
            holder.tvAppName.setText(msg.getConstraintGuestNickName());
            UIUtil.setGenderImageView(holder.ivAppSex, msg.getGuestGender());
            
		    // 显示时间
            holder.tvTime.setText(TimeUtils.formatTimeFromCurrent(msg.getTime()));
            // Deleted authors get a placeholder role line and hint-coloured text; both colours are
            // reset in the other branch because rows are recycled.
            if (msg.isGuestRoleDelete()) {
                holder.tvRoleInfo.setText(LeaveMessageBoardActivity.this.getString(R.string.leavemsg_no_roles));
                holder.tvAppName.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
                holder.tvRoleInfo.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
            } else {
                holder.tvRoleInfo.setText(String.format("%s | %s | %s", msg.getGuestRoleName(), msg.getGuestServerName(), msg.getGuestSchoolName()));
                holder.tvAppName.setTextColor(UIUtil.getColor(R.color.role_margin_color));
                holder.tvRoleInfo.setTextColor(UIUtil.getColor(R.color.nvshen_text_color));
            }
		    // ReplyId==0表示没有回复哪个留言
		    if (StringUtil.equals(msg.getReplyId(), "0")) {
		    	holder.tvMessage.setText(msg.getMessage());
		    } else {
		    	// The span covers only "@name: ": with name "@abc: " the text is "回复@abc: ...",
		    	// start is 2 and the span ends at 8.
		    	String name = "@" + msg.getConstraintReplayNickName() + ": ";
		    	String message = "回复" + name + msg.getMessage();
		    	SpannableStringBuilder ssb = new SpannableStringBuilder(message);
		    	int start = message.indexOf(name);
		    	ssb.setSpan(new LeaveMsgNameClickableSpan(LeaveMessageBoardActivity.this, msg.isReplyRoleDelete()), start,
		                start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	// The TextView tag holds the message; onTouch passes this same TextView to the
		    	// span's onClick.
		    	holder.tvMessage.setTag(msg);
		    	holder.tvMessage.setText(ssb);
	    	}
		    
		    return view;
		}
	}
    
    TextWatcher mEtTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The counter shows current length over 50, e.g. 12/50; the send icon turns enabled
			// once the text is not blank.
			mTvTextCount.setText(mEtComment.getText().toString().length()+"/"+MAX_COMMENT_COUNT);
			if (StringUtil.isBlank(mEtComment.getText().toString())) {
				mIvSend.setImageResource(R.drawable.icon_comment_send_disable);
			} else {
				mIvSend.setImageResource(R.drawable.icon_comment_send_enable);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
    
	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
	
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        // The tapped row's holder gives the message; a deleted author cannot be replied to,
	        // otherwise the editor opens as a reply to it.
	        ViewHolder holder = (ViewHolder) v.getTag();
	        if (holder.leaveMsgInfo.isGuestRoleDelete()) {
                ToastUtil.showToast(LeaveMessageBoardActivity.this.getString(R.string.leavemsg_role_delete_cannot_reply), Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                showKeyboard(holder.leaveMsgInfo);
            }
	    }
	};
	
	// 删除或查看历史
	AdapterView.OnItemLongClickListener mOnItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// When not logged in, the long press is consumed without a menu.
			if (!LoginInfo.getInstance().isLoginSuccess()) return true;
			
			List<String> ss = new ArrayList<>();
			// History is offered only when the viewer wrote the message or was replied to, and
			// neither role is deleted.
			boolean isExist = false;
			// 如果自己是留言的作者或被回复者，且双方角色都没有被删除，则可查看历史
			if ((StringUtil.equals(holder.leaveMsgInfo.getReplyGbId(), mMainRoleInfo.getGbId()) || 
					StringUtil.equals(holder.leaveMsgInfo.getGuestGbId(), mMainRoleInfo.getGbId())) && !holder.leaveMsgInfo.isGuestRoleDelete() &&
					!holder.leaveMsgInfo.isReplyRoleDelete()
					) {
				ss.add("查看留言历史");
				isExist = true;
			}
			
			// Delete is offered to the board owner and to the message's author; ids are compared
			// ignoring case here.
			if (StringUtil.equalsIgnoreCase(mMainRoleInfo.getGbId(), mOwnerRoleInfo.getGbId()) ||
					StringUtil.equalsIgnoreCase(mMainRoleInfo.getGbId(), holder.leaveMsgInfo.getGuestGbId())) {
				ss.add("删除");				
			}
			
			// With no allowed action the press is consumed and no dialog opens.
			if (ss.size() == 0) return true;
			
			final String [] ps = ss.toArray(new String[ss.size()]);
			final boolean fIsExist = isExist;
			DialogUtils.showListDialog(LeaveMessageBoardActivity.this, ps, holder.leaveMsgInfo, new DialogUtils.SelectItemListener() {
				
				@Override
				public void onItemSelect(Object object, int index) {
					// History, when offered, is always item 0, so any other index, or any index
					// when history is absent, means delete.
					if (fIsExist && index == 0) { // 查看会话
						Intent intent = new Intent(LeaveMessageBoardActivity.this, LeaveMsgHistoryActivity.class);
	            		intent.putExtra("tag_leave_msg", (LeaveMsgInfo) object);
	            		intent.putExtra("tag_owner_role", mOwnerRoleInfo);
	            		startActivity(intent);					
					} else { // 删除留言
						// Deletion asks for confirmation first, and only the confirm button starts
						// RmMsgAsyncTask.
						DialogUtils.showChoiceDialog(LeaveMessageBoardActivity.this, false, "", "您确认删除这条留言吗？", getString(R.string.ok),
								getString(R.string.cancel), new DialogInterface.OnClickListener() { // 确定删除
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new RmMsgAsyncTask((LeaveMsgInfo) object).executeOnExecutor(SystemContext.getInstance().getExecutor());
							}
						}, null);
					}					
				}
			});
			
			return true;
		}
	};
	
	@Override
	public void onDelete(LeaveMsgInfo msg) {
		// Removal relies on LeaveMsgInfo equality; a message outside the loaded window still
		// lowers the count if it belongs to this board.
		if (mListMsg.remove(msg)) {
			mTotalCount--;
			mAdapter.notifyDataSetChanged();
		} else {
			if (StringUtil.equals(msg.getOwnerGbId(), mOwnerRoleInfo.getGbId())) {
				mTotalCount--;				
			} 
		}
		// The title is refreshed on both paths, even when the count did not change.
		setActionBarTitle(String.format(getString(R.string.leavemsg_title), mUserInfo.getNickname(), mTotalCount));
	}

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down loads the page above the window, or reloads the first page when
            // mFirstOffset is 0.
            GetMsgAsyncTask task = new GetMsgAsyncTask(true);
            task.executeOnExecutor(SystemContext.getInstance().getExecutor());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up appends the next page after the last loaded item.
            GetMoreMsgAsyncTask task = new GetMoreMsgAsyncTask();
            task.executeOnExecutor(SystemContext.getInstance().getExecutor());
        }
    };
}
