/*
 * A compact personal-center tile with an icon, a caption and an unread dot. Construction inflates
 * the layout and binds the fields. After that, initView sets the icon and caption and
 * showUnreadPoint toggles the dot.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;

public class PersonalCenterItemSquare extends RelativeLayout implements IPersonalCenterItem {
    /**
     * Package-private so the binding class in this package can assign them.
     */
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.iv_red_point)
    ImageView mIvRedPoint;
    @BindView(R.id.tv_text)
    TextView mTvText;

    public PersonalCenterItemSquare(Context context) {
        super(context);
        init(context);
    }

    public PersonalCenterItemSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalCenterItemSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.personcenter_item_square, this, true);
        setBackgroundResource(R.drawable.common_white_click_background);
        // Must run after inflation so every bound id can be found among the children.
        ButterKnife.bind(this);
    }

    @Override
    public void initView(int iconId, int titleId) {
        mIvIcon.setImageResource(iconId);
        mTvText.setText(titleId);
    }

    @Override
    public void initView(int iconId, int titleId, int hintId) {
        // do nothing
    }

    @Override
    public void showUnreadPoint(boolean unread) {
        // Only the dot changes; this tile has no arrow to swap with it.
        mIvRedPoint.setVisibility(unread ? VISIBLE : INVISIBLE);
    }

    /**
     * Replaces only the left padding, in pixels, keeping the other three sides as they are.
     */
    public void setPaddingLeft(int pixels) {
        setPadding(pixels, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int pixels) {
        setPadding(getPaddingLeft(), getPaddingTop(), pixels, getPaddingBottom());
    }

}
