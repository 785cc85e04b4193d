/*
 * Drives the "me" tab: a profile header, a daily check-in area and a three-column grid of function
 * entries. Attaching, becoming visible, resuming, selecting the tab and receiving a push all lead
 * to refreshUserInfo. That method reads the shared LoginInfo singleton and then does one of three
 * things: waits on a background task for an initial login, binds the profile, or shows the
 * logged-out layout. Check-in runs on a background task that calls the check-in API and then
 * refetches or locally patches the user info; showCheckinSuccess then updates the counters and
 * plays a points animation. Views must be found in onCreateView before onActivityCreated wires the
 * listeners and creates the adapter, which the bind methods call.
 */
package com.netease.pangu.tysite.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constants.TabType;
import com.netease.pangu.tysite.data.db.MessageDao;
import com.netease.pangu.tysite.data.api.UserApi;
import com.netease.pangu.tysite.po.HttpResult;
import com.netease.pangu.tysite.po.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.receiver.PushMessageReceiver;
import com.netease.pangu.tysite.receiver.PushMessageReceiver.PushMessageListener;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.utils.ToastUtils;
import com.netease.pangu.tysite.view.activity.AddressActivity;
import com.netease.pangu.tysite.view.activity.BaseActivity2;
import com.netease.pangu.tysite.view.activity.BaseActivity2.MainTabListener;
import com.netease.pangu.tysite.view.activity.FeedbackActivity;
import com.netease.pangu.tysite.view.activity.LoginActivity;
import com.netease.pangu.tysite.view.activity.MineInfoActivity;
import com.netease.pangu.tysite.view.activity.MyMessageActivity;
import com.netease.pangu.tysite.view.activity.PointRecordActivity;
import com.netease.pangu.tysite.view.activity.SettingActivity;
import com.netease.pangu.tysite.view.activity.StartBindActivity;
import com.netease.pangu.tysite.view.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MainTabListener so that selecting this tab in the host activity triggers a refresh of
 * the profile area.
 */
public class NewMyzoneFragment extends BaseFragment implements MainTabListener {
	// UI
	private RelativeLayout infoEditLayout;
	private ImageView avatarView;
	private TextView nicknameView;
	private ImageView sexView;
	private RelativeLayout ageStarsignLayout;
	private TextView ageView;
	private TextView starsignView;
	private TextView ticketView;
	private ImageView modifyIconView;
	private RelativeLayout checkinAreaLayout;
	private TextView checkinTipsView;
	private LinearLayout checkedAreaLayout;
	private TextView checkinCountView;
	private TextView checkedTipsView;
	private FrameLayout checkinAnimationLayout;
	private TextView checkinAnimationView;
	private LinearLayout clickLoginLayout;
	private RelativeLayout myinfoAreaLayout;
	private GridView functionGridView;
	private FunctionAdapter functionAdapter;
	
