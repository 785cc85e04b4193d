/*
 * Tests the data station screens under Robolectric against the server the tests start.
 * tapAndExpectArticle waits for a text, taps it and checks that the started activity is
 * NewsWebActivity with a NewsInfo under news_info_tag carrying the expected news id. The entry
 * tree and a title search both lead to article 3003, and a query with no hits must show the empty
 * view.
 */
package com.netease.pangu.tysite.toolbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.DataBaseSearch;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.web.NewsWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The data station: its tree of entries and the article search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    private static void tapAndExpectArticle(Activity screen, String text, String newsId) {
        AppTestSupport.waitForText(screen, text);
        AppTestSupport.clickText(screen.getWindow().getDecorView(), text);
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is the one caused
        // by this tap.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        // The extra is cast to NewsInfo, so an extra of another type fails here as well.
        assertEquals(newsId, ((NewsInfo) next.getSerializableExtra("news_info_tag")).getNewsId());
    }

    @Test
    public void libraryTreeOpensEntryArticle() {
        ZLZActivity screen = Robolectric.buildActivity(ZLZActivity.class).setup().get();
        tapAndExpectArticle(screen, "输出手法", "3003");
    }

    private DataBaseSearch.DataBaseSearchActivity search(String query) {
        // Builds a new search screen and submits the query at once, because setQuery's second
        // argument is true.
        DataBaseSearch.DataBaseSearchActivity screen = Robolectric.buildActivity(DataBaseSearch.DataBaseSearchActivity.class).setup().get();
        ((SearchView) screen.findViewById(R.id.sv)).setQuery(query, true);
        return screen;
    }

    @Test
    public void searchFindsArticleByTitle() {
        tapAndExpectArticle(search("光刃"), "光刃职业输出手法详解", "3003");
    }

    @Test
    public void searchWithoutHitsShowsEmptyView() {
        DataBaseSearch.DataBaseSearchActivity screen = search("没有这篇");
        // The empty view is polled for, because it shows only after the search has run.
        AppTestSupport.waitUntil(() -> screen.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
    }
}
