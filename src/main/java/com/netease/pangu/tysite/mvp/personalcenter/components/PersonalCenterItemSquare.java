/*
 * A tile-style personal-center entry showing an icon over a text label, with a red unread dot.
 * Constructors inflate the tile layout into this RelativeLayout, set a clickable white background
 * and bind the three child views; initView and showUnreadPoint then update them. Two setters
 * change one side of the padding and keep the other three.
 */
package com.netease.pangu.tysite.mvp.personalcenter.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;

/**
 * [ icon ]
 * [ text ]
 * see
 *@ bind behavior {@link PersonalCenterItemSquare_ViewBinder}
 */
public class PersonalCenterItemSquare extends RelativeLayout implements IPersonalCenterItem{
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_text)
    TextView mTvText;
    @BindView(R.id.iv_red_point)
    ImageView mIvRedPoint;

    public PersonalCenterItemSquare(Context context) {
        super(context);
        init(context);
    }

    public PersonalCenterItemSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);
    }

    public PersonalCenterItemSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.personcenter_item_square, this, true);
        setBackgroundResource(R.drawable.common_white_click_background);
        ButterKnife.bind(this);
    }

    public void initView(int iconResId, int titleResId){
        mIvIcon.setImageResource(iconResId);
        mTvText.setText(titleResId);
    }

    public void showUnreadPoint(boolean hasUnread){
        // There is no arrow to swap here, so only the dot toggles, and INVISIBLE keeps its space.
        mIvRedPoint.setVisibility(hasUnread? VISIBLE: INVISIBLE);
    }

    public void setPaddingLeft(int paddingLeft) {
        // Rereads the other three sides so that only the left changes: padding (4,8,4,8) with
        // setPaddingLeft(12) becomes (12,8,4,8).
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        // Works like setPaddingLeft but for the right side: padding (4,8,4,8) with
        // setPaddingRight(12) becomes (4,8,12,8).
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }
}
