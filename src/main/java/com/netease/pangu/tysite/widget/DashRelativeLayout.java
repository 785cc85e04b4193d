/*
 * A RelativeLayout that draws a white dashed rectangle just inside its padding. The stroke width,
 * dash length and gap come from dimension resources. onDraw runs before the children are drawn, so
 * the outline sits above the background and beneath child views.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.R;

public class DashRelativeLayout extends RelativeLayout {
	private Paint paint;

	public DashRelativeLayout(Context context) {
		this(context, null);
	}
	
	public DashRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DashRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// Layouts skip onDraw by default; without this call the dashed outline is never drawn.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.guide_shadow_line_width));
		// The intervals alternate drawn length and gap length, and phase 0 starts the pattern with
		// a dash at the path's start.
		DashPathEffect effects = new DashPathEffect(new float[]{
			getResources().getDimensionPixelSize(R.dimen.guide_shadow_dash_width), 		//每段虚线的宽度
			getResources().getDimensionPixelSize(R.dimen.guide_shadow_dash_gap)}, 		//虚线之间的间隔
			0);
		paint.setPathEffect(effects);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle follows the padding edges, so padding decides how far the outline sits
		// inside the view's bounds.
		RectF rectf = new RectF(getPaddingLeft(), getPaddingTop(), 
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.drawRect(rectf, paint);
	} 
	
}
