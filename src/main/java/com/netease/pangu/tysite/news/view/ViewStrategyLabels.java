/*
 * Shows a slide-down panel of tappable text labels drawn from one of three lists, each list in its
 * own container that is filled only once, the first time it is shown. show() builds that container
 * if needed, sizes the scroll view, marks the label matching the current tag as selected and
 * slides the content in while dimming the back image. A tapped label is reported with the context
 * object from the latest show(); tapping the back image or the bottom area is handled separately.
 * initView() must run before the first show() of a container, since its list is read then and
 * never reread.
 */
package com.netease.pangu.tysite.news.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.AlltagsActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewStrategyLabels extends RelativeLayout{

	/**
	 * Its body is empty, but setting it makes each container clickable, so taps on a container are
	 * consumed there and do nothing.
	 */
	private View.OnClickListener mContainerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * One flag per container; once set, that container is never rebuilt, even if initView() later
	 * supplies new lists.
	 */
	private boolean mIsInitLabels1;
	private boolean mIsInitLabels2;
	private boolean mIsInitLabels3;

	public interface OnLabelClickListener {
		public void onBackClick();

		public void onLabelClick(Object showContext, String label);
	}

	private ImageView mIvBack;
	private ViewGroup mVgContent;
	private ViewGroup mVgBottom;
	private LinearLayout mLlContainer1;
	private LinearLayout mLlContainer2;
	private LinearLayout mLlContainer3;
	private ScrollView mScrollView;

	private Context mCtx;
	private OnLabelClickListener mListener;
	private List<String> mListLabels1;
	private List<String> mListLabels2;
	private List<String> mListLabels3;
	/**
	 * Kept from the latest show() and passed unchanged to every label click until the next show().
	 */
	private Object mShowContext;

	public ViewStrategyLabels(Context context) {
		super(context);
		init(context);
	}

	public ViewStrategyLabels(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mCtx = context;
		LayoutInflater.from(context).inflate(R.layout.view_strategy_label, this,
				true);
		mVgContent = (ViewGroup) findViewById(R.id.vg_content);
		mLlContainer1 = (LinearLayout) findViewById(R.id.vg_container_1);
		mLlContainer2 = (LinearLayout) findViewById(R.id.vg_container_2);
		mLlContainer3 = (LinearLayout) findViewById(R.id.vg_container_3);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);

		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mVgBottom = (ViewGroup) findViewById(R.id.vg_bottom);
		mIvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
				if (mListener != null) {
					mListener.onBackClick();
				}
			}
		});

		mLlContainer1.setOnClickListener(mContainerClick);
		mLlContainer2.setOnClickListener(mContainerClick);
		mLlContainer3.setOnClickListener(mContainerClick);
		
		// Opens the login screen when the user is not logged in; otherwise it opens the all-tags
		// screen.
		mVgBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginInfo.getInstance().isLoginSuccess()) {
					Intent intent = new Intent(mCtx, LoginActivity.class);
					mCtx.startActivity(intent);
				} else {
					Intent intent = new Intent(mCtx, AlltagsActivity.class);
					mCtx.startActivity(intent);
				}
			}
		});
	}

	public void setOnLabelClickListener(OnLabelClickListener listener) {
		mListener = listener;
	}

	/**
	 * Only stores the lists; rows are built lazily in initViewInner(), which iterates the list, so
	 * a container's list must be non-null when it is first shown.
	 */
	public void initView(List<String> labels1, List<String> labels2,
			List<String> labels3) {
		mListLabels1 = labels1;
		mListLabels2 = labels2;
		mListLabels3 = labels3;
	}

	/**
	 * Any index other than 1 or 2 fills the third container.
	 */
	private void initViewInner(int index, List<String> listLabels) {
		LinearLayout viewContainer = null;
		if (index == 1) {
			viewContainer = mLlContainer1;
		} else if(index == 2) {
			viewContainer = mLlContainer2;
		} else {
			viewContainer = mLlContainer3;
		}
		// Clears earlier rows so a rebuild does not stack rows twice.
		viewContainer.removeAllViews();
		
		List<String> listSingle = new ArrayList<String>();
		int totalLine = 0;
		// Greedy wrapping: when the newest label overflows a row that already holds labels, it is
		// taken off, the row is emitted, and i-- retries that label on a fresh row. A label that
		// overflows alone keeps its own row. An empty list emits no rows, only the spacer.
		for (int i = 0; i < listLabels.size(); i++) {
			String keyword = listLabels.get(i);
			listSingle.add(keyword);
			if (!checkSize(listSingle) && listSingle.size() > 1) {
				i--;
				listSingle.remove(listSingle.size() - 1);
				generateLabelLineView(viewContainer, listSingle);
				listSingle.clear();
				totalLine++;
			} else {
				if (i == listLabels.size() - 1) {
					generateLabelLineView(viewContainer, listSingle);
					listSingle.clear();
					totalLine++;
				}
			}
		}
		
		// A white spacer one margin tall ends the container; it is not a ViewGroup, so the
		// selection reset in showLabelContainer() skips it.
		ImageView iv = new ImageView(mCtx);
		iv.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams.height = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_label_margin);
		iv.setLayoutParams(layoutParams);
		viewContainer.addView(iv);
		
		// The row count is kept as an Integer tag; showLabelContainer() reads it back to decide
		// whether to cap the scroll height. Example: labels A, B, C with room for two per row give
		// rows [A, B] and [C], so the tag is 2.
		viewContainer.setTag(totalLine);
	}

	/**
	 * Builds one fixed-height row; each label's TextView carries its own text as a tag, which the
	 * click handler and the selection search both use.
	 */
	private void generateLabelLineView(LinearLayout parentView, List<String> listLabel) {
		LinearLayout vg = new LinearLayout(mCtx);
		vg.setOrientation(LinearLayout.HORIZONTAL);
		vg.setGravity(Gravity.BOTTOM);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams.height = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_label_line_height);
		vg.setLayoutParams(layoutParams);
		vg.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < listLabel.size(); i++) {
			String label = listLabel.get(i);
			TextView tv = new TextView(mCtx);
			tv.setBackgroundResource(R.drawable.strategy_label_back);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_label_text_size));
			tv.setTextColor(getResources().getColorStateList(R.color.strategy_label_text));
			tv.setText(label);
			tv.setSelected(false);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, 0);
			layoutParams1.height = mCtx.getResources().getDimensionPixelSize(
					R.dimen.strategy_label_text_height);
			// Width is 0 with weight equal to the character count, so the row's space is split by
			// text length: labels of 2 and 4 characters get one third and two thirds of the width
			// left after margins.
			layoutParams1.weight = label.length();
			
			// Margins go only between labels: the first has none on its left, the last none on its
			// right, and a single label has none at all.
			if (i == 0) {
				layoutParams1.leftMargin = 0;
				if (listLabel.size() > 1) {
					layoutParams1.rightMargin = mCtx.getResources().getDimensionPixelSize(
							R.dimen.strategy_label_margin);
				}
			} else if(i == listLabel.size() - 1) {
				layoutParams1.leftMargin = mCtx.getResources().getDimensionPixelSize(
						R.dimen.strategy_label_margin);
				layoutParams1.rightMargin = 0;
			} else {
				layoutParams1.leftMargin = mCtx.getResources().getDimensionPixelSize(
						R.dimen.strategy_label_margin);
				layoutParams1.rightMargin = mCtx.getResources().getDimensionPixelSize(
						R.dimen.strategy_label_margin);
			}
			tv.setLayoutParams(layoutParams1);
			vg.addView(tv);
			tv.setTag(label);
			
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String label = (String) v.getTag();
					if (mListener != null) {
						mListener.onLabelClick(mShowContext, label);
					}
				}
			});
		}

		parentView.addView(vg);
	}

	/**
	 * Returns true when the labels fit on one row of this view's current width, so it depends on
	 * layout having already given the view a width.
	 */
	private boolean checkSize(List<String> listLabel) {
		int width = getWidth();
		// 文字横向最小留白
		int paddingMin = mCtx.getResources().getDimensionPixelSize(
				R.dimen.strategy_label_text_min_padding);
		int paddingLeftRight = mCtx.getResources().getDimensionPixelSize(
				R.dimen.strategy_label_padding_left_right);
		int margin = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_label_margin);

		Paint paint = new Paint();
		paint.setTextSize(mCtx.getResources().getDimensionPixelSize(
				R.dimen.strategy_label_text_size));
		
		// Caps a row at five labels regardless of width.
		if (listLabel.size() > 5) {
			return false;
		}
		// Example: 3 labels, min padding 4, side padding 10, margin 8 gives 4*3*2 + 10*2 + 2*8 =
		// 60 pixels before the measured text widths are added.
		int totalWidth = paddingMin * listLabel.size() * 2 + paddingLeftRight * 2 + (listLabel.size() - 1) * margin;
		for (String keyword : listLabel) {
			totalWidth += paint.measureText(keyword);
		}
		
		if (totalWidth <= width) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Index values follow initViewInner(): 1, 2, and anything else meaning the third container.
	 * Exactly one container is left visible.
	 */
	private void showLabelContainer(String currentTag, int index) {
		LinearLayout viewContainer = null;
		if (index == 1) {
			if (!mIsInitLabels1) {
				initViewInner(index, mListLabels1);
				mIsInitLabels1 = true;
			}
			viewContainer = mLlContainer1;
			mLlContainer1.setVisibility(View.VISIBLE);
			mLlContainer2.setVisibility(View.GONE);
			mLlContainer3.setVisibility(View.GONE);
		} else if (index == 2) {
			if (!mIsInitLabels2) {
				initViewInner(index, mListLabels2);
				mIsInitLabels2 = true;
			}
			viewContainer = mLlContainer2;
			mLlContainer1.setVisibility(View.GONE);
			mLlContainer2.setVisibility(View.VISIBLE);
			mLlContainer3.setVisibility(View.GONE);
		} else {
			if (!mIsInitLabels3) {
				initViewInner(index, mListLabels3);
				mIsInitLabels3 = true;
			}
			viewContainer = mLlContainer3;
			mLlContainer1.setVisibility(View.GONE);
			mLlContainer2.setVisibility(View.GONE);
			mLlContainer3.setVisibility(View.VISIBLE);
		}
		
		// The unboxing cast works because initViewInner() has always set the tag by this point.
		int totalLine = (int)viewContainer.getTag();
		// With more than five rows the scroll view is held to five rows plus the spacer height,
		// for example 5*40 + 8 = 208 pixels, so the rest scrolls; otherwise it wraps its content.
		if (totalLine > 5) {
			ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
			layoutParams.height = mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_label_line_height)
					* 5 + mCtx.getResources().getDimensionPixelSize(R.dimen.strategy_label_margin); 
			mScrollView.setLayoutParams(layoutParams);
		} else {
			ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
			mScrollView.setLayoutParams(layoutParams);
		}
		
		// Clears the selected state of every label so only the one matched below stays
		// highlighted.
		for (int i = 0; i < viewContainer.getChildCount(); i++) {
			View view = viewContainer.getChildAt(i);
			if (view instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup)view).getChildCount(); j++) {
					View viewChild = ((ViewGroup)view).getChildAt(j);
					if(viewChild != null) {
						viewChild.setSelected(false);
					}
				}
			}
		}
		
		// Matches label text against currentTag; if no label matches, nothing is selected.
		View v = viewContainer.findViewWithTag(currentTag);
		if (v != null) {
			v.setSelected(true);
		}
	}

	/**
	 * The container is prepared before the view becomes visible, so the slide-in starts from the
	 * final row layout.
	 */
	public void show(Object object, String currentTag, int index) {
		showLabelContainer(currentTag, index);
		mShowContext = object;
		setVisibility(View.VISIBLE);
		// Starts one content-height above its resting place; if the content has not been laid out
		// yet its height is 0 and there is no visible slide.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -mVgContent.getHeight(), 0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		
		// Fill-after leaves the back image at 35% opacity while the panel is open.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.35f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		
		mVgContent.startAnimation(translateAnimation);
		mIvBack.startAnimation(alphaAnimation);
	}
	
	public void hide() {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -mVgContent.getHeight());
		translateAnimation.setDuration(200);
		// No fill-after, so the content snaps back in place when the slide ends; the end listener
		// hides the whole view at that moment, so the snap is not seen.
		translateAnimation.setFillAfter(false);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.INVISIBLE);
			}
		});
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.35f, 0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		
		mVgContent.startAnimation(translateAnimation);
		mIvBack.startAnimation(alphaAnimation);
	}
}
