/*
 * Hosts a ViewYuKaDetail under an action bar, calls its selected() at creation and destroy() at
 * destruction, and tracks a "ykshow_new_uv" event on each creation. The view's title updates reach
 * the action bar only when the NEED_UPDATE_TITLE extra is true.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.yukaxiu.view.ViewYuKaDetail;

public class YuKaShowThemeMainActivity extends ActionBarActivity {
    public final static String TAG_THEME_INFO = "tag_theme_info";
    public final static String NEED_UPDATE_TITLE = "need_update_title";

    ViewYuKaDetail viewYuKaDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.string.homepage_yuka, new int[]{}, new int[]{});
        setContentView(R.layout.activity_yuka_theme_main);
        viewYuKaDetail = (ViewYuKaDetail)findViewById(R.id.view_yuka_detail);
        if (getIntent().getBooleanExtra(NEED_UPDATE_TITLE, false)) {
            viewYuKaDetail.setOnInfoChangeListener(new ViewYuKaDetail.OnInfoChangeListener() {
                @Override
                public void updateTitle(String title) {
                    // An empty title falls back to the default title resource used in onCreate.
                    if (TextUtils.isEmpty(title)) {
                        initActionBar(R.string.homepage_yuka, new int[]{}, new int[]{});
                    } else {
                        initActionBar(title);
                    }
                }
            });
        }
        viewYuKaDetail.selected();
        SystemContext.getInstance().trackEvent("ykshow_new_uv");
    }

    @Override
    protected void onDestroy() {
        // Releases the detail view before the activity's own teardown.
        viewYuKaDetail.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }
}