	// Data
	private UserInfo userInfo;
	/**
	 * Backing list for the grid adapter, which reads it directly; updateFunctionItems clears and
	 * refills this same list rather than replacing it.
	 */
	private List<MyzoneItem> items = new ArrayList<MyzoneItem>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each registration here is undone in onDetach, so the listeners stop calling into this
		// fragment after it leaves its activity.
		tabType = TabType.ME;
		BaseActivity2.addMainTabListener(this);
		PushMessageReceiver.register(pushListener);
	}
	
	@Override
	public void onDetach() {
		tabType = TabType.UNKNOWN;
		BaseActivity2.removeMainTabListener(this);
		PushMessageReceiver.unregister(null);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from the XML are not applied here.
		View view = inflater.inflate(R.layout.fragment_new_myzone, null);
		// 初始化UI
		infoEditLayout = (RelativeLayout) view.findViewById(R.id.rl_infoedit);
		avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
		sexView = (ImageView) view.findViewById(R.id.iv_sex);
		ageStarsignLayout = (RelativeLayout) view.findViewById(R.id.rl_age_starsign);
		ageView = (TextView) view.findViewById(R.id.tv_age);
		starsignView = (TextView) view.findViewById(R.id.tv_starsign);
		ticketView = (TextView) view.findViewById(R.id.tv_ticket);
		modifyIconView = (ImageView) view.findViewById(R.id.iv_modify_icon);
		checkinAreaLayout = (RelativeLayout) view.findViewById(R.id.rl_checkin_area);
		checkinTipsView = (TextView) view.findViewById(R.id.tv_checkintips_checkin);
		checkedAreaLayout = (LinearLayout) view.findViewById(R.id.ll_checked_area);
		checkinCountView = (TextView) view.findViewById(R.id.tv_checkincount);
		checkedTipsView = (TextView) view.findViewById(R.id.tv_checkintips_checked);
		checkinAnimationLayout = (FrameLayout) view.findViewById(R.id.fl_checkin_animation);
		checkinAnimationView = (TextView) view.findViewById(R.id.tv_checkin_animation);
		clickLoginLayout = (LinearLayout) view.findViewById(R.id.ll_click_login);
		myinfoAreaLayout = (RelativeLayout) view.findViewById(R.id.rl_myinfo_area);
		functionGridView = (GridView) view.findViewById(R.id.gv_function_area);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		infoEditLayout.setOnClickListener(clickListener);
		checkinAreaLayout.setOnClickListener(clickListener);
		// One third of the screen width minus one pixel; for a 1080 px wide screen this gives 359
		// px, leaving three pixels of slack across the three columns.
		int columnWidth = AppConfig.getInstance().getDisplayMetrics().widthPixels / 3 - 1;
		// Items must exist before the adapter is created; the grid starts in the logged-out form,
		// with a placeholder and no address entry.
		updateFunctionItems(false);
		functionAdapter = new FunctionAdapter();
		functionGridView.setColumnWidth(columnWidth);
		functionGridView.setAdapter(functionAdapter);
		functionGridView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		((BaseActivity2) getActivity()).refreshTabBar();
		refreshUserInfo();
	}
	
	@Override
	public void onMainTabSelected() {
		refreshUserInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
	}
	
	public void refreshUserInfo() {
		// onVisible, the push listener and LoginWaitTask can call this while the fragment is not
		// resumed; in that case nothing is updated, and onResume calls it again later.
		if (!isResumed())
			return;
		userInfo = LoginInfo.getInstance().getUserInfo();
		// The in-progress login check comes first, so a partly loaded userInfo is not bound while
		// login is still running.
		if (LoginInfo.getInstance().isInitLogining()) {
			// The task polls until login finishes and then calls refreshUserInfo again, which then
			// takes one of the other two branches.
			new LoginWaitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (userInfo != null && LoginInfo.getInstance().isLoginSuccess()) {
			((BaseActivity2) getActivity()).refreshTabBar();
			bindUserInfo();
		} else {
			showLoggedOut();
		}
	}
	
	/**
	 * Requires userInfo to be non-null and the adapter to be created.
	 */
	private void bindUserInfo() {
		showLoggedIn();
		// Both branches yield six grid cells, two full rows of three: five fixed entries plus
		// either the address entry or a blank placeholder.
		if (userInfo.getIsAllMustTodoDone()) {
			updateFunctionItems(true);
		} else {
			updateFunctionItems(false);
		}
		functionAdapter.notifyDataSetChanged();
		
		if (LoginInfo.getInstance().getAvatarBitmap() != null) {
			avatarView.setImageBitmap(LoginInfo.getInstance().getAvatarBitmap());
		} else {
			avatarView.setImageDrawable(getResources().getDrawable(R.drawable.favicon_b));
		}
		// An empty nickname shows a prompt in the muted age-text color instead.
		if (userInfo.getNickname().length() < 1) {
			nicknameView.setText("快给自己起个名字吧~");
			nicknameView.setTextColor(getActivity().getResources().getColor(R.color.myzone_agetext_color));
		} else {
			nicknameView.setText(userInfo.getNickname());
			nicknameView.setTextColor(Color.WHITE);
		}
		
		// Gender 1 shows the male icon and 2 the female icon; any other value hides the icon.
		if (userInfo.getGender() == 1) {
			sexView.setBackgroundResource(R.drawable.gender_male);
			sexView.setVisibility(View.VISIBLE);
		} else if (userInfo.getGender() == 2) {
			sexView.setBackgroundResource(R.drawable.gender_female);
			sexView.setVisibility(View.VISIBLE);
		} else {
			sexView.setVisibility(View.GONE);
		}
		// The birthday is held as a numeric string parsed to a long. A null or empty string leaves
		// 0, which hides the age and star sign; a non-numeric string makes parseLong throw.
		long birthDay = 0;
		String birthdayStr = userInfo.getBirthday();
		if (birthdayStr != null && birthdayStr.length() > 0) {
			birthDay = Long.parseLong(birthdayStr);
		}
		if (birthDay == 0) {
			ageStarsignLayout.setVisibility(View.GONE);
		} else {
			ageStarsignLayout.setVisibility(View.VISIBLE);
			ageView.setText(new StringBuilder().append(TimeUtils.getAge(birthDay)).append("岁").toString());
			starsignView.setText(TimeUtils.getStarsign(birthDay));
		}
		ticketView.setText(new StringBuilder().append(userInfo.getPoints()).append("点").toString());
		// Only one of the two tip views is visible at a time, so the tip text goes to the one that
		// matches today's check-in state.
		TextView tipsView;
		if (userInfo.getIsCheckinToday()) {
			checkinAreaLayout.setVisibility(View.GONE);
			checkedAreaLayout.setVisibility(View.VISIBLE);
			checkinCountView.setText(new StringBuilder().append(userInfo.getContinuousSigninDays()).toString());
			tipsView = checkedTipsView;
		} else {
			checkinAreaLayout.setVisibility(View.VISIBLE);
			checkedAreaLayout.setVisibility(View.GONE);
			tipsView = checkinTipsView;
		}
		// A streak whose remainder mod 7 is 6 is one day short of a multiple of 7. For example, 13
		// days gives 13 % 7 = 6, so the bonus hint shows, matching the 15-point award when the
		// streak reaches 14.
		if (userInfo.getContinuousSigninDays() % 7 == 6) {
			tipsView.setText("再连续签1天，即可获10点的额外奖励哦~");
		} else {
			tipsView.setText("共签到" + userInfo.getTotalSigninDays() + "天");
		}
	}
	
	/**
	 * The check-in area stays visible without its tips, so tapping it reaches clickListener, which
	 * sends the user to login.
	 */
	private void showLoggedOut() {
		clickLoginLayout.setVisibility(View.VISIBLE);
		myinfoAreaLayout.setVisibility(View.GONE);
		checkinAreaLayout.setVisibility(View.VISIBLE);
		checkinTipsView.setVisibility(View.GONE);
		checkedAreaLayout.setVisibility(View.GONE);
		
		avatarView.setImageDrawable(getResources().getDrawable(R.drawable.favicon_b));
		// INVISIBLE rather than GONE keeps the icon's space in the header layout.
		modifyIconView.setVisibility(View.INVISIBLE);
		updateFunctionItems(false);
		functionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Both check-in areas are made visible here; bindUserInfo then hides whichever one does not
	 * match today's state.
	 */
	private void showLoggedIn() {
		clickLoginLayout.setVisibility(View.GONE);
		myinfoAreaLayout.setVisibility(View.VISIBLE);
		checkinAreaLayout.setVisibility(View.VISIBLE);
		checkinTipsView.setVisibility(View.VISIBLE);
		checkedAreaLayout.setVisibility(View.VISIBLE);
		modifyIconView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The titles come from getString, so this only works while the fragment is attached.
	 */
	private void updateFunctionItems(boolean isAllMustTodoDone) {
		items.clear();
		MyzoneItem item;
		item = new MyzoneItem();
		item.type = MyzoneItem.TYPE_MYINFO;
		item.iconRes = R.drawable.myzone_myinfo;
		item.title = getString(R.string.title_mineinfo);
		items.add(item);
		if (isAllMustTodoDone) {
			item = new MyzoneItem();
			item.type = MyzoneItem.TYPE_ADDRESS;
			item.iconRes = R.drawable.myzone_address;
			item.title = getString(R.string.title_contact_address);
			items.add(item);
		}
		item = new MyzoneItem();
		item.type = MyzoneItem.TYPE_MESSAGE;
		item.iconRes = R.drawable.myzone_mymsg;
		item.title = getString(R.string.infoitem_mymessage);
		items.add(item);
		item = new MyzoneItem();
		item.type = MyzoneItem.TYPE_POINT_RECORD;
		item.iconRes = R.drawable.myzone_myticket;
		item.title = getString(R.string.title_mineticket);
		items.add(item);
		item = new MyzoneItem();
		item.type = MyzoneItem.TYPE_FEEDBACK;
		item.iconRes = R.drawable.myzone_feedback;
		item.title = getString(R.string.title_feedback);
		items.add(item);
		item = new MyzoneItem();
		item.type = MyzoneItem.TYPE_SETTING;
		item.iconRes = R.drawable.myzone_setting;
		item.title = getString(R.string.fragment_title_setting);
		items.add(item);
		// The placeholder takes the address entry's slot so the grid still ends on a full row.
		if (!isAllMustTodoDone) {
			item = new MyzoneItem();
			item.type = MyzoneItem.TYPE_PLACEHOLDER;
			items.add(item);
		}
	}
	
	/**
	 * Shared by CheckinTask and UserInfoTask; it is created once on first use and reused, so each
	 * task hides it before showing its own message.
	 */
	ProgressDialog progressDialog;
	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Relies on doCheckin having already updated userInfo, so the streak and points shown here
	 * include today's check-in.
	 */
	private void showCheckinSuccess() {
		checkedAreaLayout.setVisibility(View.VISIBLE);
		checkinAreaLayout.setVisibility(View.GONE);
		checkinCountView.setText(new StringBuilder().append(userInfo.getContinuousSigninDays()).toString());
		if (userInfo.getContinuousSigninDays() % 7 == 6) {
			checkedTipsView.setText("再连续签1天，即可获10点的额外奖励哦~");
		} else {
			checkedTipsView.setText("共签到" + userInfo.getTotalSigninDays() + "天");
		}
		
		// The animated amount mirrors the local fallback in doCheckin: a streak that is a multiple
		// of 7 shows +15, any other shows +5. For example, 7 gives +15 and 8 gives +5.
		if (userInfo.getContinuousSigninDays() % 7 == 0) {
			showPointsAnimation(15);
		} else {
			showPointsAnimation(5);
		}
		
		ticketView.setText(new StringBuilder().append(userInfo.getPoints()).append("点").toString());
	}
	
	private void showPointsAnimation(int points) {
		checkinAnimationView.setText("+" + points);
		checkinAnimationLayout.setVisibility(View.VISIBLE);
		checkinAnimationLayout.bringToFront();
		// The label rises 70 px and fades out at the same time over two seconds.
		ObjectAnimator translationAnim = ObjectAnimator.ofFloat(checkinAnimationLayout, View.TRANSLATION_Y, 0f, -70f);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(checkinAnimationLayout, View.ALPHA, 1f, 0f);
		translationAnim.setDuration(2000);
		alphaAnim.setDuration(2000);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnim, alphaAnim);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// The translation is reset so the next animation starts from the resting position;
				// alpha needs no reset because the next fade starts explicitly from 1.
				checkinAnimationLayout.setTranslationY(0);
				checkinAnimationLayout.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}	
		});
		animatorSet.start();
	}
	
	/**
	 * The type picks the action in itemClickListener; a placeholder item has no icon or title and
	 * is disabled by the adapter.
	 */
	private class MyzoneItem {
		public static final int TYPE_PLACEHOLDER = -1;
		public static final int TYPE_MYINFO = 0;
		public static final int TYPE_ADDRESS = 1;
		public static final int TYPE_MESSAGE = 2;
		public static final int TYPE_POINT_RECORD = 3;
		public static final int TYPE_FEEDBACK = 4;
		public static final int TYPE_SETTING = 5;
		
		public int type;
		public int iconRes;
		public String title;
	}
	
	class FunctionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabling the placeholder keeps it from taking clicks or showing press feedback.
			return items.get(position).type != MyzoneItem.TYPE_PLACEHOLDER;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row height equals one third of the screen width, so each cell is about as tall
			// as its column is wide.
			int itemHeight = AppConfig.getInstance().getDisplayMetrics().widthPixels / 3;
			if (convertView == null) {
				// Recycled views keep state from earlier positions, so the badge, icon and text
				// are reset on every call, including when this cell is a placeholder.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_myzone_function_item, null);
			}
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
			BadgeView badgeView = (BadgeView) convertView.findViewById(R.id.bv_unreadcount);
			badgeView.setVisibility(View.INVISIBLE);
			
			if (items.get(position).type != MyzoneItem.TYPE_PLACEHOLDER) {
				iconView.setBackgroundResource(items.get(position).iconRes);
				nameView.setText(items.get(position).title);
			} else {
				iconView.setBackgroundResource(R.drawable.default_background_selector);
				nameView.setText("");
			}
			
			if (items.get(position).type == MyzoneItem.TYPE_MESSAGE) {
				// The unread count is read from MessageDao each time this cell is bound. With no
				// user, or a count of zero, the badge stays hidden.
				int unreadCount = 0;
				if (userInfo != null) {
					unreadCount = MessageDao.getInstance().getUnreadCount(userInfo.getUsername());
				}
				if (unreadCount != 0) {
					badgeView.setText(unreadCount+"");
					badgeView.setVisibility(View.VISIBLE);
				}
			}
			
			// Layout params are set on every bind because the item was inflated without a parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			return convertView;
		}
		
	};
	
	/**
	 * Push callbacks are handed to the UI thread before touching views, since refreshUserInfo
	 * updates them.
	 */
	PushMessageListener pushListener = new PushMessageListener() {
		@Override
		public void onPushReceived() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUserInfo();
				}
			});
		}
	};
	
	/**
	 * When not logged in, any tap on these areas opens the login screen before the view id is even
	 * checked.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!LoginInfo.getInstance().isLoginSuccess()) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(i);
				return;
			}
			switch (v.getId()) {
			case R.id.rl_infoedit:
				AppConfig.getInstance().logEvent("me_tabout_c");
				Intent mineInfoIntent = new Intent(getActivity(), MineInfoActivity.class);
				startActivity(mineInfoIntent);
				break;
			case R.id.rl_checkin_area:
				if (userInfo == null)
					break;
				// Checking in requires a bound phone number; without one the user is sent to the
				// binding screen and no request is made.
				if (!userInfo.isBindPhoneNum()) {
					startActivity(new Intent(getActivity(), StartBindActivity.class));
					break;
				}
				AppConfig.getInstance().logEvent("me_signin_c");
				new CheckinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyzoneItem item = items.get(position);
			// Settings is the only entry reachable while logged out; every other entry redirects
			// to login.
			if (item.type != MyzoneItem.TYPE_SETTING && !LoginInfo.getInstance().isLoginSuccess()) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(i);
				return;
			}
			
			switch (item.type) {
			case MyzoneItem.TYPE_MYINFO:
				Intent i = new Intent(getActivity(), MineInfoActivity.class);
				startActivity(i);
				break;
			case MyzoneItem.TYPE_ADDRESS:
				Intent j = new Intent(getActivity(), AddressActivity.class);
				startActivity(j);
				break;
			case MyzoneItem.TYPE_MESSAGE:
				Intent k = new Intent(getActivity(), MyMessageActivity.class);
				startActivity(k);
				break;
			case MyzoneItem.TYPE_POINT_RECORD:
				LoginInfo loginInfo = LoginInfo.getInstance();
				// Login succeeded to get here, so the stored user info is expected to be present.
				if (!loginInfo.getUserInfo().isBindPhoneNum()) {
					startActivity(new Intent(getActivity(), StartBindActivity.class));
					break;
				}
				Intent l = new Intent(getActivity(), PointRecordActivity.class);
				getActivity().startActivity(l);
				break;
			case MyzoneItem.TYPE_FEEDBACK:
				Intent fdi = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(fdi);
				break;
			case MyzoneItem.TYPE_SETTING:
				Intent m = new Intent(getActivity(), SettingActivity.class);
				startActivity(m);
				break;
			case MyzoneItem.TYPE_PLACEHOLDER:
				break;
			}
		}
	};
	
	// 登录任务类，等待登录完成
	class LoginWaitTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Kept separate from the shared progressDialog, so the two dialogs do not interfere with
		 * each other.
		 */
		private ProgressDialog loginProgressDialog;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return waitForLogin(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLoginWaitDone(result);
		}

		@Override
		protected void onPreExecute() {
			loginProgressDialog = new ProgressDialog(getActivity());
			loginProgressDialog.setCancelable(false);// 如果false，则点击返回按钮不返回，并且点击窗体窗体其它位置不消失
			loginProgressDialog.setCanceledOnTouchOutside(false);
			loginProgressDialog.setMessage("正在登陆...");
			loginProgressDialog.show();
		}
		
		protected Boolean waitForLogin(Void... params) {
			// Polls the login flag every 100 ms on a pool thread, with no upper bound on the wait.
			while (LoginInfo.getInstance().isInitLogining()) {
				SystemClock.sleep(100);
			}
			// The result is not used by onLoginWaitDone; refreshUserInfo re-reads LoginInfo to
			// choose between the logged-in and logged-out layouts.
			if (LoginInfo.getInstance().getUserInfo() == null
					|| !LoginInfo.getInstance().isLoginSuccess()) {
				return false;
			}
			return true;
		}

		protected void onLoginWaitDone(Boolean result) {
			if(loginProgressDialog.isShowing() && loginProgressDialog.isShowing()) {
				loginProgressDialog.dismiss();
			}
			// The initial-login flag is clear by now, so this call binds or shows the logged-out
			// layout unless a new login has started.
			refreshUserInfo();
		}
	};
	
	class CheckinTask extends AsyncTask<Void, Void, HttpResult> {
		@Override
		protected HttpResult doInBackground(Void... params) {
			return doCheckin(params);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			handleCheckinResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any dialog left showing by another task is dismissed first, so the shared dialog
			// only shows this message.
			hideProgress();
			showProgress("正在签到...");
		}
		
		protected HttpResult doCheckin(Void... params) {
			HttpResult result = UserApi.checkin();
			// A null result or a nonzero code returns at once without touching userInfo;
			// handleCheckinResult then reports the outcome.
			if (result == null || result.resCode != 0)
				return result;
			// On success the profile is refetched, and the stored password is copied onto the new
			// object so replacing the LoginInfo entry keeps it.
			UserInfo info = UserApi.getUserInfo();
			if (info != null) {
				if (LoginInfo.getInstance().getUserInfo() != null
						&& LoginInfo.getInstance().getUserInfo().getPassword() != null) {
					info.setPassword(LoginInfo.getInstance().getUserInfo().getPassword());
				}
				LoginInfo.getInstance().setUserInfo(info);
				userInfo = info;
			} else {
				// If the refetch fails, the check-in is applied locally to the current userInfo,
				// which the click handler has checked is non-null. For example, a streak of 6
				// becomes 7 and adds 15 points, while a streak of 3 becomes 4 and adds 5.
				userInfo.setIsCheckinToday(true);
				userInfo.setTotalSigninDays(userInfo.getTotalSigninDays() + 1);
				userInfo.setContinuousSigninDays(userInfo.getContinuousSigninDays() + 1);
				if (userInfo.getContinuousSigninDays() % 7 == 0) {
					userInfo.setPoints(userInfo.getPoints() + 15);
				} else {
					userInfo.setPoints(userInfo.getPoints() + 5);
				}
			}
			return result;
		}

		protected void handleCheckinResult(HttpResult result) {
			super.onPostExecute(result);
			hideProgress();
			if (result == null) {
				ToastUtils.show("未知错误！", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else if (result.resCode == 2001) {
				ToastUtils.show("您今天已经签到过了哦！", Gravity.CENTER, Toast.LENGTH_SHORT);
				new UserInfoTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (result.resCode == 2010) {
				String msg = getString(R.string.tips_taskundo);
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.tips)).setMessage(msg)
					.setPositiveButton(getString(R.string.iknow), null).create().show();
			} else if (result.resCode != 0) {
				// Any other nonzero code shows the server's reason text; appending an empty string
				// turns a null reason into the text "null".
				ToastUtils.show(result.resReason + "", Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				showCheckinSuccess();
			}
		}
	}
	
	// 获取个人信息任务类
	class UserInfoTask extends AsyncTask<Void, Void, UserInfo> {
		/**
		 * When false, the task neither shows nor hides the shared dialog after finishing, so it
		 * can run quietly in the background.
		 */
		private boolean showProgressDialog;
		
		public UserInfoTask(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}
		@Override
		protected UserInfo doInBackground(Void... params) {
			return fetchUserInfo(params);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			onUserInfoFetched(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				// Failures while dismissing the dialog are ignored so that the fetch still starts.
				hideProgress();
			} catch (Exception e) {
				
			}
			if (this.showProgressDialog) {
				showProgress("正在获取个人信息...");
			}
		}
		
		protected UserInfo fetchUserInfo(Void... params) {
			UserInfo info = null;
			try {
				// Any exception from the request is logged and treated as a null result.
				info = UserApi.getUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		protected void onUserInfoFetched(UserInfo info) {
			try {
				if (this.showProgressDialog) {
					hideProgress();
				}
			} catch (Exception e) {
				
			}
			// A null result leaves the screen and the stored user info unchanged; otherwise the
			// password is carried over as in doCheckin before the new info is stored and bound.
			if (info != null) {
				userInfo = info;
				UserInfo oldInfo = LoginInfo.getInstance().getUserInfo();
				if (oldInfo != null && oldInfo.getPassword() != null) {
					userInfo.setPassword(oldInfo.getPassword());
				}
				LoginInfo.getInstance().setUserInfo(userInfo);
				bindUserInfo();
			}
		}
	}
}
