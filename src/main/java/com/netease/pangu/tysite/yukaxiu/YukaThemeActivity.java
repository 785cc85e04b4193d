/*
 * Opens the yuka show theme list. callMe builds the intent, and the past-event flag, which
 * defaults to false, picks the action-bar title. onCreate sets up the ViewYukaShowThemes, tracks
 * each item click as an event, and then calls selected. onDestroy releases the view, and a fling
 * closes the screen.
 */
package com.netease.pangu.tysite.yukaxiu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.ActionBarActivity;
import com.netease.pangu.tysite.yukaxiu.model.YukaThemeInfo;
import com.netease.pangu.tysite.yukaxiu.view.ViewYukaShowThemes;

public class YukaThemeActivity extends ActionBarActivity {

    private static final String TAG_IS_PAST_EVENT = "tag_is_past_event";
    ViewYukaShowThemes mViewYukaTheme;

    /**
     * Context can be any context; the flag travels as a boolean extra read back in onCreate.
     */
    public static void callMe(@NonNull Context context, boolean isPastEvent) {
        Intent intent = new Intent(context, YukaThemeActivity.class);
        intent.putExtra(TAG_IS_PAST_EVENT, isPastEvent);
        context.startActivity(intent);
    }

    public static void callMe(@NonNull Context context) {
        callMe(context, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isPastEvent = getIntent().getBooleanExtra(TAG_IS_PAST_EVENT, false);
        // The action bar is set up before the content view, with its title string chosen by the
        // flag.
        initActionBar(isPastEvent ? R.string.yukashow_past_event : R.string.homepage_yuka, new int[0], new int[0]);
        setContentView(R.layout.activity_yuka_theme);
        mViewYukaTheme = (ViewYukaShowThemes) findViewById(R.id.view_yuka_theme);
        mViewYukaTheme.init();
        mViewYukaTheme.setOnItemClickListener(new ViewYukaShowThemes.OnYukaItemClickListener() {
            @Override
            public void onItemClick(View view, int position, YukaThemeInfo entity) {
                SystemContext.getInstance().trackEvent("ykshow_suv");
            }
        });
        // Called after init and after the click listener is attached, so the view is ready before
        // it is marked as selected.
        mViewYukaTheme.selected();
    }

    @Override
    protected void onDestroy() {
        mViewYukaTheme.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean onFlingFinish() {
        finish();
        return true;
    }
}
