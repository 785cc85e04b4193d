/*
 * A share panel shown as an overlay. show makes it visible, slides the share area up from below
 * and fades a backdrop image to 35% opacity over 300 ms; hide runs the reverse and makes the view
 * invisible once the slide ends. Each share button reports a fixed integer code to the
 * OnShareClickListener and then closes the panel, while cancel and the backdrop only close it. The
 * shown flag records the requested state, so isSharing changes as soon as show or hide is called,
 * not when the animation ends.
 */
package com.netease.pangu.tysite.view.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pangu.tysite.R;

public class ViewShare extends FrameLayout implements View.OnClickListener {
    public static interface OnShareClickListener {
        public void onShareItemClick(int type);
    }

    private LinearLayout shareArea;
    private ImageView backIcon;

    private OnShareClickListener listener;
    /**
     * Flipped at the start of show and hide, before their animations finish.
     */
    private boolean shown;
    private Context context;

    public ViewShare(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ViewShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Starts one panel-height below its place and ends at its laid-out position. getHeight is
        // read at call time, so before the first layout it is 0 and the panel appears without
        // sliding.
        TranslateAnimation shareAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, shareArea.getHeight(), Animation.ABSOLUTE, 0);
        shareAnim.setDuration(300);
        // Keeps the end transform after the animation so the panel stays in place.
        shareAnim.setFillAfter(true);

        AlphaAnimation alphaAnim = new AlphaAnimation(0, 0.35f);
        alphaAnim.setDuration(300);
        // Holds the backdrop at 0.35 alpha after the fade; without it the image would return to
        // full opacity.
        alphaAnim.setFillAfter(true);

        shareArea.startAnimation(shareAnim);
        backIcon.startAnimation(alphaAnim);

        shown = true;
    }

    public void hide() {
        TranslateAnimation shareAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, shareArea.getHeight());
        shareAnim.setDuration(300);
        // The end offset is not held, because onAnimationEnd hides the whole view instead.
        shareAnim.setFillAfter(false);
        shareAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Deferred to the end of the animation so the slide-out stays visible while it
                // runs.
                setVisibility(INVISIBLE);
            }
        });

        AlphaAnimation alphaAnim = new AlphaAnimation(0.35f, 0);
        alphaAnim.setDuration(300);
        alphaAnim.setFillAfter(true);

        shareArea.startAnimation(shareAnim);
        backIcon.startAnimation(alphaAnim);

        shown = false;
    }

    /**
     * Skips the animations; used after the first four share buttons so the panel disappears at
     * once.
     */
    private void hideImmediately() {
        setVisibility(INVISIBLE);
        shown = false;
    }

    public boolean isSharing() {
        return shown;
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_share, this, true);
        LinearLayout weiboBtn = (LinearLayout) view.findViewById(R.id.ll_weibo);
        LinearLayout weixinBtn = (LinearLayout) view.findViewById(R.id.ll_weixin);
        LinearLayout weixinCircleBtn = (LinearLayout) view.findViewById(R.id.ll_weixin_circle);
        LinearLayout browserBtn = (LinearLayout) view.findViewById(R.id.ll_browser);
        LinearLayout copyBtn = (LinearLayout) view.findViewById(R.id.ll_copy_link);
        LinearLayout cancelBtn = (LinearLayout) view.findViewById(R.id.ll_cancel);
        backIcon = (ImageView) view.findViewById(R.id.iv_share_back);
        shareArea = (LinearLayout) view.findViewById(R.id.ll_share_area);

        weiboBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        weixinCircleBtn.setOnClickListener(this);
        browserBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // The backdrop closes the panel even when no listener is set, unlike the buttons handled
        // in onClick.
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a listener every button, cancel included, does nothing.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.ll_weibo:
                    // Codes 1 to 5 go to the listener in button order, and the listener is called
                    // before the panel hides.
                    listener.onShareItemClick(1);
                    hideImmediately();
                    break;
                case R.id.ll_weixin:
                    listener.onShareItemClick(2);
                    hideImmediately();
                    break;
                case R.id.ll_weixin_circle:
                    listener.onShareItemClick(3);
                    hideImmediately();
                    break;
                case R.id.ll_browser:
                    listener.onShareItemClick(4);
                    hideImmediately();
                    break;
                case R.id.ll_copy_link:
                    listener.onShareItemClick(5);
                    // Only the copy-link button closes with the animated hide after reporting.
                    hide();
                    break;
                case R.id.ll_cancel:
                    // Cancel closes the panel without notifying the listener.
                    hide();
                    break;
            }
        }
    }

}
