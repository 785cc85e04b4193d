/*
 * Shows one user's yuka shows, identified by the intent's urs value, through a ViewYukaShowMy.
 * When a nickname is supplied, the action bar gets a two-line title with the show count and the
 * nickname, and it is rewritten whenever the view reports a new count. Without a nickname the
 * title is the plain label. Back or a fling closes the screen, and onDestroy releases the view.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.os.Bundle;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.yukaxiu.view.ViewYukaShowMy;

public class YukaShowUrsDetailActivity extends ActionBarActivity {
    public static final String TAG_YUKA_SHOW_URS = "tag_yuka_show_urs";
    public static final String TAG_YUKA_SHOW_NICK_NAME = "tag_yuka_show_nickname";
    private ViewYukaShowMy mViewYukaShow;
    private String mStrUrs;
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yukashow_urs_detail);
        nickName = getIntent().getStringExtra(TAG_YUKA_SHOW_NICK_NAME);
        mStrUrs = getIntent().getStringExtra(TAG_YUKA_SHOW_URS);

        // Must come before the title is set, because the nickname branch reads the count from the
        // initialized view.
        initView();
        if (StringUtil.isBlank(nickName)) {
            initActionBar("谕咖秀", new int[0], new int[0]);
        } else {
            long cnt = mViewYukaShow.getLastYuKaCount();
            setActionBarTitleTextSize(16);
            // The newline splits the title into a count line and a nickname line, hence the
            // smaller text size.
            initActionBar("谕咖秀(" + cnt + ")\n" + nickName, new int[0], new int[0]);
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
        onActionBarBackClick();
        return true;
    }

    private void initView() {
        mViewYukaShow = (ViewYukaShowMy) findViewById(R.id.view_yuka_show);
        mViewYukaShow.init(mStrUrs, false);
        mViewYukaShow.setRemoteListener(new ViewYukaShowMy.OnRemoteListener() {
            @Override
            public void updateCount(long count) {
                // A blank nickname keeps the plain title, so count updates are ignored.
                if (StringUtil.isBlank(nickName)) {
                    return;
                }
                setActionBarTitleTextSize(16);
                setActionBarTitle("谕咖秀(" + count + ")\n" + nickName);
            }
        });
    }
}
