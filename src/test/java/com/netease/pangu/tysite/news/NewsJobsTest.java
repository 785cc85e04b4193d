/*
 * Robolectric tests that drive the news screens end to end. The information and beauty lists must
 * open a tapped item in NewsWebActivity. An article page loads its like count and takes like and
 * collect taps. The fan-art column must lay out its works. setUp leaves every test logged out, so
 * a test that needs an account logs in itself. showing and article build an activity and return
 * only once its content is on screen, and assertOpens then checks the intent that a list started.
 */
package com.netease.pangu.tysite.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.login.LoginActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.news.model.NewsInfo;
import com.netease.pangu.tysite.news.service.NewsInfoService;
import com.netease.pangu.tysite.news.view.ViewTongrenRecommendHead;
import com.netease.pangu.tysite.toolbox.BeautyActivity;
import com.netease.pangu.tysite.toolbox.InformationActivity;
import com.netease.pangu.tysite.toolbox.TongrenActivity;
import com.netease.pangu.tysite.web.NewsWebActivity;
import com.netease.pangu.tysite.web.NewslinkWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News list, article (like, collect), fan-art and beauty columns. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so the tests that like, collect or mark an item as liked must
        // call AppTestSupport.login themselves.
        AppTestSupport.startLoggedOut();
    }

    /**
     * Runs the screen through its full lifecycle with setup and returns it only once the text
     * appears, so a click that follows finds the list rows filled.
     */
    private static <T extends Activity> T showing(Class<T> screen, String text) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppTestSupport.waitForText(activity, text);
        return activity;
    }

    private static void assertOpens(Activity from, String newsId) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // checked only once. The activity must be NewsWebActivity, carrying a NewsInfo under
        // news_info_tag whose id matches.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(newsId, ((NewsInfo) next.getSerializableExtra("news_info_tag")).getNewsId());
    }

    @Test
    public void newsListOpensTappedArticle() {
        // The same title is used as the wait condition and as the click target; the data behind
        // the list maps it to item 3011.
        InformationActivity screen = showing(InformationActivity.class, "男神团：帅气玩家展示");
        AppTestSupport.clickText(screen.getWindow().getDecorView(), "男神团：帅气玩家展示");
        assertOpens(screen, "3011");
    }

    /**
     * Opens an article directly by id rather than from a list, with the collection and reload
     * flags set. The id string is parsed to a long, so a non-numeric id throws
     * NumberFormatException.
     */
    private NewsWebActivity article(String id, String likes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebActivity.class)
                .putExtra("news_id_tag", Long.parseLong(id)).putExtra("news_needcollection_tag", true)
                .putExtra("news_needreload_tag", true);
        NewsWebActivity page = Robolectric.buildActivity(NewsWebActivity.class, intent).setup().get();
        // Waiting on an exact count proves that the page has loaded. It also lets a caller check a
        // count after a change, as the read-back at the end of the like test does.
        AppTestSupport.waitUntil(() -> likes.equals(((TextView) page.findViewById(R.id.bv_parise_count)).getText().toString()));
        return page;
    }

    @Test
    public void articleLikeAndCollectReachServer() {
        // Without a session, the like tap opens LoginActivity instead of changing the count, as
        // likeWhileLoggedOutOpensLogin shows.
        AppTestSupport.login();
        NewsWebActivity page = article("3003", "30");
        // The praise layout is tapped only once it is enabled, so the tap does not land before the
        // page can take it; one tap must then move the count from 30 to 31.
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.layout_praise).isEnabled());
        page.findViewById(R.id.layout_praise).performClick();
        AppTestSupport.waitUntil(() -> "31".equals(((TextView) page.findViewById(R.id.bv_parise_count)).getText().toString()));
        page.findViewById(R.id.layout_collection).performClick();
        AppTestSupport.waitUntil(() -> "1".equals(((TextView) page.findViewById(R.id.bv_collection_count)).getText().toString()));
        assertEquals(page.getString(R.string.collection_ok_tips), AppTestSupport.lastToast());
        // A new page is built here, so the 31 comes from a fresh load and not from the first
        // page's view.
        article("3003", "31"); // read back: the like stayed on the server
    }

    @Test
    public void likeWhileLoggedOutOpensLogin() {
        // setUp left the app logged out, so the tap is expected to hand off to LoginActivity.
        NewsWebActivity page = article("3003", "30");
        page.findViewById(R.id.layout_praise).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static String loadedUrl(Activity page) {
        // Searches the window for the first WebView and returns the URL its shadow last recorded,
        // or null before anything has loaded.
        return shadowOf((WebView) AppTestSupport.find(page.getWindow().getDecorView(), v -> v instanceof WebView)).getLastLoadedUrl();
    }

    @Test
    public void articleCarriesLoginCookieEncodedAndOutsideLinkNone() {
        // The cookie contains +, / and =, so the URL check proves that each is percent-encoded: +
        // as %2B, / as %2F and = as %3D.
        LoginInfo.getInstance().setUrsCookie("tyAb+cD/eF==");
        NewsWebActivity page = article("3003", "30");
        assertTrue(loadedUrl(page).contains("?glid=3003&tycredidential=tyAb%2BcD%2FeF%3D%3D&appversion="));
        // The expected URL for an outside link has only appversion appended, with no glid or
        // credential parameter.
        NewslinkWebActivity.show(page, "https://outside.example/a.html", "", "");
        NewslinkWebActivity link = AppTestSupport.follow(page, NewslinkWebActivity.class);
        // The link page loads its URL later, so the URL is compared only after it is non-null.
        AppTestSupport.waitUntil(() -> loadedUrl(link) != null);
        assertEquals("https://outside.example/a.html?appversion=" + Config.getAppVersion(link), loadedUrl(link));
    }

    @Test
    public void beautyColumnOpensArticle() {
        // Same flow as the news list, on the beauty column, where the tapped title maps to article
        // 3007.
        BeautyActivity screen = showing(BeautyActivity.class, "天谕美女玩家风采");
        AppTestSupport.clickText(screen.getWindow().getDecorView(), "天谕美女玩家风采");
        assertOpens(screen, "3007");
    }

    @Test
    public void beautyColumnShowsALikedItemAsLiked() {
        AppTestSupport.login();
        // Records a like on item 3007 with opinion value 1 before the screen opens, so the column
        // must render the item as already liked.
        NewsInfoService.getInstance().addOpinion("3007", "1");
        BeautyActivity screen = showing(BeautyActivity.class, "天谕美女玩家风采");
        View cell = AppTestSupport.findText(screen.getWindow().getDecorView(), "天谕美女玩家风采");
        // Climbs from the title's text view up to whichever of the two cell containers holds it,
        // so the praise icon read below belongs to that item.
        while (cell.getId() != R.id.vg_nvshen_1 && cell.getId() != R.id.vg_nvshen_2) {
            cell = (View) cell.getParent();
        }
        ImageView praise = cell.findViewById(R.id.iv_praise);
        // Compares the resource id that the drawable's shadow recorded with the selected-yellow
        // praise icon.
        assertEquals(R.drawable.nvshen_praise_selected_yellow, shadowOf(praise.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fanArtColumnShowsItsWorks() {
        TongrenActivity screen = showing(TongrenActivity.class, "玩家同人画作精选第十期");
        // The beauty column's title must be absent, so the fan-art screen shows only its own
        // works.
        assertTrue(AppTestSupport.findText(screen.getWindow().getDecorView(), "天谕美女玩家风采") == null);
        // The hot block has four slots; the column's two works leave the second row empty and hidden
        View head = AppTestSupport.find(screen.getWindow().getDecorView(), v -> v instanceof ViewTongrenRecommendHead);
        // view_yld1 inside view_yld_line2 is the first slot of the empty second row.
        assertEquals(View.INVISIBLE, head.findViewById(R.id.view_yld_line2).findViewById(R.id.view_yld1).getVisibility());
    }
}
