/*
 * Shows comment messages from CommentService in a pull-to-refresh list and lets the user answer
 * them or jump to the related thread or source post. The refresh template calls back into
 * mEventListener to load a file cache first, then the first page, then further pages. Each fresh
 * first page replaces the list in place, is written back to the per-user cache file, and has its
 * newest id recorded in TianyuConfig. Row clicks, the input bar and the slide-up function panel
 * all act on the shared field mCurCommentMessage, which must be set before showInput,
 * showFunctionArea or the panel handlers run. Every action is first gated by the status and
 * article checks near the end of the class.
 */
package com.netease.pangu.tysite.comment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.base.tuple.FourTuple;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.comment.model.AnswerComment;
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.comment.model.CommentCount;
import com.netease.pangu.tysite.comment.model.CommentMessage;
import com.netease.pangu.tysite.comment.service.CommentService;
import com.netease.pangu.tysite.comment.tasks.PublishAnswerAsyncTask;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.common.service.TianyuConfig;
import com.netease.pangu.tysite.constant.CommentType;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.tasks.CheckRoleForCommentAsyncTask;
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageByUrsAsyncTask;
import com.netease.pangu.tysite.utils.DialogUtils;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.MyLengthFilter;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.PullRefreshListViewTemplet;
import com.netease.pangu.tysite.yukaxiu.tasks.GetAndShowYukaShowAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CommentMsgActivity extends ActionBarActivity
{
	/**
	 * Appended to the app's files directory, so the cache lives in one file path, and FileUtils
	 * stores or reads it under the current user name as key.
	 */
	private static final String COMMENT_MSG_PATH = "/commentmsg";
	/**
	 * Limit in MyLengthFilter units; the counter divides StringUtil.getLength by 2, so a getLength
	 * of 1000 shows as 500/500.
	 */
	private static final int MAX_COMMENT_COUNT = 1000;
	/**
	 * Page size for both the first load and load-more; load-more uses the current list size as
	 * offset, so after 20 messages the next request starts at 20.
	 */
	private static final int LIMIT = 20;
    PullRefreshListViewTemplet mPullRefreshView;
	MessageAdapter mAdapter;
	/**
	 * Read by the adapter, the item click and the counters; replaced wholesale by the cached list,
	 * but refreshed in place with clear and addAll.
	 */
	List<CommentMessage> mListMessages = new ArrayList<>();
	
	ViewGroup mVgFunctionArea;
	ImageView mIvMask;
	ViewGroup mVgFuncAnswer;
	ViewGroup mVgFuncSource;
	ViewGroup mVgFuncCancel;
	
	ViewGroup mVgInput;
	TextView mTvCancel;
	ImageView mIvSend;
	TextView mTvTextCount;
	EditText mEtComment;
	ImageView mIvKeyboardMask;
    /**
     * Draft text kept while the input bar is hidden, restored by showInput so reopening the bar
     * does not lose typing.
     */
    String mLastInput = "";
	/**
	 * Target of the input bar, the send action and the function panel; set by a row click, the
	 * vg_more area or the vg_comment area before those run.
	 */
	CommentMessage mCurCommentMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initActionBar(R.string.comment_title, new int[] { }, new int[] { });
		setContentView(R.layout.activity_comment_msg);

		initView();
	}
	
	@Override
	protected void onActionBarBackClick()
	{
		super.onActionBarBackClick();
		
		finish();
	}
	
	@Override
	protected boolean onFlingFinish()
	{
		// Treats a finished fling like the back button and reports it as handled.
		onActionBarBackClick();
		
		return true;
	}
	
	private void initView()
	{
        mPullRefreshView = (PullRefreshListViewTemplet) findViewById(R.id.view_pullrefresh);
		mVgFunctionArea    = (ViewGroup)findViewById(R.id.vg_function_area); 
		mVgFuncAnswer      = (ViewGroup)findViewById(R.id.vg_func_answer); 
		mVgFuncSource      = (ViewGroup)findViewById(R.id.vg_func_source); 
		mVgFuncCancel      = (ViewGroup)findViewById(R.id.vg_func_cancel);
		mIvMask            = (ImageView)findViewById(R.id.iv_mask);
		mVgInput           = (ViewGroup)findViewById(R.id.vg_input);
		mTvCancel          = (TextView)findViewById(R.id.tv_cancel);
		mIvSend            = (ImageView)findViewById(R.id.iv_send);
		mTvTextCount       = (TextView)findViewById(R.id.tv_text_count);
		mEtComment         = (EditText)findViewById(R.id.et_comment);
		mIvKeyboardMask    = (ImageView)findViewById(R.id.iv_keyboard_mask);
		// Caps input at MAX_COMMENT_COUNT as MyLengthFilter counts it, which keeps the counter
		// below at most 500.
		mEtComment.setFilters(new InputFilter[] { new MyLengthFilter(MAX_COMMENT_COUNT) });
		mEtComment.addTextChangedListener(mEtTextWatcher);

		mVgFuncAnswer.setOnClickListener(mOnFunctionClick);
		mVgFuncSource.setOnClickListener(mOnFunctionClick);
		mVgFuncCancel.setOnClickListener(mOnFunctionClick);
		mIvMask.setOnClickListener(mOnFunctionClick);
		mTvCancel.setOnClickListener(onClick);
		mIvSend.setOnClickListener(onClick);
		mIvKeyboardMask.setOnClickListener(onClick);
		mVgInput.setOnClickListener(onClick);

        mAdapter = new MessageAdapter();
        // Registers mEventListener as the data source and mAdapter as the list adapter, with the
        // no-message tip for an empty list.
        mPullRefreshView.init(true, mEventListener, mAdapter, getString(R.string.comment_tips_no_message),"","");
        mPullRefreshView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.common_margin_height));
        mPullRefreshView.setCommentMsgType();
	}

	/**
	 * Checks run in a fixed order so the most specific toast wins: a deleted yukaxiu source first,
	 * then the message's own shielded status, then its own closed status, then the general check
	 * that also covers the target's status. For example, a message with status STATUS_UNLAWFULDONE
	 * gets the shielded toast, not the invalid one. Only when all pass is the main-role check
	 * started, and the bar opens only in its callback.
	 */
	private void showInput()
	{
		if(!isArticleValid(mCurCommentMessage)){
			ToastUtil.showToast(getString(R.string.comment_cannot_comment_source_deleted), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		}
		if(isCommentTips(mCurCommentMessage)){
			ToastUtil.showToast(getString(R.string.comment_cannot_comment_tips), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		}
		if(isCommentDelete(mCurCommentMessage)){
			ToastUtil.showToast(getString(R.string.comment_cannot_comment_deleted), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		}
		if(!isCommentValid(mCurCommentMessage)){
			ToastUtil.showToast(getString(R.string.comment_cannot_comment_invalid), Gravity.CENTER, Toast.LENGTH_SHORT);
			return;
		}

		new CheckRoleForCommentAsyncTask(this, new CheckRoleForCommentAsyncTask.MainRoleCheckListener() {
			@Override
			public void onGetMainRole(RoleInfo mainRole) {
				// Reads mCurCommentMessage when the callback runs, so the hint names the sender of
				// whatever message is current at that moment.
				String nickName = getFromNickName(mCurCommentMessage);
				mEtComment.setHint("@" + nickName);
				// Restores the saved draft and puts the caret at its end, so typing continues
				// where it stopped.
				mEtComment.setText(mLastInput);
				mEtComment.setSelection(mLastInput.length());
				mEtComment.requestFocus();
				mVgInput.setVisibility(View.VISIBLE);
				mIvKeyboardMask.setVisibility(View.VISIBLE);
				UIUtil.showKeyboard(CommentMsgActivity.this, mEtComment);
			}
		}).executeOnExecutor(SystemContext.getInstance().getExecutor());
	}
	
	
	private void hideInput()
	{
		// 保存上次输入内容 
		mLastInput = mEtComment.getText().toString();
		// The draft is saved before this clear; reversing the two lines would store an empty
		// draft.
		mEtComment.setText("");
		UIUtil.hideKeyboard(this, mEtComment);
		mVgInput.setVisibility(View.INVISIBLE);
		mIvKeyboardMask.setVisibility(View.INVISIBLE);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.iv_keyboard_mask) {
				hideInput();
			}
			else if (v.getId() == R.id.tv_cancel) {
				hideInput();
			}
			else if (v.getId() == R.id.iv_send) {
				// Whitespace is merged before the blank check, so input of only spaces counts as
				// empty and sends nothing.
				String content = StringUtil.mergeEmptyChar(mEtComment.getText().toString());
				if (StringUtil.isBlank(content)) {
					ToastUtil.showToast(getString(R.string.comment_send_cannot_nothing), Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				else {
					// For a comment message the answer id is -1 and the comment id is the
					// comment's own id; for an answer message both ids come from the answer, with
					// the comment id being its parent comment.
					new PublishAnswerAsyncTask(CommentMsgActivity.this,getAnswerId(mCurCommentMessage),getCommentId(mCurCommentMessage),
							getFromUrs(mCurCommentMessage), content, new PublishAnswerAsyncTask.OnAnswerListener() {
						@Override
						public void onCommentSuccess(ThreeTuple<HttpResult, AnswerComment, Integer> result) {
							// The toast appears only when the third value is 0; any other value
							// still closes the bar without a message.
							if (result.third == 0) {
								ToastUtil.showToast(getString(R.string.comment_answer_success), Gravity.CENTER, Toast.LENGTH_LONG);
							}
							// Clearing before hideInput makes hideInput save an empty draft, so a
							// successful send discards the text instead of restoring it next time.
							mEtComment.setText("");
							hideInput();
						}

					}).executeOnExecutor(SystemContext.getInstance().getExecutor());
				}
			}
		}
	};
	
	PullRefreshListViewTemplet.EventListener mEventListener = new PullRefreshListViewTemplet.EventListener()
	{
		@Override
		public boolean onGetBufferData()
		{
			// Cached list for the current user name; null means no usable cache and is reported as
			// false.
			List<CommentMessage> listMessage = readFromFileSystem();
			if(listMessage == null) {
				return false;
			}
			else {
				mListMessages = listMessage;
				return true;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The id comes from MessageAdapter.getItemId, which is the adapter position, so it
			// indexes mListMessages directly.
			mCurCommentMessage = mListMessages.get((int) id);
			showInput();
		}
		
		@Override
		public Object onGetData()
		{
			return CommentService.getInstance().getMessageCommentList(LIMIT, 0);
		}
		
		@Override
		public boolean onGetDataPost(Object obj)
		{
			 // A null list means the request failed: the network tip is shown, and false is
			 // returned only when there is also nothing cached to display.
			 List<CommentMessage> listMessages = (List<CommentMessage>)obj;
			 if(listMessages == null) {
				 HttpUpDownUtil.checkAndTipsNetworkError();
				 if(mListMessages.size() == 0) {
					 return false;
				 }
			 }
			 else {
				 // Refilled in place rather than reassigned, then cached to file before the newest
				 // id is recorded.
				 mListMessages.clear();
				 mListMessages.addAll(listMessages);
				 saveToFileSystem();

				 // The first element is taken as newest; an empty page records -1, and a user who
				 // is not logged in is recorded with a null user id.
				 long latestId = mListMessages.size() > 0 ? mListMessages.get(0).getId() : -1;
				 String userId = LoginInfo.getInstance().isLoginSuccess() ? LoginInfo.getInstance().getUserName() : null;
				 TianyuConfig.setNewestCommentMsg(userId, latestId);
			 }
			 
			 return true;
		}
		
		@Override
		public boolean needLogin()
		{
			return false;
		}
		
		@Override
		public void onTipsClick()
		{
			
		}
		
		@Override
		public int onGetItemCount()
		{
			return mListMessages.size();
		}
		
		@Override
		public Object onGetMoreData()
		{
			return CommentService.getInstance().getMessageCommentList(LIMIT, mListMessages.size());
		}
		
		@Override
		public boolean onGetMoreDataPost(Object obj)
		{
			// Null means failure and returns false; an empty page shows the all-loaded toast but
			// still returns true, leaving the list unchanged.
			List<CommentMessage> listMessages = (List<CommentMessage>)obj;
			if(listMessages == null) {
				return false;
			}
			else if(listMessages.size() == 0) {
				ToastUtil.showToast(getResources().getString(R.string.already_load_all), Gravity.CENTER, Toast.LENGTH_SHORT);	
			}
			else {
				mListMessages.addAll(listMessages);
			}
			
			return true;
		}
	};
	
	private class MessageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mListMessages.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the message; callers look the message up in
			// mListMessages themselves.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			// Reuses the holder stored in the recycled row's tag; a new row is inflated and tagged
			// once.
			if( convertView != null ) {
				vh = (ViewHolder) convertView.getTag();
			}
			else {
				LayoutInflater inflater = LayoutInflater.from(CommentMsgActivity.this);
				convertView = inflater.inflate(R.layout.view_comment_msg, null);
				vh = initViewHolder(convertView);
				convertView.setTag(vh);
			}
			
			// The holder carries the message, so the click listener can find it from the tag
			// without a position.
			vh.message = mListMessages.get(position);
			refreshHolder(vh);
			return convertView;
		}
		
		/**
		 * Fills one row from either the comment or the answer, depending on message type, then
		 * overrides colours and texts for invalid, shielded or deleted cases in a fixed order.
		 */
		private void refreshHolder(ViewHolder vh)
		{
			LoginInfo login=LoginInfo.getInstance();
			UserInfo userInfo=login.getUserInfo();
			// Stays null when no user info is loaded, in which case the compare below decides
			// whether the same-server mark can show.
			String userId=null;
			if(userInfo!=null)
			{
				userId = userInfo.getUserId();
			}
			vh.tvComment.setText(vh.message.getFromContent());
			vh.tvToComment.setText(vh.message.getToContent());
			int status = -1;
			int toStatus;
			if(vh.message.getMessageType() == CommentType.COMMENT_TYPE_COMMENT) {
				// Gender -1 is passed when the message has no comment object.
				UIUtil.setGenderImageView(vh.ivGender,vh.message.getComment() == null ? -1 : vh.message.getComment().getGender());
				GlideImageLoader.getInstance().displayRoundCorner(CommentMsgActivity.this, vh.message.getComment().getAvatar(), vh.ivAvatar, R.drawable.avatar_default_round_corner,true);
				vh.tvName.setText(vh.message.getComment().getConstraintFromNickName());
				
				 // The same-server mark is hidden on the user's own messages and shown for others
				 // only when isSameServer is true.
				 if (StringUtil.equalsIgnoreCase(userId,vh.message.getComment().getFromUrs()))
				 {
					 vh.ivSameServer.setVisibility(View.GONE);
				     
				 }else
				 {
					 vh.ivSameServer.setVisibility( vh.message.getComment().isSameServer() ? View.VISIBLE : View.GONE);
				 }
				
				vh.tvTime.setText(TimeUtils.formatTimeFromCurrent(vh.message.getComment().getPublishTime()));
				
				status = vh.message.getComment().getStatus();
				toStatus = vh.message.getToStatus();
			}
			else {
				UIUtil.setGenderImageView(vh.ivGender,vh.message.getAnswerComment()!=null?vh.message.getAnswerComment().getGender():-1);
				GlideImageLoader.getInstance().displayRoundCorner(CommentMsgActivity.this, vh.message.getAnswerComment().getAvatar(), vh.ivAvatar, R.drawable.avatar_default_round_corner,true);
				vh.tvName.setText(vh.message.getAnswerComment().getConstraintFromNickName());
				
				 if (StringUtil.equalsIgnoreCase(userId,vh.message.getAnswerComment().getFromUrs()))
				 {
					 vh.ivSameServer.setVisibility(View.GONE);
				     
				 }else
				 {
					 vh.ivSameServer.setVisibility( vh.message.getAnswerComment().isSameServer() ? View.VISIBLE : View.GONE);
				 }
				
				vh.tvTime.setText(TimeUtils.formatTimeFromCurrent(vh.message.getAnswerComment().getPublishTime()));
				status = vh.message.getAnswerComment().getStatus();
				toStatus = vh.message.getToStatus();
			}
			
			// Invalid messages, judged by the same check that blocks answering, get hint-coloured
			// text for both lines.
			if(!isCommentValid(vh.message)) {
				vh.tvComment.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
				vh.tvToComment.setTextColor(UIUtil.getColor(R.color.edit_hint_text_color));
			}
			else {
				vh.tvComment.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
				vh.tvToComment.setTextColor(UIUtil.getColor(R.color.common_almost_black_color));
			}
			
			// status 2: deleted, 4: shielded
			if(status != CommentType.STATUS_CLOSE) {
				// Only a shielded status replaces the text; a closed status leaves the original
				// text, which is already greyed above.
				if(status == CommentType.STATUS_UNLAWFULDONE) {
					vh.tvComment.setText(getString(R.string.comment_already_shielded));
				}
			}
			if(toStatus != CommentType.STATUS_CLOSE) {
				if(toStatus == CommentType.STATUS_UNLAWFULDONE) {
					vh.tvToComment.setText(getString(R.string.comment_already_shielded_msg));
				}
			}
			// Runs last, so for comment messages a deleted yukaxiu source overrides even the
			// shielded note on the target line.
			if(vh.message.getMessageType() == CommentType.COMMENT_TYPE_COMMENT) {
				if(!isArticleValid(vh.message)) {
					vh.tvToComment.setText(getString(R.string.comment_articled_already_deleted));
				}
			}
		}
		
		private void showShieldMsg(TextView tv)
		{
			String prefix = getString(R.string.comment_already_shielded_msg_prefix);
			String shield = getString(R.string.comment_already_shielded);
			String content = prefix + shield;
			
			SpannableStringBuilder sb = new SpannableStringBuilder(content);
			// Only the prefix range from 0 to its length is coloured; the shield text keeps the
			// view's colour.
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.event_notify_tips_text_color));
			sb.setSpan(span, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(sb);
		}
		
		private ViewHolder initViewHolder(View convertView)
		{
			ViewHolder vh = new ViewHolder();
			vh.vgAvatar = (ViewGroup) convertView.findViewById(R.id.vg_avatar);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.vgName =(ViewGroup) convertView.findViewById(R.id.vg_name_area);
			vh.ivSameServer =(ImageView) convertView.findViewById(R.id.iv_same_server);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			vh.tvToComment = (TextView) convertView.findViewById(R.id.tv_to_comment);
			vh.vgMore = (ViewGroup) convertView.findViewById(R.id.vg_more);
			vh.ivGender = (ImageView) convertView.findViewById(R.id.iv_gender);
			vh.vgComment = (ViewGroup) convertView.findViewById(R.id.vg_comment);
			
			// Each clickable area carries the holder in its tag, so the one shared listener can
			// find the row's message.
			vh.vgAvatar.setTag(vh);
			vh.vgMore.setTag(vh);
			vh.vgComment.setTag(vh);
			vh.vgName.setTag(vh);
			vh.vgAvatar.setOnClickListener(mOnClickListener);
			vh.vgMore.setOnClickListener(mOnClickListener);
			vh.vgComment.setOnClickListener(mOnClickListener);
			vh.vgName.setOnClickListener(mOnClickListener);
			return vh;
		}
		
		View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewHolder vh = (ViewHolder) v.getTag();
				if (v.getId() == R.id.vg_avatar || v.getId() == R.id.vg_name_area) {
					// Opens the sender's person page, taking the sender id from the comment or
					// from the answer by message type.
					String ursId=vh.message.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? vh.message.getComment().getFromUrs():vh.message.getAnswerComment().getFromUrs();
					  new GetAndShowPersonPageByUrsAsyncTask(CommentMsgActivity.this,ursId).
						executeOnExecutor(SystemContext.getInstance().getExecutor());
					 
				}
				else if (v.getId() == R.id.vg_more) {
					mCurCommentMessage = vh.message;
					// The function panel is offered only when the source article is still valid.
					if(!isArticleValid(mCurCommentMessage)){
						ToastUtil.showToast(getString(R.string.comment_cannot_locate_answer_no_article), Gravity.CENTER, Toast.LENGTH_SHORT);
						return;
					}
					showFunctionArea();
				}
				else if (v.getId() == R.id.vg_comment) {
					mCurCommentMessage = vh.message;
					showInput();
				}
			}
		};
	}
	
	class ViewHolder
	{
		ViewGroup vgAvatar;
		ImageView ivAvatar;
		TextView tvName;
		ViewGroup vgName;
		ImageView ivSameServer;
		TextView tvTime;
		TextView tvComment;
		TextView tvToComment;
		ViewGroup vgMore;
		ImageView ivGender;
		ViewGroup vgComment;
		CommentMessage message;
	}
	
	/**
	 * Each helper below reads from getComment for comment messages and from getAnswerComment
	 * otherwise.
	 */
	private int getStatus(final CommentMessage item)
	{
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getStatus() : item.getAnswerComment().getStatus();
	}
	
	private long getArticleId(final CommentMessage item)
	{
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getCommentCount().getArticleId() : item.getAnswerComment().getCommentCount().getArticleId();
	}
	
	private String getFromUrs(final CommentMessage item)
	{
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getFromUrs() : item.getAnswerComment().getFromUrs();
	}
	
	private String getFromNickName(final CommentMessage item)
	{
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getConstraintFromNickName() : item.getAnswerComment().getConstraintFromNickName();
	}
	
	private CommentCount getCommentCount(final CommentMessage item)
	{
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getCommentCount() : item.getAnswerComment().getCommentCount();
	}

	private int getArticleType(final CommentMessage item)
	{
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getCommentCount().getArticleType() : item.getAnswerComment().getCommentCount().getArticleType();
	}
	
	private long getAnswerId(final CommentMessage item)
	{
		// Comment messages have no answer id, so -1 is returned for them.
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? -1 : item.getAnswerComment().getId();
	}
	
	private long getCommentId(final CommentMessage item)
	{
		// For an answer message this is the id of the comment it belongs to, not the answer's own
		// id.
		return item.getMessageType() == CommentType.COMMENT_TYPE_COMMENT ? item.getComment().getId() : item.getAnswerComment().getCommentId();
	}
	
	/**
	 * A source counts as deleted only when it is a yukaxiu post whose count status is 1; any other
	 * article type is always treated as valid here.
	 */
	private boolean isArticleValid(CommentMessage item)
	{
		CommentCount commentCount = getCommentCount(item);
		boolean isNotArticle = (commentCount.getArticleType() == CommentType.SOURCE_YUKAXIU && commentCount.getStatus() == 1);
		return !isNotArticle;
	}

	/**
	 * Invalid when the message or its target is closed or shielded, or when the source is deleted;
	 * for example, a valid message whose target has status STATUS_CLOSE is still invalid.
	 */
	private boolean isCommentValid(CommentMessage item)
	{
		int status = getStatus(item);
		int toStatus = item.getToStatus();
		if(status == CommentType.STATUS_CLOSE || status == CommentType.STATUS_UNLAWFULDONE
				|| toStatus == CommentType.STATUS_CLOSE || toStatus == CommentType.STATUS_UNLAWFULDONE
				|| !isArticleValid(item)) 
		{
			return false;
		}
		
		return true;
	}

	private boolean isCommentTips(CommentMessage item)
	{
		int status = getStatus(item);
		return (status == CommentType.STATUS_UNLAWFULDONE);
	}
	
	private boolean isCommentDelete(CommentMessage item)
	{
		int status = getStatus(item);
		return (status == CommentType.STATUS_CLOSE);
	}
	
	private void locateAnswer(CommentMessage message)
	{
		new LocateAnswerAsyncTask(message).
			executeOnExecutor(SystemContext.getInstance().getExecutor());
	}
	
	TextWatcher mEtTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        	// Shows half of StringUtil.getLength against 500, matching MAX_COMMENT_COUNT of 1000
        	// units.
        	mTvTextCount.setText((StringUtil.getLength(mEtComment.getText().toString())/2) + "/500");
        	// The send icon only changes look; blank input is also rejected again in the send
        	// handler.
        	if(StringUtil.isBlank(mEtComment.getText().toString())) {
        		mIvSend.setImageResource(R.drawable.icon_comment_send_disable);
        	}
        	else {
        		mIvSend.setImageResource(R.drawable.icon_comment_send_enable);
        	}
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {
        }

        @Override
        public void afterTextChanged(Editable s) 
        {
        }
    };
    
    private View.OnClickListener mOnFunctionClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The panel is hidden for every click, the mask included, before the chosen action
			// runs.
			hideFunctionArea();
			switch (v.getId()) {
			case R.id.vg_func_answer:
				if(!isArticleValid(mCurCommentMessage)){
					ToastUtil.showToast(getString(R.string.comment_cannot_locate_answer_no_article), Gravity.CENTER, Toast.LENGTH_SHORT);
					return;
				}
				locateAnswer(mCurCommentMessage);
				break;
			case R.id.vg_func_source:
				if(!isArticleValid(mCurCommentMessage)){
					ToastUtil.showToast(getString(R.string.comment_articled_already_deleted), Gravity.CENTER, Toast.LENGTH_SHORT);
					return;
				}
				// Only yukaxiu sources can be opened; for any other type the click just closes the
				// panel.
				if (getArticleType(mCurCommentMessage) == CommentType.SOURCE_YUKAXIU) {
						new GetAndShowYukaShowAsyncTask(CommentMsgActivity.this,
								String.valueOf(getArticleId(mCurCommentMessage)), true).
						executeOnExecutor(SystemContext.getInstance().getExecutor());
					// 展示原帖
				}
				break;
			}
		}
		
	};
    
	/**
	 * Result holds the outer offset, the inner offset, the parent comment and its answers, which
	 * are passed on to AnswerActivity.
	 */
	class LocateAnswerAsyncTask extends AsyncTask<Void, Void, FourTuple<Integer, Integer, Comment, List<AnswerComment>>>
	{
		private CommentMessage mCommentMessage;
		ProgressDialog mProgressDialog;
		
		LocateAnswerAsyncTask(CommentMessage message)
		{
			mCommentMessage = message;
		}
		
		@Override
		protected void onPreExecute()
		{
			mProgressDialog = DialogUtils.showProgressDialog(CommentMsgActivity.this, "", "正在获取...");
		}
		
		@Override
		protected FourTuple<Integer, Integer, Comment, List<AnswerComment>> doInBackground(Void... arg0)
		{
			// For an answer the service finds the thread and offsets by answer id; for a comment
			// the first 20 answers are loaded and both offsets are 0.
			if (mCommentMessage.getMessageType() == CommentType.COMMENT_TYPE_ANSWER) {
				return CommentService.getInstance().getAndLocateAnswerList(
						mCommentMessage.getAnswerComment().getId());
			}
			else {
				TwoTuple<Comment, List<AnswerComment>> tuple = CommentService.getInstance().getAnswerList(
						mCommentMessage.getComment().getId(), 20, 0);
				if (tuple == null) {
					return null;
				}
				else {
					return Tuple.tuple(0,0,tuple.first,tuple.second);
				}
			}
		}

		@Override
		protected void onPostExecute(FourTuple<Integer, Integer, Comment, List<AnswerComment>> result)
		{
			DialogUtils.dismissDialog(mProgressDialog);
			// A null result is split into a network-error toast when offline and a generic failure
			// toast otherwise.
			if (result == null) {
				if(!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
					ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				else {
					ToastUtil.showToast("获取失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
			else {
				int firstOffset = result.first;
				int innerOffset = result.second;
				// Only answer messages get an answer to highlight; comment messages pass -1.
				long highlightAnswerId = mCommentMessage.getMessageType() == CommentType.COMMENT_TYPE_ANSWER ? mCommentMessage.getAnswerComment().getId() : -1;
				// A closed parent comment stops navigation with a toast.
				if(result.third.getStatus() == CommentType.STATUS_CLOSE) {
					ToastUtil.showToast(getString(R.string.comment_cannot_locate_answer_no_comment), Gravity.CENTER, Toast.LENGTH_SHORT);
					return;
				}
				
				Intent intent = new Intent(CommentMsgActivity.this, AnswerActivity.class);
				// Answers are attached to the comment so AnswerActivity receives the thread in the
				// one extra.
				result.third.setAnswerCommentList((ArrayList)result.four);
				intent.putExtra("tag_comment", result.third);
				intent.putExtra("tag_first_offset", firstOffset);
				intent.putExtra("tag_inner_offset", innerOffset);
				intent.putExtra("tag_high_light_answerid", highlightAnswerId);
				CommentMsgActivity.this.startActivity(intent);
			}
		}
	}
	
	/**
	 * Shows the panel and mask at once, then slides the panel up from its own height to its place
	 * while the mask fades from 0 to 0.35; fill-after keeps those end states.
	 */
	private void showFunctionArea()
	{
		mVgFunctionArea.setVisibility(View.VISIBLE);
		mIvMask.setVisibility(View.VISIBLE);
		mIvMask.setClickable(true);
		
		TranslateAnimation transAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, mVgFunctionArea.getHeight(),
				Animation.ABSOLUTE, 0);
		transAnimation.setDuration(300);
		transAnimation.setFillAfter(true);
		
		AlphaAnimation alphaAni = new AlphaAnimation(0f, 0.35f);
		alphaAni.setDuration(300);
		alphaAni.setFillAfter(true);
		
		mVgFunctionArea.startAnimation(transAnimation);
		mIvMask.startAnimation(alphaAni);
	}
	
	/**
	 * Slides the panel down by its height and fades the mask out; views become invisible and the
	 * mask stops taking clicks only when the slide ends, so they stay visible while moving.
	 */
	private void hideFunctionArea()
	{
		TranslateAnimation transAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, mVgFunctionArea.getHeight());
		transAnimation.setDuration(300);
		// No fill-after, so the panel returns to its place but is already invisible by then, ready
		// for the next slide-up.
		transAnimation.setFillAfter(false);
		transAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mVgFunctionArea.setVisibility(View.INVISIBLE);
				mIvMask.setVisibility(View.INVISIBLE);
				mIvMask.setClickable(false);
			}
		});
		
		AlphaAnimation alphaAni = new AlphaAnimation(0.35f, 0f);
		alphaAni.setDuration(300);
		alphaAni.setFillAfter(true);
		
		mVgFunctionArea.startAnimation(transAnimation);
		mIvMask.startAnimation(alphaAni);
	}
    
    /**
     * Writes the whole current list under the current user name, so each user reads back only
     * their own cache.
     */
    private void saveToFileSystem()
    {
    	String userName = LoginInfo.getInstance().getUserName();
    	FileUtils.writeObject(getFilesDir().getAbsolutePath() + COMMENT_MSG_PATH, userName, mListMessages);
    }
    
    /**
     * Returns null when nothing was read, which onGetBufferData treats as no cache.
     */
    private List<CommentMessage> readFromFileSystem()
    {
    	String userName = LoginInfo.getInstance().getUserName();
    	return (List<CommentMessage>) FileUtils.readObject(getFilesDir().getAbsolutePath() + COMMENT_MSG_PATH, userName);
    }
}
