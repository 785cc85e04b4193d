package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.waitForText;

import com.netease.pangu.tysite.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TOOL-CG: the CG list from the server is listed on the CG screen (playing it is not reached yet). */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @Test
    public void cgScreenListsTheServersVideos() {
        AppTestSupport.startServer();
        CGActivity screen = Robolectric.buildActivity(CGActivity.class).setup().get();
        waitForText(screen, "天谕CG：云垂");
    }
}
