/*
 * A labelled form row for address-style fields: a tips label with an optional colored asterisk, an
 * optional second tips line, and an auto-completing text box. The constructors inflate the layout
 * and cache the child views. The owner then calls initAddressItem to choose between a typed field
 * and a selectable row. A selectable row disables the text box, shows the more icon and intercepts
 * every touch, so taps go to this layout instead of the field.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.adapter.AutoCompleteTextViewAdapter;
import com.netease.pangu.tysite.utils.StringUtil;

public class AddressInfoItem extends RelativeLayout {
    private TextView mTvTips;
    private TextView mTvSecondTips;
    private AutoCompleteTextView mContent;
    private ImageView mIvSettingMore;
    private Context mCtx;
    /**
     * Set by initAddressItem; decides whether onInterceptTouchEvent takes all touches.
     */
    private boolean mIsSelectable;

    public AddressInfoItem(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public AddressInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    public void setAutoCompleteAdapter(AutoCompleteTextViewAdapter adapter) {
        mContent.setAdapter(adapter);
    }

    public void showDropDown() {
        mContent.showDropDown();
    }

    void init() {
        // attachToRoot is true, so v is this layout and the lookups below search the children just
        // added to it.
        View v = LayoutInflater.from(mCtx).inflate(R.layout.view_address_item, this, true);
        mTvTips = (TextView) v.findViewById(R.id.tv_tips);
        mTvSecondTips = (TextView) v.findViewById(R.id.tv_second_tips);
        mContent = (AutoCompleteTextView) v.findViewById(R.id.et_content);
        mIvSettingMore = (ImageView) v.findViewById(R.id.iv_setting_more);
        setBackgroundResource(R.drawable.common_white_click_background);
    }

    /**
     * tips must not be null, since indexOf is called on it first. Only the first '*' is colored:
     * for "Name*", pos is 4 and the span covers 4 to 5.
     */
    public void initAddressItem(String tips, String hint, boolean isSelectable, boolean isNumeric, boolean isSingleLine) {
        int pos = tips.indexOf("*");
        if (pos < 0) {
            mTvTips.setText(tips);
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(tips);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.offlinevideo_stop_color)),
                    pos, pos + "*".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvTips.setText(spannable);
        }
        mContent.setHint(hint);
        mContent.setSingleLine(isSingleLine);
        // The flag drives touch interception; setContentEditable can later change the enabled
        // state below without changing it.
        mIsSelectable = isSelectable;
        if (isSelectable) {
            mContent.setEnabled(false);
            mIvSettingMore.setVisibility(VISIBLE);
        } else {
            mContent.setEnabled(true);
            mIvSettingMore.setVisibility(INVISIBLE);
        }

        // With blank label text, as StringUtil judges it, the field's left margin is zeroed so it
        // starts at the row's edge.
        if (StringUtil.isBlank(tips)) {
            LayoutParams params = (LayoutParams) mContent.getLayoutParams();
            params.leftMargin = 0;
            mContent.setLayoutParams(params);
        }

        // Only true changes the input type; false leaves whatever type the field already has.
        if (isNumeric) {
            mContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setSecondTips(String secondTips) {
        mTvSecondTips.setVisibility(VISIBLE);
        mTvSecondTips.setText(secondTips);
    }

    public void setContentEditable(boolean editable) {
        mContent.setEnabled(editable);
    }

    public void setContextTextColor(int color) {
        mContent.setTextColor(color);
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the field.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mContent.addTextChangedListener(textWatcher);
    }

    /**
     * Surrounding whitespace is dropped, so "  12 " comes back as "12".
     */
    public String getText() {
        return mContent.getText().toString().trim();
    }

    public void setText(String text) {
        mContent.setText(text);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsSelectable) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
