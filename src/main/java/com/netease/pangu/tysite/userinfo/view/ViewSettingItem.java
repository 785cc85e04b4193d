/*
 * A reusable settings row that inflates its own layout and switches between three looks: a label
 * with tip text and either a toggle switch or an arrow, a label with an arrow and a remotely
 * loaded icon, or a plain label with an arrow. Callers construct it, call one initView variant,
 * then adjust colors, tips or the switch state.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.manager.GlideImageLoader;

/**
 * 设置项
 */
public class ViewSettingItem extends RelativeLayout {

    private Context mCtx;
    private ImageView mIvGuide;
    private TextView mTvName;
    private TextView mTvTips;
    private Switch mSwitch;
    private ImageView mIvTips;
    /**
     * Kept so setSwitchChecked can re-attach the same listener after changing the switch without
     * notifying it.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public ViewSettingItem(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    /**
     * The layout is attached to this view itself, so the child lookups below succeed and any
     * initView call after construction finds its views ready.
     */
    private void init() {
        setBackgroundResource(R.drawable.common_white_click_background);
        LayoutInflater.from(mCtx).inflate(R.layout.view_setting_item,this, true);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvGuide = (ImageView) findViewById(R.id.iv_guide);
        mSwitch = (Switch) findViewById(R.id.sw_switch);
        mIvTips = (ImageView) findViewById(R.id.iv_tips);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
    }

    /**
     * isStrictMode为true时显示开关；为false时显示箭头
     */
    public void initView(String name, String tips, boolean isStrictMode, CompoundButton.OnCheckedChangeListener listener) {
        mIvTips.setVisibility(GONE);
        mTvName.setText(name);
        mTvTips.setText(tips);

        if(isStrictMode) {
            mSwitch.setVisibility(VISIBLE);
            mIvGuide.setVisibility(GONE);
        } else {
            mSwitch.setVisibility(GONE);
            mIvGuide.setVisibility(VISIBLE);
        }
        // The listener is attached even when the switch is hidden, so it only fires once the
        // switch is shown and toggled.
        mSwitch.setOnCheckedChangeListener(listener);
        mCheckedChangeListener = listener;
    }

    /**
     * 显示小图标
     */
    public void initView(String name, String iconUrl, int defaultImageResource) {
        mTvName.setText(name);
        mTvTips.setVisibility(GONE);
        mSwitch.setVisibility(GONE);
        mIvGuide.setVisibility(VISIBLE);
        mIvTips.setVisibility(VISIBLE);

        // The icon loads through the app's Glide loader, with defaultImageResource used for the
        // placeholder image.
        GlideImageLoader.getInstance().display(getContext(), iconUrl, mIvTips, defaultImageResource, true);
    }

    public void initView(String name) {
        mTvName.setText(name);
        mTvTips.setVisibility(GONE);
        mSwitch.setVisibility(GONE);
        mIvGuide.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space, so plain rows keep the same layout as
        // icon rows.
        mIvTips.setVisibility(INVISIBLE);
    }

    public ImageView getIvTips() {
        return mIvTips;
    }

    public void setTipsTextColorAndSize(int color, int size) {
        mTvTips.setTextColor(color);
        // The size is taken in raw pixels, not scaled sp.
        mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNameColor(int color) {
        mTvName.setTextColor(color);
    }

    public void setSwitchChecked(boolean isChecked) {
        // Removing the listener first makes this a silent update: setting true on an unchecked
        // switch does not call the listener.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(isChecked);
        mSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    public boolean getSwitchChecked() {
        return mSwitch.isChecked();
    }

    public void setTips(String tips) {
        mTvTips.setText(tips);
    }
}
