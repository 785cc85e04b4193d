/*
 * Draws a labelled comparison of two values as one split bar. A description string is drawn at the
 * top left. Below it, a bar is divided between a left and a right colour in proportion to the two
 * values. Under the bar, each value appears as an integer at its own end. Colours, sizes and
 * margins come from XML attributes read once in the constructor, with coded fallbacks.
 * setDescription replaces the label and both values and schedules a redraw. onMeasure supplies a
 * wrap height from the same sizes that onDraw uses to stack the parts top to bottom.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.pangu.tysite.R;

/**
 * 实力对比区域的自定义控件
 * 两份数据中间由条形图隔开，其上是描述信息，其下是具体的实力数值
 */
public class CompareBar extends View{
	
	private static final int DEFAULT_WIDTH		= 2;
	private static final int DEFAULT_COLOR		= Color.WHITE;
	private static final int DEFAULT_LEFT_COLOR		   = Color.DKGRAY;
	private static final int DEFAULT_RIGHT_COLOR	   = Color.GREEN;
	private static final int DEFAULT_DESC_STROKE_WIDTH          = 10;
	private static final int DEFAULT_NUMBER_STROKE_WIDTH		= 5;
	private static final int DEFAULT_SIZE		= 20;
	private static final int DEFAULT_TEXT_MARGIN		= 10;
	private static final int DEFAULT_BAR_HEIGHT			= 15;
	private static final int DEFAULT_DEGREE				= 45;
	
	private int leftColor		= DEFAULT_LEFT_COLOR;
	private int rightColor		= DEFAULT_RIGHT_COLOR;
	private int numberTextColor		= DEFAULT_COLOR;
	private int numberTextSize		= DEFAULT_SIZE;
	private int numberTextStrokeWidth		= DEFAULT_NUMBER_STROKE_WIDTH;
	private int descTextColor		= DEFAULT_COLOR;
	private int descTextSize		= DEFAULT_SIZE;
	private int descTextStrokeWidth		= DEFAULT_DESC_STROKE_WIDTH;
	
	private int barHeight		= DEFAULT_BAR_HEIGHT;
	private int textVerticalMargin		= DEFAULT_TEXT_MARGIN;
	private int degree			= DEFAULT_DEGREE;
	
	private Paint paint;
	
	private Path path;
	
	private String description = "Equipment";
	
	private double leftValue;
	private double rightValue;
	
	public CompareBar(Context context) {
		this(context, null);
	}

