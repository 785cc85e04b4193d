// Replacement for the wheel picker widget: a vertical wheel showing the adapter's items around the current
// one. A user drags or flings it to another item; it settles on the nearest item, and the scrolling
// listeners hear when scrolling starts and when it has settled.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
    private static final int SETTLE_DURATION = 300;

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    /** How far the items are moved from their rest place, in pixels; positive moves them down. */
    private int scrollingOffset;
    private boolean scrolling;
    private int lastScrollerY;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollerY);
                lastScrollerY = y;
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollingOffset != 0) {
                settle();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(animation);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scroller.forceFinished(true);
        currentItem = Math.max(0, Math.min(index, count - 1));
        scrollingOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        return (int) (textPaint.getTextSize() * 2.2f);
    }

    private void startScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(animation);
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Moves the items by delta pixels, passing the current item on for each whole item moved. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        int passed = scrollingOffset / itemHeight;
        int pos = currentItem - passed;
        if (pos < 0) {
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        currentItem = pos;
        scrollingOffset -= passed * itemHeight;
        // at the first and the last item the wheel goes at most half an item further
        if (pos == 0 && scrollingOffset > itemHeight / 2) {
            scrollingOffset = itemHeight / 2;
        } else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
            scrollingOffset = -itemHeight / 2;
        }
        invalidate();
    }

    /** Moves the wheel to rest on the item nearest the middle. */
    private void settle() {
        int itemHeight = getItemHeight();
        int target = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            target = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
            target = -itemHeight - scrollingOffset;
        }
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, target, SETTLE_DURATION);
        postOnAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // a fling has started the scroller and settles when it stops; otherwise settle now
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (scrollingOffset != 0) {
                startScrolling();
                settle();
            } else {
                finishScrolling();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxText = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            CharSequence text = adapter.getItemText(i);
            maxText = Math.max(maxText, (int) textPaint.measureText(text, 0, text.length()));
        }
        int width = maxText + getItemHeight() + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2 + 1;
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
            if (i == 0) {
                textPaint.setColor(Color.BLACK);
            } else {
                textPaint.setColor(Color.argb((int) (200 * (1f - distance)) + 30, 0x66, 0x66, 0x66));
            }
            CharSequence text = adapter.getItemText(index);
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, textPaint);
        }
    }
}
