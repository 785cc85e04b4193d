package com.netease.pangu.tysite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;

import java.util.ArrayList;
import java.util.List;

public class TabViewHead extends LinearLayout {
    private Context mCtx;

    private OnTabClickListener mListener;

    private List<ViewHolder> mListHolders = new ArrayList<ViewHolder>();

    private class ViewHolder {
        TextView textView;
        ImageView ivMargin;
        ImageView ivBottom;
        ImageView ivBottomMargin;
        ImageView ivUnreadFlag;
        int index;
    }

    private int mBackColor;
    private int mUnSelectColor;
    private int mSelectColor;
    private int mBottomMarginColor;


    public TabViewHead(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public TabViewHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }


    /**
     * Replaces all earlier tabs and holders. tabTitles must not be empty, because the width is
     * divided by its length.
     */
    public void initTabs(String[] tabTitles, int backColor, int selectColor, int unSelectColor,int bottomMarginColor) {
        removeAllViews();

        setBackgroundColor(backColor);
        this.mBackColor = backColor;
        this.mSelectColor = selectColor;
        this.mUnSelectColor = unSelectColor;
        this.mBottomMarginColor = bottomMarginColor;

        mListHolders.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            String title = tabTitles[i];
            ViewGroup view = (ViewGroup) LayoutInflater.from(mCtx).inflate(R.layout.tabview_head_item, null);
            ViewHolder holder = new ViewHolder();
            holder.index = i;
            holder.textView = (TextView) view.findViewById(R.id.tv_name);
            holder.ivMargin = (ImageView) view.findViewById(R.id.iv_margin);
            holder.ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);
            holder.ivUnreadFlag = (ImageView) view.findViewById(R.id.iv_unread);
            holder.ivBottomMargin = (ImageView) view.findViewById(R.id.iv_bottom_margin);
            holder.ivBottomMargin.setBackgroundColor(mBottomMarginColor);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ivBottom.getLayoutParams();
            // The bottom bar is half a tab wide, for example 135 px for 4 tabs on a 1080 px
            // screen.
            layoutParams.width = SystemContext.getInstance().getSystemMetric().widthPixels / tabTitles.length / 2;
            holder.ivBottom.setLayoutParams(layoutParams);


            holder.textView.setText(title);
            if (i == tabTitles.length - 1) {
                // INVISIBLE keeps the last divider's space, so every tab stays the same width.
                holder.ivMargin.setVisibility(INVISIBLE);
            }
            holder.ivMargin.setBackgroundColor(unSelectColor);

            mListHolders.add(holder);
            view.setTag(holder);
            view.setOnClickListener(mOnTabClick);
            view.setOnTouchListener(mOnTouchListener);


            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1f;
            addView(view,params);
        }

        showTab(0);

    }

    public void setUnreadFlag(int position, boolean show) {
        // Positions outside the current tabs are ignored.
        if (position < 0 || position >= mListHolders.size()) {
            return;
        }

        ViewHolder holder = mListHolders.get(position);
        if (holder != null) {
            holder.ivUnreadFlag.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * 清除全部未读消息红点
     */
    private void clearUnreadFlag() {
        for (int i = 0; i < mListHolders.size(); i++) {
            mListHolders.get(i).ivUnreadFlag.setVisibility(GONE);
        }
    }


    public void setOnTabClickListener(OnTabClickListener listener) {
        mListener = listener;
    }


    View.OnClickListener mOnTabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    View.OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean res = false;
            // Returning true on ACTION_UP consumes it, so the view's own click handling does not
            // run. Selection and the listener call happen here instead.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ViewHolder holder = (ViewHolder) v.getTag();
                showTab(holder.index);

                if (mListener != null) {
                    mListener.onTabClick(holder.index);
                }
                res = true;
            }

            return res;
        }
    };

    public void showTab(int position) {
        // A position past the last tab changes nothing. Unselected bars take the background colour
        // so they do not show.
        if (position < mListHolders.size()) {
            for (int i = 0; i < mListHolders.size(); i++) {
                ViewHolder holder = mListHolders.get(i);
                if (i == position) {
                    holder.textView.setTextColor(mSelectColor);
                    holder.ivBottom.setBackgroundColor(mSelectColor);
                } else {
                    holder.textView.setTextColor(mUnSelectColor);
                    holder.ivBottom.setBackgroundColor(mBackColor);
                }
            }
        }
    }


    public interface OnTabClickListener {
        /**
         * tab点击事件
         *
         * @param position 从0开始的tab位置
         */
        void onTabClick(int position);
    }
}
