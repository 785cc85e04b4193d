/*
 * Shows the yuka show list for one user, given by the urs extra, inside a ViewYukaShowMy view.
 * Without a nickname extra the action bar shows a fixed title; with one, the title shows a count
 * and the nickname on two lines, and the view's updateCount callback keeps that count current. The
 * view is destroyed together with the activity.
 */
package com.netease.pangu.tysite.view.activity.yukashow;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.yukashow.ViewYukaShowMy;

public class YukaShowUrsDetailActivity extends ActionBarActivity{

    public static final String TAG_YUKA_SHOW_URS = "tag_yuka_show_urs";
    public static final String TAG_YUKA_SHOW_NICK_NAME = "tag_yuka_show_nickname";
    private String nickName;
    private String mStrUrs;
    private ViewYukaShowMy mViewYukaShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yukashow_urs_detail);
        nickName = getIntent().getStringExtra(TAG_YUKA_SHOW_NICK_NAME);
        mStrUrs = getIntent().getStringExtra(TAG_YUKA_SHOW_URS);
        // Must run before the title is built, because the nickname branch reads the count from
        // mViewYukaShow.
        initView();
        if (StringUtil.isBlank(nickName)){
            initActionBar("谕咖秀", new int[0], new int[0]);
        } else {
            long count =  mViewYukaShow.getLastYuKaCount();
            setActionBarTitleTextSize(16);
            // E.g. a count of 5 gives a title with "(5)", then a line break, then the nickname.
            initActionBar("谕咖秀(" + count + ")\n" + nickName, new int[0], new int[0]);
        }
    }

    @Override
    protected void onDestroy() {
        mViewYukaShow.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActionBarBackClick() {
        finish();
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling closes the screen like the back button; returning true marks the fling as
        // handled.
        onActionBarBackClick();
        return true;
    }

    private void initView(){
        mViewYukaShow = (ViewYukaShowMy) findViewById(R.id.view_yuka_show);
        mViewYukaShow.init(mStrUrs,false);
        mViewYukaShow.setRemoteListener(new ViewYukaShowMy.OnRemoteListener() {
            @Override
            public void updateCount(long size) {
                // With no nickname the title has no count, so count updates are ignored.
                if (StringUtil.isBlank(nickName)) {
                    return;
                }
                setActionBarTitleTextSize(16);
                setActionBarTitle("谕咖秀(" + size + ")\n" + nickName);
            }
        });
    }
}
