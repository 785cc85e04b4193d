/*
 * A panel offering two reminder types (one day, one week) with OK and Cancel, which slides up over
 * a dimmed backdrop. init inflates the layout and builds the two rows; a row's index is also its
 * type id. Tapping a row calls selectItem, which highlights it, sets mCurrentSelect and saves the
 * index to preferences, so a new instance restores the same choice. show stores a caller object
 * and animates in. OK passes the index and that object to the listener, then hide slides the panel
 * out and makes the view invisible.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewMultiSubscribe extends RelativeLayout{

	/**
	 * Preferences key for the last selected row index; reading it yields -1 when nothing has been
	 * saved yet.
	 */
	private static final String LAST_SELECT_TAG = "view_multi_subscribe_last_select_item";
	
	
	private ImageView mIvBack;
	private LinearLayout mLlContent;
	private ViewGroup mVgContainer;
	private TextView mTvCancel,mTvOk;
	/**
	 * Holds one entry per row, kept in the same order as the row ids.
	 */
	private List<ViewHolder> mListFunctionViews = new ArrayList<ViewHolder>();
	/**
	 * -1 means nothing is selected, and OK refuses to proceed in that state.
	 */
	private int mCurrentSelect = -1;
	
	private OnMultiSubscribeSelectListener mOnSelectListener;
	private Object mCallbackParam;
	private Context mCtx;
	
	public ViewMultiSubscribe(Context context) {
		super(context);
		mCtx = context;
		init();
	}
	
	public ViewMultiSubscribe(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}
	
	public void setOnMultiSubscribeSelectListener(OnMultiSubscribeSelectListener listener){
		mOnSelectListener = listener;
	}
	
	private void init(){
		LayoutInflater.from(mCtx).inflate(R.layout.view_multisubscribe, this,true);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mVgContainer = (ViewGroup) findViewById(R.id.vg_container);
		mTvCancel= (TextView) findViewById(R.id.tv_cancel);
		mTvOk= (TextView) findViewById(R.id.tv_ok);
		mLlContent = (LinearLayout) findViewById(R.id.ll_content);
		
		mTvCancel.setOnClickListener(mOnOkCancelClick);
		mTvOk.setOnClickListener(mOnOkCancelClick);
		mIvBack.setOnClickListener(mOnBackImgClick);
		
		//init multiItems
		for (int i=0;i<2;i++){
			ViewHolder holder = new ViewHolder();
			ViewGroup vgItem = (ViewGroup) LayoutInflater.from(mCtx).inflate(R.layout.view_multisubscribe_tips,null);
			TextView tvName = (TextView) vgItem.findViewById(R.id.tv_function_name);
			TextView tvTips = (TextView) vgItem.findViewById(R.id.tv_tips);
			holder.id= i;
			holder.viewgroup =vgItem;
			holder.name = tvName;
			holder.tips = tvTips;
			// The holder is stored as the row's tag so the shared click listener can tell which
			// row was tapped.
			vgItem.setTag(holder);
			// The height of 0 here is replaced just below by the item-height dimension.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			lp.height = mCtx.getResources().getDimensionPixelSize(R.dimen.calendar_remind_item_height);
			vgItem.setLayoutParams(lp);
			mVgContainer.addView(vgItem);
			vgItem.setOnClickListener(mOnClickListener);
			mListFunctionViews.add(holder);
			
			if(i==0){
				tvName.setText(mCtx.getString(R.string.remind_type_oneday));
				tvTips.setVisibility(View.GONE);
			}else if(i==1){
				tvName.setText(mCtx.getString(R.string.remind_type_oneweek));
				tvTips.setVisibility(View.VISIBLE);
			}
		}
		
		//init last select item
		int lastSelect = SystemContext.getInstance().getSettingPreferences().getInt(LAST_SELECT_TAG, -1);
		selectItem(lastSelect);
	}
	
	private void selectItem(int selectId){
		// An id outside 0..size-1 (for example -1) changes nothing: no repaint, no save, and
		// mCurrentSelect is left as it was.
		if(selectId >= mListFunctionViews.size() || selectId < 0){
			return;
		}
		
		for (int i=0;i<mListFunctionViews.size();i++){
			ViewHolder holder = mListFunctionViews.get(i);
			if(i == selectId){
				holder.viewgroup.setBackgroundColor(mCtx.getResources().getColor(R.color.calendarsys_select_back_color));
				holder.name.setTextColor(Color.WHITE);
				holder.tips.setTextColor(Color.WHITE);
			}else{
				holder.viewgroup.setBackgroundColor(mCtx.getResources().getColor(R.color.calendarsys_unselect_back_color));
				holder.name.setTextColor(Color.BLACK);
				holder.tips.setTextColor(mCtx.getResources().getColor(R.color.calendarsys_subscribeall_tips_color));
			}
		}
		
		// The choice is saved on every row tap, not only on OK; commit writes synchronously on the
		// calling thread.
		SystemContext.getInstance().getSettingPreferences().edit().putInt(LAST_SELECT_TAG, selectId).commit();
		
		mCurrentSelect = selectId;
	}
	
	public void show(Object param){
		mCallbackParam = param;
		
		setVisibility(View.VISIBLE);
		// Slides the content up from one content-height below its place; before the first layout
		// getHeight is 0, so no slide is visible.
		TranslateAnimation t = new TranslateAnimation(0,0,mLlContent.getHeight(),0);
		t.setDuration(300);
		t.setFillAfter(true);
        
        // Fades the backdrop to 35% opacity, and fillAfter keeps it dimmed after the animation
        // ends.
        AlphaAnimation a = new AlphaAnimation(0f, 0.35f);
        a.setDuration(300);
        a.setFillAfter(true);
        
        mLlContent.startAnimation(t);
        mIvBack.startAnimation(a);
	}
	
	public void hide(){
		// fillAfter is false, so the content is not held at the offset; the whole view is made
		// invisible when the animation ends.
		TranslateAnimation t = new TranslateAnimation(0,0,0,mLlContent.getHeight());
		t.setDuration(300);
		t.setFillAfter(false);
		t.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE, unlike GONE, keeps the view laid out, so mLlContent.getHeight stays
				// valid for the next show.
				setVisibility(View.INVISIBLE);
			}
		});
        
        AlphaAnimation a = new AlphaAnimation(0.35f, 0f);
        a.setDuration(300);
        a.setFillAfter(true);
        
        mLlContent.startAnimation(t);
        mIvBack.startAnimation(a);
	}
	
	public interface OnMultiSubscribeSelectListener{
		/**
		 * type is the selected row index (0 or 1), and param is the object last passed to show.
		 */
		void onMultiSubscribeSelected(int type,Object param);
	}
	
	//------------Listener----------------------------------
	private OnClickListener mOnBackImgClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hide();
		}
	};
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// holder.id is the row index assigned in init.
			ViewHolder holder = (ViewHolder) v.getTag();
			selectItem(holder.id);
		}
	};
	
	private OnClickListener mOnOkCancelClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_cancel:{
				hide();
				break;
			}
			case R.id.tv_ok:{
				// With no selection the panel stays open and only a prompt is toasted.
				if(mCurrentSelect < 0){
					ToastUtil.showToast(mCtx.getString(R.string.tips_please_choose_remindtype), Gravity.CENTER, Toast.LENGTH_SHORT);
					break;
				}
				
				if(mOnSelectListener != null){
					mOnSelectListener.onMultiSubscribeSelected(mCurrentSelect,mCallbackParam);
				}
				// The panel is hidden after the listener has been notified.
				hide();
				break;
			}
			}
		}
	};
	
	/**
	 * Links each row's views to its index so clicks and repaints can find them.
	 */
	private class ViewHolder{
		ViewGroup viewgroup;
		TextView name;
		TextView tips;
		int id;
	}
}
