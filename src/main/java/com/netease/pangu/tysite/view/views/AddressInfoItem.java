/*
 * A labeled text-entry row: it inflates a layout holding a tip label, an auto-complete text field
 * and a trailing icon, and setItem then sets the label, hint, line mode, locked state and numeric
 * input in one call. While the row is locked, the field is disabled, the icon is shown and the row
 * intercepts every touch, so the field never receives input. Text goes in through setText and
 * comes back trimmed through getText.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.view.adapter.EmailSuggestAdapter;

public class AddressInfoItem extends RelativeLayout {
    private TextView tipView;

    private AutoCompleteTextView contentEdit;
    private ImageView moreIcon;

    /**
     * Set only by setItem and read on every touch by onInterceptTouchEvent.
     */
    private boolean locked;

    private Context context;


    public AddressInfoItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AddressInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setAutoCompleteAdapter(EmailSuggestAdapter adapter){
        contentEdit.setAdapter(adapter);
    }

    public void showDropDown(){
        contentEdit.showDropDown();
    }

    void initViews(){
        // With attachToRoot true the returned view is this row, so the lookups below search its
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_address_item,this,true);
        tipView = (TextView) view.findViewById(R.id.tv_tips);
        contentEdit = (AutoCompleteTextView) view.findViewById(R.id.et_content);
        moreIcon = (ImageView) view.findViewById(R.id.iv_setting_more);
        setBackgroundResource(R.drawable.setting_item_selected);
    }

    public void setItem(String tips, String hint,boolean isLocked, boolean isPhone, boolean singleLine){
        tipView.setText(tips);
        contentEdit.setHint(hint);
        contentEdit.setSingleLine(singleLine);

        locked = isLocked;
        if (locked){
            contentEdit.setEnabled(false);
            moreIcon.setVisibility(View.VISIBLE);
        }
        else {
            contentEdit.setEnabled(true);
            moreIcon.setVisibility(View.GONE);
        }
        // A false isPhone leaves the previous input type as it was; it does not restore text
        // input.
        if(isPhone){
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setTextWatcher(TextWatcher watcher){
        contentEdit.addTextChangedListener(watcher);
    }

    public String getText(){
        // Leading and trailing spaces are dropped, so "  abc " comes back as "abc".
        return contentEdit.getText().toString().trim();
    }

    public void setText(String address){
        contentEdit.setText(address);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends the whole gesture to this row's own touch handling, so the disabled
        // field never gets focus.
        if (locked)
            return true;
        return super.onInterceptTouchEvent(event);
    }
}
