/*
 * A vertical, centred empty-state panel is built from a layout holding an info line and an
 * underlined action text. A caller passes three strings to initView and then switches between a
 * function state and a login state. The flag set by that switch decides which listener callback a
 * tap on the action text fires. initView should run before showLoginState or showFunctionState,
 * because until then the stored texts are still null.
 */
package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.UIUtil;

public class ViewNothing extends LinearLayout {

    private Context mCtx;
    private TextView mTvInfo1;
    private TextView mTvFunction;
    /**
     * Starts false, so taps report onFunctionClick until showLoginState is called.
     */
    private boolean mIsLoginState;
    private String mFunctionTips;
    private String mLoginTips;

    public ViewNothing(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ViewNothing(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // The same dimension is used for left and right padding, and vertical padding is zero.
        setPadding(getResources().getDimensionPixelSize(R.dimen.nothing_padding_left), 0,
                getResources().getDimensionPixelSize(R.dimen.nothing_padding_left), 0);

        setGravity(Gravity.CENTER);

        // Attaching to this view makes the layout's children its own, which the findViewById calls
        // below rely on.
        LayoutInflater.from(mCtx).inflate(R.layout.view_nothing, this, true);

        mTvInfo1 = (TextView) findViewById(R.id.tv_info1);

        mTvFunction = (TextView) findViewById(R.id.tv_function);

        // Underlining marks the action text as something to tap.
        mTvFunction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mTvFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set; otherwise the current state picks
                // exactly one of the two callbacks.
                if (mListener != null) {
                    if (mIsLoginState) {
                        mListener.onLoginClick();
                    } else {
                        mListener.onFunctionClick();
                    }
                }
            }
        });
    }

    public interface OnInfoListener {

        void onLoginClick();

        void onFunctionClick();

    }

    /**
     * Only one listener is held, and a later setInfoListener call replaces it.
     */
    private OnInfoListener mListener;

    public void setInfoListener(OnInfoListener listener) {
        this.mListener = listener;
    }

    public void initView(String tips1, String functionTips, String loginTips) {
        mFunctionTips = functionTips;
        mLoginTips = loginTips;
        mTvInfo1.setText(tips1);
        mTvFunction.setText(functionTips);
    }

    public void setTips1(String str) {
        mTvInfo1.setText(str);
    }

    /**
     * The info line is hidden here (GONE, not INVISIBLE), so the action text takes its space in
     * the centred column.
     */
    public void showLoginState() {
        mTvFunction.setText(mLoginTips);
        mTvInfo1.setVisibility(GONE);
        mIsLoginState = true;
    }

    public void showFunctionState() {
        mTvFunction.setText(mFunctionTips);
        mTvInfo1.setVisibility(VISIBLE);
        mIsLoginState = false;
    }

    public void setCommentMsgType() {
        // The size is given in pixels because the dimension is already resolved to pixels, so it
        // is not scaled a second time.
        mTvInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtil.getDimenPixel(R.dimen.comment_no_text_size));
        mTvInfo1.setTextColor(UIUtil.getColor(R.color.common_main_color));
    }


}
