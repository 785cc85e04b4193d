// Stand-in for the sign-in SDK UI's circular progress: an arc that turns and grows and shrinks between the
// minimum and maximum sweep angles while running.
package com.netease.urs.android.support.widget.spb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;

/**
 * start() resets the clock and schedules a frame every 16 ms that redraws and reschedules itself
 * until stop() removes it; a second start() while running does nothing. draw derives the arc from
 * elapsed time alone: at the default speeds and 0.5 s, it begins at 180°, with phase 0.5 and sweep
 * 20 + 280 × 0.5 = 160°. The oval is inset by half the stroke width plus 0.5 px so that the stroke
 * stays inside the bounds.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {
    private static final long FRAME_MILLIS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float sweepSpeed;
    private final float rotationSpeed;
    private final int minSweepAngle;
    private final int maxSweepAngle;
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
            }
        }
    };

    private CircularProgressDrawable(Builder builder) {
        sweepSpeed = builder.sweepSpeed;
        rotationSpeed = builder.rotationSpeed;
        minSweepAngle = builder.minSweepAngle;
        maxSweepAngle = builder.maxSweepAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(builder.strokeWidth);
        paint.setColor(builder.color);
    }

    @Override
    public void draw(Canvas canvas) {
        float elapsed = (SystemClock.uptimeMillis() - startTime) / 1000f;
        // one turn a second at speed 1; the sweep goes from min to max and back every two seconds at speed 1
        float rotation = (elapsed * 360f * rotationSpeed) % 360f;
        float phase = (float) (0.5 - 0.5 * Math.cos(elapsed * Math.PI * sweepSpeed));
        float sweep = minSweepAngle + (maxSweepAngle - minSweepAngle) * phase;
        canvas.drawArc(bounds, rotation, sweep, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        float inset = paint.getStrokeWidth() / 2f + 0.5f;
        bounds.set(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(frame, startTime + FRAME_MILLIS);
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public static class Builder {
        private float sweepSpeed = 1f;
        private float rotationSpeed = 1f;
        private float strokeWidth;
        private int minSweepAngle = 20;
        private int maxSweepAngle = 300;
        private int color = 0xFF2196F3;

        public Builder(Context context) {
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics());
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder minSweepAngle(int minSweepAngle) {
            this.minSweepAngle = minSweepAngle;
            return this;
        }

        public Builder maxSweepAngle(int maxSweepAngle) {
            this.maxSweepAngle = maxSweepAngle;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(this);
        }
    }
}
