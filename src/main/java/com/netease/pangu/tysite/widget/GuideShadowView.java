/*
 * Dims the whole view with a shadow color and cuts see-through holes in it to highlight targets
 * for guide tips. Each draw saves an offscreen layer, fills it with the shadow, then draws shapes
 * with a CLEAR xfermode so those pixels become transparent; restoring the layer composites the
 * result over the views below. There are two kinds of highlight: up to two dashed-border
 * rectangles, each with a tips image, set by setTipsInfo and setSecondTipsInfo; and the circle or
 * oval tips, each with a rotated arrow bitmap and multi-line text, set by the set...Tips methods.
 * Every setter except setSecondTipsInfo calls clearArea first, so a new call replaces what was
 * shown; setSecondTipsInfo adds to it and must come after setTipsInfo. attachToActivity adds the
 * overlay layout to the window's decor view.
 */
package com.netease.pangu.tysite.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.UIUtil;

import java.security.InvalidParameterException;

public class GuideShadowView extends View {
    /**
     * Where drawTransparentArea puts the tips image relative to its rectangle: above or below. Any
     * other value makes it throw InvalidParameterException.
     */
    public static final int POSITION_UP = 1;
    public static final int POSITION_DOWN = 2;

    /**
     * Horizontal placement of the tips image against the rectangle. The margin field shifts it
     * inward only for ALIGN_LEFT and ALIGN_RIGHT, and any other value throws.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_CENTER = 3;

    /**
     * Target rectangle and text for one circle or oval tip; the caller's Rect is kept by
     * reference.
     */
    private static class DrawItem {
        private Rect rect;
        private String text;

        DrawItem(Rect rect, String text) {
            this.rect = rect;
            this.text = text;
        }
    }

    /**
     * First highlighted rectangle, in this view's coordinates; while it is null the four fields
     * after it are ignored.
     */
    private Rect mTransparentArea;
    private int mTipsImage;
    private int mPosition;
    private int mAlign;
    /**
     * Set only by setTipsInfo, but drawTransparentArea reads this field for both areas, so the
     * second area uses the same margin.
     */
    private int margin;
    private int mDashColor;

    private Rect mSecondTransparentArea;
    private int mSecondTipsImage;
    private int mSecondPosition;
    private int mSecondAlign;
    private int mSecondDashColor;

    /**
     * Shared by the hole shapes, the arrow bitmap and the text layouts. Its xfermode is switched
     * to CLEAR and back to null around every hole, because leaving it set would erase the arrow
     * and text as well.
     */
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to build the arrow's 3D rotation into matrix; camera.save/restore
     * around each use keeps rotations from piling up across frames.
     */
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private Bitmap arrowBitmap;
    /**
     * Dash on-length and gap come from dimension resources, with phase 0; used for the border of
     * the transparent rectangles.
     */
    private DashPathEffect dashPathEffect = new DashPathEffect(
            new float[]{
                    UIUtil.getDimenPixel(R.dimen.guide_shadow_dash_width),
                    UIUtil.getDimenPixel(R.dimen.guide_shadow_dash_gap)},
            0);

    /**
     * After any of the set...Tips setters, at most one of these is non-null, since each setter
     * clears the rest before assigning its own.
     */
    private DrawItem roundTop, leftTop, rightTop, centerTop, leftBottom, leftBottomOval, rightBottomOval;

    public GuideShadowView(Context context) {
        this(context, null);
    }

