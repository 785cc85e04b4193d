/*
 * A row-style personal-center entry. Each constructor inflates the row layout into this
 * RelativeLayout, sets a clickable white background and binds the four child views. After that,
 * initView fills the icon and title, and showUnreadPoint swaps the arrow for a red dot.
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
 * 样式:
 *   -------------
 * 1. [ icon * ]
 *
 * 2.-------------
 *  [icon,标题, >]
 *    see
 *@ bind behavior {@link PersonalCenterItemLinear_ViewBinder}
 */
public class PersonalCenterItemLinear extends RelativeLayout implements IPersonalCenterItem{
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.iv_red_point)
    ImageView mIvRedPoint;

    public PersonalCenterItemLinear(Context context) {
        super(context);
        init(context);
    }

    public PersonalCenterItemLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);
    }

    public PersonalCenterItemLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become children of this view;
        // ButterKnife.bind must come after this or the ids cannot be found.
        LayoutInflater.from(context).inflate(R.layout.personcenter_item_lnear, this, true);
        setBackgroundResource(R.drawable.common_white_click_background);
        ButterKnife.bind(this);
    }

    public void initView(int iconResId, int titleResId){
        mIvIcon.setImageResource(iconResId);
        mTvTitle.setText(titleResId);
    }

    public void showUnreadPoint(boolean hasUnread){
        // The dot and the arrow are never visible together, and INVISIBLE keeps each view's space
        // so the row does not shift when they swap.
        mIvRedPoint.setVisibility(hasUnread? VISIBLE: INVISIBLE);
        mIvRight.setVisibility(hasUnread? INVISIBLE:VISIBLE);
    }

}
