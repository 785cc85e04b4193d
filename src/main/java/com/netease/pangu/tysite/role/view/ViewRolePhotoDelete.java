/*
 * A full-size overlay that asks how to delete a role photo. On show, a backdrop image fades in to
 * 35% opacity while a content panel slides up by its own height; hide plays the reverse. Both
 * constructors call init, which inflates the layout into this RelativeLayout, so the tip setters
 * work right after construction. Taps on the two delete buttons go to an OnFunctionClickListener,
 * and cancel only plays the hide animation. The panel does not hide itself after a delete tap, so
 * the listener decides what happens next.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;

public class ViewRolePhotoDelete extends RelativeLayout
{

    /**
     * Backdrop behind the panel; only its alpha is animated, between 0 and 0.35.
     */
    private ImageView mIvBack;
    /**
     * Panel that slides; its current height sets the slide distance in both show and hide.
     */
    private ViewGroup mVgContent;

    private TextView tvDeleteTipsContent;
    private TextView mTvDeleteWithTips;//不再提示按钮
    private TextView mTvDeleteNoTips;//仅删除按钮
    private TextView mTvCancel;//取消按钮

    /**
     * Delete taps call this directly, so setOnPhotoDeleteClickListener has to run before the panel
     * is shown.
     */
    private OnFunctionClickListener mListener;

    private Context mCtx;

    public ViewRolePhotoDelete(Context context)
    {
        super(context);
        mCtx = context;
        init();
    }

    public ViewRolePhotoDelete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mCtx = context;
        init();

    }

    public void setTipContent(String content)
    {
        tvDeleteTipsContent.setText(content);
    }

    public void setTipContent(Spannable content)
    {
        tvDeleteTipsContent.setText(content);
    }

    public void setOnPhotoDeleteClickListener(OnFunctionClickListener listener)
    {
        this.mListener = listener;
    }

    private void init()
    {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(mCtx).inflate(R.layout.view_role_photo_delete, this, true);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mVgContent = (ViewGroup) findViewById(R.id.vg_content);

        tvDeleteTipsContent = (TextView) findViewById(R.id.tv_delete_tip);
        mTvDeleteWithTips = (TextView) findViewById(R.id.tv_delete_with_tips);
        mTvDeleteNoTips = (TextView) findViewById(R.id.tv_delete_no_tips);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);

        mTvDeleteWithTips.setOnClickListener(mOnClickListener);
        mTvDeleteNoTips.setOnClickListener(mOnClickListener);
        mTvCancel.setOnClickListener(mOnClickListener);

    }

    View.OnClickListener mOnClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // IDs not listed here are ignored; init attaches this listener only to the three
            // buttons.
            switch (v.getId())
            {
                case R.id.tv_delete_with_tips:
                    mListener.onDeleteWithTipsClick();
                    break;
                case R.id.tv_delete_no_tips:
                    mListener.onDeleteWithNoTipsClick();
                    break;
                case R.id.tv_cancel:
                    hide();
                    break;
            }
        }
    };

    public void show()
    {

        this.setVisibility(View.VISIBLE);
        // Starts one panel height below its place and ends in it; if the panel has not been laid
        // out yet, getHeight is 0 and the panel appears without sliding.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mVgContent.getHeight(), 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        // setFillAfter keeps the backdrop at 0.35 after the 300 ms run instead of letting it snap
        // back to full opacity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, .35f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        mVgContent.startAnimation(translateAnimation);
        mIvBack.startAnimation(alphaAnimation);
    }

    public void hide()
    {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mVgContent.getHeight());
        translateAnimation.setDuration(300);
        // There is no fill here, so the panel returns to its laid-out place when the animation
        // ends; onAnimationEnd sets the whole view INVISIBLE at that moment, so the jump is not
        // seen.
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(.35f, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        mVgContent.startAnimation(translateAnimation);
        mIvBack.startAnimation(alphaAnimation);
    }

    public interface OnFunctionClickListener
    {
        public void onDeleteWithTipsClick();

        public void onDeleteWithNoTipsClick();
    }

}
