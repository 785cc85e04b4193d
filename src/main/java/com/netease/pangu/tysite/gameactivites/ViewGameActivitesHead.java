/*
 * Shows a horizontally scrolling strip of day cells from a start date to an end date, seven cells
 * to the visible width, with a month label and left and right arrow icons. The owner calls
 * refreshView with the current, start and end times. dispayView builds the cells only after the
 * view has been laid out, because the cell width comes from the scroll view's width. Tapping a
 * cell selects it, updates the displayed date and notifies the OnDayClickListener. Scrolling
 * updates the arrows and the month label.
 */
package com.netease.pangu.tysite.gameactivites;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.TimeUtils;
import com.netease.pangu.tysite.widget.CustomScrollView;

public class ViewGameActivitesHead extends LinearLayout {
	private static final long ONE_DAY_TIMEMILS = 86400000;
	private static final int MAX_DISPDAYS = 7; // 可视范围最大天数
	private long mCurTimeMils; // 当前时间
	private Context mCtx;
	private TextView mTvMonth;
	private ImageView mIvLeftIcon, mIvRightIcon;
	private CustomScrollView mSvDays;
	private LinearLayout mDaysContainer;
	private ViewOneDay[] mViewDays;
	private int mItemWidth;
	private int mTodayPosition, mTotalDays;
	private long mStartTimeMils, mEndTimeMils;
	/**
	 * Set after the first global layout; before that, dispayView cannot size the cells.
	 */
	private boolean misShowed = false;
	/**
	 * Starts as the refreshView time and then follows tapped days, while mCurTimeMils keeps the
	 * refreshView value.
	 */
	private long mCurrentDisplayDate; // 当前选中日期

	private OnDayClickListener mOnDayClickListener;

	public interface OnDayClickListener {
		public void onDayClick(int day, long date);
	}

	public long getCurrentDisplayDate() {
		return mCurrentDisplayDate;
	}

	public long getCurTimeMils() {
		return mCurTimeMils;
	}