    public GuideShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Text size and white color are set once here; the draw methods only toggle the xfermode.
     */
    public GuideShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_size_medium));
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer makes the CLEAR holes remove only the shadow painted into this
        // layer, so the views under the overlay show through once restoreToCount composites it.
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.common_shadow_color));

        if (mTransparentArea != null) {
            drawTransparentArea(canvas, mTransparentArea, mTipsImage, mPosition, mAlign, mDashColor);
        }

        if (mSecondTransparentArea != null) {
            drawTransparentArea(canvas, mSecondTransparentArea, mSecondTipsImage, mSecondPosition, mSecondAlign, mSecondDashColor);
        }

        // Each of these returns at once when its DrawItem is null.
        drawLeftTop(canvas);
        drawRightTop(canvas);
        drawCenterTop(canvas);
        drawRoundTopRight(canvas);
        drawLeftBottom(canvas);
        drawLeftBottomOval(canvas);
        drawRightBottomOval(canvas);

        canvas.restoreToCount(saved);
    }

    private void drawTransparentArea(Canvas canvas, Rect transparentRect, int resId,
                                     int position, int align, int dashColor) {
        // In CLEAR mode the rectangle is erased whatever the paint color is.
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(Color.RED);
        transparentPaint.setXfermode(xfermode);
        canvas.drawRect(transparentRect.left, transparentRect.top,
                transparentRect.right, transparentRect.bottom, transparentPaint);
        transparentPaint.setXfermode(null);

        int strokeWidth = UIUtil.getDimenPixel(R.dimen.guide_shadow_line_width);
        Paint borderPaint = new Paint();
        borderPaint.setTextAlign(Paint.Align.LEFT);
        borderPaint.setColor(dashColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setPathEffect(dashPathEffect);

        // The stroke is centered on the rectangle's edges, so insetting by half its width keeps
        // the whole dashed line inside the hole; a 4px stroke insets 2px per side, and a 3px
        // stroke insets 1px because of integer division.
        final Rect rect = new Rect(transparentRect);
        rect.left += strokeWidth / 2;
        rect.right -= strokeWidth / 2;
        rect.top += strokeWidth / 2;
        rect.bottom -= strokeWidth / 2;
        canvas.drawRect(rect, borderPaint);

        Bitmap tipsImage;
        // If the resource cannot be found the dashed border stays drawn and the image is skipped.
        try {
            tipsImage = ((BitmapDrawable) getContext().getResources().getDrawable(resId)).getBitmap();
        } catch (Resources.NotFoundException e) {
            return;
        }

        // With offset 20, POSITION_UP on an area whose top is 500 with a 120px image gives 20 +
        // 500 - 120 = 400, so the image overlaps the area by 20px; POSITION_DOWN starts the image
        // 20px above the area's bottom.
        int top = UIUtil.getDimenPixel(R.dimen.guide_image_offset);
        if (position == POSITION_UP) {
            top += transparentRect.top - tipsImage.getHeight();

        } else if (position == POSITION_DOWN) {
            top = transparentRect.bottom - top;
        } else {
            throw new InvalidParameterException("position 参数错误:" + position);
        }

        // For ALIGN_CENTER, an area from x 100 to 300 and an 80px-wide image give 200 - 40 = 160.
        int left = 0;
        if (align == ALIGN_LEFT) {
            left = transparentRect.left + margin;

        } else if (align == ALIGN_RIGHT) {
            left = transparentRect.right - tipsImage.getWidth() - margin;
        } else if (align == ALIGN_CENTER) {
            left = transparentRect.centerX() - tipsImage.getWidth() / 2;
        } else {
            throw new InvalidParameterException("align 参数错误:" + align);
        }

        canvas.drawBitmap(tipsImage, left, top, null);
    }

    /**
     * Same as the six-argument form with a margin of 0.
     */
    public void setTipsInfo(Rect transparentArea, int tipsImage, int position, int align, int dashColor) {
        setTipsInfo(transparentArea, tipsImage, position, align, dashColor, 0);
    }

    /**
     * Clears every highlight, including the circle tips and the second area. invalidate must be
     * called on the UI thread, unlike the postInvalidate used by the circle-tip setters.
     */
    public void setTipsInfo(Rect transparentArea, int tipsImage, int position, int align, int dashColor, int margin) {
        clearArea();
        mSecondTransparentArea = null;
        mTransparentArea = transparentArea;
        mTipsImage = tipsImage;
        mPosition = position;
        mAlign = align;
        mDashColor = dashColor;
        this.margin = margin;

        invalidate();
    }

    /**
     * Keeps the first area and any other highlight that is set; calling setTipsInfo afterwards
     * drops this second area again.
     */
    public void setSecondTipsInfo(Rect transparentArea, int tipsImage, int position, int align, int dashColor) {
        mSecondTransparentArea = transparentArea;
        mSecondTipsImage = tipsImage;
        mSecondPosition = position;
        mSecondAlign = align;
        mSecondDashColor = dashColor;

        invalidate();
    }

    /**
     * Clears an oval matching the item rect, draws the arrow flipped and tilted under the oval
     * just left of its center, and draws the text under the arrow with its right edge one text
     * size from the view's right edge.
     */
    private void drawLeftBottomOval(Canvas canvas) {
        if (leftBottomOval != null) {
            createIfNotExist();

            Rect framRect = new Rect();
            getWindowVisibleDisplayFrame(framRect);

            paint.setXfermode(xfermode);
            canvas.drawOval(new RectF(leftBottomOval.rect), paint);
            paint.setXfermode(null);

            // rotateX(135) tilts the arrow around its horizontal axis and rotateY(180) mirrors it
            // left to right.
            camera.save();
            camera.rotateX(135);
            camera.rotateY(180);
            camera.getMatrix(matrix);
            camera.restore();

            // The pre-translate moves the rotation pivot to the bitmap's center, and the
            // post-translate then places that center; with a 60x40 arrow and an oval whose center
            // x is 300 and bottom is 500, the center lands at (30 + 300 - 60, 500 + 20) = (270,
            // 520), just left of the oval's center.
            matrix.preTranslate(-arrowBitmap.getWidth() / 2, -arrowBitmap.getHeight() / 2);
            matrix.postTranslate(arrowBitmap.getWidth() / 2 + leftBottomOval.rect.centerX() - arrowBitmap.getWidth(),
                    leftBottomOval.rect.bottom + arrowBitmap.getHeight() / 2);
            canvas.drawBitmap(arrowBitmap, matrix, paint);

            canvas.save();
            // The layout width is the text size times the character count of the longest line,
            // which treats each character as about one text size wide; size 40 with a 6-character
            // longest line gives 240px, and longer lines wrap.
            StaticLayout layout = new StaticLayout(leftBottomOval.text, paint, (int) (paint.getTextSize() * getMaxLineWidth(leftBottomOval.text)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            canvas.translate(getWidth() - layout.getWidth() - paint.getTextSize(),
                    leftBottomOval.rect.bottom + arrowBitmap.getHeight());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private void drawRightBottomOval(Canvas canvas) {
        if (rightBottomOval != null) {
            createIfNotExist();

            Rect framRect = new Rect();
            getWindowVisibleDisplayFrame(framRect);

            paint.setXfermode(xfermode);
            canvas.drawOval(new RectF(rightBottomOval.rect), paint);
            paint.setXfermode(null);

            // Same tilt as the left-bottom oval but without the Y mirror, so the arrow faces the
            // other way and its center sits at the oval's center x plus half the arrow width.
            camera.save();
            camera.rotateX(135);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-arrowBitmap.getWidth() / 2, -arrowBitmap.getHeight() / 2);
            matrix.postTranslate(arrowBitmap.getWidth() / 2 + rightBottomOval.rect.centerX(),
                    rightBottomOval.rect.bottom + arrowBitmap.getHeight() / 2);
            canvas.drawBitmap(arrowBitmap, matrix, paint);

            canvas.save();
            StaticLayout layout = new StaticLayout(rightBottomOval.text, paint, (int) (paint.getTextSize() * getMaxLineWidth(rightBottomOval.text)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            // The text is placed half its layout width in from the view's left edge, under the
            // arrow.
            canvas.translate((int) (paint.getTextSize() * getMaxLineWidth(rightBottomOval.text)) / 2,
                    rightBottomOval.rect.bottom + arrowBitmap.getHeight());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The hole is a circle whose radius equals the rect's shorter side, e.g. an 80x100 rect gives
     * size 160 and radius 80. The arrow is centered one diameter below the circle's center, and
     * the text's y also adds the top of the window's visible display frame.
     */
    private void drawLeftBottom(Canvas canvas) {
        if (leftBottom != null) {
            createIfNotExist();

            Rect framRect = new Rect();
            getWindowVisibleDisplayFrame(framRect);

            int size = getMinRectSize(leftBottom.rect) * 2;

            paint.setXfermode(xfermode);
            canvas.drawCircle(leftBottom.rect.centerX(), leftBottom.rect.centerY(), size / 2, paint);
            paint.setXfermode(null);

            camera.save();
            camera.rotateX(135);
            camera.rotateY(180);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-arrowBitmap.getWidth() / 2, -arrowBitmap.getHeight() / 2);
            matrix.postTranslate(arrowBitmap.getWidth() / 2 + leftBottom.rect.centerX() - arrowBitmap.getWidth(),
                    leftBottom.rect.centerY() + size);
            canvas.drawBitmap(arrowBitmap, matrix, paint);

            canvas.save();
            StaticLayout layout = new StaticLayout(leftBottom.text, paint, (int) (paint.getTextSize() * getMaxLineWidth(leftBottom.text)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            canvas.translate(getWidth() - layout.getWidth(), leftBottom.rect.centerY() + size + framRect.top);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clears a circle whose diameter is the rect's shorter side; the mirrored arrow has its right
     * edge at the circle's center x and its bottom at the circle's top; the text sits left of the
     * rect with its top level with the arrow's top.
     */
    private void drawLeftTop(Canvas canvas) {
        if (leftTop != null) {
            createIfNotExist();

            int cSize = getMinRectSize(leftTop.rect);

            paint.setXfermode(xfermode);
            canvas.drawCircle(leftTop.rect.centerX(), leftTop.rect.centerY(), cSize / 2, paint);
            paint.setXfermode(null);

            camera.save();
            camera.rotateY(180);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-arrowBitmap.getWidth() / 2, -arrowBitmap.getHeight() / 2);
            matrix.postTranslate(arrowBitmap.getWidth() / 2 + leftTop.rect.centerX() - arrowBitmap.getWidth(),
                    arrowBitmap.getHeight() / 2 + leftTop.rect.centerY() - cSize / 2 - arrowBitmap.getHeight());
            canvas.drawBitmap(arrowBitmap, matrix, paint);

            canvas.save();
            // The wrap width is the space left of the rect minus two text sizes; the translate
            // below puts the layout's right edge at rect.left.
            StaticLayout layout = new StaticLayout(leftTop.text, paint, (int) (leftTop.rect.left - paint.getTextSize() * 2.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            canvas.translate(leftTop.rect.left - layout.getWidth(),
                    leftTop.rect.centerY() - cSize / 2 - arrowBitmap.getHeight());
            layout.draw(canvas);
            canvas.restore();

        }
    }

    /**
     * Draws the arrow unrotated, starting 0.8 of the circle's diameter right of rect.left with its
     * bottom on the circle's top, and starts the text at the arrow's right edge, wrapping to the
     * space right of the rect minus two text sizes.
     */
    private void drawRightTop(Canvas canvas) {
        if (rightTop != null) {
            createIfNotExist();

            int cSize = getMinRectSize(rightTop.rect);

            paint.setXfermode(xfermode);
            canvas.drawCircle(rightTop.rect.centerX(), rightTop.rect.centerY(), cSize / 2, paint);
            paint.setXfermode(null);

            canvas.drawBitmap(arrowBitmap, rightTop.rect.left + cSize * 0.8f,
                    rightTop.rect.centerY() - cSize / 2 - arrowBitmap.getHeight(), paint);

            canvas.save();
            StaticLayout layout = new StaticLayout(rightTop.text, paint, (int) (getWidth() - rightTop.rect.right - paint.getTextSize() * 2.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            canvas.translate(rightTop.rect.left + cSize * 0.8f + arrowBitmap.getWidth(),
                    rightTop.rect.centerY() - cSize / 2 - arrowBitmap.getHeight());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The radius is 0.6 of the shorter side, so this hole is larger than the half-side circles of
     * the left and right top tips. The arrow's left edge is at the center x and its bottom half an
     * arrow height above the circle's top; the text is centered over the arrow's middle and ends
     * where the arrow begins.
     */
    private void drawCenterTop(Canvas canvas) {
        if (centerTop != null) {
            createIfNotExist();

            int cSize = getMinRectSize(centerTop.rect);

            paint.setXfermode(xfermode);
            canvas.drawCircle(centerTop.rect.centerX(), centerTop.rect.centerY(), (int) (cSize * 0.6), paint);
            paint.setXfermode(null);

            canvas.drawBitmap(arrowBitmap, centerTop.rect.centerX(),
                    centerTop.rect.centerY() - cSize / 2 - arrowBitmap.getHeight() * 3 / 2, paint);

            canvas.save();
            StaticLayout layout = new StaticLayout(centerTop.text, paint, (int) (paint.getTextSize() * getMaxLineWidth(centerTop.text)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            canvas.translate(centerTop.rect.centerX() - layout.getWidth() / 2 + arrowBitmap.getWidth() / 2,
                    centerTop.rect.centerY() - cSize / 2 - arrowBitmap.getHeight() * 3 / 2 - layout.getHeight());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clears an oval filling the rect; the arrow's left edge is at its center x and its bottom on
     * its top edge, and the text starts one arrow width from the view's left edge, just above the
     * arrow.
     */
    private void drawRoundTopRight(Canvas canvas) {
        if (roundTop != null) {
            createIfNotExist();

            paint.setXfermode(xfermode);
            canvas.drawOval(new RectF(roundTop.rect), paint);
            paint.setXfermode(null);

            canvas.drawBitmap(arrowBitmap, roundTop.rect.centerX(), roundTop.rect.top - arrowBitmap.getHeight(), paint);

            canvas.save();
            StaticLayout layout = new StaticLayout(roundTop.text, paint, (int) (paint.getTextSize() * getMaxLineWidth(roundTop.text)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            canvas.translate(arrowBitmap.getWidth(),
                    roundTop.rect.top - arrowBitmap.getHeight() - layout.getHeight());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Zero for an empty rect, which makes the circle holes vanish.
     */
    private int getMinRectSize(@NonNull Rect rect) {
        return Math.min(rect.width(), rect.height());
    }

    private int getMaxRectSize(@NonNull Rect rect) {
        return Math.max(rect.width(), rect.height());
    }

    /**
     * Forgets every highlight without redrawing; each caller invalidates afterwards.
     */
    private void clearArea() {
        mSecondTransparentArea = null;
        mTransparentArea = null;

        roundTop = leftTop = rightTop = centerTop = leftBottom = leftBottomOval = rightBottomOval = null;
    }

    /**
     * Counts characters, not pixels: "ab\ncdef" gives 4, and null or empty text gives 0.
     */
    private int getMaxLineWidth(String string) {
        int maxWidth = 0;

        if (string != null) {
            String[] lines = string.split("\n");
            for (String line : lines) {
                maxWidth = line.length() > maxWidth ? line.length() : maxWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Decoded once on first use and then shared by every arrow-drawing method for the life of the
     * view.
     */
    private void createIfNotExist() {
        if (arrowBitmap == null) {
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_twist_arrow);
        }
    }

    /**
     * Like every set...Tips setter, replaces all highlights; postInvalidate lets it be called off
     * the UI thread.
     */
    public void setLeftTopCircleTips(Rect roundRect, String text) {
        clearArea();
        leftTop = new DrawItem(roundRect, text);
        postInvalidate();
    }

    public void setRightTopCircleTips(Rect roundRect, String text) {
        clearArea();
        rightTop = new DrawItem(roundRect, text);
        postInvalidate();
    }

    public void setCenterTopCircleTips(Rect roundRect, String text) {
        clearArea();
        centerTop = new DrawItem(roundRect, text);
        postInvalidate();
    }

    public void setRightTopRoundTips(Rect roundRect, String text) {
        clearArea();
        roundTop = new DrawItem(roundRect, text);
        postInvalidate();
    }

    public void setLeftBottomTips(Rect roundRect, String text) {
        clearArea();
        leftBottom = new DrawItem(roundRect, text);
        postInvalidate();
    }

    public void setLeftBottomOvalTips(Rect roundRect, String text) {
        clearArea();
        leftBottomOval = new DrawItem(roundRect, text);
        postInvalidate();
    }

    public void setRightBottomOvalTips(Rect roundRect, String text) {
        clearArea();
        rightBottomOval = new DrawItem(roundRect, text);
        postInvalidate();
    }

    /**
     * Looks only at the decor view's direct children, so a GuideShadowView nested deeper does not
     * stop another overlay from being added.
     */
    public static void attachToActivity(@NonNull Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof GuideShadowView) {
                return;
            }
        }

        // The decor view is passed so the layout's root gets matching layout params, while
        // attachToRoot false leaves adding it to addView.
        viewGroup.addView(activity.getLayoutInflater().inflate(R.layout.layout_view_guide_shadow,
                viewGroup, false));
    }
}
