/*
 * A slide-up panel with two switches: message reminders, and night reminders, which depend on the
 * first. show stores the caller's OnRemindListener, sets both switches through initSetting, slides
 * the content area up and fades the backdrop in. hide reverses this and makes the panel invisible
 * when the slide ends. Each switch tap is reported to the listener together with
 * updateStatusListener, so the caller can push the states it accepts back into initSetting. While
 * reminders are off, the night switch is unchecked and not clickable, and its hint is grey.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.netease.pangu.tysite.R;

/**
 * 提醒设置界面
 */
public class ViewRemindSetting extends FrameLayout implements View.OnClickListener {

    private View mViewShowArea;
    private View mViewHideArea;
    private Switch swRemindOn;
    private Switch swRemindOnNight;
    private TextView tvRemindNightHint;
    private OnRemindListener mOnRemindListener;

    public interface OnUpdateStatusListener {
        void update(boolean remindChecked, boolean remindNightChecked);
    }

    /**
     * Given to the caller with each switch event; calling update re-applies the switch states, for
     * example to undo a toggle the caller rejected.
     */
    private OnUpdateStatusListener updateStatusListener = new OnUpdateStatusListener() {
        @Override
        public void update(boolean remindChecked, boolean remindNightChecked) {
            initSetting(remindChecked, remindNightChecked);
        }
    };

    public ViewRemindSetting(Context context) {
        this(context, null);
    }

    public ViewRemindSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化开关状态
     * @param remindChecked 提醒是否打开
     * @param remindNightChecked 夜间提醒是否打开
     */
    private void initSetting(boolean remindChecked, boolean remindNightChecked) {
        // Turning reminders off also clears the night switch and makes it not clickable. When
        // reminders are on, the night switch takes the given value and can be tapped again.
        if (!remindChecked) {
            swRemindOnNight.setChecked(false);
            swRemindOn.setChecked(false);
            tvRemindNightHint.setTextColor(getResources().getColor(R.color.color_gray));
            swRemindOnNight.setClickable(false);
        } else {
            swRemindOn.setChecked(true);
            tvRemindNightHint.setTextColor(getResources().getColor(R.color.common_almost_black_color));
            swRemindOnNight.setChecked(remindNightChecked);
            swRemindOnNight.setClickable(true);
        }
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);// 设置全透明背景
        // The layout is attached to this FrameLayout, so the show and hide areas are found inside
        // it.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_remind_setting, this, true);

        mViewShowArea = rootView.findViewById(R.id.ll_show_area);
        mViewHideArea = rootView.findViewById(R.id.hide_area);
        tvRemindNightHint = (TextView)rootView.findViewById(R.id.tv_remind_night_hint);
        mViewHideArea.setOnClickListener(this);
        mViewShowArea.setOnClickListener(this);// 不响应点击

        swRemindOn = (Switch) rootView.findViewById(R.id.sw_remind_on);
        swRemindOnNight = (Switch) rootView.findViewById(R.id.sw_remind_on_night);

        swRemindOn.setOnClickListener(this);
        swRemindOnNight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_area:
                // A tap on the backdrop closes the panel only while it is open, so a tap during or
                // after the hide slide does not start a second one.
                if (isShowing()) {
                    hide();
                }
                break;

            case R.id.sw_remind_on:
                // The Switch has already toggled before onClick runs, so isChecked here is the new
                // state the user just chose.
                if (!swRemindOn.isChecked()) {// 非选中状态时，关闭夜间消息，并设置未可点击状态
                    changeHintColor(false);
                    swRemindOnNight.setChecked(false);
                    swRemindOnNight.setClickable(false);

                } else {// 选中状态时，设置夜间消息可点击
                    changeHintColor(true);
                    swRemindOnNight.setClickable(true);
                }
                if (mOnRemindListener != null) {
                    // Reported after the night switch has been adjusted, so the caller sees the
                    // updated state and can still correct it with the passed updateStatusListener.
                    mOnRemindListener.onClickRemind(swRemindOn.isChecked(), updateStatusListener);
                }
                break;

