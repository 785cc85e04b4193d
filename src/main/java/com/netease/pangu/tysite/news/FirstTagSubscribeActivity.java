/*
 * Lets the user pick tags from two fixed groups shown as two-column grids and sends all picked
 * tags to the server in one request. initData fills mListSchool and mListCare, and initView then
 * hands each list to both a SubscribeAdapter and an OnItemClick, so each grid and its click
 * handler work on the same TagState objects. A tap flips the tag's isSubscribe flag and restyles
 * the tapped cell at once, while getView restyles recycled cells from that same flag. The
 * subscribe button sends logged-out users to LoginActivity, shows a prompt when nothing is picked,
 * or else runs AsyncTaskMultiSetTag. On success that task opens MultiSubscribeSuccessActivity and
 * closes this screen.
 */
package com.netease.pangu.tysite.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FirstTagSubscribeActivity extends ActionBarActivity{

	private Button mBtnSubscribe;
	private GridView mGvShools;
	private GridView mGvCares;
	private TextView mTvTips;
	
	/**
	 * These lists hold the selection state for the whole life of the activity. Adapters and
	 * listeners keep references to them, so they are filled in place and never replaced.
	 */
	private final List<TagState> mListSchool=new ArrayList<TagState>();
	private final List<TagState> mListCare=new ArrayList<TagState>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_tagsubscribe);
		initActionBar(R.string.title_first_tagsubscribe, new int[]{}, new int[]{});
		// initData runs first so the lists are already filled when initView passes them to the
		// adapters.
		initData();
		initView();
	}
	
	@Override
	protected void onActionBarBackClick() {
		finish();
	};

	@Override
	protected boolean onFlingFinish() {
		onActionBarBackClick();
		return true;
	}
	
	private void initView(){
		mTvTips=(TextView)findViewById(R.id.tv_subscribe_tips);
		mGvShools=(GridView)findViewById(R.id.gv_school);
		mGvCares=(GridView)findViewById(R.id.gv_care);
		mBtnSubscribe=(Button)findViewById(R.id.btn_subscribe);
		mGvShools.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGvCares.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		String tips=getString(R.string.firsttag_tips2);
		String highliText=getString(R.string.firsttag_highlight_tip1);
		SpannableStringBuilder style=new SpannableStringBuilder(tips);
		// The span starts where the highlight text appears inside the tip and runs for its length.
		// For example, with tip "abcXYZ" and highlight "XYZ", startPos is 3 and the span covers 3
		// to 6.
		int startPos=tips.indexOf(highliText);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_gold_color)),
				startPos, startPos+highliText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvTips.setText(style);
		
		DisplayMetrics dm=SystemContext.getInstance().getSystemMetric();
		int gapspace=getResources().getDimensionPixelSize(R.dimen.first_tagview_grid_space);
		// Two columns share the screen width minus one gap. For example, a 1080 px screen with a
		// 20 px gap gives (1080-20)/2 = 530 px per column.
		int griditemWidth=(dm.widthPixels-gapspace)/2;
		mGvShools.setHorizontalSpacing(gapspace);
		mGvShools.setVerticalSpacing(gapspace);
		mGvShools.setNumColumns(2);
		mGvShools.setColumnWidth(griditemWidth);
		mGvCares.setHorizontalSpacing(gapspace);
		mGvCares.setVerticalSpacing(gapspace);
		mGvCares.setNumColumns(2);
		mGvCares.setColumnWidth(griditemWidth);
		
		mGvShools.setAdapter(new SubscribeAdapter(mListSchool));
		mGvCares.setAdapter(new SubscribeAdapter(mListCare));
		// Each listener gets the same list as its grid's adapter, so the clicked position indexes
		// the tag that the grid shows.
		mGvShools.setOnItemClickListener(new OnItemClick(mListSchool));
		mGvCares.setOnItemClickListener(new OnItemClick(mListCare));
		
		mBtnSubscribe.setOnClickListener(mOnSubscribeClick);
	}
	
	private void initData(){
		mListSchool.add(new TagState("光刃"));
		mListSchool.add(new TagState("玉虚"));
		mListSchool.add(new TagState("圣堂"));
		mListSchool.add(new TagState("灵珑"));
		mListSchool.add(new TagState("炎天"));
		mListSchool.add(new TagState("流光"));
		
		mListCare.add(new TagState("升级"));
		mListCare.add(new TagState("综合"));
		mListCare.add(new TagState("副本"));
		mListCare.add(new TagState("PVP"));
		mListCare.add(new TagState("装备"));
		mListCare.add(new TagState("生活技能系统"));
	}
	
	/**
	 * Mutable per-tag selection record. It starts unselected and is flipped by OnItemClick and
	 * read by getView and the subscribe button.
	 */
	class TagState{
		String tagName;
		boolean isSubscribe;
		
		TagState(String tagname){
			tagName=tagname;
			isSubscribe=false;
		}
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener{
		private List<TagState> mListTags;
		public OnItemClick(List<TagState> list){
			mListTags=list;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flips the flag in place and restyles only the tapped view instead of notifying the
			// adapter. getView uses the same two styling branches, so a cell looks the same when
			// it is later recycled or redrawn.
			TagState tagstate=mListTags.get(position);
			tagstate.isSubscribe=!tagstate.isSubscribe;
			ImageView ivIcon=(ImageView)view.findViewById(R.id.iv_icon);
			if(tagstate.isSubscribe){
				view.setBackgroundResource(R.color.first_tag_back_select_color);
				ivIcon.setBackgroundResource(R.drawable.ic_first_tag_select);
			}else{
				view.setBackgroundResource(R.color.toolbox_background_color);
				ivIcon.setBackgroundResource(R.drawable.ic_first_tag_unselect);
			}
			view.setActivated(tagstate.isSubscribe);
		}
	}
	
	class SubscribeAdapter extends BaseAdapter{
		private List<TagState> mListTags;
		
		SubscribeAdapter(List<TagState> list){
			super();
			mListTags=list;
		}
		
		@Override
		public int getCount() {
			return mListTags.size();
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
			View view=convertView;
			// A recycled convertView may still carry another position's style, so both the
			// selected and unselected branches below always reset the background and icon.
			if(view==null){
				view=LayoutInflater.from(FirstTagSubscribeActivity.this).inflate(R.layout.view_firsttag_item, null);
			}
			TextView tvTagName=(TextView)view.findViewById(R.id.tv_tagname);
			ImageView ivIcon=(ImageView)view.findViewById(R.id.iv_icon);
			TagState tagstate=mListTags.get(position);
			tvTagName.setText(tagstate.tagName);
			if(tagstate.isSubscribe){
				view.setBackgroundResource(R.color.first_tag_back_select_color);
				ivIcon.setBackgroundResource(R.drawable.ic_first_tag_select);
			}else{
				view.setBackgroundResource(R.color.toolbox_background_color);
				ivIcon.setBackgroundResource(R.drawable.ic_first_tag_unselect);
			}
			view.setActivated(tagstate.isSubscribe);
			// Every cell gets a fixed height from a dimension resource and fills its column's
			// width.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
			params.height=getResources().getDimensionPixelSize(R.dimen.first_tagview_griditem_height);
			view.setLayoutParams(params);
			return view;
		}
	}
	
	View.OnClickListener mOnSubscribeClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A logged-out user is sent to log in. The picks survive because they live in the
			// activity's fields, so the user can tap again after returning.
			if(!LoginInfo.getInstance().isLoginSuccess()){
				Intent intent=new Intent(FirstTagSubscribeActivity.this,LoginActivity.class);
				startActivity(intent);
			}else{
				// Names from both groups are merged into one set, so any duplicate name would be
				// sent once.
				Set<String> listSubscribes=new HashSet<String>();
				for(TagState tag:mListSchool){
					if(tag.isSubscribe){
						listSubscribes.add(tag.tagName);
					}
				}
				for(TagState tag:mListCare){
					if(tag.isSubscribe){
						listSubscribes.add(tag.tagName);
					}
				}
				// When nothing is picked, the positive button has no listener and only dismisses
				// the dialog, leaving the user on this screen. The negative button closes the
				// activity.
				if(listSubscribes.size()==0){
					AlertDialog dialog=new AlertDialog.Builder(FirstTagSubscribeActivity.this,R.style.Theme_Dialog)
						.setMessage(getString(R.string.firsttag_unselect_tips))
						.setPositiveButton("去选选看", null)
						.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}else{
					// The set arrives as params[0] in doInBackground and runs on the shared
					// executor from SystemContext.
					new AsyncTaskMultiSetTag().executeOnExecutor(SystemContext.getInstance().getExecutor(),listSubscribes);
				}
			}						
		}
	};
	
	class AsyncTaskMultiSetTag extends AsyncTask<Set<String>,Void,HttpResult>{
		@Override
		protected HttpResult doInBackground(Set<String>... params) {
			return NewsInfoService.getInstance().addMultiNewsTagSubscribe(params[0]);	
		}
		
		@Override
		protected void onPostExecute(HttpResult result) {
			// A null result means the request gave no answer. The network check picks between the
			// network error text and a generic failure toast.
			if(result == null){
				if(!HttpUpDownUtil.isNetworkAvailable(FirstTagSubscribeActivity.this)){
					ToastUtil.showToast(getString(R.string.error_network), Gravity.CENTER,Toast.LENGTH_SHORT);
				}else{
					ToastUtil.showToast("订阅失败！", Gravity.CENTER,Toast.LENGTH_SHORT);
				}
			}else{
				// A non-success code shows the server's reason. Success moves to the confirmation
				// screen and finishes this one, so back does not return to the picker.
				if(result.resCode!=Constants.RES_CODE_SUCC){
					ToastUtil.showToast(result.resReason, Gravity.CENTER,Toast.LENGTH_SHORT);
				}else{
					Intent intent=new Intent(FirstTagSubscribeActivity.this,MultiSubscribeSuccessActivity.class);
					startActivity(intent);
					FirstTagSubscribeActivity.this.finish();
				}
			}
		}
	}
}
