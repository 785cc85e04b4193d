/*
 * A message-list row with an icon, a title and either an arrow or an unread marker. The
 * constructors only store the context. init must run before showUnreadFlag, because init inflates
 * the layout and looks up the child views.
 */
package com.netease.pangu.tysite.userinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pangu.tysite.R;

public class ViewMessageItem extends RelativeLayout {
    ImageView mIvIcon;
    TextView mTvTitle;
    ImageView mIvRight;
    ImageView mIvUnread;
    Context mCtx;

    public ViewMessageItem(Context context) {
        super(context);
        mCtx = context;
    }

    public ViewMessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    /**
     * id is a drawable resource for the icon. Each row starts with the unread marker hidden.
     */
    public void init(int id, String title) {
        setBackgroundResource(R.drawable.common_white_click_background);
        LayoutInflater.from(mCtx).inflate(R.layout.view_message_item, this, true);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mIvUnread = (ImageView) findViewById(R.id.iv_unread);
        mIvIcon.setImageResource(id);
        mTvTitle.setText(title);

        showUnreadFlag(false);
    }

    public void showUnreadFlag(boolean show) {
        // Arrow and marker are mutually exclusive; both use INVISIBLE, so the row keeps its
        // layout.
        if (show) {
            mIvRight.setVisibility(INVISIBLE);
            mIvUnread.setVisibility(VISIBLE);
        } else {
            mIvRight.setVisibility(VISIBLE);
            mIvUnread.setVisibility(INVISIBLE);
        }
    }
}
