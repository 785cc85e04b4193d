/*
 * Draws a row of rounded bars that slides with a ViewPager's scrolling. Attaching a pager through
 * setViewPager reads its adapter count and current item, then registers this view as the pager's
 * page-change listener. Each onPageScrolled call stores the page and its fractional offset and
 * requests a redraw. drawShape then lays out the bars from the view width and that offset, adding
 * two bars left of centre only when the current page is not page 0.
 */
package com.netease.pangu.tysite.widget.vp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class IndicatorView extends View implements IPageIndicator {
    /**
     * Corner radius of each bar: 5dp converted to pixels with the display density at construction.
     */
    private float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
    private int progress;
    private int current;
    /**
     * Fraction of the scroll from the current page toward the next, as passed to onPageScrolled;
     * it shifts every bar left by that share of one bar step.
     */
    private float positionOffset;
    private int color = 0xffffffff;
    private ViewPager viewPager;
    private RectF rectF = new RectF();
    private final Paint paint = new Paint();


    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public IndicatorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        // Calling super.draw first puts the bars over the view's background and content.
        super.draw(canvas);
        drawShape(canvas);
    }

    private void drawShape(@NonNull Canvas canvas) {
        // Saving and clipping cuts off bars that slide past the view bounds; restore undoes the
        // clip for later drawing.
        canvas.save();
        canvas.clipRect(0,0,getWidth(),getHeight());
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // Sizes come from the width by integer division. For width 180: padding 10, gap 12, half
        // width 68 (bars 136 wide), and a step of 148 between bar centres.
        float padding = getWidth() / 18;
        float circleDiameter = getWidth() / 15;
        float circleRadius = (getWidth() - padding *2 - circleDiameter *2) /2;
        float circleSpace = circleDiameter + circleRadius *2;

        // The centre bar starts at mid-width and moves left by offset times one step; at width 180
        // and offset 0.5 it sits at 90 - 74 = 16.
        float circleFirstPosition = getWidth() /2 - positionOffset * circleSpace;

        rectF.set(circleFirstPosition - circleRadius,0, circleFirstPosition + circleRadius, getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        rectF.set(circleFirstPosition - circleRadius + circleSpace,0, circleFirstPosition + circleRadius + circleSpace, getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        rectF.set(circleFirstPosition - circleRadius + 2 * circleSpace,0, circleFirstPosition + circleRadius+ 2 *circleSpace, getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // On page 0 the two bars left of centre are skipped, so nothing is shown before the first
        // page.
        if (current != 0) {
            rectF.set(circleFirstPosition - circleRadius - circleSpace,0, circleFirstPosition + circleRadius - circleSpace, getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            rectF.set(circleFirstPosition - circleRadius - 2 * circleSpace,0, circleFirstPosition + circleRadius - 2 * circleSpace, getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        canvas.restore();
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;

        // Throws before any page count is read or any listener is registered.
        if (viewPager.getAdapter() == null) {
            throw new NullPointerException("the adapter can not be null");
        }

        setProgress(view.getAdapter().getCount());
        setCurrentItem(viewPager.getCurrentItem());
        // The listener is registered last, so scroll callbacks start only after page count and
        // current item are set.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The given position overrides the pager's current item that setViewPager just stored.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Ignored until a pager is attached. The value is only stored and appears on the next
        // redraw.
        if (viewPager != null) {
            setCurrent(item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }

    @Override
    public void notifyDataSetChanged() {

    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the pager scrolls, position is the page on the left and the offset its fraction.
        // postInvalidate schedules a redraw from any thread.
        this.positionOffset = positionOffset;
        this.current = position;
        postInvalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
