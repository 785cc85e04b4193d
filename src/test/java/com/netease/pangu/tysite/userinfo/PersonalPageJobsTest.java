/*
 * Covers the pages about people reached from the ME tab: my own page, the life album and saving a
 * photo from it, recent visitors and friends' news. Most tests click an ME-tab item, wait until
 * Robolectric records a started activity and then follow it. The wait is needed because the start
 * comes after a load, not at once. Two helpers do the view work. touch sends a down and up event
 * to the nearest clickable ancestor of a tab label, because those tabs react to touches. shown
 * finds the first view with an id that is actually on screen, so views of hidden tabs or pages are
 * skipped. Every test begins from the server started by AppTestSupport with no stored user.
 */
package com.netease.pangu.tysite.userinfo;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.yukaxiu.FriendActionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Pages of people: my page, life album, recent visitors, friends' news. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        LoginInfo.getInstance().deleteUserInfo();
    }

    @Test
    public void myPageShowsProfileAndRole() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_personal_page).performClick();
        // peekNextStartedActivity leaves the intent in place, so follow can still take it once the
        // start has happened.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        PersonalPageActivity page = follow(main, PersonalPageActivity.class);
        assertEquals("云中客", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("一起玩天谕", ((TextView) page.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("云中客", ((TextView) page.findViewById(R.id.tv_role_name)).getText().toString());
        // my voice introduction, read from the page's appVoice
        assertEquals(View.VISIBLE, page.findViewById(R.id.vg_voice_area).getVisibility());
        // The duration is shown in seconds followed by a double quote, here 5 seconds as the text
        // 5".
        assertEquals("5\"", ((TextView) page.findViewById(R.id.tv_voice_duration)).getText().toString());
        page.findViewById(R.id.vg_gouda).performClick();
        // On my own page the gouda button does not act and only shows a toast.
        assertEquals("不能撩自己哦~", AppTestSupport.lastToast());
    }

    /** A photo of the album opened from a page's photo tiles (no editing there) is saved by its download button. */
    @Test
    public void albumPhotoFromThePageIsSaved() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_personal_page).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        PersonalPageActivity page = follow(main, PersonalPageActivity.class);
        ((ViewGroup) page.findViewById(R.id.vg_avatar)).getChildAt(0).performClick();
        UserAlbumActivity album = follow(page, UserAlbumActivity.class);
        // Album tiles load asynchronously, so the test waits for a shown iv before clicking it.
        waitUntil(() -> shown(album.getWindow().getDecorView(), R.id.iv) != null);
        shown(album.getWindow().getDecorView(), R.id.iv).performClick();
        UserAlbumDetailActivity photo = follow(album, UserAlbumDetailActivity.class);
        photo.findViewById(R.id.vgDownload).performClick();
        // The toast names Config.PHOTO_DOWNLOAD_PATH as the target folder, and the file is checked
        // in that same folder.
        waitUntil(() -> ("相片已保存至" + Config.PHOTO_DOWNLOAD_PATH).equals(AppTestSupport.lastToast()));
        // saved as JPEG, so named .jpg
        assertTrue(java.util.Arrays.stream(new File(Config.PHOTO_DOWNLOAD_PATH).list()).anyMatch(n -> n.startsWith("user_album") && n.endsWith(".jpg")));
    }

    /** The life album under the start command's native graphics: the album shows my photo; one picked from the gallery is added and served back at its own size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lifeAlbumShowsMyPhotosAndAddsOneFromTheGallery() throws Exception {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_user_photo).performClick();
        UserAlbumActivity album = follow(main, UserAlbumActivity.class);
        // The album first loads the one photo the server holds for me.
        waitUntil(() -> album.getAdapter().getItemCount() == 1);

        // A 64 by 48 JPEG at quality 90 is written to the cache dir to stand as the gallery pick;
        // its odd size later shows whether the upload was resized.
        File photo = new File(album.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // External storage is marked mounted before the add flow, which needs it to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.clickAction(album, "添加");
        AppTestSupport.clickText(album.getWindow().getDecorView(), "从相册选择");
        // The gallery picker intent is taken, consumed, so that receiveResult can answer it with
        // the file's Uri as if the user picked it.
        Intent pick = shadowOf(album).getNextStartedActivity();
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is asynchronous; a second adapter item means the new photo was accepted and
        // listed.
        waitUntil(() -> album.getAdapter().getItemCount() == 2);
        // the added photo is served back as it was picked
        try (InputStream in = new URL(album.getAdapter().getData().get(1).getUrl()).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // Decoding the served bytes and getting 64 by 48 back shows the photo was stored at
            // the size it was picked.
            assertEquals(64, served.getWidth());
            assertEquals(48, served.getHeight());
        }
    }

    @Test
    public void recentVisitorsShowFriends() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_recent_browsers).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        RecentConcernActivity recent = follow(main, RecentConcernActivity.class);
        View root = recent.getWindow().getDecorView();
        // visibleTexts joins its list with ", ", so this string only matches when name, server,
        // school and level are four texts in a row.
        waitUntil(() -> visibleTexts(root).toString().contains("青鸾, 天谕一服, 玉虚, 62级"));
        // the other tabs list accounts: a tap on the player opens the page by the account name
        for (String tab : new String[]{"谕咖秀", "撩一下", "留言"}) {
            // Each tab is selected by touch, then the player area shown in that tab is clicked.
            touch(AppTestSupport.findText(root, tab)); // the tabs answer touches, not clicks
            waitUntil(() -> shown(root, R.id.vg_player_area) != null);
            shown(root, R.id.vg_player_area).performClick();
            // The page opens after a lookup by account name, so the test waits for the start
            // before following it.
            waitUntil(() -> shadowOf(recent).peekNextStartedActivity() != null);
            // Each pass consumes its started activity with follow, so the next tab's click is
            // checked on its own.
            assertEquals("青鸾", ((TextView) follow(recent, PersonalPageActivity.class).findViewById(R.id.tv_title)).getText().toString());
        }
    }

    /** A finger's tap on the tab showing this text. */
    private static void touch(View text) {
        // Climbs from the label to the first clickable ancestor; the label must sit under one, or
        // the climb passes the view tree.
        View tab = (View) text.getParent();
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        // A DOWN then UP at (0,0) with zero times forms a tap inside the tab's bounds, which
        // triggers its touch-driven selection.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The first shown view with this id under root, or null. */
    private static View shown(View root, int id) {
        // isShown also requires every ancestor to be visible, so a copy of the id in a hidden tab
        // is passed over.
        return AppTestSupport.find(root, v -> v.getId() == id && v.isShown());
    }

    @Test
    public void friendNewsOpensWithItsTabs() {
        MainActivity main = MeTab.open();
        main.findViewById(R.id.item_friend_actions).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        FriendActionsActivity news = follow(main, FriendActionsActivity.class);
        // The 大事记 tab is touched first, then all three tab labels must still be on screen.
        touch(AppTestSupport.findText(news.getWindow().getDecorView(), "大事记"));
        assertTrue(visibleTexts(news.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("谕咖秀", "大事记", "谕霸说")));
        // my friend's life events, not my own
        AppTestSupport.waitForText(news, "青鸾达到了62级");
        // Once the friend's event is shown, my own level-up event must not be mixed into the same
        // list.
        assertFalse(visibleTexts(news.getWindow().getDecorView()).contains("云中客达到了60级"));
    }
}
