/*
 * A scrollable card that fills one equipment's details from an EquipInfo into an inflated layout
 * and can snapshot part of that layout as a bitmap. refreshView is the single entry point for
 * data: text rows go through fromHtml and showTextView, which hide a row whenever its text ends up
 * empty. The gem, awakening and refinement rows are rebuilt on each call. Touch handling
 * intercepts every touch inside this view, asks an optional parent ScrollView not to steal the
 * gesture, and turns a short tap into a call on the listener stored by setOnClickListener.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.EquipInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.widget.CustomVerticalScrollView;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ViewEquipDetail extends CustomVerticalScrollView {

	private TextView mTvEquipName, mTvRank, mTvEquPart, mTvLvReq, mTvSchReq, mTvDura, mTvBasicProp, mTvPrefixProp, mTvFixedProp, mTvRandProp,
			mTvExtraProp, mTvEnhProp, mTvPriceLabel, mTvPrice, mTvHorseWindProp, mTvHungry, mTvBindType, mTvScore, mTvLimit, mTvMaker;
	private ImageView mIvEquip;
	/**
	 * Kept here rather than passed to the superclass, so a click fires only through touchHandler's
	 * tap check and never through the normal View click path.
	 */
	View.OnClickListener mOnClickListener;
	private ViewGroup mVgCrop, mVghead, mVgMaker, mVgEnhArea, mVgEnhiconContainer;
	private TextView mTvEnhduprop, mTvEnhlvprop;
	private Context mCtx;
	private ViewGroup mVgContainerJuexing, mVgContainerBaoshi;

	public ViewEquipDetail(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public ViewEquipDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}

	private void init() {
		// The touch slop is read first because touchHandler compares finger travel against it to
		// tell a tap from a scroll.
		mTouchSlop = ViewConfiguration.get(mCtx).getScaledTouchSlop();

		setBackgroundResource(R.drawable.equip_detail_back);
		int padding = getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(mCtx).inflate(R.layout.view_equip_detail, this, true);
		mVgCrop = (ViewGroup) findViewById(R.id.vg_crop);
		mVghead = (ViewGroup) findViewById(R.id.vg_head);
		mIvEquip = (ImageView) findViewById(R.id.iv_equip);
		mTvEquipName = (TextView) findViewById(R.id.tv_equip_name);
		mTvRank = (TextView) findViewById(R.id.tv_rank);
		mTvEquPart = (TextView) findViewById(R.id.tv_equpart);
		mTvLvReq = (TextView) findViewById(R.id.tv_lvreq);
		mTvSchReq = (TextView) findViewById(R.id.tv_schreq);
		mTvDura = (TextView) findViewById(R.id.tv_dura);
		mTvBasicProp = (TextView) findViewById(R.id.tv_basicprop);
		mTvPrefixProp = (TextView) findViewById(R.id.tv_prefixprop);
		mTvFixedProp = (TextView) findViewById(R.id.tv_fixedprop);
		mTvRandProp = (TextView) findViewById(R.id.tv_randprop);
		mTvExtraProp = (TextView) findViewById(R.id.tv_extraprop);
		mTvEnhProp = (TextView) findViewById(R.id.tv_enhprop);
		mTvPriceLabel = (TextView) findViewById(R.id.tv_pricetag);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvHorseWindProp = (TextView) findViewById(R.id.tv_horsewindprop);
		mTvHungry = (TextView) findViewById(R.id.tv_hungry);
		mTvBindType = (TextView) findViewById(R.id.tv_bindtype);
		mTvScore = (TextView) findViewById(R.id.tv_score);
		mTvLimit = (TextView) findViewById(R.id.tv_limit);
		mVgMaker = (ViewGroup) findViewById(R.id.vg_maker);
		mTvMaker = (TextView) findViewById(R.id.tv_maker);
		mVgContainerJuexing = (ViewGroup) findViewById(R.id.vg_container_juexing);
		mVgContainerBaoshi = (ViewGroup) findViewById(R.id.vg_container_baoshi);
		mTvEnhduprop = (TextView) findViewById(R.id.tv_enhduprop);
		mTvEnhlvprop = (TextView) findViewById(R.id.tv_enhlvprop);
		mVgEnhiconContainer = (ViewGroup) findViewById(R.id.vg_enhicon_container);
		mVgEnhArea = (ViewGroup) findViewById(R.id.vg_enharea);

		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Stores the listener without calling super, so the standard click handling never sees it.
		mOnClickListener = onClickListener;
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	public void refreshView(EquipInfo eqi) {
		// Does nothing once the hosting context is finishing or when there is no data, which
		// avoids starting an image load into a dead screen.
		if (ContextUtils.isFinishing(getContext()) || eqi == null) {
			return;
		}
		GlideImageLoader.getInstance().display(mCtx, eqi.getEquipImgUrl(), mIvEquip, R.drawable.equip_default, true);
		mTvEquipName.setTextColor(Constants.getQualityColorText(eqi.getQualityColor()));
		mVghead.setBackgroundColor(Constants.getQualityColorBack(eqi.getQualityColor()));
		// Null name or level parts become empty strings, so the text is at least a single space
		// and the name row is never hidden.
		showTextView(mTvEquipName, (eqi.getEquipName() == null ? "" : eqi.getEquipName()) + " "
				+ (eqi.getEnhLv() == null ? "" : eqi.getEnhLv()));
		showTextView(mTvRank, fromHtml(eqi.getRank()));
		showTextView(mTvEquPart, eqi.getEquPart());
		showTextView(mTvLvReq, eqi.getLvReq());
		showTextView(mTvSchReq, fromHtml(eqi.getSchReq()));
		showTextView(mTvDura, fromHtml(eqi.getDura()));

		List<EquipInfo.PropItem> propDetails = eqi.getPropDetails();
		StringBuilder sb = new StringBuilder();
		// With no structured properties the plain basic-property HTML is shown instead. The fixed
		// and random rows are hidden only in the other branch.
		if (propDetails == null || propDetails.size() == 0) {
			mTvBasicProp.setVisibility(View.VISIBLE);
			mTvPrefixProp.setVisibility(View.GONE);
			showTextView(mTvBasicProp, fromHtml(eqi.getBasicProp()));
		} else {
			for (int i = 0; i < propDetails.size(); i++) {
				EquipInfo.PropItem propitem = propDetails.get(i);
				if (propitem != null) {
					// Items are joined as name plus value with an HTML break between them, e.g.
					// [("A","1"),("B","2")] gives "A1<br>B2", rendered as two lines.
					sb.append(propitem.getName()).append(propitem.getValue());
					if (i != propDetails.size() - 1) {
						sb.append("<br>");
					}
				}
			}

			mTvPrefixProp.setVisibility(View.VISIBLE);
			showTextView(mTvPrefixProp, fromHtml(sb.toString()));
			mTvBasicProp.setVisibility(View.GONE);
			mTvFixedProp.setVisibility(View.GONE);
			mTvRandProp.setVisibility(View.GONE);
		}

		showTextView(mTvExtraProp, fromHtml(eqi.getExtraProp()));
		showTextView(mTvEnhProp, fromHtml(eqi.getEnhProp()));
		if (StringUtil.isBlank(eqi.getPriceLabel())) {
			// A blank label is replaced by a default and written back into the EquipInfo itself,
			// so later readers of that object see the default too.
			eqi.setPriceLabel("回收价格");
		}
		showTextView(mTvPriceLabel, eqi.getPriceLabel());
		showTextView(mTvPrice, eqi.getPrice());

		showTextView(mTvHorseWindProp, fromHtml(eqi.getHorseWindProp()));
		showTextView(mTvHungry, fromHtml(eqi.getHungry()));
		showTextView(mTvBindType, eqi.getBindType());
		showTextView(mTvScore, eqi.getScore());

		StringBuilder tmp = new StringBuilder("");
		for (String s : eqi.getLimits()) {
			// Each limit is followed by one space, so ["a","b"] shows as "a b ".
			tmp.append(s).append(" ");
		}

		showTextView(mTvLimit, tmp.toString());

		// 添加觉醒
		mVgContainerJuexing.removeAllViews();
		Map<String, Integer> juexing = eqi.getEnhJuexing();
		if (juexing != null) {
			for (Map.Entry<String, Integer> entry : juexing.entrySet()) {
				String desc = entry.getKey(); // 显示描文本
				int level = entry.getValue();
				// The icon drawable is looked up by the name "juexing_" plus the level, e.g. level
				// 2 looks for juexing_2. Resources.getIdentifier returns 0 when no such drawable
				// exists.
				int baoshiId = mCtx.getResources().getIdentifier("juexing_" + level, "drawable", mCtx.getPackageName());
				View bItem = LayoutInflater.from(mCtx).inflate(R.layout.view_equipdetail_baoshi, null);
				ImageView ivIcon = (ImageView) bItem.findViewById(R.id.iv_icon);
				TextView tvName = (TextView) bItem.findViewById(R.id.tv_name);
				tvName.setTextColor(getResources().getColor(R.color.role_equip_detail_juexing_color));
				ivIcon.setImageResource(baoshiId);
				tvName.setText(fromHtml(desc));
				mVgContainerJuexing.addView(bItem);
			}
		}

		// 添加宝石
		mVgContainerBaoshi.removeAllViews();
		Map<String, String> baoshi = eqi.getBaoshi();
		if (baoshi != null) {
			for (Map.Entry<String, String> entry : baoshi.entrySet()) {
				String desc = entry.getKey();
				String baoshiName = entry.getValue(); // 显示描文本
				// Entries with a blank value are skipped entirely. The value is the text shown,
				// and the key is not displayed.
				if (!StringUtil.isBlank(baoshiName)) {
					View bItem = LayoutInflater.from(mCtx).inflate(R.layout.view_equipdetail_baoshi, null);
					ImageView ivIcon = (ImageView) bItem.findViewById(R.id.iv_icon);
					TextView tvName = (TextView) bItem.findViewById(R.id.tv_name);
					tvName.setTextColor(getResources().getColor(R.color.equip_white_color));
					int resId = EquipInfo.getBaoshiResId(baoshiName);
					// A zero resource id means the gem has no icon, so the icon is hidden and only
					// the name remains.
					if (resId == 0) {
						ivIcon.setVisibility(View.GONE);
					} else {
						ivIcon.setVisibility(View.VISIBLE);
						ivIcon.setImageResource(resId);
					}
					tvName.setText(baoshiName);
					mVgContainerBaoshi.addView(bItem);
				}
			}
		}

		// 添加精炼
		if (eqi.getEnhFactor() > 0 && !StringUtil.isBlank(eqi.getEnhDuProp())) {
			mVgEnhArea.setVisibility(View.VISIBLE);
			mTvEnhduprop.setText(eqi.getEnhDuProp());
			mTvEnhlvprop.setText(eqi.getEnhLvProp());
			// The old icons are removed before the new ones are added, so the icon count always
			// matches the current factor.
			mVgEnhiconContainer.removeAllViews();
			// Each full icon counts for two factor points. For factor 5 the loop adds 5/2 = 2 full
			// icons, and the odd remainder below adds one half icon.
			for (int i = 0; i < eqi.getEnhFactor() / 2; i++) {
				ImageView fullView = new ImageView(mCtx);
				fullView.setImageResource(R.drawable.jinglian_full);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.role_equip_detail_jinliangicon_margin);
				mVgEnhiconContainer.addView(fullView, lp);
			}

			if (eqi.getEnhFactor() % 2 != 0) {
				ImageView halfIconView = new ImageView(mCtx);
				halfIconView.setImageResource(R.drawable.jinglian_half);
				mVgEnhiconContainer.addView(halfIconView);
			}
		} else {
			mVgEnhArea.setVisibility(View.GONE);
		}

		if (StringUtil.isBlank(eqi.getMaker())) {
			mVgMaker.setVisibility(View.GONE);
		} else {
			mVgMaker.setVisibility(View.VISIBLE);
			showTextView(mTvMaker, fromHtml(eqi.getMaker()));
		}
	}

	private Spanned fromHtml(String s) {
		// An empty value or the literal text "null" (any case) becomes "", so the resulting
		// Spanned has length 0 and showTextView hides the row.
		s = (TextUtils.isEmpty(s) || StringUtil.equalsIgnoreCase(s, "null")) ? "" : s;
		return Html.fromHtml(s);
	}

	@SuppressWarnings("unused")
	private int getJuexingIconIndex(String text) {
		int level = 0;
		if (text.contains("精炼觉醒" + "·" + "Ⅰ")) {
			level = 0;
		} else if (text.contains("精炼觉醒" + "·" + "Ⅱ")) {
			level = 1;
		} else if (text.contains("精炼觉醒" + "·" + "Ⅲ")) {
			level = 2;
		} else if (text.contains("精炼觉醒" + "·" + "Ⅳ")) {
			level = 3;
		}
		return level;
	}

	private void showTextView(TextView text, CharSequence value) {
		// Null or zero-length text hides the view entirely (GONE) rather than showing an empty
		// row.
		if (value == null || value.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(value);
		}
	}

	public Bitmap getCurrentEquipImage() throws OutOfMemoryError {
		// The stale cache is destroyed after enabling, so getDrawingCache rebuilds from the
		// current content over a black background. The returned bitmap belongs to the view's cache
		// and is replaced the next time a snapshot is taken.
		mVgCrop.setDrawingCacheEnabled(true);
		mVgCrop.destroyDrawingCache();
		mVgCrop.setDrawingCacheBackgroundColor(Color.BLACK);
		return mVgCrop.getDrawingCache();
	}

	// 拦截事件设置Parent ScrollView 
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A new gesture turns the flag on, and the current flag value is sent to the parent on
		// every event of the gesture. This keeps the outer ScrollView from taking over while the
		// finger is on this view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDisallowInterceptTouchEvent = true;
		}
		if (mParentScrollView != null) {
			mParentScrollView.requestDisallowInterceptTouchEvent(mDisallowInterceptTouchEvent);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always intercepting sends every touch to this view's own onTouchEvent, so child views
		// never receive touches.
		return true;
	}

	private ScrollView mParentScrollView;
	private boolean mDisallowInterceptTouchEvent;

	/**
	 * A value of -1 means no start position has been recorded for the current gesture.
	 */
	private float mYTmp = -1;
	private int mTouchSlop;
	/**
	 * When false, a move that arrives without a recorded down position no longer records a start
	 * position.
	 */
	private boolean shouldAllowInterceptTouchEvent = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touchHandler always returns false, so the superclass still scrolls for every event after
		// the tap check.
		if (touchHandler(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void shouldAllowInterceptTouchEvent(boolean should) {
		shouldAllowInterceptTouchEvent = should;
	}

	/**
	 * 记录按下位置，抬起时移动距离小于阈值则视为点击
	 */
	private boolean touchHandler(MotionEvent ev) {
		float currentY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			mYTmp = -1;
			break;
		case MotionEvent.ACTION_UP:
			// The tap test measures only vertical travel. For a down at y=100 and an up at y=104
			// with a slop of 8, |4| < 8, so the listener fires.
			if (mOnClickListener != null && Math.abs(currentY - mYTmp) < mTouchSlop) {
				mOnClickListener.onClick(this);
			}
			mYTmp = -1;
			break;
		case MotionEvent.ACTION_DOWN:
			mYTmp = currentY;
			break;
		case MotionEvent.ACTION_MOVE: {
			if (shouldAllowInterceptTouchEvent) {

				// A gesture whose down event was missed takes its start position from the first
				// move instead.
				if (mYTmp < 0) {
					mYTmp = currentY;
				}
			}
		}
			break;
		}
		return false;
	}
}
