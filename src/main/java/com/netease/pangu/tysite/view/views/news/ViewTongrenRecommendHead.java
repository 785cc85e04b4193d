/*
 * A vertical header that shows four recommended items in two rows, with a refresh control that
 * pages through a shuffled list. refreshHotList installs and shuffles the list, and refreshViews
 * binds the four entries starting at mCurrentIndex into the slots. refreshShowList moves that
 * window on each refresh tap and spins the icon. onNewsInfoChange marks matching entries as read
 * and stores their opinion. Each slot's tag holds a ViewHolder whose newsInfo is the item bound to
 * it, and a tap opens that item.
 */
package com.netease.pangu.tysite.view.views.news;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.constant.NewsConstants;
import com.netease.pangu.tysite.global.GlideImageLoader;
import com.netease.pangu.tysite.po.NewsInfo;
import com.netease.pangu.tysite.service.dao.CommonInfoDao;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.view.activity.MainActivity;
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewTongrenRecommendHead extends LinearLayout {

	private static final int YLD_ITEM_COUNT = 4;

	/**
	 * Slot order is row one left, row one right, row two left, row two right, so slot i shows list
	 * entry mCurrentIndex + i.
	 */
	private View mViewYLDItem[] = new View[YLD_ITEM_COUNT];

	private List<NewsInfo> mListHotList = new ArrayList<NewsInfo>();
	private Context mContext;

	/**
	 * Index of the list entry shown in slot 0; it is always a multiple of four.
	 */
	private int mCurrentIndex;

	private ViewGroup mVgRefresh;

	private ImageView mIvRefresh;
	
	public ViewTongrenRecommendHead(Context context) {
		super(context);
		init(context);
	}

	public ViewTongrenRecommendHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTongrenRecommendHead(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all four slots. Inside MainActivity the item opens through its static helper, and
	 * in any other context through NewsWebActivity; either way the tongren event is tracked.
	 */
	OnClickListener mOnItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder vh = (ViewHolder) v.getTag();
			if (mContext instanceof MainActivity) {
				MainActivity.showNewsInfo(vh.newsInfo, false, true, true);
			} else {
				NewsWebActivity.show(mContext, vh.newsInfo, false, true, true);
			}
			ViewTongrenRecommend.trackTongrenEvent(vh.newsInfo);
		}
	};
	
	void init(Context context) {
		mContext = context;
		setOrientation(VERTICAL);
		this.setBackgroundColor(UIUtil.getColor(R.color.wallpaper_load_text_color));
		DisplayMetrics dm = SystemContext.getInstance().getSystemMetric();
		LayoutInflater.from(context)
				.inflate(R.layout.view_tongren_recommend_head, this, true);
		
		mVgRefresh = (ViewGroup) this.findViewById(R.id.vg_refresh);
		mIvRefresh = (ImageView) this.findViewById(R.id.iv_label_refresh);
		
		// Both rows come from the same item layout, so each row is found first and then its
		// view_yld0 or view_yld1 child.
		mViewYLDItem[0] = this.findViewById(R.id.view_yld_line1).findViewById(
				R.id.view_yld0);
		mViewYLDItem[1] = this.findViewById(R.id.view_yld_line1).findViewById(
				R.id.view_yld1);
		mViewYLDItem[2] = this.findViewById(R.id.view_yld_line2).findViewById(
				R.id.view_yld0);
		mViewYLDItem[3] = this.findViewById(R.id.view_yld_line2).findViewById(
				R.id.view_yld1);

		for (int i = 0; i < YLD_ITEM_COUNT; i++) {
			mViewYLDItem[i].setOnClickListener(mOnItemClick);
			
			ViewHolder vh = new ViewHolder();
			vh.title = (TextView) mViewYLDItem[i].findViewById(R.id.tv_title);
			vh.browserCount = (TextView) mViewYLDItem[i]
					.findViewById(R.id.tv_browser_count);

			vh.author = (TextView) mViewYLDItem[i]
					.findViewById(R.id.tv_author);

			vh.image = (ImageView) mViewYLDItem[i].findViewById(R.id.iv_image);
			vh.label = (TextView) mViewYLDItem[i].findViewById(R.id.tv_tongren_label);
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) vh.image.getLayoutParams();
			// Each image is half of the screen width, less two outer margins and one gap. Its
			// height is width times 0.765625. For example, width 1080 with margin 30 and gap 20
			// gives (1080-60-20)/2 = 500 and a height of 382.
			int width = (dm.widthPixels - UIUtil.getDimenPixel(R.dimen.tongren_margin)*2 - UIUtil.getDimenPixel(R.dimen.tongren_item_margin))/2;
			lp.height = (int) (width * 0.765625);
			
			mViewYLDItem[i].setTag(vh);
		}
		
		// A refresh tap records the usage event before paging.
		mVgRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemContext.getInstance().trackEvent("yldswitch_uv");
				refreshShowList();
			}
		});
	}
	
	/**
	 * The given list is kept and shuffled in place, so the caller's list is reordered too. An
	 * empty list hides every slot.
	 */
	public void refreshHotList(List<NewsInfo> listHot) {
		mListHotList = listHot;
		Collections.shuffle(mListHotList);
		// A new list always starts from its first four entries.
		mCurrentIndex = 0;
		
		refreshViews();
	}
	
	public void refreshShowList() {
		// Pages forward by four. Once the start index reaches the end, it wraps to 0 with a fresh
		// shuffle. For example, with 10 items the starts are 0, 4, 8, then 0. Slots without an
		// entry are hidden.
		mCurrentIndex += YLD_ITEM_COUNT;
		if (mCurrentIndex >= mListHotList.size()) {
			mCurrentIndex = 0;
			Collections.shuffle(mListHotList);
		}
		
		refreshViews();
		animateRefresh();
	}
	ObjectAnimator mRotateAni;
	/**
	 * Spins the refresh icon from 0 to 359 degrees over 450 ms. A tap during a running spin pages
	 * the list but does not restart the animation.
	 */
	private void animateRefresh() {
		if (mRotateAni != null && mRotateAni.isRunning()) {
			return;
		}
		mRotateAni = ObjectAnimator.ofFloat(mIvRefresh, "rotation", 0 ,359);
		mRotateAni.setDuration(450);
		mRotateAni.setInterpolator(new AccelerateDecelerateInterpolator());
		mRotateAni.start();
	}
	
	/**
	 * Every entry that equals the changed item is updated and saved, not just the first one. The
	 * slots are then rebound so the shown data matches.
	 */
	public void onNewsInfoChange(NewsInfo newsInfo) {
		for (NewsInfo info : mListHotList) {
			if (info.equals(newsInfo)) {
				info.setIsReaded("true");
				info.syncOpinion(newsInfo);
				CommonInfoDao.getInstance().updateNewsInfoOpinion(info);
			}
		}
		refreshViews();
	}
	
	/**
	 * Slots past the end of the list are made invisible and their holder's item is cleared. For
	 * example, 6 entries at index 4 fill slots 0 and 1 and hide slots 2 and 3.
	 */
	private void refreshViews() {
		for (int i = 0; i < YLD_ITEM_COUNT; i++) {
			ViewHolder vh = (ViewHolder) mViewYLDItem[i].getTag();
			if (mCurrentIndex + i >= mListHotList.size()) {
				mViewYLDItem[i].setVisibility(View.INVISIBLE);
				vh.newsInfo = null;
				continue;
			}
			mViewYLDItem[i].setVisibility(View.VISIBLE);
			NewsInfo newsInfo = mListHotList.get(mCurrentIndex + i);
			GlideImageLoader.getInstance().display(mContext, newsInfo.getImageUrl(), vh.image, R.drawable.default_newspic_yld, true);
			vh.title.setText(newsInfo.getTitle());

			vh.browserCount.setText("浏览("
					+ StringUtil.formatCount(newsInfo.getBrowserCount()) + ")");
			vh.author.setText(newsInfo.getRecommendAuthor());
			vh.label.setText(NewsConstants.getTongrenColumnNameByKindShortName(newsInfo.getKindShortName()));
			vh.newsInfo = newsInfo;
		}
	}

	/**
	 * Holds the slot's child views, which are looked up once in init, and the item currently bound
	 * to the slot.
	 */
	class ViewHolder {
		TextView title;
		TextView browserCount;
		TextView author;
		TextView label;
		ImageView image;
		NewsInfo newsInfo;
	}
}
