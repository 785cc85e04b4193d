/*
 * Draws one day cell of the calendar header: a weekday label on top and the day number centred in
 * a circle below, with the pair centred vertically. The today cell always gets a white circle with
 * a coloured number. Other cells show white numbers and draw a gold circle only while selected.
 * setSelected triggers a redraw, so selection changes show at once.
 */
package com.netease.pangu.tysite.gameactivites;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.netease.pangu.tysite.R;

public class ViewOneDay extends View {
	private Context mCtx;
	private String mStrWeek;
	private String mStrDay;
	private boolean mIsToday;

	public ViewOneDay(Context context, String strWeek, String strDay, boolean isToday) {
		super(context);
		this.mCtx = context;
		this.mStrWeek = strWeek;
		this.mStrDay = strDay;
		this.mIsToday = isToday;
	}

	public void setIsToday(boolean isToday) {
		// Takes effect at the next draw; this method does not invalidate on its own.
		this.mIsToday = isToday;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float weektextsize = mCtx.getResources().getDimension(R.dimen.calendar_head_week_textsize);
		float daytextsize = mCtx.getResources().getDimension(R.dimen.calendar_head_day_textsize);
		float dayradius = mCtx.getResources().getDimension(R.dimen.calendar_head_day_pic_radius);
		float weekandday = mCtx.getResources().getDimension(R.dimen.calendar_head_day_margin_week);
		Paint textweekpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textweekpaint.setTextSize(weektextsize);
		textweekpaint.setColor(Color.WHITE);
		textweekpaint.setTextAlign(Paint.Align.CENTER);
		Paint textdaypaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textdaypaint.setTextSize(daytextsize);
		textdaypaint.setTextAlign(Paint.Align.CENTER);
		Paint backgrounpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint.FontMetrics weekm = textweekpaint.getFontMetrics();
		Paint.FontMetrics daym = textdaypaint.getFontMetrics();
		// Height of the whole block: weekday text height, the circle diameter and the gap between
		// them.
		float allh = (weekm.bottom - weekm.top) + 2 * dayradius + weekandday;
		RectF oval = new RectF();
		// The oval is a square of side 2 × radius, centred horizontally and placed below the
		// weekday text and gap.
		oval.left = (int) ((w - 2 * dayradius) / 2);
		oval.top = (h - allh) / 2 + (weekm.bottom - weekm.top) + weekandday;
		oval.right = (int) (oval.left + 2 * dayradius);
		oval.bottom = (int) (oval.top + 2 * dayradius);
		if (mIsToday) {
			textdaypaint.setColor(mCtx.getResources().getColor(R.color.calendarsys_day_today));
			backgrounpaint.setColor(Color.WHITE);

			// Corner radii equal to half the side turn the square into a circle.
			canvas.drawRoundRect(oval, dayradius, dayradius, backgrounpaint);

		} else {
			textdaypaint.setColor(Color.WHITE);
			backgrounpaint.setColor(mCtx.getResources().getColor(R.color.common_gold_color));
			if (isSelected()) {
				canvas.drawRoundRect(oval, dayradius, dayradius, backgrounpaint);
			}

		}
		// FontMetrics.top is negative, so subtracting it puts the baseline one text-ascent below
		// the block's top edge.
		canvas.drawText(mStrWeek, w / 2, (h - allh) / 2 - weekm.top, textweekpaint);
		canvas.drawText(mStrDay, oval.left + dayradius,
				oval.top + ((oval.bottom - oval.top) - daym.bottom + daym.top) / 2 - daym.top, textdaypaint);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}
}
