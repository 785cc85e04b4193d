/*
 * A button built on a FrameLayout that stacks a centered TextView over a centered, indeterminate
 * circular progress spinner. Construction reads the ProgressButton styled attributes once, builds
 * the text view first, then sizes and colors the spinner from that text view. setProgressVisible
 * swaps the two children and disables the button while the spinner shows, and setEnabled keeps the
 * text view's enabled state matched to the frame.
 */
package com.netease.urs.android.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.urs.android.support.widget.spb.CircularProgressBar;
import com.netease.urs.android.support.widget.spb.CircularProgressDrawable;

/**
 * URS 统一按钮，显示文本，有一个与文本重心重合的进度条，默认该进度条隐藏。重心进度条表示其下方的文本在执行后续任务
 *
 */
public class ProgressButton extends FrameLayout {
    private CircularProgressBar mProgress;
    private TextView            mTextView;

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = null;
        if (attrs != null)
            a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyleAttr, 0);

        // Order matters: initProgressView reads mTextView's size and color, so the text view must
        // exist first.
        initTextView(context, a);
        initProgressView(context, a);

        // The enabled flag is read straight from the android namespace of the raw attributes,
        // defaulting to true. It goes through the overridden setEnabled so the text view matches.
        setEnabled(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                "enabled", true));
        // Recycled only after both init steps, since each one reads from the same TypedArray.
        if (a != null)
            a.recycle();
    }

    private void initTextView(Context context, TypedArray a) {
        LayoutParams lp;
        mTextView = new TextView(context);
        if (a != null) {
            // -1 marks an unset size; the check below then leaves the TextView's default size in
            // place.
            float textSize = a.getDimension(R.styleable.ProgressButton_pb_textSize, -1);

            // A color state list is tried first so per-state colors apply. Otherwise a single
            // color is used, defaulting to the paint's current color.
            ColorStateList textColor = a.getColorStateList(R.styleable.ProgressButton_pb_textColor);
            if (textColor != null)
                mTextView.setTextColor(textColor);
            else {
                int color = a.getColor(R.styleable.ProgressButton_pb_textColor, mTextView.getPaint().getColor());
                mTextView.setTextColor(color);
            }
            CharSequence text = a.getString(R.styleable.ProgressButton_pb_text);
            mTextView.setText(text);

            if (textSize >= 0)
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mTextView, lp);
    }

    private void initProgressView(Context context, TypedArray a) {
        // When there are no attributes, the spinner is a square whose side equals the text size in
        // pixels.
        int progressSize = (int) mTextView.getTextSize();
        LayoutParams lp;
        //设置进度条属性
        if (a != null) {
            // 0 means unset, and the side then becomes the text size plus 10 px; for example, 42
            // px text gives a 52 px spinner.
            progressSize = a.getDimensionPixelSize(R.styleable.ProgressButton_pb_progressSize, 0);
            if (progressSize == 0)
                progressSize = (int) mTextView.getPaint().getTextSize() + 10;

            // Without its own attribute, the spinner takes the text's default color, and its
            // stroke width is the paint's stroke width plus 1.
            int progressColor = a.getColor(R.styleable.ProgressButton_pb_progressColor,
                    mTextView.getTextColors().getDefaultColor());
            float progressWidth = a.getDimension(R.styleable.ProgressButton_pb_borderWidth,
                    mTextView.getPaint().getStrokeWidth() + 1);

            //进度条使用CircularProgressBar的默认配置
            Resources res = getResources();
            // Speeds are stored as string resources and parsed here; a value that is not numeric
            // throws NumberFormatException.
            float sweepSpeed = Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed));
            float rotationSpeed = Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed));
            int minSweepAngle = res.getInteger(R.integer.cpb_default_min_sweep_angle);
            int maxSweepAngle = res.getInteger(R.integer.cpb_default_max_sweep_angle);

            CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
                    .sweepSpeed(sweepSpeed)
                    .rotationSpeed(rotationSpeed)
                    .strokeWidth(progressWidth)
                    .minSweepAngle(minSweepAngle)
                    .maxSweepAngle(maxSweepAngle)
                    .color(progressColor);
            mProgress = new CircularProgressBar(context, builder.build());
        } else
            mProgress = new CircularProgressBar(context);
        mProgress.setIndeterminate(true);
        // INVISIBLE rather than GONE keeps the spinner in layout, so a wrap_content frame keeps
        // its size when the spinner appears.
        mProgress.setVisibility(View.INVISIBLE);
        lp = new LayoutParams(progressSize, progressSize, Gravity.CENTER);
        addView(mProgress, lp);
    }

    /**
     * 设置进度圈可见性
     */
    public void setProgressVisible(boolean visible) {
        // Disables the button while the spinner shows and re-enables it once the spinner is
        // hidden, replacing any enabled state set earlier.
        setEnabled(!visible);
        mProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mTextView.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextView.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