            case R.id.sw_remind_on_night:
                // Night changes are reported only while reminders are on; with reminders off the
                // night switch is made not clickable in any case.
                if (swRemindOn.isChecked()) {
                    if (swRemindOnNight.isChecked() && !swRemindOn.isChecked()) {
                        swRemindOn.setChecked(true);// 夜间开关打开时，同时打开提醒开关
                        if(mOnRemindListener != null) {
                            mOnRemindListener.onClickOnRemindNight(swRemindOnNight.isChecked(), true, updateStatusListener);
                        }
                    }

                    if (mOnRemindListener != null) {
                        mOnRemindListener.onClickOnRemindNight(swRemindOnNight.isChecked(), false, updateStatusListener);
                    }
                }
                break;
        }
    }


    /**
     * 显示当前提醒选择界面
     * @param remindOn 提醒是否打开
     * @param remindNightOn 夜间提醒是否打开
     * @param listener 选择监听器
     */
    public void show(boolean remindOn, boolean remindNightOn, @NonNull OnRemindListener listener) {
        mOnRemindListener = listener;
        initSetting(remindOn, remindNightOn);
        this.setVisibility(View.VISIBLE);
        // Starting at the panel's own height puts the content area below its resting place, so it
        // slides up into view; setFillAfter keeps it there after the 300 ms run.
        TranslateAnimation animationS = new TranslateAnimation(0,0, getHeight(),0);
        animationS.setDuration(300);
        animationS.setFillAfter(true);
        // The backdrop fades from clear to 35% alpha and stays at that level because fillAfter is
        // true.
        AlphaAnimation animationH = new AlphaAnimation(0,0.35f);
        animationH.setDuration(300);
        animationH.setFillAfter(true);

        mViewHideArea.startAnimation(animationH);
        mViewShowArea.startAnimation(animationS);
        mIsShowing = true;
    }

    public void hide() {
        // The slide-down animation does not keep its end position, so the whole view is set
        // INVISIBLE in onAnimationEnd, since the content area would otherwise jump back into
        // place.
        TranslateAnimation animationS = new TranslateAnimation(0,0, 0,getHeight());
        animationS.setDuration(300);
        animationS.setFillAfter(false);
        animationS.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewRemindSetting.this.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AlphaAnimation animationH = new AlphaAnimation(0.35f,0);
        animationH.setDuration(300);
        animationH.setFillAfter(true);

        mViewHideArea.startAnimation(animationH);
        mViewShowArea.startAnimation(animationS);
        // Set at once, not at the end of the animation, so isShowing is already false while the
        // panel is still sliding out.
        mIsShowing = false;
    }

    private boolean mIsShowing;
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * 改变 "夜间免打扰" 文字颜色
     * @param isOn 开或关的状态
     */
    private void changeHintColor(boolean isOn) {
        if (isOn) {
            tvRemindNightHint.setTextColor(getResources().getColor(R.color.common_almost_black_color));
        } else {
            tvRemindNightHint.setTextColor(getResources().getColor(R.color.color_gray));
        }
    }

    /**
     * Both callbacks receive the states after the toggle, plus the OnUpdateStatusListener that the
     * caller uses to set the final switch states.
     */
    public interface OnRemindListener {
        /**
         * 当 "开启消息提醒" 开关被点击时的监听器
         * @param remindChecked 开关的状态
         * @param listener 状态监听器
         */
        void onClickRemind(boolean remindChecked, @NonNull OnUpdateStatusListener listener);

        /**
         * 当 "夜间消息提醒" 开关被点击时的监听器
         * @param remindNightChecked 夜间开关的状态
         * @param onRemindChecked 是否同时点亮了提醒开关
         * @param listener 状态监听器
         */
        void onClickOnRemindNight(boolean remindNightChecked, boolean onRemindChecked, @NonNull OnUpdateStatusListener listener);
    }
}
