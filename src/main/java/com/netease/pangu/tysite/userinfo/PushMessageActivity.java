/*
 * Shows either system broadcasts or private messages in one ViewMyMessage view. The boolean extra
 * TAG_IS_BROAD_MSG picks the title and is passed to the view, and it falls back to private
 * messages when absent.
 */
package com.netease.pangu.tysite.userinfo;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.userinfo.view.ViewMyMessage;

/**
 * 手机推送消息显示页
 */
public class PushMessageActivity extends ActionBarActivity {

    public static final String TAG_IS_BROAD_MSG = "tag_is_broad_msg";
    private boolean mIsBroadMsg;
    private ViewMyMessage mViewMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        mIsBroadMsg = getIntent().getBooleanExtra(TAG_IS_BROAD_MSG, false);
        if (mIsBroadMsg) {
            initActionBar("系统广播", new int[]{}, new int[]{});
        } else {
            initActionBar("我的私信", new int[]{}, new int[]{});
        }

        mViewMessage = (ViewMyMessage) findViewById(R.id.view_my_message);
        // The view gets the message kind through init first, then initView is called.
        mViewMessage.init(mIsBroadMsg);
        mViewMessage.initView();
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    /**
     * A fling finishes the activity directly without going through onActionBarBackClick.
     */
    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }
}
