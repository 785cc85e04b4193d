/*
 * Shows the logged-in user's own yuka entries in ViewYukaShowMy, with an action bar title that
 * combines the count and the nickname. The title is set up to three times: a fixed text before the
 * layout, then the view's last cached count when a nickname exists, and again from each count the
 * view reports through its listener. The listener is registered before init so that counts from
 * that load reach it. A fling always closes the screen.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.po.UserInfo;
import com.netease.pangu.tysite.yukaxiu.view.ViewYukaShowMy;

/**
 * 我的谕咖秀
 */
public class MyYukaActivity extends ActionBarActivity {
    @BindView(R.id.view_my_yukashow)
    ViewYukaShowMy mViewMyYuka;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar("我的谕咖秀", new int[]{}, new int[]{});
        setContentView(R.layout.activity_my_yukaxiu);
        final UserInfo ui = LoginInfo.getInstance().getUserInfo();

        ButterKnife.bind(this);
        // The nickname check is repeated here because ui is read only once, at creation.
        mViewMyYuka.setRemoteListener(new ViewYukaShowMy.OnRemoteListener() {
            @Override
            public void updateCount(long count) {
                if (ui != null && !TextUtils.isEmpty(ui.getNickname())) {
                    setActionBarTitleTextSize(16);
                    setActionBarTitle("谕咖秀(" + count + ")\n" + ui.getNickname());
                }
            }
        });

        // Without a nickname, the title stays plain and never shows a count.
        if (ui != null && !TextUtils.isEmpty(ui.getNickname())) {
            long count = mViewMyYuka.getLastYuKaCount();

            setActionBarTitleTextSize(16);
            initActionBar("谕咖秀(" + count + ")\n" + ui.getNickname(), new int[]{}, new int[]{});
        } else {
            initActionBar("谕咖秀", new int[]{}, new int[]{});
        }
        mViewMyYuka.init(LoginInfo.getInstance().getUserName(), true);
    }

    @Override
    protected void onDestroy() {
        mViewMyYuka.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }
}