	public ViewGameActivitesHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCtx = context;
		init();
	}

	private void init() {
		View v = LayoutInflater.from(mCtx).inflate(R.layout.view_activity_head, this, true);
		mTvMonth = (TextView) v.findViewById(R.id.tv_month);
		mIvLeftIcon = (ImageView) v.findViewById(R.id.iv_lefticon);
		mIvRightIcon = (ImageView) v.findViewById(R.id.iv_righticon);
		mSvDays = (CustomScrollView) v.findViewById(R.id.sv_days);
		mDaysContainer = (LinearLayout) v.findViewById(R.id.ll_days_container);

		setOrientation(HORIZONTAL);
		setPadding((int) mCtx.getResources().getDimension(R.dimen.calendar_head_padding_left),
				(int) mCtx.getResources().getDimension(R.dimen.calendar_head_padding_top),
				(int) mCtx.getResources().getDimension(R.dimen.calendar_head_padding_right),
				(int) mCtx.getResources().getDimension(R.dimen.calendar_head_padding_bottom));
		setBackgroundColor(mCtx.getResources().getColor(R.color.calendarsys_head_back_color));
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs once and draws if refreshView already supplied data, so it does not matter
				// whether refreshView comes before or after the first layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				misShowed = true;
				if (mCurTimeMils != 0)
					dispayView();
			}
		});
	}

	public void refreshView(long curTimeMils, long startTimeMils, long endTimeMils) {
		mCurrentDisplayDate = curTimeMils;
		mCurTimeMils = curTimeMils;
		mStartTimeMils = startTimeMils;
		mEndTimeMils = endTimeMils;
		// Counts both ends; partial days truncate. For example, an end three days after the start
		// gives 4 cells.
		mTotalDays = (int) ((endTimeMils - startTimeMils) / ONE_DAY_TIMEMILS) + 1;
		// Index of the current day counted from the start; a time before the start gives a
		// negative index, which matches no cell.
		mTodayPosition = (int) ((curTimeMils - startTimeMils) / ONE_DAY_TIMEMILS);
		if (misShowed) {
			dispayView();
		}

	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		mOnDayClickListener = listener;
	}

	private void dispayView() {
		// Every call discards the old cells and rebuilds them all.
		mViewDays = new ViewOneDay[mTotalDays];
		// For example, a 700-pixel-wide scroll view gives 100-pixel cells, so exactly seven fit.
		mItemWidth = mSvDays.getWidth() / MAX_DISPDAYS;
		mDaysContainer.removeAllViews();
		for (int i = 0; i < mTotalDays; i++) {
			long mils = mStartTimeMils + i * ONE_DAY_TIMEMILS;
			mViewDays[i] = new ViewOneDay(mCtx, TimeUtils.getWeekDesp(TimeUtils.getWeek(mils)), "" + TimeUtils.getDate(mils), i == mTodayPosition);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.width = mItemWidth;
			mViewDays[i].setLayoutParams(params);
			ViewTag tag = new ViewTag();
			tag.index = i;
			tag.timemil = mils;
			mViewDays[i].setTag(tag);
			mViewDays[i].setOnClickListener(mOnDayClick);
			mDaysContainer.addView(mViewDays[i]);
		}
		mTvMonth.setText(TimeUtils.getMonth(mCurTimeMils) + "月");
		mSvDays.setOnScrollListener(mOnScrollListener);
		refreshDaysSelection(mTodayPosition);
		// Posted so the scroll runs after the newly added cells have been through layout, not
		// while the strip still has no scrollable width.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				scrollToItem(mTodayPosition);
			}
		});
	}

	private class ViewTag {
		public int index;
		public long timemil;
	}

	private OnClickListener mOnDayClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewTag tag = (ViewTag) v.getTag();
			mCurrentDisplayDate = tag.timemil;
			refreshDaysSelection(tag.index);
			if (mOnDayClickListener != null) {
				mOnDayClickListener.onDayClick(tag.index, tag.timemil);
			}
		}
	};

	private void scrollToItem(int index) {
		// For example, index 5 with 100-pixel cells scrolls to x = 500, putting that day at the
		// left edge.
		mSvDays.setScrollX(index * mItemWidth);
	}

	private CustomScrollView.OnScrollChangedListener mOnScrollListener = new CustomScrollView.OnScrollChangedListener() {

		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			// Within one cell of the left edge only the right arrow shows. Past (mTotalDays - 8)
			// cells, for example x > 2200 with 30 days of 100 pixels, only the left arrow shows.
			if (x <= mItemWidth) {
				mIvLeftIcon.setVisibility(View.INVISIBLE);
				mIvRightIcon.setVisibility(View.VISIBLE);
			} else if (x > (mTotalDays - MAX_DISPDAYS - 1) * mItemWidth) {
				mIvLeftIcon.setVisibility(View.VISIBLE);
				mIvRightIcon.setVisibility(View.INVISIBLE);
			} else {
				mIvLeftIcon.setVisibility(View.VISIBLE);
				mIvRightIcon.setVisibility(View.VISIBLE);
			}
			// The month follows the leftmost visible cell; x = 250 with 100-pixel cells gives
			// start + 2 days.
			long mils = (x / mItemWidth) * ONE_DAY_TIMEMILS + mStartTimeMils;
			// TODO:屏幕顶部的日期处理
			mTvMonth.setText(TimeUtils.getMonth(mils) + "月");
		}
	};

	private void refreshDaysSelection(int position) {
		for (int i = 0; i < mTotalDays; i++) {
			// Exactly one cell is selected, or none if position is outside 0 to mTotalDays - 1.
			mViewDays[i].setSelected(i == position);
		}
		mTvMonth.setText(TimeUtils.getMonth(mStartTimeMils + ONE_DAY_TIMEMILS * position) + "月");
	}
}
