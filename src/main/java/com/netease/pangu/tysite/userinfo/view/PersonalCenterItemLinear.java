/*
 * A full-width personal-center row showing an icon, a title, an optional right-hand hint and
 * either an arrow or an unread dot. Each constructor inflates the layout into this view and then
 * binds the annotated fields, so initView and showUnreadPoint work right after construction.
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

public class PersonalCenterItemLinear extends RelativeLayout implements IPersonalCenterItem {
    /**
     * These fields are package-private because the binding class in this package assigns them
     * directly.
     */
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.iv_red_point)
    ImageView mIvRedPoint;
    @BindView(R.id.tv_right_hint)
    TextView tvHint;

    public PersonalCenterItemLinear(Context context) {
        super(context);
        init(context);
    }

    public PersonalCenterItemLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalCenterItemLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.personcenter_item_lnear, this, true);
        setBackgroundResource(R.drawable.common_white_click_background);
        // Binding must follow inflation: each id is looked up among the children just added, and
        // the lookup throws if one is missing.
        ButterKnife.bind(this);
    }

    @Override
    public void initView(int iconId, int titleId) {
        mIvIcon.setImageResource(iconId);
        mTvTitle.setText(titleId);
    }

    @Override
    public void initView(int iconId, int titleId, int hintId) {
        mIvIcon.setImageResource(iconId);
        mTvTitle.setText(titleId);
        tvHint.setText(hintId);
    }

    @Override
    public void showUnreadPoint(boolean unread) {
        // The dot and the arrow swap places; INVISIBLE rather than GONE keeps the row's layout
        // from shifting.
        mIvRedPoint.setVisibility(unread ? VISIBLE : INVISIBLE);
        mIvRight.setVisibility(unread ? INVISIBLE : VISIBLE);
    }
}
