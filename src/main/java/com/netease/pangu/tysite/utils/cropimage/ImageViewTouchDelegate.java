/*
 * Turns touches on an ImageViewTouch into panning, pinch zoom, flings and clicks. Horizontal
 * movement is handed to an enclosing ViewPager through fake drags when the image is not zoomed in
 * or reaches an edge. onTouch drives a state machine in mMode: DOWN on contact, DRAG once the
 * finger moves on, ZOOM while two pointers are down, and NONE after up or cancel. Flings run on a
 * Scroller stepped by a Runnable posted to the view.
 */
package com.netease.pangu.tysite.utils.cropimage;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class ImageViewTouchDelegate {
	
	// States options
    private final static int INVALID_VALUE = -1;
    private static final int NONE = 0;
    private static final int DOWN = 1;
    private static final int DRAG = 2;
    private static final int ZOOM = 3;
    
    // Fields
    private int mMode = NONE;
    private int mActivePointerId = INVALID_VALUE;
    private PointF mLastPoint = new PointF();
    private PointF mMid = new PointF();
    /**
     * Pointer spacing at the previous zoom step.
     */
    private float mLastDist = 1f;
    /**
     * Running pinch scale, kept apart from the view's scale and reset only when a pinch ends out
     * of range.
     */
    private float mLastScale = 1.0f;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private Runnable mScrollRunnable;
    /**
     * Change in the pager's scrollX caused by the last fakedrag call.
     */
    private int mLastFakeDx;
    /**
     * Sum of pager scrollX changes since the fake drag began; it returns to 0 when the pager is
     * back where it started.
     */
    private int mFakeDistance;

    public ImageViewTouchDelegate(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
    }

    // Public methods
    public void computeScroll(ImageViewTouch imageViewTouch) {
    }
    
    public boolean onTouch(ImageViewTouch imageViewTouch, MotionEvent ev) {
        ViewPager viewPager = imageViewTouch.getViewPager();
    	
        // A new gesture discards the old tracker; every event, including this one, then goes into
        // a tracker.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker = null;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        
        final int action = ev.getAction() & MotionEventCompat.getActionMasked(ev);
        float x, y;

        switch (action) {
            // Stops any running fling so the new touch grabs the image where it is.
            case MotionEvent.ACTION_DOWN: {
                endFling(imageViewTouch);
                mLastPoint.set(ev.getX(), ev.getY());
                mMode = DOWN;
                break;
            }
                
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the second finger starts a pinch. When the fingers are 10 pixels apart or
                // closer, the previous midpoint is kept.
                if (MotionEventCompat.getPointerCount(ev) == 2) {
                    mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                    mMode = ZOOM;
                    mLastDist = spacing(ev);
                    if (mLastDist > 10f) {
                        midPoint(mMid, ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // If the lifted finger was the tracked one, tracking moves to the other finger.
                onSecondaryPointerUp(ev);

                // The count still includes the lifting finger, so 2 means a pinch is ending. The
                // scale snaps back into 1..getMaxZoom, mLastScale follows it, and the remaining
                // finger drags.
                if (MotionEventCompat.getPointerCount(ev) == 2) {
                    float scale = imageViewTouch.getScale();

                    if (scale < 1) {
                        mLastScale = 1.0f;
                        imageViewTouch.zoomTo(1.0f, mMid.x, mMid.y, 200);
                    } else if (scale >= imageViewTouch.getMaxZoom()) {
                        mLastScale = imageViewTouch.getMaxZoom();
                        imageViewTouch.zoomTo(imageViewTouch.getMaxZoom(), mMid.x, mMid.y, 200);
                    }
                    mMode = DRAG;
                }
                break;
            }
            
            case MotionEvent.ACTION_UP: {
                // DOWN here means the touch never became a drag, so it counts as a click.
                if (mMode == DOWN) {
                    imageViewTouch.performClick();
                } else if (mMode == DRAG) {
                    if (viewPager != null && viewPager.isFakeDragging()) {
                        endFakeDrag(viewPager);    
                    } else {
                        // Velocity is measured in pixels per second and capped. Only an axis above
                        // the minimum is flung, negated; slower releases re-center instead.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        final int vX = (int) mVelocityTracker.getXVelocity();
                        final int vY = (int) mVelocityTracker.getYVelocity();
                        if (Math.abs(vX) > mMinimumVelocity
                                || Math.abs(vY) > mMinimumVelocity) {
                            fling(imageViewTouch, -(Math.abs(vX) > mMinimumVelocity ? vX : 0),
                                    -(Math.abs(vY) > mMinimumVelocity ? vY : 0));
                        } else {
                            imageViewTouch.center(true, true, 200f);
                        } 
                    }
                } else {
                    imageViewTouch.center(true, true, 200f);
                }

                // Release and cancel both recycle the tracker, clear the pointer and mode, end any
                // fake drag and zero its counters.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                mActivePointerId = INVALID_VALUE;
                mMode = NONE;
                
                endFakeDrag(viewPager);
                mLastFakeDx = 0;
                mFakeDistance = 0;
                break;
            }                

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mActivePointerId = INVALID_VALUE;
                mMode = NONE;
                imageViewTouch.center(true, true, 200f);
                endFakeDrag(viewPager);
                mLastFakeDx = 0;
                mFakeDistance = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // With a ViewPager, movement within the slop on both axes stays DOWN; without one,
                // any move starts a drag.
                if (mMode == DOWN) {
                    x = ev.getX();
                    y = ev.getY();

                    final float dx = x - mLastPoint.x;
                    final float dy = y - mLastPoint.y;

                    if (viewPager != null && Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
                        break;
                    } else {
                        mMode = DRAG;
                    }
                }

                if (mMode == DRAG) {
                    // The finger delta, less the last fake step's scroll change, goes to the
                    // pager. Whenever mFakeDistance is 0 after the step, the fake drag ends.
                    if(viewPager != null && viewPager.isFakeDragging()) {
                        x = ev.getX();
                        y = ev.getY();
                        final float dx = x - mLastPoint.x - mLastFakeDx;
                        fakedrag(viewPager, dx);
                        mLastPoint.set(x, y);
                        if (mFakeDistance == 0){
                            endFakeDrag(viewPager);
                            mLastFakeDx = 0;
                            mFakeDistance = 0;
                        }
                    } else {
                        x = ev.getX();
                        y = ev.getY();

                        final float dx = x - mLastPoint.x;
                        final float dy = y - mLastPoint.y;
                        // Without a pager, or when the image is zoomed in, the finger pans the
                        // image, and a returned edge value with either of its two lowest bits set
                        // starts a fake drag. Otherwise a rightward move on the first page is
                        // ignored, and any other move fake-drags the pager.
                        if (viewPager == null || (imageViewTouch.isReady() && imageViewTouch.getScale() > 1)) {
                            int edge = imageViewTouch.postTranslateCenter(dx, dy);
                            if (viewPager != null && ((edge & 0x0003) != 0 || (edge & 0x0001) != 0 && dx > 0 || (edge & 0x0002) != 0 && dx < 0)) {
                                viewPager.beginFakeDrag();
                                mLastFakeDx = 0;
                                mFakeDistance = 0;
                            }
                        } else if (dx > 0 && viewPager.getCurrentItem() == 0) {
                        } else {
                            viewPager.beginFakeDrag();
                            mLastFakeDx = 0;
                            mFakeDistance = 0;
                            fakedrag(viewPager, dx);
                        }
                        mLastPoint.set(x, y);
                    }
                    
                } else if (mMode == ZOOM) {
                    float newDist = spacing(ev);
                    // Spacing of 10 pixels or less is skipped. Spacing growing from 100 to 150
                    // turns mLastScale 1.0 into 1.5.
                    if (newDist > 10f) {
                        mLastScale *= newDist / mLastDist;
                        imageViewTouch.zoomTo(mLastScale, mMid.x, mMid.y);
                        mLastDist = newDist;
                    }
                }
                break;
            }
        }
        return true;
    }
    
    /**
     * Ends a fake drag only if one is running and swallows any exception it throws.
     */
    private void endFakeDrag(ViewPager viewPager) {
        if (viewPager != null && viewPager.isFakeDragging()) {
            try {
                viewPager.endFakeDrag();
            } catch (Exception e) {
            }    
        }
    }
    
    /**
     * If df would carry mFakeDistance past 0, only mFakeDistance is dragged. With mFakeDistance 30
     * and df 50, (30-50)*30 is negative, so 30 is dragged and the sum returns to 0.
     */
    private void fakedrag(ViewPager vp, float df){
        if (df != 0){
            float dragDistance = df;
            if (mFakeDistance != 0 && (mFakeDistance - df) * mFakeDistance < 0){
                dragDistance = mFakeDistance;
            }
            int oldSx = vp.getScrollX();
            vp.fakeDragBy(dragDistance);
            mLastFakeDx = vp.getScrollX() - oldSx;
            mFakeDistance += mLastFakeDx ;
        }
    }

    /**
     * Tracking switches to the other of the first two pointers, and the last point moves to it so
     * the drag does not jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastPoint.set(MotionEventCompat.getX(ev, newPointerIndex), MotionEventCompat.getY(ev, newPointerIndex));
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Flings from (0,0) within how far the mapped image exceeds the view, on the velocity's side;
     * a 1500-wide image in a 1000-wide view gets 0..500. Each step applies the negated change and
     * reposts itself until the Scroller finishes.
     */
    private void fling(final ImageViewTouch mImageView, int velocityX, int velocityY) {
        final RectF rect = mImageView.getMapRect();
        
        final int startX = 0;
        final int minX = velocityX >= 0 ? 0 : -(int)Math.max(0, rect.width() - mImageView.getWidth());
        final int maxX = velocityX > 0 ? (int)Math.max(0, rect.width() - mImageView.getWidth()) : 0;
        final int startY = 0;
        final int minY = velocityY > 0 ? 0 : -(int)Math.max(0, rect.height() - mImageView.getHeight());
        final int maxY = velocityY > 0 ? (int)Math.max(0, rect.height() - mImageView.getHeight()) : 0;
        
        mLastPoint.set(startX, startY);
        
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        
        mScrollRunnable = new Runnable() {
            
            @Override
            public void run() {
                if (mScroller.computeScrollOffset()) {
                    float dx = mScroller.getCurrX() - mLastPoint.x;
                    float dy = mScroller.getCurrY() - mLastPoint.y;
                    mLastPoint.set(mScroller.getCurrX(), mScroller.getCurrY());
                    
                    mImageView.postTranslateCenter(-dx, -dy);
                    mImageView.post(this);
                } else {
                    endFling(mImageView);
                }
                
            }
        };
        mImageView.post(mScrollRunnable);
        mImageView.invalidate();
    }

    /**
     * Stops the Scroller and removes any pending fling step.
     */
    private void endFling(ImageViewTouch mImageView) {
        mScroller.forceFinished(true);
        if (mScrollRunnable != null) {
            mImageView.removeCallbacks(mScrollRunnable);
            mScrollRunnable = null;
        }
            
    }

    /**
     * Pointers at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = MotionEventCompat.getX(event, 0) - MotionEventCompat.getX(event, 1);
        float y = MotionEventCompat.getY(event, 0) - MotionEventCompat.getY(event, 1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = MotionEventCompat.getX(event, 0) + MotionEventCompat.getX(event, 1);
        float y = MotionEventCompat.getY(event, 0) + MotionEventCompat.getY(event, 1);
        point.set(x / 2, y / 2);
    }
}
