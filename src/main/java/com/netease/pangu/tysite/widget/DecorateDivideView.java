/*
 * Draws a horizontal divider: a line across the vertical middle with an ornament at each end. The
 * ornament is a circle, a square, or a square turned 45 degrees into a diamond. Line width,
 * colour, ornament size and shape are read from XML attributes in the constructor. The paint is
 * built once from those values afterwards. onMeasure supplies a wrap height that fits the
 * ornament, and onDraw centres everything on half the view height.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.netease.pangu.tysite.R;

public class DecorateDivideView extends View{
	
	private enum Shape{
		Rhombus(0),
		Circle(1),
		Rectangle(2);
		private int id;
		Shape(int id){
			this.id = id;
		}
		public int getId(){
			return id;
		}
		/**
		 * Ids 0, 1 and 2 map to the three shapes; any other id falls back to Rhombus.
		 */
		static Shape parseShape(int id){
			Shape shape = Rhombus;
			switch(id){
			case 0:
				shape = Rhombus;
				break;
			case 1:
				shape  = Circle;
				break;
			case 2:
				shape = Rectangle;
				break;
			}
			return shape;
		}
	}
	
	private static final int DEFAULT_WIDTH 		= 2;
	private static final int DEFAULT_COLOR		= Color.BLACK;
	private static final int DEFAULT_SHAPE_SIZE = 10;
	private static final int DEFAULT_SHAPE_ID	= 0;

	private int lineStrokeWidth = DEFAULT_WIDTH;
	private int lineColor = DEFAULT_COLOR;
	private float shapeSize 	= DEFAULT_SHAPE_SIZE;
	private Shape shape 			= Shape.Rhombus;
	
	private Paint paint;
	
	public DecorateDivideView(Context context) {
		this(context, null);
	}

	public DecorateDivideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DecorateDivideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DecorateDivideView);
		int n = a.getIndexCount();
		// Only attributes present in the XML are visited. An unset lineColor or lineStrokeWidth
		// therefore keeps the default it was initialised with.
		for (int i = 0; i < n; ++i) {
			int resourceId = a.getIndex(i);
			switch (resourceId) {
			case R.styleable.DecorateDivideView_DecorateDivideView_lineStrokeWidth:
				lineStrokeWidth  = a.getDimensionPixelSize(resourceId, DEFAULT_WIDTH);
				break;
			case R.styleable.DecorateDivideView_DecorateDivideView_lineColor:
				lineColor  = a.getColor(resourceId, DEFAULT_COLOR);
				break;
			case R.styleable.DecorateDivideView_DecorateDivideView_shapeSize:
				// The pixel size is kept as a float so the halving and √2 maths in onDraw stay
				// fractional.
				shapeSize = a.getDimensionPixelSize(resourceId, DEFAULT_SHAPE_SIZE);
				break;
			case R.styleable.DecorateDivideView_DecorateDivideView_shape:
				// The shape attribute arrives as an int and is turned into a Shape here.
				int shapeId = a.getInt(resourceId, DEFAULT_SHAPE_ID);
				shape = Shape.parseShape(shapeId);
				break;
			default:
				break;
			}
		}
		a.recycle();
		
		// The paint is built after the loop so it takes the attribute values rather than the field
		// defaults.
		paint = new Paint();
		paint.setColor(lineColor);
		paint.setAntiAlias(true); 	//抗锯齿
		paint.setStrokeWidth(lineStrokeWidth);
		paint.setStyle(Style.STROKE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// A non-exact height becomes two strokes plus the ornament's height; a diamond's height is
		// its diagonal, √2 × size. With size 10 and stroke 2, that gives 4 + 14 = 18 for a diamond
		// and 4 + 10 = 14 otherwise.
		if (heightMode != MeasureSpec.EXACTLY){
			int height = 0;
			if (shape == Shape.Rhombus){
				height = lineStrokeWidth * 2 + (int)(Math.pow(2, 0.5) * shapeSize);
			}else{
				height = lineStrokeWidth * 2 + (int)shapeSize;
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		switch(shape){
		case Circle:
			// Each circle is centred half a size in from its edge. The line stops a further two
			// strokes short of each circle, so with size 10 and stroke 2 it runs from x = 14 to
			// width − 14.
			float start = shapeSize;		//avoid the line across the shape, start point to draw line
			float left = shapeSize / 2;		//the shape point on the line
			canvas.drawCircle(left, getHeight() / 2, shapeSize / 2, paint);
			canvas.drawCircle(getWidth() - left, getHeight() / 2, shapeSize / 2, paint);
			canvas.drawLine(start + lineStrokeWidth * 2, getHeight() / 2, getWidth() - start - lineStrokeWidth * 2, getHeight() / 2, paint);
			break;
		case Rhombus:
			// The line keeps one diagonal (√2 × size) clear at each end for the diamonds. side is
			// the extra reach of the diagonal beyond the square: about 2.07 for size 10.
			float halfPerimeter = (float)(Math.pow(2, 0.5) * shapeSize); 	//avoid the line unfit be seen on the left and right side of the shape
			float side = (halfPerimeter - shapeSize) / 2; 					//distance translate to
			canvas.drawLine(halfPerimeter, getHeight() / 2, getWidth() - halfPerimeter, getHeight() / 2, paint);
			//left rhombus
			canvas.save();
			// save and restore keep the rotation and shift local to one diamond, so the line and
			// the other diamond are drawn unrotated.
			canvas.rotate(-45f, shapeSize / 2, getHeight() / 2);
			canvas.translate(side, side);
			canvas.drawRect(0, getHeight() / 2 - shapeSize / 2, shapeSize, getHeight() / 2 + shapeSize / 2, paint);
			canvas.restore();
			//right rhombus
			canvas.save();
			// The right diamond mirrors the left one: it is rotated about its own centre and
			// shifted by −side.
			canvas.rotate(-45f, getWidth() - shapeSize / 2, getHeight() / 2);
			canvas.translate(-side, - side);
			canvas.drawRect(getWidth() - shapeSize, getHeight() / 2 - shapeSize / 2, getWidth(), getHeight() / 2 + shapeSize / 2, paint);
			canvas.restore();
			break;
		case Rectangle:
			// The squares sit flush against each edge, and the line keeps a gap of two strokes
			// from each square.
			float start1 = shapeSize;
			canvas.drawLine(start1 + lineStrokeWidth * 2, getHeight() / 2, getWidth() - start1 - lineStrokeWidth * 2, getHeight() / 2, paint);
			canvas.drawRect(0, getHeight() / 2 - shapeSize / 2, shapeSize, getHeight() / 2 + shapeSize / 2, paint);
			canvas.drawRect(getWidth() - shapeSize, getHeight() / 2 - shapeSize / 2, getWidth(), getHeight() / 2 + shapeSize / 2, paint);
			break;
		default:
			canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
			break;
		}
	}
	
}
