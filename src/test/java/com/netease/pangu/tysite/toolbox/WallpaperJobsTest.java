/*
 * Loads the wallpaper thumbnail grid from the stub server and taps the second thumbnail. It checks
 * that the poster screen is started with that grid position in its CLICK_POSITION extra. It then
 * builds the poster screen from that intent to check that it starts.
 */
package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper thumbnails from the server open the chosen poster. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {
    @Test
    public void thumbnailOpensItsPoster() {
        AppTestSupport.startServer();
        WallPaperThumbActivity screen = Robolectric.buildActivity(WallPaperThumbActivity.class).setup().get();
        // The pull-to-refresh wrapper holds the real RecyclerView, whose child views exist only
        // once its adapter has data.
        RecyclerView grid = ((PullToRefreshRecyclerView) screen.findViewById(R.id.ptr_thumbnails)).getRefreshableView();
        waitUntil(() -> grid.getChildCount() >= 2);
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallPaperPostActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the value returned when the extra is missing, so a missing extra cannot pass; 1 is
        // the index of the child clicked.
        assertEquals(1, next.getIntExtra(WallPaperThumbActivity.CLICK_POSITION, -1));
        Robolectric.buildActivity(WallPaperPostActivity.class, next).setup();
    }
}