	public CompareBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CompareBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompareBar);
		leftColor = a.getColor(R.styleable.CompareBar_compare_left_color,DEFAULT_LEFT_COLOR);
		rightColor = a.getColor(R.styleable.CompareBar_compare_right_color, DEFAULT_RIGHT_COLOR);
		numberTextColor = a.getColor(R.styleable.CompareBar_compare_number_text_color,DEFAULT_COLOR);
		numberTextSize = a.getDimensionPixelSize(R.styleable.CompareBar_compare_number_text_size, DEFAULT_SIZE);
		numberTextStrokeWidth = a.getDimensionPixelSize(R.styleable.CompareBar_compare_number_text_stroke_width, DEFAULT_NUMBER_STROKE_WIDTH);
		descTextColor = a.getColor(R.styleable.CompareBar_compare_desc_text_color, DEFAULT_COLOR);
		descTextSize = a.getDimensionPixelSize(R.styleable.CompareBar_compare_desc_text_size, DEFAULT_SIZE);
		descTextStrokeWidth = a.getDimensionPixelSize(R.styleable.CompareBar_compare_desc_text_stroke_width, 5);
		barHeight = a.getDimensionPixelSize(R.styleable.CompareBar_compare_bar_height, DEFAULT_BAR_HEIGHT);
		textVerticalMargin = a.getDimensionPixelSize(R.styleable.CompareBar_compare_text_vertical_margin, DEFAULT_TEXT_MARGIN);
		// The TypedArray must be recycled once every attribute has been read; nothing reads from
		// it after this line.
		a.recycle();
		
		paint = new Paint();
		paint.setAntiAlias(true); 
		paint.setStyle(Style.STROKE);
		
		path = new Path();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Only a non-exact height is replaced. It becomes description size plus bar height plus
		// number size plus four margins; with the fallbacks that is 20 + 15 + 20 + 40 = 95 px. The
		// width is taken from the spec as given.
		if (heightMode != MeasureSpec.EXACTLY){
			int result = 0;
			result += descTextSize;
			result += barHeight;
			result += numberTextSize;
			result += 4 * textVerticalMargin;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), result);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// One Paint is shared by every element, so style, colour, stroke width and text size are
		// set again before each piece is drawn.
		paint.setStyle(Style.FILL);
		//descriptionText
		paint.setTextSize(descTextSize);
		paint.setColor(descTextColor);
		paint.setStrokeWidth(descTextStrokeWidth);
		//居左显示
		canvas.drawText(description, 0, descTextSize, paint);
		
		FontMetrics fm = paint.getFontMetrics();
		// The bar's top is the description's full font height (descent minus ascent) plus one
		// margin. This must be measured while the paint still holds descTextSize, before it
		// switches to the number size.
		float barStartY = fm.descent - fm.ascent + textVerticalMargin;
		
		float segPoint = getWidth();
		float barEndY = barStartY + barHeight;
		
		paint.setColor(numberTextColor);
		paint.setStrokeWidth(numberTextStrokeWidth);
		//numberText
		float numberStartY = barEndY;
		paint.setTextSize(numberTextSize);
		// Number baselines sit numberTextSize below the bar's bottom edge; the left value starts
		// at x = 0.
		canvas.drawText(formatNumber(leftValue), 0, numberTextSize + numberStartY, paint);
		
		String rightIntValue = formatNumber(rightValue);
		// The right value is measured with the number text size already set, then drawn that many
		// pixels in from the right edge so it ends flush with the view.
		float rightNumberLength = paint.measureText(rightIntValue);
		canvas.drawText(formatNumber(rightValue), getWidth() - rightNumberLength, numberTextSize + numberStartY, paint);

		paint.setStyle(Style.FILL);
		//left bar
		paint.setColor(leftColor);
		path.reset();
		// The split point is width × left / (left + right), with the midpoint used when the sum is
		// zero. For example, width 300, left 20 and right 10 give 300 × 20 / 30 = 200.
		segPoint = (leftValue + rightValue) == 0 ? getWidth() * 0.5f : (float)(getWidth() * leftValue / (leftValue + rightValue));
		// Only the bottom corner is clamped at 0. For non-negative values both corners are equal,
		// so the split edge is vertical.
		float leftSegPoint = segPoint < 0f ? 0f : segPoint;
		// The left fill runs from x = 0 to the split point across the full bar height.
		path.moveTo(0f, barStartY);
		path.lineTo(segPoint, barStartY);
		path.lineTo(leftSegPoint, barEndY);
		path.lineTo(0, barEndY);
		path.lineTo(0, barStartY);
		canvas.drawPath(path, paint);
		
		paint.setStyle(Style.FILL);
		//right bar
		paint.setColor(rightColor);
		path.reset();
		// The right fill uses the same two split corners as the left fill, so the two shapes meet
		// with no gap and together cover the width.
		path.moveTo(segPoint, barStartY);
		path.lineTo(getWidth(), barStartY);
		path.lineTo(getWidth(), barEndY);
		path.lineTo(leftSegPoint, barEndY);
		path.lineTo(segPoint, barStartY);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * The ints are stored as doubles for the ratio maths. postInvalidate allows this call from a
	 * non-UI thread. Only a redraw is queued, not a new measure.
	 */
	public void setDescription(String desc, int left, int right){
		description = desc;
		rightValue = right;
		leftValue = left;
		CompareBar.this.postInvalidate();
	}
	
	/**
	 * The cast truncates toward zero, so 12.9 prints as "12" and -3.7 as "-3".
	 */
	private String formatNumber(double value){
		return String.valueOf((int)value);
	}

}
