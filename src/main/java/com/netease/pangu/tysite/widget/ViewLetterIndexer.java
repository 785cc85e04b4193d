/*
 * Draws a vertical strip of index letters, A to Z unless initIndex supplies others, and reports
 * the letter under the finger while it is pressed or dragged. onDraw lays the letters out as a
 * block of rows with a fixed dimension height, centred in the view, and stores the top margin and
 * row height. onTouchEvent uses those stored values to map a touch back to a letter, so the
 * mapping depends on an earlier draw.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.StringUtil;

public class ViewLetterIndexer extends View {
	private Context mCtx;
	private String mLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private float mTopMarin, mItemHeight;
	/**
	 * Suppresses repeat callbacks while the finger stays on one letter. It is reset when the
	 * gesture ends.
	 */
	private char mLastSelect = ' ';
	private OnLetterSelectListener mOnLetterSelect;
	private final Paint textPaint;
	

	public ViewLetterIndexer(Context ctx) {
		super(ctx);
		mCtx = ctx;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ViewLetterIndexer(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setOnLetterSelectListener(OnLetterSelectListener onLetterSelect) {
		mOnLetterSelect = onLetterSelect;
	}
	
	/**
	 * A blank string is ignored and the current letters are kept.
	 */
	public void initIndex(String indexLetters) {
		if(!StringUtil.isBlank(indexLetters)) {
			mLetters = indexLetters;
			invalidate();
		}
	}

	protected void onDraw(Canvas canvas) {
		float widthlettertool = mCtx.getResources().getDimensionPixelSize(R.dimen.rank_server_index_tool_width);
		mItemHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.rank_server_index_toolitem_height);
		float textSize = mCtx.getResources().getDimensionPixelSize(R.dimen.rank_server_index_tool_textsize);

		int viewHeight = getHeight(); 
		textPaint.setTextSize(textSize);
		textPaint.setColor(mCtx.getResources().getColor(R.color.rank_server_indextool_color));
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		float centerLetterTool = widthlettertool / 2;
		// For example, a view 1000 px high with 26 rows of 30 px gives a top margin of (1000 -
		// 780) / 2 = 110.
		mTopMarin = (viewHeight - mLetters.length() * mItemHeight) / 2;
		canvas.drawColor(mCtx.getResources().getColor(R.color.rank_server_name_color));
		for (int i = 0; i < mLetters.length(); i++) {
			// Each letter is centred horizontally on half the tool-width dimension, not the view
			// width, with its baseline at the middle of its row.
			canvas.drawText(mLetters.substring(i, i + 1), centerLetterTool, mItemHeight / 2 + i * mItemHeight + mTopMarin, textPaint);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mLastSelect = ' ';
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// With a margin of 110 and rows of 30, y = 200 gives (200 - 110) / 30 = 3, which is
			// 'D'. The int cast truncates toward zero, so y = 100 gives -0.33, which becomes 0,
			// the first letter.
			int index = (int) ((event.getY() - mTopMarin) / mItemHeight);
			if (index >= 0 && index < mLetters.length()) {
				char select = mLetters.charAt(index);
				if (mLastSelect != select) {
					mLastSelect = select;
					if (mOnLetterSelect != null) {
						mOnLetterSelect.onLetterSelect(select);
					}
				}
			}
		}
		// Always consumes the event so that the move and up events of the gesture keep arriving
		// here.
		return true;
	}

	public static interface OnLetterSelectListener {
		void onLetterSelect(char select);
	}
}
