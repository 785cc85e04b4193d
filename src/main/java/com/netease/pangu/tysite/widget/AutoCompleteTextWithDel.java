/*
 * Autocomplete text field that shows a clear icon in the right compound drawable slot only while
 * it has focus and text. Text edits and focus changes both call refreshDelIcon to keep that slot
 * in step. onTouchEvent clears the text when a finger lifts over the icon.
 */
package com.netease.pangu.tysite.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class AutoCompleteTextWithDel extends AutoCompleteTextView {
    private Drawable mDelDrawable;

    public AutoCompleteTextWithDel(Context context) {
        super(context);
        init();
    }

    public AutoCompleteTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoCompleteTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDelDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here; e.g. 14 px
        // text gives a 16 px square, since 16.8 is truncated.
        int size = (int) (getTextSize() * 1.2f);
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshDelIcon();
            }
        });
        // Sets the icon state for any text present at construction.
        refreshDelIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        refreshDelIcon();
    }

    private void refreshDelIcon() {
        boolean show = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot is replaced; the left, top and bottom drawables pass through
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? mDelDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The identity check means taps count only while the icon is showing. Example: width 300,
        // right padding 10 and icon 16 give a hit band from x 274 to 300 at any height. Clearing
        // the text then hides the icon through the text watcher.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelDrawable) {
            int left = getWidth() - getPaddingRight() - mDelDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= getWidth()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
