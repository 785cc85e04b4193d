/*
 * Shows a slide-up delete confirmation with tip text and three buttons, inflated from
 * view_role_photo_delete into this layout. show makes the view visible, slides the content up from
 * its own height and fades the backdrop image to 0.35 alpha. hide plays the reverse and sets the
 * view INVISIBLE when the slide ends. Cancel calls hide. The two delete buttons only notify
 * OnFunctionClickListener, so the caller decides when to call hide.
 */
package com.netease.pangu.tysite.view.views.role;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;

public class ViewRolePhotoDelete extends RelativeLayout {
	private Context mCtx;
	private ImageView mIvBack;
	private ViewGroup mVgContent;
	private TextView tvDeleteTipsContent;
	private TextView mTvDeleteWithTips;
	private TextView mTvDeleteNoTips;
	private TextView mTvCancel;
	private OnFunctionClickListener mListener;

	public ViewRolePhotoDelete(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public ViewRolePhotoDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	public void setTipContent(String deleteTip) {
		tvDeleteTipsContent.setText(deleteTip);
	}
	
	public void setTipContent(Spannable deleteTip) {
		tvDeleteTipsContent.setText(deleteTip);
	}

	/**
	 * Set this before a delete button can be tapped; the click handler calls the listener without
	 * a null check.
	 */
	public void setOnPhotoDeleteClickListener(OnFunctionClickListener listener) {
		mListener = listener;
	}
	
	private void init() {
		// attachToRoot is true, so the children belong to this view and the findViewById calls
		// below can find them.
		LayoutInflater.from(mCtx).inflate(R.layout.view_role_photo_delete, this, true);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mVgContent = (ViewGroup) findViewById(R.id.vg_content);
		tvDeleteTipsContent = (TextView) findViewById(R.id.tv_delete_tip);
		mTvDeleteWithTips = (TextView) findViewById(R.id.tv_delete_with_tips);
		mTvDeleteNoTips = (TextView) findViewById(R.id.tv_delete_no_tips);
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvDeleteWithTips.setOnClickListener(mOnClickListener);
		mTvDeleteNoTips.setOnClickListener(mOnClickListener);
		mTvCancel.setOnClickListener(mOnClickListener);
	}
	
	public void show() { 
		this.setVisibility(View.VISIBLE);
		// The start offset is the content's current height, which is 0 before the first layout, so
		// a show before layout does not slide.
		TranslateAnimation translateAni = new TranslateAnimation(
				0, 0, mVgContent.getHeight(), 0);
		translateAni.setDuration(300);
		// fillAfter keeps the content at rest and the backdrop at 0.35 alpha after the 300 ms
		// finish.
		translateAni.setFillAfter(true);
		AlphaAnimation alphaAni = new AlphaAnimation(0, 0.35f);
		alphaAni.setDuration(300);
		alphaAni.setFillAfter(true);
		mVgContent.startAnimation(translateAni);
		mIvBack.startAnimation(alphaAni);
	}

	public void hide() {
		TranslateAnimation translateAni = new TranslateAnimation(
				0, 0, 0, mVgContent.getHeight());
		translateAni.setDuration(300);
		// Without fillAfter the content returns to its laid-out position, but onAnimationEnd has
		// made the whole view INVISIBLE by then.
		translateAni.setFillAfter(false);
		translateAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
            public void onAnimationStart(Animation animation) {				
            }
			@Override
            public void onAnimationRepeat(Animation animation) {				
            }
			@Override
            public void onAnimationEnd(Animation animation) {
				ViewRolePhotoDelete.this.setVisibility(View.INVISIBLE);
            }
        });
		AlphaAnimation alphaAni = new AlphaAnimation(0.35f, 0f);
		alphaAni.setDuration(300);
		alphaAni.setFillAfter(true);
		mVgContent.startAnimation(translateAni);
		mIvBack.startAnimation(alphaAni);
	}
	
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; only cancel hides the dialog itself.
			switch (v.getId()) {
			case R.id.tv_cancel:
				hide();
				break;
			case R.id.tv_delete_with_tips:
				mListener.onDeleteWithTipsClick();
				break;
			case R.id.tv_delete_no_tips:
				mListener.onDeleteWithNoTipsClick();
				break;
			}
		}
	};
	
	/**
	 * Callbacks for the two delete choices; the view does not hide itself after either one.
	 */
	public interface OnFunctionClickListener {
		public void onDeleteWithTipsClick();
		public void onDeleteWithNoTipsClick();
	}
}
