/*
 * A GridView that measures tall enough to show every row rather than scrolling, for use inside a
 * scrolling parent. onMeasure swaps the height spec for an AT_MOST spec with a very large size, so
 * the grid's own measuring settles on its full content height.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpendHeightGridView extends GridView{

	public ExpendHeightGridView(Context context) {
		super(context);
	}

	public ExpendHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpendHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting MAX_VALUE right by 7 keeps the size well inside MeasureSpec's size bits, so it
		// does not spill into the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
