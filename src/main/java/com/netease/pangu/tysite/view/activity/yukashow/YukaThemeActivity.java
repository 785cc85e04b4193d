/*
 * Opens a screen listing yuka show themes in a ViewYukaShowThemes view, started through callMe.
 * The past-event flag only picks the action bar title; the theme view is initialised, given a
 * click listener that records a tracking event, selected, and destroyed with the activity.
 */
package com.netease.pangu.tysite.view.activity.yukashow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.po.yukashow.YukaThemeInfo;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.views.yukashow.ViewYukaShowThemes;

public class YukaThemeActivity extends ActionBarActivity {

    private static final String TAG_IS_PAST_EVENT = "tag_is_past_event";

    public static void callMe(@NonNull Context context, boolean isPastEvent) {
        Intent intent = new Intent(context, YukaThemeActivity.class);
        intent.putExtra(TAG_IS_PAST_EVENT, isPastEvent);
        context.startActivity(intent);
    }

    /**
     * Same as passing false, so the default title is used.
     */
    public static void callMe(@NonNull Context context) {
        callMe(context, false);
    }

    ViewYukaShowThemes mViewYukaTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init ActionBar
        boolean isPastEvent = getIntent().getBooleanExtra(TAG_IS_PAST_EVENT, false);
        // The title resource depends on the flag; a missing extra counts as false.
        initActionBar(isPastEvent ? R.string.yukashow_past_event : R.string.homepage_yuka, new int[0], new int[0]);
        setContentView(R.layout.activity_yuka_theme);

        mViewYukaTheme = (ViewYukaShowThemes) findViewById(R.id.view_yuka_theme);
        mViewYukaTheme.init();
        mViewYukaTheme.setOnItemClickListener(new ViewYukaShowThemes.OnYukaItemClickListener() {
            @Override
            public void onItemClick(View v, int position, YukaThemeInfo info) {
                // The listener only records a tracking event.
                SystemContext.getInstance().trackEvent("ykshow_suv");
            }
        });

        mViewYukaTheme.selected();
    }

    @Override
    protected boolean onFlingFinish() {
        // A fling closes the screen; returning true marks the fling as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        mViewYukaTheme.destroy();
        super.onDestroy();
    }
}
