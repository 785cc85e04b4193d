/*
 * Inflates layout_pop_listview into this FrameLayout at construction. All three constructors chain
 * to the three-argument one, which calls initView(), so the layout is always present once the view
 * exists.
 */
package com.netease.pangu.tysite.toolbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.netease.pangu.tysite.R;

public class ViewRankSchool extends FrameLayout {

	public ViewRankSchool(Context context) {
		this(context, null);
	}

	public ViewRankSchool(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewRankSchool(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_listview, this, true);
	}
}
